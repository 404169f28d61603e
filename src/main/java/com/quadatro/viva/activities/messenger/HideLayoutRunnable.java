/*
 * Posted by ContactSaveTask after it has rewritten the account's number in place. On the UI thread
 * it hides the add-contact bar only when the bar exists and contacts may still be written;
 * otherwise the bar stays visible.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getAddContactBar;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;

import android.view.View;

import com.quadatro.viva.globaltools.AppPermissions;

public class HideLayoutRunnable implements Runnable {

  public final ContactSaveTask contactSaveTask;

  public HideLayoutRunnable(ContactSaveTask contactSaveTask) {
    this.contactSaveTask = contactSaveTask;
  }

  @Override
  public void run() {
    if (getAddContactBar(contactSaveTask.activity) != null && AppPermissions.canWriteContacts(
        getContext(contactSaveTask.activity))) {
      getAddContactBar(contactSaveTask.activity).setVisibility(View.GONE);
    }
  }
}
