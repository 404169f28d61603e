/*
 * Runnable that clears the click lock on an UpdateRowListener, posted by that listener after a
 * delay.
 */
package com.quadatro.viva.fragments.messenger;

/**
 * Task to unlock the click action
 */
class ClickUnlockTask implements Runnable {
    private final UpdateRowListener listener;


    public ClickUnlockTask(UpdateRowListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.clickLocked = false;
    }
}
