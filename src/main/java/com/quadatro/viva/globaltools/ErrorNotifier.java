package com.quadatro.viva.globaltools;

/**
 * Sends a trim failure back to the registered callback on the main thread.
 */
public class ErrorNotifier implements Runnable {

    /** Trim task that failed. */
    public final TrimTask trimTask;

    /** Exception that triggered the failure callback. */
    public final Exception exception;

    /**
     * Creates the error notifier.
     *
     * @param trimTask Task that failed.
     * @param exception Failure cause.
     */
    public ErrorNotifier(TrimTask trimTask, Exception exception) {
        this.trimTask = trimTask;
        this.exception = exception;
    }

    @Override
    public void run() {
        // Only the message reaches the callback. An exception created without a message passes
        // null to onError.
        trimTask.callback.onError(exception.getMessage());
    }
}
