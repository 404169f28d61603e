/*
 * Runs on the UI thread once the transfer call returns, carrying its boolean outcome. It closes
 * the progress dialog, then shows an alert. The alert holds either a success message, or the
 * failure message followed by the detail left in the activity's messageHolder. Its OK button is
 * wired to ResultDialogClickListener, which reads success to decide whether to finish the
 * activity.
 */
package com.quadatro.viva.activities;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

public class TransferResultRunnable implements Runnable {
    public final TransferRunnable transferRunnable;
    public final boolean success;

    public TransferResultRunnable(TransferRunnable r, boolean result) {
        transferRunnable = r;
        success = result;
    }

    public
    @Override
    void run() {
        if (transferRunnable.activity.processingDialog != null && transferRunnable.activity.processingDialog.isShowing())
            transferRunnable.activity.processingDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(transferRunnable.activity.context);
        if (success) {
            if (TextUtils.isEmpty(transferRunnable.activity.currency)) {
                transferRunnable.activity.currency = "";
            }
            builder.setMessage(transferRunnable.activity.getString(R.string.operationsucceded));
        } else {
            builder.setMessage(transferRunnable.activity.getString(R.string.operationfailed) + " " + transferRunnable.activity.messageHolder.getDetail());
        }
        builder.setPositiveButton(R.string.ok, new ResultDialogClickListener(TransferResultRunnable.this));
        builder.show();
    }
}
