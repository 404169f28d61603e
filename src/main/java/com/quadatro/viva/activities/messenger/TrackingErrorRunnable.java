/*
 * Posted by TrackingRequestRunnable when the tracking call throws. On the UI thread it closes the
 * progress dialog if one is showing and shows the try-again-later toast, leaving the tracking info
 * and icon unchanged.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getProgressDialog;

import android.widget.Toast;

import com.quadatro.viva.R;

public class TrackingErrorRunnable implements Runnable {

  public final TrackingRequestRunnable trackingRequest;

  public TrackingErrorRunnable(TrackingRequestRunnable trackingRequest) {
    this.trackingRequest = trackingRequest;
  }

  @Override
  public void run() {
    if (getProgressDialog(trackingRequest.activity) != null && getProgressDialog(trackingRequest.activity).isShowing()) {
      getProgressDialog(trackingRequest.activity).dismiss();
    }

    Toast.makeText(getContext(trackingRequest.activity), trackingRequest.activity.getString(R.string.msg_try_again_later), Toast.LENGTH_LONG).show();
  }
}
