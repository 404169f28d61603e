/*
 * Builds a pipe-separated ffmpeg-style argument string from a preset, video bitrate and output
 * height, and hands it to the native TLPMediaConv function. convert chains the steps: it picks a
 * height capped by the source, estimates a bitrate from the source resolution through Resolution,
 * formats the command and returns the native call's result.
 */
package com.quadatro.viva.globaltools;

public class MediaHelper {

    /**
     * Placeholders in order: input path, preset label, video bitrate, maxrate, bufsize, scaled
     * height, audio kilobits and output path; scale=-1 keeps the aspect ratio.
     */
    public static String commandTemplate = "ffmpeg|-y|-i|%s|-codec:v|libx264|-profile:v|baseline|-level:v|3.0|-preset|%s|-b:v|%s|-maxrate|%s|-bufsize|%s|-vf|scale=-1:%s|-threads|0|-codec:a|libfdk_aac|-b:a|%sK|%s";
    public static final VideoPreset defaultPreset = VideoPreset.MEDIUM;
    public VideoPreset preset;
    public long bitrate;
    public int height;

    public MediaHelper() {
        setPreset(null);
        setBitrate(0);
        setHeight(0);
    }

    public static int convert(MediaFile source, String inputPath, String outputPath) {
        Resolution resolution = source.getResolution();
        MediaHelper presetMap = new MediaHelper();
        presetMap.setPreset(VideoPreset.ULTRAFAST);
        // Integer.parseInt throws NumberFormatException if the source height text is not a whole
        // number.
        presetMap.selectHeight(resolution.getHeight(), Integer.parseInt(source.getHeight()));
        // For a 640x360 source, 230400 pixels times 4.5 gives 1036800 bps, so the bitrate is 1036
        // and formats as "1036k".
        presetMap.setBitrate(Resolution.estimateKilobitsPerSecond(resolution, 96 * 1000));
        String cmd = buildCommand(presetMap, inputPath, outputPath);
        return TLPMediaConv(cmd);
    }

    /**
     * A null helper uses the defaults: medium, 692 and height 360. With those, bitrate and maxrate
     * are "692k", bufsize is 692+692 = "1384k" and audio is "96K".
     */
    public static String buildCommand(MediaHelper helper, String inputPath, String outputPath) {
        if (helper == null) {
            helper = new MediaHelper();
        }
        String preset = helper.getPreset().getLabel();
        String bitrateString = helper.formatKilobits(helper.getBitrate());
        String secondBitrateString = helper.formatKilobits(helper.getBitrate());
        long bufferValue = parseKilobits(bitrateString) + parseKilobits(secondBitrateString);
        String heightValue = String.valueOf(helper.getHeight());
        int audioBitrateKbps = 96;
        String command =
                String.format(
                        commandTemplate,
                        inputPath,
                        preset,
                        bitrateString,
                        secondBitrateString,
                        bufferValue + "k",
                        heightValue,
                        audioBitrateKbps,
                        outputPath);
        return command;
    }

    /**
     * Drops the last character, the unit suffix, so "692k" yields 692.
     */
    public static long parseKilobits(String value) {
        String trimmed = value.substring(0, value.length() - 1);
        return Long.parseLong(trimmed);
    }

    public VideoPreset getPreset() {
        return preset;
    }

    public int getHeight() {
        return height;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setPreset(VideoPreset preset) {
        if (preset == null) {
            preset = VideoPreset.MEDIUM;
        }
        this.preset = preset;
    }

    public void setHeight(int height) {
        selectHeight(height, 0);
    }

    /**
     * Only 225 or 360 is chosen first; a positive maxHeight then overrides it when smaller or not
     * a standard height. Example: 720 with max 240 gives 240, 720 with max 300 gives 300, 200 with
     * max 0 gives 225.
     */
    public void selectHeight(int height, int maxHeight) {
        int bestHeight;
        if (height > 0) {
            // Pick 225 for small targets, otherwise 360
            bestHeight = Resolution.R360P.getHeight();
            if (height <= 225) {
                bestHeight = Resolution.R225P.getHeight();
            }
        } else {
            // Select default, since no target is provided
            bestHeight = Resolution.R360P.getHeight();
        }

        this.height = bestHeight;

        if (maxHeight > 0 && (bestHeight > maxHeight || !Resolution.isStandardHeight(maxHeight))) {
            // Select max height
            this.height = maxHeight;
        }
    }

    public void setBitrate(long bitrate) {
        // Zero or negative falls back to 692, read as kilobits once formatted.
        if (bitrate <= 0) {
            bitrate = 692;
        }
        this.bitrate = bitrate;
    }

    public static native int TLPMediaConv(String path);

    static {
        // Runs at class load, so a missing library fails class initialization with
        // UnsatisfiedLinkError.
        System.loadLibrary("TLPMediaConv");
    }

    public enum VideoPreset {
        SLOW("slow"),
        MEDIUM("medium"),
        FAST("fast"),
        VERYFAST("veryfast"),
        ULTRAFAST("ultrafast");

        public String label;

        VideoPreset(String label) {
            this.label = label;
        }

        public static VideoPreset[] allPresets() {
            VideoPreset[] presets = {SLOW,
                    MEDIUM,
                    FAST,
                    VERYFAST,
                    ULTRAFAST};

            return presets;
        }

        public String getLabel() {
            return label;
        }
    }

    public final String formatKilobits(long bit) {
        return bit + "k";
    }
}
