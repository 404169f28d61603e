/*
 * Lets rows of a RecyclerView be dragged up or down, never swiped, and forwards the drag events to
 * an ItemTouchListener. onMove reports each step's from and to positions, while onSelectedChanged
 * and clearView tell the listener when a category row is picked up and when it is let go.
 */
package com.quadatro.viva.activities.services.eservices;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Callback for drag movements with ItemTouchHelper.
 * The listener interface joins this class with the RecyclerView's adapter.
 */
public class ProductTouchCallback extends ItemTouchHelper.Callback {

	public ItemTouchListener listener;

	public ProductTouchCallback (ItemTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Returning true tells ItemTouchHelper the move is done; the listener is expected to
		// reorder the data to match.
		listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped (RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// With long-press dragging off, a drag begins only when code calls startDrag on the
		// ItemTouchHelper.
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

		// Only vertical drag directions are allowed; 0 for swipe means no swipe direction is
		// enabled.
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		final int swipeFlags = 0;

		return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
	}

	public interface ItemTouchListener {

		void onItemMoved(int fromPosition, int toPosition);

		void onItemSelected(EServicesAdapter.CategoryViewHolder myViewHolder);

		void onItemCleared(EServicesAdapter.CategoryViewHolder myViewHolder);
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

		// an item was picked up (any non-idle action state)
		if(actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if(viewHolder instanceof EServicesAdapter.CategoryViewHolder) {
				listener.onItemSelected((EServicesAdapter.CategoryViewHolder) viewHolder);
			}
		}

		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// The base call resets the view's drag state first, then the listener is told; rows other
		// than CategoryViewHolder are not reported.
		super.clearView(recyclerView, viewHolder);

		if(viewHolder instanceof EServicesAdapter.CategoryViewHolder) {
			listener.onItemCleared((EServicesAdapter.CategoryViewHolder) viewHolder);
		}
	}
}
