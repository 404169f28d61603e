/*
 * Loads feed posts with blocking Retrofit calls, so it must run off the main thread. New-post
 * checks and added posts ask for posts newer than lastPostedAt and merge them at the top. Every
 * other mode requests a page by the fragment's current offset and size, also fetches suggested
 * users, and merges the page at the bottom or replaces the list. Results are passed to the UI
 * runnables through the shared fragment fields, then UpdateUiRunnable runs on the UI thread. Any
 * exception is recorded and sends ErrorUiRunnable instead.
 */
package com.quadatro.viva.fragments.Balbale;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.UserSession;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fetches posts off the UI thread into fragment fields (newPosts, suggestedUsers, hasPendingUpdate),
 * then posts UpdateUiRunnable or ErrorUiRunnable. pageOffset and pageSize are kept so a failed
 * load-more can restore them.
 */
public class LoadPostsTask implements Runnable {
    /**
     * Shared with the UI runnables, which read the fields this task writes here from a background
     * thread.
     */
    public final BalbaleFeedFragment fragment;
    public final int pageSize;
    /**
     * Captured at construction and used only by ErrorUiRunnable. The paging request itself reads
     * the fragment's offset and size when run executes.
     */
    public final int pageOffset;

    public LoadPostsTask(
            BalbaleFeedFragment fragment,
            int pageOffset,
            int pageSize
    ) {
        this.fragment = fragment;
        this.pageOffset = pageOffset;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        try {
            // Stops early if the fragment is detached, since getActivity would then give no
            // activity for the client and session.
            if (!fragment.isAdded()) {
                return;
            }
            Retrofit retrofit =
                    ApiClient.createSessionRetrofit(fragment.getActivity());
            String token =
                    UserSession.getInstance(
                            fragment.getActivity()).getAccessToken();
            Call<ArrayList<BalbaleItem.Post>> call;
            Response<ArrayList<BalbaleItem.Post>> response;
            ApiClient.PostFeedApi api = retrofit.create(ApiClient.PostFeedApi.class);
            if (fragment.loadState == BalbaleHelper.LoadMode.CheckNewPost
                    || fragment.loadState == BalbaleHelper.LoadMode.SilentCheckNewPost
                    || fragment.loadState == BalbaleHelper.LoadMode.AddPost) {
                // Uses lastPostedAt as the cursor, with a fixed offset "0" and size "-1" instead
                // of the paging values.
                call = api.fetchPosts(
                        token,
                        fragment.lastPostedAt,
                        fragment.userId + "",
                        "0",
                        "-1"
                );
                // built but never logged
                new StringBuilder().append("loadLevel ").append(fragment.loadState)
                        .append(" ack ").append(fragment.lastPostedAt);
                response = call.execute();
                // On a non-successful response, newPosts keeps whatever list it held before.
                if(response.isSuccessful()){
                    fragment.newPosts = response.body();
                }
                if (fragment.newPosts != null) {
                    if (fragment.newPosts.size() > 0) {
                        BalbaleFeedFragment.updateLinkedPosts(
                                fragment,
                                fragment.newPosts,
                                BalbaleHelper.PostMergeMode.ADD_TO_TOP_AND_REPLACE_IF_EXISTS
                        );
                        // The reversal happens after the merge, so updateLinkedPosts sees server
                        // order and the UI gets the reverse, e.g. [A, B, C] becomes [C, B, A].
                        Collections.reverse(fragment.newPosts);
                    }
                }
                // Set even when the list is empty or the call failed, as long as no exception and
                // no 401 occurred.
                fragment.hasPendingUpdate = true;
            } else {
                // An empty cursor plus the fragment's current page offset and size makes this a
                // paging request.
                call = api.fetchPosts(
                        token,
                        "",
                        fragment.userId + "",
                        BalbaleFeedFragment.getPageOffset(fragment) + "",
                        String.valueOf(BalbaleFeedFragment.getPageSize(fragment))
                );
                ApiClient.SuggestedUserApi suggestedUserApi =
                        retrofit.create(ApiClient.SuggestedUserApi.class);
                // built but never logged
                new StringBuilder().append("loadLevel ").append(fragment.loadState)
                        .append(" offset ").append(BalbaleFeedFragment.getPageOffset(fragment))
                        .append(" page ").append(BalbaleFeedFragment.getPageSize(fragment));
                response = call.execute();
                if(response.isSuccessful()){
                    fragment.newPosts = response.body();
                }
                // Suggestions are fetched on every paging request, load-more included. suggestedUsers
                // is unchanged when this fails.
                Call<ArrayList<BalbaleItem.SocialUser>> callSuggest=suggestedUserApi.fetchSuggestions(token);
                Response<ArrayList<BalbaleItem.SocialUser>> suggestResponse = callSuggest.execute();
                if (suggestResponse.isSuccessful()) {
                    fragment.suggestedUsers = suggestResponse.body();
                }

                // LoadMore adds the page below existing posts; any other mode here (Start and the
                // rest) clears the map first and rebuilds it from this page.
                if (fragment.newPosts.size() > 0) {
                    BalbaleHelper.PostMergeMode postMergeMode;
                    if (fragment.loadState ==
                            BalbaleHelper.LoadMode.LoadMore) {
                        postMergeMode =
                                BalbaleHelper.PostMergeMode
                                        .ADD_TO_BOTTOM_AND_REPLACE_IF_EXISTS;
                    } else {
                        postMergeMode =
                                BalbaleHelper.PostMergeMode
                                        .CLEAR_MAP_THEN_ADD_LIST_POSTS;
                    }
                    BalbaleFeedFragment.updateLinkedPosts(
                            fragment,
                            fragment.newPosts,
                            postMergeMode);
                }
                fragment.hasPendingUpdate = true;
            }
            // Only the posts response code is checked. A 401 triggers a token refresh and clears
            // the pending flag, so UpdateUiRunnable takes its no-update path.
            if (response.code() == 401) {
                VivaAppManager.getInstance(
                        fragment.getActivity()).refreshSessionTokenAlt(true, true);
                fragment.hasPendingUpdate = false;
            }
            // Checked again because the blocking calls above may outlast the fragment's
            // attachment.
            if (fragment.isAdded()) {
                fragment.getActivity().runOnUiThread(new UpdateUiRunnable(this));
            }
        } catch (Exception e) {
            // Network and parsing failures from execute land here, as does any other exception in
            // the block.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            fragment.hasPendingUpdate = false;
            if (fragment.isAdded()) {
                fragment.getActivity().runOnUiThread(
                        new ErrorUiRunnable(this));
            }
        }
    }
}
