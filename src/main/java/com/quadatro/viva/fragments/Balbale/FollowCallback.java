/*
 * Receives the result of a follow request started by FollowClickListener. On success it marks the
 * row's user as followed in the adapter's list and redraws the list; on failure it sets the row's
 * follow toggle back to not-followed, undoing the display change made before the request.
 */
package com.quadatro.viva.fragments.Balbale;

import com.quadatro.viva.activities.balbale.BalbaleHelper;

public class FollowCallback implements BalbaleHelper.BooleanCallback {
    public final FollowClickListener clickListener;
    public final InteractionListFragment.InteractionAdapter.InteractionViewHolder holder;

    public FollowCallback(FollowClickListener clickListener, InteractionListFragment.InteractionAdapter.InteractionViewHolder holder) {
        this.clickListener = clickListener;
        this.holder = holder;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            // The position is the one captured when getView created the click listener; the model
            // change makes the next bind show the followed state.
            clickListener.adapter.items.get(clickListener.position).By.Following = true;
            clickListener.adapter.notifyDataSetChanged();
        } else {
            BalbaleHelper.showFollow(holder.followCheck, false);
        }
    }
}
