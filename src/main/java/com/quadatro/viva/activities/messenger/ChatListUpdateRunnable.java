package com.quadatro.viva.activities.messenger;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

public class ChatListUpdateRunnable implements Runnable {
    private final ChatListLoadRunnable loadRunnable;
    private final ArrayList list;

    public ChatListUpdateRunnable(ChatListLoadRunnable loadRunnable, ArrayList list) {
        this.loadRunnable = loadRunnable;
        this.list = list;
    }

    @Override
    public void run() {
        ChatsForwardActivity.getChatsAdapter(loadRunnable.activity).setMessages(list, true);
        // Checked rows are only remapped when more than 40 rows were requested.
        if (loadRunnable.position > 40) {
            int offset = 40;
            if (ChatsForwardActivity.getTotalChatCount(loadRunnable.activity) > loadRunnable.position) {
                // The shift shrinks as the request falls short of the total count: position 50
                // with 60 chats gives 50 - 60 + 1 + 40 = 31. Otherwise it stays 40.
                offset = (loadRunnable.position - ChatsForwardActivity.getTotalChatCount(loadRunnable.activity) + 1) + 40;
            }
            SparseBooleanArray selCopy = ChatsForwardActivity.getChatsListView(loadRunnable.activity).getCheckedItemPositions().clone();
            int selLength = selCopy.size();

            // shift the checked items by the number of newly loaded rows
            for (int i = 0; i < selLength; i++) {
                if (selCopy.valueAt(i)) {
                    int key = selCopy.keyAt(i);
                    ChatsForwardActivity.getChatsListView(loadRunnable.activity).setItemChecked(key, false); //uncheck existing selection
                }
            }
            for (int i = 0; i < selLength; i++) {
                if (selCopy.valueAt(i)) {
                    int key = selCopy.keyAt(i);
                    ChatsForwardActivity.getChatsListView(loadRunnable.activity).setItemChecked(key + offset, true);  //check new selection
                }
            }
        }

        int all = ChatsForwardActivity.getChatsAdapter(loadRunnable.activity).getCount();

        // A saved position of -1 means nothing to restore.
        if (ChatsForwardActivity.getSavedPosition(loadRunnable.activity) != -1) {
            // When the saved position is at most the row count, it is taken from the end: 100 rows
            // with saved 30 selects 71. A larger saved value is used as is.
            if (all - ChatsForwardActivity.getSavedPosition(loadRunnable.activity) > -1) {
                ChatsForwardActivity.getChatsListView(loadRunnable.activity).setSelection(all - ChatsForwardActivity.getSavedPosition(loadRunnable.activity) + 1);
            } else {
                ChatsForwardActivity.getChatsListView(loadRunnable.activity).setSelection(ChatsForwardActivity.getSavedPosition(loadRunnable.activity));
            }
        }

        // The callback is optional.
        if (loadRunnable.callback != null) {
            loadRunnable.callback.onRefresh();
        }
        // Once the requested position is within the total count, no further loading is marked as
        // needed.
        if (loadRunnable.position <= ChatsForwardActivity.getTotalChatCount(loadRunnable.activity)) {
            ChatsForwardActivity.setAllChatsLoaded(loadRunnable.activity, true);
        }

        ChatsForwardActivity.onChatsLoaded(loadRunnable.activity);
    }
}
