/*
 * Ends the voice recording state: clears the recording and voice-note flags, re-enables the record
 * button and puts the activity's normal action listener back on the message field.
 */
package com.quadatro.viva.activities.messenger;

public class EnableInputRunnable implements Runnable {

    private final VoiceNoteController controller;

    public EnableInputRunnable(VoiceNoteController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        ChatsForwardActivity.setRecording(controller.activity, false);
        ChatsForwardActivity.setVoiceNoteActive(controller.activity, false);
        // ResetRecordingRunnable clears the same flags but leaves the record button's enabled
        // state alone.
        ChatsForwardActivity.getRecordButton(controller.activity).setEnabled(true);
        ChatsForwardActivity.getMessageInput(controller.activity).setOnEditorActionListener(ChatsForwardActivity.getInputActionListener(controller.activity));
    }
}
