/*
 * Sends a rating on a worker thread, reading the stars and comment from the dialog views held by
 * RatingClickListener. The sendRating result and its ErrorHolder are not read, so nothing reports
 * back to the user.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;

import android.text.TextUtils;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ErrorHolder;

public class RatingSubmitRunnable implements Runnable {

  public final RatingClickListener ratingClickListener;

  public RatingSubmitRunnable(RatingClickListener ratingClickListener) {
    this.ratingClickListener = ratingClickListener;
  }

  @Override
  public void run() {
    String comment = !TextUtils.isEmpty(ratingClickListener.commentField.getText().toString()) ?
        ratingClickListener.commentField.getText().toString() : "";

    VivaAppManager.getInstance(getContext(ratingClickListener.activity))
        .sendRating(4L, ratingClickListener.targetId,
            ratingClickListener.ratingBar.getRating(), comment, new ErrorHolder());
  }
}
