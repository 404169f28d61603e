/*
 * Starts the download of an audio message before playback, with a PlaybackCallback that plays it
 * on success, and switches the holder, if there is one, into progress mode.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

import com.quadatro.viva.objects.ChatMessage;

public class PlaybackRunnable implements Runnable {

    public final MessengerAdapter conversation;
    public final AudioMessageViewHolder holder;
    public final ChatMessage message;
    public final String filePath;

    public PlaybackRunnable(MessengerAdapter conversation, AudioMessageViewHolder holder, ChatMessage message, String filePath) {
        this.conversation = conversation;
        this.holder = holder;
        this.message = message;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        FileDownloadTask downloadTask = new FileDownloadTask(MessengerAdapter.getContext(conversation), this.holder, this.message);
        PlaybackCallback playbackCallback = new PlaybackCallback(this);
        downloadTask.setCallback(playbackCallback);
        // The task gets the file path, the timestamp and the conversation id as strings, and is
        // put in runningTasks under the message id after it starts.
        downloadTask.start(filePath, "" + this.message.getTimestamp(), "" + this.message.getConversationId());
        FileDownloadTask.runningTasks.put(this.message.getMessageId(), downloadTask);
        if (holder != null) {
            if (holder.retryButton != null) {
                holder.retryButton.setVisibility(View.GONE);
            }
            // The bar's maximum is the message's TTL cast to int rather than 100, and it restarts
            // from zero with the play button hidden.
            holder.uploadProgress.setMax((int) message.getTtl());
            holder.uploadProgress.setProgress(0);
            holder.uploadProgress.setVisibility(View.VISIBLE);
            if (holder.bubbleIcon != null) {
                holder.bubbleIcon.setVisibility(View.VISIBLE);
            }if (holder.playPauseButton != null) {
                holder.playPauseButton.setVisibility(View.GONE);
            }
        }
    }
}
