/*
 * Runs on the UI thread after LoadListRunnable has read the messages in the background. It hands
 * the list to the adapter, shifts checked rows, restores the saved scroll spot, notifies the
 * refresh listener and flags the history as fully loaded once the requested position is covered.
 * Every value it reads comes from the shared ChatsActivity state through the static getters.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getMessageCount;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getMessagesAdapter;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getMessagesList;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getScrollPosition;
import static com.quadatro.viva.activities.messenger.ChatsActivity.onMessagesLoaded;
import static com.quadatro.viva.activities.messenger.ChatsActivity.setAllLoaded;

import com.quadatro.viva.globaltools.AppUtils;

import java.util.ArrayList;

public class ApplyListRunnable implements Runnable {

  public final LoadListRunnable loadListRunnable;
  public final ArrayList messages;

  public ApplyListRunnable(LoadListRunnable loadListRunnable, ArrayList messages) {
    this.loadListRunnable = loadListRunnable;
    this.messages = messages;
  }

  @Override
  public void run() {
    getMessagesAdapter(loadListRunnable.activity).setMessages(messages, true);

    int checkedOffset = 40;
    int position = loadListRunnable.position;
    // Checked rows are shifted only past 40 rows. For example, position 100 with 120 loaded
    // messages gives an offset of 100 - 120 + 41 = 21; otherwise the offset stays 40.
    if (position > 40) {
      int totalLoaded = getMessageCount(loadListRunnable.activity);
      if (totalLoaded > position) {
        checkedOffset = position - getMessageCount(loadListRunnable.activity) + 41;
      }

      // keep checked rows on the same messages after rows were prepended
      AppUtils.shiftCheckedItems(getMessagesList(loadListRunnable.activity), checkedOffset);
    }

    int itemCount = getMessagesAdapter(loadListRunnable.activity).getCount();
    if (getScrollPosition(loadListRunnable.activity) != -1) {
      // With 60 items and a saved scroll position of 10, the list selects row 51. Only a scroll
      // position beyond the item count is selected directly.
      if (itemCount - getScrollPosition(loadListRunnable.activity) > -1) {
        getMessagesList(loadListRunnable.activity).setSelection(itemCount - getScrollPosition(loadListRunnable.activity) + 1);
      } else {
        getMessagesList(loadListRunnable.activity).setSelection(getScrollPosition(loadListRunnable.activity));
      }
    }

    if (loadListRunnable.listener != null) {
      loadListRunnable.listener.onRefresh();
    }

    // A position of 0 always sets the flag, since the message count cannot be negative.
    if (position <= getMessageCount(loadListRunnable.activity)) {
      setAllLoaded(loadListRunnable.activity, true);
    }

    onMessagesLoaded(loadListRunnable.activity);
  }
}
