/*
 * Handles a failed post fetch on the UI thread. It stops the pull-to-refresh spinner and hides the
 * progress views. For a load-more request it writes back the page offset and size that the failed
 * task started from, so the next attempt asks for the same page. It then either reloads the
 * current feed (when isActive is set) or just releases the loading flag and the click lock.
 */
package com.quadatro.viva.fragments.Balbale;

import android.view.View;

import com.quadatro.viva.activities.balbale.BalbaleHelper;

public class ErrorUiRunnable implements Runnable {
    public final LoadPostsTask loadPosts;

    public ErrorUiRunnable(LoadPostsTask loadPosts) {
        this.loadPosts = loadPosts;
    }

    @Override
    public void run() {
        // A fragment that is being removed gets no view or state updates at all, so its loading
        // flag and click lock stay as they are.
        if (loadPosts.fragment.isRemoving()) {
            return;
        }
        BalbaleFeedFragment.getSwipeRefresh(loadPosts.fragment).setRefreshing(false);
        loadPosts.fragment.progressContainer.setVisibility(View.GONE);
        if (loadPosts.fragment.progressBar != null) {
            loadPosts.fragment.progressBar.setVisibility(View.GONE);
        }

        if (loadPosts.fragment.loadState == BalbaleHelper.LoadMode.LoadMore) {
            BalbaleFeedFragment.setPageOffsetOf(loadPosts.fragment, loadPosts.pageOffset);
            BalbaleFeedFragment.setPageSize(loadPosts.fragment, loadPosts.pageSize);
            BalbaleFeedFragment.setLoadingMore(loadPosts.fragment, false);
        }

        // This path returns after reloadCurrent without clearing the click lock; only the path
        // below unlocks clicks.
        if (loadPosts.fragment.isActive) {
            loadPosts.fragment.isActive = false;
            BalbaleFeedFragment.setLoading(loadPosts.fragment, false);
            loadPosts.fragment.reloadCurrent();
            return;
        }
        BalbaleFeedFragment.setLoading(loadPosts.fragment, false);
        BalbaleFeedFragment.callSetClickLocked(loadPosts.fragment, false);
    }
}
