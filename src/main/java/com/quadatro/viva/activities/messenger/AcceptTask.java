/*
 * Runs the accept step of a group invitation on a worker thread, using the AcceptListener that
 * holds the group details and the GroupInvitationActivity whose fields it reads and writes. It
 * first asks VivaAppManager to set the membership, and on failure it only posts
 * AcceptFailedRunnable. On success it fetches the group's owner id over HTTP and stores the group,
 * and when needed the owner, as local account rows. It adds a type 27 and a type 100 message for
 * the owner unless such messages already exist, then adds a membership row and a join message for
 * each returned member. Finally it deletes the invitation's row and posts OpenGroupsRunnable to
 * the UI thread.
 */
package com.quadatro.viva.activities.messenger;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.data.ChatRepository;
import streams.StreamUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.ChatMessage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only the listener; every value it uses or changes is reached through listener and
 * listener.activity.
 */
public class AcceptTask implements Runnable {
    public final AcceptListener listener;

    public AcceptTask(AcceptListener listener) {
        this.listener = listener;
    }

    public void run() {
        boolean accepted;
        // groupId must parse as a long, or this throws before any work is done. The call shares
        // the activity's counter, valueHolder and errorHolder, which the member loop further down
        // reads back.
        accepted = VivaAppManager.getInstance(listener.activity).setGroupMembership(Long.parseLong(listener.groupId), "T", "T", listener.activity.counter,
                listener.activity.valueHolder, listener.activity.errorHolder);

        if (accepted) {
            try {
                // Requests command G for the group so that the response's chat_groups entries
                // yield the owner id.
                String url = listener.activity.baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD" +
                        "&COMMAND_ID=G&CLIENT_ID=" + UserSession.getClientId(listener.activity)
                        + "&REQUESTED=" + listener.groupId;
                HttpURLConnection con = null;

                URL urlObj = new URL(url);
                con = (HttpURLConnection) urlObj.openConnection();
                String html = "";
                try {
                    // Only the connect timeout is set; getResponseCode then opens the connection.
                    con.setConnectTimeout(20000);
                    int resp = con.getResponseCode();
                    // Any status other than 200 leaves html empty, so the JSON block is skipped
                    // and ownerId is not updated.
                    if (resp == 200) {
                        InputStream istream = con.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(istream);
                        html = StreamUtils.readText(inputStreamReader);
                    }
                } finally {
                    con.disconnect();
                }

                if (!TextUtils.isEmpty(html)) {

                    JSONObject jsonObject = new JSONObject(html);

                    if (jsonObject.has("chat_groups")) {
                        JSONArray jsonArr = jsonObject.getJSONArray("chat_groups");

                        // If several chat_groups entries come back, the last one's OWNER_ID wins,
                        // because each pass overwrites the same field.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            listener.activity.ownerId = jsonObj.getLong("OWNER_ID");
                        }
                    }
                }
            } catch (Exception e) {

            }

            // The group is stored as an account row whose _id is the group id and whose isgroup is
            // "T"; quadatro_id holds the owner id.
            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, listener.groupId);
            values.put("display_name", listener.groupName);
            values.put("personal_message", listener.personalMessage);
            values.put("isgroup", "T");
            values.put("synced", "F");
            values.put("ispublicgroup", listener.publicFlag);
            values.put("raw_contact_id", -1);
            // ownerId comes from the fetch above. If that fetch failed or returned no groups, it
            // keeps the value the invitation dialog's member fetch stored earlier, or 0 if neither
            // set it.
            values.put("quadatro_id", listener.activity.ownerId);
            values.put("group_type", 3);

            // The group row is written whether or not the owner id was resolved.
            ChatRepository.insertAccount(listener.activity, values);

            // senderName starts as the unknown string and is replaced only when a name or
            // identifier can be found for the owner.
            String unknownName = listener.activity.getString(R.string.unknown);
            String senderName = unknownName;

            String where = "_id = " + listener.activity.ownerId;
            Cursor cursor = ChatRepository.queryAccounts(listener.activity, null, where, null, null);
            // First branch: the owner already has an account row, so its display_name is used,
            // with the identifier field as the fallback.
            if (cursor.moveToFirst()) {
                senderName = cursor.getString(cursor.getColumnIndex("display_name"));
                if (TextUtils.isEmpty(senderName)) {
                    String id = cursor.getString(cursor.getColumnIndex("identifier"));
                    if (!TextUtils.isEmpty(id)) {
                        // identifier holds comma-separated values. With two or more, the second is
                        // used when the first contains '@', otherwise the first; for example
                        // 'x@y,123' gives '123' and '123,x@y' gives '123'.
                        String[] numbers = id.split("[,]");
                        if (numbers.length > 1) {
                            if (numbers[0].contains("@"))
                                senderName = numbers[1];
                            else
                                senderName = numbers[0];
                        } else
                            senderName = numbers[0];
                    } else
                        senderName = unknownName;
                }
            } else {
                // Second branch: there is no local row for the owner, so its details are fetched
                // from the server into these holders and written as a new account row.
                TransactionHolder identifierHolder = new TransactionHolder();
                TransactionHolder accountNameHolder = new TransactionHolder();
                TransactionHolder imei1 = new TransactionHolder();
                TransactionHolder imei2 = new TransactionHolder();
                TransactionHolder vivaPinHolder = new TransactionHolder();
                IntCounter relationStatusInt = new IntCounter();
                IntCounter vivaCloudCounter = new IntCounter();
                ValueHolder photoThumbHolder = new ValueHolder();
                NumericStringValue tpId = new NumericStringValue();
                IntCounter profileType = new IntCounter();


                // Request code 105 is sent with the owner id as text, and the fresh
                // NumericStringValue passed first is not read afterwards. If the call returns
                // false, nothing is inserted and senderName stays the unknown string.
                if (VivaAppManager.getInstance(listener.activity).fetchAccountInfo(105, String.valueOf(listener.activity.ownerId),
                        new NumericStringValue(), identifierHolder, accountNameHolder, relationStatusInt, tpId, imei1, vivaCloudCounter, imei2, photoThumbHolder, vivaPinHolder, profileType, listener.activity.errorHolder)) {
                    values = new ContentValues();
                    values.put(BaseColumns._ID, listener.activity.ownerId);
                    values.put("identifier", identifierHolder.getText());
                    values.put("quadatro_id", tpId.getNumber());
                    values.put("vivapin", vivaPinHolder.getText());
                    values.put("account_name", accountNameHolder.getText());
                    values.put("profile_type", String.valueOf(profileType.getValueAsInt()));
                    // A relation status of 4 is stored as 1; every other value is stored as 0.
                    values.put("relation_status", (relationStatusInt.getValueAsInt() == 4 ? 1 : 0));
                    byte[] photoByte = (byte[]) photoThumbHolder.getValue();
                    values.put("photo_thumb", photoByte);
                    // synced is F when no thumbnail came back and T when one did.
                    values.put("synced", (photoByte == null ? "F" : "T"));

                    ChatRepository.insertAccount(listener.activity, values);

                    // Uses the same identifier rule as the first branch; an empty identifier keeps
                    // the unknown string.
                    if (!TextUtils.isEmpty(identifierHolder.getText())) {
                        String[] numbers = identifierHolder.getText().split("[,]");
                        if (numbers.length > 1) {
                            if (numbers[0].contains("@"))
                                senderName = numbers[1];
                            else
                                senderName = numbers[0];
                        } else
                            senderName = numbers[0];
                    }
                }
            }

            // Closed after both branches, because the else branch still has the empty cursor open.
            cursor.close();

            where = "account_id = ? AND message_type = 27"
                    + " AND source_id = " + listener.activity.ownerId;
            // Looks for an existing type 27 message from the owner in this group, so a repeated
            // accept does not add a second one.
            Cursor c = listener.activity.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, where, new String[]{listener.groupId}, null);
            if (c.getCount() == 0) {

                // A local format, so the activity's dateFormat field keeps the pattern set in
                // onCreate that later invitations on this screen are parsed with.
                SimpleDateFormat createdAtFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                long accountId = Long.parseLong(listener.groupId);
                long sourceId = listener.activity.ownerId;
                int direction = 1;
                int messageType = 27;
                // The creation text uses the group name and invitationDate, which
                // showInvitationDialog parsed from the invitation body or set to the current time
                // when parsing failed.
                String message = listener.activity.getString(R.string.messenger_createdat, listener.groupName, createdAtFormat.format(listener.activity.invitationDate));
                Date timestamp = new Date();
                int chatStatus = 4;
                long chatId = 0;
                String imei = "";

                ChatMessage chatMessage = new ChatMessage(accountId, direction, messageType, message,
                        timestamp, chatStatus, chatId, null, 0, 0, sourceId, imei);

                VivaAppManager.getInstance(listener.activity).insertMessage(chatMessage, listener.activity.numericValue);
            }
            c.close();

            where = "account_id = ? AND message_type = 100"
                    + " AND source_id = " + listener.activity.ownerId;
            // Same duplicate check, here for the owner's type 100 join message.
            Cursor cursor1 = listener.activity.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, where, new String[]{listener.groupId}, null);

            if (cursor1.getCount() == 0) {

                long accountId = Long.parseLong(listener.groupId);
                long sourceId = listener.activity.ownerId;
                int direction = 1;
                int messageType = 100;
                String message = listener.activity.getString(R.string.hasjoined, senderName);
                Date timestamp = new Date();
                int chatStatus = 4;
                long chatId = 0;
                String imei = "";

                ChatMessage chatMessage = new ChatMessage(accountId, direction, messageType, message,
                        timestamp, chatStatus, chatId, null, 0, 0, sourceId, imei);

                // Marks the owner as a member of the group: _id is the group id, account_id is the
                // owner id and status is 1.
                ContentValues statusValues = new ContentValues();
                statusValues.put(BaseColumns._ID, listener.groupId);
                statusValues.put("account_id", listener.activity.ownerId);
                statusValues.put("status", 1);

                // The membership row is inserted before the join message, and both are written
                // only when no type 100 message from the owner exists yet.
                listener.activity.getContentResolver().insert(GroupContactsContentProvider.contentUri, statusValues);
                VivaAppManager.getInstance(listener.activity).insertMessage(chatMessage, listener.activity.numericValue);
            }
            cursor1.close();

            // Each entry has the form "tpId;accountName;mobile". counter.getValueAsInt() gives how
            // many entries to read and must not exceed the list size.
            @SuppressWarnings("unchecked")
            ArrayList<String> array = (ArrayList<String>) listener.activity.valueHolder.getValue();
            // For each member, a display name is resolved and an account row is inserted if the
            // member is not yet stored. A membership row and join message are then added unless
            // one exists. For example, '42;name;555' gives TP_ID 42, and with no local row the
            // name shown becomes 555.
            for (int i = 0; i < listener.activity.counter.getValueAsInt(); i++) {
                String details = array.get(i);
                String[] arr = details.split(";");
                String TP_ID = arr[0];
                String ACCOUNT_NAME = "";
                String CONTACT_MOBILE = "";
                // Reset for each member so that one member's name never carries over to the next.
                senderName = "";

                where = "_id = ?";
                cursor1 = ChatRepository.queryAccounts(listener.activity, null, where, new String[]{TP_ID}, null);
                if (cursor1.moveToFirst()) {
                    // A stored row with an empty display_name falls back to the mobile field,
                    // arr[2]; the stored row itself is not changed.
                    senderName = cursor1.getString(cursor1.getColumnIndex("display_name"));
                    if (TextUtils.isEmpty(senderName))
                        senderName = arr[2];
                } else {
                    // Unknown members are stored with raw_contact_id and quadatro_id both set to
                    // -1.
                    ACCOUNT_NAME = arr[1];
                    CONTACT_MOBILE = arr[2];
                    senderName = CONTACT_MOBILE;

                    values = new ContentValues();
                    values.put(BaseColumns._ID, TP_ID);
                    values.put("account_name", ACCOUNT_NAME);
                    values.put("identifier", CONTACT_MOBILE);
                    values.put("isgroup", "F");
                    values.put("raw_contact_id", -1);
                    values.put("quadatro_id", -1);

                    ChatRepository.insertAccount(listener.activity, values);
                }
                cursor1.close();

                where = "account_id = ? AND message_type = 100"
                        + " AND source_id = ?";
                // Checks for an existing type 100 message from this member; TP_ID must parse as a
                // long for sourceId below.
                Cursor c1 = listener.activity.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, where, new String[]{listener.groupId, TP_ID}, null);

                if (c1.getCount() == 0) {

                    long accountId = Long.parseLong(listener.groupId);
                    long sourceId = Long.parseLong(TP_ID);
                    int direction = 1;
                    int messageType = 100;
                    String message = listener.activity.getString(R.string.hasjoined, senderName);
                    Date timestamp = new Date();
                    int chatStatus = 4;
                    long chatId = 0;
                    String imei = "";

                    ChatMessage chatMessage = new ChatMessage(accountId, direction, messageType, message,
                            timestamp, chatStatus, chatId, null, 0, 0, sourceId, imei);

                    ContentValues statusValues = new ContentValues();
                    statusValues.put(BaseColumns._ID, listener.groupId);
                    statusValues.put("account_id", TP_ID);
                    statusValues.put("status", 1);

                    // Same order as for the owner: the membership row first, then the join
                    // message.
                    listener.activity.getContentResolver().insert(GroupContactsContentProvider.contentUri, statusValues);
                    VivaAppManager.getInstance(listener.activity).insertMessage(chatMessage, listener.activity.numericValue);
                }
                c1.close();
            }

            where = "_id = " + listener.invitationId;
            // Runs only after every insert above has finished, deleting the ChatsContentProvider
            // row whose _id equals invitationId.
            listener.activity.getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where, null);

            // Posted to the UI thread because it touches the dialog and starts an activity.
            listener.activity.runOnUiThread(new OpenGroupsRunnable(this));

        } else {

            // Reached only when setGroupMembership returned false; no rows are written in that
            // case.
            listener.activity.runOnUiThread(new AcceptFailedRunnable(this));
        }
    }
}
