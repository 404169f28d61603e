/*
 * Worker-thread step started by ContactSaveTask when the top message carries a parent id. It asks
 * VivaAppManager to fetch the groups for the current account and that parent, then passes the
 * boolean outcome to GroupOpenRunnable on the UI thread, which always leaves this chat.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getAccount;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;

import com.quadatro.viva.VivaAppManager;

public class ContactLookupRunnable implements Runnable {

  public final ContactSaveTask contactSaveTask;
  public final long parentId;

  public ContactLookupRunnable(ContactSaveTask contactSaveTask, long parentId) {
    this.contactSaveTask = contactSaveTask;
    this.parentId = parentId;
  }

  @Override
  public void run() {
    boolean success = VivaAppManager.getInstance(getContext(contactSaveTask.activity))
        .fetchGroups(getAccount(contactSaveTask.activity).getId(), parentId);
    contactSaveTask.activity.runOnUiThread(new GroupOpenRunnable(this, success));
  }
}
