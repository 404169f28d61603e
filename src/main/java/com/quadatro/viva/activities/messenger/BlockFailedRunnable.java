/*
 * Runs on the UI thread after a failed block or unblock call. It marks the relation request as
 * done, dismisses the stored progress dialog and shows a short failure toast.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.Toast;

import com.quadatro.viva.R;

class BlockFailedRunnable implements Runnable {
    private final BlockRunnable parent;

    BlockFailedRunnable(BlockRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        NewChatActivity.onRelationRequestDone(parent.listener.activity);
        NewChatActivity.getProgressDialog(parent.listener.activity).dismiss();
        Toast.makeText(NewChatActivity.getContext(parent.listener.activity), parent.listener.activity.getString(R.string.operationfailed), Toast.LENGTH_SHORT).show();
    }
}
