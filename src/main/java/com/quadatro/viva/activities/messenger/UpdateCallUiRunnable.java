/*
 * Runs on the UI thread with the result of FetchCallInfoTask and updates the group call UI
 * according to its mode. On success it either refreshes or opens the call info popup and panel, or
 * stores the active call count. When no call remains, it resets the whole call panel. On failure
 * it only stops the popup's progress spinner.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.vcall.ManageCallService;

import java.util.ArrayList;

public class UpdateCallUiRunnable implements Runnable {
    public final FetchCallInfoTask fetchCallInfoTask;
    public final boolean status;
    public final ValueHolder valueHolder;

    public UpdateCallUiRunnable(FetchCallInfoTask fetchCallInfoTask, boolean status, ValueHolder valueHolder) {
        this.fetchCallInfoTask = fetchCallInfoTask;
        this.status = status;
        this.valueHolder = valueHolder;
    }

    @Override
    public void run() {
        // A failed fetch or a finishing activity goes to the last branch; the loading view is
        // hidden only on success.
        if (status && !fetchCallInfoTask.activity.isFinishing()) {
            GroupsActivity.getCallLoadingView(fetchCallInfoTask.activity).setVisibility(View.GONE);
            final ArrayList call = (ArrayList) valueHolder.getValue();
            // The call counts as active while this device is in a call, when the list is null, or
            // when it has entries. Only a non-null empty list outside a call leads to the reset
            // branch.
            if (ManageCallService.callState == ManageCallService.CallState.IN_CALL || call == null || call.size() != 0) {
                // ToDisplay with the panel open refreshes the popup if it is showing, and opens it
                // otherwise.
                if (fetchCallInfoTask.mode == GroupsActivity.UpdateMode.ToDisplay && GroupsActivity.getCallPanel(fetchCallInfoTask.activity).getVisibility() == View.VISIBLE) {
                    if (GroupsActivity.getCallInfoPopup(fetchCallInfoTask.activity) != null && GroupsActivity.getCallInfoPopup(fetchCallInfoTask.activity).isShowing())
                        GroupsActivity.updateCallInfoPopup(fetchCallInfoTask.activity, call, false);
                    else
                        GroupsActivity.showCallInfoPopup(fetchCallInfoTask.activity, call, false);
                } else if (fetchCallInfoTask.mode == GroupsActivity.UpdateMode.ToShowCallInfo && GroupsActivity.getCallPanel(fetchCallInfoTask.activity).getVisibility() != View.VISIBLE) {
                    // A null list, possible while in a call, opens no panel.
                    if (call != null && call.size() > 0) {
                        GroupsActivity.showCallPanel(fetchCallInfoTask.activity, call);
                    }
                } else if (fetchCallInfoTask.mode == GroupsActivity.UpdateMode.ToRefresh && GroupsActivity.getCallPanel(fetchCallInfoTask.activity).getVisibility() == View.VISIBLE) {
                    // ToRefresh with the panel open updates the popup, whether or not it is
                    // showing.
                    GroupsActivity.updateCallInfoPopup(fetchCallInfoTask.activity, call, false);
                } else if (call != null) {
                    // Any other mode and panel pair, such as ToShowCallInfo with the panel already
                    // open, only records the count.
                    GroupsActivity.setActiveCallCount(fetchCallInfoTask.activity, call.size());
                }
            } else if (GroupsActivity.getCallPanel(fetchCallInfoTask.activity).getVisibility() == View.VISIBLE) {
                // no active call left: hide and reset the call panel
                fetchCallInfoTask.activity.callHandler.removeCallbacks(fetchCallInfoTask.activity.callTimeoutRunnable);
                if (fetchCallInfoTask.activity.callMenuItem != null)
                    fetchCallInfoTask.activity.callMenuItem.setVisible(true);
                GroupsActivity.getCallPanel(fetchCallInfoTask.activity).setVisibility(View.GONE);
                fetchCallInfoTask.activity.endCallButton.setImageResource(R.drawable.icon_decline_call);
                GroupsActivity.setSpeakerOn(fetchCallInfoTask.activity, false);
                fetchCallInfoTask.activity.speakerButton.setImageResource(R.drawable.ic_speaker_off);
                fetchCallInfoTask.activity.muteButton.setImageResource(R.drawable.ic_mute_off);
                fetchCallInfoTask.activity.speakerButton.setVisibility(View.VISIBLE);
                fetchCallInfoTask.activity.muteButton.setVisibility(View.VISIBLE);
                fetchCallInfoTask.activity.muted = false;
                fetchCallInfoTask.activity.audioManager.setMicrophoneMute(false);
                // The count becomes -1 rather than 0 after this reset.
                GroupsActivity.setActiveCallCount(fetchCallInfoTask.activity, -1);
                if (GroupsActivity.getCallInfoPopup(fetchCallInfoTask.activity) != null && GroupsActivity.getCallInfoPopup(fetchCallInfoTask.activity).isShowing()) {
                    GroupsActivity.getCallInfoPopup(fetchCallInfoTask.activity).dismiss();
                }
            }
        } else {
            // After a failed fetch, the spinner in an open popup is hidden for ToDisplay and
            // ToRefresh so it stops spinning; nothing else changes.
            if ((fetchCallInfoTask.mode == GroupsActivity.UpdateMode.ToDisplay || fetchCallInfoTask.mode == GroupsActivity.UpdateMode.ToRefresh) && GroupsActivity.getCallInfoPopup(fetchCallInfoTask.activity) != null && GroupsActivity.getCallInfoPopup(fetchCallInfoTask.activity).isShowing()) {
                GroupsActivity.getCallInfoPopup(fetchCallInfoTask.activity).getContentView().findViewById(R.id.cf_progress).setVisibility(View.GONE);
            }
        }
    }
}
