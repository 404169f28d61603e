/*
 * Drives paged loading and edge notifications for a RecyclerView. On each scroll it takes the
 * first visible position from a linear or grid layout manager. It reports whether the list sits
 * exactly at its top. Once the last item falls within the attached children, it asks for more data
 * unless the subclass reports loading or last page. It then reports bottom visibility together
 * with the scroll direction.
 */
package ui.list;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public boolean isGridLayout;
    public boolean isLinearLayout;
    public RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener (LinearLayoutManager layoutManager) {
        isGridLayout = false;

        this.layoutManager = layoutManager;
        isLinearLayout = true;
    }

    public EndlessScrollListener (GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        isLinearLayout = false;
        isGridLayout = true;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // visibleItemCount holds the attached child view count, and totalItemCount holds the
        // adapter's item count.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // Stays 0 when the flags don't match the manager's type.
        int firstVisibleItem = 0;
        if (isLinearLayout && layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (isGridLayout && layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }

        // With no children, getChildAt(0) would be null, so nothing is reported.
        if (layoutManager.getChildCount() == 0) {
            return;
        }

        // Being at the top needs item 0 visible with its top edge exactly at 0; this is reported
        // on every scroll, not only when it changes.
        boolean atVeryTop = firstVisibleItem == 0 && layoutManager.getChildAt(0).getTop() == 0;
        onAtTopChanged(atVeryTop);

        // Example: 5 attached children, first visible 15 and 20 items in total give 20 >= 20, so
        // the end is reached. A first position of -1 (no position) is excluded.
        if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0) {
            if (!isLastPage() && !isLoading()) {
                loadMore();
            }

            // dy > 0 means the user is scrolling toward the end.
            onBottomVisibilityChanged(true, dy > 0);
            return;
        }

        onBottomVisibilityChanged(false, dy > 0);
    }

    public abstract boolean isLoading();

    public abstract boolean isLastPage();

    public abstract void onBottomVisibilityChanged(boolean isVisible, boolean scrollingDown);

    public abstract void loadMore();

    public abstract void onAtTopChanged(boolean isAtTop);
}
