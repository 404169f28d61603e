/*
 * Runs on the adapter's UI handler after a delay and resets the audio progress view for the
 * adapter's currentPosition and savedMessageId, both read at run time.
 */
package com.quadatro.viva.activities.messenger;

public class ProgressRefreshTask implements Runnable {
    public final PlaybackResultListener listener;

    public ProgressRefreshTask(PlaybackResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.task.adapter.resetAudioProgressView(listener.task.adapter.currentPosition, listener.task.adapter.savedMessageId);
    }
}
