/*
 * Runs on the UI thread when fetchAccountInfo fails and shows the detail text from its ErrorHolder
 * as a short toast, unless the load is silent.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.Toast;

import com.quadatro.viva.globaltools.ErrorHolder;

class ShowErrorToastRunnable implements Runnable {
    private final CreateContactRunnable parent;
    private final ErrorHolder error;

    ShowErrorToastRunnable(CreateContactRunnable parent, ErrorHolder error) {
        this.parent = parent;
        this.error = error;
    }

    @Override
    public void run() {
        if (!parent.task.silent) {
            Toast.makeText(NewChatActivity.getContext(parent.task.activity), error.getDetail(), Toast.LENGTH_SHORT).show();
        }
    }
}
