/*
 * Reacts to a finished audio download started by PlaybackRunnable. It plays the message only when
 * the download succeeded, the type is 6 or 46, auto-scroll is on and the message is the last-seen
 * one. Auto-scroll is switched off first, so a later callback of this kind does nothing. When
 * another item was playing, a progress reset is also scheduled.
 */
package com.quadatro.viva.activities.messenger;

import android.text.TextUtils;

import com.quadatro.viva.R;

public class PlaybackCallback implements DownloadCallback {

    public final PlaybackRunnable runnable;

    public PlaybackCallback(PlaybackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(Object result) {
        // The result must be a Boolean; it is cast and unboxed directly.
        handleResult((Boolean) result);
    }

    public void handleResult(Boolean hasSucceeded) {
        if (hasSucceeded) {
            MessengerAdapter conversation = runnable.conversation;
            int messageType = this.runnable.message.getType2();

            if ((messageType == 6 || messageType == 46)
                    && conversation.autoScrollEnabled
                    && this.runnable.message.getMessageId() == MessengerAdapter.getLastSeenId(conversation)) {

                // Holders are recycled, so the icon changes only when the holder's tag still names
                // this message.
                boolean isViewingCurrentMessage = this.runnable.holder != null
                        && this.runnable.holder.playPauseButton.getTag() instanceof MessengerAdapter.MessageTag
                        && ((MessengerAdapter.MessageTag) this.runnable.holder.playPauseButton.getTag()).message.getMessageId() == this.runnable.message.getMessageId();

                if (isViewingCurrentMessage) {
                    this.runnable.holder.playPauseButton.setImageResource(R.drawable.inline_audio_pause);
                }

                conversation.autoScrollEnabled = false;

                if (!MessengerAdapter.isPaused(conversation) && conversation.player.isPlaying()) {
                    try {
                        MessengerAdapter.setPendingMessageId(conversation, MessengerAdapter.getContactId(conversation));
                        // The retry runnable reads currentIndex when it runs 25 ms later, after
                        // the assignment below has already set it to lastOffset.
                        if (conversation.currentIndex != conversation.lastOffset) {
                            PlaybackRetryRunnable retryDelay = new PlaybackRetryRunnable(this);
                            MessengerAdapter.getAudioHandler(conversation).postDelayed(retryDelay, 25L);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                conversation.currentIndex = conversation.lastOffset;

                String messageBody = this.runnable.message.getBody();
                String[] messageParts = messageBody.split("[\\\\]");
                // A body "a.ogg" followed by a backslash and an id plays "a.ogg"; a body with no
                // backslash is used whole, and nothing plays if the resolved path is empty.
                String audioPath = messageParts.length > 1 ? messageParts[0] : messageBody;
                String resolvedPath = conversation.resolveFilePath(audioPath, this.runnable.message.getType2());

                if (!TextUtils.isEmpty(resolvedPath)) {
                    if (isViewingCurrentMessage) {
                        this.runnable.holder.playPauseButton.setImageResource(R.drawable.inline_audio_pause);
                        this.runnable.holder.seekController.loadWaveform(resolvedPath);
                    }

                    conversation.playAudio(resolvedPath, this.runnable.message.getMessageId());
                }
            }
        }
    }

}
