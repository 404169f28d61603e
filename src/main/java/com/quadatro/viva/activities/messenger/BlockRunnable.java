/*
 * Makes the block or unblock server call off the UI thread for the chat's single contact. It then
 * posts BlockSuccessRunnable or BlockFailedRunnable to the UI thread, depending on the boolean
 * result.
 */
package com.quadatro.viva.activities.messenger;

import java.util.ArrayList;

import com.quadatro.viva.VivaAppManager;

class BlockRunnable implements Runnable {
    final BlockClickListener listener;

    BlockRunnable(BlockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<Long> contactList = new ArrayList<>();
        contactList.add(listener.activity.contact.getAccountId());
        String blockText = "";
        if (listener.hasReason) {
            // Any exception while reading the reason input falls back to an empty reason, so the
            // call still goes ahead.
            try {
                blockText = listener.reasonInput.getText().toString();
            } catch (Exception e) {
                blockText = "";
            }
        }
        if (VivaAppManager.getInstance(NewChatActivity.getContext(listener.activity)).updateRelationStatus(listener.blocking, contactList, listener.hasReason, blockText, NewChatActivity.getRelationListener(listener.activity)))
            {
            // The local contact changes only after the server accepts: it is set to 1 when
            // blocking and 0 when unblocking.
            listener.activity.contact.setRelationStatus(listener.blocking ? 1 : 0);
            listener.activity.runOnUiThread(new BlockSuccessRunnable(this));
        } else
            listener.activity.runOnUiThread(new BlockFailedRunnable(this));
    }
}
