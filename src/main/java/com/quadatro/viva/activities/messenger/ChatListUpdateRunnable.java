/*
 * Applies a freshly loaded chat list on the UI thread. It replaces the adapter contents, shifts
 * checked rows for positions above 40, and restores the saved selection. It then fires the
 * optional refresh callback, may set the all-loaded flag, and notifies the activity.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.globaltools.AppUtils;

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
        if (loadRunnable.position > 40) {
            int offset = 40;
            if (ChatsForwardActivity.getTotalChatCount(loadRunnable.activity) > loadRunnable.position) {
                // When more chats exist than the requested position, the shift shrinks: position
                // 100 with 120 chats gives 100 - 120 + 1 + 40 = 21. Otherwise it stays 40.
                offset = (loadRunnable.position - ChatsForwardActivity.getTotalChatCount(loadRunnable.activity) + 1) + 40;
            }
            // shift the checked items by the number of newly loaded rows
            AppUtils.shiftCheckedItems(ChatsForwardActivity.getChatsListView(loadRunnable.activity), offset);
        }

        int all = ChatsForwardActivity.getChatsAdapter(loadRunnable.activity).getCount();

        if (ChatsForwardActivity.getSavedPosition(loadRunnable.activity) != -1) {
            // A saved position of -1 means there is none. When the row count is at least the saved
            // value, the selection is counted from the end, so 50 rows with saved value 10 select
            // row 41.
            if (all - ChatsForwardActivity.getSavedPosition(loadRunnable.activity) > -1) {
                ChatsForwardActivity.getChatsListView(loadRunnable.activity).setSelection(all - ChatsForwardActivity.getSavedPosition(loadRunnable.activity) + 1);
            } else {
                ChatsForwardActivity.getChatsListView(loadRunnable.activity).setSelection(ChatsForwardActivity.getSavedPosition(loadRunnable.activity));
            }
        }

        if (loadRunnable.callback != null) {
            loadRunnable.callback.onRefresh();
        }
        if (loadRunnable.position <= ChatsForwardActivity.getTotalChatCount(loadRunnable.activity)) {
            ChatsForwardActivity.setAllChatsLoaded(loadRunnable.activity, true);
        }

        ChatsForwardActivity.onChatsLoaded(loadRunnable.activity);
    }
}
