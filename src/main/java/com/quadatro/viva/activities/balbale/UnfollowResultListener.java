/*
 * Applies the reply to an unfollow request: on success it clears Following on the author and
 * leaves the button off, and on failure it turns the button back on.
 */
package com.quadatro.viva.activities.balbale;

/** Handles the user unfollowing action response. */
class UnfollowResultListener implements BalbaleHelper.BooleanCallback {

    private final UnfollowConfirmListener confirmListener;

    UnfollowResultListener(UnfollowConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            confirmListener.clickListener.post.By.Following = false;
            BalbaleHelper.showFollow(confirmListener.clickListener.host.followButton, false);
        } else {
            BalbaleHelper.showFollow(confirmListener.clickListener.host.followButton, true);
        }
    }
}
