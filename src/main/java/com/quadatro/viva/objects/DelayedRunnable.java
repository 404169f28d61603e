package com.quadatro.viva.objects;

import android.os.Handler;

/**
 * A task to post on a handler after a delay in milliseconds.
 */
public class DelayedRunnable {

    public final Handler handler;
    public final Runnable runnable;
    public final int delay;

    public DelayedRunnable(Handler handler, Runnable runnable, int delay) {
        this.handler = handler;
        this.runnable = runnable;
        this.delay = delay;
    }

    public Handler getHandler() {
        return handler;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public int getDelay() {
        return delay;
    }
}
