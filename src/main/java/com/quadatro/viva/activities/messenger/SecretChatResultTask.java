/*
 * UI-thread runnable that closes the progress dialog and acts on the secret chat check. A failed
 * request shows nothing more. On success, text equal to "T" opens the schedule popup at the
 * clicked view, but only when the request used status 505. Any other text shows an alert with the
 * contact's name.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.TextSetting;

/**
 * Runnable for secret chat support check result
 */
public class SecretChatResultTask implements Runnable {

    public final SecretChatRequestTask requestTask;

    public final boolean success;

    public final TextSetting textSetting;

    public SecretChatResultTask(SecretChatRequestTask requestTask, boolean success, TextSetting textSetting) {
        this.requestTask = requestTask;
        this.success = success;
        this.textSetting = textSetting;
    }

    @Override
    public void run() {
        if (ContactProfileActivity.getProgressDialog(requestTask.listener.profile) != null && ContactProfileActivity.getProgressDialog(requestTask.listener.profile).isShowing()) {
            ContactProfileActivity.getProgressDialog(requestTask.listener.profile).dismiss();
        }

        if (success) {

            if (textSetting.getText().equals("T")) {
                if (requestTask.status == 505) {
                    try {
                        TemporaryChatClickListener.openSchedulePopup(requestTask.listener, requestTask.anchorView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Uses the string resource for contacts whose version lacks secret chat support.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ContactProfileActivity.getAppContext(requestTask.listener.profile));
                builder.setMessage(requestTask.listener.profile.getString(R.string.msg_x_version_old_not_support_secret_chats, ContactProfileActivity.getContact(requestTask.listener.profile).getName()));
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        }
    }
}
