/*
 * Decides off the UI thread how the open chat's account is tied to a device contact or the server
 * record, then reports back on the UI thread. findContact runs in doInBackground and takes one of
 * four paths: hand off to ContactLookupRunnable when the newest listed message has a parent id,
 * flag an existing contact, rewrite the account's number and e-mail in place, or hand off to
 * ContactSyncRunnable. Only the in-place rewrite returns true; handleResult, run in onPostExecute,
 * reads that result and the contactExists field set during the background step.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getAccount;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getAddContactBar;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getMessagesAdapter;
import static com.quadatro.viva.activities.messenger.ChatsActivity.onContactSaved;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.objects.ChatMessage;

public class ContactSaveTask extends AsyncTask<Void, Void, Boolean> {

  public final ChatsActivity activity;
  public final boolean silent;
  /**
   * Set only by findContact, when a non-silent task finds an existing named contact; read later by
   * handleResult.
   */
  public boolean contactExists;

  public ContactSaveTask(ChatsActivity activity, boolean silent) {
    contactExists = false;
    this.activity = activity;
    this.silent = silent;
  }

  public Boolean findContact(Void... args) {
    Cursor cursor;
    ChatMessage topMessage;
    long id;

    try {
      // Without contacts permission the query is skipped and id stays -1, which rules out the
      // existing-contact branch.
      if (AppPermissions.canWriteContacts(getContext(activity))) {
        cursor = activity.getContentResolver().query(
            ContactsContract.RawContacts.CONTENT_URI,
            new String[]{ContactsContract.RawContacts.CONTACT_ID},
            ContactsContract.RawContacts._ID + " = ?",
            new String[]{String.valueOf(getAccount(activity).getRawContactId())},
            ContactsContract.RawContacts.CONTACT_ID + " DESC LIMIT 1");

        id = -1;
        if (cursor != null) {
          try {
            if (cursor.moveToFirst()) {
              id = cursor.getLong(0);
            }
          } finally {
            cursor.close();
          }
        }
      } else {
        id = -1;
      }

      topMessage = null;
      if (getMessagesAdapter(activity) != null) {
        if (getMessagesAdapter(activity).getCount() > 0) {
          topMessage = getMessagesAdapter(activity).getItem(0);
        }
      }

      // The adapter's item 0 decides the path; with no adapter or no items, parentId is -1 and the
      // group lookup is skipped.
      long parentId = topMessage != null ? topMessage.getParentId() : -1;
      if (parentId != -1) {
        new Thread(new ContactLookupRunnable(this, parentId)).start();
        return false;
      } else if (id >= 1 && !TextUtils.isEmpty(getAccount(activity).getName())) {
        if (!silent) {
          contactExists = true;
          return false;
        } else {
          return false;
        }
      } else if (!TextUtils.isEmpty(getAccount(activity).getNumber()) && getAccount(activity).getQuadatroId() != -1 &&
          !TextUtils.isEmpty(getAccount(activity).getName())) {

        // identifier holds up to two comma-separated values; a leading "00" becomes "+"
        String[] numbers = getAccount(activity).getNumber().split(",");
        String formatted = "";
        String plain = "";

        // For example, "0012345,67890": the second part lacks "00", so formatted becomes "+12345"
        // and plain becomes "67890". A single "00123" gives "+123" and an empty plain.
        if (numbers.length == 2) {
          if (numbers[1].startsWith("00")) {
            formatted = numbers[1].replaceFirst("00", "+");
            plain = numbers[0];
          } else {
            formatted = numbers[0].replaceFirst("^00", "+");
            plain = numbers[1];
          }
        } else if (numbers[0].startsWith("00")) {
          formatted = numbers[0].replaceFirst("00", "+");
        } else {
          plain = numbers[0];
        }

        getAccount(activity).setLinkedAccountId(getAccount(activity).getId());
        getAccount(activity).setNumber(formatted);
        getAccount(activity).setEmail(plain);

        // The add-contact bar is a view, so hiding it is posted to the UI thread instead of being
        // done here.
        activity.runOnUiThread(new HideLayoutRunnable(this));
        return true;
      } else {
        // Every other case, such as a missing name, number or Quadatro id, goes to the server
        // sync, which runs on its own thread while this task already returns false.
        new Thread(new ContactSyncRunnable(this)).start();
        return false;
      }
    } catch (Exception e) {
      // Any exception, including a failed query, yields false and leaves contactExists unchanged.
      e.printStackTrace();
      return false;
    }
  }

  public void handleResult(Boolean result) {
    // A silent task without contacts permission shows nothing. A true result calls onContactSaved
    // only for a non-silent task whose activity is still open, and a false result shows the toast
    // and hides the bar only when contactExists was set.
    if (!silent || AppPermissions.canWriteContacts(getContext(activity))) {
      if (result) {
        if (!activity.isFinishing() && !silent) {
          onContactSaved(activity);
        }
      } else if (contactExists) {
        Toast.makeText(getContext(activity),
            activity.getString(R.string.messenger_contactalreadyexists),
            Toast.LENGTH_SHORT).show();
        getAddContactBar(activity).setVisibility(View.GONE);
      }
    }
  }


  @Override
  public Boolean doInBackground(Void... voids) {
    return findContact(voids);
  }

  @Override
  public void onPostExecute(Boolean result) {
    handleResult(result);
  }
}
