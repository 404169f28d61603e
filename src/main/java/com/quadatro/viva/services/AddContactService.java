/*
 * IntentService twin of the contact job: it handles the same three Action values on its worker
 * thread, one intent at a time. It can run as a foreground service in two ways: onCreate calls
 * startForeground when the class flag in ClassFlagRegistry is set, and onHandleIntent does so when
 * the intent has the foreground extra. Both paths share foregroundStarted and notification id
 * 10205. After each intent, the finally block stops the foreground state and clears the flag. The
 * static insertContacts and syncContacts take any Context.
 */
package com.quadatro.viva.services;

import android.accounts.Account;
import android.app.IntentService;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LongSparseArray;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BatchOperation;
import com.quadatro.viva.globaltools.ClassFlagRegistry;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.RawContactBuilder;

import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AddContactService extends IntentService {

    /**
     * Set by either foreground path and reset in onHandleIntent's finally block, so
     * startForeground runs at most once per intent.
     */
    public boolean foregroundStarted = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Method reference so onCreate can run the foreground start as a Runnable.
     */
    public final Runnable startForegroundTask = this::startForegroundNotification;

    /**
     * No-argument constructor; the name is passed to IntentService, which uses it for its worker
     * thread.
     */
    public AddContactService() {
        this("AddContactService");
    }

    public AddContactService(String m) {
        super(m);
    }

    /**
     * Parses each ContentValues into a ContactInfo, syncs the survivors, and returns how many were
     * queued for creation. syncContacts removes existing ones from the same array, so 10 parsed
     * contacts with 4 already present return 6, or 10 when no account exists.
     */
    public static int insertContacts(Context context, ArrayList<ContentValues> contacts, boolean updateAccounts) {

        LongSparseArray<ContactInfo> syncList = new LongSparseArray<>();

        for (ContentValues values : contacts) {
            try {
                // getAsLong gives null for a missing or unparseable _id. Unboxing that null
                // throws, and the catch below skips just that entry.
                long contactId = values.getAsLong("_id");

                if (contactId <= 0) continue;
                // With IS_UPDATE_ACCOUNTS the existing raw contact is deleted first, and the id is
                // skipped only if hasRawContact with false still finds one afterwards.
                if (updateAccounts) {
                    RawContactBuilder.deleteRawContact(context, contactId);
                    if (RawContactBuilder.hasRawContact(context, contactId, false)) continue;
                }

                ContactInfo contact = new ContactInfo();
                contact.contactId = contactId;

                if (values.containsKey("display_name"))
                    contact.displayName = values.getAsString("display_name");

                else contact.displayName = "";
                // Entries with no display name are skipped.
                if (TextUtils.isEmpty(contact.displayName)) continue;

                // "Ann Lee" yields Ann and Lee. Any other word count leaves the family name empty,
                // so "Ann Marie Lee" gives given Ann.
                String[] tempArray = contact.displayName.split("[ ]");
                contact.accountName = values.getAsString("account_name");
                contact.givenName = tempArray[0];
                contact.familyName = (tempArray.length == 2) ? tempArray[1] : "";

                syncList.put(contactId, contact);

            } catch (Exception ex) {
                new StringBuilder().append("Exception ").append(ex.getMessage());
            }
        }

        syncContacts(context, syncList);

        return syncList.size();
    }

    /**
     * Filters syncList in place against raw contacts of the app's account type whose source id is
     * in the list, then creates the rest in one batch. Returns early with no account or an empty
     * list, so placeholders never gets zero.
     */
    public static void syncContacts(Context context, LongSparseArray<ContactInfo> syncList) {

        Account account = NotificationHelper.getAccount(context);

        if (account == null || syncList.size() == 0) return;

        Uri selectionUri = ContactsContract.RawContacts.CONTENT_URI;
        String[] projection = { ContactsContract.RawContacts.SOURCE_ID };
        // The args hold the account type first, then one id string per placeholder in ascending
        // key order.
        String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND "+ContactsContract.RawContacts.SOURCE_ID + " IN ("+placeholders(syncList.size())+")";

        ArrayList<String> selectionParams = new ArrayList<>();
        selectionParams.add(context.getString(R.string.account_type));
        selectionParams.addAll(idStrings(syncList));
        String[] selectionParamsArr = selectionParams.toArray(new String[selectionParams.size()]);
        // Drop the contacts that already have a raw contact of this account type
        Cursor c = context.getContentResolver().query(selectionUri, projection, selection, selectionParamsArr, null);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    long id = c.getLong(0);
                    // Removes by the SOURCE_ID value, which is the contact id used as the key.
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
            long defaultGroupId = ContactSyncUtils.getDefaultGroupId(context, account);
            BatchOperation batchOperation = new BatchOperation(context, context.getContentResolver());
            for (int i = 0; i < syncList.size(); i++) {
                ContactInfo info = syncList.valueAt(i);
                RawContactBuilder builder = RawContactBuilder.createRawContact(context, info.contactId, account.name, true, batchOperation);
                builder.withName(info.displayName, info.givenName, info.familyName)
                        .withGroupMembership(defaultGroupId);
                builder.withProfile(info.contactId, info.accountName);
            }
            // A single apply writes every queued raw contact.
            batchOperation.apply();
        }
    }

    /**
     * Joins len question marks with ", ": 2 gives "?, ?". Zero makes the substring end -2 and
     * throws, so callers must pass at least 1.
     */
    public static String placeholders(int len) {

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < len; ++i) {
            sb.append("?, ");
        }
        String sbStr = sb.toString();

        return sbStr.substring(0, sbStr.length() - 2);
    }

    /**
     * One string per key, in LongSparseArray's ascending order.
     */
    public static ArrayList<String> idStrings(LongSparseArray<ContactInfo> list) {

        ArrayList<String> params = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            params.add(String.valueOf(list.keyAt(i)));
        }

        return params;
    }

    /**
     * Creates the raw contact only when no row has this source id and the app's account type; ids
     * of 0 or less return at once.
     */
    public final void insertContact(ContactInfo contact) {

        if (contact.contactId <= 0) return;

        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        String[] projection = new String[] { "_id" };
        String [] selectionArgs = new String[] { String.valueOf(contact.contactId), getString(R.string.account_type) };
        Cursor c = getContentResolver().query(uri, projection, ContactsContract.RawContacts.SOURCE_ID + " = ? AND "
                + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", selectionArgs, null);

        int contactsCount = 0;
        if (c != null) {
            try {
                contactsCount = c.getCount();
            } finally {
                c.close();
            }
        }

        if (contactsCount == 0) {
            Account account = NotificationHelper.getAccount(this);
            long defaultGroupId = ContactSyncUtils.getDefaultGroupId(this, account);
            ContactSyncUtils.createContactOperations(this, contact.contactId, contact.accountName, contact.givenName, contact.familyName,
                    contact.displayName, null, null, null, null, null, defaultGroupId, true);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Callers that start with startForegroundService set the class flag (ensureServiceStarted
        // does so), and such a service must call startForeground promptly. It is therefore done
        // here, before any intent arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ClassFlagRegistry.isFlagged(this.getClass())) {
                startForegroundTask.run();
            }
        }

        // The one-second pause happens on the main thread before the first intent is handed to the
        // worker.
        AppUtils.sleepQuietly(1000);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        // Returning here skips the finally block, so the class flag is left as it was.
        if (intent == null) return;

        // Skipped when onCreate already went foreground; otherwise the intent's foreground extra
        // decides.
        if (!foregroundStarted) {
            boolean useForegroundNotification = intent.getBooleanExtra("foreground", false);
            if (useForegroundNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder builder = new Notification.Builder(AddContactService.this)
                        .setChannelId("management_channel")
                        .setContentTitle(getText(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_notify);

                Notification notification = builder.build();

                // Uses the same id 10205 as startForegroundNotification, so both paths show one
                // notification.
                startForeground(10205, notification);
                foregroundStarted = true;
            }
        }
        try {
            // An unknown or absent Action (default 0) does nothing beyond the foreground handling.
            int action = intent.getIntExtra("Action", 0);
            new StringBuilder().append(action).append("");
            if (action == 1) {
                ContactInfo record = new ContactInfo();
                record.contactId = intent.getLongExtra("_id", -1);
                record.accountName = intent.getStringExtra("account_name");
                record.givenName = intent.getStringExtra("GIVEN_NAME");
                record.familyName = intent.getStringExtra("FAMILY_NAME");
                record.displayName = intent.getStringExtra("DISPLAY_NAME");
                insertContact(record);

            } else if (action == 2) {
                ArrayList<ContentValues> contacts = intent.getParcelableArrayListExtra("CONTACTS_TO_INSERT");
                boolean updateAccounts = intent.getBooleanExtra("IS_UPDATE_ACCOUNTS", false);
                // contactsCount is the number left to create after existing ones were filtered
                // out.
                int contactsCount = insertContacts(this, contacts, updateAccounts);

                // Sleeps 2500 ms plus 80 ms per created contact, so 6 gives 2980 ms.
                AppUtils.sleepQuietly(2500 + (contactsCount * 80));
            } else if (action == 3) {
                long[] contactIds = intent.getLongArrayExtra("CONTACTS_TO_DELETE");
                RawContactBuilder.deleteRawContacts(this, contactIds);

                AppUtils.sleepQuietly(1000);
            }
        } catch (Exception ex) {
            Log.e("AddContactService", new StringBuilder().append("Exception all ").append(ex.getMessage()).toString(), ex);
        } finally {
            // Runs after every non-null intent, even on failure. The notification is removed, and
            // the next intent goes foreground again only if it asks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (foregroundStarted) {
                    stopForeground(true);
                    foregroundStarted = false;
                }
            }

            // Cleared so a later onCreate does not go foreground unless a caller sets the flag
            // again.
            ClassFlagRegistry.setFlag(this.getClass(), false);
        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Terminate the service.
            stopSelf(startId);
        }
    }

    /**
     * Clears the class flag before anything else, then enters foreground once. A second call while
     * foregroundStarted is true does nothing.
     */
    public final void startForegroundNotification() {

        ClassFlagRegistry.setFlag(this.getClass(), false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!foregroundStarted) {
                Notification.Builder builder = new Notification.Builder(AddContactService.this)
                        .setChannelId("management_channel")
                        .setContentTitle(getText(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_notify);

                Notification notification = builder.build();

                startForeground(10205, notification);
                foregroundStarted = true;
            }
        }
    }

    /**
     * Plain holder for one contact's id, account name and name parts, keyed by contactId in the
     * sync arrays.
     */
    public static class ContactInfo {
        public long contactId;
        public String accountName;
        public String givenName;
        public String familyName;
        public String displayName;
    }
}
