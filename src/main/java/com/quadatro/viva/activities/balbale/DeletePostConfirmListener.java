/*
 * Runs when the user confirms deletion and asks the activity to delete the post by its Id, taken
 * from the DeletePostClickListener that opened the dialog.
 */
package com.quadatro.viva.activities.balbale;

import android.content.DialogInterface;

/** Handles the confirmation of a post delete operation. */
class DeletePostConfirmListener implements DialogInterface.OnClickListener {

    private final DeletePostClickListener clickListener;

    DeletePostConfirmListener(DeletePostClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.host.deletePost(clickListener.post.Id);
    }
}
