/*
 * A Runnable that starts fetching an audio message's file and switches its row into a
 * download-progress state. The outcome of the download goes to PlaybackResultListener, which may
 * then play the file.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

import com.quadatro.viva.objects.Message2;

public class AudioPlayTask implements Runnable {
    public final MessageListAdapter adapter;
    public final MessageListAdapter.ChatViewHolder holder;
    public final Message2 message;
    public final String path;

    public AudioPlayTask(MessageListAdapter adapter, MessageListAdapter.ChatViewHolder holder, Message2 message, String path) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
        this.path = path;
    }

    @Override
    public void run() {
        FileDownloadTask downloadTask = new FileDownloadTask(adapter.context, holder, message);
        downloadTask.setCallback(new PlaybackResultListener(this));
        // The timestamp and the conversation id are passed as decimal strings. The task is then
        // registered in FileDownloadTask.runningTasks, keyed by the message id.
        downloadTask.start(path, "" + message.getTimestamp(), "" + message.getConversationId());
        FileDownloadTask.runningTasks.put(message.getMessageId(), downloadTask);
        // A null holder still lets the download run; only the UI changes are skipped. The progress
        // bar's maximum is the message TTL cast to int.
        if (holder != null) {
            if (holder.viewButton != null) holder.viewButton.setVisibility(View.GONE);
            holder.progressBar.setMax((int) message.getTtl());
            holder.progressBar.setProgress(0);
            holder.progressBar.setVisibility(View.VISIBLE);
            if (holder.cancelProgress != null) holder.cancelProgress.setVisibility(View.VISIBLE);
            if (holder.playButton != null) holder.playButton.setVisibility(View.GONE);
        }
    }
}
