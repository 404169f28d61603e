/*
 * Runs on the UI thread after FindContactRunnable's group lookup and moves the chat to
 * GroupsActivity for the same account id, finishing the current activity. When the lookup returned
 * false, the account is first marked as a group in the local store. A message carrying the
 * closed-group text is also inserted for that account.
 */
package com.quadatro.viva.activities.messenger;

import android.content.ContentValues;
import android.content.Intent;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;
import app.data.ChatRepository;

import java.util.Date;

class CloseGroupRunnable implements Runnable {

    private final FindContactRunnable parent;
    private final boolean found;

    CloseGroupRunnable(FindContactRunnable parent, boolean streamFound) {
        this.parent = parent;
        this.found = streamFound;
    }

    @Override
    public void run() {
        // found is the fetchGroups result. Only a false result needs the local account row
        // rewritten and the notice message added; otherwise the code goes straight to the new
        // screen.
        if (!found) {
            ContentValues accountValues = new ContentValues();
            accountValues.put("isgroup", "T");
            ChatRepository.updateAccount(NewChatActivity.getContext(parent.task.activity), accountValues, "_id = ?", new String[]{String.valueOf(parent.task.activity.contact.getAccountId())}, parent.task.activity.contact.getAccountId());
            ChatMessage message = new ChatMessage(parent.task.activity.contact.getAccountId(), 1, 26, parent.task.activity.getString(R.string.messenger_closedgroup), new Date(), 4, 0, null, 0, 0, "");
            VivaAppManager.getInstance(NewChatActivity.getContext(parent.task.activity)).insertMessage(message, NewChatActivity.getMessageListener(parent.task.activity));
        }
        Intent intent = new Intent(NewChatActivity.getContext(parent.task.activity), GroupsActivity.class);
        intent.putExtra("account_id", parent.task.activity.contact.getAccountId());
        parent.task.activity.startActivity(intent);
        parent.task.activity.finish();
    }
}
