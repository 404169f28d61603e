/*
 * Resets the recording state after a voice note. It points the controller's recorded file at the
 * path stored under the mediapath preference and plays a click sound. It then zeroes the start
 * time, clears the recording flags and restores the message field's action listener.
 */
package com.quadatro.viva.activities.messenger;

import android.view.SoundEffectConstants;
import android.view.View;

import java.io.File;

public class ResetRecordingRunnable implements Runnable {
    private final VoiceNoteController controller;
    private final View view;

    public ResetRecordingRunnable(VoiceNoteController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    public void run() {
        String mediaPath = ChatsForwardActivity.getSharedPrefs(controller.activity).getString("mediapath", "");

        File f = new File(mediaPath);

        VoiceNoteController.setRecordedFile(controller, f);

        view.playSoundEffect(SoundEffectConstants.CLICK);

        VoiceNoteController.setStartTime(controller, 0L);

        // Unlike EnableInputRunnable, this leaves the record button's enabled state unchanged.
        ChatsForwardActivity.setRecording(controller.activity, false);
        ChatsForwardActivity.setVoiceNoteActive(controller.activity, false);
        ChatsForwardActivity.getMessageInput(controller.activity).setOnEditorActionListener(ChatsForwardActivity.getInputActionListener(controller.activity));
    }
}
