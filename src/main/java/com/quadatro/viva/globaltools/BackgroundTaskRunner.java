/*
 * Runs the loadData step of a TaskCallbacks off the UI thread and delivers the outcome back on the
 * UI thread. runTaskWithDialog stops early when the given thread is still alive or when isCached
 * reports the data already present. Otherwise, with a network, it optionally shows a loading
 * dialog and starts the thread that startThread builds around the work; offline, it reports a
 * network error instead.
 */
package com.quadatro.viva.globaltools;

import android.app.Activity;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;

public abstract class BackgroundTaskRunner {

    public interface BooleanCallback {
        void onResult(boolean successful);
    }

    public interface ResponseCallback {
        void onSuccess(Object response);
        void onServerError(int statusCode, String message);
        void onFailure(Throwable t);
    }

    /*
     Runs a task as a background thread
     */
    public static void runTask(Activity activity, final Thread task, boolean showProgress, final TaskCallbacks callbacks) {
        // Passes the dialog as visible, so showProgress alone decides whether a loading dialog
        // appears.
        runTaskWithDialog(activity, task, showProgress, true, callbacks);
    }

    public static void runTaskWithDialog(final Activity activity, final Thread task, final boolean showProgress, final boolean dialogVisible, final TaskCallbacks callbacks) {
        // The given thread is only checked for liveness, never started; while it runs, onFinish is
        // posted and nothing else happens.
        if (task != null && task.isAlive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callbacks.onFinish();
                }
            });
            return;
        }
        final UserSession session = UserSession.getInstance(activity);
        // A cached result ends the call without any callback.
        if (callbacks.isCached(session)) {
            return;
        }
        // A one-element array lets the worker reach the dialog that is assigned later, after the
        // runnable is built, since captured locals must be effectively final.
        final androidx.appcompat.app.AlertDialog[] taskDialog = new androidx.appcompat.app.AlertDialog[1];
        Runnable backgroundWork = new Runnable() {
            @Override
            public void run() {
                try {
                    // loadData runs on the worker thread; its result reaches onResult on the UI
                    // thread.
                    final Object[] data = callbacks.loadData(session);
                    if (showProgress && dialogVisible) {
                        AppUtils.dismissDialog(activity, taskDialog[0]);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onResult(data);
                        }
                    });
                } catch (final Exception ex) {
                    // Any exception from loadData is reported through onError with isNetworkError
                    // false.
                    ex.printStackTrace();
                    if (showProgress && dialogVisible)
                        AppUtils.dismissDialog(activity, taskDialog[0]);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onError(ex, false);
                        }
                    });
                } finally {
                    // onStart runs on the worker thread after loadData finishes or fails, with no
                    // ordering against the posted onResult or onError.
                    callbacks.onStart();
                }
            }
        };
        if (AppUtils.isNetworkConnected(activity)) {
            if (showProgress && dialogVisible)
                taskDialog[0] = AppUtils.showLoadingDialog(activity, activity.getString(R.string.processing), null);
            // startThread must return a thread that runs backgroundWork and has not been started;
            // start throws IllegalThreadStateException on a thread already started.
            Thread threadToStart = callbacks.startThread(backgroundWork);
            threadToStart.start();
        } else {
            // Offline, no dialog or thread is created and onError receives isNetworkError true.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    callbacks.onError(new Exception(activity.getString(R.string.msg_check_internet_connection)), true);
                }
            });
        }
    }

    public interface TaskCallbacks {
        void onResult(Object... data);
        Object[] loadData(UserSession session);
        void onError(Exception ex, boolean isNetworkError);
        void onStart();
        void onFinish();
        Thread startThread(Runnable backgroundWork);
        boolean isCached(UserSession session);
    }
}
