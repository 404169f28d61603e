/*
 * Keeps a RecyclerView and a placeholder view in step with the adapter's item count, showing the
 * placeholder only when the count is zero. It updates once on construction and then on each
 * insert, remove or full change it is told about as a registered adapter observer.
 */
package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
    public View emptyView;
    public RecyclerView recyclerView;

    public EmptyViewObserver(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        updateVisibility();
    }

    @Override
    public void onChanged() {
        updateVisibility();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        updateVisibility();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        updateVisibility();
    }

    // Shows the empty view instead of the list while the adapter has no items
    public final void updateVisibility() {
        // Exactly one of the list and the empty view is shown
        int listVisibility = View.GONE;
        // Without an empty view or an adapter nothing is touched, so both views keep their current
        // visibility.
        if (this.emptyView != null && this.recyclerView.getAdapter() != null) {
            boolean emptyViewVisible = this.recyclerView.getAdapter().getItemCount() == 0;
            this.emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            if (!emptyViewVisible) {
                listVisibility = View.VISIBLE;
            }
            this.recyclerView.setVisibility(listVisibility);
        }
    }
}
