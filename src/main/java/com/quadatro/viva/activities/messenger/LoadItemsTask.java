/*
 * Background job that reads the messages through ChatRepository and posts ApplyItemsRunnable to
 * the UI thread with the list. position and callback are kept here only for that runnable to read.
 */
package com.quadatro.viva.activities.messenger;

import app.data.ChatRepository;

import java.util.ArrayList;

public class LoadItemsTask implements Runnable {
    public final GroupsActivity activity;
    public final int position;
    public final MessengerActivityBase.RefreshListener callback;

    public LoadItemsTask(GroupsActivity activity, int position, MessengerActivityBase.RefreshListener callback) {
        this.activity = activity;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList items = ChatRepository.loadMessages(activity, false);
        activity.runOnUiThread(new ApplyItemsRunnable(this, items));
    }
}
