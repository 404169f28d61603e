/*
 * Defines standard frame sizes and estimates bitrates from pixel count, giving smaller frames more
 * bits per pixel; the three estimators build on each other.
 */
package com.quadatro.viva.globaltools;

public class Resolution {

    public static final Resolution R1080P = new Resolution(1920, 1080);
    public static final Resolution R720P = new Resolution(1280, 720);
    public static final Resolution R480P = new Resolution(740, 480);
    public static final Resolution R360P = new Resolution(640, 360);
    public static final Resolution R225P = new Resolution(400, 225);
    public static final Resolution R240P = new Resolution(320, 240);
    public static final Resolution R144P = new Resolution(176, 144);

    public int width;
    public int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Pixels at or above 640x360 (230400) get 4.5 bits, at or above 320x240 (76800) get 9, smaller
     * frames get 12, then audio is added; null gives 0. Example: 1280x720 is 921600 times 4.5, so
     * 4147200 plus audio.
     */
    public static long estimateTotalBitrate(Resolution resolution, int audioBitrate) {
        long total = 0;
        if (resolution != null) {
            int size = resolution.getWidth() * resolution.getHeight();
            float multiplier;
            if (size >= Resolution.R360P.getWidth() * Resolution.R360P.getHeight()) {
                multiplier = 4.5f;
            } else if (size >= Resolution.R240P.getWidth() * Resolution.R240P.getHeight()) {
                multiplier = 9;
            } else {
                multiplier = 12;
            }
            total = (long) (size * multiplier) + audioBitrate;
        }
        return total;
    }

    /**
     * Removes the audio added above, so a non-null resolution yields just the video share and null
     * yields 0.
     */
    public static long estimateVideoBitrate(Resolution resolution, int audioBitrate) {
        long total = estimateTotalBitrate(resolution, audioBitrate);
        if (total > 0) {
            total -= audioBitrate;
        } else {
            total = 0;
        }
        return total;
    }

    /**
     * Integer division truncates: 400x225 is 90000 pixels times 9, 810000 bps, giving 810.
     */
    public static long estimateKilobitsPerSecond(Resolution resolution, int audioBitrate) {
        long bps = estimateVideoBitrate(resolution, audioBitrate);
        if (bps > 0) {
            bps /= 1000;
        } else {
            bps = 0;
        }
        return bps;
    }

    /**
     * True only for 144, 240, 225, 360, 480, 720 and 1080, the heights of the constants above.
     */
    public static boolean isStandardHeight(int height) {
        return height == Resolution.R144P.getHeight()
                || height == Resolution.R240P.getHeight()
                || height == Resolution.R225P.getHeight()
                || height == Resolution.R360P.getHeight()
                || height == Resolution.R480P.getHeight()
                || height == Resolution.R720P.getHeight()
                || height == Resolution.R1080P.getHeight();
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
