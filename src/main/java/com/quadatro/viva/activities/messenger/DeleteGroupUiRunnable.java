/*
 * On the UI thread, finishes a group deletion: reloads loader 0 on success or shows a failure
 * toast, then dismisses the progress dialog in both cases.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.Toast;
import androidx.loader.app.LoaderManager;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

public class DeleteGroupUiRunnable implements Runnable {
    public final DeleteGroupRunnable deleteRunnable;

    public DeleteGroupUiRunnable(DeleteGroupRunnable deleteRunnable) {
        this.deleteRunnable = deleteRunnable;
    }

    @Override
    public void run() {
        // Restarting loader 0 with the activity as its callbacks makes it query the updated table
        // again.
        if (GroupProfileActivity.isRequestSucceeded(deleteRunnable.clickListener.activity))
            LoaderManager.getInstance(deleteRunnable.clickListener.activity).restartLoader(0, null, deleteRunnable.clickListener.activity);
        else
            Toast.makeText(GroupProfileActivity.getActivityContext(deleteRunnable.clickListener.activity), R.string.messenger_deletingfailed, Toast.LENGTH_SHORT).show();
        AppUtils.dismissSafely(GroupProfileActivity.getProgressDialog(deleteRunnable.clickListener.activity));
    }
}
