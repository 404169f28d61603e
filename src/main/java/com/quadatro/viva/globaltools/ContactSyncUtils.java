/*
 * Keeps the app's local account table in step with the device address book and with the server,
 * and holds the contact helpers that read that data. Device phone rows are compared with a local
 * device-sync table by insertNewPhoneContacts and checkMobileChange. checkLocalContacts tests each
 * stored account against the device contacts. The upload and delete methods post SQL-like text or
 * command strings to the server in retried batches. Static running and pending flags, plus the
 * syncThread field, let a request that arrives during a run be replayed when the run ends, and the
 * two check methods poll the sync locks before reading the tables. The other methods build
 * contacts for display, block or unblock them through a confirm dialog and a worker thread, write
 * presence rows, add launcher shortcuts and render QR codes.
 */
package com.quadatro.viva.globaltools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadatro.viva.R;
import com.quadatro.viva.ShortcutHelper;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.QRCodeActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.ContactsDeviceSyncContentProvider;
import com.quadatro.viva.model.ChatContact;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.services.AddContactService;

import com.quadatro.viva.globaltools.ContactQuery;
import app.contacts.ContactsSyncLock;
import app.contacts.GroupSyncTask;
import app.contacts.SyncContactsTask;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class ContactSyncUtils {

    /**
     * Goes between a command code and its value in buildDeleteCommand. Changing it changes every
     * delete command sent to the server.
     */
    public static char separatorChar = '~';
    /**
     * Worker thread of the current checkLocalContacts pass. checkLocalContacts returns at once
     * while this thread is alive, and the pass sets the field back to null in its finally block.
     */
    public static Thread syncThread;
    /**
     * True while the checkLocalContacts worker validates accounts. It is set after the worker has
     * waited for the sync locks and cleared in the worker's finally block.
     */
    public static boolean accountCheckRunning;
    /**
     * Guard for checkMobileChange: a call made while this is set only raises mobileCheckPending.
     * checkLocalContacts also waits for it to clear before it starts.
     */
    public static boolean mobileCheckRunning;
    /**
     * Raised when a mobile check is requested during a run, or when a run leaves work to do. The
     * closing runnable of checkMobileChange then sleeps one second and starts another pass on the
     * same thread.
     */
    public static boolean mobileCheckPending;
    /**
     * Guard for insertNewPhoneContacts. checkMobileChange and checkLocalContacts also wait while
     * it is set, so they never read the device-sync table during a bulk insert.
     */
    public static boolean insertRunning;
    /**
     * Records a call to insertNewPhoneContacts that arrived during a run; the finishing run
     * replays the method once.
     */
    public static boolean insertPending;
    /**
     * Guard for uploadSyncInfo. It works like insertRunning: a call made during a run only sets
     * syncInfoPending.
     */
    public static boolean syncInfoRunning;
    /**
     * Set by a call to uploadSyncInfo that arrived during a run; the run's closing runnable
     * replays the upload once.
     */
    public static boolean syncInfoPending;
    /**
     * Shared projection for loadContact, loadContactByPin and accountExists. The readers use fixed
     * indexes, from 0 for _id to 20 for profile_type, so reordering or inserting a column here
     * shifts every value they read.
     */
    public static final String[] contactColumns = {"_id", "raw_contact_id", "account_name", "personal_message", "identifier",
            "relation_status", "quadatro_id", "photo_thumb", "presence", "custom_status", "display_name", "location",
            "synced", "isgroup", "ispublicgroup", "group_type", "vivapin", "time_stamp", "lookup_key", "last_poked",
            "profile_type"};

    /**
     * Returns a readable name for an account. A lookup is made only when the given name is empty
     * or looks like an identifier (it contains "@" or starts with "+"); any other name comes back
     * unchanged. An exception anywhere leaves the name as it stood at that point.
     */
    public static String resolveDisplayName(Context context, long accountId, String displayName, String lookupKey,
            String identifier) {
        try {
            if (TextUtils.isEmpty(displayName) || displayName.contains("@") || displayName.startsWith("+")) {
                // With no stored lookup key, the device contacts are searched by identifier. A key
                // that is found is saved on the account row, so later calls skip the search.
                if (TextUtils.isEmpty(lookupKey)) {
                    lookupKey = findLookupKey(context, identifier);
                    if (!TextUtils.isEmpty(lookupKey)) {
                        ContentValues values = new ContentValues();
                        values.put("lookup_key", lookupKey);
                        context.getContentResolver().update(AccountsContentProvider.CONTENT_URI, values, "_id=?",
                                new String[]{String.valueOf(accountId)});
                    }
                }
                if (!TextUtils.isEmpty(lookupKey)) {
                    // lookupContact resolves the key to the current contact URI, even after the
                    // device contact has been relinked; null means no device contact matches the
                    // key any more.
                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
                    if (contactUri != null) {
                        Cursor cursor = context.getContentResolver()
                                .query(contactUri, new String[]{"display_name"}, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                displayName = cursor.getString(0);
                            }
                            cursor.close();
                        }
                    } else {
                        // The stored key no longer resolves, so it goes to
                        // ContactQuery.clearLookupKey and the name passed in is kept.
                        ContactQuery.clearLookupKey(context, accountId);
                    }
                } else if (TextUtils.isEmpty(identifier)) {
                    displayName = context.getString(R.string.unknown);
                } else {
                    // The identifier is "a" or "a,b". With two parts the second one is shown, and
                    // a leading "00" becomes "+". Example: "12345,00491701234" gives "+491701234",
                    // and "00441234" on its own gives "+441234".
                    String[] parts = identifier.split(",");
                    if (parts.length == 2) {
                        if (parts[1].startsWith("00")) {
                            displayName = parts[1].replaceFirst("00", "+");
                        } else {
                            displayName = parts[1];
                        }
                    } else if (parts[0].startsWith("00")) {
                        displayName = parts[0].replaceFirst("00", "+");
                    } else {
                        displayName = parts[0];
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return displayName;
    }

    /**
     * Posts one batch of contact data statements to the server's command endpoint and returns true
     * only on HTTP 200. replace=false sends APPEND=T and replace=true sends APPEND=F. Network
     * errors return false, and this method does not retry.
     */
    public static boolean sendContactsDataChunk(Context context, String body, long clientId, boolean replace) {
        String append = !replace ? "T" : "F";
        int encoded;
        // The body is AES-encrypted through AppUtils. If that throws, the plain body is sent
        // instead, and the "e" query parameter tells the server which form it got: 1 for
        // encrypted, 0 for plain.
        try {
            body = AppUtils.encryptAes(context, body);
            encoded = 1;
        } catch (Exception e) {
            e.printStackTrace();
            encoded = 0;
        }
        String url = Uri.parse(((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain() + "/?")
                .buildUpon()
                .appendQueryParameter("USERNAME", "YOUR_HTTP_USERNAME")
                .appendQueryParameter("PASSWORD", "YOUR_HTTP_PASSWORD")
                .appendQueryParameter("COMMAND_ID", "C")
                .appendQueryParameter("TERMINAL_SERIAL", UserSession.getTerminalSerial(context))
                .appendQueryParameter("CLIENT_ID", "" + clientId).appendQueryParameter("REQUESTED", "E")
                .appendQueryParameter("PLATFORM_ID", "17").appendQueryParameter("APPEND", append)
                .appendQueryParameter("e", "" + encoded).build().toString();
        try {
            MediaType type = MediaType.parse("text/plain; charset=utf-8");
            // A new OkHttp client with 60-second connect and read timeouts is built for each call.
            // execute() blocks until the server answers or a timeout hits, so callers run this off
            // the main thread.
            Request request = new Request.Builder().url(url).post(RequestBody.create(type, body)).build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            Response response = builder.connectTimeout(60L, unit).readTimeout(60L, unit).build().newCall(request)
                    .execute();
            // Only the status code is used, so the response is closed at once to free the
            // connection.
            int code = response.code();
            response.close();
            new StringBuilder().append("Start").append(System.currentTimeMillis());
            if (code == 200) {
                return true;
            }
            response.message();
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Same identifier fallback as resolveDisplayName but with no device lookup. A non-empty name
     * is returned as it is, even when it is only a number.
     */
    public static String displayNameOrIdentifier(Context context, String displayName, String identifier) {
        if (TextUtils.isEmpty(displayName)) {
            if (TextUtils.isEmpty(identifier)) {
                displayName = context.getString(R.string.unknown);
            } else {
                String[] parts = identifier.split(",");
                if (parts.length == 2) {
                    if (parts[1].startsWith("00")) {
                        displayName = parts[1].replaceFirst("00", "+");
                    } else {
                        displayName = parts[1];
                    }
                } else if (parts[0].startsWith("00")) {
                    displayName = parts[0].replaceFirst("00", "+");
                } else {
                    displayName = parts[0];
                }
            }
        }
        return displayName;
    }

    public static boolean sendContactsInfoChunk(Context context, String body, long clientId) {
        int encoded;
        try {
            body = AppUtils.encryptAes(context, body);
            encoded = 1;
        } catch (Exception e) {
            e.printStackTrace();
            encoded = 0;
        }
        String url = Uri.parse(((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain() + "/?")
                .buildUpon()
                .appendQueryParameter("USERNAME", "YOUR_HTTP_USERNAME")
                .appendQueryParameter("PASSWORD", "YOUR_HTTP_PASSWORD")
                .appendQueryParameter("COMMAND_ID", "C")
                .appendQueryParameter("TERMINAL_SERIAL", UserSession.getTerminalSerial(context))
                .appendQueryParameter("CLIENT_ID", "" + clientId).appendQueryParameter("REQUESTED", "EI")
                .appendQueryParameter("PLATFORM_ID", "17").appendQueryParameter("e", "" + encoded).build().toString();
        try {
            MediaType type = MediaType.parse("text/plain; charset=utf-8");
            Request request = new Request.Builder().url(url).post(RequestBody.create(type, body)).build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            Response response = builder.connectTimeout(60L, unit).readTimeout(60L, unit).build().newCall(request)
                    .execute();
            int code = response.code();
            response.close();
            new StringBuilder().append("Start").append(System.currentTimeMillis());
            if (code == 200) {
                return true;
            }
            response.message();
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Reads the name and identifier of one account row. A missing row or a null cursor leaves both
     * empty, so the result falls through to the unknown-name string.
     */
    public static String getDisplayName(Context context, long accountId) {
        Cursor cursor = ContactQuery.queryAccounts(context, new String[]{"display_name", "identifier"}, "_id =?",
                new String[]{String.valueOf(accountId)}, null);
        String displayName = "";
        String identifier;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(0);
                identifier = cursor.getString(1);
            } else {
                identifier = "";
            }
            cursor.close();
        } else {
            identifier = "";
        }
        return displayNameOrIdentifier(context, displayName, identifier);
    }

    /**
     * Builds multi-row INSERT text for android_contact_email from up to 2000 device email rows
     * whose _id is above the stored last email id, limited by the account clause. The _id of the
     * last row read goes into lastIdHolder; this method does not save it, so the caller decides
     * when the next call resumes after it. Any exception returns what was built so far.
     */
    public static StringBuilder buildEmailsSql(Context context, String accountFilter, NumericStringValue lastIdHolder,
            long clientId) {
        StringBuilder builder = new StringBuilder();
        try {
            long lastId = UserSession.getLastEmailId(context);
            Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            String[] projection = {"raw_contact_id", "data2", "data1", "_id", "lookup"};
            // accountFilter is joined in as raw SQL, so it must be a complete boolean clause, such
            // as the one buildSyncAccountFilter returns.
            String selection = accountFilter + " AND _id > ? AND data1 <> ''";
            String[] selectionArgs = {String.valueOf(lastId)};
            Cursor cursor = context.getContentResolver()
                    .query(uri, projection, selection, selectionArgs, "_id ASC LIMIT 2000");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        if (!TextUtils.isEmpty(cursor.getString(3))) {
                            // A new INSERT header starts at every multiple of 1000 rows, and the
                            // comma after rows 999 and 1999 becomes ";". Example: 1500 rows give a
                            // header at row 0, ";" after row 999, a second header at row 1000, and
                            // the last comma trimmed below.
                            if (cursor.getPosition() % 1000 == 0) {
                                builder.append("INSERT INTO android_contact_email (CLIENT_ID,DEVICE_CONTACT_ID,CONTACT_EMAIL_TYPE_ID,CONTACT_EMAIL_LABEL,CONTACT_EMAIL,LOOKUP_KEY) VALUES");
                            }
                            builder.append("(");
                            builder.append(clientId);
                            builder.append(",");
                            builder.append(cursor.getLong(0));
                            builder.append(",'");
                            // data2 is the email type code and fills CONTACT_EMAIL_TYPE_ID; the
                            // label column is always sent empty. Single quotes are doubled so each
                            // value stays inside its SQL string literal.
                            builder.append(escapeSqlText(cursor.getString(1)));
                            builder.append("','");
                            builder.append("");
                            builder.append("','");
                            builder.append(cursor.getString(2).replace("'", "''"));
                            builder.append("','");
                            builder.append(cursor.getString(4).replace("'", "''"));
                            builder.append("'),");
                            if ((cursor.getPosition() + 1) % 1000 == 0) {
                                builder.replace(builder.length() - 1, builder.length(), ";");
                            }
                        }
                    }
                    // The query sorts by _id ascending, so the last row holds the highest id,
                    // which is where the next batch resumes.
                    if (cursor.moveToLast()) {
                        lastIdHolder.setNumber(cursor.getLong(3));
                    }
                    new StringBuilder().append("sync1 emails data count ").append(cursor.getCount())
                            .append(" Length ").append(builder.length());
                } finally {
                    cursor.close();
                }
            }
            // Drops the comma left after the final row when the row count is not a multiple of
            // 1000. An empty result stays empty, so callers can tell there is nothing to send.
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == ',') {
                builder.replace(builder.length() - 1, builder.length(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Maps a stored relation status to the index kept on a contact: 2 gives 5, 3 gives 2, 4 gives
     * 4, 5 gives 1, and any other value gives 0. Example: loadContact reads 3 from the
     * custom_status column and stores index 2.
     */
    public static int mapRelationStatus(int status) {
        int index = 0;
        switch (status) {
            case 2:
                index = 5;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 4;
                break;
            case 5:
                index = 1;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Finds the device contact lookup key for an account identifier, trying the phone number first
     * and then the email. Returns "" when neither matches, and null when the identifier is empty
     * or a query throws.
     */
    public static String findLookupKey(Context context, String identifier) {
        try {
            if (!TextUtils.isEmpty(identifier)) {
                String lookupKey = "";
                String emailData;
                String phoneNumberData;
                // Whichever part holds "@" is the email and the other is the phone number, in
                // either order; a single part is one or the other.
                String[] emailNumberTmp = identifier.split(",");
                if (emailNumberTmp.length == 2) {
                    if (emailNumberTmp[0].contains("@")) {
                        emailData = emailNumberTmp[0];
                        phoneNumberData = emailNumberTmp[1];
                    } else {
                        emailData = emailNumberTmp[1];
                        phoneNumberData = emailNumberTmp[0];
                    }
                } else if (emailNumberTmp[0].contains("@")) {
                    emailData = emailNumberTmp[0];
                    phoneNumberData = "";
                } else {
                    phoneNumberData = emailNumberTmp[0];
                    emailData = "";
                }

                // Only the last eight characters are searched for, anywhere in data1 (the number
                // as entered) or data4 (the normalized number), so spacing and country prefixes do
                // not matter. Example: "+4915112345678" searches for "%12345678%". Numbers shorter
                // than eight characters skip this search, and the first matching row wins.
                if (!TextUtils.isEmpty(phoneNumberData) && phoneNumberData.length() >= 8) {
                    String lastDigits = phoneNumberData.substring(phoneNumberData.length() - 8, phoneNumberData.length());
                    String[] projection = {"lookup", "raw_contact_id"};
                    String pattern = "%" + lastDigits + "%";
                    Cursor cursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                            "data1 LIKE ? OR data4 LIKE ?", new String[]{pattern, pattern}, null);
                    if (cursor.moveToFirst()) {
                        lookupKey = cursor.getString(0);
                    }
                    cursor.close();
                }

                // if the phone number search has no result, search by email
                if (!TextUtils.isEmpty(emailData) && TextUtils.isEmpty(lookupKey)) {
                    String[] projection = {"lookup", "raw_contact_id"};
                    // The email search wraps the address in "%" on both sides, so any stored
                    // address that contains it matches; the first row returned wins.
                    Cursor cursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "data1 LIKE ?",
                            new String[]{"%" + emailData + "%"}, null);
                    if (cursor.moveToFirst()) {
                        lookupKey = cursor.getString(0);
                    }
                    cursor.close();
                }
                return lookupKey;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Same as buildEmailsSql but for android_contact_phone. It resumes after the stored last phone
     * id, and each number goes through AppUtils.normalizePhoneNumber after its quotes are doubled.
     */
    public static StringBuilder buildPhonesSql(Context context, String accountFilter, NumericStringValue lastIdHolder,
            long clientId) {
        StringBuilder builder = new StringBuilder();
        try {
            long lastId = UserSession.getLastPhoneId(context);
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {"raw_contact_id", "data2", "data1", "_id", "lookup"};
            String selection = accountFilter + " AND _id > ? AND data1 <> ''";
            String[] selectionArgs = {String.valueOf(lastId)};
            Cursor cursor = context.getContentResolver()
                    .query(uri, projection, selection, selectionArgs, "_id ASC LIMIT 2000");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        if (!TextUtils.isEmpty(cursor.getString(3))) {
                            if (cursor.getPosition() % 1000 == 0) {
                                builder.append("INSERT INTO android_contact_phone (CLIENT_ID,DEVICE_CONTACT_ID,CONTACT_PHONE_TYPE_ID,CONTACT_PHONE_LABEL,CONTACT_PHONE,LOOKUP_KEY) VALUES");
                            }
                            builder.append("(");
                            builder.append(clientId);
                            builder.append(",");
                            builder.append(cursor.getLong(0));
                            builder.append(",'");
                            builder.append(escapeSqlText(cursor.getString(1)));
                            builder.append("','");
                            builder.append("");
                            builder.append("','");
                            // The number is normalized after escaping, so the doubled quotes are
                            // already in the string that normalizePhoneNumber receives.
                            builder.append(AppUtils.normalizePhoneNumber(cursor.getString(2).replace("'", "''"), ""));
                            builder.append("','");
                            builder.append(cursor.getString(4).replace("'", "''"));
                            builder.append("'),");
                            if ((cursor.getPosition() + 1) % 1000 == 0) {
                                builder.replace(builder.length() - 1, builder.length(), ";");
                            }
                        }
                    }
                    if (cursor.moveToLast()) {
                        lastIdHolder.setNumber(cursor.getLong(3));
                    }
                    new StringBuilder().append("sync1 phone numbers data count ").append(cursor.getCount())
                            .append(" Length ").append(builder.length());
                } finally {
                    cursor.close();
                }
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == ',') {
                builder.replace(builder.length() - 1, builder.length(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Builds the same android_contact_phone INSERT text for the phone rows of the listed raw
     * contacts, with no resume id and no row limit, so one call covers every listed contact.
     * Column 3 here is the lookup key, and rows with an empty key are skipped.
     */
    public static StringBuilder buildPhonesSqlForRawIds(Context context, ArrayList<String> rawContactIds, long clientId) {
        StringBuilder builder = new StringBuilder();
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {"raw_contact_id", "data2", "data1", "lookup"};
            // AppUtils.makePlaceholders gives one "?" per raw id, and selectionArgs supplies the
            // ids in the same order.
            String selection = "raw_contact_id IN(" + AppUtils.makePlaceholders(rawContactIds.size()) + ") AND data1 <> ''";
            String[] selectionArgs = rawContactIds.toArray(new String[rawContactIds.size()]);
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, "_id ASC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Rows with no lookup key add nothing, but their cursor position still
                        // counts toward the 1000-row statement split.
                        if (!TextUtils.isEmpty(cursor.getString(3))) {
                            if (cursor.getPosition() % 1000 == 0) {
                                builder.append("INSERT INTO android_contact_phone (CLIENT_ID, DEVICE_CONTACT_ID, CONTACT_PHONE_TYPE_ID, CONTACT_PHONE_LABEL, CONTACT_PHONE, LOOKUP_KEY) VALUES ");
                            }
                            builder.append("(");
                            builder.append(clientId);
                            builder.append(",");
                            builder.append(cursor.getLong(0));
                            builder.append(",'");
                            builder.append(escapeSqlText(cursor.getString(1)));
                            builder.append("','");
                            builder.append("");
                            builder.append("','");
                            builder.append(cursor.getString(2).replace("'", "''"));
                            builder.append("','");
                            builder.append(cursor.getString(3).replace("'", "''"));
                            builder.append("'),");
                            if ((cursor.getPosition() + 1) % 1000 == 0) {
                                builder.replace(builder.length() - 1, builder.length(), ";");
                            }
                        }
                    }
                    new StringBuilder().append("sync1 phone numbers BY IDS data count ").append(cursor.getCount())
                            .append(" Length ").append(builder.length());
                } finally {
                    cursor.close();
                }
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == ',') {
                builder.replace(builder.length() - 1, builder.length(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Builds the server URI for the profile picture of one account id; the thumbnail key goes in
     * the "t" parameter.
     */
    public static Uri buildProfilePicUri(long id, String thumbnailKey) {
        return Uri.parse(QuadatroApplication.getInstance().getPrimaryDomain() + "/?").buildUpon()
                .appendQueryParameter("USERNAME", "YOUR_HTTP_USERNAME")
                .appendQueryParameter("PASSWORD", "YOUR_HTTP_PASSWORD")
                .appendQueryParameter("COMMAND_ID", "M")
                .appendQueryParameter("SENDER_ID", String.valueOf(id))
                .appendQueryParameter("REQUESTED", "MY_PROFILE_PIC")
                .appendQueryParameter("t", thumbnailKey)
                .build();
    }

    /**
     * A null contact gives a null URI; otherwise the contact's id and thumbKey go to
     * buildProfilePicUri.
     */
    public static Uri getContactProfilePicUri(ContactInfo2 contactInfo) {
        if (contactInfo == null) {
            return null;
        }
        return buildProfilePicUri(contactInfo.getId(), contactInfo.thumbKey);
    }

    /**
     * Encodes text as a QR bitmap of black modules on white, cropped to the code's edges. UTF-8 is
     * requested only when findEncoding finds a character above U+00FF. Returns null when the
     * writer rejects the input or the size.
     */
    public static Bitmap generateQrCode(String data, int width, int height) {
        String encodingName = findEncoding(data);
        Map<EncodeHintType, Object> encodingType;
        if (encodingName != null) {
            encodingType = new EnumMap<>(EncodeHintType.class);
            encodingType.put(EncodeHintType.CHARACTER_SET, encodingName);
        } else {
            encodingType = null;
        }

        // QR codes are square, so the smaller of width and height is used for both sides. Example:
        // 400 by 300 encodes at 300 by 300, and 200 by 500 at 200 by 200.
        if (width >= height) {
            width = height;
        }
        QRCodeWriter qrEncoder = new QRCodeWriter();

        BitMatrix matrix;
        try {
            // The writer throws IllegalArgumentException for input it cannot take, such as empty
            // text; this path returns null like a WriterException but prints nothing.
            matrix = qrEncoder.encode(data, BarcodeFormat.QR_CODE, width, width, encodingType);
        } catch (IllegalArgumentException iae) {
            return null;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        int widthQrCode = matrix.getWidth();
        int heightQrCode = matrix.getHeight();
        int[] pixels = new int[widthQrCode * heightQrCode];

        // Row-major fill: pixel (x, y) sits at y times width plus x, the layout setPixels expects
        // when the stride equals the width.
        for (int y = 0; y < heightQrCode; y++) {
            int offset = y * widthQrCode;
            for (int x = 0; x < widthQrCode; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthQrCode, heightQrCode, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthQrCode, 0, 0, widthQrCode, heightQrCode);

        // The writer leaves a white quiet zone around the code; cropBitmapBorders removes every
        // edge row and column that is entirely white.
        return cropBitmapBorders(bitmap, Color.WHITE);
    }

    /**
     * Same search order as findLookupKey, but returns the matching raw contact id and writes the
     * matched row's name column into displayName. Returns 0 when nothing matches, when the
     * identifier is empty or when a query throws; in those cases the holder is not changed.
     */
    public static long findRawContactIdByIdentifier(Context context, String identifier, TextSetting displayName) {
        try {
            if (!TextUtils.isEmpty(identifier)) {
                String emailData;
                String phoneNumberData;
                String[] emailNumberTmp = identifier.split(",");
                if (emailNumberTmp.length == 2) {
                    if (emailNumberTmp[0].contains("@")) {
                        emailData = emailNumberTmp[0];
                        phoneNumberData = emailNumberTmp[1];
                    } else {
                        emailData = emailNumberTmp[1];
                        phoneNumberData = emailNumberTmp[0];
                    }
                } else if (emailNumberTmp[0].contains("@")) {
                    emailData = emailNumberTmp[0];
                    phoneNumberData = "";
                } else {
                    phoneNumberData = emailNumberTmp[0];
                    emailData = "";
                }

                long rawContactId;
                if (!TextUtils.isEmpty(phoneNumberData) && phoneNumberData.length() >= 8) {
                    String lastDigits = phoneNumberData.substring(phoneNumberData.length() - 8, phoneNumberData.length());
                    String[] projection = {"raw_contact_id", "display_name"};
                    String pattern = "%" + lastDigits + "%";
                    Cursor cursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                            "data1 LIKE ? OR data4 LIKE ?", new String[]{pattern, pattern}, null);
                    if (cursor.moveToFirst()) {
                        rawContactId = cursor.getLong(0);
                        displayName.setText(cursor.getString(1));
                    } else {
                        rawContactId = 0L;
                    }
                    cursor.close();
                } else {
                    rawContactId = 0L;
                }

                // if the phone number search has no result, search by email
                if (!TextUtils.isEmpty(emailData) && rawContactId == 0L) {
                    // For an email match, the name comes from data4 of the email row itself, not
                    // from the contact's display_name.
                    String[] projection = {"raw_contact_id", "data4"};
                    Cursor cursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "data1 LIKE ?",
                            new String[]{"%" + emailData + "%"}, null);
                    if (cursor.moveToFirst()) {
                        rawContactId = cursor.getLong(0);
                        displayName.setText(cursor.getString(1));
                    }
                    cursor.close();
                }
                // 0 means no match; loadContact saves a raw id only when it is greater than 0.
                return rawContactId;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return 0L;
    }

    /**
     * Builds a ContactInfo2 for one account row, filling in the name from the device contacts
     * where it can. Returns null only when NotificationHelper gives no app account. A missing row
     * gives a contact with only its id set, marked not visible. Columns are read by index in
     * contactColumns order, and several of them go into fields with unrelated names.
     */
    public static ContactInfo2 loadContact(Context context, long accountId) {
        Account account = NotificationHelper.getAccount(context);
        String name = null;
        if (account != null) {
            ContactInfo2 contact = new ContactInfo2();
            contact.setId(accountId);
            Cursor cursor = ContactQuery.queryAccountsFiltered(context, contactColumns, "_id=?",
                    new String[]{String.valueOf(accountId)}, null, true);
            if (cursor.moveToFirst()) {
                // Mapping: column 1 (raw_contact_id) goes to dateAdded, 2 (account_name) to
                // sortKey, 3 (personal_message) to alias with ":)" removed, 4 (identifier) to
                // number, 5 (relation_status) to viewVisibility, column 6 to lastUpdate, 7 to the
                // photo bytes and 17 (time_stamp) to thumbKey.
                contact.setId(cursor.getLong(0));
                contact.setDateAdded(cursor.getLong(1));
                contact.setSortKey(cursor.getString(2));
                if (!TextUtils.isEmpty(cursor.getString(3))) {
                    contact.setAlias(cursor.getString(3).replace(":)", ""));
                } else {
                    contact.setAlias(cursor.getString(3));
                }
                contact.setNumber(cursor.getString(4));
                contact.setViewVisibility(cursor.getInt(5));
                contact.setLastUpdate(cursor.getLong(6));
                contact.setPhotoBytes(cursor.getBlob(7));
                contact.thumbKey = cursor.getString(17);
                contact.loadPhoto(context);
                // Presence is column 8. If it cannot be read as an int, status stays 0.
                int status = 0;
                try {
                    status = cursor.getInt(8);
                } catch (Exception e) {
                }
                contact.setStatus(status);

                // The relation comes from column 9 (custom_status). An empty value or a read error
                // keeps the user's default relation from UserSession, and mapRelationStatus turns
                // the result into the index.
                int relationStatus = UserSession.getDefaultRelation(context);
                try {
                    if (TextUtils.isEmpty(cursor.getString(9))) {
                        relationStatus = UserSession.getDefaultRelation(context);
                    } else {
                        relationStatus = cursor.getInt(9);
                    }
                } catch (Exception ex) {
                }

                contact.setIndex(mapRelationStatus(relationStatus));
                // isgroup "T" marks a favorite. At this point only favorites and account ids 0 and
                // 4 take their stored display_name; the others get a name resolved below.
                contact.setFavorite(cursor.getString(13).equals("T"));
                if (contact.isFavorite() || accountId == 0L || accountId == 4L) {
                    name = cursor.getString(10);
                }
                contact.setName(name);
                // Remaining mapping: 11 (location) goes to photoPath, 12 (synced) to selected, 14
                // (ispublicgroup) to blocked, 16 to avatarUrl, 15 to groupType, 18 (lookup_key) to
                // sourceKey, 19 (last_poked) to statusText and 20 (profile_type) to displayMode.
                // The flag columns count as set only when they hold "T".
                contact.setPhotoPath(cursor.getString(11));
                contact.setSelected(cursor.getString(12).equals("T"));
                contact.setBlocked(cursor.getString(14).equals("T"));
                contact.setAvatarUrl(cursor.getString(16));
                contact.setGroupType(cursor.getInt(15));
                contact.setSourceKey(cursor.getString(18));
                contact.setStatusText(cursor.getString(19));
                contact.setDisplayMode(cursor.getInt(20));

                // A raw contact id of -1, as written by syncSingleContact, means no device contact
                // is linked yet. The device is searched by identifier, and the raw id and name
                // that are found are saved to the account row. The search is skipped when the
                // context is a MessengerMainActivity.
                if (contact.getDateAdded() == -1L && !(context instanceof MessengerMainActivity)) {
                    TextSetting displayName = new TextSetting();
                    long rawId = findRawContactIdByIdentifier(context, contact.getNumber(), displayName);
                    if (rawId > 0L) {
                        ContentValues values = new ContentValues();
                        contact.setDateAdded(rawId);
                        values.put("raw_contact_id", rawId);
                        if (!TextUtils.isEmpty(displayName.getText())) {
                            values.put("display_name", displayName.getText());
                            name = displayName.getText();
                        }
                        ContactQuery.updateAccount(context, values, "_id='" + contact.getId() + "'", null,
                                contact.getId());
                    }
                }

                try {
                    // With contacts write permission, no name yet and a stored lookup key, the
                    // name is read from the device contact. Its name_raw_contact_id is saved only
                    // while the stored raw id is negative. A key that no longer resolves is
                    // cleared instead, and display_name is written even when it is still null.
                    if (PermissionHelper.canWriteContacts(context) && TextUtils.isEmpty(name)
                            && !TextUtils.isEmpty(contact.getSourceKey())) {
                        // update the display name from the device contact
                        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                contact.getSourceKey());
                        Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
                        ContentValues values = new ContentValues();
                        if (contactUri != null) {
                            Cursor nameCursor = context.getContentResolver().query(contactUri,
                                    new String[]{"display_name", "name_raw_contact_id"}, null, null, null);
                            if (nameCursor != null && nameCursor.moveToFirst()) {
                                name = nameCursor.getString(0);
                                long rawContactId = nameCursor.getLong(1);
                                if (contact.getDateAdded() < 0L && rawContactId > 0L) {
                                    values.put("raw_contact_id", rawContactId);
                                }
                            }
                            if (nameCursor != null && !nameCursor.isClosed()) {
                                nameCursor.close();
                            }
                        } else {
                            ContactQuery.clearLookupKey(context, contact.getId());
                        }
                        values.put("display_name", name);
                        ContactQuery.updateAccount(context, values, "_id='" + contact.getId() + "'", null,
                                contact.getId());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // Last fallbacks: the stored display_name, then the identifier. A single part
                    // is used as it is. With two parts, the first is used unless it contains "@",
                    // in which case the second is used. With no identifier the literal "Unknown"
                    // is used.
                    if (TextUtils.isEmpty(name)) {
                        name = cursor.getString(10);
                    }
                    if (TextUtils.isEmpty(name)) {
                        if (TextUtils.isEmpty(contact.getNumber())) {
                            name = "Unknown";
                        } else {
                            String[] parts = contact.getNumber().split(",");
                            if (parts.length == 1) {
                                name = parts[0];
                            } else if (!parts[0].contains("@")) {
                                name = parts[0];
                            } else {
                                name = parts[1];
                            }
                        }
                    }
                    contact.setName(name);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // The contact keeps only the id set at the start and is marked not visible; it is
                // still returned, not null.
                contact.setVisible(false);
            }
            cursor.close();
            return contact;
        }
        return null;
    }

    /**
     * Finds the account whose pin column matches the given pin after it is re-spaced by
     * formatPhoneNumberSpaced, so "12345678" matches a stored "123 45 678". Returns null when
     * there is no app account or no match. Unlike loadContact, it makes no device lookup and
     * writes nothing.
     */
    public static ContactInfo2 loadContactByPin(Context context, String pinCode) {
        Account account = NotificationHelper.getAccount(context);
        ContactInfo2 contact = null;
        if (account != null) {
            String[] selectionArgs = {formatPhoneNumberSpaced(pinCode)};
            Cursor cursor = ContactQuery.queryAccountsFiltered(context, contactColumns, "vivapin = ?", selectionArgs,
                    null, true);
            if (cursor.moveToFirst()) {
                contact = new ContactInfo2();
                contact.setId(cursor.getLong(0));
                contact.setDateAdded(cursor.getLong(1));
                contact.setSortKey(cursor.getString(2));
                contact.setNumber(cursor.getString(4));
                contact.setViewVisibility(cursor.getInt(5));
                contact.thumbKey = cursor.getString(17);
                contact.loadPhoto(context);

                // display_name is used as the name, with the same identifier fallback as
                // loadContact when it is empty.
                String alias = cursor.getString(10);
                contact.setName(alias);
                contact.setFavorite(cursor.getString(13).equals("T"));
                contact.setAvatarUrl(cursor.getString(16));
                contact.setDisplayMode(cursor.getInt(20));
                try {
                    if (TextUtils.isEmpty(alias)) {
                        alias = cursor.getString(10);
                    }
                    if (TextUtils.isEmpty(alias)) {
                        if (TextUtils.isEmpty(contact.getNumber())) {
                            alias = "Unknown";
                        } else {
                            String[] parts = contact.getNumber().split(",");
                            if (parts.length == 1) {
                                alias = parts[0];
                            } else if (!parts[0].contains("@")) {
                                alias = parts[0];
                            } else {
                                alias = parts[1];
                            }
                        }
                    }
                    contact.setName(alias);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            cursor.close();
        }
        return contact;
    }

    /**
     * Builds the server URI for command CP for another account. The account id goes in REQUESTED,
     * the current client id in CLIENT_ID and the thumbnail key in "t".
     */
    public static Uri buildClientPinUri(long accountId, String thumbnailKey) {
        QuadatroApplication app = QuadatroApplication.getInstance();
        return Uri.parse(app.getPrimaryDomain() + "/?").buildUpon()
                .appendQueryParameter("USERNAME", "YOUR_HTTP_USERNAME")
                .appendQueryParameter("PASSWORD", "YOUR_HTTP_PASSWORD")
                .appendQueryParameter("COMMAND_ID", "CP")
                .appendQueryParameter("REQUESTED", String.valueOf(accountId))
                .appendQueryParameter("CLIENT_ID", String.valueOf(UserSession.getClientId(app)))
                .appendQueryParameter("t", thumbnailKey)
                .build();
    }

    /**
     * A null contact gives a null URI; otherwise the contact's id and thumbKey go to
     * buildClientPinUri.
     */
    public static Uri getContactPinUri(ContactInfo2 contactInfo) {
        if (contactInfo == null) {
            return null;
        }
        return buildClientPinUri(contactInfo.getId(), contactInfo.thumbKey);
    }

    /**
     * Parses vCard text and returns the first card, or null when the text holds none or the parser
     * throws.
     */
    public static VCard parseVCard(String vCardFile) {
        try {
            return Ezvcard.parse(vCardFile).first();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns "UTF-8" when any character is above U+00FF, which ISO-8859-1 cannot hold; otherwise
     * returns null, so the QR writer keeps its default character set. Example: "Café" gives null
     * and "Привет" gives "UTF-8".
     */
    public static String findEncoding(CharSequence str) {
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) > '\u00ff') {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Fetches one account's data from the server, writes it to the local account table and reports
     * to syncCallback. The fetch is tried up to three times, one second apart; after the third
     * failure onFailed is reported and nothing is written. With async true the work runs on a new
     * thread, otherwise on the caller's thread.
     */
    public static void syncSingleContact(final Context context, final long accountId, boolean async,
            final SyncCallback syncCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final ContentValues contentValues = new ContentValues();
                VivaAppManager vivaAppManager = VivaAppManager.getInstance(context);
                TextSetting identifier = new TextSetting();
                TextSetting accountName = new TextSetting();
                TextSetting vivaPin = new TextSetting();
                IntCounter status = new IntCounter();
                ErrorHolder error = new ErrorHolder();
                NumericStringValue quadatroId = new NumericStringValue();
                TextSetting contactName = new TextSetting();
                TextSetting personalMessage = new TextSetting();
                IntCounter relationStatus = new IntCounter();
                ValueHolder thumbnail = new ValueHolder();
                IntCounter profileType = new IntCounter();
                int tries = 0;
                boolean fetched;
                while (true) {
                    if (tries >= 3) {
                        fetched = false;
                        break;
                    }
                    // A failed fetch counts one try and sleeps one second. An interrupt during the
                    // sleep is ignored, so all three tries still happen.
                    if (!vivaAppManager.fetchAccountInfo(105, String.valueOf(accountId), new NumericStringValue(),
                            identifier, accountName, status, quadatroId, contactName, relationStatus, personalMessage,
                            thumbnail, vivaPin, profileType, error)) {
                        tries++;
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    IntCounter relationType = new IntCounter();
                    TextSetting locator = new TextSetting();
                    NumericStringValue lastPokeDate = new NumericStringValue();
                    // Profile info is fetched only to pass its relation type to
                    // setContactPresence; the result of that fetch is not checked.
                    vivaAppManager.fetchProfileInfo(accountId, relationType, locator, lastPokeDate, error);
                    vivaAppManager.setContactPresence(accountId, relationType.getValueAsInt());
                    String displayName = contactName.getText();
                    byte[] thumbnailBytes = (byte[]) thumbnail.getValue();
                    // raw_contact_id -1 marks the row as not yet linked to a device contact;
                    // loadContact links it later by searching the device contacts by identifier.
                    contentValues.put("raw_contact_id", -1);
                    contentValues.put("identifier", identifier.getText());
                    contentValues.put("quadatro_id", quadatroId.getNumber());
                    contentValues.put("account_name", accountName.getText());
                    contentValues.put("vivapin", vivaPin.getText());
                    contentValues.put("profile_type", profileType.getValueAsInt());
                    fetched = true;
                    // Server status 4 is stored as relation_status 1 and any other status as 0. 1
                    // is the same value performBlockRequest writes for a blocked contact.
                    contentValues.put("relation_status", status.getValueAsInt() == 4 ? 1 : 0);
                    contentValues.put("photo_thumb", thumbnailBytes);
                    // synced is "T" only when a thumbnail came back with the account.
                    contentValues.put("synced", thumbnailBytes == null ? "F" : "T");
                    // With contacts write permission, the device contact's name replaces the
                    // server name when one is found. A key that no longer resolves is saved as "".
                    if (PermissionHelper.canWriteContacts(context)) {
                        String lookupKey = findLookupKey(context, identifier.getText());
                        if (!TextUtils.isEmpty(lookupKey)) {
                            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                            Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(),
                                    lookupUri);
                            if (contactUri != null) {
                                Cursor cursor = context.getContentResolver()
                                        .query(contactUri, new String[]{"display_name"}, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        displayName = cursor.getString(0);
                                    }
                                    cursor.close();
                                }
                            } else {
                                // The key is blanked rather than dropped, so a stale key already
                                // stored on the row is overwritten.
                                lookupKey = "";
                            }
                            contentValues.put("lookup_key", lookupKey);
                        }
                    }
                    contentValues.put("display_name", displayName);
                    // The update runs first, and the insert only when no row changed. When
                    // shouldSkipInsert returns true, the check short-circuits, so neither the
                    // update nor the insert runs.
                    if ((syncCallback == null || !syncCallback.shouldSkipInsert())
                            && ContactQuery.updateAccount(context, contentValues, "_id=?",
                            new String[]{String.valueOf(accountId)}, accountId) <= 0) {
                        contentValues.put("_id", accountId);
                        ContactQuery.insertAccount(context, contentValues);
                    }
                    break;
                }
                // The callback gets the same ContentValues that were written, including _id when
                // the row was inserted. runsOnUiThread decides whether it is posted to the main
                // looper or called on the worker thread.
                if (syncCallback != null) {
                    final boolean finalFetched = fetched;
                    Runnable callbackRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (finalFetched) {
                                syncCallback.onSynced(contentValues);
                            } else {
                                syncCallback.onFailed();
                            }
                        }
                    };
                    if (syncCallback.runsOnUiThread()) {
                        new Handler(Looper.getMainLooper()).post(callbackRunnable);
                    } else {
                        callbackRunnable.run();
                    }
                }
            }
        };
        // The synchronous path blocks the caller for the whole fetch, including up to three
        // one-second retry sleeps.
        if (async) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    /**
     * Adds a device-sync row for each device phone row that has none yet. Rows already present are
     * left as they are, and rows for numbers gone from the device are not removed here;
     * checkMobileChange handles those. Runs on the caller's thread. A call during a run only sets
     * insertPending, and the finishing runnable replays the method once.
     */
    public static void insertNewPhoneContacts(final Context context) {
        if (insertRunning) {
            insertPending = true;
            return;
        }
        insertRunning = true;
        insertPending = false;
        // The runnable clears insertRunning before replaying; otherwise the replayed call would
        // see the flag and only mark itself pending again. It runs in the finally block, so the
        // flag is released even after an exception.
        final Runnable runnable = () -> {
            insertRunning = false;
            if (insertPending) {
                insertNewPhoneContacts(context);
            }
        };
        try {
            long timeStart = new Date().getTime();
            String accountFilter = buildSyncAccountFilter(context);

            Uri uriDeviceContacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Uri uriContactDevSync = ContactsDeviceSyncContentProvider.CONTENT_URI;

            HashMap<String, SyncRecord> contacts = new HashMap<>();
            ArrayList<String> deviceSyncContacts = new ArrayList<>();
            ArrayList<ContentValues> valuesList = new ArrayList<>();

            // Read from the phone table: the data row _id, data_version, the number (data1),
            // raw_contact_id and contact_last_updated_timestamp. SyncRecord keeps the number in
            // version and the timestamp in phoneRecordId, and those are stored in the version and
            // phone_record_id columns.
            String[] projection = {"_id", "data_version", "data1", "raw_contact_id", "contact_last_updated_timestamp"};
            Cursor cursor = context.getContentResolver().query(uriDeviceContacts, projection, accountFilter, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String contactId = cursor.getString(0);
                        int dataVersion = cursor.getInt(1);
                        String phone = cursor.getString(2);
                        String rawContactId = cursor.getString(3);
                        long phoneRecordId = cursor.getLong(4);
                        // Keyed by phone data row id, so a contact with two numbers gives two
                        // records.
                        contacts.put(contactId, new SyncRecord(contactId, dataVersion, phone, rawContactId, phoneRecordId));
                    }
                } finally {
                    cursor.close();
                }
            }

            String[] syncProjection = {"_id"};
            Cursor syncCursor = context.getContentResolver().query(uriContactDevSync, syncProjection, null, null, null);
            if (syncCursor != null) {
                try {
                    while (syncCursor.moveToNext()) {
                        deviceSyncContacts.add(syncCursor.getString(0));
                    }
                } finally {
                    syncCursor.close();
                }
            }

            for (Map.Entry<String, SyncRecord> entry : contacts.entrySet()) {
                String key = entry.getKey();
                SyncRecord syncRecord = entry.getValue();
                // Ids already in the sync table are removed from the list once matched, so later
                // contains checks scan fewer entries.
                if (!deviceSyncContacts.contains(key)) {
                    ContentValues values = new ContentValues();
                    values.put("_id", key);
                    values.put("data_version", syncRecord.dataVersion);
                    values.put("version", syncRecord.version);
                    values.put("phone_raw_contact_id", syncRecord.rawContactId);
                    values.put("phone_record_id", syncRecord.phoneRecordId);
                    valuesList.add(values);

                    // Rows are bulk-inserted 100 at a time, with the remainder inserted after the
                    // loop. Example: 250 new rows give inserts of 100, 100 and 50.
                    if (valuesList.size() == 100) {
                        ContentValues[] newRows = valuesList.toArray(new ContentValues[0]);
                        context.getContentResolver().bulkInsert(uriContactDevSync, newRows);
                        valuesList = new ArrayList<>();
                    }
                } else {
                    deviceSyncContacts.remove(key);
                }
            }

            // Flushes the last partial batch; when the new-row count is an exact multiple of 100,
            // the list is already empty here.
            if (valuesList.size() > 0) {
                ContentValues[] newRows = valuesList.toArray(new ContentValues[0]);
                context.getContentResolver().bulkInsert(uriContactDevSync, newRows);
            }

            long totalExecutionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
            new StringBuilder().append("insertNewPhoneContacts: FINISH; Total Execution Time In Seconds: ")
                    .append(totalExecutionTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            runnable.run();
        }
    }

    /**
     * Bulk-inserts the given rows into the device-sync table in chunks of 100; checkMobileChange
     * uses it for device rows that have no sync row.
     */
    public static void insertToContactDevSync(Context context, ArrayList<ContentValues> contentValues) {
        long timeStart = new Date().getTime();

        ArrayList<ContentValues> values = new ArrayList<>();
        int size = contentValues.size();
        for (int k = 0; k < size; k++) {
            values.add(contentValues.get(k));
            // Flushes after every 100th row and after the last row. Example: 230 rows give inserts
            // of 100, 100 and 30; an empty list inserts nothing.
            if ((k + 1) % 100 == 0 || k + 1 == size) {
                ContentValues[] newRows = values.toArray(new ContentValues[values.size()]);
                context.getContentResolver().bulkInsert(ContactsDeviceSyncContentProvider.CONTENT_URI, newRows);
                values = new ArrayList<>();
            }
        }

        long executionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
        new StringBuilder().append("insertToContactDevSync: Finish; Total Execution Time: ").append(executionTime)
                .append(" Seconds");
    }

    /**
     * True only when an app account exists and ContactQuery.queryAccountsFiltered returns a row
     * with this _id.
     */
    public static boolean accountExists(Context context, long accountId) {
        Account account = NotificationHelper.getAccount(context);
        boolean exists = false;
        if (account != null) {
            String[] selectionArgs = {String.valueOf(accountId)};
            Cursor cursor = ContactQuery.queryAccountsFiltered(context, contactColumns, "_id = ?", selectionArgs, null,
                    true);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        exists = true;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return exists;
    }

    /**
     * Checks whether a block action fits the contact's current state, using viewVisibility, which
     * performBlockRequest sets to 1 after a block and 0 after an unblock. It refuses when the
     * activity is null or finishing, when the contact or action is null, when visibility is 8, or
     * when the contact is already in the target state. UNBLOCK needs a value other than 0; BLOCK
     * and BLOCK_AND_REPORT need a value other than 1.
     */
    public static boolean canChangeBlockStatus(Activity activity, ContactInfo2 contact, BlockAction action) {
        if (activity != null && !activity.isFinishing()) {
            if (contact == null) {
                return false;
            } else if (action == null) {
                return false;
            } else if (contact.getViewVisibility() == 8) {
                return false;
            } else if (action == BlockAction.UNBLOCK) {
                if (contact.getViewVisibility() == 0) {
                    return false;
                }
            } else if (action == BlockAction.BLOCK || action == BlockAction.BLOCK_AND_REPORT) {
                if (contact.getViewVisibility() == 1) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the dynamic shortcuts with the list, then asks the launcher to pin the shortcut,
     * with no result callback. createContactShortcut calls it on a new thread.
     */
    public static void pinShortcut(final ShortcutManager shortcutManager, final List<ShortcutInfo> shortcutInfoList,
            final ShortcutInfo shortcutInfo) {
        shortcutManager.updateShortcuts(shortcutInfoList);
        shortcutManager.requestPinShortcut(shortcutInfo, null);
    }

    /**
     * Dismisses the progress dialog before calling onDialogDismissed, so the callback runs with
     * the dialog already gone. It runs on the UI thread, where performBlockRequest posts it.
     */
    public static void dismissAndNotify(ProgressDialog pd, BlockCallback callback, boolean result) {
        pd.dismiss();
        if (callback != null) {
            callback.onDialogDismissed(result);
        }
    }

    /**
     * Runs on the "ServerCall" worker thread started by showBlockProgress. It sends the relation
     * change for this one contact through the app manager. On success it sets the contact's
     * viewVisibility and its stored relation_status to 1 for blocked or 0 for unblocked.
     */
    public static void performBlockRequest(ContactInfo2 contact, ErrorHolder error, String reason, Activity activity,
            boolean blocked, boolean reported, BlockCallback callback, ProgressDialog pd) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(contact.getId());

        // A null error holder or reason is replaced by a new holder or "", so the server call
        // always gets non-null values.
        ErrorHolder finalError = error == null ? new ErrorHolder() : error;
        String finalReason = reason == null ? "" : reason;

        boolean result;
        if (VivaAppManager.getInstance(activity).updateRelationStatus(blocked, ids, reported, finalReason, finalError)) {
            contact.setViewVisibility(blocked ? 1 : 0);
            ContentValues values = new ContentValues();
            values.put("relation_status", blocked ? 1 : 0);
            ContactQuery.updateAccount(activity, values, "_id=?",
                    new String[]{String.valueOf(contact.getId())}, contact.getId());
            result = true;
        } else {
            result = false;
        }

        // When the activity is finishing, neither callback runs. Otherwise onRequestDone is called
        // here on the worker thread, and dismissAndNotify is posted to the UI thread.
        if (!activity.isFinishing()) {
            if (callback != null) {
                callback.onRequestDone(result);
            }
            boolean finalResult = result;
            activity.runOnUiThread(() -> dismissAndNotify(pd, callback, finalResult));
        }
    }

    /**
     * Shows an indeterminate progress dialog, which needs the UI thread, then starts the server
     * call on a worker named "ServerCall"; that call later dismisses the dialog.
     */
    public static void showBlockProgress(Activity activity, CharSequence message, ContactInfo2 contact,
            ErrorHolder error, String reason, boolean blocked, boolean reported, BlockCallback callback) {
        ProgressDialog pd = ProgressDialog.show(activity, null, message, true);
        Runnable target = () -> performBlockRequest(contact, error, reason, activity, blocked, reported, callback, pd);
        new Thread(target, "ServerCall").start();
    }

    /**
     * Handler for the negative button: calls onCancel. The dialog and button index are not used.
     */
    public static void onBlockDialogCancel(BlockCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * The dismiss listener fires however the dialog closes, including after either button, so
     * onDismiss can follow onCancel or start of the block flow.
     */
    public static void onBlockDialogDismiss(BlockCallback callback, DialogInterface dialogInterface) {
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Handler for the positive button. The report reason is read only when allowCustomReason is
     * set, which happens for BLOCK_AND_REPORT, and a failure reading the field leaves "".
     * requestBlockChangeWithReason checks the contact's state again before anything starts.
     */
    public static void onBlockDialogConfirm(boolean allowCustomReason, EditText editReason, Activity activity,
            ContactInfo2 contact, BlockAction blockAction, ErrorHolder error, BlockCallback callback,
            DialogInterface dialog, int button) {
        String reason = "";
        if (allowCustomReason) {
            try {
                reason = editReason.getText().toString();
            } catch (Exception ignored) {
            }
        }
        requestBlockChangeWithReason(activity, contact, blockAction, reason, error, callback);
    }

    /**
     * Returns the _id of the Data row that has the app's custom profile mimetype and a data1 equal
     * to the given id, or 0 when there is none or the query throws. addPresenceOperation passes
     * the account id, and a 0 result means no presence update is queued.
     */
    public static long findPresenceDataId(ContentResolver cr, long rawContactId) {
        long presenceDataId = 0L;
        try {
            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, ContactColumns.idProjection,
                    "mimetype=? AND data1=?", new String[]{"vnd.android.cursor.item/vnd.com.quadatro.viva.profile", String.valueOf(rawContactId)}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        presenceDataId = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return presenceDataId;
    }

    /**
     * Turns each \n and each \r into a space, so "a\r\nb" becomes "a  b" with two spaces.
     */
    public static String stripLineBreaks(String text) {
        // 10 and 13 are the character codes of \n and \r; the checks avoid building a new string
        // when neither is present.
        if (text.indexOf(10) >= 0) {
            text = text.replace("\n", " ");
        }
        if (text.indexOf(13) >= 0) {
            text = text.replace("\r", " ");
        }
        return text;
    }

    /**
     * Same as requestBlockChangeWithReason with no reason; performBlockRequest turns the null into
     * "".
     */
    public static void requestBlockChange(Activity activity, ContactInfo2 contact, BlockAction blockAction,
            ErrorHolder error, BlockCallback callback) {
        requestBlockChangeWithReason(activity, contact, blockAction, null, error, callback);
    }

    /**
     * Compares device phone rows with the device-sync table and applies the differences: new
     * device rows are inserted, rows gone from the device are deleted on the server and then
     * locally, and changed rows are updated. The method is synchronized and guarded by
     * mobileCheckRunning and mobileCheckPending. Called on the main thread, it only clears both
     * flags and returns. Each run off the main thread ends in the closing runnable, which may
     * start another pass.
     */
    public static synchronized void checkMobileChange(final Context context) {
        if (mobileCheckRunning) {
            mobileCheckPending = true;
            return;
        }
        mobileCheckRunning = true;
        mobileCheckPending = false;
        // All the work, including the lock wait and the provider queries, happens only when the
        // caller is not on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Waits in 250 ms steps while SyncContactsTask or ContactsSyncLock holds its lock or
            // insertNewPhoneContacts is running, so neither table is read during a write. The wait
            // has no time limit.
            while (SyncContactsTask.syncLock.isLocked() || ContactsSyncLock.lock.isLocked() || insertRunning) {
                AppUtils.sleepQuietly(250L);
            }
            // Closing step of every run: it clears the running flag and calls startContactsCheck,
            // which queues a SyncContactsTask when UserSession allows. If more work was flagged,
            // it waits a second and runs checkMobileChange again on the same thread; synchronized
            // is re-entrant, so the nested call is not blocked.
            final Runnable runnable = () -> {
                mobileCheckRunning = false;
                new StringBuilder().append("CheckMobileChange: FINISH")
                        .append(mobileCheckPending ? "; Another process will begin shortly" : "");
                startContactsCheck(context, false, false, true);
                if (mobileCheckPending) {
                    AppUtils.sleepQuietly(1000L);
                    checkMobileChange(context);
                }
            };
            try {
                String accountFilter = buildSyncAccountFilter(context);
                Uri uriDeviceContacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                Uri uriContactDevSync = ContactsDeviceSyncContentProvider.CONTENT_URI;
                HashMap<String, SyncRecord> deviceContacts = new HashMap<>();
                HashMap<String, SyncRecord> syncedContacts = new HashMap<>();
                ArrayList<ContentValues> contactsToInsert = new ArrayList<>();
                ArrayList<String> changedRecordRawIds = new ArrayList<>();
                ArrayList<String> changedVersionRawIds = new ArrayList<>();
                HashMap<String, ContentValues> contactsToUpdate = new HashMap<>();
                ArrayList<String> rawIdsToDelete = new ArrayList<>();
                // Device rows put the number in version and contact_last_updated_timestamp in
                // phoneRecordId, the same way insertNewPhoneContacts stored them, so both maps
                // compare field by field.
                String[] projection = {"_id", "data_version", "data1", "raw_contact_id", "contact_last_updated_timestamp"};
                Cursor cursor = context.getContentResolver().query(uriDeviceContacts, projection, accountFilter, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                String contactId = cursor.getString(0);
                                int dataVersion = cursor.getInt(1);
                                String phone = cursor.getString(2);
                                String rawContactId = cursor.getString(3);
                                long phoneRecordId = cursor.getLong(4);
                                deviceContacts.put(contactId,
                                        new SyncRecord(contactId, dataVersion, phone, rawContactId, phoneRecordId));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // Sync rows are read with their stored version and phone_record_id, keyed by the
                // same phone data row id as the device map.
                String[] syncProjection = {"_id", "data_version", "version", "phone_raw_contact_id", "phone_record_id"};
                Cursor syncCursor = context.getContentResolver().query(uriContactDevSync, syncProjection, null, null, null);
                if (syncCursor != null) {
                    try {
                        if (syncCursor.moveToFirst()) {
                            do {
                                String contactId = syncCursor.getString(0);
                                int dataVersion = syncCursor.getInt(1);
                                String version = syncCursor.getString(2);
                                String rawContactId = syncCursor.getString(3);
                                long phoneRecordId = syncCursor.getLong(4);
                                syncedContacts.put(contactId,
                                        new SyncRecord(contactId, dataVersion, version, rawContactId, phoneRecordId));
                            } while (syncCursor.moveToNext());
                        }
                    } finally {
                        syncCursor.close();
                    }
                }
                for (Map.Entry<String, SyncRecord> entry : deviceContacts.entrySet()) {
                    String key = entry.getKey();
                    SyncRecord deviceRecord = entry.getValue();
                    if (syncedContacts.containsKey(key)) {
                        ContentValues values = new ContentValues();
                        SyncRecord syncedRecord;
                        // At most 500 updates are collected per pass. Past that, matched records
                        // are only removed from syncedContacts, so they are neither updated nor
                        // taken as deleted; a later pass, triggered through mobileCheckPending,
                        // picks them up.
                        if (contactsToUpdate.size() < 500) {
                            syncedRecord = syncedContacts.get(key);
                        } else {
                            syncedRecord = null;
                        }
                        if (syncedRecord == null) {
                            syncedContacts.remove(key);
                            continue;
                        }
                        // The number is compared only when data_version changed, and spaces are
                        // ignored, so "+33 6 12" and "+33612" count as equal. Only a real number
                        // change adds the raw id to changedVersionRawIds.
                        if (syncedRecord.dataVersion != deviceRecord.dataVersion) {
                            values.put("data_version", deviceRecord.dataVersion);
                            if (!AppUtils.equalsIgnoringSpaces(deviceRecord.version, syncedRecord.version)) {
                                values.put("version", deviceRecord.version);
                                changedVersionRawIds.add(deviceRecord.rawContactId);
                            }
                        }
                        // A changed contact timestamp queues the raw id for a display-name refresh
                        // through updateDisplayNamesFromContacts.
                        if (syncedRecord.phoneRecordId != deviceRecord.phoneRecordId) {
                            values.put("phone_record_id", deviceRecord.phoneRecordId);
                            changedRecordRawIds.add(deviceRecord.rawContactId);
                        }
                        if (values.size() > 0) {
                            contactsToUpdate.put(key, values);
                        }
                        // Removing each matched key leaves syncedContacts holding only rows that
                        // are gone from the device.
                        syncedContacts.remove(key);
                    } else {
                        // A device row with no sync row is inserted with the same fields
                        // insertNewPhoneContacts writes.
                        ContentValues values = new ContentValues();
                        values.put("_id", key);
                        values.put("data_version", deviceRecord.dataVersion);
                        values.put("version", deviceRecord.version);
                        values.put("phone_raw_contact_id", deviceRecord.rawContactId);
                        values.put("phone_record_id", deviceRecord.phoneRecordId);
                        contactsToInsert.add(values);
                    }
                }
                // sync records left over no longer exist on the device
                for (Map.Entry<String, SyncRecord> entry : syncedContacts.entrySet()) {
                    rawIdsToDelete.add(entry.getValue().rawContactId);
                }
                int insertCount = contactsToInsert.size();
                new StringBuilder().append("CheckMobileChange: ")
                        .append(insertCount > 0 ? "Exec Insert: " + insertCount + " Contacts" : "No Contacts To Add");
                // Inserts run first, then deletes, then updates; each step is skipped when its
                // list is empty.
                if (insertCount > 0) {
                    insertToContactDevSync(context, contactsToInsert);
                }
                int deleteCount = rawIdsToDelete.size();
                new StringBuilder().append("CheckMobileChange: ")
                        .append(deleteCount > 0 ? "Exec Delete: " + deleteCount + " Contacts" : "No Contacts To Delete");
                if (deleteCount > 0) {
                    // Deletes go to the server first. deleteSyncContactsByRawContactIds changes
                    // local rows only for batches the server accepted, and onlyAccounts=false
                    // removes the sync rows as well.
                    deleteSyncContactsByRawContactIds(context, rawIdsToDelete, false);
                }
                int updateCount = contactsToUpdate.size();
                new StringBuilder().append("CheckMobileChange: ")
                        .append(updateCount > 0 ? "Exec Update: " + updateCount + " Contacts" : "No Contacts To Update");
                if (updateCount > 0) {
                    // Display names are refreshed for every timestamp change before the field
                    // updates are written.
                    updateDisplayNamesFromContacts(context, changedRecordRawIds);
                    if (changedVersionRawIds.size() > 0) {
                        // A number change needs a SyncContactsTask run, which receives the update
                        // map. Its success callback sets mobileCheckPending and starts the closing
                        // runnable on a new thread, so another pass follows. Without number
                        // changes, the updates are written here directly.
                        runContactUpdateTask(context, changedVersionRawIds, contactsToUpdate, () -> {
                            mobileCheckPending = true;
                            new Thread(runnable).start();
                        });
                    } else {
                        applyDeviceSyncUpdates(context, contactsToUpdate);
                        // Setting pending forces one more pass after any update; that pass ends
                        // the chain when it finds nothing more to update.
                        mobileCheckPending = true;
                        runnable.run();
                    }
                } else {
                    runnable.run();
                }
            } catch (Exception e) {
                // An exception still runs the closing step, so the running flag is released and a
                // pending request is served.
                e.printStackTrace();
                runnable.run();
            }
            return;
        }
        // Reached only on the main thread: both flags are cleared, so a pending request is dropped
        // and no work is done.
        mobileCheckRunning = false;
        mobileCheckPending = false;
    }

    /**
     * Checks the action, then picks the progress message and the blocked and reported flags:
     * BLOCK_AND_REPORT sets both, BLOCK sets only blocked, and UNBLOCK sets neither. The progress
     * dialog is shown from the UI thread, so this method may be called from any thread.
     */
    public static void requestBlockChangeWithReason(Activity activity, ContactInfo2 contact, BlockAction blockAction,
            String reason, ErrorHolder error, BlockCallback callback) {
        // Check if action is allowed
        if (!canChangeBlockStatus(activity, contact, blockAction)) {
            return;
        }

        boolean blocked = false;
        boolean reported = false;
        CharSequence message = "";

        // canChangeBlockStatus has already ruled out a null action, so each switch case sets both
        // flags and the message.
        switch (blockAction) {
            case BLOCK_AND_REPORT:
                message = activity.getString(R.string.messenger_blocking);
                blocked = true;
                reported = true;
                break;
            case BLOCK:
                message = activity.getString(R.string.messenger_blocking);
                blocked = true;
                reported = false;
                break;
            case UNBLOCK:
                message = activity.getString(R.string.messenger_unblocking);
                blocked = false;
                reported = false;
                break;
        }

        // Final variables for lambda
        CharSequence finalMessage = message;
        boolean finalBlocked = blocked;
        boolean finalReported = reported;
        // The copies declared above are final, as the lambda needs; the progress dialog and the
        // worker start from inside it.
        activity.runOnUiThread(() ->
                showBlockProgress(activity, finalMessage, contact, error, reason, finalBlocked, finalReported, callback)
        );
    }

    /**
     * Writes each contact's presence to the account table, and its personal message when that is
     * non-empty, then pushes presence for every non-null contact to the device contacts in one
     * batch.
     */
    public static void updatePresenceAndMessages(Context context, Collection<ContactInfo2> contacts) {
        ArrayList<ContactInfo2> contactInfos = new ArrayList<>();

        for (ContactInfo2 contact : contacts) {
            if (contact != null) {
                contactInfos.add(contact);
                ContentValues contentValues = new ContentValues();
                contentValues.put("presence", contact.getStatus());
                // An empty alias leaves the stored personal_message untouched rather than clearing
                // it.
                if (!TextUtils.isEmpty(contact.getAlias())) {
                    contentValues.put("personal_message", contact.getAlias());
                }
                ContactQuery.updateAccount(context, contentValues, "_id=?",
                        new String[]{String.valueOf(contact.getId())}, contact.getId());
            }
        }
        // Only non-null contacts reach the batch, and each of them was already written to the
        // account table above.
        updatePresenceBatch(context, contactInfos);
    }

    /**
     * Shows the confirm dialog as cancelable; the options variant lets callers turn that off.
     */
    public static void showBlockConfirmDialog(Activity activity, ContactInfo2 contact, BlockAction blockAction,
            ErrorHolder error, BlockCallback callback) {
        showBlockConfirmDialogWithOptions(activity, contact, blockAction, true, error, callback);
    }

    /**
     * API 26 and later: favorites (groups) open GroupsActivity and other contacts ChatsActivity,
     * with the account id in the "account_id" extra. The shortcut id "contact-<id>" is the same
     * each time for a contact, so pinning it again updates the existing shortcut.
     */
    public static void createContactShortcut(Context context, ContactInfo2 contact) {
        Class desiredClass = contact.isFavorite() ? GroupsActivity.class : ChatsActivity.class;
        Intent chatIntent = new Intent(context, desiredClass);

        Bitmap rawBitmap = contact.copyPhoto();
        int iconResource = contact.isFavorite() ? R.drawable.rounded_avatar_group : R.drawable.rounded_avatar_contact;

        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        final List<ShortcutInfo> shortcutInfoList = new ArrayList<>();

        chatIntent.setAction(Intent.ACTION_MAIN);
        chatIntent.putExtra("account_id", contact.getId());

        // The contact's photo is used when copyPhoto returns one; otherwise the round group or
        // contact placeholder is used.
        Icon shortCutIcon = rawBitmap != null ? Icon.createWithBitmap(rawBitmap)
                : Icon.createWithResource(context, iconResource);
        final ShortcutInfo pinShortcutInfo = ShortcutHelper.createShortcutBuilder(context, "contact-" + contact.getId())
                .setIcon(shortCutIcon)
                .setShortLabel(contact.getDisplayName(false))
                .setIntent(chatIntent)
                .build();
        shortcutInfoList.add(pinShortcutInfo);

        // The update and pin request run on a new thread, so this method returns before the
        // launcher is asked.
        new Thread(() -> pinShortcut(sm, shortcutInfoList, pinShortcutInfo)).start();
    }

    /**
     * Shows a confirm dialog for the action after the same state check the request makes. UNBLOCK
     * and BLOCK show an alert icon and a message naming the contact; BLOCK_AND_REPORT shows a
     * title and a two-line reason field. The positive button starts the request, and the negative
     * button and dismissal report to the callback.
     */
    public static void showBlockConfirmDialogWithOptions(Activity activity, ContactInfo2 contact,
            BlockAction blockAction, boolean cancelable, ErrorHolder error, BlockCallback callback) {
        // Check if action is allowed
        if (!canChangeBlockStatus(activity, contact, blockAction)) {
            return;
        }

        // The reason field is built for every action but added to the dialog only for
        // BLOCK_AND_REPORT.
        EditText editBodyText = new EditText(activity);
        boolean blocking = blockAction == BlockAction.BLOCK_AND_REPORT || blockAction == BlockAction.BLOCK;
        // Only reports read the reason; for BLOCK and UNBLOCK the unused field is never read.
        boolean reason = blockAction == BlockAction.BLOCK_AND_REPORT;

        // Create listeners
        DialogInterface.OnClickListener cancelListener = (dialog, which) ->
                onBlockDialogCancel(callback, dialog, which);

        // Fires whenever the dialog closes, so onDismiss also follows the positive or negative
        // button.
        DialogInterface.OnDismissListener dismissListener = dialog ->
                onBlockDialogDismiss(callback, dialog);

        AlertDialog.Builder builder = AppUtils.createThemedDialogBuilder(activity);
        builder.setNegativeButton(activity.getString(R.string.cancel), cancelListener);
        builder.setOnDismissListener(dismissListener);
        builder.setCancelable(cancelable);

        switch (blockAction) {
            case UNBLOCK:
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.title_unblock_confirmation);
                builder.setMessage(activity.getString(R.string.unblock_contact, contact.getDisplayName(false)));
                break;
            case BLOCK:
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.title_block_confirmation);
                builder.setMessage(activity.getString(R.string.block_contact, contact.getDisplayName(false)));
                break;
            case BLOCK_AND_REPORT:
                builder.setTitle(activity.getString(R.string.msg_sure_report_x_confirmation,
                        contact.getDisplayName(false)));

                LinearLayout lay = new LinearLayout(activity);

                LinearLayout.LayoutParams settings = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lay.setLayoutParams(settings);

                // Side margins of 21 dp and a top margin of 11 dp, converted to pixels by
                // AppUtils.dpToPxDensity; the same params object serves the row and the field.
                int margin = AppUtils.dpToPxDensity(21.0F);
                settings.setMargins(margin, AppUtils.dpToPxDensity(11.0F), margin, 0);

                editBodyText.setLayoutParams(settings);
                // Multi-line text with no enter action on the keyboard, held at exactly two
                // visible lines.
                editBodyText.setSingleLine(false);
                editBodyText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                editBodyText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editBodyText.setTextAlignment(EditText.TEXT_ALIGNMENT_TEXT_START);
                editBodyText.setHint(activity.getString(R.string.msg_report_reason));
                editBodyText.setLines(2);
                editBodyText.setMinLines(2);
                editBodyText.setMaxLines(2);
                lay.addView(editBodyText);
                builder.setView(lay);
                break;
        }

        boolean finalReason = reason;
        builder.setPositiveButton(
                activity.getString(blocking ? R.string.block : R.string.unblock),
                (dialog, which) -> onBlockDialogConfirm(finalReason, editBodyText, activity,
                        contact, blockAction, error, callback, dialog, which)
        );

        // show() needs the UI thread, so callers invoke this method there.
        builder.show();
    }

    // Legacy method for API < 26
    public static void createLegacyShortcut(Context context, ContactInfo2 contact) {
        // the class depends on whether the contact is a group or a chat
        Class desiredClass = contact.isFavorite() ? GroupsActivity.class : ChatsActivity.class;
        Intent chatIntent = new Intent(context, desiredClass);

        Bitmap rawBitmap = contact.copyPhoto();
        int iconResource = contact.isFavorite() ? R.drawable.rounded_avatar_group : R.drawable.rounded_avatar_contact;

        // NEW_TASK lets the launcher start the activity from outside a task; CLEAR_TOP drops any
        // activities above an existing instance of it.
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatIntent.putExtra("account_id", contact.getId());

        // now create the intent used to add the shortcut
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, chatIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, contact.getDisplayName(false));

        // A photo is turned into the icon by BitmapUtils.toShortcutIcon; without one, a resource
        // icon is passed instead.
        if (rawBitmap != null) {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapUtils.toShortcutIcon(rawBitmap));
        } else {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, iconResource));
        }

        // The launcher install broadcast is sent through the application context, so it does not
        // depend on the caller's lifetime.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and returns all the bytes. The
     * stream is left open for the caller to close.
     */
    public static byte[] readStreamFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        while (true) {
            int nRead = inputStream.read(data);
            if (nRead == -1) {
                return byteBuffer.toByteArray();
            }
            byteBuffer.write(data, 0, nRead);
        }
    }

    /**
     * Returns its argument so a new thread can be stored and started in one expression;
     * checkLocalContacts calls it with null when a pass ends.
     */
    public static Thread setSyncThread(Thread thread) {
        syncThread = thread;
        return thread;
    }

    /**
     * Crops away the edge rows and columns that are made only of borderColor. Pixels are copied
     * into an [x][y] grid, and each edge is scanned inward to its first pixel of another color. If
     * every pixel is borderColor, all four limits stay 0 and a full-size bitmap is returned.
     * Example: a 100 by 100 image with content from 10 to 89 on both axes gives limits of 10 on
     * each side and an 80 by 80 result.
     */
    public static Bitmap cropBitmapBorders(Bitmap bitmap, int borderColor) {
        long milis = System.currentTimeMillis();
        int[] bitmapArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        int[][] bitmapArray2D = new int[bitmap.getWidth()][bitmap.getHeight()];

        bitmap.getPixels(bitmapArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int counterX = 0;
        int counterY = 0;
        // i walks the row-major array while counterX wraps to 0 at the end of each row and
        // counterY moves down one row.
        for (int i = 0; i < bitmapArray.length; i++) {
            bitmapArray2D[counterX][counterY] = bitmapArray[i];
            counterX++;
            if (counterX >= bitmap.getWidth()) {
                counterY++;
                if (counterY >= bitmap.getHeight()) {
                    break;
                }
                counterX = 0;
            }
        }

        // top border
        boolean breakIt = false;
        int limitTop = 0;
        // Scans rows from the top; the first row that holds a non-border pixel gives its index,
        // which is how many rows are dropped.
        for (int i = 0; (i < bitmapArray2D[0].length) && !breakIt; i++) {
            for (int ii = 0; (ii < bitmapArray2D.length) && !breakIt; ii++) {
                if (bitmapArray2D[ii][i] != borderColor) {
                    limitTop = i;
                    breakIt = true;
                    break;
                }
            }
        }

        // bottom border
        breakIt = false;
        int limitBottom = 0;
        for (int i = bitmapArray2D[0].length - 1; (i >= 0) && !breakIt; i--) {
            for (int ii = 0; (ii < bitmapArray2D.length) && !breakIt; ii++) {
                if (bitmapArray2D[ii][i] != borderColor) {
                    // Counts the rows below the last content row. Example: height 100 with the
                    // last content in row 89 gives 100 − 89 − 1 = 10.
                    limitBottom = bitmap.getHeight() - i - 1;
                    breakIt = true;
                    break;
                }
            }
        }

        // left border
        breakIt = false;
        int limitLeft = 0;
        for (int i = 0; (i < bitmapArray2D.length) && !breakIt; i++) {
            for (int ii = 0; (ii < bitmapArray2D[0].length) && !breakIt; ii++) {
                if (bitmapArray2D[i][ii] != borderColor) {
                    // Columns from the left: the first column holding content gives how many
                    // columns are dropped on that side.
                    limitLeft = i;
                    breakIt = true;
                    break;
                }
            }
        }

        // right border
        breakIt = false;
        int limitRight = 0;
        for (int i = bitmapArray2D.length - 1; (i >= 0) && !breakIt; i--) {
            for (int ii = 0; (ii < bitmapArray2D[0].length) && !breakIt; ii++) {
                if (bitmapArray2D[i][ii] != borderColor) {
                    // Columns to the right of the last content column, counted like the bottom
                    // limit: width 100 with the last content in column 89 gives 10.
                    limitRight = bitmap.getWidth() - i - 1;
                    breakIt = true;
                    break;
                }
            }
        }

        // Width and height are the full size minus both limits on each axis; with the example
        // above, 100 − 10 − 10 = 80.
        Bitmap cropped = Bitmap.createBitmap(bitmap, limitLeft, limitTop, bitmap.getWidth() - limitRight - limitLeft,
                bitmap.getHeight() - limitBottom - limitTop);
        milis = System.currentTimeMillis() - milis;
        new StringBuilder().append("Time needed ").append(milis).append("mSec\nh:").append(bitmap.getWidth())
                .append("w:").append(bitmap.getHeight()).append("\narray x:").append(bitmapArray2D.length)
                .append("y:").append(bitmapArray2D[0].length);

        return cropped;
    }

    /**
     * Stores server account records in the local account table and passes them to
     * AddContactService. The current account is skipped. New records are bulk-inserted and
     * existing ones updated one by one; each group is flushed every 100 records and at the last
     * index, with a sync broadcast, a service start with Action 2 and a one-second pause. Returns
     * how many records were inserted or updated, and a record that throws is skipped.
     */
    public static int saveVivaAccounts(final Context context, boolean checkExisting,
            ArrayList<ChatContact.VivaAccount> accounts, long currentAccountId) {
        ArrayList<ContentValues> newAccounts = new ArrayList<>();
        ArrayList<ContentValues> updatedAccounts = new ArrayList<>();
        int saved = 0;
        for (int i = 0; i < accounts.size(); i++) {
            try {
                ChatContact.VivaAccount acc = accounts.get(i);
                long id = acc.ACCOUNT_ID;
                if (id != currentAccountId) {
                    String personalMessage;
                    // The personal message is decoded through FrameCodec.toBytes into UTF-8; an
                    // empty or null message is stored as "".
                    if (!TextUtils.isEmpty(acc.PERSONAL_MESSAGE)) {
                        personalMessage = new String(FrameCodec.toBytes(acc.PERSONAL_MESSAGE), "UTF-8");
                    } else {
                        personalMessage = "";
                    }
                    String vivaPin = !TextUtils.isEmpty(acc.VIVA_PIN) ? acc.VIVA_PIN : "";

                    boolean accountExists = false;
                    // Without checkExisting, every record counts as new and goes into the bulk
                    // insert.
                    if (checkExisting) {
                        Cursor cursor = ContactQuery.queryAccounts(context, null, "_id=?",
                                new String[]{String.valueOf(id)}, null);
                        if (cursor != null) {
                            try {
                                accountExists = cursor.getCount() > 0;
                            } finally {
                                cursor.close();
                            }
                        }
                    }

                    long deviceId = acc.DEVICE_ID;
                    ContentValues accountValues = new ContentValues();
                    if (!TextUtils.isEmpty(acc.IDENTIFIER)) {
                        accountValues.put("identifier", acc.IDENTIFIER);
                    }
                    String lookUpKey;
                    // A lookup key from the server is stored and used to read the device display
                    // name. Without one, or when the device contact is gone, display_name is
                    // written as "".
                    if (!TextUtils.isEmpty(acc.LOOKUP_KEY)) {
                        lookUpKey = acc.LOOKUP_KEY;
                        accountValues.put("lookup_key", lookUpKey);
                    } else {
                        lookUpKey = "";
                    }
                    String displayName = "";
                    if (!TextUtils.isEmpty(lookUpKey)) {
                        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookUpKey);
                        Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
                        if (contactUri != null) {
                            Cursor cursor = context.getContentResolver()
                                    .query(contactUri, new String[]{"display_name"}, null, null, null);
                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                                        displayName = cursor.getString(0);
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                        }
                    }
                    accountValues.put("display_name", displayName);

                    String accountName = acc.ACCOUNT_NAME;
                    // If decoding the account name fails, the raw value from the server is stored.
                    try {
                        accountName = new String(FrameCodec.toBytes(accountName), "UTF-8");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    accountValues.put("account_name", accountName);
                    accountValues.put("personal_message", personalMessage);
                    accountValues.put("raw_contact_id", deviceId);
                    accountValues.put("vivapin", vivaPin);
                    // Long.parseLong throws on a non-numeric value, and the catch below then drops
                    // this record without counting it.
                    accountValues.put("quadatro_id", Long.parseLong(acc.QUADATRO_ID));
                    // Status 4 is stored as 1 and any other status as 0, the same encoding
                    // syncSingleContact uses.
                    accountValues.put("relation_status", acc.RELATION_STATUS == 4 ? 1 : 0);
                    if (!accountExists) {
                        accountValues.put("_id", id);
                        newAccounts.add(accountValues);
                        saved++;
                    } else {
                        // An existing row is updated at once. It is also queued for the service
                        // with IS_UPDATE_ACCOUNTS, and _id is added only after the update, so the
                        // update itself never writes the id.
                        String[] whereArgs = {String.valueOf(id)};
                        ContactQuery.updateAccount(context, accountValues, "_id=?", whereArgs, id);
                        accountValues.put("_id", id);
                        updatedAccounts.add(accountValues);
                        saved++;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The flush check runs for every index, including skipped or failed records, so the
            // final batch is still sent when the last record is the current account or throws.
            if ((newAccounts.size() == 100 || i == accounts.size() - 1) && newAccounts.size() > 0) {
                try {
                    ContentValues[] newRows = newAccounts.toArray(new ContentValues[newAccounts.size()]);
                    context.getContentResolver().bulkInsert(AccountsContentProvider.CONTENT_URI, newRows);
                    sendSyncBroadcast(context);

                    Intent intent = new Intent(context, AddContactService.class);
                    intent.putExtra("Action", 2);
                    intent.putParcelableArrayListExtra("CONTACTS_TO_INSERT", newAccounts);
                    AppUtils.startAddContactService(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A fresh list is created for each batch because the previous one was handed
                    // to the service intent.
                    newAccounts = new ArrayList<>();
                    AppUtils.sleepQuietly(1000L);
                }
            }
            if ((updatedAccounts.size() == 100 || i == accounts.size() - 1) && updatedAccounts.size() > 0) {
                try {
                    sendSyncBroadcast(context);
                    Intent intent = new Intent(context, AddContactService.class);
                    intent.putExtra("Action", 2);
                    intent.putParcelableArrayListExtra("CONTACTS_TO_INSERT", updatedAccounts);
                    intent.putExtra("IS_UPDATE_ACCOUNTS", true);
                    AppUtils.startAddContactService(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    updatedAccounts = new ArrayList<>();
                    AppUtils.sleepQuietly(1000L);
                }
            }
        }

        // The user session is refreshed once, after all batches have been sent.
        UserSession.getSession(context).refreshSession(null);

        return saved;
    }

    /**
     * Sends a local broadcast on the action from R.string.broadcast_action with message_type 104.
     * It is delivered only inside this process, to receivers registered with
     * LocalBroadcastManager.
     */
    public static void sendSyncBroadcast(Context context) {
        Intent intent = new Intent(context.getString(R.string.broadcast_action));
        intent.putExtra("message_type", 104);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Creates a raw contact for an account under the app's sync account, with its name, membership
     * in the group from getDefaultGroupId, an optional photo and a profile row, all applied in one
     * batch whose result is returned. It needs NotificationHelper to return an account, whose name
     * is read directly.
     */
    public static List addRawContact(Context context, long accountId, String profileValue, String firstName,
            String lastName, String displayName, String detail1, String detail2, String detail3, String detail4,
            byte[] photo, long extraId, boolean isSync) {
        long defaultGroupId = getDefaultGroupId(context, NotificationHelper.getAccount(context));
        Account account = NotificationHelper.getAccount(context);
        BatchOperation batchOperation = new BatchOperation(context, context.getContentResolver());
        RawContactBuilder builder = RawContactBuilder.createRawContact(context, accountId, account.name, isSync,
                batchOperation);
        builder.withName(displayName, firstName, lastName).withGroupMembership(defaultGroupId);
        if (photo != null) {
            builder.withPhoto(photo);
        }
        builder.withProfile(accountId, profileValue);
        return batchOperation.apply();
    }

    /**
     * Reads the account's pin column on a background thread, then on the UI thread opens
     * QRCodeActivity with it, or shows a toast when the pin is empty.
     */
    public static void fetchPinAndShowQr(final Context context, long accountId) {
        new AsyncTask<Long, Void, String>() {
            @Override
            protected String doInBackground(Long... longs) {
                Cursor cursor = ContactQuery.queryAccounts(context, new String[]{"vivapin"}, "_id=?",
                        new String[]{String.valueOf(longs[0])}, null);
                String pinCode = cursor.moveToFirst() ? cursor.getString(0) : "";
                cursor.close();
                return pinCode;
            }

            @Override
            protected void onPostExecute(String pinCode) {
                if (!TextUtils.isEmpty(pinCode)) {
                    openQrCodeActivity(context, pinCode);
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_contact_has_no_available_pin),
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute(accountId);
    }

    /**
     * Returns the selection for accounts with _id above 0, profile_type 1, a linked raw contact,
     * relation_status 0, an id other than the current client's and no group flag. Example for
     * client 7: "_id > 0 AND profile_type = 1 AND raw_contact_id > 0 AND relation_status = 0 AND
     * _id != 7 AND isgroup != 'T' ".
     */
    public static StringBuilder buildValidContactsSelection() {
        Context context = AppUtils.getAppContext();
        return new StringBuilder().append("_id").append(" > 0 AND ").append("profile_type").append(" = 1 AND ")
                .append("raw_contact_id").append(" > 0 AND ").append("relation_status").append(" = ").append(0)
                .append(" AND ").append("_id").append(" != ").append(UserSession.getClientId(context))
                .append(" AND ").append("isgroup").append(" != 'T' ");
    }

    /**
     * Passes "PIN: " plus the pin, flattened to one line, as the "content" extra.
     */
    public static void openQrCodeActivity(Context context, String content) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("content", stripLineBreaks("PIN: " + content));
        context.startActivity(intent);
    }

    /**
     * Starts a background pass, unless one is still alive, that checks each linked account against
     * the device contacts and then matches app raw contacts to linked accounts. Accounts whose
     * number and email both vanished from the device are reported to the server and unlinked. App
     * raw contacts are queued for deletion or creation through AddContactService. Each pass hands
     * over to checkMobileChange at the end.
     */
    public static synchronized void checkLocalContacts(final Context context) {
        Thread current = syncThread;
        if (current != null && current.isAlive()) {
            return;
        }
        // checks the saved accounts against the device contacts
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps one second, then polls every 250 ms until no sync lock is held and
                    // neither a mobile check nor an insert is running; the condition is tested
                    // only after each sleep.
                    AppUtils.sleepQuietly(1000L);
                    do {
                        AppUtils.sleepQuietly(250L);
                    } while (SyncContactsTask.syncLock.isLocked() || ContactsSyncLock.lock.isLocked()
                            || mobileCheckRunning || insertRunning);
                    // Set only after the wait, so other code sees the flag only while accounts are
                    // being checked.
                    accountCheckRunning = true;
                    // cleanSql is the SQL expression AppUtils builds over data1, so stored numbers
                    // are compared in the same cleaned form as the search values.
                    String cleanSql = AppUtils.buildPhoneCleanSql("data1");
                    String deviceNumber = AppUtils.getPhoneNumberDigits(context);
                    String deviceNumberWithPlus = "+" + deviceNumber;
                    String deviceNumberWith00 = "00" + deviceNumber;
                    ArrayList<ContentValues> contentValuesAdd = new ArrayList<>();
                    ArrayList<Long> accountIdsToDelete = new ArrayList<>();
                    ArrayList<String> invalidRawIds = new ArrayList<>();
                    long timeStart = new Date().getTime();

                    // Covers only accounts linked to a device contact (raw_contact_id above 0),
                    // ordered by raw id.
                    Cursor accountsCursor = context.getContentResolver().query(AccountsContentProvider.CONTENT_URI,
                            new String[]{"raw_contact_id", "identifier"}, "raw_contact_id > ?", new String[]{"0"},
                            "raw_contact_id");
                    if (accountsCursor != null) {
                        try {
                            while (accountsCursor.moveToNext()) {
                                // At every 10th row and the last row, the invalid ids collected so
                                // far are sent and the pass pauses one second; every 100th row
                                // adds five seconds more. Example: 250 accounts flush at rows 0,
                                // 10 and so on up to 240, and at 249.
                                if (accountsCursor.getPosition() % 10 == 0 || accountsCursor.isLast()) {
                                    if (invalidRawIds.size() > 0) {
                                        deleteInvalidAccountsRawIds(context, invalidRawIds);
                                        invalidRawIds = new ArrayList<>();
                                    }
                                    AppUtils.sleepQuietly(1000L);
                                    new StringBuilder().append("checkVivaAccountsValidity: Checking, Position: ")
                                            .append(accountsCursor.getPosition());
                                }

                                if (accountsCursor.getPosition() > 0 && accountsCursor.getPosition() % 100 == 0) {
                                    AppUtils.sleepQuietly(5000L);
                                }

                                String accountRawId = accountsCursor.getString(0);
                                // Identifiers with more than two comma-separated parts are skipped
                                // and the account is kept.
                                String[] identifierSplit = accountsCursor.getString(1).split("[,]");
                                String email;
                                String number;
                                if (identifierSplit.length == 1) {
                                    if (identifierSplit[0].contains("@")) {
                                        email = identifierSplit[0];
                                        number = null;
                                    } else {
                                        number = identifierSplit[0];
                                        email = null;
                                    }
                                } else if (identifierSplit.length == 2) {
                                    if (identifierSplit[0].contains("@")) {
                                        email = identifierSplit[0];
                                        number = identifierSplit[1];
                                    } else {
                                        number = identifierSplit[0];
                                        email = identifierSplit[1];
                                    }
                                } else {
                                    continue;
                                }

                                // try an exact phone match, then the email
                                if (!TextUtils.isEmpty(number)) {
                                    // Five forms of the number are matched, with N the number
                                    // after AppUtils.stripCountryCode and D the digits from
                                    // getPhoneNumberDigits: N, "0"+N, "+"+D+N, "00"+D+N and D+N.
                                    // Any hit keeps the account.
                                    String cleanNumber = AppUtils.stripCountryCode(number, deviceNumber);
                                    String[] phoneProjection = {"_id"};
                                    // also search the international variants
                                    String phoneSelection = cleanSql + " = ? Or " +
                                            cleanSql + " = ? Or " +
                                            cleanSql + " = ? Or " +
                                            cleanSql + " = ? Or " +
                                            cleanSql + " = ?";
                                    String[] phoneSelectionArgs = {cleanNumber, "0" + cleanNumber, deviceNumberWithPlus + cleanNumber,
                                            deviceNumberWith00 + cleanNumber, deviceNumber + cleanNumber};

                                    Cursor phoneCursorCheck = context.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, phoneSelection,
                                            phoneSelectionArgs, null);
                                    if (phoneCursorCheck != null) {
                                        try {
                                            if (phoneCursorCheck.getCount() > 0) {
                                                continue;
                                            }
                                            // reset the device sync record
                                            ContentValues values = new ContentValues();
                                            values.put("data_version", 0L);
                                            values.put("version", "");
                                            // With no phone match, the account's sync row has
                                            // data_version set to 0 and version to "". If a row
                                            // was reset, the account is kept; only accounts with
                                            // no sync row go on to the email check.
                                            int updatedRows = context.getContentResolver().update(
                                                    ContactsDeviceSyncContentProvider.CONTENT_URI, values,
                                                    "phone_raw_contact_id = ?", new String[]{accountRawId});
                                            if (updatedRows > 0) {
                                                continue;
                                            }
                                        } finally {
                                            phoneCursorCheck.close();
                                        }
                                    }
                                }

                                // The email is matched with LIKE and no wildcards, which in SQLite
                                // compares the whole address, ignoring case for ASCII letters.
                                if (!TextUtils.isEmpty(email)) {
                                    Cursor emailCursor = context.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{"_id"},
                                            "data1 LIKE ?", new String[]{email}, null);
                                    if (emailCursor != null) {
                                        try {
                                            if (emailCursor.getCount() > 0) {
                                                continue;
                                            }
                                        } finally {
                                            emailCursor.close();
                                        }
                                    }
                                }

                                // An account that fails every check is marked invalid; an id
                                // already in the list is not added twice.
                                if (!invalidRawIds.contains(accountRawId)) {
                                    invalidRawIds.add(accountRawId);
                                }

                                // The last row flushes whatever its own check just added, since
                                // the flush at the top of that row ran before it.
                                if (accountsCursor.isLast() && invalidRawIds.size() > 0) {
                                    deleteInvalidAccountsRawIds(context, invalidRawIds);
                                }
                            }
                        } finally {
                            accountsCursor.close();
                        }
                    }

                    long executionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
                    new StringBuilder().append("checkVivaAccountsValidity: Checking FINISH; Total Execution Time: ")
                            .append(executionTime).append(" Seconds");

                    AppUtils.sleepQuietly(1000L);

                    long refreshStart = new Date().getTime();
                    String[] projection = {"_id", "display_name", "account_name", "raw_contact_id"};
                    // The second phase covers every account with raw_contact_id other than 0, so
                    // unlinked accounts (-1) are included.
                    Cursor refreshCursor = context.getContentResolver().query(AccountsContentProvider.CONTENT_URI,
                            projection, "raw_contact_id <> ?", new String[]{"0"}, "raw_contact_id");
                    if (refreshCursor != null) {
                        try {
                            while (refreshCursor.moveToNext()) {
                                long accountId = refreshCursor.getLong(0);
                                String displayName = refreshCursor.getString(1);
                                String accountName = refreshCursor.getString(2);
                                String accountRawId = refreshCursor.getString(3);
                                // An app raw contact that still exists for an unlinked account
                                // (-1) is queued for deletion; a linked account with no app raw
                                // contact is queued for creation with its id and names.
                                boolean hasRawContact = RawContactBuilder.hasRawContact(context, accountId, true);
                                if (hasRawContact) {
                                    if (accountRawId.equals("-1")) {
                                        accountIdsToDelete.add(accountId);
                                    }
                                } else if (!accountRawId.equals("-1")) {
                                    ContentValues values = new ContentValues();
                                    values.put("_id", accountId);
                                    values.put("display_name", displayName);
                                    values.put("account_name", accountName);
                                    contentValuesAdd.add(values);
                                }

                                if ((refreshCursor.getPosition() + 1) % 100 == 0 || refreshCursor.isLast()) {
                                    AppUtils.sleepQuietly(1000L);
                                    new StringBuilder()
                                            .append("checkVivaAccountsValidity: Refresh VivaContacts Position + 1: ")
                                            .append(refreshCursor.getPosition() + 1);
                                }
                            }
                        } finally {
                            refreshCursor.close();
                        }
                    }

                    // Both queues go to AddContactService in intents of at most 100 ids or rows,
                    // Action 3 for deletes and Action 2 for inserts, 250 ms apart.
                    if (accountIdsToDelete.size() > 0) {
                        int size = accountIdsToDelete.size();
                        ArrayList<Long> ids = new ArrayList<>();
                        for (int k = 0; k < size; k++) {
                            ids.add(accountIdsToDelete.get(k));
                            if ((k + 1) % 100 == 0 || k + 1 == size) {
                                long[] idArray = AppUtils.toLongArray(ids.toArray(new Long[ids.size()]));
                                Intent service = new Intent(context, AddContactService.class);
                                service.putExtra("Action", 3);
                                service.putExtra("CONTACTS_TO_DELETE", idArray);
                                AppUtils.startAddContactService(context, service);
                                ids = new ArrayList<>();
                                AppUtils.sleepQuietly(250L);
                            }
                        }
                    }

                    // The creation queue goes out in the same chunks of 100; each intent carries
                    // the values built in the second phase.
                    if (contentValuesAdd.size() > 0) {
                        int size = contentValuesAdd.size();
                        ArrayList<ContentValues> values = new ArrayList<>();
                        for (int k = 0; k < size; k++) {
                            values.add(contentValuesAdd.get(k));
                            if ((k + 1) % 100 == 0 || k + 1 == size) {
                                Intent service = new Intent(context, AddContactService.class);
                                service.putExtra("Action", 2);
                                service.putParcelableArrayListExtra("CONTACTS_TO_INSERT", values);
                                AppUtils.startAddContactService(context, service);
                                values = new ArrayList<>();
                                AppUtils.sleepQuietly(250L);
                            }
                        }
                    }

                    long refreshTime = AppUtils.elapsedSince(refreshStart, TimeUnit.SECONDS);
                    new StringBuilder()
                            .append("checkVivaAccountsValidity: Refresh VivaContacts Operation FINISH; Total Execution Time: ")
                            .append(refreshTime).append(" Seconds");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The thread reference is cleared first, so a new checkLocalContacts call can
                    // start once this block ends.
                    setSyncThread(null);
                    accountCheckRunning = false;
                    AppUtils.sleepQuietly(500L);
                    // If a mobile check is already running it is marked pending; otherwise
                    // checkMobileChange runs directly on this worker thread, which lets it do its
                    // work.
                    if (mobileCheckRunning) {
                        mobileCheckPending = true;
                    } else {
                        checkMobileChange(context);
                    }
                }
            }
        };

        // The field is set before start, so a second call in between already sees a live thread
        // and returns.
        syncThread = new Thread(runnable);
        syncThread.start();
    }

    /**
     * Removes spaces, then re-spaces values of 8 or 9 characters; other lengths are returned
     * without spaces. Examples: "12345678" gives "123 45 678", "123456789" gives "123 456 789" and
     * "12 34" gives "1234".
     */
    public static String formatPhoneNumberSpaced(String number) {
        String digits = number.replace(" ", "");
        int length = digits.length();
        StringBuilder sb = new StringBuilder();
        int[] spacePositions;
        if (length == 8) {
            spacePositions = new int[]{2, 4};
        } else if (length == 9) {
            spacePositions = new int[]{2, 5};
        } else {
            return digits;
        }
        int nextSpace = 0;
        for (int i = 0; i < length; i++) {
            sb.append(digits.charAt(i));
            // A space follows the characters at indexes 2 and 4 for 8 characters, or 2 and 5 for
            // 9; nextSpace moves to the next position after each one.
            if (nextSpace < spacePositions.length && i == spacePositions[nextSpace]) {
                sb.append(" ");
                nextSpace++;
            }
        }
        return sb.toString().trim();
    }

    /**
     * Below API 26 the launcher install broadcast is used; from API 26 on, ShortcutManager pins
     * the shortcut.
     */
    public static void addShortcut(Context context, ContactInfo2 contact) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            createLegacyShortcut(context, contact);
        } else {
            createContactShortcut(context, contact);
        }
    }

    /**
     * Starts a GroupSyncTask with no completion callback.
     */
    public static void startSyncTask(Context context, boolean syncFlag) {
        startSyncTaskWithCallback(context, syncFlag, null);
    }

    /**
     * Moves the sync accounts of the given device raw contacts to another raw contact with the same
     * number, or schedules the accounts for deletion when there is none.
     */
    public static void deleteContactsByRawContactIds(Context context, ArrayList<String> rawContactIds,
            boolean onlyAccounts) {
        // cleanVersion is the same cleaning expression as in checkLocalContacts, applied to the
        // stored number in the sync table's version column.
        long timeStart = new Date().getTime();
        String cleanVersion = AppUtils.buildPhoneCleanSql("version");
        Uri uriDeviceSync = ContactsDeviceSyncContentProvider.CONTENT_URI;
        Uri uriAccounts = AccountsContentProvider.CONTENT_URI;

        HashMap<String, ArrayList<Long>> rawIdToAccountIds = new HashMap<>();
        ArrayList<Long> deleteList = new ArrayList<>();
        ArrayList<Long> deleteListChunk = new ArrayList<>();
        String deviceNumber = AppUtils.getPhoneNumberDigits(context);
        String deviceNumberWithPlus = "+" + deviceNumber;
        String deviceNumberWith00 = "00" + deviceNumber;

        // map each raw contact id to its accounts
        Cursor cursor = context.getContentResolver().query(uriAccounts, new String[]{"raw_contact_id", "_id"},
                "raw_contact_id > ?", new String[]{"0"}, "raw_contact_id");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String rawContactId = cursor.getString(0);
                    long accountId = cursor.getLong(1);
                    if (!rawIdToAccountIds.containsKey(rawContactId)) {
                        rawIdToAccountIds.put(rawContactId, new ArrayList<Long>());
                    }
                    // One raw contact can hold several accounts, so each raw id maps to a list of
                    // account ids.
                    rawIdToAccountIds.get(rawContactId).add(accountId);
                }
            } finally {
                cursor.close();
            }
        }

        for (String rawId : rawContactIds) {
            if (rawIdToAccountIds.containsKey(rawId)) {
                // The version column of the raw contact's sync row holds its phone number; it is
                // the key for finding another raw contact with the same number.
                String version = "";
                Cursor versionCursor = context.getContentResolver().query(uriDeviceSync, new String[]{"version"},
                        "phone_raw_contact_id = ?", new String[]{rawId}, null);
                if (versionCursor != null) {
                    try {
                        if (versionCursor.getCount() > 0 && versionCursor.moveToFirst()) {
                            version = versionCursor.getString(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        versionCursor.close();
                    }
                }

                long newRawContactId = -1L;
                // Another sync row whose cleaned number matches one of the five forms used in
                // checkLocalContacts takes the accounts over, and the lowest _id wins. Without a
                // stored number, no match is tried.
                if (!TextUtils.isEmpty(version)) {
                    String cleanNumber = AppUtils.stripCountryCode(version, deviceNumber);
                    String selection = "phone_raw_contact_id <> ? AND " +
                            "(" + cleanVersion + " = ? Or " +
                            cleanVersion + " = ? Or " +
                            cleanVersion + " = ? Or " +
                            cleanVersion + " = ? Or " +
                            cleanVersion + " = ?" + ")";
                    String[] selectionArgs = {rawId, cleanNumber, "0" + cleanNumber, deviceNumberWithPlus + cleanNumber,
                            deviceNumberWith00 + cleanNumber, deviceNumber + cleanNumber};
                    Cursor matchCursor = context.getContentResolver().query(uriDeviceSync,
                            new String[]{"phone_raw_contact_id"}, selection, selectionArgs, "_id");
                    if (matchCursor != null) {
                        try {
                            if (matchCursor.getCount() > 0 && matchCursor.moveToFirst()) {
                                newRawContactId = matchCursor.getLong(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            matchCursor.close();
                        }
                    }
                }

                ContentValues values = new ContentValues();
                if (newRawContactId > -1L) {
                    // display name and lookup key of the new raw contact
                    Cursor phoneCursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name", "lookup"},
                            "raw_contact_id = ?", new String[]{String.valueOf(newRawContactId)}, null);
                    if (phoneCursor != null) {
                        try {
                            // If the device has no phone row for the matched raw contact, the move
                            // is dropped and the accounts are unlinked as if nothing had matched.
                            if (phoneCursor.moveToFirst()) {
                                values.put("display_name", phoneCursor.getString(0));
                                values.put("lookup_key", phoneCursor.getString(1));
                            } else {
                                newRawContactId = -1L;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            phoneCursor.close();
                        }
                    }
                }
                // Every account on the old raw id gets the new id, or -1 when there is none;
                // display_name and lookup_key are replaced only when the accounts move.
                values.put("raw_contact_id", newRawContactId);
                context.getContentResolver().update(uriAccounts, values, "raw_contact_id = ?", new String[]{rawId});

                ArrayList<Long> accountIds = rawIdToAccountIds.get(rawId);
                // Unlinked accounts are queued for deletion. Moved accounts are filed under the
                // new raw id, so if that id also appears later in rawContactIds, they move again.
                if (newRawContactId == -1L) {
                    deleteList.addAll(accountIds);
                } else {
                    rawIdToAccountIds.put(String.valueOf(newRawContactId), accountIds);
                }
                rawIdToAccountIds.remove(rawId);
            }

            // Unless onlyAccounts is set, the sync row is deleted for every listed id, including
            // ids with no accounts.
            if (!onlyAccounts) {
                context.getContentResolver().delete(uriDeviceSync, "phone_raw_contact_id = ?", new String[]{rawId});
            }
        }

        // Deletions go to AddContactService as Action 3 in chunks of 100. Example: 230 ids give
        // chunks of 100, 100 and 30.
        int partialSqlPosition = 0;
        for (Long id : deleteList) {
            deleteListChunk.add(id);
            partialSqlPosition++;
            if (partialSqlPosition % 100 == 0 || partialSqlPosition == deleteList.size()) {
                long[] deleteArray = AppUtils.toLongArray(deleteListChunk.toArray(new Long[deleteListChunk.size()]));
                Intent intent = new Intent(context, AddContactService.class);
                intent.putExtra("Action", 3);
                intent.putExtra("CONTACTS_TO_DELETE", deleteArray);
                AppUtils.startAddContactService(context, intent);
                deleteListChunk = new ArrayList<>();
            }
        }

        long executionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
        new StringBuilder().append("deleteContactsByRawContactIds: END; Total Execution Time: ").append(executionTime)
                .append(" Seconds");
    }

    /**
     * Runs a GroupSyncTask on the shared AsyncTask thread pool, so it can overlap with other
     * tasks, and calls callback from onSyncFinished when one is given.
     */
    public static void startSyncTaskWithCallback(Context context, boolean syncFlag, Runnable callback) {
        new GroupSyncTask(context, syncFlag) {
            @Override
            public void onSyncFinished() {
                if (callback != null) {
                    callback.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Tells the server to delete the listed raw contacts in batches of 50, and after each accepted
     * batch sets their accounts' raw_contact_id to -1. Each batch is tried three times, 1.5
     * seconds apart; if all three fail, the method returns false and later batches are not sent,
     * while earlier ones stay applied. An empty list returns true without any request.
     */
    public static boolean deleteInvalidAccountsRawIds(Context context, ArrayList<String> rawContactIds) {
        long timeStart = new Date().getTime();
        try {
            int contactsCount = rawContactIds.size();
            ArrayList<String> partialList = new ArrayList<>();
            TextSetting responseTS = new TextSetting();
            StringBuilder stringBuilder = new StringBuilder("");

            int partialSqlPosition = 0;
            while (partialSqlPosition < contactsCount) {
                String contactId = rawContactIds.get(partialSqlPosition);
                partialList.add(contactId);
                // Each id becomes one delete command followed by "|". Example: ids 5 and 9 give
                // ";37~5;36~D;|;37~9;36~D;|".
                stringBuilder.append(buildDeleteCommand(contactId));
                stringBuilder.append("|");
                partialSqlPosition++;

                // Sends when the count reaches a multiple of 50 or the end of the list. Example:
                // 120 ids go out as 50, 50 and 20.
                if (partialSqlPosition % 50 == 0 || partialSqlPosition == contactsCount) {
                    new StringBuilder().append("deleteInvalidAccountsRawIds: Current position = ")
                            .append(partialSqlPosition);
                    int i;
                    if (stringBuilder.length() > 0) {
                        String stringUrl = Uri.parse(GiphyConfig.baseUrl + "/?").buildUpon()
                                .appendQueryParameter("USERNAME", "YOUR_HTTP_USERNAME")
                                .appendQueryParameter("PASSWORD", "YOUR_HTTP_PASSWORD")
                                .appendQueryParameter("COMMAND_ID", "C_new")
                                .appendQueryParameter("TERMINAL_SERIAL", UserSession.getTerminalSerial(context))
                                .appendQueryParameter("CLIENT_ID", "" + UserSession.getClientId(context))
                                .appendQueryParameter("REQUESTED", "s")
                                .appendQueryParameter("FORWARD", "F").build().toString();

                        // The request goes to the base URL from the config class; a success
                        // unlinks just this batch's accounts and sends a sync broadcast.
                        for (i = 0; i < 3; i++) {
                            if (AppUtils.postPlainText(stringUrl, stringBuilder, responseTS)) {
                                // detach the accounts from the raw contacts
                                ContentValues values = new ContentValues();
                                values.put("raw_contact_id", -1);
                                String where = "raw_contact_id IN(" + AppUtils.makePlaceholders(partialList.size()) + ")";
                                String[] selectionArgs = partialList.toArray(new String[partialList.size()]);
                                context.getContentResolver().update(AccountsContentProvider.CONTENT_URI, values, where,
                                        selectionArgs);
                                sendSyncBroadcast(context);
                                AppUtils.sleepQuietly(25L);
                                break;
                            }
                            AppUtils.sleepQuietly(1500L);
                        }
                    } else {
                        i = 3;
                    }

                    // i reaches 3 only when no attempt succeeded; the exception ends the loop, so
                    // no later batch is sent.
                    if (i >= 3) {
                        throw new Exception("Operation Failed!");
                    }

                    stringBuilder = new StringBuilder("");
                    partialList = new ArrayList<>();
                }
            }

            long executionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
            new StringBuilder().append("deleteInvalidAccountsRawIds: SUCCESS; Total Execution Time: ")
                    .append(executionTime).append(" Seconds");
            return true;
        } catch (Exception e) {
            e.getMessage();
            long executionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
            new StringBuilder().append("deleteInvalidAccountsRawIds: FAILED; Total Execution Time: ")
                    .append(executionTime).append(" Seconds");
            return false;
        }
    }

    /**
     * Uploads device name rows to the server in batches of up to 2000, resuming after the last
     * data id saved in UserSession. It runs on the caller's thread and starts after a five-second
     * wait. The running and pending flags work as in insertNewPhoneContacts.
     */
    public static void uploadSyncInfo(final Context context) {
        if (syncInfoRunning) {
            syncInfoPending = true;
            return;
        }
        syncInfoRunning = true;
        syncInfoPending = false;
        final Runnable runnable = () -> {
            syncInfoRunning = false;
            if (syncInfoPending) {
                uploadSyncInfo(context);
            }
        };
        try {
            long clientId = UserSession.getClientId(context);
            long timeStart = new Date().getTime();
            String account = buildSyncAccountFilter(context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            NumericStringValue lastIdHolder = new NumericStringValue();
            // The wait comes before the saved id is read, so an id saved during the wait is still
            // used.
            AppUtils.sleepQuietly(5000L);
            lastIdHolder.setNumber(UserSession.getLastDataId(context));
            boolean orderSentSuccessfully = false;
            int successCount = 0;
            int attempt;
            // Each batch gets up to three immediate send attempts. A success saves the new last id
            // and waits 5 seconds plus 1.25 seconds per earlier success (5, 6.25, 7.5 and so on).
            // The loop ends when a batch comes back empty or all three attempts fail; after a
            // failure the saved id is unchanged, so a later run sends that batch again.
            do {
                StringBuilder fetchSql = buildContactInfoSql(context, account, lastIdHolder, clientId);
                if (TextUtils.isEmpty(fetchSql.toString())) {
                    break;
                }
                for (attempt = 0; attempt < 3; attempt++) {
                    if (sendContactsInfoChunk(context, fetchSql.toString(), clientId)) {
                        new StringBuilder().append("SyncInfo setLastDataId: ").append(lastIdHolder.getNumber());
                        UserSession.setLastDataId(context, lastIdHolder.getNumber());
                        AppUtils.sleepQuietly(successCount * 1250 + 5000);
                        successCount++;
                        orderSentSuccessfully = true;
                        break;
                    }
                }
            } while (attempt < 3);

            if (orderSentSuccessfully) {
                boolean success = sendContactsInfoChunk(context, "/*EOF*/", clientId);
                new StringBuilder().append("SyncInfo upload EOF for contacts info, result: ").append(success);
                prefs.edit().putBoolean("failedUploadEofContactInfo", !success).apply();
                UserSession.setEofUploaded(context, true);
            }

            long totalExecutionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
            new StringBuilder().append("SyncInfo FINISH; Total Execution Time: ").append(totalExecutionTime)
                    .append(" Seconds");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            runnable.run();
        }
    }

    /**
     * Same flow as deleteInvalidAccountsRawIds, but in batches of 125. After each accepted batch
     * it calls deleteContactsByRawContactIds, which moves accounts to another raw contact with the
     * same number or queues them for deletion; onlyAccounts is passed through. An empty list
     * returns true.
     */
    public static boolean deleteSyncContactsByRawContactIds(Context context, ArrayList<String> rawContactIds,
            boolean onlyAccounts) {
        long timeStart = new Date().getTime();
        try {
            int contactsCount = rawContactIds.size();
            ArrayList<String> partialList = new ArrayList<>();
            TextSetting responseTS = new TextSetting();
            StringBuilder stringBuilder = new StringBuilder("");

            int partialSqlPosition = 0;
            for (String contactId : rawContactIds) {
                partialList.add(contactId);
                stringBuilder.append(buildDeleteCommand(contactId));
                stringBuilder.append("|");
                partialSqlPosition++;

                // Example: 300 ids go out as 125, 125 and 50.
                if (partialSqlPosition % 125 == 0 || partialSqlPosition == contactsCount) {
                    new StringBuilder().append("deleteSyncContactsByRawContactIds: Current position = ")
                            .append(partialSqlPosition);

                    boolean success = false;
                    if (stringBuilder.length() > 0) {
                        String stringUrl = Uri.parse(GiphyConfig.baseUrl + "/?").buildUpon()
                                .appendQueryParameter("USERNAME", "YOUR_HTTP_USERNAME")
                                .appendQueryParameter("PASSWORD", "YOUR_HTTP_PASSWORD")
                                .appendQueryParameter("COMMAND_ID", "C_new")
                                .appendQueryParameter("TERMINAL_SERIAL", UserSession.getTerminalSerial(context))
                                .appendQueryParameter("CLIENT_ID", "" + UserSession.getClientId(context))
                                .appendQueryParameter("REQUESTED", "s")
                                .appendQueryParameter("FORWARD", "F").build().toString();

                        for (int i = 0; i < 3; i++) {
                            if (AppUtils.postPlainText(stringUrl, stringBuilder, responseTS)) {
                                success = true;
                                // Local rows change only for batches the server accepted, so a
                                // failed batch leaves its accounts and sync rows in place.
                                deleteContactsByRawContactIds(context, partialList, onlyAccounts);
                                sendSyncBroadcast(context);
                                AppUtils.sleepQuietly(25L);
                                break;
                            }
                            AppUtils.sleepQuietly(1500L);
                        }
                    }

                    if (!success) {
                        throw new Exception("Operation Failed!");
                    }
                    stringBuilder = new StringBuilder("");
                    partialList = new ArrayList<>();
                }
            }

            long executionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
            new StringBuilder().append("deleteSyncContactsByRawContactIds: SUCCESS; Total Execution Time: ")
                    .append(executionTime).append(" Seconds");
            return true;
        } catch (Exception e) {
            e.getMessage();
            long executionTime = AppUtils.elapsedSince(timeStart, TimeUnit.SECONDS);
            new StringBuilder().append("deleteSyncContactsByRawContactIds: FAILED; Total Execution Time: ")
                    .append(executionTime).append(" Seconds");
            return false;
        }
    }

    /**
     * Uploads the name rows of the listed raw contacts in one body after a 2.5-second wait. It
     * makes up to three attempts; on the first success it waits 2.5 seconds and sends the EOF
     * marker, as uploadSyncInfo does. Nothing is sent when no rows are found, and errors are only
     * printed.
     */
    public static void uploadContactsInfo(Context context, final ArrayList<String> rawContactIds) {
        try {
            long clientId = UserSession.getClientId(context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            AppUtils.sleepQuietly(2500L);

            StringBuilder fetchSql = buildContactInfoSqlForRawIds(context, rawContactIds, clientId);
            if (!TextUtils.isEmpty(fetchSql.toString())) {
                for (int j = 0; j < 3; j++) {
                    if (sendContactsInfoChunk(context, fetchSql.toString(), clientId)) {
                        AppUtils.sleepQuietly(2500L);
                        boolean success = sendContactsInfoChunk(context, "/*EOF*/", clientId);
                        new StringBuilder().append("SyncInfo upload EOF for contacts info, result: ").append(success);
                        prefs.edit().putBoolean("failedUploadEofContactInfo", !success).apply();
                        UserSession.setEofUploaded(context, true);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a raw contact of the app account for the given account id with its name, phone,
     * email, photo, profile row, note and group membership, in one batch. Empty values add no row.
     */
    public static void createContactOperations(Context context, long contactId, String accountName, String givenName,
            String familyName, String displayName, String phoneNumber, String email, byte[] photo, String profileName,
            String note, long groupId, boolean isSync) {
        BatchOperation batch = new BatchOperation(context, context.getContentResolver());
        RawContactBuilder builder = RawContactBuilder.createRawContact(context, contactId, accountName, isSync, batch)
                .withName(displayName, givenName, familyName);
        addDataRow(builder, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        addDataRow(builder, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.ADDRESS, email);
        addDataRow(builder, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Note.NOTE, note);
        // withProfile gets 0 as its id when profileName is empty, and the account id otherwise.
        builder.withPhoto(photo)
                .withProfile(TextUtils.isEmpty(profileName) ? 0 : contactId, profileName)
                .withGroupMembership(groupId);
        batch.apply();
    }

    /**
     * Queues one Data row with the given mimetype and one value column; a null or empty value adds
     * nothing.
     */
    static void addDataRow(RawContactBuilder builder, String mimeType, String column, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The builder's values are shared by every row it queues, so they are cleared first to
        // keep fields of the previous row out of this one.
        builder.values.clear();
        builder.values.put(column, value);
        builder.values.put(ContactsContract.Data.MIMETYPE, mimeType);
        builder.queueOperation();
    }

    /**
     * Returns the _id of the account's group titled "Default Group", creating the group if it is
     * missing. A null account returns 0 without a query.
     */
    public static long getDefaultGroupId(Context context, Account account) {
        ContentResolver contentResolver = context.getContentResolver();
        if (account == null) {
            return 0L;
        }
        Uri uri = ContactsContract.Groups.CONTENT_URI;
        Cursor query = contentResolver.query(uri, new String[]{"_id"}, "account_name=? AND account_type=? AND title=?",
                new String[]{account.name, account.type, "Default Group"}, null);
        long groupId;
        if (query != null) {
            try {
                groupId = query.moveToFirst() ? query.getLong(0) : 0L;
            } finally {
                query.close();
            }
        } else {
            groupId = 0L;
        }
        // 0 means no group was found, or the cursor was null; a group is inserted and its new id
        // taken from the returned URI.
        if (groupId == 0L) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("account_name", account.name);
            contentValues.put("account_type", account.type);
            contentValues.put("title", "Default Group");
            groupId = ContentUris.parseId(contentResolver.insert(uri, contentValues));
        }
        return groupId;
    }

    /**
     * Runs a SyncContactsTask for the raw ids and update map in serial order; the callback runs
     * only from onSuccess. An exception while starting the task is reported to Crashlytics and
     * printed.
     */
    public static void runContactUpdateTask(Context context, ArrayList<String> rawContactIds,
            HashMap<String, ContentValues> contactsUpdate, final Runnable refreshLocalContactsCallback) {
        try {
            new SyncContactsTask(context, rawContactIds, contactsUpdate) {
                @Override
                public void onSuccess() {
                    if (refreshLocalContactsCallback != null) {
                        refreshLocalContactsCallback.run();
                    }
                }
            }.executeSerially(Boolean.FALSE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a WHERE clause that drops contacts of device accounts whose type matches none of the
     * known prefixes and contains neither "android" nor "exchange"; rows with no account type
     * always pass. Example: one unknown type "org.foo" gives "( account_type is null or (
     * account_type != 'org.foo' )) ". With no unknown types the clause is "( account_type is null
     * or ( 1=1 )) ". An exception returns whatever text was built by then.
     */
    public static String buildSyncAccountFilter(Context context) {
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            ArrayList<String> prefixesOfValidAccounts = new ArrayList<>();

            prefixesOfValidAccounts.add("com.google");
            prefixesOfValidAccounts.add("com.sonyericsson");
            prefixesOfValidAccounts.add("com.android");
            prefixesOfValidAccounts.add("com.anddroid");
            prefixesOfValidAccounts.add("com.htc");
            prefixesOfValidAccounts.add("com.osp");
            prefixesOfValidAccounts.add("vnd.sec");
            prefixesOfValidAccounts.add("com.lge");
            prefixesOfValidAccounts.add("com.rim");
            prefixesOfValidAccounts.add("com.microsoft");
            prefixesOfValidAccounts.add("com.samsung");

            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccounts();

            // exclude the contacts of account types that are not in the known list
            for (int i = 0; i < accounts.length; i++) {
                boolean validAccount = false;
                String theType = accounts[i].type;

                for (String prefix : prefixesOfValidAccounts) {
                    // The "android" and "exchange" tests sit inside the prefix loop, so they mark
                    // a type valid on the first pass through it.
                    if (theType.startsWith(prefix) || theType.contains("android") || theType.contains("exchange")) {
                        validAccount = true;
                        break;
                    }
                }

                if (!validAccount) {
                    if (stringBuilder.length() != 0) {
                        stringBuilder.append(" AND ");
                    }
                    stringBuilder.append("account_type").append(" != '").append(escapeSqlText(accounts[i].type)).append("'");
                }
            }

            // "1=1" keeps the wrapped clause valid SQL when no account type is excluded.
            if (stringBuilder.length() == 0) {
                stringBuilder.append("1=1");
            }
            stringBuilder.insert(0, "( account_type is null or ( ");
            stringBuilder.append(" )) ");
        } catch (Exception ex) {
        }

        return stringBuilder.toString();
    }

    /**
     * Starts a SyncContactsTask only when UserSession.canSyncNow allows it, passing the three
     * flags unchanged; its onSuccess does nothing.
     */
    public static void startContactsCheck(Context context, boolean firstOption, boolean secondOption,
            boolean thirdOption) {
        try {
            if (UserSession.canSyncNow(context)) {
                new SyncContactsTask(context, firstOption, secondOption, thirdOption) {
                    @Override
                    public void onSuccess() {
                    }
                }.executeSerially(Boolean.FALSE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds INSERT text for android_contact_info from up to 2000 structured-name rows (mimetype
     * vnd.android.cursor.item/name) whose data id is above latestDataId, ordered by data id.
     * latestDataId moves forward with each row read, and uploadSyncInfo saves it after a
     * successful send. Returns an empty builder when no rows match or the cursor is null.
     */
    public static StringBuilder buildContactInfoSql(Context context, String account, NumericStringValue latestDataId,
            long clientId) {
        StringBuilder sb = new StringBuilder();

        Uri uri = ContactsContract.RawContactsEntity.CONTENT_URI;
        String[] projection = {"_id", "mimetype", ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3, "account_type", ContactsContract.Data.CONTACT_ID,
                ContactsContract.RawContactsEntity.DATA_ID};
        // The account clause is joined in as raw SQL; only the mimetype and the id bound are
        // passed as arguments.
        String selection = account + " AND mimetype = ? AND " + ContactsContract.RawContactsEntity.DATA_ID + " > ?";
        String[] selectionArgs = new String[]{"vnd.android.cursor.item/name", String.valueOf(latestDataId.getNumber())};

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                ContactsContract.RawContactsEntity.DATA_ID + " ASC LIMIT 2000");
        if (cursor != null) {
            String[] lookupProjection = {"lookup"};
            Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;

            while (cursor.moveToNext()) {
                try {
                    if (cursor.getPosition() % 1000 == 0) {
                        sb.append("INSERT INTO android_contact_info(CLIENT_ID,DEVICE_CONTACT_ID,MIME_TYPE,DATA_1,DATA_2,DATA_3,DATA_4,DATA_5,DATA_6,DATA_7,DATA_8,DATA_9,DATA_10,STARRED,ACCOUNT_TYPE,LINK_CONTACT_ID,LOOKUP_KEY) VALUES");
                    }

                    // Values follow the 17 columns: client id, the raw contact _id, mimetype,
                    // data1 to data3 quoted, eight empty strings for DATA_4 to DATA_10 and
                    // STARRED, the account type, the unquoted contact id and the lookup key.
                    sb.append("(");
                    sb.append(clientId).append(",");
                    sb.append(cursor.getLong(0)).append(",'");
                    sb.append(escapeSqlText(cursor.getString(1))).append("','");
                    sb.append((!TextUtils.isEmpty(cursor.getString(2)) ? cursor.getString(2).replace("'", "''") : "")).append("','");
                    sb.append((!TextUtils.isEmpty(cursor.getString(3)) ? cursor.getString(3).replace("'", "''") : "")).append("','");
                    sb.append((!TextUtils.isEmpty(cursor.getString(4)) ? cursor.getString(4).replace("'", "''") : "")).append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append(escapeSqlText(cursor.getString(5))).append("',");
                    sb.append(cursor.getLong(6));

                    String lookupKey;
                    // One extra query per row reads the contact's lookup key, and "" is used when
                    // the contact row is missing.
                    Cursor lookupCursor = context.getContentResolver().query(contactsUri, lookupProjection, "_id=?",
                            new String[]{String.valueOf(cursor.getLong(6))}, null);
                    if (lookupCursor != null) {
                        try {
                            lookupKey = lookupCursor.moveToFirst() ? lookupCursor.getString(0).replace("'", "''") : "";
                        } finally {
                            lookupCursor.close();
                        }
                    } else {
                        lookupKey = "";
                    }

                    sb.append(",'").append(lookupKey).append("'),");

                    // Same split as buildEmailsSql: a header every 1000 rows and ";" after each
                    // 1000th row.
                    if ((cursor.getPosition() + 1) % 1000 == 0) {
                        sb.replace(sb.length() - 1, sb.length(), ";");
                    }

                    // The holder is advanced only after the row's text is complete, so it always
                    // names the last row appended.
                    latestDataId.setNumber(cursor.getLong(7));

                    // Sleeps 100 ms after every 100 rows and at the last row, spreading out the
                    // per-row lookup queries.
                    if ((cursor.getPosition() + 1) % 100 == 0 || cursor.isLast()) {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            new StringBuilder().append("sync1 info count ").append(cursor.getCount()).append(" Length ").append(sb.length());
            if (!cursor.isClosed()) {
                cursor.close();
            }

            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ',') {
                sb.replace(sb.length() - 1, sb.length(), "");
            }
        }
        return sb;
    }

    /**
     * Writes each entry to the sync row with that _id; the values are the changed fields that
     * checkMobileChange collected.
     */
    public static void applyDeviceSyncUpdates(Context context, HashMap<String, ContentValues> updates) {
        for (Map.Entry<String, ContentValues> entry : updates.entrySet()) {
            String[] whereArgs = {entry.getKey()};
            context.getContentResolver()
                    .update(ContactsDeviceSyncContentProvider.CONTENT_URI, entry.getValue(), "_id = ?", whereArgs);
        }
    }

    /**
     * Same rows as buildContactInfoSql, but read from the Data table for the listed raw contacts,
     * with no limit and no resume id. Column 0 here is the Data row _id, not the raw contact id.
     */
    public static StringBuilder buildContactInfoSqlForRawIds(Context context, ArrayList<String> rawContactIds,
            long clientId) {
        StringBuilder sb = new StringBuilder();

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = {"_id", "mimetype", ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3, "account_type", ContactsContract.Data.CONTACT_ID};
        String selection = "mimetype = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " IN("
                + AppUtils.makePlaceholders(rawContactIds.size()) + ")";
        // The mimetype fills the first "?", and the raw ids fill the IN list in order.
        ArrayList<String> selectionArgsList = new ArrayList<>();
        selectionArgsList.add("vnd.android.cursor.item/name");
        selectionArgsList.addAll(rawContactIds);
        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                ContactsContract.Data._ID + " ASC");
        if (cursor != null) {
            String[] lookupProjection = {"lookup"};
            Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;

            while (cursor.moveToNext()) {
                try {
                    if (cursor.getPosition() % 1000 == 0) {
                        sb.append("INSERT INTO android_contact_info(CLIENT_ID, DEVICE_CONTACT_ID, MIME_TYPE, DATA_1, DATA_2, DATA_3, DATA_4, DATA_5, DATA_6, DATA_7, DATA_8, DATA_9, DATA_10, STARRED, ACCOUNT_TYPE, LINK_CONTACT_ID, LOOKUP_KEY) VALUES ");
                    }

                    sb.append("(");
                    sb.append(clientId).append(",");
                    sb.append(cursor.getLong(0)).append(",'");
                    sb.append(escapeSqlText(cursor.getString(1))).append("','");
                    sb.append((!TextUtils.isEmpty(cursor.getString(2)) ? cursor.getString(2).replace("'", "''") : "")).append("','");
                    sb.append((!TextUtils.isEmpty(cursor.getString(3)) ? cursor.getString(3).replace("'", "''") : "")).append("','");
                    sb.append((!TextUtils.isEmpty(cursor.getString(4)) ? cursor.getString(4).replace("'", "''") : "")).append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append("").append("','");
                    sb.append(escapeSqlText(cursor.getString(5))).append("',");
                    sb.append(cursor.getLong(6));

                    String lookupKey;
                    Cursor lookupCursor = context.getContentResolver().query(contactsUri, lookupProjection, "_id=?",
                            new String[]{String.valueOf(cursor.getLong(6))}, null);
                    if (lookupCursor != null) {
                        try {
                            lookupKey = lookupCursor.moveToFirst() ? lookupCursor.getString(0).replace("'", "''") : "";
                        } finally {
                            lookupCursor.close();
                        }
                    } else {
                        lookupKey = "";
                    }

                    sb.append(",'").append(lookupKey).append("'),");

                    if ((cursor.getPosition() + 1) % 1000 == 0) {
                        sb.replace(sb.length() - 1, sb.length(), ";");
                    }

                    if ((cursor.getPosition() + 1) % 100 == 0 || cursor.isLast()) {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            new StringBuilder().append("sync1 info count ").append(cursor.getCount()).append(" Length ").append(sb.length());
            if (!cursor.isClosed()) {
                cursor.close();
            }

            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ',') {
                sb.replace(sb.length() - 1, sb.length(), "");
            }
        }
        return sb;
    }

    /**
     * Queues a StatusUpdates insert that shows the contact's presence mode and message on its
     * device contact. It is added only when findPresenceDataId finds the profile Data row;
     * otherwise nothing is queued. The insert runs when the batch is applied.
     */
    public static void addPresenceOperation(Context context, ContactInfo2 contactInfo, BatchOperation operation) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        final long id = contactInfo.getId();
        final String number = contactInfo.getSortKey();
        final String message = contactInfo.getAlias();

        // The account id is passed as the Data row's data1 value, and 0 means no profile row
        // exists.
        long dataId = findPresenceDataId(resolver, id);

        if (dataId > 0L) {
            values.put("presence_data_id", dataId);
            values.put("status", message);
            // protocol -1 is the custom protocol, so custom_protocol supplies its name; im_account
            // takes the sort key (account_name in loadContact) and im_handle the account id.
            values.put("protocol", -1);
            values.put("custom_protocol", "Quadatro");
            values.put("im_account", number);
            values.put("im_handle", id);
            values.put("mode", contactInfo.getStatus());
            // status_res_package, icon and label point at this app's resources, so the status
            // shows the app's icon and name.
            values.put("status_res_package", context.getPackageName());
            values.put("status_icon", R.drawable.icon);
            values.put("status_label", R.string.app_name);

            operation.add(RawContactBuilder.newInsertOperation(ContactsContract.StatusUpdates.CONTENT_URI, false, true)
                    .withValues(values).build());
        }
    }

    /**
     * Returns the vCard text of the device contact with the given id, read through its lookup key.
     * Returns "" when the contact is missing or reading fails. If the query returns several rows,
     * the last one read wins.
     */
    public static String readVCard(Context context, long contactId) {
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(ContactsContract.Contacts.CONTENT_URI.toString() + "/" + String.valueOf(contactId)), null,
                null, null, null);
        String vcard = "";
        if (cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                    try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                            FileInputStream fis = afd.createInputStream()) {
                        // readStreamFully reads the whole vCard; the bytes are decoded with the
                        // platform default charset, which is UTF-8 on Android.
                        byte[] buf = readStreamFully(fis);
                        fis.read(buf);
                        vcard = new String(buf);
                    } catch (FileNotFoundException e) {
                        e.getMessage();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                } while (cursor.moveToNext());
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                cursor.close();
            }
        }
        return vcard;
    }

    /**
     * For accounts linked to the given raw contacts, re-reads each device contact's display name
     * through the stored lookup key and writes changed names to the account row. Changed rows go
     * to AddContactService as updates, and a sync broadcast is sent in every case.
     */
    public static void updateDisplayNamesFromContacts(final Context context, ArrayList<String> rawContactIds) {
        ArrayList<ContentValues> updateValues = new ArrayList<>();
        Uri uriContacts = AccountsContentProvider.CONTENT_URI;
        String[] projection = {"_id", "account_name", "identifier", "raw_contact_id", "display_name", "lookup_key"};
        String selection = "raw_contact_id IN (" + AppUtils.makePlaceholders(rawContactIds.size()) + ")";
        String[] selectionArgs = rawContactIds.toArray(new String[0]);
        Cursor accountsCursor = context.getContentResolver().query(uriContacts, projection, selection, selectionArgs, null);
        if (accountsCursor != null) {
            try {
                if (accountsCursor.moveToFirst()) {
                    do {
                        long accountId = accountsCursor.getLong(0);
                        String accountName = accountsCursor.getString(1);
                        String displayName = accountsCursor.getString(4);
                        String lookUpKey = accountsCursor.getString(5);
                        // The account's stored lookup key is resolved to the current contact URI;
                        // a key that no longer resolves skips that account.
                        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookUpKey);
                        Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
                        if (contactUri != null) {
                            ContentValues contentValues = new ContentValues();
                            Cursor cursor = context.getContentResolver()
                                    .query(contactUri, new String[]{"display_name"}, null, null, null);
                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst()) {
                                        String displayNameNew = cursor.getString(0);
                                        // Only a name that differs from the stored one causes a
                                        // write and a service update.
                                        if (!displayNameNew.equals(displayName)) {
                                            contentValues.put("display_name", displayNameNew);
                                            String[] whereArgs = {String.valueOf(accountId)};
                                            // A copy is written, so the _id and account_name added
                                            // next go only into the service payload, not into the
                                            // update.
                                            context.getContentResolver().update(AccountsContentProvider.CONTENT_URI,
                                                    new ContentValues(contentValues), "_id = ?", whereArgs);
                                            contentValues.put("_id", accountId);
                                            contentValues.put("account_name", accountName);
                                            updateValues.add(contentValues);
                                        }
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                        }
                    } while (accountsCursor.moveToNext());
                }
            } finally {
                accountsCursor.close();
            }
        }

        // The service gets one intent with every changed account, marked IS_UPDATE_ACCOUNTS.
        if (updateValues.size() > 0) {
            Intent intent = new Intent(context, AddContactService.class);
            intent.putExtra("Action", 2);
            intent.putParcelableArrayListExtra("CONTACTS_TO_INSERT", updateValues);
            intent.putExtra("IS_UPDATE_ACCOUNTS", true);
            AppUtils.startAddContactService(context, intent);
        }

        sendSyncBroadcast(context);
    }

    /**
     * Builds the delete command for one raw contact from two code and value pairs joined by
     * separatorChar. Example: "42" gives ";37~42;36~D;".
     */
    public static String buildDeleteCommand(String rawContactId) {
        String command = ";37" + separatorChar + rawContactId;
        return command + ";36" + separatorChar + "D;";
    }

    /**
     * Doubles single quotes so text fits inside an SQL string literal; null is returned as null.
     */
    private static String escapeSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Collects presence inserts for all contacts into one batch and applies it once; contacts with
     * no profile row add nothing.
     */
    public static void updatePresenceBatch(Context context, Collection<ContactInfo2> contacts) {
        ContentResolver resolver = context.getContentResolver();
        BatchOperation operation = new BatchOperation(context, resolver);

        for (ContactInfo2 contact : contacts) {
            addPresenceOperation(context, contact, operation);
        }

        operation.apply();
    }

    /**
     * One row of either the device phone table or the device-sync table. contactId is the phone
     * data row id. version holds the number for device rows and the stored version for sync rows,
     * and phoneRecordId holds the contact's last-updated timestamp.
     */
    public static class SyncRecord {
        public String contactId;
        public int dataVersion;
        public String version;
        public String rawContactId;
        public long phoneRecordId;

        public SyncRecord(String contactId, int dataVersion, String version, String rawContactId, long phoneRecordId) {
            this.contactId = contactId;
            this.dataVersion = dataVersion;
            this.version = version;
            this.rawContactId = rawContactId;
            this.phoneRecordId = phoneRecordId;
        }
    }

    /**
     * Block actions checked by canChangeBlockStatus and mapped to the blocked and reported flags
     * in requestBlockChangeWithReason.
     */
    public enum BlockAction {
        UNBLOCK,
        BLOCK,
        BLOCK_AND_REPORT;

        /**
         * Returns a new array on each call, so callers may change it without affecting others.
         */
        public static BlockAction[] allActions() {
            return new BlockAction[]{UNBLOCK, BLOCK, BLOCK_AND_REPORT};
        }
    }

    /**
     * Block flow callbacks. onRequestDone and onDialogDismissed follow the server call; onCancel
     * and onDismiss come from the confirm dialog.
     */
    public interface BlockCallback {
        /**
         * Called on the worker thread after the server call and before the progress dialog closes;
         * it is skipped when the activity is finishing.
         */
        void onRequestDone(boolean success);

        /**
         * Called on the UI thread after the progress dialog is dismissed, with the same result.
         */
        void onDialogDismissed(boolean success);

        /**
         * Called when the negative button of the confirm dialog is pressed.
         */
        void onCancel();

        /**
         * Called whenever the confirm dialog closes, including after either button.
         */
        void onDismiss();
    }

    public abstract static class ContactColumns {
        /**
         * Projection of the _id column alone, used by findPresenceDataId.
         */
        public static final String[] idProjection = {"_id"};
    }

    public interface SyncCallback {
        /**
         * whether to run the callback on the ui thread or in the background
         */
        boolean runsOnUiThread();

        /**
         * Receives the values that were written, which include _id only when the row was inserted.
         */
        void onSynced(ContentValues contact);

        /**
         * Returning true skips both the update and the insert; the callback still runs afterward.
         */
        boolean shouldSkipInsert();

        /**
         * Called after three failed fetch attempts; nothing was written.
         */
        void onFailed();
    }
}
