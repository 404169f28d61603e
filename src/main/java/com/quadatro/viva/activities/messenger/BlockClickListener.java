/*
 * Confirms a block or unblock dialog by starting BlockRunnable on a background thread named
 * "ServerCall" and showing an indeterminate progress dialog whose text follows the blocking flag.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.quadatro.viva.R;

class BlockClickListener implements DialogInterface.OnClickListener {

    final NewChatActivity activity;
    /**
     * When false, BlockRunnable ignores reasonInput and sends an empty reason.
     */
    final boolean hasReason;
    final EditText reasonInput;
    final boolean blocking;

    BlockClickListener(NewChatActivity activity, boolean hasReason, EditText reasonInput, boolean blocking) {
        this.activity = activity;
        this.hasReason = hasReason;
        this.reasonInput = reasonInput;
        this.blocking = blocking;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Runnable blockRunnable = new BlockRunnable(this);
        Thread blockThread = new Thread(blockRunnable, "ServerCall");
        blockThread.start();
        // The dialog is stored on the activity so that the success or failure runnable can dismiss
        // it from the UI thread.
        NewChatActivity.setProgressDialog(activity, ProgressDialog.show(NewChatActivity.getContext(activity), null, blocking ? activity.getString(R.string.messenger_blocking) : activity.getString(R.string.messenger_unblocking), true));
    }
}
