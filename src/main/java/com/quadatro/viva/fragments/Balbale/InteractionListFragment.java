/*
 * Shows the users who interacted with one post, one tab per interaction type, and lets the viewer
 * open a profile, follow, unfollow or invite each one. onViewCreated reads the tab's arguments and
 * starts FetchInteractionsTask, which loads the first page on a worker thread, then on the UI
 * thread wraps the results in InteractionLoadAdapter and reports the count to the host
 * ReactionDetailsActivity. Later pages come from LoadMoreAdapter: showing the trailing loading row
 * calls loadPage, and onLoaded appends the new rows to InteractionAdapter's list. Pull-to-refresh
 * reruns the first-page fetch without the progress overlay, and is enabled only while the list is
 * scrolled to its top.
 */
package com.quadatro.viva.fragments.Balbale;

import app.image.ImageLoaderHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.activities.balbale.BalbaleMainActivity;
import com.quadatro.viva.activities.balbale.BalbaleUserActivity;
import com.quadatro.viva.activities.balbale.ReactionDetailsActivity;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.UserSession;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InteractionListFragment extends androidx.fragment.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until the first fetch that returns rows; each later fetch with rows replaces it with a
     * new adapter, dropping any pages loaded so far.
     */
    public InteractionLoadAdapter adapter;
    public Activity activity;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout progressContainer;
    public ListView listView;
    public String serverUrl;
    /**
     * The viewer's own id; it is compared with each row's user to hide the follow and invite
     * buttons, and it is sent in avatar URLs.
     */
    public long userId;
    /**
     * This field and the four after it are filled from the fragment arguments in onViewCreated,
     * with -1 when a key is missing, except objectType, which defaults to 3.
     */
    public int interactionType;
    public int position;
    public long postId;
    public long ownerId;
    public int objectType;
    public String cursor="";
    /**
     * Set in onCreateView and cleared once a retry is scheduled, so a "timeout" error body
     * triggers at most one automatic reload per created view.
     */
    public boolean retryPending = false;
    /**
     * Grows by 25 after each successful loadPage; the first fetch sends it as the last request
     * argument, while loadPage sends it in the slot where the first fetch sends "0".
     */
    public int pageSize = 25;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.newsfeed, container, false);
        listView = rootView.findViewById(R.id.list);

        TextView emptyView=rootView.findViewById(R.id.emptyView);
        // With no adapter or zero rows, the ListView shows emptyView in place of the list.
        listView.setEmptyView(emptyView);
            activity = getActivity();
            serverUrl = ((QuadatroApplication) getActivity().getApplicationContext()).getPrimaryDomain();
            userId = UserSession.getUserId(activity);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_widget);
        // Kept off until onViewCreated has registered this fragment as the refresh listener.
        swipeRefresh.setEnabled(false);

        rootView.findViewById(R.id.footer_layout).setVisibility(View.GONE);
        progressContainer = rootView.findViewById(R.id.progressContainer);

        retryPending = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams)listView.getLayoutParams()).setMargins(0, 0, 0, 0);

        // getArguments must not be null here; the fragment has to be created with a Bundle.
        interactionType = getArguments().getInt("InteractionType", -1);
        position = getArguments().getInt("Position", -1);
        postId = getArguments().getLong("PostId", -1);
        ownerId = getArguments().getLong("OwnerId", -1);
        objectType = getArguments().getInt("ObjectType", 3);

        swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.white);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // LoadMoreAdapter.isEnabled disables the loading row, so clicks arrive only for
                // real rows and the cast always finds an InteractionDetails.
                BalbaleItem.SocialUser user = ((BalbaleItem.InteractionDetails) parent.getItemAtPosition(position)).By;
                Intent intent = new Intent(activity, BalbaleUserActivity.class);
                intent.putExtra("mUserId", user.Id);
                intent.putExtra("SocialUser", user);
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean atTop;
                // Example: position 0 with top 0 means the list is at its top; once it is scrolled
                // even one pixel, getTop is negative and refresh is switched off so the pull
                // gesture scrolls the list instead.
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    atTop = firstItemVisible && topOfFirstItemVisible;
                } else {
                    // With no children laid out, this counts as the top only when there is nothing
                    // to show, so an empty list can still be pulled to refresh; getCount here
                    // includes the loading row while hasMore is set.
                    atTop = adapter == null || adapter.getCount() == 0;
                }
                swipeRefresh.setEnabled(atTop);
            }
        });
        // Non-silent first load, so the progress overlay is shown.
        fetchInteractions();
    }

    private void fetchInteractions() {
        new FetchInteractionsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefresh() {
        // Silent load: the progress overlay stays hidden, and the swipe spinner is stopped in
        // onPostExecute.
        new FetchInteractionsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cursor);
    }


    /**
     * Row adapter that binds avatar, names, reaction icon and the follow and invite toggles;
     * InteractionLoadAdapter creates it and wraps it.
     */
    public class InteractionAdapter extends ArrayAdapter<BalbaleItem.InteractionDetails> {
        public final InteractionListFragment fragment = InteractionListFragment.this;
        /**
         * The same list object given to ArrayAdapter, so its count stays in step with this list;
         * the follow callbacks edit entries through it.
         */
        public List<BalbaleItem.InteractionDetails> items;

        public InteractionAdapter(Context context, List<BalbaleItem.InteractionDetails> data) {
            super(context, R.layout.follow_user_row, R.id.name, data);
            this.items = data;
        }

        @Override // only elements that are not yet in the list are added
        public void add(BalbaleItem.InteractionDetails item) {
            addInteraction(item);
        }

        public void addInteraction(BalbaleItem.InteractionDetails interaction) {
            // The duplicate test relies on InteractionDetails.equals; notifyDataSetChanged runs
            // even when nothing was added.
            if (!items.contains(interaction))
                items.add(interaction);
            notifyDataSetChanged();
        }

        @Override
        public BalbaleItem.InteractionDetails getItem(int position) {
            return items.get(position);
        }

        // view holder pattern
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            InteractionViewHolder holder;

            // A new row looks up its child views once and keeps them in a holder set as the row's
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.follow_user_row, parent, false);

                holder = new InteractionViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.user_image);
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.displayName = (TextView) convertView.findViewById(R.id.name);
                holder.followCheck = (CheckedTextView) convertView.findViewById(R.id.follow);
                holder.inviteCheck = (CheckedTextView) convertView.findViewById(R.id.invite);
                holder.reactionIcon = (ImageView) convertView.findViewById(R.id.reactImg);
                convertView.setTag(holder);
            } else {
                holder = (InteractionViewHolder) convertView.getTag();
            }

            BalbaleItem.InteractionDetails itemDetails = items.get(position);
            BalbaleItem.SocialUser user = itemDetails.By;

            // The avatar URL includes BalbaleMainActivity.avatarTimestamp, so it changes whenever
            // that timestamp changes.
            String photoUrl = serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + user.Id + "&CLIENT_ID=" + userId + "&t=" + BalbaleMainActivity.avatarTimestamp;
            ImageLoaderHolder.getInstance()
                    .load(photoUrl)
                    .tag(BalbaleMainActivity.avatarOption)
                    .placeholder(R.drawable.avatar_contact)
                    .error(R.drawable.avatar_contact)
                    .into(holder.avatar);

            holder.displayName.setText(user.getDisplayName());
            holder.username.setText(getString(R.string.msg_at_x, user.getAccountName()));

            // The toggle state is read from the model on every bind, so a callback that changes
            // Following and calls notifyDataSetChanged redraws it.
            BalbaleHelper.showFollow(holder.followCheck, user.Following);
            // no follow or invite buttons on the current user's own row
            if (userId == user.Id) {
                holder.followCheck.setVisibility(View.GONE);
                holder.inviteCheck.setVisibility(View.GONE);
            } else {
                holder.followCheck.setVisibility(View.VISIBLE);
                holder.inviteCheck.setVisibility(View.VISIBLE);
            }

            //  reaction icons
            holder.reactionIcon.setVisibility(View.VISIBLE);
            int reactionType;
            // Maps the interaction's TypeId to a drawable resource id for the icon.
            reactionType = BalbaleHelper.getInlineReactionIcon(itemDetails.TypeId);
            holder.reactionIcon.setImageResource(reactionType);

            // The holder becomes the tag of both toggles, so their click listeners find the user
            // bound now, even after the row is recycled.
            holder.user = user;
            holder.inviteCheck.setChecked(user.Friend);
            holder.inviteCheck.setTag(holder);
            holder.inviteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionViewHolder holder = (InteractionViewHolder) v.getTag();
                    BalbaleItem.SocialUser user = holder.user;
                    // Only a user who is not yet a friend gets the invitation dialog; tapping a
                    // friend does nothing.
                    if (!user.Friend) {
                        BalbaleHelper.showInvitationDialog(activity, user.VIVAPin);
                    }
                }
            });

            holder.followCheck.setTag(holder);
            // A new listener on each bind captures this row's position, which the follow callbacks
            // use to find the list entry.
            holder.followCheck.setOnClickListener(new FollowClickListener(this, position));
            return convertView;
        }

        public class InteractionViewHolder {
            public ImageView avatar;
            public TextView username;
            public TextView displayName;
            public CheckedTextView followCheck;
            public CheckedTextView inviteCheck;
            public ImageView reactionIcon;
            public BalbaleItem.SocialUser user;
        }
    }


    /**
     * Loads the first page: results is written on the worker thread and read in onPostExecute on
     * the UI thread.
     */
    public class FetchInteractionsTask extends AsyncTask<String, Void, Void> {
        public ArrayList<BalbaleItem.InteractionDetails> results;
        /**
         * When true, onPreExecute leaves the progress overlay hidden.
         */
        public boolean silent;

        public FetchInteractionsTask(boolean silent) {
            super();
            this.silent = silent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!silent)
                progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Retrofit api = ApiClientFactory.createSessionRetrofit(activity);
                String sessionId = UserSession.getInstance(activity).getSessionId();

                // First-page request: "0" followed by pageSize, with a postId of -1 sent as an
                // empty string.
                Response response = api.create(ApiClientFactory.PostInteractionApi.class)
                        .getPostInteractions(
                                sessionId,
                                interactionType + "",
                                postId == -1 ? "" : "" + postId,
                                ownerId + "",
                                objectType + "",
                                "0",
                                String.valueOf(pageSize)
                        )
                        .execute();

                if (response.isSuccessful()) {
                    results = (ArrayList<BalbaleItem.InteractionDetails>) response.body();
                } else if("timeout".equalsIgnoreCase(response.errorBody().string()) && retryPending) {
                    activity.runOnUiThread(() -> reloadInteractions(InteractionListFragment.this));
                    retryPending = false;
                }

                // Reverses the server's order in place before display.
                if(results!=null && results.size()>0)
                    Collections.reverse(results);

            } catch (IOException e) {
                // An IOException leaves results null, so onPostExecute hides the progress and
                // keeps the current list.
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // The fragment may be detached by the time the task ends, and its views and activity
            // would then be unusable.
            if (!isAdded())
                return;

            progressContainer.setVisibility(View.GONE);

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            // An empty or failed result keeps the current adapter and tab count unchanged.
            if (results == null || results.size() <= 0)
                return;
            ((ReactionDetailsActivity)getActivity()).updateTabCount(results.size(), position);
            // A new LoadMoreAdapter starts with hasMore true, so the loading row reappears and
            // paging begins again.
            adapter = new InteractionLoadAdapter(activity, results);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Static entry point used by the timeout retry posted from doInBackground.
     */
    public static void reloadInteractions(InteractionListFragment fragment) {
        fragment.fetchInteractions();
    }

    /**
     * Connects LoadMoreAdapter to the interaction API: loadPage fetches the next page on the
     * worker thread into loadedItems, and onLoaded, which finishLoad calls on the UI thread,
     * appends them.
     */
    public class InteractionLoadAdapter extends LoadMoreAdapter {
        public ArrayList<BalbaleItem.InteractionDetails> loadedItems;
        public View progressView=null;

        public InteractionLoadAdapter(Context context, List objects) {
            super(new InteractionAdapter(context, objects));
        }

        @Override
        public void onLoaded() {
            // Rows pass through addInteraction, so duplicates are skipped; they are appended in
            // server order, not reversed like the first page.
            if (loadedItems!=null && loadedItems.size() > 0) {
                InteractionAdapter adapter = (InteractionAdapter) getAdapter();
                for (BalbaleItem.InteractionDetails post : loadedItems) {
                    adapter.addInteraction(post);
                }
            }
        }

        @Override
        public boolean loadPage() {
            // Reset first, so a failed call leaves an empty list and onLoaded adds nothing.
            loadedItems = new ArrayList<>();
            try {
                Retrofit api = ApiClientFactory.createSessionRetrofit(activity);
                String sessionId = UserSession.getInstance(activity).getSessionId();

                Response response = api.create(ApiClientFactory.PostInteractionApi.class)
                        .getPostInteractions(
                                sessionId,
                                interactionType + "",
                                postId == -1 ? "" : "" + postId,
                                ownerId + "",
                                objectType + "",
                                String.valueOf(pageSize),
                                "25"
                        )
                        .execute();

                if (response.isSuccessful()) {
                    loadedItems = (ArrayList<BalbaleItem.InteractionDetails>) response.body();
                    // Example: the first loadPage sends 25 and "25", then pageSize becomes 50, so
                    // the next call sends 50.
                    pageSize = pageSize+25;
                }
            } catch (Exception ignored) {
            }
            // A false result ends paging: finishLoad sets hasMore to false and the loading row
            // disappears; exceptions are swallowed here, so they also end as false.
            return loadedItems != null && loadedItems.size() > 0;
        }

        @Override
        public View createLoadingView(ViewGroup parent) {
            // Inflated without a parent; the progress bar is forced visible each time a loading
            // view is made.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balbale_progress_vieww, null);
            progressView = view.findViewById(R.id.pgBar);
            progressView.setVisibility(View.VISIBLE);
            return view;
        }
    }
}
