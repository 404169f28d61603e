/*
 * Reads and writes chat messages, accounts, conversations, status texts, transactions and wallets
 * through the app's content providers, and turns message rows into ChatMessage objects.
 * loadMessages, getMessage and getMessages map each row of MessengerAdapter.MESSAGE_COLUMNS to a
 * Message2 by fixed column positions, so reordering that projection changes every one of them.
 * Paging in loadMessages relies on countMessages and getMessagePosition using the same filter as
 * the page query, which messageWhere supplies for both helpers. Instance methods work through the
 * application context held by the shared instance from getInstance. saveAccountAsync does its
 * provider work on a background thread and reports back on the main thread.
 */
package app.data;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.messenger.MessengerActivityBase;
import com.quadatro.viva.activities.messenger.MessengerAdapter;
import com.quadatro.viva.activities.messenger.NewChatActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.database.StatusContentProvider;
import com.quadatro.viva.database.TransactionsContentProvider;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.objects.Transaction2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only the application context, and every read or write goes through its ContentResolver, so
 * no cursor or row data is kept between calls.
 */
public class ChatRepository {
    /**
     * Created by the first getInstance call and reused after that; because it holds only the
     * application context, keeping it in a static field retains no Activity.
     */
    public static ChatRepository instance;
    public Context context;

    /**
     * Lets callers of insertAccountWithCallback or saveAccountAsync learn that the background
     * account save has finished; onComplete runs from onPostExecute after all provider work, and
     * anything it throws is swallowed.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Stores the application context rather than the one passed in, so the repository can outlive
     * the Activity or Service that first created it.
     */
    public ChatRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The message filter of getMessagePosition and countMessages, which must match the one in
     * loadMessages so the positions agree. Type 25 rows are hidden only when the caller is a
     * NewChatActivity or a MessengerActivityBase other than GroupsActivity.
     */
    private static String messageWhere(Context context) {
        return (context instanceof NewChatActivity || (context instanceof MessengerActivityBase && !(context instanceof GroupsActivity))) ? "account_id = ?  AND message_type != 25" : "account_id = ?";
    }

    /**
     * Returns the zero-based index of the message among the account's rows, filtered by
     * messageWhere and taken in ascending _id order, or -1 when the id is absent or the query
     * returns null. It scans row by row until it finds a match, so the cost grows with the length
     * of the history. Example: rows with _id 10, 12 and 15 and an lMessageID of 15 give 2.
     */
    public static int getMessagePosition(Context context, long lSourceID, long lMessageID) {
        Uri uri = ChatsContentProvider.CONTENT_URI;
        String whereStatement = messageWhere(context);
        String[] whereStatementArguments = {String.valueOf(lSourceID)};
        int nPosition = -1;

        // Only _id is projected because the scan needs nothing else; the ascending order must stay
        // the same as in loadMessages so that an index found here refers to the same row there.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, whereStatement,
                whereStatementArguments, "_id ASC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getLong(0) == lMessageID) {
                        nPosition = cursor.getPosition();
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return nPosition;
    }

    /**
     * Returns the shared repository and creates it from the given context only on the first call;
     * contexts passed on later calls are ignored.
     */
    public static ChatRepository getInstance(Context context) {
        if (instance == null)
            instance = new ChatRepository(context);
        return instance;
    }

    /**
     * Loads one page of messages for the chat screen that called it, taking the account, the
     * filter and the page size from the activity type, and throws for a null or unsupported
     * activity. With loadMoreMessages set, it pages back from the oldest message the adapter
     * already shows, and it returns an empty list when that message is null. Rows come back oldest
     * first. A timed message of direction 0 can have its start date stamped and written back while
     * it is loaded.
     */
    public static ArrayList loadMessages(Activity activity, boolean loadMoreMessages) {

        long lSourceID;
        int nMaxMessages, nTotalMessages, nOffsetCount;
        Cursor cursor;

        String strWhere = "", strOffset = "";
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        ChatMessage oMessage;
        ContentResolver contentResolver;

        if (activity != null) {
            // This test runs first and excludes GroupsActivity so that a groups screen falls
            // through to its own branch; the where strings here must stay equal to the ones
            // messageWhere builds.
            if (activity instanceof MessengerActivityBase && !(activity instanceof GroupsActivity)) {
                MessengerActivityBase messengerActivity = (MessengerActivityBase) activity;
                lSourceID = messengerActivity.getContact().getId();
                strWhere = "account_id = ?  AND message_type != 25";
                nMaxMessages = messengerActivity.getMaxMessages();
            } else if (activity instanceof NewChatActivity) {
                NewChatActivity newInstantActivity = (NewChatActivity) activity;
                lSourceID = newInstantActivity.contact.getId();
                strWhere = "account_id = ?  AND message_type != 25";
                nMaxMessages = newInstantActivity.maxMessages;
            } else if (activity instanceof GroupsActivity) {
                GroupsActivity groupsActivity = (GroupsActivity) activity;
                lSourceID = groupsActivity.contact.getId();
                strWhere = "account_id = ?";
                nMaxMessages = groupsActivity.maxMessages;
            } else {
                throw new RuntimeException("Invalid!");
            }
        } else {
            throw new RuntimeException("Null!");
        }

        // The count uses the same account filter as the page query but not the _id bound that is
        // added when loading more.
        nTotalMessages = countMessages(activity, lSourceID);
        // The offset skips the oldest rows so the page sits at the newest end of the account's
        // history. For example, 50 rows with a maximum of 20 give OFFSET 30 together with LIMIT
        // 20. When the total does not exceed the maximum, there is no offset.
        nOffsetCount = (nTotalMessages > nMaxMessages) ? (nTotalMessages - nMaxMessages) : 0;
        strOffset = (nTotalMessages > nMaxMessages) ? (" OFFSET " + nOffsetCount) : "";
        contentResolver = activity.getContentResolver();

        if (loadMoreMessages) {
            // only messages older than the first one already shown
            strWhere += " AND _id < ?";
        }

        //get previous chat messages
        ArrayList<String> lstStrArgs = new ArrayList<>();
        lstStrArgs.add(String.valueOf(lSourceID));

        // The anchor is the oldest message already in the adapter, and its id fills the second
        // placeholder added above. The NewChatActivity adapter is read at index 1 rather than 0.
        if (loadMoreMessages) {
            ChatMessage oGlobalMessage = null;
            if (activity instanceof MessengerActivityBase)
                oGlobalMessage = ((MessengerActivityBase) activity).getMessagesAdapter().getItem(0);
            else if (activity instanceof NewChatActivity)
                oGlobalMessage = ((NewChatActivity) activity).messagesAdapter.getMessageAt(1);
            else
                oGlobalMessage = ((GroupsActivity) activity).messagesAdapter.getItem(0);

            // Without an anchor there is nothing to page back from, so the method returns an empty
            // list instead of querying with a missing argument.
            if (oGlobalMessage == null)
                return new ArrayList<>();

            lstStrArgs.add(String.valueOf(oGlobalMessage.getId()));
        }

        // The argument list grows to two entries only in the load-more case, which keeps it in
        // step with the number of placeholders in strWhere.
        String strArgs[] = new String[lstStrArgs.size()];
        strArgs = lstStrArgs.toArray(strArgs);

        // The page size and offset are appended to the ORDER BY text because the resolver query
        // has no separate limit parameter, so they take effect only if the provider passes the
        // sort order into its SQL unchanged.
        String strOrderBy = "_id ASC LIMIT " + nMaxMessages + strOffset;
        cursor = contentResolver.query(ChatsContentProvider.CONTENT_URI, MessengerAdapter.MESSAGE_COLUMNS, strWhere, strArgs, strOrderBy);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                Date chatDate;
                long lChatID, lSourceID2, lDeviceTimeStamp, lMediaStatus, lMediaLength, lReplyID,
                        lExtInfoUniqueID, lMessageSeqNr, lChatLastSync, lChatExpiresAt;
                int nSendingType, nChatType, nMessageStatus, nDirection, nFavorite, nResultCount;
                String sMessage, strMessageLocation, strExtraInfoPhone, strSecondaryText, strExtraInfo, strContactsDetails;
                byte[] byThumbnail;

                // Columns are read by position in MessengerAdapter.MESSAGE_COLUMNS, not by name,
                // so reordering that array silently changes every field below; positions 20 and 21
                // are not read here.
                lChatID = cursor.getLong(0);
                lSourceID2 = cursor.getLong(1);
                nChatType = cursor.getInt(3);
                nResultCount = cursor.getInt(11);
                lDeviceTimeStamp = cursor.getLong(4);
                sMessage = cursor.getString(5);
                nDirection = cursor.getInt(2);
                nMessageStatus = cursor.getInt(6);
                lExtInfoUniqueID = cursor.getLong(7);
                byThumbnail = cursor.getBlob(8);
                lMediaStatus = cursor.getInt(9);
                lMediaLength = cursor.getLong(10);
                strMessageLocation = cursor.getString(13);
                strExtraInfoPhone = cursor.getString(14);
                lReplyID = cursor.getLong(12);
                strSecondaryText = cursor.getString(15);
                lMessageSeqNr = cursor.getLong(16);
                nSendingType = cursor.getInt(17);
                strExtraInfo = cursor.getString(18);
                strContactsDetails = cursor.getString(19);
                lChatLastSync = cursor.getLong(22);
                lChatExpiresAt = cursor.getLong(23);
                nFavorite = cursor.getInt(24);

                chatDate = new Date();
                chatDate.setTime(lDeviceTimeStamp);

                // Message2 takes the core fields, and the setters below fill in the rest. Several
                // columns go to setters with unrelated names: column 14 to setProgrammedMessage,
                // 12 to setSourceId, 11 to setShowDate, 16 to setMediaDuration and 19 to
                // setMediaText.
                oMessage = new Message2(lSourceID2, nDirection, nChatType,
                        sMessage, chatDate, nMessageStatus, lExtInfoUniqueID, byThumbnail, (int) lMediaStatus,
                        lMediaLength, strMessageLocation);
                oMessage.setId(lChatID);
                oMessage.setProgrammedMessage(strExtraInfoPhone);
                oMessage.setSourceId(lReplyID);

                oMessage.setShowDate(nResultCount);
                oMessage.setExtraText(strSecondaryText);

                oMessage.setMediaDuration(lMessageSeqNr);
                oMessage.setSendingType(nSendingType);
                oMessage.setExtraInfo(strExtraInfo);
                oMessage.setMediaText(strContactsDetails);

                //set schedule details
                oMessage.setScheduledChatDuration(lChatLastSync);
                oMessage.setScheduledChatStartDate(lChatExpiresAt);

                // start the timer of a received timed message the first time it is loaded
                if (lChatLastSync > 0 && lChatExpiresAt == 0 && nDirection == 0 && nMessageStatus != 0) {
                    oMessage.setScheduledChatStartDate(new Date().getTime());
                    ChatRepository.getInstance(activity).updateMessage(oMessage);
                }

                oMessage.setFavorite(nFavorite);
                // A message equal to one already collected, as judged by ChatMessage.equals, is
                // skipped.
                if (!chatMessages.contains(oMessage))
                    chatMessages.add(oMessage);
            }
            cursor.close();
        }
        return chatMessages;
    }

    /**
     * Saves the account in the background without rewriting chat rows and without a callback; the
     * method returns before the insert has happened.
     */
    public static void insertAccount(Context context, ContentValues oData) {
        saveAccountAsync(context, oData, false /*notifyChats*/, null);
    }

    /**
     * Works like insertAccount, except that callback.onComplete runs on the main thread once the
     * save has finished.
     */
    public static void insertAccountWithCallback(Context context, ContentValues oData, CompletionCallback callback) {
        saveAccountAsync(context, oData, false /*notifyChats*/, callback);
    }

    /**
     * Normalises the account values and inserts them on a background thread. It fills
     * raw_contact_id and display_name from the device contacts when they are absent, resolves and
     * checks a lookup key, and inserts the row. It can also rewrite the text of the account's type
     * 100 and 101 chat rows to the contact name and start the add-contact service. The
     * ContentValues passed in is changed in place.
     */
    public static void saveAccountAsync(
            final Context context,
            final ContentValues oData,
            final boolean notifyChats,
            final CompletionCallback callback) {

        new AsyncTask<ContentValues, Void, Void>() {

            @Override
            protected Void doInBackground(ContentValues... params) {

                // This is the same object the caller passed to runTask, so every put and remove
                // below also changes the caller's ContentValues.
                ContentValues oData = params[0];
                String strContactName = "";
                String strNumber = "";
                String strLookup = "";

                if (oData.containsKey("display_name")) {
                    strContactName = oData.getAsString("display_name");
                }
                if (oData.containsKey("identifier")) {
                    strNumber = oData.getAsString("identifier");
                }
                // An empty lookup_key counts as missing, so the number lookup further down can
                // supply one.
                if (oData.containsKey("lookup_key") && !(TextUtils.isEmpty(oData.getAsString("lookup_key")))) {
                    strLookup = oData.getAsString("lookup_key");
                }

                // The device contacts are searched by identifier only when no raw_contact_id was
                // supplied. A found id above 0 is stored, and a non-empty name returned through
                // ccd replaces both the given display_name and strContactName.
                if (!oData.containsKey("raw_contact_id")) {
                    TextSetting ccd = new TextSetting();
                    long raw_contact_id = ContactSyncUtils.findRawContactIdByIdentifier(context,
                            strNumber, ccd);
                    if (raw_contact_id > 0) {
                        oData.put("raw_contact_id", raw_contact_id);
                        if (!TextUtils.isEmpty(ccd.getText())) {
                            if (oData.containsKey("display_name"))
                                oData.remove("display_name");
                            oData.put("display_name", ccd.getText());
                            strContactName = oData.getAsString("display_name");
                        }
                    }
                }

                // A number with no usable lookup key gets one from ContactSyncUtils; if that comes
                // back empty, strLookup stays empty and the check below is skipped.
                if (!TextUtils.isEmpty(strNumber) && TextUtils.isEmpty(strLookup)) {
                    strLookup = ContactSyncUtils.findLookupKey(context, strNumber);
                }

                // The key is stored only if ContactsContract.Contacts.lookupContact resolves it to
                // a contact. Otherwise strLookup is cleared, which later skips the add-contact
                // step, while any lookup_key already in oData stays as it was.
                if (!TextUtils.isEmpty(strLookup)) {
                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, strLookup);
                    Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);

                    if (contactUri != null) {
                        oData.put("lookup_key", strLookup);
                    } else {
                        strLookup = "";
                    }
                }

                // When the key is present, an empty display_name is removed and strContactName is
                // written back, so the key survives only when a non-empty name is known.
                if (oData.containsKey("display_name")) {
                    if (TextUtils.isEmpty(oData.getAsString("display_name"))) {
                        oData.remove("display_name");
                    }
                    if (!TextUtils.isEmpty(strContactName))
                        oData.put("display_name", strContactName);
                }

                // The row is inserted first. lID comes from the _id the caller supplied, not from
                // the returned URI, and is null when no _id was given.
                Uri uri = context.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, oData);
                Long lID = oData.getAsLong("_id");
                Cursor chatCursor;

                // Runs only when notifyChats is true and a name is known. Every type 100 or 101
                // row whose source_id is this account gets its message text set to the name, and
                // all the updates go in one applyBatch call whose failure is ignored.
                if (!TextUtils.isEmpty(strContactName) && notifyChats) {
                    chatCursor = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                            new String[]{"_id", "message_type"},
                            "source_id=? AND (message_type =?  OR message_type =?)",
                            new String[]{String.valueOf(lID), String.valueOf(100), String.valueOf(101)},
                            null);

                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    while (chatCursor.moveToNext()) {
                        long lMessageID = chatCursor.getLong(0);
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newUpdate(ChatsContentProvider.CONTENT_URI)
                                .withSelection("_id=?", new String[]{String.valueOf(lMessageID)});

                        builder.withValue("message", strContactName)
                                .withYieldAllowed(true);
                        ops.add(builder.build());
                    }
                    chatCursor.close();
                    try {
                        context.getContentResolver().applyBatch("com.quadatro.viva.chat_log.contentprovider", ops);
                    } catch (Throwable t) {
                    }
                }

                // The last path segment of the insert URI is parsed as a number. A negative value
                // makes the code update the existing row with the supplied _id instead, setting
                // relation_status to 0 when a display_name is present.
                if (uri != null) {
                    String[] arrPath = uri.toString().split("[/]");
                    if (arrPath.length > 0) {

                        if (Long.parseLong(arrPath[arrPath.length - 1]) < 0) {
                            if (oData.containsKey("display_name")) {
                                if (TextUtils.isEmpty(oData.getAsString("display_name"))) {
                                    oData.remove("display_name");
                                }
                                if (!TextUtils.isEmpty(strContactName.trim())) {
                                    oData.put("display_name", strContactName);
                                }
                                oData.put("relation_status", 0);
                            }

                            // lookup_key is left out of this update, so the existing row keeps its
                            // stored key on this path; _id is removed next because it serves as
                            // the selection, not as a value to write.
                            oData.remove("lookup_key");

                            if (lID != null) {
                                oData.remove("_id");
                                context.getContentResolver().update(AccountsContentProvider.CONTENT_URI, oData,
                                        "_id=?", new String[]{String.valueOf(lID)});
                            }
                        }

                        // The add-contact service starts only when a checked lookup key and a name
                        // are both known. The name is split on single spaces: "First Last" gives
                        // GIVEN_NAME First and FAMILY_NAME Last, while a three-word name gives
                        // only its first word and an empty FAMILY_NAME.
                        if (!TextUtils.isEmpty(strLookup) && !TextUtils.isEmpty(strContactName)) {
                            String sArr[] = strContactName.split("[ ]");
                            // The identifier is split on commas. With two parts, the part
                            // containing @ goes to ADDRESS and the other to NUMBER, and the second
                            // part is taken as the address when the first has no @. With any other
                            // count, only the first part is used: ADDRESS if it contains @, NUMBER
                            // otherwise.
                            String sNumberArr[] = strNumber.split(",");
                            String strEmail = "", strPhone = "";
                            if (sNumberArr.length == 2) {
                                if (sNumberArr[0].contains("@")) {
                                    strEmail = sNumberArr[0];
                                    strPhone = sNumberArr[1];
                                } else {
                                    strEmail = sNumberArr[1];
                                    strPhone = sNumberArr[0];
                                }
                            } else {
                                if (sNumberArr[0].contains("@")) {
                                    strEmail = sNumberArr[0];
                                } else {
                                    strPhone = sNumberArr[0];
                                }
                            }
                            Intent intent = AppUtils.createAddContactIntent(context);
                            intent.putExtra("Action", 1);
                            intent.putExtra("_id", lID);
                            intent.putExtra("account_name",
                                    oData.getAsString("account_name"));
                            intent.putExtra("GIVEN_NAME", sArr[0]);
                            intent.putExtra("FAMILY_NAME", (sArr.length == 2) ? sArr[1] : "");
                            intent.putExtra("DISPLAY_NAME", strContactName);
                            intent.putExtra("ADDRESS", strEmail);
                            intent.putExtra("NUMBER", strPhone);
                            AppUtils.startAddContactService(context, intent);
                        }
                    }
                }

                return null;
            }

            // Runs on the main thread after doInBackground returns; a callback that throws is
            // swallowed so it cannot crash the UI thread.
            @Override
            protected void onPostExecute(Void aVoid) {
                if (callback != null) {
                    try {
                        callback.onComplete();
                    } catch (Throwable ignored) {
                    }
                }
            }

            // Uses the thread pool executor, so saves run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            void runTask(ContentValues... args) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            }
        }.runTask(oData);
    }

    /**
     * Updates the accounts matched by where and strArgs, after side effects keyed by lUniqueID. A
     * non-empty display_name rewrites the message text of that account's type 100 and 101 chat
     * rows. A new lookup_key can start the add-contact service when the stored key is empty and
     * the new one resolves to a device contact. Returns the number of rows updated.
     */
    public static int updateAccount(Context context, ContentValues oData, String where, String[] strArgs, long lUniqueID) {
        if (oData.containsKey("display_name")) {
            String strContactName = oData.getAsString("display_name");

            // An empty name is removed rather than written, so this update never blanks a stored
            // display_name.
            if (TextUtils.isEmpty(strContactName)) {
                oData.remove("display_name");
            } else {
                Uri uri = ChatsContentProvider.CONTENT_URI;
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{"_id", "message_type"},
                        "source_id =? AND (message_type =? OR message_type =?)",
                        new String[]{String.valueOf(lUniqueID), String.valueOf(100), String.valueOf(101)},
                        null);

                if (cursor != null) {
                    // Each matching row gets one update, and all are applied as a single batch; a
                    // batch failure is only printed, and the account update still goes ahead.
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    try {
                        while (cursor.moveToNext()) {
                            long lMessageRowID = cursor.getLong(0);
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newUpdate(uri)
                                    .withSelection("_id =?", new String[]{String.valueOf(lMessageRowID)});

                            builder.withValue("message", strContactName)
                                    .withYieldAllowed(true);
                            ops.add(builder.build());
                        }
                    } finally {
                        cursor.close();
                    }
                    try {
                        context.getContentResolver().applyBatch("com.quadatro.viva.chat_log.contentprovider", ops);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }

        // This branch reads the stored row only to decide whether to start the add-contact
        // service; the new lookup_key itself is written by the final update.
        if (oData.containsKey("lookup_key")) {
            Uri uri = AccountsContentProvider.CONTENT_URI;
            String lookupKey = "";
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"lookup_key", "identifier"},
                    "_id=?", new String[]{String.valueOf(lUniqueID)}, null);

            if (cursor != null) {

                try {
                    if (cursor.moveToFirst()) {
                        lookupKey = cursor.getString(0);
                        String strNumber = cursor.getString(1);
                        // Acts only when the stored key is empty and the new one is not, so saving
                        // an account that already has a key does not start the service again.
                        if (TextUtils.isEmpty(lookupKey) && !TextUtils.isEmpty(oData.getAsString("lookup_key"))) {

                            String strContact = "";
                            // Starts as two null entries, so an empty contact name leaves both
                            // GIVEN_NAME and FAMILY_NAME null, since the array length is still 2.
                            String sArr[] = new String[2];
                            Uri uri1 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, oData.getAsString("lookup_key"));
                            Uri uriContact = ContactsContract.Contacts.lookupContact(context.getContentResolver(), uri1);
                            if (uriContact != null) {
                                String projection[] = {android.provider.ContactsContract.Contacts.DISPLAY_NAME};
                                Cursor contactCursor = context.getContentResolver().query(uriContact, projection, null, null, null);
                                if (contactCursor != null) {
                                    try {
                                        if (contactCursor.moveToFirst()) {
                                            strContact = contactCursor.getString(0);
                                            if (!TextUtils.isEmpty(strContact)) {
                                                sArr = strContact.split("[ ]");
                                            }
                                            // The identifier is split on commas and @ exactly as
                                            // in saveAccountAsync.
                                            String sNumberArr[] = strNumber.split(",");
                                            String strEmail = "", strPhone = "";

                                            if (sNumberArr.length == 2) {
                                                if (sNumberArr[0].contains("@")) {
                                                    strEmail = sNumberArr[0];
                                                    strPhone = sNumberArr[1];
                                                } else {
                                                    strEmail = sNumberArr[1];
                                                    strPhone = sNumberArr[0];
                                                }
                                            } else {
                                                if (sNumberArr[0].contains("@")) {
                                                    strEmail = sNumberArr[0];
                                                } else {
                                                    strPhone = sNumberArr[0];
                                                }
                                            }
                                            Intent intent = AppUtils.createAddContactIntent(context);
                                            intent.putExtra("Action", 1);
                                            // The _id extra comes from oData, so it is null unless
                                            // the caller put _id into the values.
                                            intent.putExtra("_id", oData.getAsLong("_id"));
                                            intent.putExtra("account_name", oData.getAsString("account_name"));
                                            intent.putExtra("GIVEN_NAME", sArr[0]);
                                            intent.putExtra("FAMILY_NAME", (sArr.length == 2) ? sArr[1] : "");
                                            intent.putExtra("DISPLAY_NAME", strContact);
                                            intent.putExtra("ADDRESS", strEmail);
                                            intent.putExtra("NUMBER", strPhone);
                                            AppUtils.startAddContactService(context, intent);
                                        }
                                    } finally {
                                        contactCursor.close();
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        // This is the final write. It is skipped when oData has become empty, or when identifier
        // and the pin column are both present and equal ignoring case. Example: identifier "abc"
        // and pin "ABC" return 0 without touching the table.
        if (oData.size() > 0 && ((oData.containsKey("identifier") && oData.containsKey("vivapin")) ? !(oData.getAsString("identifier")).equalsIgnoreCase(oData.getAsString("vivapin")) : true)) {
            Uri uri = AccountsContentProvider.CONTENT_URI;
            return context.getContentResolver().update(uri, oData, where, strArgs);
        }
        return 0;
    }


    /**
     * Empties the account's stored lookup_key, then deletes the device raw contacts whose
     * SOURCE_ID is the account id and whose ACCOUNT_TYPE is the app's account_type string
     * resource.
     */
    public static void clearLookupKey(Context context, long accountId) {
        ContentValues values = new ContentValues();
        values.put("lookup_key", "");
        context.getContentResolver().update(AccountsContentProvider.CONTENT_URI, values,
                "_id=?", new String[]{String.valueOf(accountId)});

        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        String selection = ContactsContract.RawContacts.SOURCE_ID + "=? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
        String[] args = new String[]{String.valueOf(accountId), context.getString(R.string.account_type)};
        context.getContentResolver().delete(uri, selection, args);
    }

    /**
     * Returns the number of account rows the provider reports as deleted for the caller's clause.
     */
    public static int deleteAccounts(Context context, String where, String[] whereArgs) {
        return context.getContentResolver().delete(AccountsContentProvider.CONTENT_URI, where, whereArgs);
    }

    /**
     * Same as queryAccountsFiltered with rows whose relation_status is 8 left out.
     */
    public static Cursor queryAccounts(Context context, String[] projection, String where, String[] whereArgs, String sortOrder) {
        return queryAccountsFiltered(context, projection, where, whereArgs, sortOrder, false);
    }


    /**
     * Wraps the caller's where in parentheses before adding the relation_status test, so an OR
     * inside it cannot get around the filter: "a=1 OR b=2" becomes "(a=1 OR b=2) AND
     * (relation_status <> 8 OR relation_status IS NULL)". The IS NULL branch keeps rows with no
     * status, which <> alone would drop under SQL null rules. A blank where counts as none, and
     * the caller must close the cursor.
     */
    public static Cursor queryAccountsFiltered(
            Context context,
            String[] projection,
            String where,
            String[] selectionArgs,
            String sortOrder,
            boolean showBlockedContacts
    ) {
        if (where != null && where.trim().equals(""))
            where = null;

        if (!showBlockedContacts) {
            if (where == null) {
                where = "relation_status <> 8 OR relation_status IS NULL";
            } else {
                where = "(" + where + ") AND (relation_status <> 8 OR relation_status IS NULL)";
            }
        }

        return context.getContentResolver().query(
                AccountsContentProvider.CONTENT_URI,
                projection,
                where,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * All columns are fetched only to count rows. The type 25 rule is the same as in
     * loadMessages.
     */
    public static int countMessages(Context context, long lSourceID) {

        Cursor cursor = null;
        Uri uri;
        String whereStatement;
        String[] whereStatementArguments;
        int nResult = 0;

        uri = ChatsContentProvider.CONTENT_URI;
        whereStatement = messageWhere(context);
        whereStatementArguments = new String[]{String.valueOf(lSourceID)};

        cursor = context.getContentResolver().query(uri, null, whereStatement, whereStatementArguments, null);

        if (cursor != null) {
            nResult = cursor.getCount();
            cursor.close();
        }

        return nResult;
    }

    /**
     * Builds a ChatMessage from the first row matching the caller's clause, with the same column
     * positions as loadMessages, or returns null when nothing matches. No sort order is given, so
     * when several rows match, the provider's default order decides which one is used.
     */
    public static ChatMessage getMessage(Context context, String strWhere, String[] strArgs) {

        ChatMessage oMessage = null;
        Uri uri;
        Cursor players;
        ContentResolver contentResolver;

        players = null;
        uri = ChatsContentProvider.CONTENT_URI;

        contentResolver = context.getContentResolver();
        players = contentResolver.query(uri, MessengerAdapter.MESSAGE_COLUMNS, strWhere, strArgs, null);

        if (players != null) {

            if (players.moveToFirst()) {

                Date chatDate;
                long lChatID, lSourceID, lDeviceTimeStamp, lMediaStatus, lMediaLength, lExtInfoUniqueID, lMessageSeqNr,
                        lReplyID, lChatLastSync, lChatExpiresAt;
                int nSendingType, nChatType, nMessageStatus, nDirection, nResultCount, nFavorite;
                String sMessage, strMessageLocation, strExtraInfoPhone, strSecondaryText, strExtraInfo, strContactsDetails;
                byte[] byThumbnail;

                // Unlike loadMessages, reading a row here never stamps a start date on a timed
                // message or writes anything back.
                lChatID = players.getLong(0);
                lSourceID = players.getLong(1);
                nChatType = players.getInt(3);

                nResultCount = players.getInt(11);

                lDeviceTimeStamp = players.getLong(4);
                sMessage = players.getString(5);
                nDirection = players.getInt(2);
                nMessageStatus = players.getInt(6);
                lExtInfoUniqueID = players.getLong(7);
                byThumbnail = players.getBlob(8);
                lMediaStatus = players.getInt(9);
                lMediaLength = players.getLong(10);
                strMessageLocation = players.getString(13);
                strExtraInfoPhone = players.getString(14);
                lReplyID = players.getLong(12);
                strSecondaryText = players.getString(15);
                lMessageSeqNr = players.getLong(16);
                nSendingType = players.getInt(17);
                strExtraInfo = players.getString(18);
                strContactsDetails = players.getString(19);

                lChatLastSync = players.getLong(22);
                lChatExpiresAt = players.getLong(23);
                nFavorite = players.getInt(24);

                chatDate = new Date();
                chatDate.setTime(lDeviceTimeStamp);

                oMessage = new Message2(lSourceID, nDirection, nChatType, sMessage,
                        chatDate, nMessageStatus, lExtInfoUniqueID, byThumbnail, (int) lMediaStatus, lMediaLength, strMessageLocation);
                oMessage.setId(lChatID);
                oMessage.setProgrammedMessage(strExtraInfoPhone);
                oMessage.setSourceId(lReplyID);

                oMessage.setShowDate(nResultCount);
                oMessage.setExtraText(strSecondaryText);

                oMessage.setMediaDuration(lMessageSeqNr);
                oMessage.setSendingType(nSendingType);

                oMessage.setExtraInfo(strExtraInfo);
                oMessage.setMediaText(strContactsDetails);

                oMessage.setScheduledChatDuration(lChatLastSync);
                oMessage.setScheduledChatStartDate(lChatExpiresAt);

                oMessage.setFavorite(nFavorite);
            }

            players.close();
        }
        return oMessage;
    }

    /**
     * Returns every matching row as a ChatMessage, mapped as in loadMessages, with no paging and
     * no start-date write; the order is the provider's default.
     */
    public static ArrayList getMessages(Context context, String strWhere, String[] strArgs) {

        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        Uri uri;
        Cursor players;
        ContentResolver contentResolver;

        players = null;
        uri = ChatsContentProvider.CONTENT_URI;

        contentResolver = context.getContentResolver();
        players = contentResolver.query(uri, MessengerAdapter.MESSAGE_COLUMNS, strWhere, strArgs, null);

        if (players != null) {

            while (players.moveToNext()) {

                Date chatDate;
                long lChatID, lSourceID, lDeviceTimeStamp, lMediaStatus, lMediaLength, lExtInfoUniqueID,
                        lMessageSeqNr, lReplyID, lChatLastSync, lChatExpiresAt;
                int nSendingType, nChatType, nMessageStatus, nDirection, nResultCount, nFavorite;
                String sMessage, strMessageLocation, strExtraInfoPhone, strSecondaryText, strExtraInfo, strContactDetails;
                byte[] byThumbnail;

                lChatID = players.getLong(0);
                lSourceID = players.getLong(1);
                nChatType = players.getInt(3);
                nResultCount = players.getInt(11);
                lDeviceTimeStamp = players.getLong(4);
                sMessage = players.getString(5);
                nDirection = players.getInt(2);
                nMessageStatus = players.getInt(6);
                lExtInfoUniqueID = players.getLong(7);
                byThumbnail = players.getBlob(8);
                lMediaStatus = players.getInt(9);
                lMediaLength = players.getLong(10);
                strMessageLocation = players.getString(13);
                strExtraInfoPhone = players.getString(14);
                lReplyID = players.getLong(12);
                strSecondaryText = players.getString(15);
                lMessageSeqNr = players.getLong(16);
                nSendingType = players.getInt(17);
                strExtraInfo = players.getString(18);
                strContactDetails = players.getString(19);

                lChatLastSync = players.getLong(22);
                lChatExpiresAt = players.getLong(23);
                nFavorite = players.getInt(24);

                chatDate = new Date();
                chatDate.setTime(lDeviceTimeStamp);

                ChatMessage oMessage = new Message2(lSourceID, nDirection, nChatType, sMessage,
                        chatDate, nMessageStatus, lExtInfoUniqueID, byThumbnail, (int) lMediaStatus, lMediaLength, strMessageLocation);
                oMessage.setId(lChatID);
                oMessage.setProgrammedMessage(strExtraInfoPhone);
                oMessage.setSourceId(lReplyID);
                oMessage.setShowDate(nResultCount);
                oMessage.setExtraText(strSecondaryText);

                oMessage.setMediaDuration(lMessageSeqNr);
                oMessage.setSendingType(nSendingType);

                oMessage.setExtraInfo(strExtraInfo);
                oMessage.setMediaText(strContactDetails);

                oMessage.setScheduledChatDuration(lChatLastSync);
                oMessage.setScheduledChatStartDate(lChatExpiresAt);

                oMessage.setFavorite(nFavorite);
                if (!chatMessages.contains(oMessage))
                    chatMessages.add(oMessage);
            }

            players.close();
        }
        return chatMessages;
    }

    /**
     * Counts all conversation rows by fetching the whole cursor and reading its size; returns 0
     * when the query returns null.
     */
    public int getConversationCount() {
        Cursor cursor = null;

        cursor = context.getContentResolver().query(ConversationsContentProvider.contentUri, null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        return 0;
    }

    /**
     * Returns column 1 of every status row, highest _id first. An empty table is seeded through
     * insertDefaultStatuses and queried again, so on a fresh table the first call returns the nine
     * default texts.
     */
    public ArrayList getStatusMessages() {

        ArrayList<String> arrMessages = new ArrayList<>();
        Cursor playerfriend = null;
        playerfriend = context.getContentResolver().query(StatusContentProvider.contentUri, null, null, null,
                "_id DESC");

        if (playerfriend.getCount() == 0) {
            playerfriend.close();

            insertDefaultStatuses();
            playerfriend = context.getContentResolver().query(StatusContentProvider.contentUri, null, null, null,
                    "_id DESC");
        }
        while (playerfriend.moveToNext()) {
            arrMessages.add(playerfriend.getString(1));
        }
        playerfriend.close();
        return arrMessages;
    }

    /**
     * Flips the favorite flag between 0 and 1 in memory first, then writes it to the row matching
     * both account and id; any non-zero flag becomes 0. Returns the number of rows updated, and
     * when that is 0 the in-memory flag has still changed.
     */
    public int toggleFavorite(ChatMessage oMessage) {
        int cResult = 0;
        Uri uri = ChatsContentProvider.CONTENT_URI;

        oMessage.setFavorite(oMessage.getFavorite() == 0 ? 1 : 0);
        ContentValues values = new ContentValues();
        values.put("is_favorite", oMessage.getFavorite());

        String where = "account_id = ? " +
                "AND _id = ? ";

        String[] strArgs = {String.valueOf(oMessage.getAccountId()), String.valueOf(oMessage.getId())};

        cResult = context.getContentResolver().update(uri, values, where, strArgs);
        return cResult;
    }

    /**
     * Inserts a message row, chooses show_date, and stores the new row id in messageIdHolder and
     * in the message, then creates or updates the account's conversation row. Returns false when
     * the batch or the conversation step throws, and in the second case the message row already
     * exists.
     */
    public boolean insertMessage(ChatMessage oChatMessage, NumericStringValue messageIdHolder) {

        Date chatMessageDate;
        int showDate;
        long lLastChatID;
        ContentResolver contentResolver;
        Cursor cursor;
        ArrayList<ContentProviderOperation> dbOperations;
        ContentProviderOperation.Builder cpBuilder;

        chatMessageDate = new Date();
        chatMessageDate.setTime(oChatMessage.getDate().getTime());

        // show_date is 1 when the account's last row, as the provider returns it, falls on a
        // different calendar day, and 0 on the same day; with no earlier row it stays 1. Days are
        // compared as text in Locale.US and the default time zone, so 23:50 and 00:10 of the next
        // day give 1.
        String[] projectionShowArgs = {"device_time_stamp", "_id"};
        String whereShowStatement = "account_id =?";
        //get previous chat message date and decide whether to show date or not.
        String strDateFormat = "MMMM dd,yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat, Locale.US);

        contentResolver = context.getContentResolver();
        Uri uri = ChatsContentProvider.CONTENT_URI;
        cursor = contentResolver.query(uri, projectionShowArgs, whereShowStatement, new String[]{"" + oChatMessage.getAccountId()}, null);

        lLastChatID = 0;
        showDate = 1;

        if (cursor.moveToLast()) {
            long lDeviceTimeStamp = cursor.getLong(0);
            lLastChatID = cursor.getLong(1);
            Date oDateChat;
            oDateChat = new Date();
            oDateChat.setTime(lDeviceTimeStamp);
            showDate = !simpleDateFormat.format(oDateChat).equals(simpleDateFormat.format(chatMessageDate)) ? 1 : 0;
        }
        cursor.close();

        // The proposed _id is the current time in milliseconds, raised to one past the last seen
        // id when that id is larger. Example: a current time of 1,000,000 and a last id of
        // 1,000,005 give 1,000,006, so the new id is above that row's id.
        messageIdHolder.setValue(new Date().getTime());
        if (lLastChatID > messageIdHolder.getNumber()) {
            messageIdHolder.setValue(lLastChatID + 1);
        }

        dbOperations = new ArrayList<>();
        cpBuilder = ContentProviderOperation.newInsert(uri);

        cpBuilder.withValue("_id", messageIdHolder.getValue());
        cpBuilder.withValue("account_id", oChatMessage.getAccountId());
        cpBuilder.withValue("message_type", oChatMessage.getMessageType());
        cpBuilder.withValue("device_time_stamp", oChatMessage.getDate().getTime());
        cpBuilder.withValue("message", oChatMessage.getMessage());
        cpBuilder.withValue("direction", oChatMessage.getDirection());
        cpBuilder.withValue("message_status", oChatMessage.getMessageStatus());
        cpBuilder.withValue("external_id", oChatMessage.getExternalId());
        cpBuilder.withValue("media_status", oChatMessage.getMediaStatus());
        cpBuilder.withValue("media_length", oChatMessage.getMediaLength());
        cpBuilder.withValue("media_duration", oChatMessage.getMediaDuration());

        cpBuilder.withValue("show_date", showDate);
        cpBuilder.withValue("source_id", oChatMessage.getSourceId());
        cpBuilder.withValue("message_location", oChatMessage.getMessageLocation());

        cpBuilder.withValue("extra_text", oChatMessage.getExtraText());
        cpBuilder.withValue("other_chat_id", oChatMessage.getOtherChatId());
        cpBuilder.withValue("schedule_id", oChatMessage.getScheduleId());
        cpBuilder.withValue("sending_type", oChatMessage.getSendingType());
        cpBuilder.withValue("extra_info", oChatMessage.getExtraInfo());
        cpBuilder.withValue("Media_TEXT", oChatMessage.getMediaText());
        cpBuilder.withValue("scheduled_chat_duration", oChatMessage.getScheduledChatDuration());
        cpBuilder.withValue("scheduled_chat_start_date", oChatMessage.getScheduledChatStartDate());
        cpBuilder.withValue("is_favorite", oChatMessage.getFavorite());

        if (oChatMessage.getScheduleDate() != null)
            cpBuilder.withValue("schedule_date", oChatMessage.getScheduleDate().getTime());

        // The thumbnail blob is written only for types 6, 46, 5, 16, 25 and 42; other types do not
        // set the column.
        if ((oChatMessage.getMessageType() == 6) ||
                (oChatMessage.getMessageType() == 46) ||
                (oChatMessage.getMessageType() == 5) ||
                (oChatMessage.getMessageType() == 16) ||
                (oChatMessage.getMessageType() == 25) ||
                (oChatMessage.getMessageType() == 42)) {
            cpBuilder.withValue("thumbnail", oChatMessage.getThumbnail());
        }

        // isprogrammedmessage and broadcast_ids are written together, and only when a
        // programmed-message value is set.
        if (oChatMessage.getProgrammedMessage() != null) {
            cpBuilder.withValue("isprogrammedmessage", oChatMessage.getProgrammedMessage());
            cpBuilder
                    .withValue("broadcast_ids", oChatMessage.getBroadcastIds());
        }

        dbOperations.add(cpBuilder.withYieldAllowed(true).build());

        try {
            // The stored id becomes the number in the last segment of the URI the provider
            // returns, replacing the proposed one; a non-numeric segment throws into the catch and
            // the method returns false.
            messageIdHolder.setValue(Long.parseLong(context.getContentResolver()
                    .applyBatch("com.quadatro.viva.chat_log.contentprovider", dbOperations)[0].uri.getLastPathSegment()));
            // the message itself carries its row id, which updateMessage selects by
            oChatMessage.setId(messageIdHolder.getNumber());

            // Conversation bookkeeping is skipped for programmed values "1" or "2" that carry
            // broadcast ids, and for type 25 messages.
            if (!(("1".equals(oChatMessage.getProgrammedMessage())
                    || "2".equals(oChatMessage.getProgrammedMessage())) &&
                    oChatMessage.getBroadcastIds() != null)) {

                if (oChatMessage.getMessageType() != 25) {

                    Cursor conversationCursor = context.getContentResolver().query(ConversationsContentProvider.contentUri,
                            new String[]{"account_id"}, "account_id = ?",
                            new String[]{String.valueOf(oChatMessage.getAccountId())}, null);

                    // An existing conversation only has its message_id moved to this message, plus
                    // a subject flag of T when hasSubject is set; conversation_type is never
                    // changed on this path.
                    if (conversationCursor.getCount() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("message_id", (long) messageIdHolder.getValue());

                        if (oChatMessage.hasSubject) {
                            values.put("conversation_subject", "T");
                        }

                        context.getContentResolver().update(ConversationsContentProvider.contentUri, values, "account_id = ?",
                                new String[]{String.valueOf(oChatMessage.getAccountId())});
                    } else {

                        ContentValues values = new ContentValues();
                        values.put("account_id", (long) oChatMessage.getAccountId());
                        values.put("message_id", messageIdHolder.getNumber());

                        // A new conversation gets type 1 when the message has a positive source id
                        // and its programmed value is not "3", and type 0 otherwise; the subject
                        // flag is set only in the type 1 case.
                        if (oChatMessage.getSourceId() > 0 && !"3".equals(oChatMessage.getProgrammedMessage())) {

                            values.put("conversation_type", 1);

                            if (oChatMessage.hasSubject) {
                                values.put("conversation_subject", "T");
                            }
                        } else {
                            values.put("conversation_type", 0);
                        }

                        context.getContentResolver().insert(ConversationsContentProvider.contentUri, values);
                    }

                    conversationCursor.close();
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true whatever the insert does, because the resolver's result is not looked at.
     */
    public boolean insertStatus(final String status) {

        ContentValues values = new ContentValues();
        values.put("PERSONAL_MESSAGE", status);
        context.getContentResolver().insert(StatusContentProvider.contentUri, values);
        return true;
    }

    /**
     * Copies the transaction, including its own _id, into a new row and returns true whatever the
     * insert does; unlike updateTransaction, it does not write the status field.
     */
    public boolean insertTransaction(Transaction2 oTransaction) {

        ContentValues values = new ContentValues();
        values.put("_id", oTransaction.getId());
        values.put("product_name", oTransaction.getProductName());
        values.put("quantity", oTransaction.getQuantity());
        values.put("price", oTransaction.getPrice());
        values.put("total", oTransaction.getTotal());
        values.put("item_serial", oTransaction.getItemSerial());
        values.put("item_pin", oTransaction.getItemPin());
        values.put("expiry_date", oTransaction.getExpiryDate());
        values.put("service", oTransaction.getService());
        values.put("mobile_number", oTransaction.getMobileNumber());
        values.put("transaction_date", oTransaction.getTransactionDate().getTime());
        values.put("received_points", oTransaction.getReceivedPoints());
        values.put("description", oTransaction.getDescription());
        context.getContentResolver().insert(TransactionsContentProvider.contentUri, values);
        return true;
    }

    /**
     * Deletes the messages of every account except types 100, 101, 27 and 26, and returns true
     * when at least one row was removed.
     */
    public boolean deleteNonSystemMessages() {
        String where = "message_type NOT IN (100,101,27,26)";
        return (context.getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where, null) > 0);
    }

    /**
     * Before deleting, if the message carries show_date 1, that flag is passed to a later row of
     * the same account so the date header is not lost. Example: deleting _id 40 sets show_date on
     * the first row the provider returns with _id above 40. Returns true when the message row
     * itself was deleted.
     */
    public boolean deleteMessage(long lMessageID) {

        long lID = -1;
        int cResult = -1;

        String[] strColumnsArrays = {"account_id", "_id", "show_date"};
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ChatsContentProvider.CONTENT_URI;

        Cursor cursor = contentResolver.query(uri, strColumnsArrays, "_id =?",
                new String[]{"" + lMessageID}, null);

        if (cursor.moveToFirst()) {
            int nShow = cursor.getInt(cursor
                    .getColumnIndex("show_date"));
            long lUniqueID = cursor
                    .getLong(cursor
                            .getColumnIndex("account_id"));

            if (nShow == 1) {
                Cursor cursorNext = context.getContentResolver().query(uri,
                        strColumnsArrays, "_id > ? AND account_id = ?",
                        new String[]{"" + lMessageID, "" + lUniqueID}, null);

                if (cursorNext.moveToFirst()) {
                    lID = cursorNext.getLong(cursorNext
                            .getColumnIndex("_id"));
                    ContentValues values = new ContentValues();
                    values.put("show_date", 1);
                    cResult = context.getContentResolver().update(uri, values,
                            "_id = ?", new String[]{"" + lID});

                }
                cursorNext.close();
            }
        }
        cursor.close();

        String where = "_id=?";
        String[] whereArgs = {String.valueOf(lMessageID)};

        cResult = context.getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where, whereArgs);
        return (cResult > 0);
    }

    /**
     * Deletes every message of the account, including the types that the other delete methods
     * spare.
     */
    public boolean deleteMessagesForAccount(long islandID) {
        String where = "account_id=?";
        String[] whereArgs = {String.valueOf(islandID)};
        return (context.getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where, whereArgs) > 0);
    }


    /**
     * Deletes all non system messages for account
     * @param islandID account ID to delete messages for
     * @return true if any message was deleted
     */
    public boolean deleteMessagesForAccountExceptSystem(long islandID) {
        // Spares types 100, 101, 105, 27 and 26, which is one type more than
        // deleteNonSystemMessages keeps.
        String where = "account_id=? AND message_type NOT IN (100,101,105,27,26)";
        String[] whereArgs = {String.valueOf(islandID)};
        return (context.getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where, whereArgs) > 0);
    }

    public boolean deleteTransaction(String sTransactionID) {

        String where = "_id=?";
        String whereArgs[] = {String.valueOf(sTransactionID)};
        return (context.getContentResolver().delete(TransactionsContentProvider.contentUri, where, whereArgs) > 0);
    }

    /**
     * Types 101, 100, 25 and 105 are never reported as duplicates. For any other type, a stored
     * row with direction 1 counts as a duplicate if its external_id matches; when the message has
     * a positive other_chat_id, a row with the same account and other_chat_id also counts.
     */
    public boolean isDuplicateMessage(ChatMessage oChatMessage) {
        String where;
        String[] strArgs;
        Cursor cursor;
        ContentResolver cr;
        Uri uri;
        boolean bIsDuplicate = false;

        if (oChatMessage.getMessageType() == 101 || oChatMessage.getMessageType() == 100 ||
                oChatMessage.getMessageType() == 25 ||
                oChatMessage.getMessageType() == 105) {
            return bIsDuplicate;
        }

        if (oChatMessage.getOtherChatId() > 0) {
            where = "(external_id = ? OR (account_id=? AND other_chat_id=?)) AND direction = ?";
            strArgs = new String[]{String.valueOf(oChatMessage.getExternalId()), String.valueOf(oChatMessage.getAccountId()), String.valueOf(oChatMessage.getOtherChatId()), String.valueOf(1)};
        } else {
            where = "external_id = ? AND direction = ?";
            strArgs = new String[]{String.valueOf(oChatMessage.getExternalId()), String.valueOf(1)};
        }

        String[] projection = {"_id"};
        cr = context.getContentResolver();
        uri = ChatsContentProvider.CONTENT_URI;
        cursor = cr.query(uri, projection, where, strArgs, null);

        if (cursor.getCount() > 0) {
            bIsDuplicate = true;
        }

        cursor.close();
        return bIsDuplicate;
    }

    /**
     * Returns the first row with this external_id, or null. Columns are read by name rather than
     * position, so this method does not depend on the MESSAGE_COLUMNS order. The thumbnail is
     * loaded only for types 6, 46, 5 and 16, and show date, programmed message, source id and
     * favorite are not set.
     */
    public ChatMessage getMessageByExternalId(final long externalId) {
        ChatMessage oMessage = null;
        String[] strArgs = {String.valueOf(externalId)};

        Cursor cursor = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, "external_id=?", strArgs, null);

        if (cursor.moveToFirst()) {
            long lID = cursor.getLong(cursor.getColumnIndex("_id"));
            long lSourceId = cursor.getLong(cursor.getColumnIndex("account_id"));
            int nMessageType = cursor.getInt(cursor.getColumnIndex("message_type"));
            Date messageDate = new Date();
            messageDate.setTime(cursor.getLong(cursor.getColumnIndex("device_time_stamp")));
            String strChatMessage = cursor.getString(cursor.getColumnIndex("message"));
            int nDirection = cursor.getInt(cursor.getColumnIndex("direction"));
            int nMessageStatus = cursor.getInt(cursor.getColumnIndex("message_status"));
            long lExternalID = cursor.getLong(cursor.getColumnIndex("external_id"));
            int nMediaStatus = cursor.getInt(cursor.getColumnIndex("media_status"));
            long lMediaLength = cursor.getLong(cursor.getColumnIndex("media_length"));
            long lMediaDuration = cursor.getLong(cursor.getColumnIndex("media_duration"));
            String strLocation = cursor.getString(cursor.getColumnIndex("message_location"));
            String strContactDetails = cursor.getString(cursor.getColumnIndex("extra_info"));
            String strMediaText = cursor.getString(cursor.getColumnIndex("Media_TEXT"));
            int nSendingType = cursor.getInt(cursor.getColumnIndex("sending_type"));
            // The stored duration is read as an int here but as a long in getMessageById.
            int nExpiresIn = cursor.getInt(cursor.getColumnIndex("scheduled_chat_duration"));
            long lChatLastSync = cursor.getLong(cursor.getColumnIndex("scheduled_chat_start_date"));

            oMessage = new Message2(lSourceId, nDirection, nMessageType, strChatMessage, messageDate,
                    nMessageStatus, lExternalID, null, nMediaStatus, lMediaLength, strLocation);
            oMessage.setId(lID);

            oMessage.setMediaDuration(lMediaDuration);
            oMessage.setSendingType(nSendingType);
            oMessage.setExtraInfo(strContactDetails);
            oMessage.setMediaText(strMediaText);
            oMessage.setScheduledChatDuration(nExpiresIn);
            oMessage.setScheduledChatStartDate(lChatLastSync);

            if ((nMessageType == 6) ||
                    (nMessageType == 46) ||
                    (nMessageType == 5) ||
                    (nMessageType == 16)) {

                oMessage.setThumbnail(cursor.getBlob(cursor.getColumnIndex("thumbnail")));
            }
        }

        cursor.close();
        return oMessage;
    }

    /**
     * Works like getMessageByExternalId but selects by _id, and also sets the source id from the
     * source_id column.
     */
    public ChatMessage getMessageById(final long lMessageID) {
        ChatMessage chatMessage = null;
        String[] strArgs = {String.valueOf(lMessageID)};
        Cursor cursor = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, "_id=?", strArgs, null);

        if (cursor.moveToFirst()) {
            long lID = cursor.getLong(cursor.getColumnIndex("_id"));
            long lSourceId = cursor.getLong(cursor.getColumnIndex("account_id"));
            int nMessageType = cursor.getInt(cursor.getColumnIndex("message_type"));

            Date messageDate = new Date();
            messageDate.setTime(cursor.getLong(cursor.getColumnIndex("device_time_stamp")));

            String strChatMessage = cursor.getString(cursor.getColumnIndex("message"));
            int nDirection = cursor.getInt(cursor.getColumnIndex("direction"));
            int nMessageStatus = cursor.getInt(cursor.getColumnIndex("message_status"));
            long lExternalID = cursor.getLong(cursor.getColumnIndex("external_id"));
            int nMediaStatus = cursor.getInt(cursor.getColumnIndex("media_status"));
            long lMediaLength = cursor.getLong(cursor.getColumnIndex("media_length"));
            long lMediaDuration = cursor.getLong(cursor.getColumnIndex("media_duration"));
            String strLocation = cursor.getString(cursor.getColumnIndex("message_location"));
            long lSourceUniqueID = cursor.getLong(cursor.getColumnIndex("source_id"));
            String strContactDetails = cursor.getString(cursor.getColumnIndex("extra_info"));
            int nSendingType = cursor.getInt(cursor.getColumnIndex("sending_type"));
            String strMediaText = cursor.getString(cursor.getColumnIndex("Media_TEXT"));
            long lExpiresIn = cursor.getLong(cursor.getColumnIndex("scheduled_chat_duration"));
            long lStartDate = cursor.getLong(cursor.getColumnIndex("scheduled_chat_start_date"));

            chatMessage = new Message2(lSourceId, nDirection, nMessageType, strChatMessage,
                    messageDate, nMessageStatus, lExternalID, null, nMediaStatus, lMediaLength, strLocation);
            chatMessage.setId(lID);

            chatMessage.setSourceId(lSourceUniqueID);
            chatMessage.setMediaDuration(lMediaDuration);
            chatMessage.setSendingType(nSendingType);
            chatMessage.setExtraInfo(strContactDetails);
            chatMessage.setMediaText(strMediaText);
            chatMessage.setScheduledChatDuration(lExpiresIn);
            chatMessage.setScheduledChatStartDate(lStartDate);

            if ((nMessageType == 6) ||
                    (nMessageType == 46) ||
                    (nMessageType == 5) ||
                    (nMessageType == 16)) {
                chatMessage.setThumbnail(cursor.getBlob(cursor.getColumnIndex("thumbnail")));
            }

            cursor.close();
            return chatMessage;
        }

        cursor.close();
        return null;
    }

    /**
     * Reads columns 0 to 12 by position and returns null when no row has the id. The constructor
     * receives them in column order, except that column 9 is passed before column 8.
     */
    public Transaction2 getTransaction(String sTransactionID) {
        String where = "_id=?";
        String[] strArgs = {sTransactionID};
        Transaction2 oTransaction = null;
        Cursor cursor = context.getContentResolver().query(TransactionsContentProvider.contentUri, null, where, strArgs, null);

        if (cursor.moveToFirst()) {

            int lID = cursor.getInt(0);
            String lUniqueID = cursor.getString(1);
            int nQuantity = cursor.getInt(2);
            double cResult = cursor.getDouble(3);
            double total = cursor.getDouble(4);
            String strSerial = cursor.getString(5);
            String strPIN = cursor.getString(6);
            String strExpiryDate = cursor.getString(7);
            int nService = cursor.getInt(8);
            String strNumber = cursor.getString(9);
            Date messageDate = new Date(cursor.getLong(10));
            double nPointsAdded = cursor.getDouble(11);
            int nStatus = cursor.getInt(12);

            oTransaction = new Transaction2(lID + "", lUniqueID, nQuantity, cResult,
                    total, strSerial, strPIN, strExpiryDate, strNumber, nService, messageDate, nPointsAdded, nStatus);
        }
        cursor.close();
        return oTransaction;
    }

    /**
     * Clears isDefault on every wallet, then sets it to T on rows with this name, so only those
     * rows end up default; an unknown name leaves no wallet default, and the method still returns
     * true.
     */
    public boolean setDefaultWallet(String walletName) {

        ContentValues values = new ContentValues();
        values.put("isDefault", "F");
        context.getContentResolver().update(WalletsContentProvider.contentUri, values, null, null);

        values = new ContentValues();
        values.put("isDefault", "T");
        context.getContentResolver().update(WalletsContentProvider.contentUri, values, "wallet_name =?",
                new String[]{walletName});
        return true;
    }

    /**
     * Has two paths. For a message with a positive account id and status 3, its row is updated
     * only while that row is at status 2, 0 or 1 or has media status 0, and earlier rows of the
     * account at status 2 are then set to 3 in a batch. Otherwise the row's status, ids, type,
     * text and schedule fields are overwritten unless the row is already at status 3. Returns 1
     * when the batch does not throw, even if it matched nothing.
     */
    public int updateMessage(ChatMessage oChatMessage) {

        int cResult = 0;
        ContentValues values;
        String strWhere = "";
        String[] strArgs;
        Uri uri = ChatsContentProvider.CONTENT_URI;

        ArrayList<ContentProviderOperation> dbOperations = new ArrayList<>();
        ContentProviderOperation.Builder cpBuilder = ContentProviderOperation
                .newUpdate(uri);

        if (oChatMessage.getAccountId() > 0 && oChatMessage.getMessageStatus() == 3) {

            // update the message itself while it is still pending
            values = new ContentValues();
            values.put("message_status",
                    oChatMessage.getMessageStatus());
            values.put("external_id",
                    oChatMessage.getExternalId());
            values.put("media_status",
                    oChatMessage.getMediaStatus());

            strWhere = "account_id = ? " +
                    "AND "
                    + "_id = ? ";
            // The six arguments fill the six placeholders in order: the account, the id, the three
            // allowed statuses 2, 0 and 1, and media status 0.
            strArgs = new String[]{String.valueOf(oChatMessage.getAccountId()), String.valueOf(oChatMessage.getId()),
                    String.valueOf(2), String.valueOf(0), String.valueOf(1), String.valueOf(0)};

            strWhere += "AND ";
            strWhere += "(" +
                    "message_status IN (?, ?, ?) ";

            strWhere += "OR "
                    + "media_status = ?" +
                    ")";

            cResult = context.getContentResolver().update(uri, values, strWhere,
                    strArgs);

            // also update earlier messages of this account still at status 2
            strWhere = "account_id = ? " +
                    "AND "
                    + "message_status = ? ";
            strWhere += "AND "
                    + "_id < ?";

            strArgs = new String[]{String.valueOf(oChatMessage.getAccountId()), String.valueOf(2),
                    String.valueOf(oChatMessage.getId())};

            cpBuilder
                    .withValue("message_status",
                            oChatMessage.getMessageStatus());
            cpBuilder.withSelection(strWhere, strArgs);

        } else {
            cpBuilder.withValue("message_status",
                    oChatMessage.getMessageStatus());
            cpBuilder.withValue("external_id",
                    oChatMessage.getExternalId());

            cpBuilder.withValue("media_status",
                    oChatMessage.getMediaStatus());
            cpBuilder.withValue("message_type",
                    oChatMessage.getMessageType());
            cpBuilder.withValue("message",
                    oChatMessage.getMessage());
            cpBuilder.withValue("scheduled_chat_duration",
                    oChatMessage.getScheduledChatDuration());
            cpBuilder.withValue("scheduled_chat_start_date",
                    oChatMessage.getScheduledChatStartDate());

            if (!TextUtils.isEmpty(oChatMessage.getExtraText()))
                cpBuilder.withValue("extra_text",
                        oChatMessage.getExtraText());

            // The status-3 guard keeps this path from overwriting a row that has already reached
            // status 3, so a later call with a lower status cannot replace it.
            cpBuilder.withSelection("_id = ? " + "AND "
                            + "message_status != ?",
                    new String[]{String.valueOf(oChatMessage.getId()),
                            String.valueOf(3)});
        }

        dbOperations.add(cpBuilder.withYieldAllowed(true).build());

        try {
            context.getContentResolver().applyBatch("com.quadatro.viva.chat_log.contentprovider", dbOperations);
            cResult = 1;
        } catch (Exception ex) {
            cResult = 0;
        }

        return cResult;
    }


    /**
     * Writes the same fields as updateMessage's general path, plus message_location, selected by
     * _id alone with no status guard. An empty location or extra text leaves the stored value in
     * place. Returns 1 unless the batch throws.
     */
    public int updateMessageDetails(ChatMessage oChatMessage) {

        int cResult = 0;
        Uri uri = ChatsContentProvider.CONTENT_URI;

        ArrayList<ContentProviderOperation> dbOperations = new ArrayList<>();
        ContentProviderOperation.Builder cpBuilder = ContentProviderOperation
                .newUpdate(uri);


        cpBuilder.withValue("message_status",
                oChatMessage.getMessageStatus());
        cpBuilder.withValue("external_id",
                oChatMessage.getExternalId());

        cpBuilder.withValue("media_status",
                oChatMessage.getMediaStatus());
        cpBuilder.withValue("message_type",
                oChatMessage.getMessageType());
        cpBuilder.withValue("message",
                oChatMessage.getMessage());
        cpBuilder.withValue("scheduled_chat_duration",
                oChatMessage.getScheduledChatDuration());
        cpBuilder.withValue("scheduled_chat_start_date",
                oChatMessage.getScheduledChatStartDate());

        if (!TextUtils.isEmpty(oChatMessage.getMessageLocation()))
            cpBuilder.withValue("message_location",
                oChatMessage.getMessageLocation());

        if (!TextUtils.isEmpty(oChatMessage.getExtraText()))
            cpBuilder.withValue("extra_text",
                    oChatMessage.getExtraText());

        cpBuilder.withSelection("_id = ? ",
                new String[]{String.valueOf(oChatMessage.getId())});

        dbOperations.add(cpBuilder.withYieldAllowed(true).build());

        try {
            context.getContentResolver().applyBatch("com.quadatro.viva.chat_log.contentprovider", dbOperations);
            cResult = 1;
        } catch (Exception ex) {
            cResult = 0;
        }

        return cResult;
    }

    /**
     * Writes only media_duration to the row matching both account and id, and returns the row
     * count, so 0 means that pair matched nothing.
     */
    public int updateMediaDuration(ChatMessage oChatMessage) {

        int cResult = 0;
        ContentValues values;
        String strWhere;
        String[] strArgs;
        Uri uri = ChatsContentProvider.CONTENT_URI;

        values = new ContentValues();
        values.put("media_duration",
                oChatMessage.getMediaDuration());

        strWhere = "account_id = ? " +
                "AND "
                + "_id = ? ";
        strArgs = new String[]{String.valueOf(oChatMessage.getAccountId()), String.valueOf(oChatMessage.getId())};
        cResult = context.getContentResolver().update(uri, values, strWhere,
                strArgs);
        return cResult;
    }

    /**
     * Rewrites every transaction field except _id, status included, and returns true only when a
     * row with the transaction's id was updated.
     */
    public boolean updateTransaction(Transaction2 oTransaction) {

        ContentValues values = new ContentValues();
        values.put("product_name", oTransaction.getProductName());
        values.put("quantity", oTransaction.getQuantity());
        values.put("price", oTransaction.getPrice());
        values.put("total", oTransaction.getTotal());
        values.put("item_serial", oTransaction.getItemSerial());
        values.put("item_pin", oTransaction.getItemPin());
        values.put("expiry_date", oTransaction.getExpiryDate());
        values.put("service", oTransaction.getService());
        values.put("mobile_number", oTransaction.getMobileNumber());
        values.put("transaction_date", oTransaction.getTransactionDate().getTime());
        values.put("received_points", oTransaction.getReceivedPoints());
        values.put("description", oTransaction.getDescription());
        values.put("status", oTransaction.getStatus());

        String where = "_id=?";
        String whereArgs[] = {oTransaction.getId()};

        if (context.getContentResolver().update(TransactionsContentProvider.contentUri, values, where, whereArgs) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Inserts nine status texts from string resources in this order, each through insertStatus on
     * the shared instance.
     */
    public final void insertDefaultStatuses() {
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusAvailable));
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusBusy));
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusAtSchool));
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusAtTheGym));
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusAtTheMovies));
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusAtWork));
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusBatteryAboutToDie));
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusInAMeeting));
        ChatRepository.getInstance(context).insertStatus(context.getString(R.string.StatusSleeping));
    }

    /**
     * Goes through queryAccounts, so an account whose relation_status is 8 yields an empty string,
     * just like an account that does not exist.
     */
    public String getAccountIdentifier(long lAccountID) {
        String identifier = "";
        String[] arrIdentifier = new String[]{String.valueOf(lAccountID)};

        Cursor cursor = queryAccounts(context,
                new String[]{"identifier"},
                "_id =?",
                arrIdentifier,
                null);

        if (cursor.moveToFirst()) {
            identifier = cursor.getString(0);
        }
        cursor.close();

        return identifier;
    }
}
