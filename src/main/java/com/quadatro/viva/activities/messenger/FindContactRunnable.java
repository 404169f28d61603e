/*
 * Started by LoadContactTask when the chat already holds messages. It runs fetchGroups for the
 * account and the given sender id off the UI thread and hands the boolean result to
 * CloseGroupRunnable.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.VivaAppManager;

class FindContactRunnable implements Runnable {

    final LoadContactTask task;
    private final long contactId;

    FindContactRunnable(LoadContactTask task, long contactId) {
        this.task = task;
        this.contactId = contactId;
    }

    @Override
    public void run() {
        boolean streamFound = VivaAppManager.getInstance(NewChatActivity.getContext(task.activity)).fetchGroups(task.activity.contact.getAccountId(), contactId);
        task.activity.runOnUiThread(new CloseGroupRunnable(this, streamFound));
    }
}
