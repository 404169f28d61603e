/*
 * Fetches a contact's account and profile from the server on a background thread and merges them
 * into both the activity's contact object and the local account table. For account id 0 it only
 * triggers a system account sync and posts nothing back. Otherwise it splits the fetched
 * identifier into phone and mail and matches them against the device address book to get a lookup
 * key and label. It then updates or inserts the row and posts RefreshContactUiRunnable, or
 * ShowErrorToastRunnable on failure, to the UI thread.
 */
package com.quadatro.viva.activities.messenger;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.PositionCounter;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import app.data.ChatRepository;

class CreateContactRunnable implements Runnable {
    /**
     * This task supplies the activity and the silent flag, and both posted UI runnables read it
     * through this field.
     */
    final LoadContactTask task;

    CreateContactRunnable(LoadContactTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Each holder is an output parameter filled by fetchAccountInfo; their values are only
        // read after that call returns true.
        TransactionHolder accountIdentifier = new TransactionHolder();
        TransactionHolder accountName = new TransactionHolder();
        TransactionHolder displayName = new TransactionHolder();
        TransactionHolder cardModel = new TransactionHolder();
        TransactionHolder vivaPin = new TransactionHolder();
        PositionCounter contactStatus = new PositionCounter();
        PositionCounter relationStatus = new PositionCounter();
        ErrorHolder errorHolder = new ErrorHolder();
        ValueHolder profilePicture = new ValueHolder();
        NumericStringValue wpmP = new NumericStringValue();
        long accountId = task.activity.contact.getAccountId();
        PositionCounter profileType = new PositionCounter();

        // With no account id there is nothing to fetch, so only the system accounts are synced and
        // no UI runnable is posted.
        if (accountId == 0) {
            VivaAppManager.getInstance(NewChatActivity.getContext(task.activity)).syncSystemAccounts();
        } else {
            if (VivaAppManager.getInstance(NewChatActivity.getContext(task.activity)).fetchAccountInfo(105, String.valueOf(accountId), new NumericStringValue(), accountIdentifier, accountName, relationStatus, wpmP, displayName, contactStatus, cardModel, profilePicture, vivaPin, profileType, errorHolder)) {
                PositionCounter statusNum = new PositionCounter();
                TransactionHolder statusText = new TransactionHolder();
                NumericStringValue statusDate = new NumericStringValue();
                // Profile status is optional: if this call fails, the status text and date on the
                // activity keep their previous values, and the account fields are still saved.
                if (VivaAppManager.getInstance(NewChatActivity.getContext(task.activity)).fetchProfileInfo(accountId, statusNum, statusText, statusDate, errorHolder)) {
                    task.activity.contact.setPresence(statusNum.getValueAsInt());
                    NewChatActivity.setStatusText(task.activity, statusText.getText());
                    NewChatActivity.setStatusDate(task.activity, statusDate.getNumber());
                }

                // Presence is set from statusNum here whether or not fetchProfileInfo returned
                // true.
                VivaAppManager.getInstance(NewChatActivity.getContext(task.activity)).setContactPresence(accountId, statusNum.getValueAsInt());
                task.activity.contact.setPresence(statusNum.getValueAsInt());
                ContentValues values = new ContentValues();
                values.put("identifier", accountIdentifier.getText());
                values.put("quadatro_id", wpmP.getNumber());
                values.put("account_name", accountName.getText());
                // The server name is put only for a non-silent load where the contact has no name
                // yet or is not in display mode 5. The label written further down may replace it.
                if (!task.silent && (TextUtils.isEmpty(task.activity.contact.getName()) || task.activity.contact.getDisplayMode() != 5)) {
                    values.put("display_name", displayName.getText());
                }
                values.put("raw_contact_id", -1);
                values.put("vivapin", vivaPin.getText());
                values.put("profile_type", profileType.getBoxedValue());
                // A server relation status of 4 is stored as 1 and any other value as 0; the
                // contact object gets the same mapping below.
                values.put("relation_status", relationStatus.getValueAsInt() == 4 ? 1 : 0);
                values.put("synced", "T");
                task.activity.contact.setNumber(accountIdentifier.getText());
                task.activity.contact.setQuadatroId(wpmP.getNumber());
                task.activity.contact.setSortKey(accountName.getText());
                task.activity.contact.setRelationStatus(relationStatus.getValueAsInt() == 4 ? 1 : 0);
                task.activity.contact.setPhotoBytes((byte[]) profilePicture.getValue());
                // Display mode 5 keeps the contact's current name, and a silent load never renames
                // it.
                if (!task.silent && task.activity.contact.getDisplayMode() != 5) {
                    task.activity.contact.setName(displayName.getText());
                }
                task.activity.contact.setAvatarUrl(vivaPin.getText());

                String newLabel = displayName.getText();
                String contactMail = "";
                String contactNumber = "";
                // The identifier holds a phone number and/or an e-mail address, comma separated
                String[] mailPhone = accountIdentifier.getText().split(",");

                // For "mail,number" or "number,mail", the part containing "@" becomes the mail and
                // the other part the number. A single part goes to mail if it contains "@" and to
                // number otherwise. With more than two parts, only the first part is used.
                if (mailPhone.length == 2) {
                    if (mailPhone[0].contains("@")) {
                        contactMail = mailPhone[0];
                        contactNumber = mailPhone[1];
                    } else {
                        contactMail = mailPhone[1];
                        contactNumber = mailPhone[0];
                    }
                } else {
                    if (mailPhone[0].contains("@"))
                        contactMail = mailPhone[0];
                    else
                        contactNumber = mailPhone[0];
                }

                task.activity.contact.setLinkedAccountId(accountId);
                task.activity.contact.setNumber(contactNumber);
                task.activity.contact.setEmail(contactMail);

                // The address book is only searched with write-contacts permission. Without it,
                // the server display name stays the label and no lookup_key is stored.
                if (AppPermissions.canWriteContacts(NewChatActivity.getContext(task.activity))) {
                    String lookupKey = "";
                    // Numbers are matched on their last seven characters inside a LIKE pattern;
                    // for example, "00491701234567" searches for "%1234567%". Numbers shorter than
                    // seven characters fall through to the mail search.
                    if (!TextUtils.isEmpty(contactNumber) && contactNumber.length() >= 7) {
                        contactNumber = contactNumber.substring(contactNumber.length() - 7);
                        Cursor cursor = task.activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[]{"%" + contactNumber + "%"}, null);
                        if (cursor != null) {
                            try {
                                // Only the first matching row's lookup key is used.
                                if (cursor.moveToFirst()) {
                                    lookupKey = cursor.getString(0);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } else if (!TextUtils.isEmpty(contactMail)) {
                        Cursor cursor = task.activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?", new String[]{"%" + contactMail + "%"}, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    lookupKey = cursor.getString(0);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    // The lookup key is resolved to the current contact URI, and that contact's
                    // display name replaces the server name as the label.
                    if (!TextUtils.isEmpty(lookupKey)) {
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        Uri contactUri = ContactsContract.Contacts.lookupContact(task.activity.getContentResolver(), uri);
                        if (contactUri != null) {
                            Cursor cursor = task.activity.getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst())
                                        newLabel = cursor.getString(0);
                                } finally {
                                    cursor.close();
                                }
                            }
                        }
                        // lookup_key is stored even when no display name could be read for it.
                        values.put("lookup_key", lookupKey);
                    }
                }

                // newLabel is the address book name if one was found, otherwise the server name.
                // It overrides the earlier display_name only under this narrower guard; with an
                // empty name in display mode 5, the earlier value stays.
                if (!task.silent && task.activity.contact.getDisplayMode() != 5) {
                    values.put("display_name", newLabel);
                }

                // The row is updated first; if no row with this id changed, the same values plus
                // _id are inserted as a new row.
                if (ChatRepository.updateAccount(NewChatActivity.getContext(task.activity), values, "_id=?", new String[]{String.valueOf(accountId)}, accountId) <= 0) {
                    values.put("_id", accountId);
                    ChatRepository.insertAccount(NewChatActivity.getContext(task.activity), values);
                }
                // The contact fields are already set on this thread, and the refresh of views is
                // handed to the UI thread.
                task.activity.runOnUiThread(new RefreshContactUiRunnable(this));
            } else {
                // errorHolder was filled by the failing fetchAccountInfo call and supplies the
                // toast text.
                task.activity.runOnUiThread(new ShowErrorToastRunnable(this, errorHolder));
            }
        }
    }
}
