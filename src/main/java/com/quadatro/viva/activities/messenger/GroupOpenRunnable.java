/*
 * Runs on the UI thread with the outcome of ContactLookupRunnable's group fetch and always
 * replaces the chat with GroupsActivity for the same account id. When the fetch failed, it first
 * flags the account row as a group and inserts a local notice message, built from the closed-group
 * string, through the activity's message handler before the switch.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getAccount;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getMessageHandler;

import android.content.ContentValues;
import android.content.Intent;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;

import app.data.ChatRepository;

import java.util.Date;

public class GroupOpenRunnable implements Runnable {

  public final ContactLookupRunnable contactLookupRunnable;
  public final boolean success;

  public GroupOpenRunnable(ContactLookupRunnable contactLookupRunnable, boolean success) {
    this.contactLookupRunnable = contactLookupRunnable;
    this.success = success;
  }

  @Override
  public void run() {
    if (!success) {
      // isgroup is written as the text "T", and the update is keyed by the account id on both the
      // selection and the id argument.
      ContentValues values = new ContentValues();
      values.put("isgroup", "T");
      ChatRepository.updateAccount(getContext(contactLookupRunnable.contactSaveTask.activity),
          values,
          "_id = ?",
          new String[]{String.valueOf(getAccount(contactLookupRunnable.contactSaveTask.activity).getId())},
          getAccount(contactLookupRunnable.contactSaveTask.activity).getId());

      // The numeric arguments 1, 26 and 4 are passed as they stand; the account id ties the notice
      // to this chat.
      ChatMessage message = new ChatMessage(
          getAccount(contactLookupRunnable.contactSaveTask.activity).getId(),
          1,
          26,
          contactLookupRunnable.contactSaveTask.activity.getString(R.string.messenger_closedgroup),
          new Date(),
          4,
          0L,
          null, 0, 0L,
          "");

      VivaAppManager.getInstance(getContext(contactLookupRunnable.contactSaveTask.activity))
          .insertMessage(message,
              getMessageHandler(contactLookupRunnable.contactSaveTask.activity));
    }

    Intent intent = new Intent(getContext(contactLookupRunnable.contactSaveTask.activity),
        GroupsActivity.class);
    intent.putExtra("account_id", getAccount(contactLookupRunnable.contactSaveTask.activity).getId());
    contactLookupRunnable.contactSaveTask.activity.startActivity(intent);
    // Calling finish() after startActivity takes this chat off the back stack, so returning from
    // GroupsActivity does not come back here.
    contactLookupRunnable.contactSaveTask.activity.finish();
  }
}
