/*
 * Posted by SwipeTouchListener 300 ms after touch down; it readies a long click for the next move
 * event and cancels the pending tap.
 */
package com.quadatro.viva.activities.messenger;

public class LongPressRunnable implements Runnable {
    public final SwipeTouchListener swipeListener;

    public LongPressRunnable(SwipeTouchListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public void run() {
        SwipeTouchListener.setLongPressReady(swipeListener, true);
        SwipeTouchListener.setClickPending(swipeListener, false);
    }
}
