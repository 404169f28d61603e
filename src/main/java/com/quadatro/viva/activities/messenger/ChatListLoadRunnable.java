/*
 * Fetches the chat list with ChatRepository.loadMessages, then posts a ChatListUpdateRunnable to
 * the activity's UI thread. That runnable reads the package-visible activity, position and
 * callback fields to apply the result.
 */
package com.quadatro.viva.activities.messenger;

import java.util.ArrayList;

import app.data.ChatRepository;

public class ChatListLoadRunnable implements Runnable {
    final ChatsForwardActivity activity;
    final int position;
    final MessengerActivityBase.RefreshListener callback;

    public ChatListLoadRunnable(ChatsForwardActivity activity, int position, MessengerActivityBase.RefreshListener callback) {
        this.activity = activity;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ArrayList chats = ChatRepository.loadMessages(activity, false);

        activity.runOnUiThread(new ChatListUpdateRunnable(this, chats));
    }
}
