/*
 * Runs on a worker thread started from onStart. It fetches key frame times with a bounded wait,
 * then either reports an unsupported file or prepares the trim range. The times are rounded to two
 * decimals into keyFrameTimes, while rawKeyFrameTimes keeps the exact values that the cut later
 * uses. The seekbar is set to the full duration in seconds, and adjustMaxHandle and
 * adjustMinHandle enforce the limits. ThumbnailLoader is then posted to the UI thread.
 */
package com.quadatro.viva.activities.balbale;

import java.math.BigDecimal;
import java.math.RoundingMode;

class KeyFrameLoader implements Runnable {
    final ShortenVideoActivity activity;

    KeyFrameLoader(ShortenVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Load key frames into a separate thread.
        Thread keyFrameThread = new Thread(new KeyFrameFetcher(this));

        try {
            keyFrameThread.start();
            // Wait maximum for 6 seconds.
            keyFrameThread.join(6000);
            if (keyFrameThread.isAlive())
                // Interrupt the thread.
                keyFrameThread.interrupt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A null value covers both a failed fetch and one that had not assigned the field by the
        // time of the check.
        if (activity.rawKeyFrameTimes == null || activity.rawKeyFrameTimes.length == 0) {
            // No key frames could be read from the file.
            activity.runOnUiThread(new UnsupportedFileHandler(this));
        } else {
            // Round seconds.
            activity.keyFrameTimes = activity.rawKeyFrameTimes.clone();
            if (activity.keyFrameTimes != null && activity.keyFrameTimes.length > 0) {
                // Rounding goes through Double.toString so it works on the decimal text: 1.005
                // becomes 1.01 with HALF_UP, where new BigDecimal(1.005) would give 1.00.
                for (int i = 0; i < activity.keyFrameTimes.length; i++)
                    activity.keyFrameTimes[i] =
                            new BigDecimal(Double.toString(activity.keyFrameTimes[i]))
                                    .setScale(2, RoundingMode.HALF_UP).doubleValue();
            }

            activity.initialMin = 0.0f;
            // getDuration is used as milliseconds; FLOOR below keeps the max at or under the real
            // length, e.g. 12.3456 s becomes 12.34 s.
            activity.initialMax = activity.videoInfo.getDuration() / 1000f;

            // Assure use only two decimals places.
            activity.initialMax = new BigDecimal(Float.toString(activity.initialMax))
                    .setScale(2, RoundingMode.FLOOR).floatValue();

            activity.rangeSeekBar.setRangeValues(activity.initialMin, activity.initialMax);
            activity.rangeSeekBar.setSeekBarForTime(true);

            // Show estimate size.
            activity.refreshSizeInfo(false);
            // With a null thumb both adjusters restart the min at key frame 0. The max pass first
            // shortens a range over the size or duration limit, then the min pass lengthens one
            // that is too short.
            activity.adjustMaxHandle(null);
            activity.adjustMinHandle(null);
            activity.refreshSizeInfo(true);

            // Obtain first frame.
            activity.runOnUiThread(new ThumbnailLoader(this));
        }
    }
}
