/*
 * Starts a voice-note recording. It creates the recorder and output file, schedules the timer task
 * that updates the elapsed-time text, configures and starts MediaRecorder, and marks the activity
 * as recording. A failure in any step resets the flags, panels and time text, cancels the timer
 * and tries to stop and release the recorder.
 */
package com.quadatro.viva.activities.messenger;

import android.media.MediaRecorder;
import android.view.View;

import com.quadatro.viva.globaltools.AppUtils;

import java.io.File;
import java.util.Date;

public class StartRecordingRunnable implements Runnable {

    private final VoiceNoteController controller;
    private final View view;

    public StartRecordingRunnable(VoiceNoteController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void run() {
        // Does nothing unless a timer exists and no recording is under way, which prevents a
        // second start while one is running.
        if (VoiceNoteController.getTimer(controller) != null && !ChatsForwardActivity.isRecording(controller.activity)) {
            VoiceNoteController.setRecorder(controller, new MediaRecorder());
            File voiceFile;
            try {
                voiceFile = AppUtils.createMediaFile(ChatsForwardActivity.getActivityContext(controller.activity), ChatsForwardActivity.getChatId(controller.activity), 6);
                String recordedFile = voiceFile.getPath();
                // The timer task first runs after 100 ms and then every 1000 ms. Because it is
                // scheduled before prepare, a failure below must cancel it.
                VoiceNoteController.getTimer(controller).schedule(controller.new RecordingTimerTask(), 100L, 1000L);
                // MediaRecorder needs this order: source before output format, encoder after
                // format, and output file before prepare; otherwise it throws
                // IllegalStateException.
                VoiceNoteController.getRecorder(controller).setAudioSource(MediaRecorder.AudioSource.MIC);
                VoiceNoteController.getRecorder(controller).setAudioSamplingRate(44100);
                VoiceNoteController.getRecorder(controller).setAudioEncodingBitRate(96000);
                VoiceNoteController.getRecorder(controller).setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                VoiceNoteController.getRecorder(controller).setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                VoiceNoteController.getRecorder(controller).setOutputFile(recordedFile);
                // 720000 ms caps a recording at 12 minutes.
                VoiceNoteController.getRecorder(controller).setMaxDuration(720000);
                VoiceNoteController.getRecorder(controller).prepare();
                VoiceNoteController.getRecorder(controller).start();
                // RecordingTimerUpdateRunnable reads this start time to compute the elapsed
                // seconds.
                VoiceNoteController.setStartTime(controller, new Date().getTime());
                view.setPressed(true);
                ChatsForwardActivity.setRecording(controller.activity, true);

            } catch (Exception e) {
                e.printStackTrace();
                ChatsForwardActivity.setRecording(controller.activity, false);
                ChatsForwardActivity.setRecordingStarted(controller.activity, false);
                ChatsForwardActivity.getInputPanel(controller.activity).setVisibility(View.VISIBLE);
                ChatsForwardActivity.getRecordingPanel(controller.activity).setVisibility(View.GONE);
                ChatsForwardActivity.getRecordingTimeText(controller.activity).setText("00:00");
                // The timer is set to null after cancel, so the guard above skips later starts
                // until a new timer is supplied.
                if (VoiceNoteController.getTimer(controller) != null) {
                    VoiceNoteController.getTimer(controller).cancel();
                    VoiceNoteController.getTimer(controller).purge();
                    VoiceNoteController.setTimer(controller, null);
                }
                if (VoiceNoteController.getRecorder(controller) != null) {
                    try {
                        VoiceNoteController.getRecorder(controller).stop();
                        VoiceNoteController.getRecorder(controller).release();
                        VoiceNoteController.setRecorder(controller, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                view.setPressed(false);
            }
        }
    }
}
