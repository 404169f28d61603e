/*
 * Handles the voice-note preview buttons. Send or cancel finishes the pending note, and play
 * toggles the controller's MediaPlayer between playing and stopped at the start.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;
import android.widget.ImageButton;

import com.quadatro.viva.R;

import java.io.File;

public class SendOrPlayClickListener implements View.OnClickListener {

    private final VoiceNoteController controller;
    private final ImageButton playButton;
    private final File file;
    private final Runnable onDone;

    public SendOrPlayClickListener(VoiceNoteController controller, ImageButton playButton, File file, Runnable onDone) {
        this.controller = controller;
        this.playButton = playButton;
        this.file = file;
        this.onDone = onDone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
            case R.id.btnSend:
                // An invalid file is neither sent nor deleted, yet the completion steps below
                // still run.
                if (ChatsForwardActivity.isVoiceFileValid(controller.activity, file)) {
                    if (v.getId() == R.id.btnSend) {
                        // The file is sent by name with the value 6, the same value
                        // StartRecordingRunnable passes to createMediaFile.
                        ChatsForwardActivity.sendMediaMessage(controller.activity, file.getName(), 6);
                    } else {
                        file.delete();
                    }
                }
                // onDone runs for both buttons before the pending voice note is cleared.
                onDone.run();
                ChatsForwardActivity.setPendingVoiceNote(controller.activity, null);
                break;

            case R.id.btnPlay:
                if (controller.activity.isFinishing()) return;
                // The player is null once PopupDismissListener has released it, and then a press
                // does nothing.
                if (VoiceNoteController.getPlayer(controller) != null) {
                    if (!VoiceNoteController.getPlayer(controller).isPlaying()) {
                        VoiceNoteController.getPlayer(controller).start();
                        playButton.setImageResource(R.drawable.ic_vn_pause);
                    } else {
                        // Pausing and seeking to 0 acts as a stop, so the next press plays from
                        // the beginning.
                        VoiceNoteController.getPlayer(controller).pause();
                        VoiceNoteController.getPlayer(controller).seekTo(0);
                        playButton.setImageResource(R.drawable.ic_vn_play);
                    }
                }
                break;
        }
    }
}
