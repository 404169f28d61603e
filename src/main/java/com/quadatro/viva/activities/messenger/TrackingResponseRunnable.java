/*
 * Applies the result of a tracking switch on the UI thread and keeps three things in step: the
 * activity's tracking info, the tracking icon, and the per-account map that UserSession persists.
 * On success, enabling marks the info confirmed, sets absolute expiry times, stores it in the map,
 * starts TrackingService and shows the map, while disabling removes the entry; both save the map.
 * On failure, error code 195 clears the entry in the same way as a disable, and any other error
 * only shows its detail.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getAccount;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getError;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getProgressDialog;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getTrackingIcon;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getTrackingInfo;
import static com.quadatro.viva.activities.messenger.ChatsActivity.setTrackingInfo;

import android.graphics.drawable.AnimationDrawable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.model.TrackingToken;
import com.quadatro.viva.services.TrackingService;

import java.util.Date;
import java.util.HashMap;

public class TrackingResponseRunnable implements Runnable {

  public final TrackingRequestRunnable trackingRequest;
  public final boolean success;
  public final TransactionHolder holder;

  public TrackingResponseRunnable(TrackingRequestRunnable trackingRequest, boolean success,
                                  TransactionHolder holder) {
    this.trackingRequest = trackingRequest;
    this.success = success;
    this.holder = holder;
  }

  @Override
  public void run() {
    if (getProgressDialog(trackingRequest.activity) != null && getProgressDialog(trackingRequest.activity).isShowing()) {
      getProgressDialog(trackingRequest.activity).dismiss();
    }

    // The map is keyed by account id; it is changed in place and written back with saveTrackingMap
    // on each path that alters it.
    HashMap info =
        UserSession.getInstance(getContext(trackingRequest.activity)).getTrackingMap();

    if (success) {
      Gson gson = new Gson();
      if (trackingRequest.enable) {
        // The reply holder carries JSON for a TrackingToken whose ExpiresIn is treated as seconds.
        TrackingToken token = gson.fromJson(holder.getValue(), TrackingToken.class);

        getTrackingInfo(trackingRequest.activity).SendTrackingStatus = 2;
        // ExpiresIn becomes an absolute time in milliseconds, so 3600 becomes the current time
        // plus 3,600,000.
        getTrackingInfo(trackingRequest.activity).SendTrackingToken.ExpiresIn =
            (token.ExpiresIn * 1000L) + new Date().getTime();

        // A duplex entry confirms the receiving side as well, with the same expiry.
        if (getTrackingInfo(trackingRequest.activity).isDuplex) {
          getTrackingInfo(trackingRequest.activity).RecTrackingStatus = 2;
          getTrackingInfo(trackingRequest.activity).RecTrackingToken.ExpiresIn =
              (token.ExpiresIn * 1000L) + new Date().getTime();
        }

        info.put(getAccount(trackingRequest.activity).getId(), getTrackingInfo(trackingRequest.activity));
        TrackingService.startServiceCompat(getContext(trackingRequest.activity));

        getTrackingIcon(trackingRequest.activity).setImageResource(R.drawable.ic_track_confirmed);
        ((AnimationDrawable) getTrackingIcon(trackingRequest.activity).getDrawable()).start();
        // the map follows the contact with the entry as confirmed now
        trackingRequest.activity.showTrackingMap();
      } else {
        // Disabling drops the activity's tracking info and the map entry and swaps in the plain
        // tracking icon.
        setTrackingInfo(trackingRequest.activity, null);
        getTrackingIcon(trackingRequest.activity).clearAnimation();
        info.remove(getAccount(trackingRequest.activity).getId());
        getTrackingIcon(trackingRequest.activity).setImageResource(R.drawable.ic_tracking_4);
      }

      "HandleTrackingRequest:2 ".concat(info.toString());
      UserSession.getInstance(getContext(trackingRequest.activity)).saveTrackingMap(info);
      return;
    }

    // On failure, only error code 195 changes any state; other codes leave the info, icon and map
    // as they were.
    if (getError(trackingRequest.activity).getCode() == 195) {
      setTrackingInfo(trackingRequest.activity, null);
      getTrackingIcon(trackingRequest.activity).clearAnimation();
      info.remove(getAccount(trackingRequest.activity).getId());
      getTrackingIcon(trackingRequest.activity).setImageResource(R.drawable.ic_tracking_4);
      UserSession.getInstance(getContext(trackingRequest.activity)).saveTrackingMap(info);
      Toast.makeText(getContext(trackingRequest.activity), "Token has been expired", Toast.LENGTH_LONG)
          .show();
    } else {
      Toast.makeText(getContext(trackingRequest.activity), getError(trackingRequest.activity).getDetail(),
          Toast.LENGTH_LONG).show();
    }
  }
}
