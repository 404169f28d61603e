/*
 * Handles the confirm button of a rating dialog. A zero rating gets a toast and the dialog stays
 * open; otherwise the dialog closes and RatingSubmitRunnable sends the stars, the comment and the
 * target id on a background thread.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

public class RatingClickListener implements View.OnClickListener {

  public final ChatsActivity activity;
  public final RatingBar ratingBar;
  public final AlertDialog dialog;
  public final EditText commentField;
  public final long targetId;

  public RatingClickListener(ChatsActivity activity, RatingBar ratingBar, AlertDialog dialog,
                             EditText commentField, long targetId) {
    this.activity = activity;
    this.ratingBar = ratingBar;
    this.dialog = dialog;
    this.commentField = commentField;
    this.targetId = targetId;
  }

  @Override
  public void onClick(View view) {
    // Math.ceil makes any nonzero fraction count, so 0.5 stars becomes 1 and passes; only exactly
    // 0 is refused.
    if ((int) Math.ceil(ratingBar.getRating()) == 0) {
      Toast.makeText(getContext(activity),
          activity.getString(R.string.msg_please_rate),
          Toast.LENGTH_LONG).show();
    } else {
      dialog.dismiss();
      new Thread(new RatingSubmitRunnable(this)).start();
    }
  }
}
