/*
 * Runs on the UI thread when loading failed with a non-I/O exception or a non-404 error response:
 * it clears progress, retries through reloadPost when allowed, and otherwise reports the failure
 * and re-enables clicks.
 */
package com.quadatro.viva.activities.balbale;

import android.widget.Toast;

import com.quadatro.viva.R;

/** Handles a post load failure event on the UI thread. */
class LoadFailureHandler implements Runnable {

    private final PostLoadTask task;

    LoadFailureHandler(PostLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BalbalePostDetailsActivity.dismissProgress(task.host);

        if (task.host.isFinishing())
            return;

        if (task.retry) {
            task.host.reloadPost(task.postId, task.keepOpen, false);
            return;
        }

        // Unlike ConnectionErrorHandler, this path never closes the screen, whatever keepOpen
        // holds.
        Toast.makeText(task.host.hostActivity, task.host.getString(R.string.msg_cannot_load_post), Toast.LENGTH_LONG).show();

        BalbalePostDetailsActivity.lockClicks(task.host, false);
    }
}
