/*
 * Lists stored group invitations of type 25 and lets the user accept or reject each one from a
 * dialog. onCreateView binds a cursor-backed list and starts a loader. Tapping a row opens
 * showInvitationDialog, which splits the invitation body on "|", fetches the group's member list
 * on a background thread and shows it through MembersAdapter. Accepting calls setGroupMembership
 * off the UI thread, then posts to the main looper an account insert whose completion callback
 * stores owner and member accounts, writes joined messages, deletes the invitation and opens
 * GroupsActivity. Rejecting deletes the invitation rows and reloads the list; fields such as
 * ownerId, date and members are shared between these steps.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.base.BaseFragment;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.messenger.InvitationAdapter;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.loader.app.LoaderManager;
import com.squareup.picasso.Picasso;
import kotlin.io.TextStreamsKt;

/**
 * Implements the raw LoaderCallbacks type, so loader results arrive as Object and are cast to
 * Cursor in onLoadFinished.
 */
public class GroupInvitationsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Read from UserSession in onCreateView before the adapter is built, and appended as CLIENT_ID
     * to the avatar URLs.
     */
    public long clientId;
    /**
     * Cursor-backed list adapter; its cursor is replaced by the loader callbacks and by
     * loadInvitations.
     */
    public InvitationAdapter adapter;
    /**
     * Shared by the loader and loadInvitations, so both produce cursors with the columns that the
     * adapter and showInvitationDialog read by name.
     */
    public String[] projection = {
            "_id", "account_id", "direction", "invitation_type", "invitation_body",
            "invitation_date", "invitation_id", "status"};

    public ListView listView;
    public ProgressDialog progressDialog;
    /**
     * Primary domain taken from the application object; every HTTP request and avatar URL in this
     * class is built on it.
     */
    public String serverUrl;
    /**
     * Parses the fourth "|" field of an invitation body into the date field.
     */
    public SimpleDateFormat dateFormat;
    /**
     * These output holders are filled by setGroupMembership. After an accept, nameOut.getValueAsInt() is
     * the member count and photoOut.getValue() is a list of "id;name;number" strings, which the
     * accept handler walks.
     */
    public IntCounter nameOut = new IntCounter();
    public ValueHolder photoOut = new ValueHolder();
    /**
     * Passed as an output holder to setGroupMembership and fetchAccountInfo; its contents are not
     * read in this class.
     */
    public ParsedResult statusOut = new ParsedResult();
    /**
     * Receives output from each insertMessage call and is overwritten by the next call.
     */
    public NumericStringValue conversationOut = new NumericStringValue();
    /**
     * Set each time a dialog is opened and read later by the accept callback for the created-at
     * text, so opening another dialog replaces it.
     */
    public Date date;
    /**
     * Written by the member-fetch thread and again by the accept thread's owner lookup; if that
     * lookup fails, the accept path uses whatever value was last stored, or 0 if none was.
     */
    public long ownerId;
    /**
     * Rebuilt on each dialog open with entries of the form "contactId|username|status", which
     * MembersAdapter splits on "|".
     */
    public ArrayList members;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view, so the container's layout parameters are not applied to
        // the root.
        View v = inflater.inflate(R.layout.chat_listview, null);

        // Must be set before the adapter at 111 is created, because the adapter receives it.
        clientId = UserSession.getClientId(getActivity());

        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.messenger_groupinvitation);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss", Locale.getDefault());
        listView = (ListView) v.findViewById(R.id.chat_list);
        serverUrl = ((QuadatroApplication) getActivity().getApplicationContext()).getPrimaryDomain();

        TextView emptyTextView = (TextView) v.findViewById(R.id.empty_list_view);
        emptyTextView.setText(R.string.no_invitations);

        adapter = new InvitationAdapter(getActivity(), null, clientId);
        listView.setAdapter(adapter);
        // The empty view shows whenever the adapter has no rows, including before the loader
        // delivers its first cursor.
        listView.setEmptyView(emptyTextView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor adapter the item is the shared cursor moved to that row;
                // showInvitationDialog reads every column it needs before returning, so later
                // moves do not affect the dialog.
                Cursor cursor = ((Cursor) adapter.getItem(position));
                // Repeats the type filter the loader already applies, so only rows of invitation
                // type 25 open a dialog.
                if (cursor.getInt(cursor.getColumnIndex("invitation_type")) == 25) {
                    showInvitationDialog(cursor);
                }
            }
        });

        // load invitations
        getLoaderManager().initLoader(0, null, this);

        return v;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Queries the invitations provider with the shared projection, filtered to type 25 and
        // with no sort order, so rows come in the provider's default order.
        return new CursorLoader(
                getActivity(),
                InvitationsContentProvider.contentUri,
                projection,
                "invitation_type = " + 25,
                null,
                null
        );
    }

    /**
     * Installs the new cursor and closes the one it replaces, so the adapter holds one open cursor
     * at a time.
     */
    public void swapCursor(Loader loader, Cursor cursor) {
        Cursor old = adapter.swapCursor(cursor);
        // The identity check stops the just-installed cursor from being closed when the same
        // object is delivered twice.
        if (old != null && old != cursor) {
            old.close();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only drops the adapter's reference; the cursor here came from the loader, which manages
        // it.
        adapter.swapCursor(null);

    }

    /**
     * Re-queries the provider directly, bypassing the loader, and installs the result in the
     * adapter; it is called from the reject path's UI-thread runnable.
     */
    private void loadInvitations() {
        Cursor cursor = getActivity().getContentResolver().query(
                InvitationsContentProvider.contentUri,
                this.projection,
                "invitation_type = " + 25,
                null,
                null);

        adapter.swapCursor(cursor);
    }

    @Override
    public void onStart() {
        super.onStart();
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 14 each time the fragment starts.
        mNotificationManager.cancel(14);
    }

    /**
     * Builds the invitation dialog from the current cursor row; every value the listeners need is
     * copied into final locals first because the cursor may move before they run.
     */
    public void showInvitationDialog(Cursor cursor) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.messenger_groupinvitation);

        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_invitation, null, true);
        builder.setView(layout);

        final TextView tv_date = (TextView) layout.findViewById(R.id.gr_date);
        final TextView tv_name = (TextView) layout.findViewById(R.id.gr_name);
        final TextView tv_desc = (TextView) layout.findViewById(R.id.gr_desc);
        final TextView tv_sender = (TextView) layout.findViewById(R.id.gr_sender);
        final ImageView img_photo = (ImageView) layout.findViewById(R.id.gr_photo);
        final ProgressBar pb = (ProgressBar) layout.findViewById(R.id.progress);
        final ListView list = (ListView) layout.findViewById(R.id.memberslist);

        // This key identifies the invitation in three deletes: invitation rows by invitation_id,
        // conversations by account_id, and the chat row by _id.
        final long invitationKey = cursor.getLong(cursor.getColumnIndex("invitation_id"));
        final long accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
        String body = cursor.getString(cursor.getColumnIndex("invitation_body"));
        // The character class makes "|" a literal separator. Example: "42|Team|Weekly chat" gives
        // requestedId "42", groupName "Team", description "Weekly chat", stringDate "" and, at
        // 242, ispublicgroup "F". Trailing empty fields are dropped by split, so "42|Team||" has
        // length 2.
        String[] bodyArr = body.split("[|]");
        // Index 0 always exists because split returns at least one element; accept and reject both
        // run Long.parseLong on it, so it must be numeric.
        final String requestedId = bodyArr[0];
        final String groupName = bodyArr.length > 1 ? bodyArr[1] : "";
        final String description = bodyArr.length > 2 ? bodyArr[2] : "";
        final String stringDate = bodyArr.length > 3 ? bodyArr[3] : "";
        String senderName = "";
        String senderNumber = "";

        // sender contact
        ContactInfo2 senderContact = ContactSyncUtils.loadContact(getActivity(), accountId);
        if (senderContact != null) {
            senderName = senderContact.getDisplayName(false);
            senderNumber = senderContact.getNumber();
        }

        // Sender label falls back from the contact's display name, to its number, to the "unknown"
        // string.
        if (TextUtils.isEmpty(senderName)) {
            if (TextUtils.isEmpty(senderNumber)) {
                senderName = getString(R.string.unknown);
            } else {
                // A number with exactly two comma-separated parts shows the second part, otherwise
                // the first; a leading "00" becomes "+". Example: "x,0049151" gives "+49151".
                String num[] = senderNumber.split(",");
                if (num.length == 2) {
                    if (num[1].startsWith("00")) {
                        senderName = num[1].replaceFirst("00", "+");
                    } else {
                        senderName = num[1];
                    }
                } else {
                    if (num[0].startsWith("00")) {
                        senderName = num[0].replaceFirst("00", "+");
                    } else {
                        senderName = num[0];
                    }
                }
            }
        }

        // date
        date = new Date();
        // When stringDate is empty or cannot be parsed, date keeps the current time set just
        // above, and that time appears in the created-at message.
        try {
            date = dateFormat.parse(stringDate);
        } catch (ParseException exp) {
        }

        // Field 4 is the public flag and defaults to "F" when the body has fewer than five fields.
        final String ispublicgroup = bodyArr.length > 4 ? bodyArr[4] : "F";

        tv_sender.setText(senderName);
        tv_name.setText(groupName);
        // The t timestamp makes the URL differ on each call, so a cached image stored under an
        // earlier URL is not reused.
        String profileUrl = serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + requestedId + "&CLIENT_ID=" + clientId + "&t=" + (new Date()).getTime() + "&IS_GROUP=T";
        // The group avatar is used both while loading and when the load fails.
        Picasso.get().load(profileUrl).placeholder(R.drawable.avatar_group).error(R.drawable.avatar_group).into(img_photo);

        if (!TextUtils.isEmpty(description)) {
            // The literal text "null" counts as no description here, though the accept path stores
            // the description as it is.
            if (!description.equals("null")) {
                tv_desc.setText(description);
            }
        }
        tv_date.setText(stringDate);

        // The spinner stays visible until the member thread posts its UI update.
        pb.setVisibility(View.VISIBLE);
        // The member list is fetched on a plain thread because the HTTP call blocks; the dialog is
        // built and shown without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Replaced first so a list from an earlier dialog is never shown; the UI
                    // runnable at 335 reads this field.
                    members = new ArrayList();

                    // Member request with CRITERIA=all for the invited group id.
                    String urlCall = serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=G&CLIENT_ID=" + UserSession.getClientId(getActivity()) + "&REQUESTED=" + requestedId + "&CRITERIA=" + "all";
                    URL url = new URL(urlCall);
                    HttpURLConnection connec = (HttpURLConnection) url.openConnection();
                    connec.setConnectTimeout(20000);

                    int responseCode;
                    String result = null;
                    // The body is read only on HTTP 200, and the finally block disconnects on
                    // every path, including exceptions.
                    try {
                        responseCode = connec.getResponseCode();
                        if (responseCode == 200) {
                            try (InputStreamReader reader = new InputStreamReader(connec.getInputStream())) {
                                result = TextStreamsKt.readText(reader);
                            }
                        }
                    } finally {
                        connec.disconnect();
                    }
                    // Any non-200 response leaves members empty, so no list is shown.
                    if (responseCode == 200) {

                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("chat_groups")) {

                                JSONArray data = jsonObject.getJSONArray("chat_groups");

                                // Members from every entry in chat_groups are appended; ownerId
                                // ends as the last entry's OWNER_ID.
                                for (int i = 0; i < data.length(); i++) {
                                    jsonObject = data.getJSONObject(i);
                                    JSONArray membersArray = jsonObject.getJSONArray("MEMBERS");

                                    ownerId = jsonObject.getLong("OWNER_ID");

                                    for (int j = 0; j < membersArray.length(); j++) {
                                        // jsonObject is reused for each member; the group object
                                        // is no longer needed once MEMBERS and OWNER_ID have been
                                        // read.
                                        jsonObject = membersArray.getJSONObject(j);
                                        String contactId = jsonObject.getString("CONTACT_ID");

                                        String status = "";
                                        // MEMBERSHIP_STATUS_ID 1 shows the joined label; every
                                        // other value shows pending.
                                        if (jsonObject.getInt("MEMBERSHIP_STATUS_ID") == 1) {
                                            status = getString(R.string.messenger_joined);
                                        } else {
                                            status = getString(R.string.messenger_pending);
                                        }

                                        String username = "";
                                        // A CONTACT_ID that does not parse as a long throws into
                                        // the outer catch, ending the loop and keeping the members
                                        // added so far.
                                        ContactInfo2 senderCont = ContactSyncUtils.loadContact(getActivity(), Long.parseLong(contactId));
                                        // The local display name is used only when the contact
                                        // exists, has a number and has a non-empty name; every
                                        // other case falls back to CONTACT_MOBILE.
                                        if (senderCont != null) {
                                            if (!TextUtils.isEmpty(senderCont.getNumber())) {
                                                username = senderCont.getDisplayName(false);
                                                if (TextUtils.isEmpty(username)) {
                                                    username = jsonObject.getString("CONTACT_MOBILE");
                                                }
                                            } else {
                                                username = jsonObject.getString("CONTACT_MOBILE");
                                            }
                                        } else {
                                            username = jsonObject.getString("CONTACT_MOBILE");
                                        }

                                        members.add(contactId + "|" + username + "|" + status);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception exp) {
                    // Network, JSON and number errors all end the fetch here; the UI update below
                    // still runs with whatever was collected.
                    exp.printStackTrace();
                }

                // The fragment may be detached by the time the request finishes; without this
                // guard getActivity() could be null.
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            // An empty result leaves the dialog's list without an adapter, so only
                            // the spinner disappears.
                            if (members.size() > 0) {
                                MembersAdapter adapter = new MembersAdapter(getActivity(), R.layout.group_members, members);
                                list.setAdapter(adapter);
                            }
                        }
                    });
                }
            }
        }).start();

        // accept button
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            // Accepting runs the membership call and the owner lookup on a new thread, then hands
            // local database work to the main looper.
            public void onClick(DialogInterface dialog, int which) {

                // The non-cancelable progress dialog is dismissed either by the final runnable
                // after navigation starts or by the failure branch.
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.accepting_invitation), true);
                progressDialog.setCancelable(false);

                // go to network
                new Thread(new Runnable() {
                    public void run() {

                        VivaAppManager appManager = VivaAppManager.getInstance(getActivity());

                        boolean success;
                        // Accept passes "T" as the second argument where reject passes "F"; on
                        // success the call fills nameOut and photoOut, which the member loop
                        // relies on.
                        success = appManager.setGroupMembership(Long.parseLong(requestedId), "T", "T", nameOut, photoOut, statusOut);

                        if (success) {
                            // fetch the group owner id
                            try {
                                // Same group request as the member fetch but without CRITERIA;
                                // only OWNER_ID is taken from it.
                                String urlCall = serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=G&CLIENT_ID=" + UserSession.getClientId(getActivity()) + "&REQUESTED=" + requestedId;
                                URL url = new URL(urlCall);
                                HttpURLConnection connec = (HttpURLConnection) url.openConnection();
                                connec.setConnectTimeout(20000);

                                // Starting with "" means a non-200 response skips parsing, and
                                // ownerId keeps its previous value.
                                String result = "";
                                try {
                                    int responseCode = connec.getResponseCode();
                                    if (responseCode == 200) {
                                        try (InputStreamReader reader = new InputStreamReader(connec.getInputStream())) {
                                            result = TextStreamsKt.readText(reader);
                                        }
                                    }
                                } finally {
                                    connec.disconnect();
                                }

                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.has("chat_groups")) {

                                        JSONArray data = jsonObject.getJSONArray("chat_groups");

                                        for (int i = 0; i < data.length(); i++) {

                                            jsonObject = data.getJSONObject(i);
                                            ownerId = jsonObject.getLong("OWNER_ID");
                                        }
                                    }
                                }
                            } catch (Exception exp) {
                            }

                            // The group is stored as an account whose _id is the group id.
                            // quadatro_id holds the owner id, raw_contact_id is -1 and synced
                            // starts as "F".
                            final ContentValues values = new ContentValues();
                            // The string group id from the invitation body becomes the account's
                            // _id, which later selections match as account_id.
                            values.put(BaseColumns._ID, requestedId);
                            values.put("display_name", groupName);
                            values.put("personal_message", description);
                            values.put("isgroup", "T");
                            values.put("synced", "F");
                            values.put("ispublicgroup", ispublicgroup);
                            values.put("raw_contact_id", -1);
                            values.put("quadatro_id", ownerId);
                            values.put("group_type", 3);


                            // The account insert is started from the main looper; everything after
                            // it runs inside the completion callback, so it happens only after the
                            // group account exists.
                            Handler mainHandler = new Handler(getActivity().getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // insert the group as an account
                                    ChatRepository.insertAccountWithCallback(getActivity(), values, new ChatRepository.CompletionCallback() {
                                        @Override
                                        public void onComplete() {
                                            // group owner
                                            ContentValues value = new ContentValues();
                                            // Default label for the owner's joined message when no
                                            // name can be found locally or from the server.
                                            String label = getString(R.string.unknown);
                                            Cursor curs;
                                            // Looks up the owner by _id among local accounts; on a
                                            // hit the label comes from the display name or the
                                            // identifier.
                                            String selection = BaseColumns._ID + " = " + ownerId;
                                            curs = ChatRepository.queryAccounts(getActivity(), null, selection, null, null);
                                            if (curs.moveToFirst()) {
                                                String displayName = curs.getString(curs.getColumnIndex("display_name"));
                                                if (!TextUtils.isEmpty(displayName)) {
                                                    label = displayName;
                                                } else {
                                                    String identifier = curs.getString(curs.getColumnIndex("identifier"));
                                                    if (!TextUtils.isEmpty(identifier)) {
                                                        String[] names = identifier.split("[,]");
                                                        if (names.length > 1) {
                                                            if (names[0].contains("@")) {
                                                                label = names[1];
                                                            } else {
                                                                label = names[0];
                                                            }
                                                        } else {
                                                            label = names[0];
                                                        }
                                                    }
                                                }
                                            } else {
                                                // When the owner is not stored locally, account
                                                // details are fetched with fetchAccountInfo using
                                                // 105 and ownerId; on success a new owner account is
                                                // inserted.
                                                TextSetting vivaId = new TextSetting();
                                                TextSetting invitation = new TextSetting();
                                                TextSetting name = new TextSetting();
                                                TextSetting personalMessage = new TextSetting();
                                                TextSetting vivapin = new TextSetting();
                                                IntCounter hasOptions = new IntCounter();
                                                IntCounter relationStatus = new IntCounter();
                                                ValueHolder photoThumb = new ValueHolder();
                                                NumericStringValue quadatroId = new NumericStringValue();
                                                IntCounter profileType = new IntCounter();

                                                boolean success = false;
                                                success = VivaAppManager.getInstance(getActivity()).fetchAccountInfo(105, String.valueOf(ownerId), new NumericStringValue(), invitation, name, relationStatus, quadatroId, personalMessage, hasOptions, vivaId, photoThumb, vivapin, profileType, statusOut);

                                                if (success) {
                                                    ContentValues val = new ContentValues();
                                                    val.put(BaseColumns._ID, ownerId);
                                                    val.put("identifier", invitation.getText());
                                                    val.put("quadatro_id", quadatroId.getNumber());
                                                    val.put("account_name", name.getText());
                                                    val.put("vivapin", vivapin.getText());
                                                    val.put("profile_type", profileType.getValueAsInt());
                                                    // relation_status is stored as 1 when the fetched
                                                    // status is 4 and as 0 for any other value.
                                                    val.put("relation_status", relationStatus.getValueAsInt() == 4 ? 1 : 0);
                                                    byte[] photo = ((byte[]) photoThumb.getValue());
                                                    val.put("photo_thumb", photo);
                                                    // synced is "T" only when a thumbnail was returned,
                                                    // otherwise "F".
                                                    String synced = photo == null ? "F" : "T";
                                                    val.put("synced", synced);
                                                    ChatRepository.insertAccount(getActivity(), val);

                                                    // The label comes from the fetched identifier by the
                                                    // same comma and "@" rule used above.
                                                    if (!TextUtils.isEmpty(invitation.getText())) {
                                                        String[] names = invitation.getText().split("[,]");
                                                        if (names.length > 1) {
                                                            if (names[0].contains("@")) {
                                                                label = names[1];
                                                            } else {
                                                                label = names[0];
                                                            }
                                                        } else {
                                                            label = names[0];
                                                        }
                                                    }
                                                }
                                            }

                                            // Closed after both branches, so the owner query never
                                            // leaves an open cursor on this path.
                                            curs.close();

                                            // delete the conversations
                                            String sel = "account_id" + " = " + invitationKey + " AND  conversation_type = 2";
                                            // Conversations of type 2 whose account_id equals the
                                            // invitation key are removed.
                                            getActivity().getContentResolver().delete(ConversationsContentProvider.contentUri, sel, null);

                                            // group created message
                                            String selection2 = "account_id" + " = ? AND message_type = 27 AND source_id = " + ownerId;
                                            // The group id is bound as a selection argument while
                                            // ownerId is inlined; if a matching created message
                                            // exists, none is inserted, so accepting again adds no
                                            // duplicate.
                                            Cursor csr = getActivity().getContentResolver().query(ChatsContentProvider.contentUri, null, selection2, new String[]{requestedId}, null);

                                            if (csr.getCount() == 0) { // insert group created message
                                                // Created-at text uses a day/month/year pattern.
                                                SimpleDateFormat createdAtFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                                                long accId = Long.parseLong(requestedId);
                                                // Uses date, which holds the body's parsed date or
                                                // the time the dialog opened, formatted as
                                                // day/month/year.
                                                String message = getString(R.string.messenger_createdat, groupName, createdAtFormat.format(date));
                                                Date time = new Date();
                                                long src = ownerId;

                                                ChatMessage chat = new ChatMessage(accId, 1, 27, message, time, 4, 0L, null, 0, 0L, src, "");
                                                VivaAppManager.getInstance(getActivity()).insertMessage(chat, conversationOut);
                                            }

                                            csr.close();

                                            // owner joined message
                                            String sel1 = "account_id" + " = ? AND message_type = 100 AND source_id = " + ownerId;
                                            Cursor curs1 = getActivity().getContentResolver().query(ChatsContentProvider.contentUri, null, sel1, new String[]{requestedId}, null);
                                            if (curs1.getCount() == 0) {
                                                long accId = Long.parseLong(requestedId);
                                                String message = getString(R.string.hasjoined, label);
                                                Date time = new Date();
                                                long src = ownerId;

                                                ChatMessage chat = new ChatMessage(accId, 1, 100, message, time, 4, 0L, null, 0, 0L, src, "");

                                                ContentValues value1 = new ContentValues();
                                                value1.put(BaseColumns._ID, requestedId);
                                                value1.put("account_id", ownerId);
                                                // The group_contacts row stores the group id as _id
                                                // and the member as account_id, with status 1.
                                                value1.put("status", 1);

                                                getActivity().getContentResolver().insert(GroupContactsContentProvider.contentUri, value1);
                                                // insert the message with a conversation
                                                VivaAppManager.getInstance(getActivity()).insertMessage(chat, conversationOut);
                                            }

                                            curs1.close();

                                            // The members list returned by setGroupMembership
                                            // through photoOut.
                                            ArrayList outMembers = (ArrayList) photoOut.getValue();

                                            // The loop bound comes from nameOut, not from the list
                                            // size, so the count and the list filled by the same
                                            // setGroupMembership call must agree. Each entry must
                                            // have at least three ";" fields.
                                            for (int i = 0; i < nameOut.getValueAsInt(); i++) {
                                                String mem = (String) outMembers.get(i);

                                                // Example: "77;x;0049151" gives id "77", name "x"
                                                // and number "0049151".
                                                String[] memberinfo = mem.split(";");
                                                String id = memberinfo[0];

                                                String name = memberinfo[1];
                                                String number = memberinfo[2];

                                                // The id is escaped with sqlEscapeString here; the
                                                // later message query binds it as an argument
                                                // instead.
                                                String selection3 = "_id = " + DatabaseUtils.sqlEscapeString(id);
                                                Cursor cursor1 = ChatRepository.queryAccounts(getActivity(), null, selection3, null, null);
                                                if (cursor1.moveToFirst()) {
                                                    // A known member is labelled by local display name,
                                                    // falling back to the number.
                                                    name = cursor1.getString(cursor1.getColumnIndex("display_name"));
                                                    if (TextUtils.isEmpty(name)) {
                                                        name = memberinfo[2];
                                                    }
                                                } else {
                                                    // An unknown member is added as a minimal non-group
                                                    // account with quadatro_id -1 and labelled by
                                                    // number.
                                                    ContentValues val1 = new ContentValues();
                                                    val1.put(BaseColumns._ID, id);
                                                    val1.put("account_name", name);
                                                    val1.put("identifier", number);
                                                    val1.put("isgroup", "F");
                                                    val1.put("raw_contact_id", -1);
                                                    val1.put("quadatro_id", -1);
                                                    ChatRepository.insertAccount(getActivity(), val1);
                                                    name = number;
                                                }

                                                cursor1.close();

                                                // has joined message
                                                String sel2 = "account_id" + " = ? AND message_type = 100 AND source_id = ?";
                                                // Checks per member and group for an existing
                                                // type-100 message from that member, so each joined
                                                // message and group_contacts row is written once.
                                                Cursor curs2 = getActivity().getContentResolver().query(ChatsContentProvider.contentUri, null, sel2, new String[]{requestedId, id}, null);
                                                if (curs2.getCount() == 0) {
                                                    long accId = Long.parseLong(requestedId);
                                                    String message = getString(R.string.hasjoined, name);
                                                    Date time = new Date();
                                                    // The member id must parse as a long, since it
                                                    // becomes the message's source id.
                                                    long src = Long.parseLong(id);

                                                    ChatMessage chat = new ChatMessage(accId, 1, 100, message, time, 4, 0L, null, 0, 0L, src, "");
                                                    // insert to group_contacts
                                                    ContentValues value1 = new ContentValues();
                                                    value1.put(BaseColumns._ID, requestedId);
                                                    value1.put("account_id", id);
                                                    value1.put("status", 1);

                                                    getActivity().getContentResolver().insert(GroupContactsContentProvider.contentUri, value1);
                                                    // insert the message with a conversation
                                                    VivaAppManager.getInstance(getActivity()).insertMessage(chat, conversationOut);
                                                }

                                                curs2.close();

                                            }

                                            // delete
                                            String sel4 = BaseColumns._ID + " = " + invitationKey;
                                            // The chat row whose _id equals the invitation key is
                                            // removed, then the invitation rows at 608.
                                            getActivity().getContentResolver().delete(ChatsContentProvider.contentUri, sel4, null);

                                            // delete invitation
                                            sel4 = "invitation_id" + " = " + invitationKey;
                                            getActivity().getContentResolver().delete(InvitationsContentProvider.contentUri, sel4, null);

                                            // Back on the UI thread, the progress dialog closes
                                            // and GroupsActivity opens with the group id as a long
                                            // "account_id" extra.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    Intent intent = new Intent(getActivity(), GroupsActivity.class);
                                                    intent.putExtra("account_id", Long.parseLong(requestedId));
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                }
                            };

                            mainHandler.post(myRunnable);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // The failure path closes the dialog through dismissSafely and
                                    // shows a toast; no local rows change.
                                    AppUtils.dismissSafely(progressDialog);
                                    Toast.makeText(getActivity(), getString(R.string.messenger_acceptinvitationfailed), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        // reject button
        builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
            // Rejecting runs the membership call on a new thread and touches local data only on
            // success.
            public void onClick(DialogInterface dialog, int which) {
                final String message = getString(R.string.messenger_processinggroup);
                progressDialog = ProgressDialog.show(getActivity(), null, message, true);
                progressDialog.setCancelable(false);

                // go to network
                new Thread(new Runnable() {
                    public void run() {

                        VivaAppManager appManager = VivaAppManager.getInstance(getActivity());

                        // Reject passes "F" as the second argument; the output holders are
                        // overwritten but not read on this path.
                        boolean success = appManager.setGroupMembership(Long.parseLong(requestedId), "F", "T", nameOut, photoOut, statusOut);

                        // On failure nothing is deleted, so the invitation stays in the list.
                        if (success) {
                            // delete
                            String where = "invitation_id" + " = " + invitationKey;
                            // Removes invitation rows by invitation_id, then the type-2
                            // conversations tied to the same key.
                            getActivity().getContentResolver().delete(InvitationsContentProvider.contentUri, where, null);

                            String sel = "account_id" + " = " + invitationKey + " AND  conversation_type = 2";
                            getActivity().getContentResolver().delete(ConversationsContentProvider.contentUri, sel, null);
                        }

                        // Copied into a final local so the UI runnable can read it.
                        final boolean finalSuccess1 = success;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                if (!finalSuccess1) {
                                    Toast.makeText(getActivity(), getString(R.string.confirmfailed), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Re-queries so the rejected invitation disappears from the
                                    // list.
                                    loadInvitations();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        // The member thread was started earlier, so its list can appear while the dialog is
        // already showing.
        builder.show();
    }

    /**
     * Renders member entries of the form "id|name|status" in the invitation dialog, with a view
     * holder kept in each row's tag.
     */
    public class MembersAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList items;

        public MembersAdapter(Context context, int resource, ArrayList objects) {
            super(context, resource, objects);
            // Holds the same list passed at construction, which is the members field at the time
            // of the call.
            this.items = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Inflating and wiring the holder happen only when no recycled view is supplied;
            // recycled rows reuse the holder from their tag.
            if (view == null) {
                LayoutInflater inflater;
                inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.group_members, parent, false);

                MemberViewHolder viewHolder = new MemberViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_contact_name);
                viewHolder.subtitleView = (TextView) view.findViewById(R.id.tv_second_text);
                viewHolder.avatarView = (ImageView) view.findViewById(R.id.cb_contact_image);
                view.setTag(viewHolder);
            }

            MemberViewHolder holder = (MemberViewHolder) view.getTag();
            String _item = (String) items.get(position); // id|name|status
            // info[0] is the contact id, info[1] the name and info[2] the status label.
            String[] info = _item.split("[|]");

            holder.nameView.setText(info[1]);
            // The status label passes through EmojiUtils.getSpannable before display.
            holder.subtitleView.setText(EmojiUtils.getSpannable(getContext(), info[2]));

            // The id is parsed with Long.parseLong, so a non-numeric id throws here; unlike the
            // group photo URL this one has no IS_GROUP parameter.
            String profileUrl = serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + Long.parseLong(info[0]) + "&CLIENT_ID=" + clientId + "&t=" + (new Date()).getTime();
            Picasso.get().load(profileUrl).placeholder(R.drawable.contact).error(R.drawable.contact).into(holder.avatarView);

            return view;
        }

        /**
         * Caches the three row views so getView does not look them up again for recycled rows.
         */
        public class MemberViewHolder {
            public TextView subtitleView;
            public ImageView avatarView;
            public TextView nameView;
        }
    }
}
