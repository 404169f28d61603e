/*
 * Runs on the UI thread after SendCommentTask throws. It turns the loading indicator off and shows
 * a short try-again toast through the activity2 context.
 */
package com.quadatro.viva.activities;

import android.widget.Toast;

import com.quadatro.viva.R;

public class CommentErrorTask implements Runnable {
    public final SendCommentTask task;

    public CommentErrorTask(SendCommentTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        CommentsDetailsActivity.setLoadingOnUi(task.activity, false);
        CommentsDetailsActivity activity = task.activity;
        Toast.makeText(activity.activity2, activity.getString(R.string.msg_try_again_later), Toast.LENGTH_SHORT).show();
    }
}
