/*
 * Applies the result of a LoadPostsTask on the UI thread. It hides the refresh and progress views.
 * While hasPendingUpdate is set, it chooses by loadState how newPosts reaches the adapter: prepend
 * new posts, append a page, or replace the list with a suggestions card inserted. It creates the
 * adapter on first use. Without a pending update it may reload the current feed instead. Most
 * paths end by clearing the loading flag and the click lock; the reload paths return before the
 * click lock is released.
 */
package com.quadatro.viva.fragments.Balbale;

import android.os.Handler;
import android.view.View;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.model.BalbaleItem;

public class UpdateUiRunnable implements Runnable {
    /**
     * The only link to the fragment, whose newPosts, suggestedUsers, loadState and
     * hasPendingUpdate were written by this task.
     */
    public final LoadPostsTask loadPosts;

    public UpdateUiRunnable(LoadPostsTask loadPosts) {
        this.loadPosts = loadPosts;
    }

    @Override
    public void run() {
        // Any exception is printed, and the loading flag and the click lock are cleared.
        try {

            // A fragment being removed is left untouched, including its loading flag and click
            // lock.
            if (loadPosts.fragment.isRemoving()) {
                return;

            }
            // The spinners are hidden before any branch, so even the reload and error paths stop
            // them.
            BalbaleFeedFragment.getSwipeRefresh(loadPosts.fragment).setRefreshing(false);
            loadPosts.fragment.progressContainer.setVisibility(View.GONE);
            if (loadPosts.fragment.progressBar != null) {
                loadPosts.fragment.progressBar.setVisibility(View.GONE);
            }

            if (loadPosts.fragment.hasPendingUpdate) {
                switch (loadPosts.fragment.loadState) {
                    // Both check modes share this code; they differ only in the empty-result
                    // handling below and in whether ShowPopupRunnable shows the banner.
                    case CheckNewPost:
                    case SilentCheckNewPost:
                        if (loadPosts.fragment.newPosts.size() > 0) {
                            // With no adapter yet, the new posts become the whole list, in the
                            // reversed order LoadPostsTask left them, and no banner is shown.
                            if (loadPosts.fragment.adapter == null) {
                                loadPosts.fragment.adapter =
                                        loadPosts.fragment.new BalbaleFeedAdapter(
                                                BalbaleFeedFragment.getAppContext(loadPosts.fragment));
                                loadPosts.fragment.recyclerView.setAdapter(loadPosts.fragment.adapter);
                                loadPosts.fragment.adapter.setPosts(loadPosts.fragment.newPosts);
                                loadPosts.fragment.adapter.showLoadingFooter();
                                LinkPreview.clearRecyclerImage(
                                        loadPosts.fragment.recyclerView,
                                        R.id.img_content);
                            } else {
                                // pageNumber is also the index where the suggestions card is
                                // inserted in Start and default, so prepending shifts it. E.g. 5
                                // plus 2 new posts gives 7.
                                loadPosts.fragment.pageNumber += loadPosts.fragment.newPosts.size();
                                loadPosts.fragment.adapter.prependPosts(loadPosts.fragment.newPosts);
                                try {
                                    // A Handler made here uses the UI thread's looper, since this
                                    // runs through runOnUiThread. A failure to post only prints
                                    // the trace.
                                    new Handler().postDelayed(
                                            new ShowPopupRunnable(this), 200);
                                } catch (Exception xpop) {
                                    xpop.printStackTrace();
                                }
                            }
                        } else {
                            // An empty CheckNewPost reloads silently and returns without unlocking
                            // clicks. An empty SilentCheckNewPost breaks out to the normal unlock
                            // at the end.
                            if (loadPosts.fragment.loadState == BalbaleHelper.LoadMode.CheckNewPost) {
                                BalbaleFeedFragment.setLoading(loadPosts.fragment, false);
                                // nothing new arrived: reload the feed
                                loadPosts.fragment.reloadSilently();
                                return;
                            }
                        }

                        break;
                    case AddPost:
                        // Same as the check modes when posts arrived, except the list scrolls to
                        // the top instead of showing a banner. An empty result changes nothing.
                        if (loadPosts.fragment.newPosts.size() > 0) {
                            if (loadPosts.fragment.adapter == null) {
                                loadPosts.fragment.adapter =
                                        loadPosts.fragment.new BalbaleFeedAdapter(
                                                BalbaleFeedFragment.getAppContext(loadPosts.fragment));
                                loadPosts.fragment.recyclerView.setAdapter(loadPosts.fragment.adapter);
                                loadPosts.fragment.adapter.setPosts(loadPosts.fragment.newPosts);
                                loadPosts.fragment.adapter.showLoadingFooter();
                                LinkPreview.clearRecyclerImage(
                                        loadPosts.fragment.recyclerView,
                                        R.id.img_content);
                            } else {
                                loadPosts.fragment.pageNumber += loadPosts.fragment.newPosts.size();
                                loadPosts.fragment.adapter.prependPosts(loadPosts.fragment.newPosts);
                                loadPosts.fragment.layoutManager.scrollToPosition(0);
                            }
                        }
                        break;
                    case LoadMore:
                        // The footer is hidden first and shown again only after appending posts.
                        // An empty page marks the feed as at its bottom, and the footer stays
                        // hidden.
                        loadPosts.fragment.adapter.hideLoadingFooter();
                        if (loadPosts.fragment.newPosts.size() > 0) {
                            loadPosts.fragment.adapter.appendPosts(loadPosts.fragment.newPosts);
                            loadPosts.fragment.adapter.showLoadingFooter();
                        } else {
                            BalbaleFeedFragment.setAtBottom(loadPosts.fragment, true);
                        }
                        BalbaleFeedFragment.setLoadingMore(loadPosts.fragment, false);
                        // loadState goes back to Start after every load-more, empty or not, so the
                        // next fetch without a new mode set is a full page load.
                        loadPosts.fragment.loadState = BalbaleHelper.LoadMode.Start;
                        break;
                    case Start:
                        // The suggestions card is a post with Id -2 that carries suggestedUsers.
                        // It is saved through saveSuggestPostFiltered and the suggestions are
                        // rebuilt before it goes into the list.
                        if (loadPosts.fragment.suggestedUsers.size() > 0) {
                            BalbaleItem.Post dummyPost = new BalbaleItem.Post();
                            dummyPost.Suggestions = loadPosts.fragment.suggestedUsers;
                            dummyPost.Id = -2L;
                            BalbaleHelper.saveSuggestPostFiltered(
                                    loadPosts.fragment.getActivity(),
                                    dummyPost,
                                    true
                            );
                            BalbaleFeedFragment.callBuildSuggestions(loadPosts.fragment);
                            if (loadPosts.fragment.newPosts.size() > 0) {
                                // Inserted at index pageNumber, e.g. 5 puts the card after the
                                // first five posts. A pageNumber larger than the list puts the
                                // card at the end.
                                loadPosts.fragment.newPosts.add(
                                        Math.min(loadPosts.fragment.pageNumber,
                                                loadPosts.fragment.newPosts.size()),
                                        dummyPost
                                );
                            } else {
                                // With an empty page the card becomes the only item.
                                loadPosts.fragment.newPosts.add(0, dummyPost);
                            }
                            BalbaleFeedFragment.BalbaleFeedAdapter.setTrailingSuggestions(
                                    loadPosts.fragment.adapter, true);
                        }

                        // First load: create the adapter, attach it and give it the full list,
                        // card included.
                        if (loadPosts.fragment.adapter == null) {
                            loadPosts.fragment.adapter =
                                    loadPosts.fragment.new BalbaleFeedAdapter(
                                            BalbaleFeedFragment.getAppContext(loadPosts.fragment));
                            loadPosts.fragment.recyclerView.setAdapter(loadPosts.fragment.adapter);
                            loadPosts.fragment.adapter.setPosts(loadPosts.fragment.newPosts);
                            loadPosts.fragment.adapter.showLoadingFooter();
                            LinkPreview.clearRecyclerImage(
                                    loadPosts.fragment.recyclerView,
                                    R.id.img_content);
                        } else {
                            if (loadPosts.fragment.newPosts.size() > 0) {
                                // The position is saved and adjusted against the new list before
                                // the adapter's list is replaced. A saved position of -1 skips the
                                // restore below.
                                BalbaleFeedFragment.callSaveScrollPosition(loadPosts.fragment);
                                BalbaleFeedFragment.callAdjustScrollPosition(loadPosts.fragment,
                                        loadPosts.fragment.newPosts);
                                loadPosts.fragment.adapter.setPosts(loadPosts.fragment.newPosts);
                                loadPosts.fragment.adapter.showLoadingFooter();
                                if (BalbaleFeedFragment.getScrollPosition(loadPosts.fragment) != -1) {
                                    loadPosts.fragment.layoutManager.scrollToPositionWithOffset(
                                            BalbaleFeedFragment.getScrollPosition(loadPosts.fragment),
                                            BalbaleFeedFragment.getScrollOffset(loadPosts.fragment));
                                    // built but never logged
                                    new StringBuilder().append(loadPosts.fragment.loadState)
                                            .append(" saveAdapterPosition ")
                                            .append(BalbaleFeedFragment.getScrollPosition(loadPosts.fragment))
                                            .append(" size ")
                                            .append(loadPosts.fragment.newPosts.size());
                                }
                            }
                        }
                        break;
                    default:
                        // Any mode not listed above gets exactly the Start handling; it is the
                        // last case, so no break is needed.
                        if (loadPosts.fragment.suggestedUsers.size() > 0) {
                            BalbaleItem.Post dummyPost = new BalbaleItem.Post();
                            dummyPost.Suggestions = loadPosts.fragment.suggestedUsers;
                            dummyPost.Id = -2L;
                            BalbaleHelper.saveSuggestPostFiltered(
                                    loadPosts.fragment.getActivity(),
                                    dummyPost,
                                    true
                            );
                            BalbaleFeedFragment.callBuildSuggestions(loadPosts.fragment);
                            // Same insertion rule as Start: index min(pageNumber, size), e.g.
                            // pageNumber 8 in a 6-post page puts the card last.
                            if (loadPosts.fragment.newPosts.size() > 0) {
                                loadPosts.fragment.newPosts.add(
                                        Math.min(loadPosts.fragment.pageNumber,
                                                loadPosts.fragment.newPosts.size()),
                                        dummyPost
                                );
                            } else {
                                loadPosts.fragment.newPosts.add(0, dummyPost);
                            }
                            BalbaleFeedFragment.BalbaleFeedAdapter.setTrailingSuggestions(
                                    loadPosts.fragment.adapter, true);
                        }

                        if (loadPosts.fragment.adapter == null) {
                            loadPosts.fragment.adapter =
                                    loadPosts.fragment.new BalbaleFeedAdapter(
                                            BalbaleFeedFragment.getAppContext(loadPosts.fragment));
                            loadPosts.fragment.recyclerView.setAdapter(loadPosts.fragment.adapter);
                            loadPosts.fragment.adapter.setPosts(loadPosts.fragment.newPosts);
                            loadPosts.fragment.adapter.showLoadingFooter();
                            LinkPreview.clearRecyclerImage(
                                    loadPosts.fragment.recyclerView,
                                    R.id.img_content);
                        } else {
                            if (loadPosts.fragment.newPosts.size() > 0) {
                                //save before append and update
                                BalbaleFeedFragment.callSaveScrollPosition(loadPosts.fragment);
                                BalbaleFeedFragment.callAdjustScrollPosition(loadPosts.fragment,
                                        loadPosts.fragment.newPosts);
                                loadPosts.fragment.adapter.setPosts(loadPosts.fragment.newPosts);
                                loadPosts.fragment.adapter.showLoadingFooter();
                                //restore scroll position.
                                if (BalbaleFeedFragment.getScrollPosition(loadPosts.fragment) != -1) {
                                    loadPosts.fragment.layoutManager.scrollToPositionWithOffset(
                                            BalbaleFeedFragment.getScrollPosition(loadPosts.fragment),
                                            BalbaleFeedFragment.getScrollOffset(loadPosts.fragment));
                                    // built but never logged
                                    new StringBuilder().append(loadPosts.fragment.loadState)
                                            .append(" saveAdapterPosition ")
                                            .append(BalbaleFeedFragment.getScrollPosition(loadPosts.fragment))
                                            .append(" size ")
                                            .append(loadPosts.fragment.newPosts.size());
                                }
                            }
                        }
                }
            } else {
                // This is reached after a 401 or when no fetch completed. If isActive is set, it
                // is cleared and the current feed reloads, leaving the click lock as it was.
                if (loadPosts.fragment.isActive) {
                    BalbaleFeedFragment.setLoading(loadPosts.fragment, false);
                    loadPosts.fragment.isActive = false;
                    loadPosts.fragment.reloadCurrent();
                    return;
                }
            }

            // This is the common exit for every branch that did not return early.
            BalbaleFeedFragment.setLoading(loadPosts.fragment, false);
            BalbaleFeedFragment.callSetClickLocked(loadPosts.fragment, false);
        } catch (Exception e) {
            e.printStackTrace();
            BalbaleFeedFragment.setLoading(loadPosts.fragment, false);
            BalbaleFeedFragment.callSetClickLocked(loadPosts.fragment, false);
        }
    }
}
