/*
 * Click listener for the schedule popup's close button. It dismisses the popup window held by the
 * listener's profile activity.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

public class DismissPopupClickListener implements View.OnClickListener {

    public final TemporaryChatClickListener listener;

    public DismissPopupClickListener(TemporaryChatClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        ContactProfileActivity.getPopupWindow(listener.profile).dismiss();
    }
}
