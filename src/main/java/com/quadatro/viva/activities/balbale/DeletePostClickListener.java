/*
 * Asks for confirmation before a post is deleted; the yes button passes this listener to
 * DeletePostConfirmListener, which reads the host and the post from it.
 */
package com.quadatro.viva.activities.balbale;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.model.BalbaleItem;

/** Handles the delete post button click. */
class DeletePostClickListener implements View.OnClickListener {

    /**
     * Package-visible so DeletePostConfirmListener can reach the activity and the post to delete.
     */
    final BalbalePostDetailsActivity host;
    final BalbaleItem.Post post;

    DeletePostClickListener(BalbalePostDetailsActivity host, BalbaleItem.Post post) {
        this.host = host;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.hostActivity);
        builder.setMessage(host.getString(R.string.msg_delete_post_confirmation));
        builder.setPositiveButton(R.string.yes, new DeletePostConfirmListener(this));
        // A null listener means that pressing no just closes the dialog and deletes nothing.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }
}
