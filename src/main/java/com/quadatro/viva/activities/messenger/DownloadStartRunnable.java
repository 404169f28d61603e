/*
 * Starts a FileDownloadTask for an audio message and switches the row's view holder to show
 * download progress. It attaches an AudioPlaybackCallback that refers back to this runnable, so
 * that the callback can reach the same adapter, holder and message when the download ends. The
 * task is also registered in FileDownloadTask.runningTasks under the message id.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;
import android.widget.ImageView;

import com.quadatro.viva.objects.ChatMessage;

public class DownloadStartRunnable implements Runnable {
    public final ChatMessageAdapter2 adapter;
    public final AudioMessageViewHolder holder;
    public final ChatMessage message;
    public final String localPath;

    public DownloadStartRunnable(ChatMessageAdapter2 adapter, AudioMessageViewHolder holder, ChatMessage message, String localPath) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
        this.localPath = localPath;
    }

    @Override
    public void run() {
        FileDownloadTask downloadTask = new FileDownloadTask(ChatMessageAdapter2.getContext(adapter), holder, message);
        downloadTask.setCallback(new AudioPlaybackCallback(this));
        // params[0] is the target file, params[1] is only stored by the task as sourceUrl, and
        // params[2] is the sender id used when the body holds no backslash.
        downloadTask.start(localPath, "" + message.getTimestamp(), "" + message.getParentId());
        FileDownloadTask.runningTasks.put(message.getMessageId(), downloadTask);
        if (holder != null) {
            if (holder.retryButton != null) holder.retryButton.setVisibility(View.GONE);
            // The bar's maximum is the message's getTtl value, the same value FileDownloadTask
            // compares with the response's content length.
            holder.uploadProgress.setMax((int) message.getTtl());
            holder.uploadProgress.setProgress(0);
            holder.uploadProgress.setVisibility(View.VISIBLE);
            if (holder.bubbleIcon != null) holder.bubbleIcon.setVisibility(View.VISIBLE);
            if (holder.playPauseButton != null) holder.playPauseButton.setVisibility(View.GONE);
        }
    }
}
