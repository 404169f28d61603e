/*
 * Applies the reply to a follow request: on success it records Following on the author and keeps
 * the button on, and on failure it turns the button back off.
 */
package com.quadatro.viva.activities.balbale;

/** Handles the user following action response. */
class FollowResultListener implements BalbaleHelper.BooleanCallback {

    private final FollowClickListener clickListener;

    FollowResultListener(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            clickListener.post.By.Following = true;
            BalbaleHelper.showFollow(clickListener.host.followButton, true);
        } else {
            BalbaleHelper.showFollow(clickListener.host.followButton, false);
        }
    }
}
