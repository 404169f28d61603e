/*
 * Handles the pick button in the schedule popup. It stores the chosen picker index as the
 * profile's secret chat state, persists it per contact, updates the static chat duration and
 * closes the popup. If the profile was not opened from a chat, it then opens ChatsActivity for the
 * contact. In every case it finishes the profile activity.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

public class SchedulePickClickListener implements View.OnClickListener {

    public final TemporaryChatClickListener listener;

    public final NumberPicker picker;

    public SchedulePickClickListener(TemporaryChatClickListener listener, NumberPicker picker) {
        this.listener = listener;
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        // Index 0 turns secret chat off, and any other index turns it on.
        if (picker.getValue() == 0) {
            listener.profile.isSecretChat = false;
            ContactProfileActivity.getTemporaryChatButton(listener.profile).setImageResource(R.drawable.ic_cp_temporary_chat);
        } else {
            listener.profile.isSecretChat = true;
            ContactProfileActivity.getTemporaryChatButton(listener.profile).setImageResource(R.drawable.ic_cp_temporary_chat);
        }

        listener.profile.secretChatState = picker.getValue();

        listener.profile.prefsEditor = ContactProfileActivity.getSharedPrefs(listener.profile).edit();
        // The key includes the contact id, so contact 42 is stored under secret_chat_42, and
        // commit writes synchronously before the activity finishes.
        listener.profile.prefsEditor.putInt("secret_chat_" + ContactProfileActivity.getContact(listener.profile).getId(), listener.profile.secretChatState);
        listener.profile.prefsEditor.commit();
        // Converts the picker index into seconds for the chat screen.
        ChatsActivity.secretChatDuration = AppUtils.getScheduledTimeSeconds(ContactProfileActivity.getAppContext(listener.profile), listener.profile.secretChatState);

        ContactProfileActivity.getPopupWindow(listener.profile).dismiss();
        if (!ContactProfileActivity.isOpenedFromChat(listener.profile)) {
            Intent intent = new Intent(ContactProfileActivity.getAppContext(listener.profile), ChatsActivity.class);
            intent.putExtra("account_id", ContactProfileActivity.getContact(listener.profile).getId());
            listener.profile.startActivity(intent);
        }
        listener.profile.finish();
    }
}
