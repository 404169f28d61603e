/*
 * Refreshes the recording timer text from the time elapsed since the controller's start time,
 * splitting it into minutes and seconds held in the timer task.
 */
package com.quadatro.viva.activities.messenger;

import java.util.Date;

public class RecordingTimerUpdateRunnable implements Runnable {
    private final VoiceNoteController.RecordingTimerTask timerTask;

    public RecordingTimerUpdateRunnable(VoiceNoteController.RecordingTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        long millis = new Date().getTime() - VoiceNoteController.getStartTime(timerTask.controller);

        VoiceNoteController.RecordingTimerTask.setElapsedSeconds(timerTask, millis / 1000L);

        // Minutes wrap each hour: 3725 seconds gives (3725 % 3600) / 60 = 2 and 3725 % 60 = 5,
        // shown as 02:05.
        VoiceNoteController.RecordingTimerTask.getTimeParts(timerTask)[0] = (VoiceNoteController.RecordingTimerTask.getElapsedSeconds(timerTask) % 3600L) / 60L; // minutes
        VoiceNoteController.RecordingTimerTask.getTimeParts(timerTask)[1] = (VoiceNoteController.RecordingTimerTask.getElapsedSeconds(timerTask) % 60L); // seconds

        // The value from getTimeFormat fills the locale argument of String.format.
        ChatsForwardActivity.getRecordingTimeText(timerTask.controller.activity).setText(String.format(VoiceNoteController.RecordingTimerTask.getTimeFormat(timerTask), "%02d:%02d", VoiceNoteController.RecordingTimerTask.getTimeParts(timerTask)[0], VoiceNoteController.RecordingTimerTask.getTimeParts(timerTask)[1]));
    }
}
