/*
 * Handles the submit button of a rating dialog. A zero rating is refused with a toast and the
 * dialog stays open. Any other rating closes the dialog, and a background thread sends the rating,
 * the comment text and targetId through VivaAppManager.
 */
package com.quadatro.viva.activities.messenger;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ParsedResult;

public class RatingSubmitListener implements View.OnClickListener {


    public final RatingBar bar;
    public final AlertDialog dialog;
    public final EditText commentInput;
    public final long targetId;
    public final ChatsForwardActivity activity;

    public RatingSubmitListener(ChatsForwardActivity activity, RatingBar bar, AlertDialog dialog, EditText commentInput, long targetId) {
        this.activity = activity;
        this.bar = bar;
        this.dialog = dialog;
        this.commentInput = commentInput;
        this.targetId = targetId;
    }

    @Override
    public void onClick(View view) {
        // Math.ceil rounds a partial star up, so any rating above 0, such as 0.5, passes. Only
        // exactly 0 is refused.
        if ((int) Math.ceil(bar.getRating()) == 0) {
            Toast.makeText(ChatsForwardActivity.getContext(activity), activity.getString(R.string.msg_please_rate),
                    Toast.LENGTH_LONG).show();
            return;
        }
        dialog.dismiss();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty comment box sends the empty string rather than null. The comment box
                // and the rating bar are read inside the background thread, after the dialog is
                // dismissed.
                String comment = "";
                if (!TextUtils.isEmpty(commentInput.getText().toString())) {
                    comment = commentInput.getText().toString();
                }
                VivaAppManager.getInstance(ChatsForwardActivity.getContext(activity)).sendRating(4L, targetId, bar.getRating(), comment, new ParsedResult());
            }
        }).start();

    }
}
