/*
 * Handles taps on a row's follow toggle in the interaction list. A checked toggle means the user
 * is already followed, so an unfollow confirmation dialog is shown and UnfollowConfirmListener
 * carries on from there. Otherwise the toggle is switched to followed at once and a follow request
 * is sent, with FollowCallback keeping or reverting that state. The row's view holder comes from
 * the tapped view's tag, which getView sets.
 */
package com.quadatro.viva.fragments.Balbale;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.balbale.BalbaleHelper;

public class FollowClickListener implements View.OnClickListener {
    public final InteractionListFragment.InteractionAdapter adapter;
    public final int position;

    public FollowClickListener(InteractionListFragment.InteractionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // getView stores the holder as the tag of followCheck, the view this listener is attached
        // to.
        InteractionListFragment.InteractionAdapter.InteractionViewHolder holder = (InteractionListFragment.InteractionAdapter.InteractionViewHolder) v.getTag();
        if (holder.followCheck.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.activity);
            builder.setTitle(adapter.fragment.getString(R.string.msg_unfollow));
            builder.setMessage(adapter.fragment.getString(R.string.msg_stop_following_x_confirmation, holder.user.getDisplayName()));
            builder.setPositiveButton(R.string.yes, new UnfollowConfirmListener(this, holder));
            // The negative button has no listener, so the dialog just closes and the toggle stays
            // checked.
            builder.setNegativeButton(R.string.no, null);
            builder.show();
        } else {
            // The request's follow flag is read from the toggle after showFollow has been applied,
            // so these two calls must stay in this order.
            BalbaleHelper.showFollow(holder.followCheck, true);
            BalbaleHelper.setFollowStatusAsync(adapter.fragment.activity, holder.followCheck.isChecked(), holder.user.Id, new FollowCallback(this, holder));
        }
    }
}
