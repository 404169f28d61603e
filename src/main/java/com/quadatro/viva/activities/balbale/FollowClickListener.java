/*
 * Toggles following of the post's author. A checked button leads to a confirmation dialog and
 * UnfollowConfirmListener; an unchecked one updates the button at once and sends the follow
 * request, with FollowResultListener handling the reply.
 */
package com.quadatro.viva.activities.balbale;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.model.BalbaleItem;

/** Handles the follow button click. */
class FollowClickListener implements View.OnClickListener {

	final BalbalePostDetailsActivity host;
	final BalbaleItem.Post post;

	FollowClickListener(BalbalePostDetailsActivity host, BalbaleItem.Post post) {
		this.host = host;
		this.post = post;
	}

    @Override
	public void onClick(View v) {
		if (host.followButton.isChecked()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(host.hostActivity);
			builder.setTitle(host.getString(R.string.msg_unfollow));
			builder.setMessage(host.getString(R.string.msg_stop_following_x_confirmation, post.By.getDisplayName()));
			builder.setPositiveButton(R.string.yes, new UnfollowConfirmListener(this));
			builder.setNegativeButton(R.string.no, null);
			builder.show();
        } else {
            // The button is shown as following before the request; FollowResultListener keeps that
            // on success or calls showFollow with false to roll it back.
            BalbaleHelper.showFollow(host.followButton, true);
            BalbaleHelper.setFollowStatusAsync(host.hostActivity, host.followButton.isChecked(), post.By.Id, new FollowResultListener(this));
        }
	}
}
