/*
 * Runs on the UI thread once LoadItemsTask has read the messages. It hands the list to the
 * activity's adapter and shifts checked rows when a position above 40 was asked for. It then
 * restores the scroll selection, calls the refresh listener and tells the activity loading is
 * done. It reads all shared state through the LoadItemsTask it was built with.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.globaltools.AppUtils;

import java.util.ArrayList;

public class ApplyItemsRunnable implements Runnable {
    public final LoadItemsTask loadItemsTask;
    public final ArrayList items;

    public ApplyItemsRunnable(LoadItemsTask loadItemsTask, ArrayList items) {
        this.loadItemsTask = loadItemsTask;
        this.items = items;
    }

    @Override
    public void run() {
        loadItemsTask.activity.messagesAdapter.setMessages(items, true);
        int index = 40;
        if (loadItemsTask.position > 40) {
            if (loadItemsTask.activity.loadedCount > loadItemsTask.position) {
                // The shift shrinks by how far loadedCount exceeds position: for position 50 and
                // loadedCount 60 it is (50 - 60) + 41 = 31. If loadedCount is not above position,
                // the shift stays 40.
                index = (loadItemsTask.position - loadItemsTask.activity.loadedCount) + 41;
            }
            // move every checked item by the offset
            AppUtils.shiftCheckedItems(loadItemsTask.activity.listView, index);
        }
        int count = loadItemsTask.activity.messagesAdapter.getCount();
        // A selectionOffset of -1 means no selection is restored. Otherwise, with 100 rows and an
        // offset of 10, row 91 is selected; an offset above the row count is used as the row
        // itself.
        if (loadItemsTask.activity.selectionOffset != -1) {
            if (count - loadItemsTask.activity.selectionOffset > -1) {
                loadItemsTask.activity.listView.setSelection((count - loadItemsTask.activity.selectionOffset) + 1);
            } else {
                loadItemsTask.activity.listView.setSelection(loadItemsTask.activity.selectionOffset);
            }
        }
        if (loadItemsTask.callback != null) {
            loadItemsTask.callback.onRefresh();
        }
        // Asking for a position no greater than what is already loaded marks every message as
        // loaded.
        if (loadItemsTask.position <= loadItemsTask.activity.loadedCount) {
            GroupsActivity.setAllMessagesLoaded(loadItemsTask.activity, true);
        }
        GroupsActivity.onMessagesLoaded(loadItemsTask.activity);
    }
}
