package com.quadatro.viva.globaltools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One Handler on the main looper shared by the app, and one background executor for short work
 * handed off from the main thread.
 */
public abstract class MainHandler {

    public static Handler handler;
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static Handler getInstance() {
        return getHandler();
    }

    public static Handler get() {
        return getHandler();
    }

    /**
     * Runs the task now when already on the main thread, else posts it there.
     */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMain(runnable);
    }

    /**
     * Runs the task on the background executor.
     */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
