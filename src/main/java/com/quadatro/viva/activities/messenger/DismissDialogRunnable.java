/*
 * Dismisses the voice popup if it still exists and is showing, and does nothing once the activity
 * is finishing.
 */
package com.quadatro.viva.activities.messenger;

public class DismissDialogRunnable implements Runnable {
    private final VoiceNoteController controller;

    public DismissDialogRunnable(VoiceNoteController controller) {
        this.controller = controller;
    }

    public void run() {

        if (controller.activity.isFinishing()) {
            return;
        }

        // The popup reference is null after PopupDismissListener has run, so both checks are
        // needed before dismissing.
        if (ChatsForwardActivity.getVoicePopup(controller.activity) != null && ChatsForwardActivity.getVoicePopup(controller.activity).isShowing()) {
            ChatsForwardActivity.getVoicePopup(controller.activity).dismiss();
        }
    }
}
