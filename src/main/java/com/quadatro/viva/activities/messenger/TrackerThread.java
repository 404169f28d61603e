/*
 * Gives a ProgressPoller its own looper thread. It prepares a Looper so the poller's Handler binds
 * here, installs the poller as current, runs the first poll, then loops until the poller quits the
 * looper.
 */
package com.quadatro.viva.activities.messenger;

import android.os.Looper;

public class TrackerThread implements Runnable {
    public final TrackerStarter starter;

    public TrackerThread(TrackerStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        Looper.prepare();
        UploadProgressTracker.setCurrentPoller(
                new UploadProgressTracker.ProgressPoller(starter.context, starter.pollerId, starter.intervalMs)
        );
        UploadProgressTracker.getCurrentPoller().run();
        Looper.loop();
    }
}
