/*
 * Starts a group deletion from a dialog button. It shows a progress dialog, then runs
 * DeleteGroupRunnable on a new thread; that runnable later posts DeleteGroupUiRunnable, which
 * dismisses the dialog.
 */
package com.quadatro.viva.activities.messenger;

import android.content.DialogInterface;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ProgressDialogs;

public class DeleteGroupClickListener implements DialogInterface.OnClickListener {
    public final GroupProfileActivity activity;
    public final VivaAppManager appManager;

    public DeleteGroupClickListener(GroupProfileActivity ctx, VivaAppManager appManager) {
        this.activity = ctx;
        this.appManager = appManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is stored on the activity so DeleteGroupUiRunnable can dismiss it later. The
        // which argument is never checked.
        GroupProfileActivity.setProgressDialog(activity, ProgressDialogs.showProgress(GroupProfileActivity.getActivityContext(activity), null, activity.getString(R.string.processing), true));
        new Thread(new DeleteGroupRunnable(this)).start();
    }
}
