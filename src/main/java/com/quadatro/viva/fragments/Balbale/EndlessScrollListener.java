/*
 * Turns RecyclerView scroll events into two callbacks for a subclass: onReachedEnd when the last
 * adapter item is on screen, and onAtTopChanged reporting whether the first item sits flush with
 * the top. Both are held back while the subclass's isLoading returns true, so scrolling during a
 * fetch does not trigger another one. All positions are read from the LinearLayoutManager given to
 * the constructor.
 */
package com.quadatro.viva.fragments.Balbale;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(final RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        // With no laid-out children there is nothing to measure, and getChildAt(0) below would
        // have no view to read.
        if (layoutManager.getChildCount() == 0) {
            return;
        }

        final int visibleItemCount = layoutManager.getChildCount();
        final int totalItemCount = layoutManager.getItemCount();
        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        boolean firstItemVisible = firstVisibleItem == 0;
        boolean topOfFirstItemVisible = layoutManager.getChildAt(0).getTop() == 0;

        if (!isLoading()) {
            // Example: 10 visible items starting at position 40 of 50 gives 50 >= 50, so the end
            // is reached; findFirstVisibleItemPosition returns -1 when no item is visible, which
            // the second test excludes.
            if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0) {
                onReachedEnd();
            }
            onAtTopChanged(firstItemVisible && topOfFirstItemVisible);
        }
    }

    public abstract boolean isLoading();

    public abstract void onAtTopChanged(boolean isTop);

    public abstract void onReachedEnd();
}
