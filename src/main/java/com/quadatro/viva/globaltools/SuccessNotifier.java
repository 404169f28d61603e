package com.quadatro.viva.globaltools;

import java.io.File;

/**
 * Sends the successful trim result back to the registered callback on the main thread.
 */
public class SuccessNotifier implements Runnable {

    /** Trim task that completed successfully. */
    public final TrimTask trimTask;

    /**
     * Creates the success notifier.
     *
     * @param trimTask Task that produced the output file.
     */
    public SuccessNotifier(TrimTask trimTask) {
        this.trimTask = trimTask;
    }

    @Override
    public void run() {
        // TrimTask assigns outputPath before posting this runnable, so the File points at the path
        // that was written.
        trimTask.callback.onSuccess(new File(trimTask.outputPath));
    }
}
