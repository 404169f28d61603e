/*
 * Receives a FileDownloadTask outcome for an AudioPlayTask. On success it starts playback, but
 * only if that message is still the one the user asked to play.
 */
package com.quadatro.viva.activities.messenger;

import android.text.TextUtils;

import com.quadatro.viva.R;

public class PlaybackResultListener implements DownloadCallback {
    public final AudioPlayTask task;

    public PlaybackResultListener(AudioPlayTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Object o) {
        handlePlaybackResult((Boolean) o);
    }

    public void handlePlaybackResult(Boolean aBoolean) {
        if (aBoolean) {
            boolean existsEditor = false;
            // Only type 6 or type 46 messages play, and only while playRequested is set and
            // lastPlayedMessageId is this message. A later tap on another message turns this
            // result into a no-op.
            if ((task.message.getType2() != 6 && task.message.getType2() != 46) || !task.adapter.playRequested || task.message.getMessageId() != task.adapter.lastPlayedMessageId) {
                return;
            }
            // The play button's tag must still name this message, because the holder may now be
            // showing another row. Only then is the pause icon set.
            if (task.holder != null && (task.holder.playButton.getTag() instanceof MessageListAdapter.MessageTag) && ((MessageListAdapter.MessageTag) task.holder.playButton.getTag()).message.getMessageId() == task.message.getMessageId()) {
                existsEditor = true;
            }
            if (existsEditor) {
                task.holder.playButton.setImageResource(R.drawable.inline_audio_pause);
            }
            // Cleared here so that a second result for the same request cannot start playback
            // again.
            task.adapter.playRequested = false;
            if (!task.adapter.isPlayerIdle() && task.adapter.inAudioPlayer.isPlaying()) {
                try {
                    task.adapter.savedMessageId = task.adapter.playingMessageId;
                    if (task.adapter.currentPosition != task.adapter.clickedPosition) {
                        task.adapter.uiHandler.postDelayed(new ProgressRefreshTask(this), 25L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            task.adapter.currentPosition = task.adapter.clickedPosition;
            // The regex matches a single backslash. A body "a\b" gives the path "a"; a body
            // without a backslash is used whole.
            String[] parts = task.message.getBody().split("[\\\\]");
            String filePath = parts.length > 1 ? parts[0] : task.message.getBody();
            String existingPath = task.adapter.resolveLocalPath(filePath, task.message.getType2());
            if (!TextUtils.isEmpty(existingPath)) {
                if (existsEditor) {
                    task.holder.playButton.setImageResource(R.drawable.inline_audio_pause);
                }
                task.adapter.playAudioFile(existingPath, task.message.getMessageId());
            }
        }
    }
}
