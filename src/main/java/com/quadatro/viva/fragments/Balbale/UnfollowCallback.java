/*
 * Receives the result of an unfollow request started from the confirmation dialog. On success it
 * clears the followed flag of the row's user in the adapter's list and redraws the list; on
 * failure it shows the toggle as followed again, undoing the display change made before the
 * request.
 */
package com.quadatro.viva.fragments.Balbale;

import com.quadatro.viva.activities.balbale.BalbaleHelper;

public class UnfollowCallback implements BalbaleHelper.BooleanCallback {
    public final UnfollowConfirmListener confirmListener;

    public UnfollowCallback(UnfollowConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            FollowClickListener clickListener = confirmListener.clickListener;
            // The adapter and the row position are reached through the FollowClickListener that
            // opened the dialog.
            clickListener.adapter.items.get(clickListener.position).By.Following = false;
            clickListener.adapter.notifyDataSetChanged();
        } else {
            BalbaleHelper.showFollow(confirmListener.holder.followCheck, true);
        }
    }
}
