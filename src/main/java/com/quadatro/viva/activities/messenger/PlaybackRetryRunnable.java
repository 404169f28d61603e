/*
 * Runs 25 ms after PlaybackCallback schedules it and resets the conversation's progress view,
 * reading the current index and pending message id at run time.
 */
package com.quadatro.viva.activities.messenger;

public class PlaybackRetryRunnable implements Runnable {

    public final PlaybackCallback callback;

    public PlaybackRetryRunnable(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MessengerAdapter conversation = callback.runnable.conversation;
        conversation.resetProgressView(
                conversation.currentIndex,
                MessengerAdapter.getPendingMessageId(conversation)
        );
    }
}
