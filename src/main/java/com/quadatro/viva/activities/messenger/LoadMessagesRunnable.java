/*
 * Loads the chat's stored messages off the UI thread and passes them, with the requested position,
 * to ShowMessagesRunnable on the UI thread.
 */
package com.quadatro.viva.activities.messenger;

import java.util.ArrayList;

import app.data.ChatRepository;

class LoadMessagesRunnable implements Runnable {

    final NewChatActivity activity;
    final int position;

    LoadMessagesRunnable(NewChatActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        ArrayList messages = ChatRepository.loadMessages(activity, false);
        activity.runOnUiThread(new ShowMessagesRunnable(this, messages));
    }
}
