package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.customcontrols.ImageViewHandleChangeVisibility;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.Message2;

import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import app.media.AudioPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimerTask;

import format.FileSizeFormatter;
import le.u_2;

import r.h_2;

/**
 * List adapter for chat messages. It also handles row clicks and proximity sensor events, so the
 * speaker and earpiece can switch while a voice note plays.
 */
public class MessengerAdapter extends BaseAdapter
        implements View.OnClickListener, SensorEventListener {

    public LayoutInflater inflater;

    public ArrayList items;
    public ArrayList messages;
    public HashMap contactMap;
    public MessengerActivityBase chatFragment;

    public Context context;
    public long accountId;

    public int count = 0;

    public int lastIndex;
    public int anchorIndex = 0;
    public int viewType;

    public String chatTitle;
    public String senderName;

    public h_2 mediaCache = new h_2();

    /**
     * Static, so every adapter instance shares one long-pressed view.
     */
    public static View lastLongPressedView = null;
    public HashSet expandedIds = new HashSet<>();
    public HashMap idMap = new HashMap<>();

    public AudioPlayer player;

    /**
     * -1 means nothing is playing. stopPlayback sets it back to -1, and bindData compares each
     * row's message id against it.
     */
    public long playingId = -1L;
    public long pendingId = -1L;

    public int currentIndex = 0;
    public int lastOffset = 0;
    public boolean autoPlay;
    public boolean paused;
    public boolean autoScroll = true;
    public int pendingScrollPos = 0;

    public int iconWidth;
    public int avatarSize;
    /**
     * An empty string means no file is loaded. stopPlayback clears it after resetting the row.
     */
    public String currentFilePath = "";

    public SimpleDateFormat timeFormat;

    /**
     * Both handlers use the looper of the thread that builds the adapter. ExpiryTask posts its
     * list work through audioHandler instead of touching views from its own thread.
     */
    public Handler timerHandler = new Handler();
    public Handler audioHandler = new Handler();

    public boolean isUpdatePending = false;
    public PowerManager.WakeLock wakeLock;

    public Sensor proximitySensor;

    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * The same -1 sentinel that playingId and pendingId use.
     */
    public static long NO_ID = -1L;

    @Override
    public int getViewTypeCount() {
        // getItemViewType must return values from 0 to 13, or the ListView's recycler fails.
        return 14;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the ListView that some rows may be disabled, so it asks isEnabled for each
        // position.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so with stable ids the list keeps a row's identity only while items
        // keep their order.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * @return true if running on a device with Android version before Marshmallow.
     */
    public final boolean isPreMarshmallow() {
        final int MARSHMALLOW_API_LEVEL = Build.VERSION_CODES.M;
        int currentSdkVersion = Build.VERSION.SDK_INT;

        if (currentSdkVersion < MARSHMALLOW_API_LEVEL) {
            return true;
        }

        return false;
    }

    public static class MessageTag {
        public Message2 message;
        public AudioMessageViewHolder holder;
        public int kind;
        public String text;

        public MessageTag(Message2 msg, AudioMessageViewHolder holder) {
            this.message = msg;
            this.holder = holder;
        }
        public MessageTag setKind(int kind) {
            this.kind = kind;
            return this;
        }
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
        public int getKind() {
            return kind;
        }
    }

    /**
     * Stores the list's first visible position and its top offset so the
     * chat screen can restore the scroll state.
     */
    public void saveScrollPosition() {
        MessengerActivityBase fragment = chatFragment;
        fragment.setScrollPosition(fragment.getListView().getFirstVisiblePosition());
        View firstChild = chatFragment.getListView().getChildAt(0);
        // Padding is subtracted so that restoring to this offset puts the row at the same pixel.
        // For example, a child top of 40 with padding 16 saves 24. With no child on screen the
        // offset is 0.
        chatFragment.setScrollOffset(firstChild != null ? firstChild.getTop() - chatFragment.getListView().getPaddingTop() : 0);
        chatFragment.setRestoreScroll(true);
    }

    /**
     * Called when playback finishes: resets the row of the finished item and
     * the playback state, then continues with the next voice note if the
     * previous item is one.
     */
    public final void stopPlayback(MediaPlayer player, MediaPlayer mediaPlayer2) {
        try {
            // The sensor is dropped first, so proximity can no longer switch the speaker once
            // playback has ended.
            unregisterSensor();
            // The row reset uses currentIndex and playingId before they are cleared below.
            resetProgressView(currentIndex, playingId);
            updatePlaybackSpeed(currentIndex, playingId, false);
            currentFilePath = "";
            player.reset();
        } catch (Exception e) {
            // If any reset step throws, the player is rebuilt and the list redrawn. The ids below
            // are cleared either way.
            this.initMediaPlayer();
            notifyDataSetChanged();
        }
        playingId = -1L;
        pendingId = -1L;
        lastOffset = 0;
        // Playback continues only when the item at currentIndex - 1 is a type 6 message.
        Message2 previousItem = getItem(currentIndex - 1);
        if (previousItem != null && previousItem.getType2() == 6) {
            playNextVoiceNote();
        }
    }

    public final boolean isRestricted(Message2 message) {
        // Restricted when the version is 3, when the device is offline or roaming, or when an
        // earlier upload of this message id failed.
        if (message.getVersion() == 3 || !AppUtils.isOnlineNotRoaming(this.context) || FileUploadTask.failedMessageIds.contains(message.getMessageId())) {
            return true;
        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!AppUtils.isProximitySensorEnabled()) {
            return;
        }
        // A reading above 0 means nothing is near the sensor, so the lock is released. A reading
        // of 0 acquires it.
        if (event.values[0] > 0.0) {
            releaseProximityLock();
        } else {
            acquireProximityLock();
        }
        // Sensor.TYPE_PROXIMITY: switch between speaker and earpiece while playing
        if (event.sensor.getType() == 8 && !isSpeakerLocked() && player.isPlaying()) {
            float distance = event.values[0];
            if (distance == 0.0F) {
                // autoScroll doubles as the speaker state here: true while audio goes to the
                // speakerphone. The synchronized check and flip switch the route once per change,
                // and never while a wired headset is in.
                synchronized (this) {
                    if (autoScroll && !chatFragment.getAudioManager().isWiredHeadsetOn()) {
                        setSpeakerphoneOn(false);
                        autoScroll = false;
                    }
                }
            } else if (distance > 0.0F) {
                synchronized (this) {
                    if (!autoScroll && !chatFragment.getAudioManager().isWiredHeadsetOn()) {
                        setSpeakerphoneOn(true);
                        autoScroll = true;
                    }
                }
            }
        }
    }

    /**
     * Timer task that expires secret messages and refreshes the remaining
     * time shown for the ones still alive.
     */
    public class ExpiryTask extends TimerTask {


        public ExpiryTask() {
        }

        @Override
        public void run() {
            String extStorPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (mediaCache == null || mediaCache.h()) {
                notifyReady(MessengerAdapter.this);
                return;
            }
            for (int i = 0; i < mediaCache.l(); i++) {
                final int key = mediaCache.i(i);
                final Message2 message = (Message2) mediaCache.e(key);
                // getLastSync is the lifetime in seconds and getExpiresAt the start time in
                // milliseconds. A value of 0 or less drops the key without expiring the message.
                if (message.getLastSync() > 0) {
                    long nowTime = new Date().getTime();
                    long expireTime = message.getExpiresAt();
                    long diff = nowTime - expireTime;
                    // Start 1,000,000 ms, lifetime 30 s, now 1,031,000 ms: diff 31,000 > 30,000,
                    // so the message expires.
                    if (diff > (message.getLastSync() * 1000L)) {
                        // Both fields become -1 so the lastSync > 0 test can never expire this
                        // message again.
                        message.setExpiresAt(-1L);
                        message.setLastSync(-1L);
                        if (AppUtils.isMediaType(message.getType2()) || message.getDirection() == 1) {
                            try {
                                String attachment = message.getBody();
                                // The body may hold several backslash-separated parts. The path is
                                // the first part.
                                String[] items = attachment.split("[\\\\]");
                                if (items.length > 1) {
                                    attachment = items[0];
                                }
                                File file = null;
                                // Paths already under external storage are used as they are.
                                // Anything else is resolved to the cached media file for that
                                // type.
                                if (attachment.contains(extStorPath)) {
                                    file = new File(attachment);
                                } else {
                                    file = AppUtils.getCachedMediaFile(getContext(MessengerAdapter.this), attachment, message.getType2());
                                }
                                file.deleteOnExit();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }

                        // Expired messages keep their row but show the expired text as type 2. The
                        // change is saved to the repository.
                        message.setBody(getContext(MessengerAdapter.this).getString(R.string.msg_message_expired));
                        message.setType(2);
                        ChatRepository.getInstance(getContext(MessengerAdapter.this)).updateMessageDetails(message);
                        mediaCache.k(key);
                        getAudioHandler(MessengerAdapter.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getActivity(MessengerAdapter.this).getConversationState().notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Integer division truncates. Start 1,000,000 ms, now 1,029,500 ms,
                        // lifetime 30 s: 30 - 29 = 1 second left.
                        final long secondsLeftToExpired = message.getLastSync() - ((new Date().getTime() - message.getExpiresAt()) / 1000L);
                        getAudioHandler(MessengerAdapter.this).post(new Runnable() {
                            @Override
                            public void run() {
                                // Key 7 with first visible 5 and one header gives child 7 - (5 -
                                // 1) = 3. A row that is not on screen gives null and is skipped.
                                int firstVisiblePosition = getActivity(MessengerAdapter.this).getListView().getFirstVisiblePosition() - getActivity(MessengerAdapter.this).getListView().getHeaderViewsCount();
                                View view = getActivity(MessengerAdapter.this).getListView().getChildAt(key - firstVisiblePosition);
                                if (view != null) {
                                    AppCompatTextView tvTime = (AppCompatTextView) view.findViewById(R.id.tvSecretTime);
                                    if (tvTime != null) {
                                        // Shown as elapsed time, for example 75 seconds as
                                        // "01:15".
                                        tvTime.setText(DateUtils.formatElapsedTime(secondsLeftToExpired));
                                        tvTime.invalidate();
                                        tvTime.requestLayout();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    mediaCache.k(key);
                }
            }
            if (mediaCache.h()) {
                notifyReady(MessengerAdapter.this);
            }
        }
    }

    public class BitmapSaveTarget implements le.d0_2 {

        public String cachedFileName;

        public BitmapSaveTarget(String cachedFileName) {
            this.cachedFileName = cachedFileName;
        }


        @Override
        public void b(Drawable placeHolderDrawable) {

        }

        @Override
        public void c(Bitmap bitmap, u_2.e_2 loadedFrom) {
            // A null bitmap saves nothing and leaves the list as it is. Otherwise the JPEG goes
            // under the thumbs path and the list refreshes so rows can use it.
            if (bitmap != null) {
                try {
                    AppUtils.saveJpeg(bitmap, VivaAppManager.getInstance(getContext(MessengerAdapter.this)).getMediaThumbPath() + "/" + cachedFileName, false);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                getActivity(MessengerAdapter.this).refreshList();
            }
        }

        @Override
        public void a(Exception ex, Drawable errorDrawable) {

        }
    }

    public final void refreshSpeedLabel(AudioMessageViewHolder audioHolder, View view) {
        AudioPlayer currentPlayer = player;
        if (currentPlayer != null) {
            // Each call advances the speed and shows the returned value. 1.5f shows "1.5x" and
            // 2.0f shows "2.0x". Nothing happens without a player.
            float playbackSpeed = currentPlayer.cycleSpeed();
            audioHolder.infoText.setText(String.valueOf(playbackSpeed).concat("x"));
        }
    }

    public final void bindSpeedLabel(AudioMessageViewHolder audioHolder, View infoText) {
        AudioPlayer currentPlayer = player;
        if (currentPlayer != null) {
            float playbackSpeed = currentPlayer.cycleSpeed();
            audioHolder.infoText.setText(String.valueOf(playbackSpeed).concat("x"));
        }
    }

    /**
     * The listener removes itself after the first VISIBLE, so state 2 is applied only once.
     */
    public final void onPlayButtonVisibilityChanged(AudioMessageViewHolder holder, ImageViewHandleChangeVisibility view, int visibility) {
        if (visibility == View.VISIBLE) {
            setHolderState(2, holder);
            view.setOnVisibilityChangedListener(null);
        }
    }

    public final void bindData(final Message2 message, final AudioMessageViewHolder audioHolder) {

        // Rows are recycled, so every optional view starts hidden. The branches below only turn
        // back on what they need.
        audioHolder.uploadProgress.setVisibility(View.GONE);
        audioHolder.bubbleIcon.setVisibility(View.GONE);
        audioHolder.uploadProgress.setIndeterminate(false);
        audioHolder.playPauseButton.setVisibility(View.GONE);
        audioHolder.playPauseButton.setOnClickListener(this);
        audioHolder.infoText.setOnClickListener(view -> bindSpeedLabel(audioHolder, view));
        if (message.getType2() == 6) {
            // Contact photo requested from the server
            String finalVideoLoaded = chatTitle + "/" +
                    "?USERNAME=TLPHttpClient" +
                    "&PASSWORD=" + "PASSWORD_PLACEHOLDER" +
                    "&COMMAND_ID=CP" +
                    "&REQUESTED=" + Math.abs(message.getConversationId()) +
                    "&CLIENT_ID=" + UserSession.getClientId(context) +
                    "&t=" + chatFragment.getConversation().imageVersion;

            ImageLoaderHolder.getInstance().q(finalVideoLoaded)
                    .s(MessengerMainActivity.avatarTransformation)
                    .p(R.drawable.contact)
                    .e(R.drawable.contact)
                    .k(audioHolder.thumbnailImage);

            audioHolder.forwardIcon.setVisibility(View.GONE);
            audioHolder.thumbnailImage.setVisibility(View.VISIBLE);
        } else {
            audioHolder.forwardIcon.setVisibility(View.VISIBLE);
            audioHolder.thumbnailImage.setVisibility(View.GONE);
        }

        String time = AppUtils.formatTime(context, message.getCreatedAt());

        // The body is kept as the content description because the waveform lookup below reads the
        // path from it.
        audioHolder.playPauseButton.setContentDescription(message.getBody());
        audioHolder.bubbleIcon.setOnClickListener(this);
        MessageTag retTag = new MessageTag(message, audioHolder);
        retTag.setKind(4);
        audioHolder.bubbleIcon.setTag(retTag);

        // Only version 2 keeps the seek bar state here. The default branch re-enables it for
        // playable rows.
        if (message.getVersion() != 2) {
            audioHolder.seekController.setProgressValue(0);
            audioHolder.seekController.setEnabledState(false);
            audioHolder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
        }

        String postLabel = "";
        // getSequence holds the duration. The label's tag keeps the same text as the label.
        if (message.getSequence() > 0) {
            postLabel = formatDuration(message.getSequence());
            audioHolder.labelText.setText(postLabel);
            audioHolder.labelText.setTag(postLabel);
        } else {
            audioHolder.labelText.setText("");
            audioHolder.labelText.setTag("");
        }

        try {
            String filePath = resolveFilePath(audioHolder.playPauseButton.getContentDescription().toString(), message.getType2());
            audioHolder.seekController.loadWaveform(filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the path lookup fails, a null waveform lets the row still bind.
            audioHolder.seekController.loadWaveform(null);
        }

        switch (message.getVersion()) {
            case 1: {
                audioHolder.playPauseButton.setVisibility(View.VISIBLE);

                audioHolder.playPauseButton.setOnClickListener(this);
                MessageTag ret = new MessageTag(message, audioHolder);
                // Kind 2 marks a row that still needs its file. The default branch uses kind 1 for
                // playable rows.
                ret.setKind(2);
                audioHolder.playPauseButton.setTag(ret);
                if (message.getType2() == 6) {
                    audioHolder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
                } else {
                    audioHolder.playPauseButton.setImageResource(R.drawable.inline_audio_download);
                    long vDuration = 0;
                    vDuration = message.getTtl();
                    String fileSize = "";
                    // getTtl is passed to the size formatter. A value of 0 or less leaves the
                    // label blank.
                    if (vDuration > 0) {
                        fileSize = FileSizeFormatter.formatSize(vDuration);
                    }
                    audioHolder.labelText.setText(fileSize);
                }

                AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
                break;
            }
            case 3:
            case 5: {
                // Same binding as version 1, but only when canPlayItem allows it. Otherwise the
                // row shows as unavailable.
                if (canPlayItem(message)) {
                    audioHolder.uploadProgress.setVisibility(View.GONE);
                    audioHolder.playPauseButton.setVisibility(View.VISIBLE);

                    audioHolder.playPauseButton.setOnClickListener(this);
                    MessageTag ret = new MessageTag(message, audioHolder);
                    ret.setKind(2);
                    audioHolder.playPauseButton.setTag(ret);
                    if (message.getType2() == 6) {
                        audioHolder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
                    } else {
                        audioHolder.playPauseButton.setImageResource(R.drawable.inline_audio_download);
                        long vDuration = 0;
                        vDuration = message.getTtl();
                        String fileSize = "";
                        if (vDuration > 0) {
                            fileSize = FileSizeFormatter.formatSize(vDuration);
                        }
                        audioHolder.labelText.setText(fileSize);
                    }

                    AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
                } else {
                    bindUnavailableMedia(message, audioHolder);
                }
                break;
            }
            case 4: {
                audioHolder.uploadProgress.setVisibility(View.VISIBLE);
                audioHolder.bubbleIcon.setVisibility(View.VISIBLE);
                trackUpload(message);
                break;
            }
            default: {
                audioHolder.seekController.setEnabledState(true);
                audioHolder.seekController.setChangeListener(audioListener);
                audioHolder.seekController.setTag(message.getMessageId());
                audioHolder.playPauseButton.setVisibility(View.VISIBLE);

                // A duration is measured only when none is stored. A positive result is saved, so
                // later binds skip the lookup.
                if (TextUtils.isEmpty(postLabel)) {
                    long vDuraion = getMediaDuration(message.getBody(), message.getType2());
                    if (vDuraion > 0) {
                        postLabel = formatDuration(vDuraion);
                        message.setSequence(vDuraion);
                        ChatRepository.getInstance(context).updateMediaDuration(message);
                    }
                }

                // Only the row now playing keeps its progress. Every other row goes back to the
                // start with the play icon.
                if (playingId == message.getMessageId()) {
                    audioHolder.labelText.setTag(postLabel);
                    updateAudioRow(audioHolder);
                } else {
                    audioHolder.seekController.setProgressValue(0);
                    audioHolder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
                    audioHolder.labelText.setText(postLabel);
                    audioHolder.labelText.setTag(postLabel);
                }

                updateSpeedLabel(message.getMessageId(), audioHolder);
                MessageTag ret = new MessageTag(message, audioHolder);
                ret.setKind(1);
                audioHolder.playPauseButton.setTag(ret);
                audioHolder.playPauseButton.setOnClickListener(this);
                audioHolder.playPauseButton.setContentDescription(message.getBody());
                break;
            }
        }

        // Flipped after the icon is set, so right-to-left layouts mirror the final image.
        AppUtils.flipForRtl(audioHolder.playPauseButton);
        bindStarLabel(message, audioHolder, time);

    }

    /**
     * Starts downloading the attachment of a media message when storage is
     * accessible and no transfer for it is running yet.
     */
    public final void loadMediaInto(final Message2 message,
                                    final AudioMessageViewHolder holder) {
        // Only media types with storage access can start a transfer.
        if (!AppUtils.isMediaType(message.getType2()) || !AppPermissions.canAccessStorage(context))
            return;

        final Runnable runLoadMedia = new Runnable() {
            @Override
            public void run() {
                FileUploadTask uploadListener = new FileUploadTask(getContext(MessengerAdapter.this), message, holder);
                uploadListener.start();
                FileUploadTask.activeTasks.put(message.getMessageId(), uploadListener);
            }
        };

        switch (message.getType2()) {
            case 6:
            case 46:
                // activeTasks is keyed by message id, so a message never starts a second transfer
                // while one is listed.
                if (FileUploadTask.activeTasks.containsKey(message.getMessageId()))
                    return;

                // Delivery state 6 is reset to 0 and saved before the retry starts.
                if (message.getDeliveryState() == 6) {
                    message.setDeliveryState(0);
                    VivaAppManager.getInstance(context).updateMessage(message);
                }
                // Version 5 rows show progress at once, before the task reports any.
                if (message.getVersion() == 5) {
                    holder.uploadProgress.setVisibility(View.VISIBLE);
                    holder.bubbleIcon.setVisibility(View.VISIBLE);
                }
                runLoadMedia.run();
                break;
            case 5:
            case 16:
            case 42:
            case 64:
                if (FileUploadTask.activeTasks.containsKey(message.getMessageId()))
                    return;
                if (message.getVersion() == 5) {
                    holder.bubbleFrame.setVisibility(View.VISIBLE);
                    holder.uploadProgress.setVisibility(View.VISIBLE);
                    holder.bubbleIcon.setVisibility(View.VISIBLE);
                }
                runLoadMedia.run();
                break;
            // Other types start nothing.
            default:
                break;
        }
    }

}
