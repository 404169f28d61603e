/*
 * Begins the report flow. A click on the report button shows a non-cancelable action list handled
 * by ReportActionListener. showReasonDialog, called from that listener, shows a cancelable list of
 * reasons handled by ReportReasonListener. Both dialogs are built on the activity's hostActivity.
 */
package com.quadatro.viva.activities.balbale;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

public class ReportClickListener implements View.OnClickListener {

    public final BalbaleUserActivity activity;

    public ReportClickListener(BalbaleUserActivity activity) {
        this.activity = activity;
    }


    public final void showActionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.hostActivity);
        // Back and outside taps cannot close this list, so one of its actions has to be chosen.
        builder.setCancelable(false);
        builder.setItems(
                activity.getResources().getStringArray(R.array.report_user_action),
                new ReportActionListener(this));
        builder.create().show();
    }

    public final void showReasonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.hostActivity);
        builder.setTitle(R.string.title_report_reason);
        builder.setCancelable(true);
        builder.setItems(
                activity.getResources().getStringArray(R.array.report_user_reasons),
                new ReportReasonListener(this));
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        showActionDialog();
    }

}
