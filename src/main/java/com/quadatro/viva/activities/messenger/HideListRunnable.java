/*
 * Hides the messages adapter's bottom bar. LoadContactTask posts it to the UI thread when local
 * contact data is enough.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

class HideListRunnable implements Runnable {

    private final LoadContactTask task;

    HideListRunnable(LoadContactTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.messagesAdapter.setBottomBarVisibility(View.GONE);
    }
}
