/*
 * Lists the accounts the session has blocked and lets each one be unblocked. onCreate reads the
 * domain and client id, then a BlockedUsersLoader fetches the list on its own single-thread
 * executor, retries once on failure, and posts the outcome through the activity's handler. That
 * outcome builds a BlockedUserAdapter, shows an empty state, or shows a connection alert. Typing
 * in the search box filters the adapter by account or display name. Unblocking asks for
 * confirmation, calls the helper with the user's id under a progress indicator, and on success
 * removes the row from both the filtered and full lists.
 */
package com.quadatro.viva.activities.balbale;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.BalbaleItem;

import retrofit2.Retrofit;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BalbaleBlockListActivity extends BaseActivity {

    public Toolbar toolbar;
    public LinearLayout searchLayout;
    public ImageView searchIcon;
    public EditText searchInput;
    public ListView userList;
    public TextView emptyText;
    /**
     * Null until a load returns a non-empty list; the search watcher checks for null before
     * filtering.
     */
    public BlockedUserAdapter adapter;
    /**
     * baseUrl and clientId are set in onCreate and read by buildUnblockUrl each time a row binds
     * its avatar.
     */
    public String baseUrl;
    public long clientId;

    public class BlockedUserAdapter extends ArrayAdapter implements Filterable {
        /**
         * allUsers is a private copy holding every remaining user whatever the search text.
         * visibleUsers is the same list object handed to ArrayAdapter, so getCount and getItem
         * follow the current filter.
         */
        public final ArrayList allUsers;
        public final ArrayList visibleUsers;
        public final LayoutInflater inflater;
        public Filter filter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                ArrayList filtered = new ArrayList();
                // A prefix that is empty or only whitespace shows everyone. The query itself is
                // not trimmed, so "ann " still needs the trailing space to match.
                if (!TextUtils.isEmpty(prefix) && prefix.toString().trim().length() > 0) {
                    String query = prefix.toString().toLowerCase();
                    Iterator iterator = allUsers.iterator();
                    while (iterator.hasNext()) {
                        BalbaleItem.SocialUser user = (BalbaleItem.SocialUser) iterator.next();
                        // Case-insensitive substring match on either name; for example, "Ann"
                        // becomes "ann" and matches account "annie" or display name "Joanna".
                        if (user.getAccountName().toLowerCase().contains(query) || user.getDisplayName().toLowerCase().contains(query)) {
                            filtered.add(user);
                        }
                    }
                } else {
                    // Passed by reference, but publishResults copies its contents into
                    // visibleUsers, so allUsers itself is never cleared.
                    filtered = allUsers;
                }
                synchronized (this) {
                    results.values = filtered;
                    results.count = filtered.size();
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence prefix, FilterResults results) {
                // Android calls this on the UI thread after the background filtering pass.
                // Replacing the contents in place keeps ArrayAdapter bound to the same list
                // object.
                visibleUsers.clear();
                visibleUsers.addAll((ArrayList) results.values);
                notifyDataSetChanged();
            }
        };

        public class ViewHolder {
            public ImageView avatar;
            public TextView usernameView;
            public TextView nameView;
            public AppCompatButton unblockButton;

            public ViewHolder() {
            }
        }

        public BlockedUserAdapter(Context context, ArrayList users) {
            super(context, R.layout.follow_user_row, users);
            this.allUsers = new ArrayList(users);
            this.visibleUsers = users;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Filter getFilter() {
            return this.filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = createRowView(parent);
            }
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();
            BalbaleItem.SocialUser user = (BalbaleItem.SocialUser) this.visibleUsers.get(position);

            // The avatar URL includes the user's id, the client id and the shared image timestamp,
            // so a different timestamp gives a different URL for the same user.
            String extractUrl = buildUnblockUrl(user.Id);
            ImageLoaderHolder.getInstance().load(extractUrl).networkPolicy(BalbaleMainActivity.avatarCachePolicy).placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact).into(viewHolder.avatar);
            viewHolder.usernameView.setText(getString(R.string.msg_at_x, user.getAccountName()));
            viewHolder.nameView.setText(user.getDisplayName());
            // Reassigned on every bind so that a recycled row does not keep a previous user's
            // position.
            viewHolder.unblockButton.setOnClickListener(v -> onUnblockClick(position, v));
            return rowView;
        }

        // Builds the avatar image URL for the given user.
        public final String buildUnblockUrl(long userId) {
            return baseUrl + "/?USERNAME=TLPHttpClient" +
                    "&PASSWORD=REPLACE_WITH_PASSWORD" +
                    "&COMMAND_ID=CP" +
                    "&REQUESTED=" + userId +
                    "&CLIENT_ID=" + clientId +
                    "&t=" + BalbaleMainActivity.imageTimestamp;
        }

        public final void onUnblockClick(int position, View clickedView) {
            confirmUnblock(position);
        }

        /**
         * Counts allUsers, not visibleUsers, so a search that hides every row does not count as an
         * empty block list.
         */
        public int getRemainingCount() {
            return this.allUsers.size();
        }

        public final View createRowView(ViewGroup parent) {
            View view = this.inflater.inflate(R.layout.follow_user_row, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.avatar = view.findViewById(R.id.user_image);
            viewHolder.usernameView = view.findViewById(R.id.username);
            viewHolder.nameView = view.findViewById(R.id.name);
            viewHolder.unblockButton = view.findViewById(R.id.btnUnblock);
            // The row layout also carries follow and invite controls; only the unblock button is
            // shown here.
            view.findViewById(R.id.follow).setVisibility(View.GONE);
            view.findViewById(R.id.invite).setVisibility(View.GONE);
            view.findViewById(R.id.btnUnblock).setVisibility(View.VISIBLE);
            view.setTag(viewHolder);
            return view;
        }

        /**
         * Out-of-range positions are ignored. The user is removed from visibleUsers by index and
         * from allUsers by object equality, so both lists drop the same entry.
         */
        public void removeUser(int position) {
            if (position >= this.visibleUsers.size()) {
                return;
            }
            BalbaleItem.SocialUser user = (BalbaleItem.SocialUser) this.visibleUsers.get(position);
            this.visibleUsers.remove(position);
            this.allUsers.remove(user);
            notifyDataSetChanged();
        }
    }

    public class BlockedUsersLoader implements Runnable {
        public ArrayList users;
        /**
         * One executor per loader; showUsers resubmits this runnable to it once for the retry and
         * shuts it down afterwards.
         */
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        public boolean firstAttempt = true;
        public boolean loaded = false;

        public BlockedUsersLoader() {
        }

        public void start() {
            this.executor.execute(this);
        }

        public final void finishOnDialogDismiss(DialogInterface dialog, int which) {
            if (!isFinishing()) {
                finish();
            }
        }

        /**
         * Runs after every request. For example, if the first request throws, loaded is false and
         * firstAttempt is true, so the flag is cleared and the request reruns. If that also fails,
         * the executor shuts down and an alert finishes the activity when it is dismissed.
         */
        public final void showUsers() {
            if (!isFinishing() && !this.loaded && this.firstAttempt) {
                // Retry once before reporting a connection problem
                this.firstAttempt = false;
                start();
                return;
            }
            // No further request runs on the executor.
            this.executor.shutdown();
            if (isFinishing()) {
                return;
            }
            if (!this.loaded) {
                AppUtils.showAlertDialog(BalbaleBlockListActivity.this.hostContext, null, BalbaleBlockListActivity.this.getString(R.string.please_check_your_internet_connection), (dialog, which) -> {
                    finishOnDialogDismiss(dialog, which);
                });
                return;
            }
            if (AppUtils.isEmptyList(this.users)) {
                showEmptyState();
                return;
            }
            // The title is blanked while the list and search box are shown; showEmptyState sets
            // the block-list title back.
            BalbaleBlockListActivity.this.toolbar.setTitle("");
            BalbaleBlockListActivity.this.searchLayout.setVisibility(View.VISIBLE);
            // The adapter receives a deduplicated copy, so the loader's own list is not the
            // adapter's backing list.
            BalbaleBlockListActivity.this.adapter = new BlockedUserAdapter(BalbaleBlockListActivity.this.hostContext, removeDuplicateUsers(this.users));
            BalbaleBlockListActivity.this.userList.setAdapter(BalbaleBlockListActivity.this.adapter);
        }

        public final void postShowUsers() {
            BalbaleBlockListActivity.this.handler.post(() -> {
                showUsers();
            });
        }

        /**
         * Keeps the first user for each Id in the original order; for example, ids 5, 7, 5 give 5,
         * 7. Each lookup in seenUserIds is linear, so the pass is quadratic in list size.
         */
        public final ArrayList removeDuplicateUsers(ArrayList users) {
            if (AppUtils.isEmptyList(users)) {
                return users;
            }
            ArrayList uniqueUsers = new ArrayList();
            ArrayList seenUserIds = new ArrayList();
            Iterator iterator = users.iterator();
            while (iterator.hasNext()) {
                BalbaleItem.SocialUser user = (BalbaleItem.SocialUser) iterator.next();
                if (!seenUserIds.contains(user.Id)) {
                    uniqueUsers.add(user);
                    seenUserIds.add(user.Id);
                }
            }
            return uniqueUsers;
        }

        @Override
        public void run() {
            try {
                Retrofit client = ApiClientFactory.createSessionRetrofit(BalbaleBlockListActivity.this.hostContext);
                String sessionKey = UserSession.from(BalbaleBlockListActivity.this.hostContext).getSessionKey();
                Response response = client.create(ApiClientFactory.BlocklistApi.class)
                        .getBlockedUsers(sessionKey).execute();
                // A non-successful response leaves loaded false, so it is retried like a thrown
                // exception.
                if (response.isSuccessful()) {
                    this.users = (ArrayList) response.body();
                    this.loaded = true;
                }
                // Both paths post back through the handler instead of touching views from the
                // executor thread.
                postShowUsers();
            } catch (Exception e) {
                e.printStackTrace();
                postShowUsers();
            }
        }
    }

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        setContentView(R.layout.balbale_search_layout);
        this.searchLayout = findViewById(R.id.ly_search);
        this.searchIcon = findViewById(R.id.iv_search);
        this.searchInput = findViewById(R.id.et_search);
        this.userList = findViewById(R.id.list);
        this.emptyText = findViewById(R.id.txtNoBlockedUsers);
        baseUrl = QuadatroApplication.getInstance().getPrimaryDomain();
        clientId = UserSession.getClientId(this);
        Toolbar toolbarView = findViewById(R.id.tool_bar);
        this.toolbar = toolbarView;
        setSupportActionBar(toolbarView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The search bar stays hidden until showUsers has a non-empty list to show.
        this.searchLayout.setVisibility(View.GONE);
        this.searchIcon.setVisibility(View.GONE);
        this.searchInput.setHint(getString(R.string.msg_search_users));
        // The watcher can be added after the load starts because it skips filtering while adapter
        // is null.
        new BlockedUsersLoader().start();
        addSearchWatcher();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, not only Up.
        return true;
    }

    private void addSearchWatcher() {
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (BalbaleBlockListActivity.this.adapter != null) {
                    BalbaleBlockListActivity.this.adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The position is an index into the filtered list, which is also what getItem reads.
     */
    public final void confirmUnblock(int position) {
        BalbaleHelper.showUnblockConfirmation(this.hostContext, ((BalbaleItem.SocialUser) this.adapter.getItem(position)).getDisplayName(), new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                unblockUserAt(position);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * On failure the list is left untouched and only the progress is dismissed. On success the
     * feed's static refresh flag is set, the row is dropped, and the empty state appears only once
     * allUsers is empty.
     */
    public final void onUnblockResult(int position, boolean success) {
        if (!success) {
            dismissProgress();
            Toast.makeText(this.hostContext, getString(R.string.operationfailed), Toast.LENGTH_SHORT).show();
            return;
        }
        BalbaleFeedFragment.refreshOnResume = true;
        this.adapter.removeUser(position);
        if (this.adapter.getRemainingCount() == 0) {
            showEmptyState();
        }
        dismissProgress();
    }

    /**
     * Hides both the list and the search bar, so an empty result leaves no way to filter.
     */
    public final void showEmptyState() {
        this.toolbar.setTitle(R.string.title_block_list);
        this.userList.setVisibility(View.GONE);
        this.searchLayout.setVisibility(View.GONE);
        this.emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Synchronized on the activity, so concurrent calls begin their requests one at a time. The
     * captured position is passed unchanged to onUnblockResult when the helper reports success or
     * failure.
     */
    public final synchronized void unblockUserAt(int position) {
        showProgress();
        BalbaleHelper.loadSuggestionAsync(this.hostContext, false, ((BalbaleItem.SocialUser) this.adapter.getItem(position)).Id, success -> {
            onUnblockResult(position, success);
        });
    }
}
