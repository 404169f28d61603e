/*
 * Shows one list of users, chosen by the "ActionType" intent extra: 2 lists the tagged users
 * passed in the intent, 0 lists the followers or followed accounts of a user fetched from the
 * server, and any other value lists users who interacted with a post. onCreate reads the extras,
 * sets the title, wires the list and pull-to-refresh, then calls loadItems, which either wraps the
 * passed tag list in TagUserAdapter or starts FollowListTask or InteractionListTask to fetch a
 * first page in the background. Those tasks install a paged adapter whose loadPage fetches further
 * pages of 25, using the shared count field as the offset. Tapping a row opens the user's profile
 * for a result, and the returned user is written back into that row through setUser. Each row's
 * follow button changes follow state through BalbaleHelper and asks for confirmation before an
 * unfollow; for a blocked user it asks to unblock instead, then performAction and UserFetchTask
 * reload that user.
 */
package com.quadatro.viva.activities.balbale;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.fragments.Balbale.LoadMoreAdapter;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.BalbaleItem;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//
// Folow - Follower interface.
//
public class FollowUserListActivity
        extends BaseActivity
        implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Position of the row last opened in the profile screen; it stays -1 until a row is tapped,
     * and onActivityResult ignores results while it is negative.
     */
    public int currentItem = -1;
    /**
     * The activity itself, kept as the Context that the inner adapters, listeners and background
     * tasks pass to BalbaleHelper, dialogs and the API factory.
     */
    public Activity mActivity;

    public ListView listView;
    public LinearLayout progressContainer;
    public SwipeRefreshLayout mSwipeLayout;
    public Toolbar toolbar;

    /**
     * Mode switch read once in onCreate: 2 is the tag list, 0 is the follow list, and every other
     * value, including the -1 default, is the interaction list. loadItems, onRefresh, setUser,
     * getUser and the click and scroll listeners all branch on it.
     */
    public int actionType;
    /**
     * Defaults to 3 when the intent has no "ObjectType"; it is only sent as a string in the
     * interaction requests.
     */
    public int objectType;
    /**
     * "Followers" selects the follower endpoint and any other value selects the following
     * endpoint. It is also passed as the only task argument in every mode, and it stays empty
     * outside follow mode.
     */
    public String mFollowType = "";
    /**
     * Owner of the follower or following list; -1 when the intent lacks "mUserId".
     */
    public long userId;

    /**
     * Interaction code sent to the server; 8, 1, 3 and 9 each pick a toolbar title, and any other
     * value leaves the title unchanged.
     */
    public int interaction;
    /**
     * Post and owner sent with each interaction request; each is -1 when its extra is missing.
     */
    public long postId; public long ownerId;

    /**
     * Replaced by a new adapter each time FollowListTask gets a non-empty result; setUser and
     * getUser read it in follow mode.
     */
    public PagedUserAdapter pagedAdapter;
    /**
     * Stays null until InteractionListTask gets a non-empty result, so setUser and getUser in
     * interaction mode depend on that first load having succeeded.
     */
    public PagedInteractionAdapter pagedInteractionAdapter;

    /**
     * Rebuilt by every loadItems call in tag mode from tagUsers, the Tag list taken from the
     * intent's "TaggedUsers" extra.
     */
    public TagUserAdapter tagAdapter;
    public List tagUsers;
    // set on creation; a timed-out first load is retried once
    public boolean loaded = false;
    /**
     * Size of the first request and offset of the next page. Each successful loadPage adds 25: the
     * first load asks for 25 items from offset 0, the first page then asks offset 25 size 25 and
     * count becomes 50, and the next page asks offset 50.
     */
    public int count = 25;

    /**
     * Primary domain from the application object; every avatar URL starts with it.
     */
    public String baseUrl;
    /**
     * Signed-in user's id; it hides the follow and invite buttons on that user's own row and goes
     * into each avatar URL.
     */
    public long currentUserId;

    /**
     * Search text sent to the follower and following endpoints; null means no filter.
     */
    public String query;

    /**
     * Set only in follow mode by onCreateOptionsMenu; in other modes both stay null, which
     * onBackPressed checks.
     */
    public MenuItem searchMenuItem;
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newsfeed);
        currentUserId = UserSession.getUserId(this);
        mActivity = this;

        // The application context must be a QuadatroApplication, since it is cast directly to read
        // the domain.
        String pd = ((QuadatroApplication)getApplicationContext()).getPrimaryDomain();
        baseUrl = pd;

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setVisibility(View.VISIBLE);
        // A missing "ActionType" gives -1, which takes the interaction branch below.
        actionType = getIntent().getIntExtra("ActionType", -1);
        objectType = getIntent().getIntExtra("ObjectType", 3);
        // Tag mode makes no server call; its rows come entirely from the intent.
        if (actionType == 2) {
            tagUsers = getIntent().getParcelableArrayListExtra("TaggedUsers");
            toolbar.setTitle(getString(R.string.balbale_tag));
        } else if (actionType == 0) {
            // The caller must supply "FollowType" in follow mode, because equals is called on it
            // directly below.
            mFollowType = getIntent().getStringExtra("FollowType");
            userId = getIntent().getLongExtra("mUserId", -1);
            if (mFollowType.equals("Followers")) {
                toolbar.setTitle(getString(R.string.balbale_followers));
            } else {
                toolbar.setTitle(getString(R.string.balbale_following));
            }
        } else {
            interaction = getIntent().getIntExtra("IneractionType", -1);
            postId = getIntent().getLongExtra("PostId",-1);
            ownerId = getIntent().getLongExtra("OwnerId",-1);
            switch (interaction) {
                case 8:
                    toolbar.setTitle(getString(R.string.balbale_repost));
                    break;
                case 1:
                    toolbar.setTitle(getString(R.string.balbale_likes));
                    break;
                case 3:
                    toolbar.setTitle(getString(R.string.balbale_dislikes));
                    break;
                case 9:
                    toolbar.setTitle(getString(R.string.balbale_interests));
                    break;
            }
        }

        // The toolbar must be installed as the action bar before getSupportActionBar is used on
        // the next line.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);
        // Hides the layout's footer and clears the list margins so the list fills the newsfeed
        // layout.
        findViewById(R.id.footer_layout).setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams)listView.getLayoutParams()).setMargins(0,0,0,0);
        progressContainer = (LinearLayout)findViewById(R.id.progressContainer);

        // An empty adapter is created up front so pagedAdapter is never null; it is not attached
        // to the list until FollowListTask replaces it with a filled one.
        pagedAdapter = new PagedUserAdapter(this, new ArrayList<>());

        mSwipeLayout = findViewById(R.id.swipe_refresh_widget);
        mSwipeLayout.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.white);
        mSwipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled; the scroll listener below turns it on only when the
        // list sits at its very top.
        mSwipeLayout.setEnabled(false);

        // Arms the one-time timeout retry that FollowListTask and InteractionListTask perform.
        loaded = true;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Rows hold different types per mode, a Tag wrapping User, a SocialUser directly,
                // or InteractionDetails wrapping By, and each is unwrapped to the SocialUser the
                // profile screen needs.
                BalbaleItem.SocialUser m;
                if (actionType == 2)
                    m = ((BalbaleItem.Tag)parent.getItemAtPosition(position)).User;
                else if (actionType == 0 )
                    m = (BalbaleItem.SocialUser)parent.getItemAtPosition(position);
                else
                    m = ((BalbaleItem.InteractionDetails)parent.getItemAtPosition(position)).By;
                // Remembered so onActivityResult can write the returned user back into the same
                // row.
                currentItem = position;
                Intent i = new Intent(mActivity, BalbaleUserActivity.class);
                i.putExtra("mUserId", m.Id);
                i.putExtra("SocialUser", m);
                // Request code 1 is the one onActivityResult matches.
                startActivityForResult(i, 1);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The tag list has no server refresh, so a pull is never allowed there.
                if (actionType == 2) {
                    mSwipeLayout.setEnabled(false);
                    return ;
                }
                // With no child views, such as an empty list, enable stays false and refresh
                // cannot be pulled until rows exist.
                boolean enable = false;
                if(listView != null && listView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout.setEnabled(enable);
            }
        });
        loadItems();
    }

    /**
     * Writes the user returned by the profile screen into the tapped row, but only for request
     * code 1 with RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data == null) return;
            Bundle extras = data.getExtras();
            // A result without a "SocialUser" extra leaves the row unchanged.
            if (!extras.containsKey("SocialUser")) return;
            if (currentItem < 0) return;
            BalbaleItem.SocialUser user = (BalbaleItem.SocialUser) data.getSerializableExtra("SocialUser");
            setUser(currentItem, user);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses an expanded search field and rebuilds the menu; a
        // second press leaves the screen.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            supportInvalidateOptionsMenu();
            return;
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only follow mode gets a search menu, since only the follower and following requests take
        // a query.
        if (actionType == 0) {
            getMenuInflater().inflate(R.menu.searchmenu, menu);
            searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setOnQueryTextListener(this);
            // The search field's edit frame loses its left margin when that view is found; the
            // check skips this when it is missing.
            LinearLayout r = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
            if (r != null) {
                ((LinearLayout.LayoutParams)r.getLayoutParams()).leftMargin = 0;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Up navigation goes through onBackPressed so it also collapses the search field first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled.
        return true;
    }

    /**
     * Stores the submitted text as the filter and reloads from offset 0; returning false leaves
     * SearchView to do its default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        query = s;
        loadItems();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone never reloads. Only clearing the field while a filter is active does: after
        // submitting "ann", clearing the text sets query to null and reloads, while clearing again
        // with query already null does nothing.
        if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(query)) {
            query = null;
            loadItems();
        }
        return false;
    }

    /**
     * Starts a full load for the current mode. Tag mode builds its adapter synchronously, and the
     * other modes start a non-silent task on the shared thread pool that shows the progress
     * container until it finishes.
     */
    public final void loadItems() {
        // Each call builds a fresh TagUserAdapter over the same intent list and keeps
        // pull-to-refresh off.
        if (actionType == 2) {
            tagAdapter = new TagUserAdapter(this, tagUsers);
            listView.setAdapter(tagAdapter);
            mSwipeLayout.setEnabled(false);
        } else
        if (actionType == 0)
            new FollowListTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mFollowType);
        else
            new InteractionListTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mFollowType);
    }

    /**
     * Same tasks as loadItems but silent, so only the swipe spinner shows; tag mode never gets
     * here because its refresh stays disabled.
     */
    @Override
    public void onRefresh() {
        if (actionType == 0)
            new FollowListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mFollowType);
        else
            new InteractionListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mFollowType);
    }

    /**
     * Writes a user into the row at position of whichever adapter the mode uses; in Tag and
     * InteractionDetails rows it replaces the wrapped user in place.
     */
    public final void setUser(int position, BalbaleItem.SocialUser user) {
        if (actionType == 0)
            pagedAdapter.getAdapter().replaceUser(position, user);
        else
        if (actionType == 2)
            tagAdapter.replaceUser(position, user);
        else
            pagedInteractionAdapter.getAdapter().replaceUser(position, user);
    }

    /**
     * Reads the user at position from the mode's adapter, unwrapping Tag.User or
     * InteractionDetails.By; position must be within the adapter's list.
     */
    public final BalbaleItem.SocialUser getUser(int position) {
        if (actionType == 0)
            return pagedAdapter.getAdapter().getItem(position);
        else
        if (actionType == 2)
            return tagAdapter.getItem(position).User;
        else
            return pagedInteractionAdapter.getAdapter().getItem(position).By;
    }

    /**
     * Asks to unblock the row's user by display name; confirming runs performAction for that
     * position, and cancelling does nothing.
     */
    private void showActionConfirm(final int position) {
        BalbaleHelper.showUnblockConfirmation(mActivity, getUser(position).getDisplayName(),
                new AppUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        performAction(position);
                    }
                    @Override
                    public void onCancel() { }
                });
    }

    /**
     * Opens progress, which stays open until onActionResult fails or UserFetchTask finishes, then
     * sends the row user's id through BalbaleHelper.loadSuggestionAsync and routes its boolean
     * result to onActionResult.
     */
    private synchronized void performAction(final int position) {
        showProgress();
        BalbaleHelper.loadSuggestionAsync(mActivity, false, getUser(position).Id,
                result -> onActionResult(position, result));
    }

    /**
     * On failure, closes progress and shows a short toast. On success, sets a static flag on
     * BalbaleFeedFragment and refetches the row's user, leaving progress open for UserFetchTask to
     * close.
     */
    private void onActionResult(int position, boolean result) {
        if (!result) {
            dismissProgress();
            Toast.makeText(mActivity, getString(R.string.operationfailed), Toast.LENGTH_SHORT).show();
        } else {
            BalbaleFeedFragment.refreshOnResume = true;
            new UserFetchTask(position).execute();;
        }
    }

    // Reloads one user from the server and puts it back into the list.
    public class UserFetchTask implements Runnable {
        public final int position;
        /**
         * Each task owns a single-thread executor, so the retry started from postResult runs on
         * the same thread after the first fetch has ended and never overlaps it.
         */
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        public BalbaleItem.SocialUser user;
        /**
         * Permits exactly one extra fetch; postResult clears it before re-running.
         */
        public boolean retry = true;

        public UserFetchTask(int position) {
            this.position = position;
        }

        public void execute() {
            executor.execute(this);
        }

        @Override
        public void run() {
            try {
                // The user id is read from the adapter on the worker thread, at the position
                // captured when the task was built.
                long userId = FollowUserListActivity.this.getUser(position).Id;
                Retrofit api = ApiClientFactory.createSessionRetrofit(mActivity);
                String token = UserSession.getSession(mActivity).getToken();
                ApiClientFactory.UserApi userApi = api.create(ApiClientFactory.UserApi.class);
                // Synchronous call on this worker thread, sending the session token and the user
                // id as a string; a non-successful response leaves user as it was.
                Response response = userApi.getUser(token, String.valueOf(userId)).execute();
                if (response.isSuccessful()) {
                    user = (BalbaleItem.SocialUser) response.body();
                }
                // postResult runs both after a normal finish and after any Exception, so the retry
                // or the progress close happens in both cases.
                postResult();
            } catch (Exception e) {
                e.printStackTrace();
                postResult();
            }
        }

        public final void postResult() {
            // The outcome is handled through the handler's queue rather than on the worker thread,
            // so setUser and dismissProgress do not run here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (user == null) { // fetch once more before giving up
                        if (retry) {
                            retry = false;
                            execute();
                        }
                        else
                            dismissProgress();
                        return;
                    }
                    // A fetched user replaces the row and closes the progress opened in
                    // performAction, which the second failed fetch closes too.
                    setUser(position, user);
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Fetches the first page of followers or followed accounts, reverses it, and installs a new
     * PagedUserAdapter; a timeout reported by the server or the connection reloads once.
     */
    public class FollowListTask extends AsyncTask<String, String, Void> {
        public List results;
        /**
         * True for pull-to-refresh, which keeps the full-screen progress container hidden.
         */
        public boolean silent;

        public FollowListTask(boolean s) {
            silent = s;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!silent)
                progressContainer.setVisibility(View.VISIBLE);

        }

        @Override
        public Void doInBackground(String... params) {
            try {
                // This local holds mFollowType and hides the activity's search text, which is why
                // the requests below read FollowUserListActivity.this.query.
                String query = params[0];
                Retrofit api = ApiClientFactory.createSessionRetrofit(mActivity);
                String token = UserSession.getSession(mActivity).getToken();
                if (query.equals("Followers")) {
                    ApiClientFactory.FollowerApi accountsApi = api.create(ApiClientFactory.FollowerApi.class);
                    // Offset "0" with size count: normally 25, but after two loaded pages count is
                    // 75, so a refresh then asks for 75 items from offset 0.
                    Response response = accountsApi.getFollowers(token, userId+"", FollowUserListActivity.this.query, "0", count+"").execute();
                    if (response.isSuccessful()) {
                        results = (List) response.body();
                        // The page is shown in the reverse of the server's order.
                        Collections.reverse(results);
                    }
                    else{
                        // An error body of "timeout" (any case) reloads once: loadItems is posted
                        // to the UI thread and loaded is cleared, so a second timeout does not
                        // schedule another reload.
                        String errorText = response.errorBody().string();
                        if(errorText != null){
                            if(errorText.equalsIgnoreCase("timeout")) {
                                if (FollowUserListActivity.this.loaded) {
                                    runOnUiThread(() -> loadItems());
                                    loaded = false;
                                }
                            }
                        }
                    }
                }
                else {
                    ApiClientFactory.FollowingApi accountsApi = api.create(ApiClientFactory.FollowingApi.class);
                    // Same request, offset and retry rule as the follower branch, but on the
                    // following endpoint.
                    Response response = accountsApi.getFollowing(token, userId+"", FollowUserListActivity.this.query, "0", count+"").execute();
                    if (response.isSuccessful()) {
                        results = (List) response.body();
                        Collections.reverse(results);
                    }
                    else{
                        String errorText = response.errorBody().string();
                        if(errorText != null){
                            if(errorText.equalsIgnoreCase("timeout")) {
                                if (FollowUserListActivity.this.loaded) {
                                    runOnUiThread(() -> loadItems());
                                    loaded = false;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.getMessage();
                // An IOException whose message is "timeout" gets the same one-time reload; any
                // other IOException leaves results null, so the current rows stay.
                if("timeout".equalsIgnoreCase(e.getMessage())) {
                    if (FollowUserListActivity.this.loaded) {
                        runOnUiThread(() -> loadItems());
                        loaded = false;
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The progress container and the swipe spinner are hidden whatever the outcome.
            FollowUserListActivity.this.progressContainer.setVisibility(View.GONE);

            if (mSwipeLayout != null)
                mSwipeLayout.setRefreshing(false);

            // An empty or failed result keeps the adapter already shown, so earlier rows stay on
            // screen.
            if (results != null && results.size() > 0) {
                pagedAdapter = new PagedUserAdapter(mActivity, results);
                listView.setAdapter(pagedAdapter);
            }
        }
    }

    /**
     * Pages follower or following rows through LoadMoreAdapter: loadPage fetches the next 25 into
     * items and reports whether any arrived, and onLoaded appends them to the wrapped
     * SocialUserAdapter.
     */
    public class PagedUserAdapter extends LoadMoreAdapter {
        /**
         * Holds the last fetched page from loadPage until onLoaded appends it.
         */
        public ArrayList items;

        public PagedUserAdapter(Context owner, List objects) {
            super(new SocialUserAdapter(owner, objects));
        }

        @Override
        public void onLoaded() {
            // addUser skips users the list already contains by equals, so an overlapping page adds
            // no duplicate rows.
            if (items != null && items.size() > 0) {
                SocialUserAdapter a = getAdapter();
                for (Object item : items) {
                    BalbaleItem.SocialUser p = (BalbaleItem.SocialUser) item;
                    a.addUser(p);
                }
            }
        }

        @Override
        public boolean loadPage() {
            // Reset before each request so a failed call leaves an empty page and onLoaded adds
            // nothing.
            items = new ArrayList();
            try {
                Retrofit api = ApiClientFactory.createSessionRetrofit(mActivity);
                String token = UserSession.getSession(mActivity).getToken();
                Response response;
                if (mFollowType.equals("Followers")) {
                    ApiClientFactory.FollowerApi api1 = api.create(ApiClientFactory.FollowerApi.class);
                    // Offset count with page size 25; the search filter applies here as well. For
                    // example, with count 25 this asks for items 25 to 49 and then raises count to
                    // 50.
                    response = api1.getFollowers(token, userId+"", query, count+"", "25").execute();
                }
                else {
                    ApiClientFactory.FollowingApi api2  
                        = api.create(ApiClientFactory.FollowingApi.class);
                    response = api2.getFollowing(token, userId + "", query, count + "", "25").execute();
                }
                if (response.isSuccessful()) {
                    // count grows only on success, so a failed page is requested again at the same
                    // offset next time.
                    items = (ArrayList) response.body();
                    count = count + 25;
                }
            } catch (Exception e) { }

            return items != null && items.size() > 0;
        }

        public View progressBar = null;

        @Override
        public View createLoadingView(ViewGroup parent) {

            // The loading row is inflated without a parent, and its progress bar is kept in
            // progressBar.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balbale_progress_vieww, null);
            progressBar = view.findViewById(R.id.pgBar);
            progressBar.setVisibility(View.VISIBLE);
            return view;
        }

        @Override
        public SocialUserAdapter getAdapter() {
            // Narrows the wrapped adapter to SocialUserAdapter for addUser, replaceUser and typed
            // getItem.
            return (SocialUserAdapter) super.getAdapter();
        }
    }
    //
    // List adapter for followers and followings.
    //
    public class SocialUserAdapter extends ArrayAdapter {
        /**
         * The same list object given to ArrayAdapter, so adding or replacing through items changes
         * what the adapter counts and shows.
         */
        public List items;

        public SocialUserAdapter(Context context, List objects) {
            super(context, R.layout.follow_user_row, R.id.name, objects);
            items = objects;
        }

        public void addUser(BalbaleItem.SocialUser u) {
            // Duplicates are judged by SocialUser.equals; every call refreshes the list, even when
            // nothing was added.
            if (!items.contains(u)) items.add(u);
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void add(Object object) {
            // Sends ArrayAdapter.add through the duplicate check; the object must be a SocialUser
            // or the cast fails.
            addUser((BalbaleItem.SocialUser) object);
        }

        @Override
        public BalbaleItem.SocialUser getItem(int i) {
            return ((BalbaleItem.SocialUser) items.get(i));
        }

        public void replaceUser(int index, BalbaleItem.SocialUser u) {
            // Overwrites the row at index, which must be within the list.
            items.set(index, u);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            SocialUserViewHolder h;
            super.getView(i, convertView, parent);
            // New rows get a holder stored in the view's tag; recycled rows reuse theirs, so every
            // field below must be set on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.follow_user_row, parent, false);

                h = new SocialUserViewHolder();
                h.avatarView = (ImageView)convertView.findViewById(R.id.user_image);
                h.usernameView = (TextView) convertView.findViewById(R.id.username);
                h.nameView = (TextView)convertView.findViewById(R.id.name);
                h.followCheck = (CheckedTextView) convertView.findViewById(R.id.follow);
                h.inviteCheck = (CheckedTextView) convertView.findViewById(R.id.invite);

                // Store the holder with the view.
                convertView.setTag(h);
            } else
                h = (SocialUserViewHolder)convertView.getTag();

            BalbaleItem.SocialUser u = (BalbaleItem.SocialUser)items.get(i);

            // Avatar URL from baseUrl, the requested user's id, the signed-in user's id and the
            // shared avatarTimestamp, so a new timestamp gives a new URL; the placeholder shows
            // while loading and on error.
            String avatarUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + u.Id +
                    "&CLIENT_ID=" + currentUserId + "&t=" + BalbaleMainActivity.avatarTimestamp;
            ImageLoaderHolder.getInstance().load(avatarUrl).tag(BalbaleMainActivity.signature).placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact).into(h.avatarView);

            h.nameView.setText(u.getDisplayName());
            h.usernameView.setText(getString(R.string.msg_at_x, u.getAccountName()));
            // The signed-in user's own row shows neither follow nor invite.
            if (u.Id == currentUserId) {
                h.followCheck.setVisibility(View.GONE);
                h.inviteCheck.setVisibility(View.GONE);
            } else {
                h.followCheck.setVisibility(View.VISIBLE);
                // For a blocked user the invite button is hidden and the follow button shows an
                // unlock icon with 3dp padding; otherwise it shows the follow icon with no
                // padding.
                if (!u.isOtherBlocked()) {
                    h.inviteCheck.setVisibility(View.VISIBLE);
                    h.followCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_follow_action, 0, 0, 0);
                    h.followCheck.setCompoundDrawablePadding(AppUtils.dpToPxDensity((float) (0)));
                } else {
                    h.inviteCheck.setVisibility(View.GONE);
                    h.followCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_unlock, 0, 0, 0);
                    h.followCheck.setCompoundDrawablePadding(AppUtils.dpToPxDensity((float) (3)));
                }
            }
            // The follow button's look follows the item's Following flag.
            BalbaleHelper.showFollow(h.followCheck, u.Following);
            // Refreshed on each bind so the invite and follow handlers read this row's user even
            // in a recycled view.
            h.user = u;

            h.inviteCheck.setChecked(u.Friend);
            h.inviteCheck.setTag(h);
            h.inviteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialUserViewHolder holder = (SocialUserViewHolder) view.getTag();
                    BalbaleItem.SocialUser u = holder.user;
                    // The invitation dialog opens only for users who are not yet friends.
                    if (!u.Friend) BalbaleHelper.showInvitationDialog(mActivity, u.VIVAPin);
                }
            });

            h.followCheck.setTag(h);
            // A new listener on each bind captures this row's user and position.
            h.followCheck.setOnClickListener(new SocialUserFollowClickListener(this, u, i));

            return convertView;
        }

        public class SocialUserViewHolder {
            public ImageView avatarView;
            public TextView usernameView;
            public TextView nameView;
            public CheckedTextView followCheck;
            public CheckedTextView inviteCheck;
            public BalbaleItem.SocialUser user;
        }

        /**
         * Handles the follow button: a blocked user goes to the unblock confirmation, a followed
         * user to an unfollow dialog, and anyone else is followed at once.
         */
        class SocialUserFollowClickListener implements View.OnClickListener {
            private final BalbaleItem.SocialUser user;
            private final SocialUserAdapter adapter;
            private final int position;

            SocialUserFollowClickListener(SocialUserAdapter a, BalbaleItem.SocialUser u, int i) {
                adapter = a;
                user = u;
                position = i;
            }

            public void onClick(View v) {
                if (user.isOtherBlocked()) {
                    showActionConfirm(position);
                    return;
                }
                SocialUserViewHolder holder = (SocialUserViewHolder) v.getTag();
                // A checked button means the user is followed, so the tap asks before unfollowing;
                // the No button just closes the dialog.
                if (holder.followCheck.isChecked()) {
                    AlertDialog.Builder unfollowDialog = new AlertDialog.Builder(mActivity);
                    unfollowDialog.setTitle(FollowUserListActivity.this.getString(R.string.msg_unfollow));
                    unfollowDialog.setMessage(FollowUserListActivity.this.getString(R.string.msg_stop_following_x_confirmation, holder.user.getDisplayName()));
                    unfollowDialog.setPositiveButton(R.string.yes, new SocialUserUnfollowConfirm(this, holder));
                    unfollowDialog.setNegativeButton(R.string.no, null);
                    unfollowDialog.show();
                } else {
                    // The button shows followed before the request is sent, and the state sent is
                    // the one now displayed; SocialUserFollowCallback reverts the look if the
                    // request fails.
                    BalbaleHelper.showFollow(holder.followCheck, true);
                    BalbaleHelper.setFollowStatusAsync(mActivity, holder.followCheck.isChecked(),
                            holder.user.Id, new SocialUserFollowCallback(this, holder));
                }
            }

            private class SocialUserUnfollowConfirm implements DialogInterface.OnClickListener {
                private final SocialUserFollowClickListener clickListener;
                private final SocialUserViewHolder holder;

                SocialUserUnfollowConfirm(SocialUserFollowClickListener cl, SocialUserViewHolder socialUserViewHolder) {
                    clickListener = cl;
                    holder = socialUserViewHolder;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shows unfollowed before the request and sends the displayed state; the
                    // callback restores the followed look if the request fails.
                    BalbaleHelper.showFollow(holder.followCheck, false);
                    BalbaleHelper.setFollowStatusAsync(mActivity, holder.followCheck.isChecked(),
                            holder.user.Id, new SocialUserUnfollowCallback(this));
                }

                private class SocialUserUnfollowCallback implements BalbaleHelper.BooleanCallback {
                    private final SocialUserUnfollowConfirm confirm;

                    SocialUserUnfollowCallback(SocialUserUnfollowConfirm unfollowConfirm) {
                        confirm = unfollowConfirm;
                    }

                    @Override
                    public void onResult(boolean result) {
                        // On success the button's state is copied into the item at the stored
                        // position and the list rebinds from the data.
                        if (result) {
                            ((BalbaleItem.SocialUser) confirm.clickListener.adapter.items.get(confirm.clickListener.position)).Following = confirm.holder.followCheck.isChecked();
                            confirm.clickListener.adapter.notifyDataSetChanged();
                        } else {
                            BalbaleHelper.showFollow(confirm.holder.followCheck, true);
                        }
                    }
                }
            }

            private class SocialUserFollowCallback implements BalbaleHelper.BooleanCallback {
                private final SocialUserFollowClickListener clickListener;
                private final SocialUserViewHolder holder;

                SocialUserFollowCallback(SocialUserFollowClickListener socialUserFollowClickListener,
                                         SocialUserViewHolder socialUserViewHolder) {
                    clickListener = socialUserFollowClickListener;
                    holder = socialUserViewHolder;
                }

                @Override
                public void onResult(boolean result) {
                    if (result) {
                        ((BalbaleItem.SocialUser) clickListener.adapter.items.get(clickListener.position)).Following = holder.followCheck.isChecked();
                        clickListener.adapter.notifyDataSetChanged();
                    } else {
                        BalbaleHelper.showFollow(holder.followCheck, false);
                    }
                }
            }
        }
    }
    //
    // Paged adapter for post interactions.
    //
    public class PagedInteractionAdapter extends LoadMoreAdapter {
        /**
         * Holds the last fetched page of InteractionDetails from loadPage until onLoaded appends
         * it.
         */
        public ArrayList items;
        public PagedInteractionAdapter(Context owner, List objects) {
            super(new InteractionAdapter(owner, objects));
        }

        @Override
        public void onLoaded() {
            if (items != null && items.size() > 0) {
                InteractionAdapter a = getAdapter();
                for (Object item : items) {
                    BalbaleItem.InteractionDetails p = (BalbaleItem.InteractionDetails) item;
                    // addDetails skips entries the list already contains by equals.
                    a.addDetails(p);
                }
            }
        }

        @Override
        public boolean loadPage() {
            items = new ArrayList();
            try {
                Retrofit api = ApiClientFactory.createSessionRetrofit(mActivity);
                String token = UserSession.getSession(mActivity).getToken();
                ApiClientFactory.PostInteractionApi interactionsApi 
                    = api.create(ApiClientFactory.PostInteractionApi.class);
                // Sends the interaction code, post, owner and object type with offset count and
                // page size 25, then raises count by 25 on success. For example, count 25 asks for
                // entries 25 to 49.
                Response response = interactionsApi.getInteractions(token, interaction + "", postId + "",
                        ownerId + "", objectType + "", count + "", "25")
                        .execute();
                if (response.isSuccessful()) {
                    items = (ArrayList) response.body();
                    count = count + 25;
                }
            } catch (Exception e) { }

            return items != null && items.size() > 0;
        }

        public View progressBar = null;

        @Override
        public View createLoadingView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balbale_progress_vieww, null);
            progressBar = view.findViewById(R.id.pgBar);
            progressBar.setVisibility(View.VISIBLE);
            return view;
        }

        @Override
        public InteractionAdapter getAdapter() {
            // Narrows the wrapped adapter to InteractionAdapter for addDetails, replaceUser and
            // typed getItem.
            return (InteractionAdapter) super.getAdapter();
        }
    }

    public class InteractionAdapter extends ArrayAdapter {
        /**
         * The same list object given to ArrayAdapter; rows are InteractionDetails, and each shows
         * the user in By.
         */
        public List items;

        public InteractionAdapter(Context context, List objects) {
            super(context, R.layout.follow_user_row, R.id.name, objects);
            items = objects;
        }

        public void addDetails(BalbaleItem.InteractionDetails u) {
            // Duplicates are judged by InteractionDetails.equals; the list refreshes on every
            // call.
            if (!items.contains(u)) items.add(u);
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void add(Object object) {
            addDetails((BalbaleItem.InteractionDetails) object);
        }

        @Override
        public BalbaleItem.InteractionDetails getItem(int i) {
            return ((BalbaleItem.InteractionDetails) items.get(i));
        }

        /**
         * Replaces only the By user of the existing entry at index, keeping the entry object
         * itself.
         */
        public void replaceUser(int index, BalbaleItem.SocialUser u) {
            BalbaleItem.InteractionDetails id = getItem(index);
            id.By = u;
            items.set(index, id);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            InteractionViewHolder h;
            super.getView(i, convertView, parent);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.follow_user_row, parent, false);

                h = new InteractionViewHolder();
                h.avatarView = (ImageView)convertView.findViewById(R.id.user_image);

                h.usernameView = (TextView) convertView.findViewById(R.id.username);
                h.nameView = (TextView)convertView.findViewById(R.id.name);
                h.followCheck = (CheckedTextView) convertView.findViewById(R.id.follow);
                h.inviteCheck = (CheckedTextView) convertView.findViewById(R.id.invite);
                // Store the holder with the view.
                convertView.setTag(h);
            } else
                h = (InteractionViewHolder)convertView.getTag();

            // The row shows the user who made the interaction, not the entry itself.
            BalbaleItem.SocialUser u = ((BalbaleItem.InteractionDetails)items.get(i)).By;

            String avatarUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + u.Id +
                    "&CLIENT_ID=" + currentUserId + "&t=" + BalbaleMainActivity.avatarTimestamp;
            ImageLoaderHolder.getInstance().load(avatarUrl).tag(BalbaleMainActivity.signature).placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact).into(h.avatarView);

            h.nameView.setText(u.getDisplayName());
            h.usernameView.setText(getString(R.string.msg_at_x, u.getAccountName()));
            BalbaleHelper.showFollow(h.followCheck, u.Following);
            if (u.Id == currentUserId) {
                h.followCheck.setVisibility(View.GONE);
                h.inviteCheck.setVisibility(View.GONE);
            } else {
                h.followCheck.setVisibility(View.VISIBLE);
                if (!u.isOtherBlocked()) {
                    h.inviteCheck.setVisibility(View.VISIBLE);
                    h.followCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_follow_action, 0, 0, 0);
                    h.followCheck.setCompoundDrawablePadding(AppUtils.dpToPxDensity((float) (0)));
                } else {
                    h.inviteCheck.setVisibility(View.GONE);
                    h.followCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_unlock, 0, 0, 0);
                    h.followCheck.setCompoundDrawablePadding(AppUtils.dpToPxDensity((float) (3)));
                }
            }
            h.user = u;

            // The invite button's checked state follows the Friend flag.
            h.inviteCheck.setChecked(u.Friend);
            h.inviteCheck.setTag(h);
            h.inviteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionViewHolder holder = (InteractionViewHolder) view.getTag();
                    BalbaleItem.SocialUser u = holder.user;
                    if (!u.Friend) BalbaleHelper.showInvitationDialog(mActivity, u.VIVAPin);
                }
            });

            h.followCheck.setTag(h);
            // A new listener on each bind captures this row's user and position.
            h.followCheck.setOnClickListener(new InteractionFollowClickListener(this, u, i));

            return convertView;
        }

        public class InteractionViewHolder {
            public ImageView avatarView;
            public TextView usernameView;
            public TextView nameView;
            public CheckedTextView followCheck;
            public CheckedTextView inviteCheck;
            public BalbaleItem.SocialUser user;
        }

        /**
         * Same follow, unfollow and unblock flow as the follower list, applied to the By user of
         * an interaction row.
         */
        class InteractionFollowClickListener implements View.OnClickListener {
            private final BalbaleItem.SocialUser user;
            private final InteractionAdapter adapter;
            private final int position;

            InteractionFollowClickListener(InteractionAdapter a, BalbaleItem.SocialUser u, int i) {
                adapter = a;
                user = u;
                position = i;
            }

            public void onClick(View v) {
                if (user.isOtherBlocked()) {
                    showActionConfirm(position);
                    return;
                }
                InteractionViewHolder holder = (InteractionViewHolder) v.getTag();
                if (holder.followCheck.isChecked()) {
                    AlertDialog.Builder unfollowDialog = new AlertDialog.Builder(mActivity);
                    unfollowDialog.setTitle(FollowUserListActivity.this.getString(R.string.msg_unfollow));
                    unfollowDialog.setMessage(FollowUserListActivity.this.getString(R.string.msg_stop_following_x_confirmation, holder.user.getDisplayName()));
                    unfollowDialog.setPositiveButton(R.string.yes, new InteractionUnfollowConfirm(this, holder));
                    unfollowDialog.setNegativeButton(R.string.no, null);
                    unfollowDialog.show();
                } else {
                    // The button shows followed before the request, and InteractionFollowCallback
                    // undoes the look if the request fails.
                    BalbaleHelper.showFollow(holder.followCheck, true);
                    BalbaleHelper.setFollowStatusAsync(mActivity, holder.followCheck.isChecked(),
                            holder.user.Id, new InteractionFollowCallback(this, holder));
                }
            }

            private class InteractionUnfollowConfirm implements DialogInterface.OnClickListener {
                private final InteractionFollowClickListener clickListener;
                private final InteractionViewHolder holder;

                InteractionUnfollowConfirm(InteractionFollowClickListener cl, InteractionViewHolder interactionViewHolder) {
                    clickListener = cl;
                    holder = interactionViewHolder;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shows unfollowed before sending the displayed state; the callback restores
                    // the followed look on failure.
                    BalbaleHelper.showFollow(holder.followCheck, false);
                    BalbaleHelper.setFollowStatusAsync(mActivity, holder.followCheck.isChecked(),
                            holder.user.Id, new InteractionUnfollowCallback(this));
                }

                private class InteractionUnfollowCallback implements BalbaleHelper.BooleanCallback {
                    private final InteractionUnfollowConfirm confirm;

                    InteractionUnfollowCallback(InteractionUnfollowConfirm unfollowConfirm) {
                        confirm = unfollowConfirm;
                    }

                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            ((BalbaleItem.InteractionDetails) confirm.clickListener.adapter.items.get(confirm.clickListener.position)).By.Following = false;
                            confirm.clickListener.adapter.notifyDataSetChanged();
                        } else {
                            BalbaleHelper.showFollow(confirm.holder.followCheck, true);
                        }
                    }
                }
            }

            private class InteractionFollowCallback implements BalbaleHelper.BooleanCallback {
                private final InteractionFollowClickListener clickListener;
                private final InteractionViewHolder holder;

                InteractionFollowCallback(InteractionFollowClickListener interactionFollowClickListener,
                                          InteractionViewHolder interactionViewHolder) {
                    clickListener = interactionFollowClickListener;
                    holder = interactionViewHolder;
                }

                @Override
                public void onResult(boolean result) {
                    if (result) {
                        ((BalbaleItem.InteractionDetails) clickListener.adapter.items.get(clickListener.position)).By.Following = true;
                        clickListener.adapter.notifyDataSetChanged();
                    } else {
                        BalbaleHelper.showFollow(holder.followCheck, false);
                    }
                }
            }
        }
    }

    /**
     * Fetches the first page of users who interacted with the post, reverses it, and installs a
     * new PagedInteractionAdapter; a "timeout" error body reloads once.
     */
    public class InteractionListTask extends AsyncTask<String, String, Void> {
        public ArrayList results;
        public boolean silent;

        public InteractionListTask(boolean s) {
            silent = s;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!silent)
                progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(String... params) {
            try {
                String query = params[0];
                Retrofit apiClient = ApiClientFactory.createSessionRetrofit(mActivity);
                String token = UserSession.getSession(mActivity).getToken();
                ApiClientFactory.PostInteractionApi interactionsApi 
                    = apiClient.create(ApiClientFactory.PostInteractionApi.class);
                // Offset "0" with size count, mirroring FollowListTask, so a reload after paging
                // asks for all rows loaded so far.
                Response response = interactionsApi.getInteractions(token, interaction+"", postId+"",
                        ownerId+"", objectType+"", "0", count+"")
                        .execute();

                if (response.isSuccessful()) {
                    results = (ArrayList) response.body();
                }
                else{
                    // An error body of "timeout" (any case) reloads once through loadItems on the
                    // UI thread, and clearing loaded stops further reloads.
                    String errorText = response.errorBody().string();
                    if(errorText != null){
                        if(errorText.equalsIgnoreCase("timeout")) {
                            if (FollowUserListActivity.this.loaded) {
                                runOnUiThread(() -> loadItems());
                                loaded = false;
                            }
                        }
                    }
                }

                // Reverses only a non-empty result.
                if (results != null && results.size() > 0) {
                    Collections.reverse(results);
                }

            } catch (IOException e) { e.getMessage(); }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Progress and the swipe spinner are hidden whatever the outcome.
            FollowUserListActivity.this.progressContainer.setVisibility(View.GONE);

            if (mSwipeLayout != null)
                mSwipeLayout.setRefreshing(false);

            // An empty or failed result leaves pagedInteractionAdapter as it was, which is null if
            // no load has ever succeeded.
            if (results != null && results.size() > 0) {
                pagedInteractionAdapter = new PagedInteractionAdapter(mActivity, results);
                listView.setAdapter(pagedInteractionAdapter);
            }
        }
    }

    /**
     * Plain list over the Tag entries passed in the intent, with no paging or server load; each
     * row shows the Tag's User with the same buttons as the other lists.
     */
    public class TagUserAdapter extends ArrayAdapter {
        public List items;

        public TagUserAdapter(Context context, List objects) {
            super(context, R.layout.follow_user_row, R.id.name, objects);
            items = objects;
        }

        @Override
        public BalbaleItem.Tag getItem(int i) {
            return ((BalbaleItem.Tag) items.get(i));
        }

        /**
         * Replaces only the User inside the existing Tag at index.
         */
        public void replaceUser(int index, BalbaleItem.SocialUser u) {
            BalbaleItem.Tag id = getItem(index);
            id.User = u;
            items.set(index, id);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            TagViewHolder h;
            super.getView(i, convertView, parent);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.follow_user_row, parent, false);

                h = new TagViewHolder();
                h.avatarView = (ImageView)convertView.findViewById(R.id.user_image);

                h.usernameView = (TextView) convertView.findViewById(R.id.username);
                h.nameView = (TextView)convertView.findViewById(R.id.name);
                h.followCheck = (CheckedTextView) convertView.findViewById(R.id.follow);
                h.inviteCheck = (CheckedTextView) convertView.findViewById(R.id.invite);
                // Store the holder with the view.
                convertView.setTag(h);
            } else
                h = (TagViewHolder)convertView.getTag();

            // The row shows the tagged user wrapped in the Tag.
            BalbaleItem.SocialUser u = ((BalbaleItem.Tag) items.get(i)).User;

            String avatarUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + u.Id +
                    "&CLIENT_ID=" + currentUserId + "&t=" + BalbaleMainActivity.avatarTimestamp;
            ImageLoaderHolder.getInstance().load(avatarUrl).tag(BalbaleMainActivity.signature).placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact).into(h.avatarView);

            h.nameView.setText(u.getDisplayName());
            h.usernameView.setText(getString(R.string.msg_at_x, u.getAccountName()));
            BalbaleHelper.showFollow(h.followCheck, u.Following);
            if (u.Id == currentUserId) {
                h.followCheck.setVisibility(View.GONE);
                h.inviteCheck.setVisibility(View.GONE);
            } else {
                h.followCheck.setVisibility(View.VISIBLE);
                if (!u.isOtherBlocked()) {
                    h.inviteCheck.setVisibility(View.VISIBLE);
                    h.followCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_follow_action, 0, 0, 0);
                    h.followCheck.setCompoundDrawablePadding(AppUtils.dpToPxDensity((float) (0)));
                } else {
                    h.inviteCheck.setVisibility(View.GONE);
                    h.followCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_unlock, 0, 0, 0);
                    h.followCheck.setCompoundDrawablePadding(AppUtils.dpToPxDensity((float) (3)));
                }
            }
            h.user = u;

            h.inviteCheck.setChecked(u.Friend);
            h.inviteCheck.setTag(h);
            h.inviteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TagViewHolder holder = (TagViewHolder) view.getTag();
                    BalbaleItem.SocialUser u = holder.user;
                    if (!u.Friend) BalbaleHelper.showInvitationDialog(mActivity, u.VIVAPin);
                }
            });

            h.followCheck.setTag(h);
            // A new listener on each bind captures this row's user and position.
            h.followCheck.setOnClickListener(new TagFollowClickListener(this, u, i));

            return convertView;
        }

        public class TagViewHolder {
            public ImageView avatarView;
            public TextView usernameView;
            public TextView nameView;
            public CheckedTextView followCheck;
            public CheckedTextView inviteCheck;
            public BalbaleItem.SocialUser user;
        }

        /**
         * Same follow, unfollow and unblock flow as the other lists, acting on the User of a Tag
         * row.
         */
        class TagFollowClickListener implements View.OnClickListener {
            private final BalbaleItem.SocialUser user;
            private final TagUserAdapter adapter;
            private final int position;

            TagFollowClickListener(TagUserAdapter a, BalbaleItem.SocialUser u, int i) {
                adapter = a;
                user = u;
                position = i;
            }

            public void onClick(View v) {
                if (user.isOtherBlocked()) {
                    showActionConfirm(position);
                    return;
                }
                TagViewHolder holder = (TagViewHolder) v.getTag();
                if (holder.followCheck.isChecked()) {
                    AlertDialog.Builder unfollowDialog = new AlertDialog.Builder(mActivity);
                    unfollowDialog.setTitle(FollowUserListActivity.this.getString(R.string.msg_unfollow));
                    unfollowDialog.setMessage(FollowUserListActivity.this.getString(R.string.msg_stop_following_x_confirmation, holder.user.getDisplayName()));
                    unfollowDialog.setPositiveButton(R.string.yes, new TagUnfollowConfirm(this, holder));
                    unfollowDialog.setNegativeButton(R.string.no, null);
                    unfollowDialog.show();
                } else {
                    // The button shows followed before the request, and TagFollowCallback undoes
                    // the look if the request fails.
                    BalbaleHelper.showFollow(holder.followCheck, true);
                    BalbaleHelper.setFollowStatusAsync(mActivity, holder.followCheck.isChecked(),
                            holder.user.Id, new TagFollowCallback(this, holder));
                }
            }

            private class TagUnfollowConfirm implements DialogInterface.OnClickListener {
                private final TagFollowClickListener clickListener;
                private final TagViewHolder holder;

                TagUnfollowConfirm(TagFollowClickListener tagFollowClickListener, TagViewHolder tagViewHolder) {
                    clickListener = tagFollowClickListener;
                    holder = tagViewHolder;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shows unfollowed before sending the displayed state; the callback restores
                    // the followed look on failure.
                    BalbaleHelper.showFollow(holder.followCheck, false);
                    BalbaleHelper.setFollowStatusAsync(mActivity, holder.followCheck.isChecked(),
                            holder.user.Id, new TagUnfollowCallback(this));
                }

                private class TagUnfollowCallback implements BalbaleHelper.BooleanCallback {
                    private final TagUnfollowConfirm confirm;

                    TagUnfollowCallback(TagUnfollowConfirm unfollowConfirm) {
                        confirm = unfollowConfirm;
                    }

                    @Override
                    public void onResult(boolean result) {
                        // On success the Tag's User takes the button's state; on failure the
                        // button alone goes back to followed.
                        if (result) {
                            ((BalbaleItem.Tag) confirm.clickListener.adapter.items.get(confirm.clickListener.position)).User.Following = confirm.holder.followCheck.isChecked();
                            confirm.clickListener.adapter.notifyDataSetChanged();
                        } else {
                            BalbaleHelper.showFollow(confirm.holder.followCheck, true);
                        }
                    }
                }
            }

            private class TagFollowCallback implements BalbaleHelper.BooleanCallback {
                private final TagFollowClickListener clickListener;
                private final TagViewHolder holder;

                TagFollowCallback(TagFollowClickListener tagFollowClickListener,
                                  TagViewHolder tagViewHolder) {
                    clickListener = tagFollowClickListener;
                    holder = tagViewHolder;
                }

                @Override
                public void onResult(boolean result) {
                    // On success the Tag's User takes the button's followed state and the list
                    // rebinds; on failure the button alone goes back to unfollowed.
                    if (result) {
                        ((BalbaleItem.Tag) clickListener.adapter.items.get(clickListener.position)).User.Following = holder.followCheck.isChecked();
                        clickListener.adapter.notifyDataSetChanged();
                    } else {
                        BalbaleHelper.showFollow(holder.followCheck, false);
                    }
                }
            }
        }
    }
}
