/*
 * Background task that asks VideoTrimmer for the video's sync (key frame) times and stores them on
 * the activity. If the call fails, rawKeyFrameTimes keeps its old value, and KeyFrameLoader then
 * checks that value.
 */
package com.quadatro.viva.activities.balbale;

import com.quadatro.viva.globaltools.VideoTrimmer;

class KeyFrameFetcher implements Runnable {
    final KeyFrameLoader loader;

    KeyFrameFetcher(KeyFrameLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        try {
            loader.activity.rawKeyFrameTimes = VideoTrimmer.getSyncTimes(loader.activity.videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
