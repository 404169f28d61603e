/*
 * A Runnable that starts a TrackerThread for one message. It does so only if
 * MessengerMainActivity.convertingMessageId still equals that id when it runs, which matters when
 * startTracking delays it by 1250 ms.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;

public class TrackerStarter implements Runnable {
    public final long pollerId;
    public final Context context;
    public final long intervalMs;

    public TrackerStarter(long pollerId, Context context, long intervalMs) {
        this.pollerId = pollerId;
        this.context = context;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        if (MessengerMainActivity.convertingMessageId == pollerId) {
            new Thread(new TrackerThread(this)).start();
        }
    }
}
