/*
 * Runs when the unfollow dialog's positive button is pressed. It switches the row's follow toggle
 * to not-followed with showFollow, then sends a follow-status request built from the toggle's
 * state. It passes itself to UnfollowCallback, which needs the adapter, the position and the
 * holder to apply or revert the result.
 */
package com.quadatro.viva.fragments.Balbale;

import android.content.DialogInterface;

import com.quadatro.viva.activities.balbale.BalbaleHelper;

public class UnfollowConfirmListener implements DialogInterface.OnClickListener {
    public final FollowClickListener clickListener;
    public final InteractionListFragment.InteractionAdapter.InteractionViewHolder holder;

    public UnfollowConfirmListener(FollowClickListener clickListener, InteractionListFragment.InteractionAdapter.InteractionViewHolder holder) {
        this.clickListener = clickListener;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The request's flag is read from the toggle after showFollow has been applied, so these
        // two calls must stay in this order.
        BalbaleHelper.showFollow(holder.followCheck, false);
        BalbaleHelper.setFollowStatusAsync(clickListener.adapter.fragment.activity, holder.followCheck.isChecked(), holder.user.Id, new UnfollowCallback(this));
    }
}
