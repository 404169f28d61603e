/*
 * Returns the screen to text input by hiding the preview and recording panels, showing the input
 * panel, and then resetting the controller's recording state.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

public class ResetViewsRunnable implements Runnable {

    private final VoiceNoteController controller;

    public ResetViewsRunnable(VoiceNoteController controller) {
        this.controller = controller;
    }

    public void run() {
        ChatsForwardActivity.getPreviewPanel(controller.activity).setVisibility(View.GONE);
        ChatsForwardActivity.getInputPanel(controller.activity).setVisibility(View.VISIBLE);
        ChatsForwardActivity.getRecordingPanel(controller.activity).setVisibility(View.GONE);
        VoiceNoteController.resetRecording(controller);
    }
}
