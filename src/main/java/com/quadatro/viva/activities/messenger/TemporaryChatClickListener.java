/*
 * Drives the temporary chat button on the contact profile. If secret chat is already on, a click
 * opens the schedule popup straight away. Otherwise it shows a progress dialog and starts a
 * SecretChatRequestTask thread, whose result task reopens the popup through openSchedulePopup. The
 * popup, progress dialog and button all live on ContactProfileActivity, and the helper listeners
 * and tasks share them through its static accessors. SchedulePickClickListener handles picking a
 * value in the popup, and DismissPopupClickListener handles closing it.
 */
package com.quadatro.viva.activities.messenger;

import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ProgressDialogs;


/**
 * OnClickListener for temporary chat button
 */
public class TemporaryChatClickListener implements View.OnClickListener {

    public final ContactProfileActivity profile;

    public TemporaryChatClickListener(ContactProfileActivity profile) {
        this.profile = profile;
    }

    /**
     * Static entry point that SecretChatResultTask uses to show the popup for a given listener.
     */
    public static void openSchedulePopup(TemporaryChatClickListener listener, View anchorView) {
        listener.showSchedulePopup(anchorView);
    }

    @Override
    public void onClick(View v) {
        if (profile.isSecretChat) {
            try {
                showSchedulePopup(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Status 505 is the one value for which SecretChatResultTask opens the popup on a
            // positive reply.
            requestSecretChat(505, v);
        }
    }

    /**
     * Check in the background whether the contact supports secret chats
     */
    public final void requestSecretChat(int status, View anchorView) {
        try {
            // The dialog is stored on the profile before the thread starts, so the result task can
            // find and dismiss it.
            ContactProfileActivity.setProgressDialog(profile, ProgressDialogs.showProgressCancelable(ContactProfileActivity.getAppContext(profile), null, profile.getString(R.string.processing), true, false));
            new Thread(new SecretChatRequestTask(this, status, anchorView)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show scheduled time select popup
     */
    public final void showSchedulePopup(View anchorView) {
        // Returns early while a popup is already showing, so repeated clicks do not stack popups.
        if (ContactProfileActivity.getPopupWindow(profile) != null && ContactProfileActivity.getPopupWindow(profile).isShowing())
            return;

        ContactProfileActivity.setPopupWindow(profile, new PopupWindow(ContactProfileActivity.getAppContext(profile)));

        ContactProfileActivity.getPopupWindow(profile).setAnimationStyle(R.style.DialogAnimation);
        String[] scheduledTimes = profile.getResources().getStringArray(R.array.scheduled_times);

        View popupView = profile.getLayoutInflater().inflate(R.layout.scheduled_dialog_view, null);
        ImageButton ibClose = popupView.findViewById(R.id.ibClose);
        ibClose.setOnClickListener(new DismissPopupClickListener(this));

        NumberPicker npTime = popupView.findViewById(R.id.npTime);
        Button btnPick = popupView.findViewById(R.id.btnPick);
        ContactProfileActivity.getTemporaryChatButton(profile).setImageResource(R.drawable.ic_cp_temporary_chat);
        btnPick.setOnClickListener(new SchedulePickClickListener(this, npTime));
        // Displayed values are set before the range, and the maximum is the last array index, so
        // five entries give values 0 to 4.
        npTime.setDisplayedValues(scheduledTimes);
        npTime.setMinValue(0);
        npTime.setMaxValue(scheduledTimes.length - 1);
        // Starts on the saved state so the current choice is preselected.
        npTime.setValue(profile.secretChatState);
        npTime.setOnValueChangedListener(new PickerValueChangeListener(this));
        ContactProfileActivity.getPopupWindow(profile).setContentView(popupView);
        ContactProfileActivity.getPopupWindow(profile).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ContactProfileActivity.getPopupWindow(profile).setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        Drawable drawable = ContextCompat.getDrawable(ContactProfileActivity.getAppContext(profile), R.drawable.schedule_dialog_bg);
        ContactProfileActivity.getPopupWindow(profile).setBackgroundDrawable(drawable);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        // Places the popup just below the anchor: an anchor at screen x 40, y 300 that is 120
        // pixels tall puts the popup's top-left corner at (40, 420).
        anchorRect.top = location[1] + anchorView.getHeight();
        anchorRect.right = anchorRect.left + anchorView.getWidth();
        anchorRect.bottom = anchorRect.top + ContactProfileActivity.getPopupWindow(profile).getHeight();

        ContactProfileActivity.getPopupWindow(profile).showAtLocation(profile.rootLayout, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.top);

        ContactProfileActivity.getPopupWindow(profile).setAnimationStyle(R.style.DialogAnimation);
    }
}
