/*
 * Flips the contact's relation status through a server call on a background thread, then posts the
 * success or failure runnable to the UI thread.
 */
package com.quadatro.viva.activities.messenger;

import java.util.ArrayList;

import com.quadatro.viva.VivaAppManager;

class UnblockRunnable implements Runnable {

    final UnblockClickListener listener;

    UnblockRunnable(UnblockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<Long> contactList = new ArrayList<>();
        contactList.add(listener.activity.contact.getAccountId());
        // A status of 0 becomes 1 and any other status becomes 0. The call sends true exactly when
        // the new status is 1, with no reason given.
        final int relationStatus = listener.activity.contact.getRelationStatus() == 0 ? 1 : 0;
        if (VivaAppManager.getInstance(NewChatActivity.getContext(listener.activity)).updateRelationStatus(relationStatus != 0, contactList, false, "", NewChatActivity.getRelationListener(listener.activity))) {
            // The local status changes only after the server accepts.
            listener.activity.contact.setRelationStatus(relationStatus);
            listener.activity.runOnUiThread(new UnblockSuccessRunnable(this));
        } else {
            listener.activity.runOnUiThread(new UnblockFailedRunnable(this));
        }
    }
}
