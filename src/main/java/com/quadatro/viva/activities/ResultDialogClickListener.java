/*
 * Handles the OK button of the transfer result dialog. When the transfer succeeded it finishes the
 * wallet transfer activity; otherwise the dialog just closes.
 */
package com.quadatro.viva.activities;

import android.content.DialogInterface;

public class ResultDialogClickListener implements DialogInterface.OnClickListener {
    public final TransferResultRunnable resultRunnable;

    public ResultDialogClickListener(TransferResultRunnable r) {
        resultRunnable = r;
    }

    public void onClick(DialogInterface dialog, int id) {
        if (resultRunnable.success) {
            resultRunnable.transferRunnable.activity.finish();
        }
    }
}
