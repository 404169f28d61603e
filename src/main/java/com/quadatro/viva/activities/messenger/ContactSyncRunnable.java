/*
 * Refreshes the chat's account from the server on a worker thread and mirrors it into the
 * in-memory account, the local account table and, with permission, the name of a matching device
 * contact. An account id of 0 only triggers a system-account sync; otherwise fetchAccountInfo
 * fills the holders, and a failed fetch posts ContactErrorRunnable instead. On success the
 * profile, presence and contact lookup follow in order, the row is updated or inserted, and
 * ContactViewUpdateRunnable redraws the header on the UI thread.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getAccount;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;
import static com.quadatro.viva.activities.messenger.ChatsActivity.setProfileAge;
import static com.quadatro.viva.activities.messenger.ChatsActivity.setProfileText;

import android.content.ContentResolver;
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

public class ContactSyncRunnable implements Runnable {

  public final ContactSaveTask contactSaveTask;

  public ContactSyncRunnable(ContactSaveTask contactSaveTask) {
    this.contactSaveTask = contactSaveTask;
  }

  @Override
  public void run() {
    // Each holder is an out-parameter that fetchAccountInfo fills; error is reused by
    // fetchProfileInfo and shown by ContactErrorRunnable on failure.
    TransactionHolder identifier = new TransactionHolder();
    TransactionHolder accountName = new TransactionHolder();
    TransactionHolder displayName = new TransactionHolder();
    TransactionHolder statusText = new TransactionHolder();
    TransactionHolder vivaPin = new TransactionHolder();
    PositionCounter status = new PositionCounter();
    PositionCounter relation = new PositionCounter();
    ErrorHolder error = new ErrorHolder();
    ValueHolder avatar = new ValueHolder();
    NumericStringValue quadatroId = new NumericStringValue();

    long accountId = getAccount(contactSaveTask.activity).getId();
    PositionCounter profileType = new PositionCounter();

    // No UI runnable is posted on this branch, so neither the header refresh nor an error toast
    // follows.
    if (accountId == 0L) {
      VivaAppManager.getInstance(getContext(contactSaveTask.activity))
          .syncSystemAccounts();
    } else if (VivaAppManager.getInstance(getContext(contactSaveTask.activity))
        .fetchAccountInfo(105,
            String.valueOf(accountId), new NumericStringValue(), identifier,
            accountName, relation, quadatroId, displayName,
            status, statusText, avatar, vivaPin, profileType, error)) {

      PositionCounter profile_status = new PositionCounter();
      TransactionHolder profileText = new TransactionHolder();
      NumericStringValue profileAge = new NumericStringValue();

      // A failed profile fetch leaves profile_status at whatever a new PositionCounter holds, and
      // that value is still written as presence below.
      if (VivaAppManager.getInstance(getContext(contactSaveTask.activity))
          .fetchProfileInfo(accountId, profile_status, profileText, profileAge, error)) {
        getAccount(contactSaveTask.activity).setPresence(profile_status.getValueAsInt());
        setProfileText(contactSaveTask.activity, profileText.getValue());
        setProfileAge(contactSaveTask.activity, profileAge.getNumber());
      }

      VivaAppManager.getInstance(getContext(contactSaveTask.activity))
          .setContactPresence(accountId, profile_status.getValueAsInt());

      getAccount(contactSaveTask.activity).setPresence(profile_status.getValueAsInt());

      ContentValues values = new ContentValues();
      values.put("identifier", identifier.getText());
      values.put("quadatro_id", Long.valueOf(quadatroId.getNumber()));
      values.put("account_name", accountName.getText());

      // A non-silent task writes the server display name here when the account has no name or its
      // display mode is not 5. The second write further down may replace it with a device
      // contact's name.
      if (!contactSaveTask.silent
          && (TextUtils.isEmpty(getAccount(contactSaveTask.activity).getName())
          || getAccount(contactSaveTask.activity).getDisplayMode() != 5)) {
        values.put("display_name", displayName.getText());
      }
      values.put("raw_contact_id", Integer.valueOf(-1));
      values.put("vivapin", vivaPin.getText());
      values.put("profile_type", profileType.getBoxedValue());
      // A relation of 4 is stored as 1 and every other value as 0; the in-memory account gets the
      // same mapping.
      values.put("relation_status", Integer.valueOf(relation.getValueAsInt() == 4 ? 1 : 0));
      values.put("synced", "T");

      // The full identifier set here is overwritten below with just its phone part.
      getAccount(contactSaveTask.activity).setNumber(identifier.getText());
      getAccount(contactSaveTask.activity).setQuadatroId(quadatroId.getNumber());
      getAccount(contactSaveTask.activity).setSortKey(accountName.getText());
      getAccount(contactSaveTask.activity).setRelationStatus(relation.getValueAsInt() == 4 ? 1 : 0);
      // The avatar holder's value is cast to a byte array, so fetchAccountInfo must put bytes
      // there or the cast throws.
      getAccount(contactSaveTask.activity).setPhotoBytes((byte[]) avatar.getValue());

      if (!contactSaveTask.silent && getAccount(contactSaveTask.activity).getDisplayMode() != 5) {
        getAccount(contactSaveTask.activity).setName(displayName.getText());
      }

      getAccount(contactSaveTask.activity).setAvatarUrl(vivaPin.getText());

      String formattedDisplayName = displayName.getText();
      // A phone part and an e-mail part land in their own fields whatever their order. A single
      // part without "@" counts as a phone and leaves the e-mail empty.
      String[] split = identifier.getText().split(",");
      String contactLookUpKey = "";
      String email;
      String phoneNumber;

      // identifier holds a phone number and/or an e-mail address, comma separated
      if (split.length == 2) {
        if (split[0].contains("@")) {
          email = split[0];
          phoneNumber = split[1];
        } else {
          email = split[1];
          phoneNumber = split[0];
        }
      } else if (split[0].contains("@")) {
        email = split[0];
        phoneNumber = "";
      } else {
        phoneNumber = split[0];
        email = "";
      }

      getAccount(contactSaveTask.activity).setLinkedAccountId(accountId);
      getAccount(contactSaveTask.activity).setNumber(phoneNumber);
      getAccount(contactSaveTask.activity).setEmail(email);

      if (AppPermissions.canWriteContacts(getContext(contactSaveTask.activity))) {
        // The phone is tried first; the e-mail is searched only when the phone is empty or shorter
        // than seven characters. For 0123456789 the pattern becomes %3456789%, and the lookup key
        // of the first matching row wins.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 7) {
          // match on the last seven digits only
          String subNumber = phoneNumber.substring(phoneNumber.length() - 7);
          ContentResolver contentResolver = contactSaveTask.activity.getContentResolver();
          Cursor cursor = contentResolver.query(
              ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
              new String[]{ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY},
              ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
              new String[]{"%" + subNumber + "%"},
              null);
          if (cursor != null) {
            try {
              if (cursor.moveToFirst()) {
                contactLookUpKey = cursor.getString(0);
              }
            } finally {
              cursor.close();
            }
          }
        } else if (!TextUtils.isEmpty(email)) {
          Cursor cursor = contactSaveTask.activity.getContentResolver().query(
              ContactsContract.CommonDataKinds.Email.CONTENT_URI,
              new String[]{ContactsContract.CommonDataKinds.Email.LOOKUP_KEY},
              ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?",
              new String[]{"%" + email + "%"},
              null);
          if (cursor != null) {
            try {
              if (cursor.moveToFirst()) {
                contactLookUpKey = cursor.getString(0);
              }
            } finally {
              cursor.close();
            }
          }
        }

        // A found key is resolved to the current contact URI, and that contact's display name
        // replaces the server name; the key is stored even if the resolution fails.
        if (!TextUtils.isEmpty(contactLookUpKey)) {
          Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
              contactLookUpKey);
          Uri contactUri = ContactsContract.Contacts
              .lookupContact(contactSaveTask.activity.getContentResolver(), lookupUri);
          if (contactUri != null) {
            Cursor contactCursor = contactSaveTask.activity.getContentResolver()
                .query(contactUri,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                    null, null, null);
            if (contactCursor != null) {
              try {
                if (contactCursor.moveToFirst()) {
                  formattedDisplayName = contactCursor.getString(0);
                }
              } finally {
                contactCursor.close();
              }
            }
          }
          values.put("lookup_key", contactLookUpKey);
        }
      }

      // Unlike the first write, this one skips an account in display mode 5 even when its name is
      // empty, so in that case the server name written above stays.
      if (!contactSaveTask.silent && getAccount(contactSaveTask.activity).getDisplayMode() != 5) {
        values.put("display_name", formattedDisplayName);
      }

      // When the update touches no row, the account row is inserted with its id added as _id.
      if (ChatRepository
          .updateAccount(getContext(contactSaveTask.activity),
              values,
              "_id=?",
              new String[]{String.valueOf(accountId)},
              accountId) <= 0) {
        values.put("_id", Long.valueOf(accountId));
        ChatRepository.insertAccount(getContext(contactSaveTask.activity), values);
      }

      contactSaveTask.activity.runOnUiThread(new ContactViewUpdateRunnable(this));
    } else {
      contactSaveTask.activity.runOnUiThread(new ContactErrorRunnable(this, error));
    }
  }
}
