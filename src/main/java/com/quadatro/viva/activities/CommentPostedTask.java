/*
 * Runs on the UI thread with the result of SendCommentTask, and turns loading off in both cases.
 * On success it shows the new comment straight away, built from the session's pin, account id and
 * display name plus the sent text, then reloads the real list from the server. On failure it shows
 * the message that postInteraction left in the activity's resultHolder.
 */
package com.quadatro.viva.activities;

import android.widget.Toast;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.model.BalbaleItem;

import java.util.ArrayList;

public class CommentPostedTask implements Runnable {
    public final SendCommentTask task;
    public final boolean posted;

    public CommentPostedTask(SendCommentTask task, boolean posted) {
        this.task = task;
        this.posted = posted;
    }

    @Override
    public void run() {
        CommentsDetailsActivity activity = task.activity;
        CommentsDetailsActivity.setLoadingOnUi(activity, false);
        if (posted) {
            BalbaleItem.InteractionDetails interactionDetails = new BalbaleItem.InteractionDetails();
            BalbaleItem.SocialUser socialUser = new BalbaleItem.SocialUser();
            socialUser.VIVAPin = UserSession.getVivaPin(activity);
            socialUser.Id = UserSession.getAccountId(activity);
            socialUser.DisplayName = UserSession.getDisplayName(activity);
            interactionDetails.By = socialUser;
            interactionDetails.Reactions = new ArrayList<>();
            interactionDetails.Interactions = new ArrayList<>();
            interactionDetails.Content = task.text;
            // Index 0 places the local copy first in the shared comments list. The
            // loadComments(false) below later replaces the whole list with the server's copy.
            activity.comments.add(0, interactionDetails);
            activity.commentAdapter = activity.new CommentAdapter(activity.activity2, activity.comments);
            activity.commentList.setAdapter(activity.commentAdapter);
            activity.commentList.setSelection(activity.commentAdapter.getCount() - 1);
            activity.registerForContextMenu(activity.commentList);
            activity.loadComments(false);
        } else {
            Toast.makeText(activity.activity2, CommentsDetailsActivity.getResultHolder(activity).getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
