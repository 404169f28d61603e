/*
 * Switches location tracking on or off for the chat's token on a worker thread. The server reply
 * lands in a TransactionHolder and errors land in the activity's shared error object, both of
 * which TrackingResponseRunnable reads on the UI thread. A thrown exception posts
 * TrackingErrorRunnable instead.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getError;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getTrackingInfo;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.TransactionHolder;

public class TrackingRequestRunnable implements Runnable {

  public final ChatsActivity activity;
  public final boolean enable;

  public TrackingRequestRunnable(ChatsActivity activity, boolean enable) {
    this.activity = activity;
    this.enable = enable;
  }

  @Override
  public void run() {
    try {
      TransactionHolder transactionHolder = new TransactionHolder();
      // The tracking info and its send token must already be set; a null here throws and ends in
      // TrackingErrorRunnable.
      boolean success = VivaAppManager.getInstance(getContext(activity))
          .setTrackingEnabled(getTrackingInfo(activity).SendTrackingToken.Token,
              enable ? "T" : "F",
              transactionHolder,
              getError(activity));

      activity.runOnUiThread(
          new TrackingResponseRunnable(this, success, transactionHolder));
    } catch (Exception e) {
      e.printStackTrace();
      activity.runOnUiThread(new TrackingErrorRunnable(this));
    }
  }
}
