/*
 * Handles the Accept button of the invitation dialog. It holds the invitation's group details,
 * shows a progress dialog on the activity and starts AcceptTask on a new thread, which later
 * closes that dialog through OpenGroupsRunnable or AcceptFailedRunnable.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.quadatro.viva.R;

public class AcceptListener implements DialogInterface.OnClickListener {
    public final GroupInvitationActivity activity;
    public final String groupId;
    public final String groupName;
    public final String personalMessage;
    public final String publicFlag;
    public final long invitationId;

    public AcceptListener(GroupInvitationActivity activity, String groupId, String groupName,
                   String personalMessage, String publicFlag, long invitationId) {
        this.activity = activity;
        this.groupId = groupId;
        this.groupName = groupName;
        this.personalMessage = personalMessage;
        this.publicFlag = publicFlag;
        this.invitationId = invitationId;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The dialog is kept in activity.progressDialog because the runnables that AcceptTask
        // posts back dismiss it from there.
        activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.accepting_invitation), true);
        activity.progressDialog.setCancelable(false);
        // Network and database work runs off the main thread.
        new Thread(new AcceptTask(this)).start();
    }
}
