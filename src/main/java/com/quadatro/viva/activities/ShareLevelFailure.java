/*
 * Runs on the UI thread after ShareLevelTask catches an exception. It clears the activity's
 * progress dialog if it is showing, then shows the error message for the current mode and leaves
 * the screen open.
 */
package com.quadatro.viva.activities;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

public class ShareLevelFailure implements Runnable {
    public final ShareLevelTask task;
    public ShareLevelFailure(ShareLevelTask sharingLevelTask) {
        this.task = sharingLevelTask;
    }

    @Override
    public void run() {
        if (task.activity.processingDialog != null) {
            if (task.activity.processingDialog.isShowing()) {
                task.activity.processingDialog.dismiss();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomLocationLevelActivity.getContextOf(task.activity));
        // OK only closes the alert, so the user can press Done again.
        builder.setMessage(!task.activity.personalInfoLevel ? R.string.msg_err_set_location_level : R.string.msg_err_set_personal_info_level);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
}
