/*
 * Sends the group update request off the UI thread and records success on GroupProfileActivity. On
 * success it mirrors the change in the local group contacts table and inserts a chat message
 * naming who left. It always ends by posting DeleteGroupUiRunnable, which reads the same success
 * flag, so the flag must be set before that post.
 */
package com.quadatro.viva.activities.messenger;

import android.content.ContentValues;

import com.quadatro.viva.R;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.objects.ChatMessage;

import java.util.Date;

public class DeleteGroupRunnable implements Runnable {
    public final DeleteGroupClickListener clickListener;

    public DeleteGroupRunnable(DeleteGroupClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // The selected id list and its size are passed together. Failure details go into the
        // activity's error holder instead of being returned.
        GroupProfileActivity.setRequestSucceeded(clickListener.activity, clickListener.appManager.sendGroupUpdate(GroupProfileActivity.getGroupId(clickListener.activity), GroupProfileActivity.getGroup(clickListener.activity).getId(), "F", GroupProfileActivity.getSelectedIds(clickListener.activity).size(), GroupProfileActivity.getSelectedIds(clickListener.activity), GroupProfileActivity.getErrorHolder(clickListener.activity)));
        if (GroupProfileActivity.isRequestSucceeded(clickListener.activity)) {
            // Matches one row by group id and selected account id. Both values are numbers
            // concatenated into the SQL selection.
            String where = "_id = " + GroupProfileActivity.getGroup(clickListener.activity).getId() + " AND account_id = " + GroupProfileActivity.getSelectedAccountId(clickListener.activity);
            // A group whose status is 4 has its row deleted. Any other status only changes to 2,
            // and the row stays.
            if (GroupProfileActivity.getGroup(clickListener.activity).getStatus() != 4) {
                ContentValues values = new ContentValues();
                values.put("status", 2);
                clickListener.activity.getContentResolver().update(GroupContactsContentProvider.CONTENT_URI, values, where, null);
            } else
                clickListener.activity.getContentResolver().delete(GroupContactsContentProvider.CONTENT_URI, where, null);

            long chatGroupId = GroupProfileActivity.getGroup(clickListener.activity).getId();
            // The hasleft text is formatted with the selected name, and the message goes to
            // everyone in the activity's invite list.
            String messageContent = clickListener.activity.getString(R.string.hasleft, GroupProfileActivity.getSelectedName(clickListener.activity));
            Date messageTimeStamp = new Date();
            long accountId = GroupProfileActivity.getSelectedAccountId(clickListener.activity);
            ChatMessage grpMessage = new ChatMessage(chatGroupId, 1, 101, messageContent, messageTimeStamp, 4, 0L, null, 0, 0L, accountId, "");
            clickListener.appManager.insertMessage(grpMessage, GroupProfileActivity.getInviteList(clickListener.activity));
        }
        // Posted on both success and failure, so the progress dialog is always dismissed.
        clickListener.activity.runOnUiThread(new DeleteGroupUiRunnable(this));
    }
}
