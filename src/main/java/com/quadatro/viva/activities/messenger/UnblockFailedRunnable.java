/*
 * Runs on the UI thread when the unblock call fails. It dismisses the progress dialog and shows a
 * long toast; the held-back message is not sent.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.Toast;

import com.quadatro.viva.R;

class UnblockFailedRunnable implements Runnable {

    private final UnblockRunnable parent;

    UnblockFailedRunnable(UnblockRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        NewChatActivity.getProgressDialog(parent.listener.activity).dismiss();
        Toast.makeText(NewChatActivity.getContext(parent.listener.activity), parent.listener.activity.getString(R.string.messenger_unblockfailed), Toast.LENGTH_LONG).show();
    }
}
