/*
 * Lets the user add one account to one of their chat groups. onCreate reads the account id, and
 * when it is positive, loadAvailableGroups builds a group selection and binds it through
 * GroupCursorAdapter. Tapping a group shows a progress dialog and sends the invitation on a
 * background thread. That thread stores the result in invitationSent and invitationState, inserts
 * a local membership row on success, then posts invitationDoneRunnable. That runnable reports the
 * result, and on success opens GroupsActivity and finishes. If no group matches, a toast is shown
 * and the activity finishes at once.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ParsedResult;

import java.util.ArrayList;

public class GroupSelectionActivity extends BaseActivity {
    public GroupCursorAdapter adapter;
    public ListView listView;
    public long accountId;
    public long selectedGroupId;
    public ProgressDialog progressDialog = null;
    /**
     * Written by the invitation thread and read by invitationDoneRunnable. runOnUiThread posts the
     * reader only after the write, so it sees the final result.
     */
    public boolean invitationSent = false;
    /**
     * Receives the failure message from sendGroupUpdate, which the error toast appends.
     */
    public ParsedResult invitationState = new ParsedResult();
    public Runnable invitationDoneRunnable = new Runnable() {
        public void run() {
            // The dialog is created on item click before the thread starts, so it is set whenever
            // this runs from that flow.
            progressDialog.dismiss();
            if (invitationSent) {
                Toast.makeText(GroupSelectionActivity.this, getString(R.string.messenger_invitationsent), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(GroupSelectionActivity.this, GroupsActivity.class);
                intent.putExtra("account_id", selectedGroupId);
                startActivity(intent);
                finish();
            } else
                Toast.makeText(GroupSelectionActivity.this, getString(R.string.error) + " !\n" + invitationState.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    public final void loadAvailableGroups() {
        // Collects the groups this account already has a row for in the group contacts table, so
        // they can be left out.
        String accountSelection = "account_id = " + accountId;
        String[] projection = {"_id"};
        Cursor accountCursor = getContentResolver().query(GroupContactsContentProvider.CONTENT_URI, projection, accountSelection, null, null);
        long accountQuadatroId;
        String selection = "isgroup = 'T' AND ";
        selection += " quadatro_id = " + UserSession.getUserId(this);
        // Example: rows with _id 5 and 9 add " AND _id NOT IN ( 5 , 9 ) ", closing on the last
        // row. With no rows the clause is skipped, so an empty IN list is never built.
        if (accountCursor.getCount() > 0) {
            selection += " AND _id NOT IN ( ";
            while (accountCursor.moveToNext()) {
                accountQuadatroId = accountCursor.getLong(accountCursor.getColumnIndex("_id"));
                selection += accountQuadatroId;
                if (accountCursor.isLast())
                    selection += " ) ";
                else
                    selection += " , ";
            }
        }
        accountCursor.close();
        selection += " OR ispublicgroup='T'";
        // The selection runs against the accounts table with all columns, because the adapter
        // reads display_name, personal_message, _id and time_stamp.
        Cursor cursor = ChatRepository.queryAccounts(this, null, selection, null, null);
        if (cursor.getCount() > 0) {
            // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for content
            // changes.
            adapter = new GroupCursorAdapter(this, cursor, androidx.cursoradapter.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // CursorAdapter.getItem returns the shared cursor moved to this position, so
                    // _id is read from it at once.
                    Cursor selectedCursor = (Cursor) adapter.getItem(position);
                    selectedGroupId = selectedCursor.getLong(selectedCursor.getColumnIndex("_id"));
                    String progressMessage = getString(R.string.msg_sending_invitation);
                    progressDialog = ProgressDialog.show(GroupSelectionActivity.this, null, progressMessage, true);
                    // Not cancelable, so the dialog stays until invitationDoneRunnable dismisses
                    // it.
                    progressDialog.setCancelable(false);
                    new Thread(new Runnable() {
                        public void run() {
                            ArrayList selectedContacts = new ArrayList();
                            // The invite list holds only the one account being added, so the count
                            // sent is 1.
                            selectedContacts.add(accountId);
                            invitationSent = VivaAppManager.getInstance(GroupSelectionActivity.this).sendGroupUpdate(UserSession.getUserId(GroupSelectionActivity.this), selectedGroupId, "T", selectedContacts.size(), selectedContacts, invitationState);
                            if (invitationSent) {
                                ContentValues values = new ContentValues();
                                // On success the membership is recorded locally with status 0
                                // before the UI is told.
                                values.put("_id", selectedGroupId);
                                values.put("account_id", accountId);
                                values.put("status", 0);
                                getContentResolver().insert(GroupContactsContentProvider.CONTENT_URI, values);
                            }
                            runOnUiThread(invitationDoneRunnable);
                        }
                    }).start();
                }
            });
        } else {
            // The adapter never received this cursor, so it is closed here before the activity
            // finishes.
            cursor.close();
            Toast.makeText(this, getString(R.string.messenger_noavailablegroup), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_listview);
        // 0 when the extra is missing, and that skips loading the groups.
        accountId = getIntent().getLongExtra("_id", 0);
        listView = (ListView) findViewById(R.id.chat_list);
        TextView emptyView = (TextView) findViewById(R.id.empty_list_view);
        int pad_8dp = AppUtils.dpToPx(this, 12);
        int pad_4dp = AppUtils.dpToPx(this, 8);
        // Left and right get 8 dp and top and bottom get 12 dp, converted to pixels.
        listView.setPadding(pad_4dp, pad_8dp, pad_4dp, pad_8dp);
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);
        emptyView.setText(R.string.messenger_noavailablegroup);
        listView.setEmptyView(emptyView);
        if (accountId > 0)
            loadAvailableGroups();
        // The list starts hidden. 150 ms later it fades from alpha 0 to 1 over 600 ms.
        listView.setVisibility(View.INVISIBLE);
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setAlpha(0);
                listView.animate().setDuration(600).alpha(1);
                listView.setVisibility(View.VISIBLE);
            }
        }, 150);
    }

    public class GroupCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {
        public LayoutInflater inflater;
        public long clientId;
        public String baseUrl;

        public GroupCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            clientId = UserSession.getUserId(GroupSelectionActivity.this);
            baseUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            GroupContactViewHolder holder = (GroupContactViewHolder) view.getTag();
            String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
            String personalMessage = cursor.getString(cursor.getColumnIndex("personal_message"));
            holder.nameView.setText(displayName);
            String statusMessage;
            // A null or empty personal message becomes an empty string before EmojiUtils handles
            // it.
            if (TextUtils.isEmpty(personalMessage))
                statusMessage = "";
            else
                statusMessage = personalMessage;
            long userId = cursor.getLong(cursor.getColumnIndex("_id"));
            holder.statusView.setText(EmojiUtils.getSpannable(mContext, statusMessage));
            // The row's time_stamp goes into the picture URL as t, along with IS_GROUP=T. The
            // group avatar drawable shows while the picture loads and on error.
            String sessionId = cursor.getString(cursor.getColumnIndex("time_stamp"));
            String directory = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + userId + "&CLIENT_ID=" + clientId + "&t=" + sessionId + "&IS_GROUP=T";
            ImageLoaderHolder.getInstance()
                    .load(directory)
                    .placeholder(R.drawable.avatar_group)
                    .error(R.drawable.avatar_group)
                    .into(holder.avatarView);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // newView builds the row and its holder once. bindView only reads the holder back from
            // the tag, so it relies on this setTag.
            View layout = inflater.inflate(R.layout.contact_share_row, viewGroup, false);
            GroupContactViewHolder holder = new GroupContactViewHolder();
            holder.nameView = (TextView) layout.findViewById(R.id.displayname);
            holder.statusView = (TextView) layout.findViewById(R.id.status);
            holder.avatarView = (ImageView) layout.findViewById(R.id.image);
            holder.nameView.setTextSize(14);
            holder.statusView.setTextSize(12);
            layout.setTag(holder);
            return layout;
        }

        public class GroupContactViewHolder {
            public TextView nameView;
            public TextView statusView;
            public ImageView avatarView;
        }
    }
}
