/*
 * Cleans up when the voice popup closes: stops and frees the controller's player, clears the
 * activity's popup reference and passes a delay of 250 to VoiceNoteController.hideAfterDelay.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.PopupWindow;

public class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final VoiceNoteController controller;

    public PopupDismissListener(VoiceNoteController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss() {

        if (VoiceNoteController.getPlayer(controller) != null) {
            if (VoiceNoteController.getPlayer(controller).isPlaying()) {
                VoiceNoteController.getPlayer(controller).stop();
            }
            // The player is reset and released after stopping, then set to null, so the play
            // button's null check skips any further calls on the freed player.
            VoiceNoteController.getPlayer(controller).reset();
            VoiceNoteController.getPlayer(controller).release();
            VoiceNoteController.setPlayer(controller, null);
        }
        ChatsForwardActivity.setVoicePopup(controller.activity, null);
        VoiceNoteController.hideAfterDelay(controller, 250L);
    }
}
