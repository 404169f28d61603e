/*
 * Adds loaded messages to the adapter on the UI thread and restores the scroll position. It hides
 * the top bar when position is within one page, then notifies the activity that loading finished.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

import java.util.ArrayList;

class ShowMessagesRunnable implements Runnable {

    private final LoadMessagesRunnable parent;
    private final ArrayList messages;

    ShowMessagesRunnable(LoadMessagesRunnable parent, ArrayList messages) {
        this.parent = parent;
        this.messages = messages;
    }

    @Override
    public void run() {
        parent.activity.messagesAdapter.addMessages(messages, true);
        final int scrollPosition = parent.activity.messagesAdapter.getItemCount();
        // A scroll offset of -1 means there is nothing to restore. Otherwise the target is item
        // count minus offset, so 120 items and offset 20 give 100. If that target would be
        // negative, the offset itself is used.
        if (NewChatActivity.getScrollOffset(parent.activity) != -1) {
            if (scrollPosition - NewChatActivity.getScrollOffset(parent.activity) > -1)
                parent.activity.recyclerView.scrollToPosition(scrollPosition - NewChatActivity.getScrollOffset(parent.activity));
            else
                parent.activity.recyclerView.scrollToPosition(NewChatActivity.getScrollOffset(parent.activity));
        }
        // A position at most pageSize hides the top bar; larger positions leave it as it is.
        if (parent.position <= parent.activity.pageSize) {
            parent.activity.messagesAdapter.setTopBarVisibility(View.GONE);
        }
        NewChatActivity.onMessagesLoaded(parent.activity);
    }
}
