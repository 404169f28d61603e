/*
 * Runs on the UI thread after a successful accept, dismissing the progress dialog and opening
 * GroupsActivity with the group id as a long "account_id" extra.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Intent;

public class OpenGroupsRunnable implements Runnable {
    public final AcceptTask task;

    public OpenGroupsRunnable(AcceptTask task) {
        this.task = task;
    }

    public void run() {
        task.listener.activity.progressDialog.dismiss();
        Intent intent = new Intent(task.listener.activity, GroupsActivity.class);
        intent.putExtra("account_id", Long.parseLong(task.listener.groupId));
        task.listener.activity.startActivity(intent);
    }
}
