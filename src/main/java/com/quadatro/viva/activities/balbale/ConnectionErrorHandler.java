/*
 * Runs on the UI thread after PostLoadTask hits an I/O error: it clears progress, retries through
 * reloadPost when the task allows it, and otherwise warns about connectivity and re-enables
 * clicks.
 */
package com.quadatro.viva.activities.balbale;

import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

/** Handles a connection error event on the UI thread. */
class ConnectionErrorHandler implements Runnable {

    private final PostLoadTask task;

    ConnectionErrorHandler(PostLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Progress is dismissed before the finishing check, so the indicator goes away even while
        // the activity is closing.
        BalbalePostDetailsActivity.dismissProgress(task.host);

        if (task.host.isFinishing())
            return;

        if (task.retry) {
            task.host.reloadPost(task.postId, task.keepOpen, false);
            return;
        }

		/* Show error message. */

        if (!AppUtils.isOnlineNotRoaming(task.host.hostActivity)) {
            // The warning shows only when the device is offline or roaming; the stored toast is
            // cancelled first so a new message replaces the old one rather than queueing behind
            // it.
            if (BalbalePostDetailsActivity.getToast(task.host) != null)
                BalbalePostDetailsActivity.getToast(task.host).cancel();
            BalbalePostDetailsActivity.setToast(task.host, Toast.makeText(task.host.getApplicationContext(), R.string.checkconnectionerror, Toast.LENGTH_LONG));
            BalbalePostDetailsActivity.getToast(task.host).show();
        }

        if (!task.keepOpen)
            task.host.onBackPressed();

        BalbalePostDetailsActivity.lockClicks(task.host, false);
    }
}
