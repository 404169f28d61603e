/*
 * Posted with a 25 ms delay by AudioPlaybackCallback, it calls the adapter's resetPlaybackRow with
 * the adapter's playingPosition at the time it runs and the saved position the callback stored.
 */
package com.quadatro.viva.activities.messenger;

public class ResumePlaybackRunnable implements Runnable {
    public final AudioPlaybackCallback callback;

    public ResumePlaybackRunnable(AudioPlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        var adapter = callback.download.adapter;
        adapter.resetPlaybackRow(adapter.playingPosition, ChatMessageAdapter2.getSavedPosition(adapter));
    }
}
