/*
 * Runs on the UI thread after a successful block or unblock. It ends the relation request,
 * dismisses the progress dialog, hides the adapter's bottom bar, rebuilds the options menu for the
 * new relation status and shows a success toast.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;
import android.widget.Toast;

import com.quadatro.viva.R;

class BlockSuccessRunnable implements Runnable {

    private final BlockRunnable parent;

    BlockSuccessRunnable(BlockRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        NewChatActivity.onRelationRequestDone(parent.listener.activity);
        NewChatActivity.getProgressDialog(parent.listener.activity).dismiss();
        parent.listener.activity.messagesAdapter.setBottomBarVisibility(View.GONE);
        parent.listener.activity.invalidateOptionsMenu();
        Toast.makeText(NewChatActivity.getContext(parent.listener.activity), parent.listener.activity.getString(R.string.operationsucceded), Toast.LENGTH_SHORT).show();
    }
}
