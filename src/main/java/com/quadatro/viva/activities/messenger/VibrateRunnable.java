/*
 * Triggers a single 100 ms vibration through the activity's Vibrator.
 */
package com.quadatro.viva.activities.messenger;

public class VibrateRunnable implements Runnable {
    private final VoiceNoteController controller;

    public VibrateRunnable(VoiceNoteController controller) {
        this.controller = controller;
    }

    public void run() {
        ChatsForwardActivity.getVibrator(controller.activity).vibrate(100L);
    }

}
