/*
 * Restores the play icon on a voice-note play button when its MediaPlayer finishes, matching the
 * stopped look SendOrPlayClickListener uses, where the next press calls start again.
 */
package com.quadatro.viva.activities.messenger;

import android.media.MediaPlayer;
import android.widget.ImageButton;

import com.quadatro.viva.R;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    private final VoiceNoteController controller;
    private final ImageButton playButton;

    public PlaybackCompletionListener(VoiceNoteController controller, ImageButton playButton) {
        this.controller = controller;
        this.playButton = playButton;
    }

    public void onCompletion(MediaPlayer mp) {
        playButton.setImageResource(R.drawable.ic_vn_play);
    }
}
