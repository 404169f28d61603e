/*
 * Starts playback of a downloaded audio file, but only when the download succeeded, auto-play is
 * pending and the message is still the adapter's selected one. It reads the adapter, view holder
 * and message from the DownloadStartRunnable that started the download. It clears the adapter's
 * auto-play flag and may post a ResumePlaybackRunnable to reset the row that was playing before.
 * It then resolves the local path and calls playAudio.
 */
package com.quadatro.viva.activities.messenger;

import android.text.TextUtils;

import com.quadatro.viva.R;

public class AudioPlaybackCallback implements DownloadCallback {
    public final DownloadStartRunnable download;

    public AudioPlaybackCallback(DownloadStartRunnable download) {
        this.download = download;
    }

    @Override
    public void onResult(Object result) {
        // The result is cast to Boolean, so any other type throws ClassCastException, and a null
        // result throws when it is unboxed at the success test.
        handleDownloadResult((Boolean) result);
    }

    public void handleDownloadResult(Boolean success) {
        if (success) {
            int type = download.message.getType2();
            if ((type == 6 || type == 46) && download.adapter.autoPlayRequested) {
                if (download.message.getMessageId() == ChatMessageAdapter2.getSelectedMessageId(download.adapter)) {
                    // Holders are recycled, so the play button's tag is compared with this
                    // message's id; if the row now shows another message, its views are left
                    // alone.
                    boolean sameView = download.holder != null
                            && download.holder.playPauseButton.getTag() instanceof ChatMessageAdapter2.ChatItemTag
                            && ((ChatMessageAdapter2.ChatItemTag) download.holder.playPauseButton.getTag()).message.getMessageId() == download.message.getMessageId();
                    if (sameView) {
                        download.holder.playPauseButton.setImageResource(R.drawable.inline_audio_pause);
                    }
                    // Cleared before playback starts, so a later download result does not start
                    // playback a second time.
                    download.adapter.autoPlayRequested = false;
                    if (!ChatMessageAdapter2.isPlayerReleased(download.adapter) && download.adapter.audioPlayer.isReady()) {
                        try {
                            ChatMessageAdapter2.setSavedPosition(download.adapter, ChatMessageAdapter2.getPlayingMessageId(download.adapter));
                            // The old row is reset 25 ms later only when a different row was
                            // playing; selecting the same row again posts nothing.
                            if (download.adapter.playingPosition != download.adapter.selectedPosition) {
                                ChatMessageAdapter2.getProgressHandler(download.adapter).postDelayed(new ResumePlaybackRunnable(this), 25);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    download.adapter.playingPosition = download.adapter.selectedPosition;
                    // A body such as "a.ogg\42" yields "a.ogg" as the path, and a body with no
                    // backslash is used whole.
                    String[] split = download.message.getBody().split("[\\\\]");
                    final String strPath = split.length > 1 ? split[0] : download.message.getBody();
                    final String path = download.adapter.resolveMediaPath(strPath, download.message.getType2());
                    // An empty resolved path skips playback, but playingPosition has already been
                    // moved to selectedPosition.
                    if (!TextUtils.isEmpty(path)) {
                        if (sameView) {
                            download.holder.playPauseButton.setImageResource(R.drawable.inline_audio_pause);
                            if (download.holder.seekController != null) {
                                download.holder.seekController.setSource(path);
                            }
                        }
                        download.adapter.playAudio(path, download.message.getMessageId());
                    }
                }
            }
        }
    }
}
