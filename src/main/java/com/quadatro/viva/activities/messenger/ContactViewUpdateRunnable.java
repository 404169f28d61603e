/*
 * Runs on the UI thread after ContactSyncRunnable has stored the account. It refreshes the title
 * unless the display mode is 5 and shows the profile text and age stored in the activity. The
 * header is updated even while the activity is finishing; only the add-contact bar and
 * onContactSaved wait for an open activity and a non-silent task.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getAccount;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getAddContactBar;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getProfileAge;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getProfileText;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getTitleView;
import static com.quadatro.viva.activities.messenger.ChatsActivity.onContactSaved;
import static com.quadatro.viva.activities.messenger.ChatsActivity.showProfileStatus;

import android.view.View;

public class ContactViewUpdateRunnable implements Runnable {

  public final ContactSyncRunnable contactSyncRunnable;

  public ContactViewUpdateRunnable(ContactSyncRunnable contactSyncRunnable) {
    this.contactSyncRunnable = contactSyncRunnable;
  }

  @Override
  public void run() {
    ChatsActivity activity = contactSyncRunnable.contactSaveTask.activity;

    if (getAccount(activity).getDisplayMode() != 5) {
      getTitleView(activity).setText(getAccount(activity).getDisplayName(true));
    }

    showProfileStatus(activity, getProfileText(activity), getProfileAge(activity));

    if (activity.isFinishing()) {
      return;
    }

    if (!contactSyncRunnable.contactSaveTask.silent) {
      if (getAddContactBar(activity) != null) {
        getAddContactBar(activity).setVisibility(View.GONE);
      }
      onContactSaved(activity);
    }
  }
}
