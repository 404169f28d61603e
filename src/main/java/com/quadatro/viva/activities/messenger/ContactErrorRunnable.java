/*
 * Shown on the UI thread when ContactSyncRunnable's account fetch fails: the error detail that the
 * fetch filled in appears as a short toast, and a silent save task shows nothing.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;

import android.widget.Toast;

import com.quadatro.viva.globaltools.ErrorHolder;

public class ContactErrorRunnable implements Runnable {

  public final ContactSyncRunnable contactSyncRunnable;
  public final ErrorHolder error;

  public ContactErrorRunnable(ContactSyncRunnable contactSyncRunnable, ErrorHolder error) {
    this.contactSyncRunnable = contactSyncRunnable;
    this.error = error;
  }

  @Override
  public void run() {
    if (!contactSyncRunnable.contactSaveTask.silent) {
      Toast.makeText(getContext(contactSyncRunnable.contactSaveTask.activity),
          error.getDetail(),
          Toast.LENGTH_SHORT).show();
    }
  }
}
