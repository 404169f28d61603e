/*
 * Runs after the user confirms unfollowing: the button is turned off before the request is sent,
 * and UnfollowResultListener then keeps it off or turns it back on.
 */
package com.quadatro.viva.activities.balbale;

import android.content.DialogInterface;

/** Sends the unfollow action to the API once the user confirms. */
class UnfollowConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Package-visible so UnfollowResultListener can reach the post's author and the follow button.
     */
    final FollowClickListener clickListener;

    UnfollowConfirmListener(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BalbaleHelper.showFollow(clickListener.host.followButton, false);
        BalbaleHelper.setFollowStatusAsync(clickListener.host.hostActivity, clickListener.host.followButton.isChecked(), clickListener.post.By.Id, new UnfollowResultListener(this));
    }
}
