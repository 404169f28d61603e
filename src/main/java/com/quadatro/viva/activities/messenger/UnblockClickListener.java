/*
 * Confirms an unblock that must happen before a held-back message is sent. It starts
 * UnblockRunnable on a background thread and shows a progress dialog. Its fields carry the text,
 * mode, option and label that UnblockSuccessRunnable passes to sendMessage.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.quadatro.viva.R;

class UnblockClickListener implements DialogInterface.OnClickListener {
    final String text;
    final int option;
    final String label;
    final NewChatActivity activity;
    final int mode;

    UnblockClickListener(NewChatActivity activity, String text, int mode, int option, String label) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
        this.option = option;
        this.label = label;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Runnable blockRunnable = new UnblockRunnable(this);
        Thread blockThread = new Thread(blockRunnable, "ServerCall");
        blockThread.start();
        NewChatActivity.setProgressDialog(activity, ProgressDialog.show(NewChatActivity.getContext(activity), null, activity.getString(R.string.messenger_unblocking), true));
    }
}
