/*
 * Runs the body of postComment on a worker thread. It sends the text as an interaction from the
 * session account to the activity's contactId, with details written to resultHolder. It then hands
 * the outcome to CommentPostedTask on the UI thread, or CommentErrorTask if anything throws.
 */
package com.quadatro.viva.activities;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;

public class SendCommentTask implements Runnable {
    public final CommentsDetailsActivity activity;
    public final String text;

    public SendCommentTask(CommentsDetailsActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            VivaAppManager appManager = VivaAppManager.getInstance(activity.activity2);
            long accountId = UserSession.getAccountId(activity.activity2);
            boolean posted = appManager.postInteraction(accountId, activity.contactId, 1, "", 5, text,
                    CommentsDetailsActivity.getResultHolder(activity));
            activity.runOnUiThread(new CommentPostedTask(this, posted));
        } catch (Exception e) {
            activity.runOnUiThread(new CommentErrorTask(this));
        }
    }
}
