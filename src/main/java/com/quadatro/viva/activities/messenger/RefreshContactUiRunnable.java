/*
 * Runs on the UI thread after CreateContactRunnable saved fresh data. It updates the shown name
 * unless display mode is 5 and redraws the status from values kept on the activity. For a
 * non-silent load on a live activity, it also hides the bottom bar and reports the contact as
 * loaded.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

class RefreshContactUiRunnable implements Runnable {
    private final CreateContactRunnable parent;

    RefreshContactUiRunnable(CreateContactRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.task.activity.contact.getDisplayMode() != 5) {
            NewChatActivity.getNameView(parent.task.activity).setText(parent.task.activity.contact.getDisplayName(true));
        }
        NewChatActivity.showStatus(parent.task.activity, NewChatActivity.getStatusText(parent.task.activity), NewChatActivity.getStatusDate(parent.task.activity));
        if (!parent.task.activity.isFinishing() && !parent.task.silent) {
            parent.task.activity.messagesAdapter.setBottomBarVisibility(View.GONE);
            NewChatActivity.onContactLoaded(parent.task.activity);
        }
    }
}
