/*
 * Runs on the UI thread after a failed accept, closing the activity's progress dialog and showing
 * a short failure toast.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

public class AcceptFailedRunnable implements Runnable {
    public final AcceptTask task;

    public AcceptFailedRunnable(AcceptTask task) {
        this.task = task;
    }

    public void run() {
        AppUtils.dismissSafely(task.listener.activity.progressDialog);

        // The toast is built with the activity's host context from getHostContext, not with the
        // activity itself.
        Toast.makeText(GroupInvitationActivity.getHostContext(task.listener.activity), task.listener.activity.getString(R.string.messenger_acceptinvitationfailed), Toast.LENGTH_SHORT).show();
    }
}
