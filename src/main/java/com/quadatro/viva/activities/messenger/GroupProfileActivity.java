package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;

import app.base.BaseActivity;

/**
 * Group profile, opened with "_id" (the group's account id). It lists the members from the
 * groupcontacts table; a long press on a member offers to remove it (DeleteGroupClickListener).
 */
public class GroupProfileActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public ContactInfo2 group;
    /** The user's own id, which the server takes first in a group update. */
    public long userId;
    public final ArrayList<Long> selectedIds = new ArrayList<>();
    public long selectedAccountId;
    public String selectedName;
    public boolean requestSucceeded;
    public final ErrorHolder errorHolder = new ErrorHolder();
    public final Handler inviteList = new Handler(Looper.getMainLooper());
    public ProgressDialog progressDialog;
    public MembersAdapter membersAdapter;

    /** One row per member: its name and picture. */
    public class MembersAdapter extends CursorAdapter {
        public MembersAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.chat_list_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ContactInfo2 member = ContactSyncUtils.loadContact(context, cursor.getLong(cursor.getColumnIndexOrThrow("account_id")));
            ((TextView) view.findViewById(R.id.tv_name)).setText(member != null ? member.getDisplayName(false) : "");
            ((TextView) view.findViewById(R.id.tv_message)).setText(member != null ? member.getStatusText() : "");
            ImageView photo = view.findViewById(R.id.iv_contact);
            if (member != null && member.getPhoto() != null) {
                photo.setImageBitmap(member.getPhoto());
            } else {
                photo.setImageResource(R.drawable.contact);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        long groupAccountId = getIntent().getLongExtra("_id", 0L);
        group = ContactSyncUtils.loadContact(this, groupAccountId);
        if (group == null) {
            group = new ContactInfo2();
            group.setId(groupAccountId);
        }
        userId = UserSession.getUserId(this);
        ((TextView) findViewById(R.id.tv_name)).setText(group.getDisplayName(false));

        ListView members = findViewById(R.id.lv_members);
        membersAdapter = new MembersAdapter(this);
        members.setAdapter(membersAdapter);
        members.setOnItemLongClickListener((parent, view, position, id) -> {
            Cursor row = (Cursor) membersAdapter.getItem(position);
            selectedAccountId = row.getLong(row.getColumnIndexOrThrow("account_id"));
            ContactInfo2 member = ContactSyncUtils.loadContact(this, selectedAccountId);
            selectedName = member != null ? member.getDisplayName(false) : String.valueOf(selectedAccountId);
            selectedIds.clear();
            selectedIds.add(selectedAccountId);
            new AlertDialog.Builder(this)
                    .setMessage(selectedName)
                    .setPositiveButton(R.string.messenger_remove_member,
                            new DeleteGroupClickListener(this, VivaAppManager.getInstance(this)))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        });
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, GroupContactsContentProvider.CONTENT_URI, null,
                "_id = ? AND status != ?", new String[]{String.valueOf(group.getId()), "2"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        membersAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        membersAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Accessors used by the member-removal listener and runnables.

    public static Context getActivityContext(GroupProfileActivity activity) {
        return activity;
    }

    public static ContactInfo2 getGroup(GroupProfileActivity activity) {
        return activity.group;
    }

    public static long getGroupId(GroupProfileActivity activity) {
        return activity.userId;
    }

    public static ArrayList<Long> getSelectedIds(GroupProfileActivity activity) {
        return activity.selectedIds;
    }

    public static long getSelectedAccountId(GroupProfileActivity activity) {
        return activity.selectedAccountId;
    }

    public static String getSelectedName(GroupProfileActivity activity) {
        return activity.selectedName;
    }

    public static ErrorHolder getErrorHolder(GroupProfileActivity activity) {
        return activity.errorHolder;
    }

    public static Handler getInviteList(GroupProfileActivity activity) {
        return activity.inviteList;
    }

    public static boolean isRequestSucceeded(GroupProfileActivity activity) {
        return activity.requestSucceeded;
    }

    public static void setRequestSucceeded(GroupProfileActivity activity, boolean succeeded) {
        activity.requestSucceeded = succeeded;
    }

    public static ProgressDialog getProgressDialog(GroupProfileActivity activity) {
        return activity.progressDialog;
    }

    public static void setProgressDialog(GroupProfileActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
    }
}
