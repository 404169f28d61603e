package com.quadatro.viva.activities.messenger;

/**
 * Runs 300 ms after touch-down unless cancelled. It marks the press as long and drops the pending
 * tap.
 */
public class SwipeReplyLongPressRunnable implements Runnable {
    public final SwipeReplyTouchListener listener;

    public SwipeReplyLongPressRunnable(SwipeReplyTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.longPressFired = true;
        listener.clickPending = false;
    }
}
