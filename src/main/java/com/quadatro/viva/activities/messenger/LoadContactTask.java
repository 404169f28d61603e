/*
 * Decides on a background thread how a chat's contact gets loaded, and reports back in
 * onPostExecute. If the adapter already holds messages, the first message's sender id starts a
 * group lookup. If the contact has no local match or sort key, and its number, quadatro id or sort
 * key is missing, the account is fetched from the server. Otherwise the stored identifier is split
 * into phone and mail and true is returned.
 */
package com.quadatro.viva.activities.messenger;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.objects.ChatMessage;

class LoadContactTask extends AsyncTask<Void, Void, Boolean> {
    final NewChatActivity activity;
    /**
     * silent suppresses renaming, toasts and the loaded callback; CreateContactRunnable and the UI
     * runnables read it too.
     */
    final boolean silent;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI
     * thread.
     */
    private boolean alreadyExists = false;

    LoadContactTask(NewChatActivity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    protected Boolean doInBackground(Void... params) {
        try {
            Cursor cursor;
            long rawContactId = -1;
            // Without write-contacts permission the id stays -1, so the contact always counts as
            // not found locally.
            if (AppPermissions.canWriteContacts(NewChatActivity.getContext(activity))) {
                // Reads the CONTACT_ID of the raw contact row whose _ID equals the contact's raw
                // id; the LIMIT clause is appended to the sort order argument.
                cursor = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.CONTACT_ID},
                        ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(activity.contact.getRawContactId())}, ContactsContract.RawContacts.CONTACT_ID + " DESC LIMIT 1");
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst())
                            rawContactId = cursor.getLong(0);
                    } finally {
                        cursor.close();
                    }
                }
            }
            // Item 0 of the adapter is the message inspected. Any sender id other than -1 hands
            // the work to FindContactRunnable, and this task ends with false.
            ChatMessage lastMessage = activity.messagesAdapter != null && activity.messagesAdapter.getItemCount() > 0 ? activity.messagesAdapter.getMessageAt(0) : null;
            long messageAccontId = lastMessage != null ? lastMessage.getSenderId() : -1;
            if (messageAccontId != -1) {
                new Thread(new FindContactRunnable(this, messageAccontId)).start();
                // A false result with alreadyExists unset makes onPostExecute do nothing more; the
                // started thread finishes the work.
                return false;
            }
            if (rawContactId < 1 || TextUtils.isEmpty(activity.contact.getSortKey())) {
                // A missing identifier, quadatro id or account name means local data is not
                // enough, so the account is fetched from the server instead.
                if (TextUtils.isEmpty(activity.contact.getNumber()) || activity.contact.getQuadatroId() == -1 || TextUtils.isEmpty(activity.contact.getSortKey())) {
                    new Thread(new CreateContactRunnable(this)).start();
                    return false;
                } else {
                    // The identifier holds a phone number and/or an e-mail address, comma separated
                    String[] mailPhone = activity.contact.getNumber().split(",");
                    String phoneNumber;
                    String mail;
                    if (mailPhone.length == 2) {
                        // A part starting with "00" is the phone number, and its leading "00"
                        // becomes "+". For example, "mail,0049170" gives phone "+49170" and mail
                        // "mail". Otherwise the first part is the phone, with "00" replaced only
                        // at its start.
                        if (mailPhone[1].startsWith("00")) {
                            phoneNumber = mailPhone[1].replaceFirst("00", "+");
                            mail = mailPhone[0];
                        } else {
                            phoneNumber = mailPhone[0].replaceFirst("^00", "+");
                            mail = mailPhone[1];
                        }
                    } else {
                        // A single part counts as a phone number only if it starts with "00". Any
                        // other single part is kept as the mail, and the phone stays empty.
                        phoneNumber = "";
                        if (mailPhone[0].startsWith("00")) {
                            phoneNumber = mailPhone[0].replaceFirst("00", "+");
                            mail = "";
                        } else {
                            mail = mailPhone[0];
                        }
                    }
                    // The contact is linked to its own account id before the split values replace
                    // its number field.
                    activity.contact.setLinkedAccountId(activity.contact.getAccountId());
                    activity.contact.setNumber(phoneNumber);
                    activity.contact.setEmail(mail);
                    activity.runOnUiThread(new HideListRunnable(this));
                    return true;
                }
            } else {
                // Both branches return false; only a non-silent load flags alreadyExists for the
                // toast.
                if (!silent) {
                    alreadyExists = true;
                    return false;
                }
                return false;
            }
        } catch (Exception e) {
            // Any exception is logged and the task ends with false.
            e.printStackTrace();
        }
        return false;
    }

    protected void onPostExecute(Boolean found) {
        // A silent load without write-contacts permission reports nothing.
        if (silent && !AppPermissions.canWriteContacts(NewChatActivity.getContext(activity)))
            return;
        // found is true only on the local split path. The loaded callback is skipped for silent
        // loads and for finishing activities.
        if (found) {
            if (!activity.isFinishing() && !silent) {
                NewChatActivity.onContactLoaded(activity);
            }
        } else if (alreadyExists) {
            Toast.makeText(NewChatActivity.getContext(activity), activity.getString(R.string.messenger_contactalreadyexists), Toast.LENGTH_SHORT).show();
            activity.messagesAdapter.setBottomBarVisibility(View.GONE);
        }
    }
}
