/*
 * Runs on the UI thread after a transfer threw an exception. It dismisses the activity's progress
 * dialog if that dialog is still showing, then shows a short generic error toast.
 */
package com.quadatro.viva.activities;

import android.widget.Toast;

import com.quadatro.viva.R;

public class TransferErrorRunnable implements Runnable {
    public final TransferRunnable transferRunnable;

    public TransferErrorRunnable(TransferRunnable r) {
        transferRunnable = r;
    }

    public void run() {
        if (transferRunnable.activity.processingDialog != null && transferRunnable.activity.processingDialog.isShowing())
            transferRunnable.activity.processingDialog.dismiss();
        Toast.makeText(transferRunnable.activity.context, transferRunnable.activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }
}
