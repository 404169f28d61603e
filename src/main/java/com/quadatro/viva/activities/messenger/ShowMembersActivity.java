/*
 * Shows the members of one group in a searchable list, using the group's account id and type from
 * the launching intent. On create, a loader runs a background query that reads member ids and
 * statuses from the group contacts provider. It resolves each member to a name, avatar URL, status
 * label and timestamp through the accounts provider or, failing that, the synced contacts. When
 * the load finishes, the signed-in user is put first and a fresh adapter is installed, which the
 * search view then filters by name. Tapping any row except the user's own opens a chat with that
 * member.
 */
package com.quadatro.viva.activities.messenger;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own loader callback host; because LoaderCallbacks is used as a raw type, results
 * arrive as Object and are cast to a member list in onLoadFinished.
 */
public class ShowMembersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Primary domain of the application, used as the base of every avatar URL built here and in
     * the loader.
     */
    public String serverUrl;

    /**
     * One row of the list: url feeds the image loader, statusText is the label shown under the
     * name, and accountId decides whether tapping the row opens a chat.
     */
    public static class MemberInfo {

        public String name;

        public String url;

        public String statusText;

        public long accountId;

        public long timeStamp;
    }

    /**
     * accountId is the group's id from the "accountID" extra (-1 if absent) and is the _id the
     * loader queries; clientId is the signed-in user's id, sent as CLIENT_ID in avatar URLs.
     */
    public long accountId;
    public long clientId;

    /**
     * Read from the "groupType" extra, -1 if absent; the loader reads it to decide whether to
     * filter members by status.
     */
    public int groupType;

    public Toolbar toolbar;

    public MembersAdapter membersAdapter;
    public RecyclerView memberList;

    /**
     * Columns for the group contacts query, read by index in the loader: 0 is the member id and 1
     * its status.
     */
    public final String[] projection = {"account_id", "status"};

    /**
     * Maps member id to status code and is replaced with a new map at the start of every
     * background load.
     */
    public HashMap statusMap;

    /**
     * Reads the session and intent values before initLoader, because initLoader calls
     * onCreateLoader, which reads accountId, and the loader later reads groupType and serverUrl
     * from this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_members);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle("");
        }

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mLayoutManager.setAutoMeasureEnabled(true);

        memberList = (RecyclerView) findViewById(R.id.group_list);
        memberList.setLayoutManager(mLayoutManager);
        memberList.setNestedScrollingEnabled(false);

        serverUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
        clientId = UserSession.getAccountId(this);

        setSupportActionBar(toolbar);

        accountId = getIntent().getLongExtra("accountID", -1);
        groupType = getIntent().getIntExtra("groupType", -1);

        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Passes the group id to a new loader and calls forceLoad so the background query starts at
     * once.
     */
    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        MembersLoader loader = new MembersLoader(this, accountId);
        loader.forceLoad();
        return loader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.search_menu, menu);
        // The search action's view is cast to a SearchView; every text change and every submit
        // re-runs the adapter filter, and neither does anything before the first load has created
        // the adapter.
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (membersAdapter != null) {
                    membersAdapter.getFilter().filter(newText);
                }

                // Returning false leaves the default handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (membersAdapter != null) {
                    membersAdapter.getFilter().filter(query);
                }

                return false;
            }
        });

        return true;
    }

    /**
     * Receives the list returned by loadInBackground.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        populateList(loader, (ArrayList<MemberInfo>) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a row for the signed-in user and then replaces both the adapter and the layout
     * manager, so text already typed in the search view is not applied again until it changes.
     */
    public void populateList(Loader loader, ArrayList<MemberInfo> members) {
        // The current user is always shown first
        MemberInfo pInfo = new MemberInfo();
        pInfo.accountId = UserSession.getAccountId(hostContext);
        pInfo.name = hostContext.getString(R.string.you);
        // The user's own avatar URL takes its t parameter from the session timestamp, while other
        // members take it from their account row.
        pInfo.url = serverUrl + "/?USERNAME=service_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + UserSession.getAccountId(getApplicationContext()) + "&CLIENT_ID=" + clientId + "&t=" + UserSession.getInstance(getApplicationContext()).getTimeStamp();
        pInfo.statusText = hostContext.getString(R.string.messenger_joined);

        // Copying first means the list delivered by the loader is not altered when the user's own
        // row is inserted at index 0.
        members = new ArrayList<>(members);
        members.add(0, pInfo);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        this.membersAdapter = new MembersAdapter(members);

        memberList.setAdapter(membersAdapter);
        memberList.setLayoutManager(mLayoutManager);
        memberList.setNestedScrollingEnabled(false);
    }

    /**
     * Background loader for the member list; it is static and keeps an explicit activity
     * reference, through which it reads groupType, serverUrl and projection and writes statusMap.
     */
    public static class MembersLoader extends AsyncTaskLoader {

        public ShowMembersActivity activity;

        public Context context;

        /**
         * Columns of the accounts query, read by index: 0 display name, 1 identifier, 2 time
         * stamp.
         */
        public String[] projection = {"display_name", "identifier", "time_stamp", "raw_contact_id"};

        public long accountId;
        public long clientId;

        /**
         * Calling onContentChanged before the loader has started marks its content as changed, so
         * the first onStartLoading sees takeContentChanged() as true and calls forceLoad.
         */
        public MembersLoader(ShowMembersActivity activity, long accountId) {
            super(activity);

            this.activity = activity;

            this.context = activity.getApplicationContext();

            this.accountId = accountId;

            clientId = UserSession.getAccountId(activity.getApplication());

            onContentChanged();
        }

        /**
         * Queries the group's member rows, then runs a second accounts query for each member and
         * builds a MemberInfo from it. A row that throws is printed and skipped, so one bad member
         * drops only that row. The result keeps the cursor's order, since no sort order is passed.
         */
        @Override
        public ArrayList loadInBackground() {
            String selection;
            String[] selectionArgs;

            // Group type 4 lists members of any status; other groups only joined (1) and pending (0) ones
            if (activity.groupType == 4) {
                selection = "_id =?";

                selectionArgs = new String[]{String.valueOf(accountId)};
            } else {
                selection = "_id =? AND status IN(?,?)";

                selectionArgs = new String[]{String.valueOf(accountId), String.valueOf(1), String.valueOf(0)};
            }

            // Uses activity.projection rather than this loader's projection, so index 0 is
            // account_id and index 1 is status.
            Cursor gCursor = activity.getContentResolver().query(GroupContactsContentProvider.CONTENT_URI,
                    activity.projection, selection, selectionArgs, null);

            ArrayList<MemberInfo> list = new ArrayList<>();

            activity.statusMap = new HashMap();

            while (gCursor.moveToNext()) {
                try {
                    MemberInfo info = new MemberInfo();
                    // The account id goes both onto the row and into memberId, which keys the
                    // status map and the avatar URL.
                    long memberId = info.accountId = gCursor.getLong(0);
                    int status = gCursor.getInt(1);

                    activity.statusMap.put(memberId, status);

                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor accounts = contentResolver.query(AccountsContentProvider.CONTENT_URI, projection,
                            "_id=?", new String[]{String.valueOf(info.accountId)}, null);

                    String name, thumbKey;
                    long timeStamp;

                    try {
                    // A matching account row is used first; otherwise the member is loaded from
                    // the synced contacts by the same id.
                    if (accounts.moveToFirst()) {
                        name = accounts.getString(0);
                        // Column 2 is time_stamp, so the avatar URL's t parameter carries the
                        // account's time stamp as text, and timeStamp below reads the same column
                        // as a number.
                        thumbKey = accounts.getString(2);

                        // Without a display name, fall back to the number in the identifier
                        // (second entry if there are two), shown with "+" instead of a leading "00"
                        if (TextUtils.isEmpty(name)) {
                            String numb = accounts.getString(1);

                            // For example, the identifier "123,00456" splits into two entries and
                            // gives "+456"; a single entry "00789" gives "+789", and "789" stays
                            // as it is. replaceFirst changes only the first "00", which after the
                            // startsWith check is the leading one.
                            String[] numbs = numb.split(",");

                            if (numbs.length == 2) {
                                if (numbs[1].startsWith("00")) {
                                    name = numbs[1].replaceFirst("00", "+");
                                } else {
                                    name = numbs[1];
                                }
                            } else {
                                if (numbs[0].startsWith("00")) {
                                    name = numbs[0].replaceFirst("00", "+");
                                } else {
                                    name = numbs[0];
                                }
                            }
                        }

                        timeStamp = accounts.getLong(2);
                    } else {
                        // Used when the accounts provider has no row for this id; the name,
                        // thumbnail key and date added then come from ContactSyncUtils.
                        ContactInfo2 contactInfo = ContactSyncUtils.loadContact(context, info.accountId);

                        name = contactInfo.getName();

                        thumbKey = contactInfo.thumbKey;

                        timeStamp = contactInfo.getDateAdded();
                    }
                    } finally {
                        // Closing in finally releases the per-member cursor even when reading it
                        // throws.
                        accounts.close();
                    }

                    info.name = name;

                    info.url = activity.serverUrl + "/?USERNAME=service_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + memberId + "&CLIENT_ID=" + clientId + "&t=" + thumbKey;

                    // Status 1 maps to the joined label and 0 to the pending label. Any other
                    // value can only come back for group type 4, since the other query keeps just
                    // 1 and 0, and it gets an empty label.
                    if (status == 1) {
                        info.statusText = context.getString(R.string.messenger_joined);
                    } else if (status == 0) {
                        info.statusText = context.getString(R.string.messenger_pending);
                    } else {
                        info.statusText = "";
                    }

                    info.timeStamp = timeStamp;

                    list.add(info);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            gCursor.close();

            return list;
        }

        /**
         * Loads only when the content has been marked as changed, for example by the constructor;
         * otherwise starting again runs no new query.
         */
        @Override
        public void onStartLoading() {
            if (takeContentChanged()) {
                forceLoad();
            }
        }

        @Override
        public void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }
    }

    /**
     * Inner adapter over the member rows: allItems keeps the full list and items holds the shown
     * subset, which the filter swaps in.
     */
    public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> implements Filterable {

        public ArrayList<MemberInfo> allItems;
        public ArrayList<MemberInfo> items;

        public int selectedPosition;

        /**
         * True in dark mode, which switches the status text from red to the app's pink color.
         */
        public boolean highlightJoined;

        public MembersAdapter(ArrayList<MemberInfo> items) {
            // Both fields start as the same list; filtering never modifies it and only points
            // items at a new list or back at allItems.
            this.items = items;
            allItems = items;

            highlightJoined = AppUtils.isDarkMode(hostContext);
        }

        private Filter filter;

        /**
         * Creates the filter on the first call and returns the same instance afterwards.
         */
        @Override
        public Filter getFilter() {
            if (filter != null) return filter;
            return filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    // Matching ignores case under the default locale and finds the query anywhere
                    // in the name, so "an" matches both "Anna" and "Jan"; an empty query brings
                    // back the full list, including the user's own row.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());

                    FilterResults results = new FilterResults();

                    if (constraint.toString().length() > 0) {
                        ArrayList<MemberInfo> filteredItems = new ArrayList<>();

                        for (int i = 0, l = allItems.size(); i < l; i++) {
                            MemberInfo item = allItems.get(i);

                            if (item.name.toLowerCase(Locale.getDefault()).contains(constraint))
                                filteredItems.add(item);
                        }

                        results.count = filteredItems.size();

                        results.values = filteredItems;
                    } else {
                        synchronized (this) {
                            results.values = allItems;

                            results.count = allItems.size();
                        }
                    }

                    return results;

                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    // Swapping items and notifying the whole data set redraws the list; from then
                    // on, positions used by bindItem and the click handlers refer to this filtered
                    // list.
                    items = (ArrayList<MemberInfo>) results.values;

                    MembersAdapter.this.notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Every status label gets the same color whatever its text, and the avatar shows the
         * contact drawable while the image loads and if the URL fails.
         */
        public void bindItem(MemberViewHolder holder, int position) {
            MemberInfo info = items.get(position);

            holder.nameView.setText(info.name);

            holder.statusView.setText(info.statusText);

            if (!highlightJoined) {
                holder.statusView.setTextColor(Color.RED);
            } else {
                holder.statusView.setTextColor(ContextCompat.getColor(hostContext, R.color.react_pink));
            }

            ImageLoaderHolder.getInstance().load(info.url).placeholder(R.drawable.contact).error(R.drawable.contact).into(holder.avatarView);

        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_share_row, parent, false);

            return new MemberViewHolder(itemView);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        /**
         * Looks up the row views once and attaches click handlers that read the holder's current
         * adapter position.
         */
        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView statusView;
            public CirculImageView avatarView;
            public TextView groupStatusView;

            public MemberViewHolder(View view) {
                super(view);

                nameView = (TextView) view.findViewById(R.id.displayname);
                statusView = (TextView) view.findViewById(R.id.status);
                avatarView = (CirculImageView) view.findViewById(R.id.image);
                groupStatusView = (TextView) view.findViewById(R.id.groupstatus);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter().setSelectedPosition(getAdapterPosition());

                        // Indexes items, the filtered list, so the chat that opens belongs to the
                        // row shown on screen.
                        MemberInfo info = items.get(getAdapterPosition());

                        // Open a chat only for members other than the current user
                        if (info.accountId != UserSession.getAccountId(hostContext)) {
                            Intent intent = new Intent(getApplicationContext(), ChatsActivity.class);
                            intent.putExtra("account_id", info.accountId);

                            // ChatsActivity is started with the member id under "account_id" and
                            // the "InDirect" flag set to true.
                            intent.putExtra("InDirect", true);
                            startActivity(intent);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed, so the view's default
                        // long-click handling can still run.
                        adapter().setSelectedPosition(getAdapterPosition());

                        return false;
                    }
                });
            }

            /**
             * Gives the listeners the enclosing adapter instance.
             */
            final MembersAdapter adapter() {
                return MembersAdapter.this;
            }
        }
    }
}
