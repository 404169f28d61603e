/*
 * Receives the result of the free-text reason dialog. Confirming goes on to the activity's report
 * confirmation, and the entered text is not passed along. Cancelling cancels the reason list
 * dialog.
 */
package com.quadatro.viva.activities.balbale;

import android.content.DialogInterface;

import com.quadatro.viva.globaltools.AppUtils;

public class ReportReasonCallback implements AppUtils.TextInputCallback {
    public final ReportReasonListener reasonListener;
    public final DialogInterface dialog;

    public ReportReasonCallback(ReportReasonListener reasonListener, DialogInterface dialog) {
        this.reasonListener = reasonListener;
        this.dialog = dialog;
    }

    @Override
    public void onPositive(CharSequence inputValue) {
        reasonListener.listener.activity.reportUser();
    }

    @Override
    public void onNegative(CharSequence inputValue) {
        dialog.cancel();
    }
}
