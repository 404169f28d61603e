/*
 * Background job that mirrors contacts into raw contacts of the app's account type. A single
 * contact is checked by source id and created through ContactSyncUtils when absent. A batch is
 * parsed from ContentValues, filtered against raw contacts that already exist, and written through
 * one BatchOperation. Deletion hands the id array to RawContactBuilder. Each branch sleeps
 * afterwards, the batch branch in proportion to the number of contacts.
 */
package com.quadatro.viva.services;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LongSparseArray;
import androidx.core.app.JobIntentService;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BatchOperation;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.RawContactBuilder;

import java.util.ArrayList;

/**
 * Works by the "Action" extra: 1 inserts one contact, 2 inserts a batch, 3 deletes raw contacts.
 * Any exception is logged by the outer catch.
 */
public class AddContactJobIntentService extends JobIntentService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the job's background thread, so the queries and sleeps here do not block the main
     * thread.
     */
    @Override
    public void onHandleWork(Intent intent) {
        try {

            // An absent or unknown Action (default 0) does nothing.
            int action = intent.getIntExtra("Action", 0);
            new StringBuilder().append(action).append("");
            if (action == 1) {
                ContactRecord record = new ContactRecord();
                record.contactId = intent.getLongExtra("_id", -1);
                record.accountName = intent.getStringExtra("account_name");
                record.givenName = intent.getStringExtra("GIVEN_NAME");
                record.familyName = intent.getStringExtra("FAMILY_NAME");
                record.displayName = intent.getStringExtra("DISPLAY_NAME");
                insertContact(this, record);
            } else if (action == 2) {
                ArrayList<ContentValues> contacts = intent.getParcelableArrayListExtra("CONTACTS_TO_INSERT");
                boolean updateAccounts = intent.getBooleanExtra("IS_UPDATE_ACCOUNTS", false);
                LongSparseArray<ContactRecord> syncList = new LongSparseArray<>();
                for (ContentValues values : contacts) {
                    try {
                        // getAsLong gives null for a missing or unparseable _id. Unboxing that
                        // null throws, and the inner catch absorbs it, so only that entry is
                        // skipped.
                        long contactId = values.getAsLong("_id");
                        if (contactId <= 0) continue;
                        // With IS_UPDATE_ACCOUNTS, ids that already have a raw contact are skipped
                        // before any parsing.
                        if (updateAccounts && RawContactBuilder.hasRawContact(this, contactId, true))
                            continue;
                        ContactRecord info = new ContactRecord();
                        info.contactId = contactId;
                        if (values.containsKey("display_name"))
                            info.displayName = values.getAsString("display_name");
                        else info.displayName = "";
                        // Contacts without a display name are never synced.
                        if (TextUtils.isEmpty(info.displayName)) continue;
                        // Splits on single spaces. "Ann Lee" gives given Ann and family Lee; "Ann
                        // Marie Lee" has three parts, so given is Ann and family is empty.
                        String[] names = info.displayName.split("[ ]");
                        info.accountName = values.getAsString("account_name");
                        info.givenName = names[0];
                        info.familyName = names.length == 2 ? names[1] : "";
                        // Keyed by contact id, so a repeated id keeps only its last entry.
                        syncList.put(contactId, info);
                    } catch (Exception ex) {
                        new StringBuilder().append("Exception ").append(ex.getMessage());
                    }
                }

                int contactsCount = syncList.size();
                syncContacts(syncList);
                // The count is taken before syncContacts drops existing entries; 10 parsed
                // contacts sleep 2500 + 10 * 80 = 3300 ms.
                AppUtils.sleepQuietly(2500 + (contactsCount * 80));

            } else if (action == 3) {
                long[] contacts = intent.getLongArrayExtra("CONTACTS_TO_DELETE");
                RawContactBuilder.deleteRawContacts(this, contacts);

                AppUtils.sleepQuietly(1000);
            }
        } catch (Exception ex) {
            new StringBuilder().append("Exception all ").append(ex.getMessage());
            Log.e("AddContactJobIntentService", "Contact work failed", ex);
        }
    }

    /**
     * Works in place on syncList: entries found in the provider are removed, and the rest become
     * new raw contacts. Returns without work when no account exists or the list is empty, which
     * also keeps placeholders from being called with zero.
     */
    public final void syncContacts(LongSparseArray<ContactRecord> syncList) {

        Account account = NotificationHelper.getAccount(this);

        if (account == null || syncList.size() == 0) return;

        Uri selectionUri = ContactsContract.RawContacts.CONTENT_URI;
        String[] projection = { ContactsContract.RawContacts.SOURCE_ID };
        // One placeholder per id, plus one for the account type. With ids 5 and 9 the args are the
        // account type, "5", "9".
        String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND "+ ContactsContract.RawContacts.SOURCE_ID + " IN ("+ placeholders(syncList.size()) +")";

        ArrayList<String> selectionParams = new ArrayList<>();
        selectionParams.add(getString(R.string.account_type));
        selectionParams.addAll(idStrings(syncList));
        String[] selectionParamsArr = selectionParams.toArray(new String[selectionParams.size()]);

        // Drop the contacts that already have a raw contact of this account type
        Cursor c = getContentResolver().query(selectionUri, projection, selection, selectionParamsArr, null);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // SOURCE_ID is read as a long and matches the syncList key the query argument
                    // was built from.
                    long id = c.getLong(0);
                    syncList.remove(id);
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (syncList.size() > 0) {
            long defaultGroupId = ContactSyncUtils.getDefaultGroupId(this, account);
            BatchOperation batchOperation = new BatchOperation(this, getContentResolver());
            // Iteration by index starts after all removals, so valueAt sees only contacts still to
            // create.
            for (int i = 0; i < syncList.size(); i++) {
                ContactRecord record = syncList.valueAt(i);
                RawContactBuilder builder = RawContactBuilder.createRawContact(this, record.contactId, account.name, true, batchOperation);
                builder.withName(record.displayName, record.givenName, record.familyName)
                        .withGroupMembership(defaultGroupId);
                ContactRecord contact = record;
                builder.withProfile(contact.contactId, contact.accountName);
            }
            // All queued raw contacts are written in one apply call after the loop.
            batchOperation.apply();
        }
    }

    /**
     * Builds len comma-separated question marks: 3 gives "?, ?, ?". len must be at least 1,
     * because with 0 the substring end is -2 and it throws.
     */
    public static String placeholders(int len) {

        String qmarks = "";
        for(int i = 0; i < len; ++i) qmarks +=  "?, ";
        return qmarks.substring(0, qmarks.length() - 2);
    }

    /**
     * Keys come out in the ascending order LongSparseArray keeps, one string per key, matching
     * placeholders(list.size()).
     */
    public static ArrayList<String> idStrings(LongSparseArray<ContactRecord> list) {

        ArrayList<String> params = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            params.add(String.valueOf(list.keyAt(i)));
        }

        return params;
    }

    /**
     * Creates a raw contact only when none exists with this source id and the app's account type.
     * Non-positive ids and a null context return at once.
     */
    public static void insertContact(Context context, ContactRecord contact) {

        if (contact.contactId <= 0 || context == null) return;

        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        String[] projection = new String[] { "_id" };
        String [] selectionArgs = new String[] { String.valueOf(contact.contactId), context.getString(R.string.account_type) };
        Cursor c = context.getContentResolver().query(uri, projection, ContactsContract.RawContacts.SOURCE_ID + " = ? AND "
                + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", selectionArgs, null);
        int contactsCount = 0;
        if (c != null) {
            try {
                contactsCount = c.getCount();
            } finally {
                c.close();
            }
        }

        // Any existing match, even more than one, skips creation.
        if (contactsCount == 0) {
            Account account = NotificationHelper.getAccount(context);
            long defaultGroupId = ContactSyncUtils.getDefaultGroupId(context, account);
            ContactSyncUtils.createContactOperations(context, contact.contactId, contact.accountName, contact.givenName, contact.familyName,
                    contact.displayName, null, null, null, null, null, defaultGroupId, true);
        }
    }

    /**
     * Plain holder for one contact's id, owning account name and name parts.
     */
    public static class ContactRecord {
        public long contactId;
        public String accountName;
        public String givenName;
        public String familyName;
        public String displayName;
    }

}
