/*
 * Backs the chat screen's message list: a RecyclerView adapter that draws text, voice, audio,
 * photo, video, file, GIF, location, contact-card and system messages, with a header row at
 * position 0. bindMessageView splits each row by direction and type into the bind methods, and the
 * nested holder turns clicks into actions read from a MessageTag on the clicked view. Inline audio
 * is shared adapter state: one player, the playing message id and row, a handler loop moving the
 * seek bar, and sensor and headset hooks that switch speaker and earpiece. The constructor
 * registers receivers, which releaseAudio or unregisterReceivers must later remove.
 */
package com.quadatro.viva.activities.messenger;

import android.app.AlertDialog;
import androidx.collection.LongSparseArray;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Target;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.customcontrols.ImageViewHandleChangeVisibility;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.globaltools.PermissionHelper;
import com.quadatro.viva.globaltools.TaggedLocation;
import com.quadatro.viva.model.ContactIdentifier;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;





import app.image.ImageLoaderHolder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;



import app.media.AudioPlayer;

import app.data.ChatRepository;

/**
 * The adapter is also the proximity sensor listener (onSensorChanged), which is how holding the
 * phone to the ear during playback moves sound to the earpiece.
 */
public class MessageListAdapter extends RecyclerView.Adapter implements SensorEventListener {
    /**
     * Static, so shared by every adapter instance; loadUnreadState sets it to the number of rows
     * of this account whose message status is 4.
     */
    public static int unreadCount;
    /**
     * Local id of the oldest unread message, or -1 when none; bindMessageView shows the "new
     * messages" divider on the row with this id. It is static and loadUnreadState writes it only
     * when a row is found, so a value set for an earlier chat stays until overwritten.
     */
    public static long firstUnreadMessageId = -1L;
    /**
     * Last position passed to toggleSelectedPosition or markSelectedPosition.
     */
    public static int lastSelectedPosition = -1;
    /**
     * The one player shared by all audio rows; null until createPlayer runs, and isPlayerIdle
     * treats null or an empty wrapper as idle, so every player call is guarded by that check.
     */
    public AudioPlayer inAudioPlayer;
    public long savedMessageId;
    public int gifSeekPosition;
    /**
     * True while a reply jump scrolls to and flashes its target; row clicks and long clicks are
     * ignored until resetScrollRunnable clears it.
     */
    public boolean scrollLocked;
    /**
     * At most one wake lock is held: both acquire methods release the previous lock before
     * creating a new one.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Guards unregisterReceivers so unregistering twice does not throw on the context.
     */
    public boolean receiverRegistered;
    /**
     * Adapter positions map one-to-one to indexes here; whatever sits at index 0 is drawn as the
     * header row, so addMessages inserts after it.
     */
    public ArrayList messages = new ArrayList<>();
    /**
     * True when sound should go to the loudspeaker; playAudioFile sets it to the opposite of the
     * wired-headset state, and the sensor and headset handlers flip it.
     */
    public boolean speakerEnabled = true;
    /**
     * File path of the clip loaded in the player, kept so setAudioOutput can rebuild the player on
     * the same file.
     */
    public String audioPath = "";
    /**
     * Local id of the message being played, or -1 when nothing is playing.
     */
    public long playingMessageId = -1L;
    public long lastPlayedMessageId = -1L;
    /**
     * Adapter position of the audio row being played; the progress loop falls back to it when
     * messageIdToPosition has no entry for the playing id.
     */
    public int currentPosition = 0;
    public int clickedPosition = 0;
    /**
     * Set together with clickedPosition and lastPlayedMessageId when playback is requested for a
     * voice note that first has to be downloaded.
     */
    public Boolean playRequested = Boolean.FALSE;
    /**
     * Created on the constructing thread's looper; it runs the audio progress loop and the
     * reply-jump timers.
     */
    public Handler uiHandler = new Handler();
    /**
     * False until the progress loop's first tick has set the seek bar maximum, duration and pause
     * icon for the current clip.
     */
    public boolean audioStarted = false;
    /**
     * Message id to the time in milliseconds of the last server thumbnail request, used by
     * loadThumbnail to allow one request per message every 30 seconds.
     */
    public LongSparseArray<Long> thumbRequestTimes = new LongSparseArray<>();
    /**
     * Resolved local audio path to its duration in milliseconds, filled by the progress loop once
     * the player reports a duration.
     */
    public HashMap audioDurations = new HashMap<>();
    public HashMap pendingDownloads = new HashMap<>();
    /**
     * Remembered so bindHeaderButtons can reapply the visibility each time the header row is
     * rebound after scrolling.
     */
    public int topBarVisibility = View.GONE;
    public int bottomBarVisibility = View.GONE;
    /**
     * Posted 1050 ms into a reply jump to end the click lock.
     */
    public Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollLocked = false;
        }
    };
    /**
     * Shared long-click listener for child views that take their own clicks (thumbnails, contact
     * buttons); it forwards to the owning row's holder so selection still works from them. It
     * returns false, so the event is reported as not consumed.
     */
    public View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            handleLongClick(view);
            return false;
        }
    };
    /**
     * Receives download progress broadcasts sent through LocalBroadcastManager with the download
     * task's action. Only broadcasts whose CONTACT_ID equals this chat's accountId are handled; a
     * missing PROGRESS extra becomes -1, which makes updateMessageProgress reload the message from
     * the database instead of moving a bar.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getLongExtra("CONTACT_ID", -1L) == accountId) {
                    long messageId = intent.getLongExtra("MESSAGE_ID", -1L);
                    int progress = intent.getIntExtra("PROGRESS", -1);
                    updateMessageProgress(messageId, progress);
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Reacts to wired headset plug changes while a clip is playing: plugging in routes sound away
     * from the speaker and drops the proximity listener, unplugging routes it back to the speaker.
     * State values other than 0 and 1 are ignored.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                if (state == 0 || state == 1) {
                    boolean plugged;
                    if (state == 1) {
                        plugged = true;
                    } else {
                        plugged = false;
                    }
                    // With nothing playing there is nothing to reroute; playAudioFile sets
                    // speakerEnabled afresh from the headset state on the next play.
                    if (playingMessageId != -1L) {
                        if (plugged) {
                            unregisterProximity();
                        }
                        setAudioOutput(!plugged);
                        speakerEnabled = !plugged;
                    }
                }
            }
        }
    };
    /**
     * A separate handler for reply-jump scrolls, so removeCallbacksAndMessages(null) on it clears
     * only pending scrolls and not the audio loop on uiHandler.
     */
    public Handler scrollHandler = new Handler();
    /**
     * Self-reposting loop that moves the playing row's seek bar and time text. It reposts only
     * inside the is-playing branch, so it ends by itself once the player is idle or paused;
     * startProgressUpdates starts it again.
     */
    public Runnable audioProgressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isPlayerIdle() && inAudioPlayer.isPlaying()) {
                    LinearLayoutManager layoutManager = chatActivity.layoutManager;
                    int progress = inAudioPlayer.getCurrentPosition();
                    // Last visible position minus the first one; a child index from 0 up to this
                    // value is on screen.
                    int visibleItemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int position = currentPosition;
                    int viewPosition = position - firstVisibleItem;
                    // The id map is preferred over currentPosition because it holds the position
                    // at which the playing message was last bound.
                    if (messageIdToPosition.containsKey(playingMessageId)) {
                        position = (Integer) messageIdToPosition.get(playingMessageId);
                        viewPosition = position - firstVisibleItem;
                    }
                    new StringBuilder().append("run: ").append(position);
                    // Default tick of one second; only the early-playback branch below shortens
                    // it.
                    long interval = 1000L;
                    if (viewPosition >= 0 && viewPosition <= visibleItemCount) {
                        try {
                            View child = layoutManager.getChildAt(viewPosition);
                            // The first tick for a clip prepares the row: seek bar maximum, the
                            // learned duration and the pause icon.
                            if (!audioStarted) {
                                ProgressBar seekBarAudio = (SeekBar) child.findViewById(R.id.sb_audio);
                                TextView textAudioProgress = (TextView) child.findViewById(R.id.tv_audioprogress);
                                ImageButton playAudio = (ImageButton) child.findViewById(R.id.play_audio);
                                int duration = inAudioPlayer.getDuration();
                                if (duration > 0) {
                                    try {
                                        // The play button's content description holds the message
                                        // text (the media path); resolved to a local path with
                                        // type 6, it becomes the key of the duration cache.
                                        String description = playAudio.getContentDescription().toString();
                                        String durationKey = resolveLocalPath(description, 6);
                                        // A duration is stored only when none is cached or the
                                        // cached one is 0; the formatted value also goes into the
                                        // text view's tag, which resetAudioProgressView shows
                                        // again when playback stops.
                                        if (!TextUtils.isEmpty(durationKey) && (!audioDurations.containsKey(durationKey)
                                                || ((Long) audioDurations.get(durationKey)).longValue() == 0L)) {
                                            long durationValue = duration;
                                            audioDurations.put(durationKey, durationValue);
                                            textAudioProgress.setTag(formatDuration(durationValue));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    seekBarAudio.setMax(duration);
                                }
                                seekBarAudio.setProgress(progress);
                                textAudioProgress.setText(formatDuration(progress));
                                playAudio.setImageResource(R.drawable.inline_audio_pause);
                                audioStarted = true;
                            } else if (progress >= 1100) {
                                ProgressBar seekBarAudio = (SeekBar) child.findViewById(R.id.sb_audio);
                                TextView textAudioProgress = (TextView) child.findViewById(R.id.tv_audioprogress);
                                seekBarAudio.setProgress(progress);
                                textAudioProgress.setText(formatDuration(progress));
                            } else {
                                // Before the 1100 ms mark the next tick waits exactly until it: at
                                // 400 ms played the loop waits 700 ms.
                                interval = 1100 - progress;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reposting happens even when the playing row is scrolled out of view, so
                    // updates resume when it comes back.
                    uiHandler.postDelayed(this, interval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Each audio seek bar carries its message id as its tag, set by the audio bind methods. Drags
     * by the user seek the player only on the row that is playing; any progress change on another
     * row, from the user or from code, forces that bar back to 0, so only the playing clip's bar
     * shows progress.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            long messageId = ((Number) seekBar.getTag()).longValue();
            if (fromUser && !isPlayerIdle() && playingMessageId == messageId) {
                inAudioPlayer.seekTo(progress);
            } else if (playingMessageId != messageId) {
                seekBar.setProgress(0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Must be the chat activity: the constructor casts it into chatActivity.
     */
    public Context context;
    public NewChatActivity chatActivity;
    public final LayoutInflater inflater;
    /**
     * Width from Display.getSize, the base for the text and bubble width limits.
     */
    public int screenWidth;
    /**
     * One twelfth of the display width in pixels.
     */
    public final int outerMargin;
    /**
     * One twenty-fourth of the display width in pixels.
     */
    public final int innerMargin;
    public final int sideSpacing;
    /**
     * Format of the date divider, in the device's default locale.
     */
    public SimpleDateFormat dateFormat;
    public String contactName;
    public long accountId;
    /**
     * Server address from the application object; the avatar and thumbnail request URLs start with
     * it.
     */
    public String baseUrl;
    /**
     * Message id to the adapter position it was last bound at; only media messages are added, by
     * bindMessageView, and entries stay until a later bind overwrites them.
     */
    public HashMap messageIdToPosition;
    /**
     * Checked before every sensor register and unregister call.
     */
    public boolean hasProximitySensor;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public PowerManager powerManager;
    /**
     * Selected adapter positions; bindMessageView activates a row only when its stored value is
     * true.
     */
    public final SparseBooleanArray selectedPositions;

    /**
     * Computes layout widths from the display, reads the server address, looks up the proximity
     * sensor and power manager, and registers the progress and headset receivers. No player is
     * built here; playAudioFile creates one on first use.
     */
    public MessageListAdapter(Context context, String contactName, long accountId) {
        this.context = context;
        // Any context other than the chat activity makes this cast throw.
        chatActivity = (NewChatActivity) context;
        inflater = LayoutInflater.from(context);
        Display defaultDisplay = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        Point size = new Point();
        defaultDisplay.getSize(size);
        screenWidth = size.x;
        int widthPixels = metrics.widthPixels;
        // On a 1080-pixel-wide display: outerMargin 90, innerMargin 45 and sideSpacing 45.
        outerMargin = widthPixels / 12;
        innerMargin = widthPixels / 24;
        sideSpacing = widthPixels / 24;
        dateFormat = new SimpleDateFormat("MMMM dd,yyyy", Locale.getDefault());
        this.contactName = contactName;
        this.accountId = accountId;
        baseUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
        messageIdToPosition = new HashMap<>();
        hasProximitySensor = this.context.getPackageManager().hasSystemFeature("android.hardware.sensor.proximity");
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // Registering here ties receivers to the context from construction on; releaseAudio or
        // unregisterReceivers has to remove them when the adapter is no longer used.
        registerReceivers();
        selectedPositions = new SparseBooleanArray();
    }

    /**
     * If a download task for this message is still running, asks it to publish its progress again
     * so a freshly bound row catches up instead of showing an empty bar.
     */
    private void refreshDownloadTask(Message2 message) {
        HashMap tasks = FileDownloadTask.runningTasks;
        if (tasks.containsKey(message.getId())) {
            ((FileDownloadTask) tasks.get(message.getId())).republishProgress();
        }
    }

    /**
     * Upload counterpart: a running upload task for the message republishes its progress for the
     * rebound row.
     */
    private void refreshUploadTask(Message2 message) {
        HashMap tasks = FileUploadTask.activeTasks;
        if (tasks.containsKey(message.getId())) {
            ((FileUploadTask) tasks.get(message.getId())).resendProgress();
        }
    }

    /**
     * Maps a message to the view type that onCreateViewHolder inflates: 1 sent text, 2 received
     * text, 3 and 4 sent and received audio, 5 and 6 sent and received media, 7 and 8 sent and
     * received contact, 9 system row. Direction 0 takes the first table and any other direction
     * the second.
     */
    private int resolveViewType(Message2 message) {
        int direction = message.getDirection();
        int type = message.getMessageType();
        if (direction == 0) {
            // outgoing
            switch (type) {
                case 5:
                case 7:
                case 16:
                case 42:
                case 64:
                    return 5;
                case 6:
                case 46:
                    return 3;
                case 20:
                    return 7;
                case 30:
                    return 9;
                default:
                    return 1;
            }
        }
        // incoming
        switch (type) {
            case 2:
                return 2;
            case 5:
            case 7:
            case 16:
            case 42:
            case 64:
                return 6;
            case 6:
            case 46:
                return 4;
            case 20:
                return 8;
            case 30:
            case 45:
            case 48:
            case 51:
            case 58:
            case 59:
            case 66:
                return 9;
            default:
                return 1;
        }
    }

    /**
     * Decides whether a bubble shows its time. The time is hidden only when a next row exists, has
     * the same direction and falls in the same minute, so a run shows the time once on its last
     * message: three outgoing messages at 10:01, 10:01 and 10:02 hide only the first. Position 0
     * and the last row always show it.
     */
    private boolean shouldShowTime(int position, Message2 message) {
        if (position == 0) {
            return true;
        }
        int nextPosition = position + 1;
        if (getMessageAt(nextPosition) == null) {
            return true;
        }
        Message2 nextMessage = getMessageAt(nextPosition);
        if (message.getDirection() != nextMessage.getDirection()) {
            return true;
        }
        return !AppUtils.isSameMinute(message.getCreatedAt(), nextMessage.getCreatedAt());
    }

    /**
     * Finds the row holder that owns a child view and passes the long click to it. Any exception
     * from the parent walk, such as a view no longer inside the list, is swallowed and the click
     * is dropped.
     */
    private void handleLongClick(View view) {
        ChatViewHolder holder = null;
        try {
            holder = findHolderForView(view);
        } catch (Throwable e) {
        }
        if (holder != null) {
            holder.onLongClick(view);
        }
    }

    /**
     * A download is left to the user, with a download button, when the media status is 3, when
     * AppUtils.isOnlineNotRoaming returns false, or when the id is in
     * FileUploadTask.failedMessageIds; otherwise the bind methods start the download themselves.
     */
    private boolean isManualDownloadRequired(Message2 message) {
        return message.getMediaStatus() == 3 || !AppUtils.isOnlineNotRoaming(context)
                || FileUploadTask.failedMessageIds.contains(message.getId());
    }

    /**
     * Callers check this before every call on inAudioPlayer.
     */
    public boolean isPlayerIdle() {
        AudioPlayer player = inAudioPlayer;
        return player == null || player.isPlayerNull();
    }

    /**
     * Binds system rows into the single group-edit text. Type 30 uses the credit-transfer strings
     * with contactName; 45 shows the user's credit text on the credit background; 48 and 59 show
     * the raw message; 66 shows a call entry that, on incoming rows, opens a group call; 51 shows
     * a missed-call line with the time; 58 shows the extra text. On 30 and 58, message status 0
     * uses the light primary color.
     */
    public final void bindSpecialMessage(final Message2 message, ChatViewHolder holder) {
        if (message.getMessageType() == 30) {
            if (message.getMessageStatus() == 0) {
                holder.groupEditText.setTextColor(this.context.getResources().getColor(R.color.primaryLightColor));
            } else {
                holder.groupEditText.setTextColor(this.context.getResources().getColor(R.color.primaryColor));
            }
            holder.groupEditText.setVisibility(View.VISIBLE);
            if (message.getDirection() == 0) {
                // An outgoing text is wrapped in the sent-credit string only when it contains at
                // least one digit and the extra value is not -2; otherwise it is shown as it is.
                if (message.getMessage().matches(".*\\d+.*") && message.getExtraLong() != -2L) {
                    holder.groupEditText.setText(this.context.getString(R.string.credit_transfer_sent, message.getMessage(), contactName));
                } else {
                    holder.groupEditText.setText(message.getMessage());
                }
            } else {
                holder.groupEditText.setText(this.context.getString(R.string.credit_transfer_received, message.getMessage(), contactName));
            }
        } else if (message.getMessageType() == 45) {
            holder.groupEditText.setVisibility(View.VISIBLE);
            holder.groupEditText.setBackgroundResource(R.drawable.credit_background);
            holder.groupEditText.setText(UserSession.getInstance(this.context).getCreditText());
        } else if (message.getMessageType() != 48 && message.getMessageType() != 59) {
            if (message.getMessageType() == 66) {
                holder.groupEditText.setVisibility(View.VISIBLE);
                if (message.getDirection() == 0) {
                    holder.groupEditText.setText(message.getMessage());
                } else {
                    // The icon is 18 dp in pixels; the three leading spaces give the ImageSpan a
                    // character to replace, so the icon takes the place of the first space.
                    int iconSize = AppUtils.dpToPx(this.context, 18.0F);
                    Spannable text = new SpannableString("   " + message.getMessage());
                    Drawable drawable = this.context.getResources().getDrawable(R.drawable.ic_action_call_dark);
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                    holder.groupEditText.setText(text);
                    // The click acts only when the message carries a group account id above 0; it
                    // opens the groups screen with MakeCall set and finishes this chat activity.
                    holder.groupEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (message.getGroupAccountId() > 0L) {
                                Intent intent = new Intent(context, GroupsActivity.class);
                                intent.putExtra("account_id", message.getGroupAccountId());
                                intent.putExtra("MakeCall", true);
                                context.startActivity(intent);
                                chatActivity.finish();
                            }
                        }
                    });
                }
            } else if (message.getMessageType() == 51) {
                holder.groupEditText.setVisibility(View.VISIBLE);
                int iconSize = AppUtils.dpToPx(this.context, 18.0F);
                String time = AppUtils.formatTime(this.context, message.getCreatedAt());
                Spannable text = new SpannableString("   "
                        + this.context.getString(R.string.call_message_missedcallat, time));
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.ic_status_missed_call);
                drawable.setBounds(0, 0, iconSize, iconSize);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                holder.groupEditText.setText(text);
            } else if (message.getMessageType() == 58) {
                holder.groupEditText.setVisibility(View.VISIBLE);
                holder.groupEditText.setText(message.getExtraText());
                if (message.getMessageStatus() == 0) {
                    holder.groupEditText.setTextColor(this.context.getResources().getColor(R.color.primaryLightColor));
                } else {
                    holder.groupEditText.setTextColor(this.context.getResources().getColor(R.color.primaryColor));
                }
            }
        } else {
            holder.groupEditText.setVisibility(View.VISIBLE);
            holder.groupEditText.setText(message.getMessage());
        }
    }

    /**
     * Binds an incoming voice (type 6) or audio (type 46) row. Controls are reset first because
     * holders are recycled; voice rows show the contact's avatar, other audio a generic thumb.
     * Media status then picks the controls: 1 shows a download button and tries an automatic
     * download, 4 shows the running download, 3 and 5 wait for a manual download or start one, and
     * any other status enables playback.
     */
    public final void bindIncomingAudio(Message2 message, ChatViewHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.cancelProgress.setVisibility(View.GONE);
        holder.progressBar.setIndeterminate(false);
        holder.playButton.setVisibility(View.GONE);
        holder.playButton.setOnClickListener(holder);
        if (message.getMessageType() == 6) {
            // The avatar URL ends with the contact's thumbKey, so a changed key gives a new URL
            // and the image loader does not reuse the older cached picture.
            String requestUrl = baseUrl + "/?USERNAME=API_USERNAME&PASSWORD=API_PASSWORD&COMMAND_ID=CP&REQUESTED="
                    + Math.abs(message.getRemoteId()) + "&CLIENT_ID=" + UserSession.getUserId(context) + "&t="
                    + chatActivity.contact.thumbKey;
            ImageLoaderHolder.getInstance().load(requestUrl).tag(MessengerMainActivity.chatImageTag).placeholder(R.drawable.contact)
                    .error(R.drawable.contact).into(holder.thumbImage);
            holder.audioThumb.setVisibility(View.GONE);
            holder.thumbImage.setVisibility(View.VISIBLE);
        } else {
            holder.audioThumb.setVisibility(View.VISIBLE);
            holder.thumbImage.setVisibility(View.GONE);
        }
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        // The play button's content description carries the media path; onClick reads it back to
        // locate the file.
        holder.playButton.setContentDescription(message.getMessage());
        holder.cancelProgress.setOnClickListener(holder);
        // Action 4 on the cancel icon cancels the download through cancelTransfer.
        MessageTag cancelTag = new MessageTag(message, holder).withActionType(4);
        holder.cancelProgress.setTag(cancelTag);
        // Until the media status reaches 2 the seek bar stays disabled at 0 with the play icon.
        if (message.getMediaStatus() != 2) {
            holder.audioSeekBar.setProgress(0);
            holder.audioSeekBar.setEnabled(false);
            holder.playButton.setImageResource(R.drawable.inline_audio_play);
        }
        long storedDuration = message.getDuration();
        String duration;
        // The formatted duration is also stored as the text view's tag, which
        // resetAudioProgressView restores as the text when playback stops.
        if (storedDuration > 0L) {
            duration = formatDuration(message.getDuration());
            holder.audioProgressText.setText(duration);
            holder.audioProgressText.setTag(duration);
        } else {
            holder.audioProgressText.setText("");
            holder.audioProgressText.setTag("");
            duration = "";
        }
        int status = message.getMediaStatus();
        if (status == 1) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setOnClickListener(holder);
            // Action 2 makes a click on the play button start the download.
            MessageTag downloadTag = new MessageTag(message, holder).withActionType(2);
            holder.playButton.setTag(downloadTag);
            // Voice notes keep the play icon before download, while other audio shows the download
            // icon and, in place of a duration, the size from getExtraLong.
            if (message.getMessageType() == 6) {
                holder.playButton.setImageResource(R.drawable.inline_audio_play);
            } else {
                holder.playButton.setImageResource(R.drawable.inline_audio_download);
                long size = message.getExtraLong();
                // Android's Formatter gives a localized size string; a size of 0 or less leaves
                // the text empty.
                String fileSize = size > 0L ? android.text.format.Formatter.formatFileSize(context, size) : "";
                holder.audioProgressText.setText(fileSize);
            }
            // The automatic download is attempted on every bind at status 1; whether anything
            // starts is decided inside AppUtils.autoDownloadMedia.
            AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
        } else if (status == 4) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.cancelProgress.setVisibility(View.VISIBLE);
            refreshDownloadTask(message);
        } else if (status == 3 || status == 5) {
            // Status 3 and 5 share handling: when a manual download is required the button waits
            // for a click, otherwise openMediaWithoutView starts the download at once.
            if (isManualDownloadRequired(message)) {
                holder.progressBar.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setOnClickListener(holder);
                MessageTag downloadTag = new MessageTag(message, holder).withActionType(2);
                holder.playButton.setTag(downloadTag);
                if (message.getMessageType() == 6) {
                    holder.playButton.setImageResource(R.drawable.inline_audio_play);
                } else {
                    holder.playButton.setImageResource(R.drawable.inline_audio_download);
                    long size = message.getExtraLong();
                    String fileSize = size > 0L ? android.text.format.Formatter.formatFileSize(context, size) : "";
                    holder.audioProgressText.setText(fileSize);
                }
                AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
            } else {
                openMediaWithoutView(message, holder);
            }
        } else {
            holder.audioSeekBar.setEnabled(true);
            holder.audioSeekBar.setOnSeekBarChangeListener(seekBarListener);
            // This tag is the message id that seekBarListener compares with playingMessageId.
            holder.audioSeekBar.setTag(Long.valueOf(message.getId()));
            holder.playButton.setVisibility(View.VISIBLE);
            // A missing duration is read from the file once and written back through
            // ChatRepository, so later binds take the stored value.
            if (TextUtils.isEmpty(duration)) {
                long mediaDuration = getMediaDuration(message.getMessage(), message.getMessageType());
                if (mediaDuration > 0L) {
                    duration = formatDuration(mediaDuration);
                    message.setDuration(mediaDuration);
                    ChatRepository.getInstance(context).updateMediaDuration(message);
                }
            }
            // The row of the clip being played is redrawn from the live player instead of being
            // reset, so scrolling back to it keeps its position and pause icon.
            if (playingMessageId == message.getId()) {
                holder.audioProgressText.setTag(duration);
                refreshPlayingAudio(holder);
            } else {
                holder.audioSeekBar.setProgress(0);
                holder.playButton.setImageResource(R.drawable.inline_audio_play);
                holder.audioProgressText.setText(duration);
                holder.audioProgressText.setTag(duration);
            }
            // Action 1 makes a click play, pause or switch to this clip.
            MessageTag playTag = new MessageTag(message, holder).withActionType(1);
            holder.playButton.setTag(playTag);
            holder.playButton.setOnClickListener(holder);
            holder.playButton.setContentDescription(message.getMessage());
        }
        // Mirrors the play icon in right-to-left layouts.
        AppUtils.flipForRtl(holder.playButton);
        // Rows with group flag "0" hide the time when shouldShowTime says the next message
        // continues the run; any other group flag always shows it. The two trailing spaces pad the
        // time text.
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.position, message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
    }

    /**
     * Common part of every incoming bubble: text color by message status, then the type-specific
     * bind, then the countdown for messages with a secret duration. Status 7 greys the text to
     * half-transparent black; every other status uses black.
     */
    public void bindIncomingMessage(Message2 message, ChatViewHolder holder) {
        if (holder != null) {
            if (message.getMessageStatus() != 7) {
                holder.timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.statusIcon.setVisibility(View.GONE);
                TextView messageText = holder.messageText;
                if (messageText != null) {
                    messageText.setTextColor(Color.BLACK);
                }
            } else {
                holder.statusIcon.setVisibility(View.GONE);
                TextView messageText = holder.messageText;
                if (messageText != null) {
                    messageText.setTextColor(Color.parseColor("#80000000"));
                }
            }
            bindIncomingByType(message, holder);
            TextView secretTimeText = holder.secretTimeText;
            if (secretTimeText != null) {
                secretTimeText.setVisibility(View.GONE);
                // The countdown shows only while the secret window is open; the duration is in
                // seconds and the start time in milliseconds. A 60-second duration started 15
                // seconds ago gives timeLeft 60 - 15 = 45, which formatElapsedTime renders as
                // "00:45".
                if (message.getSecretDuration() > 0L
                        && new Date().getTime() - message.getSecretStartTime() < message.getSecretDuration() * 1000L) {
                    long timeLeft = message.getSecretDuration() - (new Date().getTime() - message.getSecretStartTime()) / 1000L;
                    holder.secretTimeText.setText(DateUtils.formatElapsedTime(timeLeft));
                    holder.secretTimeText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Binds an incoming location. The map image is loaded only from the local file (offline
     * network policy); when that file does not exist yet, AppUtils.shareLocation is called with a
     * broadcast intent carrying message type 28 and this account id. The message text holds
     * latitude, longitude and an optional label separated by commas.
     */
    public final void bindIncomingLocation(Message2 message, ChatViewHolder holder) {
        MessageTag messageTag = new MessageTag(message, holder);
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        holder.thumbImage.setTag(messageTag);
        File mapFile = message.getLocationImageFile(context);
        ImageLoaderHolder.getInstance().load(mapFile).tag(MessengerMainActivity.chatImageTag).placeholder(R.drawable.location_thumb)
                .networkPolicy(NetworkPolicy.OFFLINE).into(holder.thumbImage);
        if (!mapFile.exists()) {
            Intent intent = new Intent(context.getString(R.string.broadcast_action));
            intent.putExtra("message_type", 28);
            intent.putExtra("account_id", accountId);
            AppUtils.shareLocation(context, message, intent);
        }
        holder.thumbImage.setVisibility(View.VISIBLE);
        // Only the third comma-separated part is shown as the label; in "1.5,2.5,A,B" that is "A",
        // the rest after the next comma is not shown.
        String[] parts = message.getMessage().split(",");
        holder.thumbImage.setContentDescription(message.getMessage());
        // onClick's location case parses the coordinates back out of this content description.
        holder.thumbImage.setOnClickListener(holder);
        holder.thumbImage.setOnLongClickListener(messageLongClickListener);
        if (parts.length > 2) {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(parts[2]);
        } else {
            holder.messageText.setVisibility(View.GONE);
        }
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.position, message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
    }

    /**
     * Binds incoming photo (5), video (16), file (42) and GIF (64) rows. Every overlay is hidden
     * first because holders are recycled across types and statuses; then the thumbnail is loaded,
     * the type sets the icon and whether a play overlay applies, and the media status sets the
     * controls. A caption, when present, takes over the text line, even for files.
     */
    public final void bindIncomingMedia(Message2 message, ChatViewHolder holder) {
        holder.viewButton.setVisibility(View.GONE);
        holder.progressFrame.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.cancelProgress.setVisibility(View.GONE);
        holder.videoPlayFrame.setVisibility(View.GONE);
        holder.videoPlayIcon.setVisibility(View.GONE);
        loadThumbnail(message, holder);
        int type = message.getMessageType();
        boolean playable;
        if (type == 16) {
            holder.messageText.setVisibility(View.GONE);
            holder.videoIcon.setImageResource(R.drawable.exo_play);
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
            playable = true;
        } else if (type == 42) {
            holder.messageText.setVisibility(View.VISIBLE);
            // Only the part before the first backslash is the file path; its last path segment
            // becomes the shown name.
            String path = message.getMessage().split("[\\\\]")[0];
            File file = new File(path);
            holder.messageText.setText(file.getName());
            playable = false;
        } else if (type == 64) {
            holder.messageText.setVisibility(View.GONE);
            holder.videoIcon.setImageResource(R.drawable.ic_gif_thumb);
            loadGif(message, holder);
            playable = true;
        } else {
            holder.messageText.setVisibility(View.GONE);
            playable = false;
        }
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        MessageTag messageTag = new MessageTag(message, holder);
        holder.viewButton.setTag(messageTag);
        holder.thumbImage.setTag(messageTag);
        holder.thumbImage.setVisibility(View.VISIBLE);
        // The thumbnail stays unclickable until the media status is 2; before that, clicks go to
        // the view button.
        holder.thumbImage.setClickable(false);
        holder.viewButton.setContentDescription(message.getMessage());
        holder.viewButton.setOnClickListener(holder);
        MessageTag cancelTag = new MessageTag(message, holder).withActionType(4);
        holder.cancelProgress.setTag(cancelTag);
        holder.cancelProgress.setOnClickListener(holder);
        int status = message.getMediaStatus();
        String fileSize = "";
        // Status 1 shows the download button with the file size and tries an automatic download.
        if (status == 1) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressFrame.setVisibility(View.VISIBLE);
            holder.viewButton.setVisibility(View.VISIBLE);
            MessageTag downloadTag = new MessageTag(message, holder).withActionType(2);
            holder.viewButton.setTag(downloadTag);
            long size = message.getExtraLong();
            if (size > 0L) {
                fileSize = android.text.format.Formatter.formatFileSize(context, size);
                holder.viewButton.setTextSize(14.0F);
            }
            holder.viewButton.setText(fileSize);
            holder.viewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_download, 0, 0, 0);
            AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
        } else if (status == 2) {
            // Status 2 makes the thumbnail open the media with action 1; only videos and GIFs get
            // the play overlay.
            holder.thumbImage.setContentDescription(message.getMessage());
            holder.thumbImage.setOnClickListener(holder);
            holder.thumbImage.setClickable(true);
            holder.progressFrame.setVisibility(View.GONE);
            holder.viewButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            MessageTag openTag = new MessageTag(message, holder).withActionType(1);
            holder.thumbImage.setTag(openTag);
            if (playable) {
                holder.videoPlayFrame.setVisibility(View.VISIBLE);
            }
        } else if (status == 4) {
            // Status 4 means a download is running: spinner and cancel icon show, and the task
            // republishes its progress.
            holder.viewButton.setVisibility(View.GONE);
            holder.progressFrame.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.cancelProgress.setVisibility(View.VISIBLE);
            refreshDownloadTask(message);
        } else if (status == 3 || status == 5) {
            if (isManualDownloadRequired(message)) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressFrame.setVisibility(View.VISIBLE);
                holder.viewButton.setVisibility(View.VISIBLE);
                MessageTag downloadTag = new MessageTag(message, holder).withActionType(2);
                holder.viewButton.setTag(downloadTag);
                long size = message.getExtraLong();
                if (size > 0L) {
                    fileSize = android.text.format.Formatter.formatFileSize(context, size);
                    holder.viewButton.setTextSize(14.0F);
                }
                holder.viewButton.setText(fileSize);
                holder.viewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_download, 0, 0, 0);
            } else {
                openMediaWithoutView(message, holder);
            }
        }
        if (!TextUtils.isEmpty(message.getCaption())) {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(EmojiUtils.getSpannable(context, message.getCaption()));
        }
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.position, message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
    }

    /**
     * Dispatch for incoming rows; types without a case, including 2, 8 and 29, go to
     * bindIncomingText.
     */
    public final void bindIncomingByType(Message2 message, ChatViewHolder holder) {
        switch (message.getMessageType()) {
            case 6:
            case 46:
                bindIncomingAudio(message, holder);
                return;
            case 7:
                bindIncomingLocation(message, holder);
                return;
            case 20:
                bindIncomingContact(message, holder);
                return;
            case 5:
            case 16:
            case 42:
            case 64:
                bindIncomingMedia(message, holder);
                return;
            default:
                bindIncomingText(message, holder);
        }
    }

    /**
     * Binds plain text, poke (type 8) and type 29 rows. Text width is capped so the time fits
     * beside the text, HTML is rendered when tags are present and emoji are expanded otherwise,
     * then the link preview and the text expander are applied.
     */
    public final void bindIncomingText(Message2 message, ChatViewHolder holder) {
        TextView messageText = holder.messageText;
        if (messageText == null) {
            return;
        }
        messageText.setVisibility(View.VISIBLE);
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        // Type 8 replaces the text with the poke string naming the contact and skips width, link
        // and expander handling.
        if (message.getMessageType() == 8) {
            holder.messageText.setText(context.getString(R.string.messenger_receivepoke, contactName));
            if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.getAdapterPosition(), message)) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(timeStr.concat("  "));
            }
            return;
        }
        // Width budget: on a 1080-pixel screen, a time measuring 100 pixels gives timeWidth 100 +
        // 5 + 45 = 150 and maxWidth 1080 - 150 - 90 - 15 = 825.
        int timeWidth = (int) holder.timeText.getPaint().measureText(timeStr) + 5 + sideSpacing;
        int maxWidth = screenWidth - timeWidth - outerMargin - 15;
        holder.messageText.setMaxWidth(maxWidth);
        if (AppUtils.containsHtmlTag(message.getMessage())) {
            holder.messageText.setText(Html.fromHtml(message.getMessage()));
        } else {
            holder.messageText.setText(EmojiUtils.getSpannable(context, message.getMessage()));
        }
        holder.messageText.requestLayout();
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.getAdapterPosition(), message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
        // Type 29 rows carry a MessageTag and route text clicks to the holder.
        if (message.getMessageType() == 29) {
            MessageTag messageTag = new MessageTag(message, holder);
            holder.messageText.setOnClickListener(holder);
            holder.messageText.setTag(messageTag);
        }
        // Must follow setText, because bindLinkPreview reads the shown text to find the URL and
        // may rewrite it.
        bindLinkPreview(holder);
        TextView text = holder.messageText;
        // Runs last so it works on the final text, after any URL has been taken out by
        // bindLinkPreview.
        BalbaleHelper.expandText(text, 1024, !BalbaleHelper.isTextExpanded(text));
    }

    /**
     * Outgoing counterpart of bindIncomingAudio: the avatar is the user's own photo, the cancel
     * icon cancels an upload (action 5), and status 1 starts an upload instead of a download.
     */
    public final void bindOutgoingAudio(Message2 message, ChatViewHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.cancelProgress.setVisibility(View.GONE);
        holder.progressBar.setIndeterminate(false);
        holder.playButton.setVisibility(View.GONE);
        holder.playButton.setOnClickListener(holder);
        if (message.getMessageType() == 6) {
            // The own avatar URL ends with the profile photo version, so a new photo changes the
            // URL and bypasses the cached image.
            String requestUrl = baseUrl + "/?USERNAME=API_USERNAME&PASSWORD=API_PASSWORD&COMMAND_ID=CP&REQUESTED="
                    + UserSession.getUserId(context) + "&CLIENT_ID=" + UserSession.getUserId(context) + "&t="
                    + UserSession.getInstance(context).getProfilePhotoVersion();
            ImageLoaderHolder.getInstance().load(requestUrl).tag(MessengerMainActivity.chatImageTag).placeholder(R.drawable.contact)
                    .error(R.drawable.contact).into(holder.thumbImage);
            holder.audioThumb.setVisibility(View.GONE);
            holder.thumbImage.setVisibility(View.VISIBLE);
        } else {
            holder.audioThumb.setVisibility(View.VISIBLE);
            holder.thumbImage.setVisibility(View.GONE);
        }
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        holder.playButton.setContentDescription(message.getMessage());
        holder.cancelProgress.setOnClickListener(holder);
        MessageTag cancelTag = new MessageTag(message, holder).withActionType(5);
        holder.cancelProgress.setTag(cancelTag);
        if (message.getMediaStatus() != 2) {
            holder.audioSeekBar.setProgress(0);
            holder.audioSeekBar.setEnabled(false);
            holder.playButton.setImageResource(R.drawable.inline_audio_play);
        }
        String duration;
        if (message.getDuration() > 0L) {
            duration = formatDuration(message.getDuration());
            holder.audioProgressText.setText(duration);
            holder.audioProgressText.setTag(duration);
        } else {
            holder.audioProgressText.setText("");
            holder.audioProgressText.setTag("");
            duration = "";
        }
        int status = message.getMediaStatus();
        if (status == 1) {
            // Status 1 starts the upload as soon as the row is bound.
            startMediaUpload(message, holder);
        } else if (status == 4) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.cancelProgress.setVisibility(View.VISIBLE);
            refreshUploadTask(message);
        } else if (status == 3 || status == 5) {
            // With status 3 or 5 the upload waits for a click on the upload icon (action 3) when
            // isManualUploadRequired says so; otherwise it starts now.
            if (isManualUploadRequired(message)) {
                holder.progressBar.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setImageResource(R.drawable.inline_audio_upload);
                holder.playButton.setOnClickListener(holder);
                holder.playButton.setClickable(true);
                MessageTag uploadTag = new MessageTag(message, holder).withActionType(3);
                holder.playButton.setTag(uploadTag);
            } else {
                startMediaUpload(message, holder);
            }
        } else {
            holder.audioSeekBar.setEnabled(true);
            holder.audioSeekBar.setOnSeekBarChangeListener(seekBarListener);
            holder.audioSeekBar.setTag(Long.valueOf(message.getId()));
            holder.playButton.setVisibility(View.VISIBLE);
            MessageTag playTag = new MessageTag(message, holder).withActionType(1);
            holder.playButton.setTag(playTag);
            holder.playButton.setOnClickListener(holder);
            holder.playButton.setClickable(true);
            holder.playButton.setContentDescription(message.getMessage());
            if (TextUtils.isEmpty(duration)) {
                long mediaDuration = getMediaDuration(message.getMessage(), message.getMessageType());
                if (mediaDuration > 0L) {
                    duration = formatDuration(mediaDuration);
                    message.setDuration(mediaDuration);
                    ChatRepository.getInstance(context).updateMediaDuration(message);
                }
            }
            if (playingMessageId == message.getId()) {
                holder.audioProgressText.setTag(duration);
                refreshPlayingAudio(holder);
            } else {
                holder.audioSeekBar.setProgress(0);
                holder.playButton.setImageResource(R.drawable.inline_audio_play);
                holder.audioProgressText.setText(duration);
                holder.audioProgressText.setTag(duration);
            }
        }
        AppUtils.flipForRtl(holder.playButton);
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.position, message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
    }

    /**
     * Common part of every outgoing bubble: type-specific bind, then the status icon, then the
     * secret countdown. Statuses 0 to 3 each pick their own bubble_status drawable, with an
     * _onmedia variant for image or video types; 6 shows the failed drawable; 7 shows the
     * server-received drawable and greys the text. Other statuses leave the icon as the recycled
     * view had it.
     */
    public void bindOutgoingMessage(Message2 message, ChatViewHolder holder) {
        if (holder != null) {
            holder.timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            TextView messageText = holder.messageText;
            if (messageText != null) {
                messageText.setTextColor(Color.BLACK);
            }
            bindOutgoingByType(message, holder);
            switch (message.getMessageStatus()) {
                case 0:
                    if (holder.statusIcon != null) {
                        if (AppUtils.isImageOrVideoType(message.getMessageType())) {
                            holder.statusIcon.setImageResource(R.drawable.bubble_status_gray_waiting_onmedia);
                        } else {
                            holder.statusIcon.setImageResource(R.drawable.bubble_status_gray_waiting);
                        }
                    }
                    break;
                case 1:
                    if (holder.statusIcon != null) {
                        if (AppUtils.isImageOrVideoType(message.getMessageType())) {
                            holder.statusIcon.setImageResource(R.drawable.bubble_status_server_received_onmedia);
                        } else {
                            holder.statusIcon.setImageResource(R.drawable.bubble_status_server_received);
                        }
                    }
                    break;
                case 2:
                    if (holder.statusIcon != null) {
                        if (AppUtils.isImageOrVideoType(message.getMessageType())) {
                            holder.statusIcon.setImageResource(R.drawable.bubble_status_client_received_onmedia);
                        } else {
                            holder.statusIcon.setImageResource(R.drawable.bubble_status_client_received);
                        }
                    }
                    break;
                case 3:
                    if (holder.statusIcon != null) {
                        if (AppUtils.isImageOrVideoType(message.getMessageType())) {
                            holder.statusIcon.setImageResource(R.drawable.bubble_status_client_read_onmedia);
                        } else {
                            holder.statusIcon.setImageResource(R.drawable.bubble_status_client_read);
                        }
                    }
                    break;
                case 6: {
                    ImageView statusIcon = holder.statusIcon;
                    if (statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.message_failed);
                    }
                    break;
                }
                case 7: {
                    ImageView statusIcon = holder.statusIcon;
                    if (statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.bubble_status_server_received);
                    }
                    TextView text = holder.messageText;
                    if (text != null) {
                        text.setTextColor(Color.parseColor("#80000000"));
                    }
                    break;
                }
                default:
                    break;
            }
            TextView secretTimeText = holder.secretTimeText;
            if (secretTimeText != null) {
                secretTimeText.setVisibility(View.GONE);
                // Unlike incoming rows, an outgoing secret message whose timer has not started
                // (start time 0) shows its full duration, so 30 seconds shows "00:30".
                if (message.getSecretDuration() > 0L) {
                    if (new Date().getTime() - message.getSecretStartTime() < message.getSecretDuration() * 1000L) {
                        long timeLeft = message.getSecretDuration() - (new Date().getTime() - message.getSecretStartTime()) / 1000L;
                        holder.secretTimeText.setText(DateUtils.formatElapsedTime(timeLeft));
                        holder.secretTimeText.setVisibility(View.VISIBLE);
                    } else if (message.getSecretStartTime() == 0L) {
                        holder.secretTimeText.setText(DateUtils.formatElapsedTime(message.getSecretDuration()));
                        holder.secretTimeText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Binds an outgoing contact card: decodes and parses the vCard into a display name and the
     * first non-empty phone number, then sets the view button and the extra action link. A parse
     * failure leaves both empty, so the button falls back to the generic view label and the invite
     * link hides.
     */
    public final void bindOutgoingContact(Message2 message, ChatViewHolder holder) {
        holder.timeText.setVisibility(View.GONE);
        String vcard = message.getMessage();
        try {
            // If FrameCodec.toBytes throws, the stored text is parsed as it is.
            byte[] bytes = FrameCodec.toBytes(vcard);
            vcard = new String(bytes, "UTF-8");
        } catch (Throwable e) {
        }
        String displayName = "";
        String mobileNumber = "";
        // Name parts join with single spaces as given, additional, family, and the first prefix
        // goes in front only when another part exists: given G, family F and prefix P give "P G
        // F", while a prefix alone gives an empty name.
        try {
            ezvcard.VCard card = ContactSyncUtils.parseVCard(vcard);
            if ((card.getStructuredName() != null)) {
                if (!TextUtils.isEmpty(card.getStructuredName().getGiven())) {
                    displayName = card.getStructuredName().getGiven();
                }
                if (card.getStructuredName().getAdditionalNames() != null && card.getStructuredName().getAdditionalNames().size() > 0) {
                    for (String namePart : card.getStructuredName().getAdditionalNames()) {
                        if (!TextUtils.isEmpty(displayName)) {
                            displayName = displayName + " ";
                        }
                        displayName = displayName + namePart;
                    }
                }
                if (!TextUtils.isEmpty(card.getStructuredName().getFamily())) {
                    if (!TextUtils.isEmpty(displayName)) {
                        displayName = displayName + " ";
                    }
                    displayName = displayName + card.getStructuredName().getFamily();
                }
                if (card.getStructuredName().getPrefixes().size() > 0 && !TextUtils.isEmpty(displayName)) {
                    displayName = card.getStructuredName().getPrefixes().get(0) + " " + displayName;
                }
            }
            if (!card.getTelephoneNumbers().isEmpty()) {
                // first phone entry that has a number
                for (Object item : card.getTelephoneNumbers()) {
                    ezvcard.property.Telephone phone = (ezvcard.property.Telephone) item;
                    if (!TextUtils.isEmpty(phone.getText())) {
                        mobileNumber = phone.getText();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        // The thumbnail and button both carry action 1, which onClick's contact case opens as
        // "View" in the card screen.
        holder.thumbImage.setImageResource(R.drawable.avatar_contact);
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        if (TextUtils.isEmpty(displayName)) {
            holder.viewButton.setText(context.getString(R.string.messenger_view));
        } else {
            holder.viewButton.setText(displayName);
            holder.viewButton.setPadding(5, 5, 5, 5);
        }
        MessageTag messageTag = new MessageTag(message, holder).withActionType(1);
        holder.thumbImage.setVisibility(View.VISIBLE);
        holder.thumbImage.setOnClickListener(holder);
        holder.thumbImage.setTag(messageTag);
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.position, message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
        holder.viewButton.setVisibility(View.VISIBLE);
        holder.viewButton.setOnClickListener(holder);
        holder.viewButton.setOnLongClickListener(messageLongClickListener);
        holder.viewButton.setTag(messageTag);
        // The add-contact link: hidden when the extra value is 0; with contact identifiers it
        // opens a chat with the first identifier's account (action 8); with -1 it offers an SMS
        // invite to the card's number (action 7), or hides when there is no number; any other
        // value is itself used as the account id for action 8.
        if (message.getExtraLong() == 0L) {
            holder.addContactText.setVisibility(View.GONE);
        } else {
            MessageTag contactTag = new MessageTag(message, holder);
            ArrayList contactIdentifiers = message.getContactIdentifiers();
            if (contactIdentifiers != null && contactIdentifiers.size() > 0) {
                holder.addContactText.setText(R.string.message_label);
                contactTag.withActionType(8);
                // The account id travels as a string in actionData; onClick parses it back with
                // Long.parseLong.
                contactTag.setActionData("" + ((ContactIdentifier) contactIdentifiers.get(0)).accountID);
            } else if (message.getExtraLong() == -1L) {
                if (!TextUtils.isEmpty(mobileNumber)) {
                    holder.addContactText.setText(R.string.invite);
                    contactTag.withActionType(7);
                    contactTag.setActionData(mobileNumber);
                } else {
                    holder.addContactText.setVisibility(View.GONE);
                }
            } else {
                holder.addContactText.setText(R.string.message_label);
                contactTag.withActionType(8);
                contactTag.setActionData("" + message.getExtraLong());
            }
            holder.addContactText.setTag(contactTag);
            holder.addContactText.setOnClickListener(holder);
        }
    }

    /**
     * Outgoing location, bound like bindIncomingLocation except that the label shows only when
     * there are exactly three comma-separated parts, so a label containing a comma is not shown at
     * all here.
     */
    public final void bindOutgoingLocation(Message2 message, ChatViewHolder holder) {
        MessageTag messageTag = new MessageTag(message, holder);
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        holder.thumbImage.setTag(messageTag);
        File mapFile = message.getLocationImageFile(context);
        ImageLoaderHolder.getInstance().load(mapFile).tag(MessengerMainActivity.chatImageTag).placeholder(R.drawable.location_thumb)
                .networkPolicy(NetworkPolicy.OFFLINE).into(holder.thumbImage);
        if (!mapFile.exists()) {
            Intent intent = new Intent(context.getString(R.string.broadcast_action));
            intent.putExtra("message_type", 28);
            intent.putExtra("account_id", accountId);
            AppUtils.shareLocation(context, message, intent);
        }
        holder.thumbImage.setVisibility(View.VISIBLE);
        String[] parts = message.getMessage().split(",");
        holder.thumbImage.setContentDescription(message.getMessage());
        holder.thumbImage.setOnClickListener(holder);
        holder.thumbImage.setOnLongClickListener(messageLongClickListener);
        if (parts.length == 3) {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(parts[2]);
        } else {
            holder.messageText.setVisibility(View.GONE);
        }
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.position, message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
    }

    /**
     * Binds outgoing photo, video, file and GIF rows with the same layout steps as
     * bindIncomingMedia plus the conversion spinner. Media status drives the upload side: 0
     * settles to 2 or 3, 1 starts an upload, 3 and 5 retry manually or automatically, 4 shows a
     * running upload, 10 processes the media before upload, 11 shows progress, and 12 offers a
     * retry.
     */
    public final void bindOutgoingMedia(Message2 message, ChatViewHolder holder) {
        holder.viewButton.setVisibility(View.GONE);
        holder.progressFrame.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.convertProgress.setVisibility(View.GONE);
        holder.cancelProgress.setVisibility(View.GONE);
        holder.videoPlayFrame.setVisibility(View.GONE);
        holder.videoPlayIcon.setVisibility(View.GONE);
        holder.progressBar.setIndeterminate(false);
        loadThumbnail(message, holder);
        int type = message.getMessageType();
        boolean playable;
        if (type == 16) {
            holder.messageText.setVisibility(View.GONE);
            holder.videoIcon.setImageResource(R.drawable.exo_play);
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
            playable = true;
        } else if (type == 42) {
            holder.messageText.setVisibility(View.VISIBLE);
            String path = message.getMessage().split("[\\\\]")[0];
            File file = new File(path);
            holder.messageText.setText(file.getName());
            playable = false;
        } else if (type == 64) {
            holder.messageText.setVisibility(View.GONE);
            holder.videoIcon.setImageResource(R.drawable.ic_gif_thumb);
            loadGif(message, holder);
            playable = true;
        } else {
            holder.messageText.setVisibility(View.GONE);
            playable = false;
        }
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        MessageTag messageTag = new MessageTag(message, holder);
        // Button and thumbnail start with a plain tag (action 0); the status switch below replaces
        // it wherever an action applies.
        holder.viewButton.setTag(messageTag);
        holder.thumbImage.setTag(messageTag);
        holder.thumbImage.setVisibility(View.VISIBLE);
        holder.thumbImage.setClickable(false);
        holder.thumbImage.setContentDescription(message.getMessage());
        holder.viewButton.setContentDescription(message.getMessage());
        holder.viewButton.setOnClickListener(holder);
        MessageTag cancelTag = new MessageTag(message, holder).withActionType(5);
        holder.cancelProgress.setTag(cancelTag);
        holder.cancelProgress.setOnClickListener(holder);
        switch (message.getMediaStatus()) {
            case 0:
                // Status 0 is settled and saved on first bind: a failed message (status 6) becomes
                // media status 3 with a retry button, any other becomes 2 and is openable. Because
                // the new status is stored with updateMessage, later binds do not reach this
                // branch.
                if (message.getMessageStatus() == 6) {
                    message.setMediaStatus(3);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    holder.progressFrame.setVisibility(View.VISIBLE);
                    holder.viewButton.setVisibility(View.VISIBLE);
                    MessageTag retryTag = new MessageTag(message, holder).withActionType(3);
                    holder.viewButton.setTag(retryTag);
                    holder.viewButton.setText(R.string.messenger_retry);
                    holder.viewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                } else {
                    message.setMediaStatus(2);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    MessageTag openTag = new MessageTag(message, holder).withActionType(1);
                    holder.viewButton.setTag(openTag);
                    holder.thumbImage.setTag(openTag);
                    holder.thumbImage.setClickable(true);
                    holder.thumbImage.setOnClickListener(holder);
                    if (playable) {
                        holder.videoPlayFrame.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                holder.progressFrame.setVisibility(View.VISIBLE);
                holder.viewButton.setVisibility(View.VISIBLE);
                startMediaUpload(message, holder);
                break;
            case 2: {
                MessageTag openTag = new MessageTag(message, holder).withActionType(1);
                holder.viewButton.setTag(openTag);
                holder.thumbImage.setTag(openTag);
                holder.thumbImage.setClickable(true);
                holder.thumbImage.setOnClickListener(holder);
                if (playable) {
                    holder.videoPlayFrame.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3:
            case 5:
                if (isManualUploadRequired(message)) {
                    holder.progressFrame.setVisibility(View.VISIBLE);
                    holder.viewButton.setVisibility(View.VISIBLE);
                    MessageTag retryTag = new MessageTag(message, holder).withActionType(3);
                    holder.viewButton.setTag(retryTag);
                    holder.viewButton.setText(R.string.messenger_retry);
                    holder.viewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                } else {
                    startMediaUpload(message, holder);
                }
                break;
            case 4:
                holder.progressFrame.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.cancelProgress.setVisibility(View.VISIBLE);
                refreshUploadTask(message);
                break;
            case 10:
                // media is being processed before upload
                if (MessengerMainActivity.processingMessageId == message.getId()) {
                    // For the message being processed, progress comes from UploadProgressTracker,
                    // which is started again with a 1000 ms interval on each bind. Other messages
                    // start processing through AppUtils.processMediaMessage and show the
                    // conversion spinner instead of the progress bar.
                    holder.progressFrame.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(UploadProgressTracker.progressForId(message.getId()));
                    UploadProgressTracker.startTracking(context, message.getId(), 1000L);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.cancelProgress.setVisibility(View.VISIBLE);
                    holder.convertProgress.setVisibility(View.GONE);
                    break;
                }
                AppUtils.processMediaMessage(context, chatActivity.contact, message);
                holder.progressFrame.setVisibility(View.VISIBLE);
                holder.convertProgress.setVisibility(View.VISIBLE);
                holder.cancelProgress.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 11:
                holder.progressFrame.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.cancelProgress.setVisibility(View.VISIBLE);
                break;
            case 12: {
                holder.progressFrame.setVisibility(View.VISIBLE);
                holder.viewButton.setVisibility(View.VISIBLE);
                MessageTag retryTag = new MessageTag(message, holder).withActionType(3);
                holder.viewButton.setTag(retryTag);
                holder.viewButton.setText(R.string.messenger_retry);
                holder.viewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                break;
            }
            default:
                break;
        }
        if (!TextUtils.isEmpty(message.getCaption())) {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(EmojiUtils.getSpannable(context, message.getCaption()));
        }
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.position, message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
    }

    /**
     * Dispatch for outgoing rows, mirroring bindIncomingByType.
     */
    public final void bindOutgoingByType(Message2 message, ChatViewHolder holder) {
        switch (message.getMessageType()) {
            case 6:
            case 46:
                bindOutgoingAudio(message, holder);
                return;
            case 7:
                bindOutgoingLocation(message, holder);
                return;
            case 20:
                bindOutgoingContact(message, holder);
                return;
            case 5:
            case 16:
            case 42:
            case 64:
                bindOutgoingMedia(message, holder);
                return;
            default:
                bindOutgoingText(message, holder);
        }
    }

    /**
     * Outgoing text, bound like bindIncomingText without the poke and type 29 cases and with a
     * larger margin budget. On a 1080-pixel screen with a 100-pixel time: margin 45 + 100 + 5 + 45
     * + 5 = 200, maxWidth 1080 - 90 - 200 - 10 = 780. Returns before the time is set when the
     * layout has no text view.
     */
    public final void bindOutgoingText(Message2 message, ChatViewHolder holder) {
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        if (holder.messageText == null) {
            return;
        }
        int timeWidth = (int) holder.timeText.getPaint().measureText(timeStr);
        int margin = sideSpacing + timeWidth + 5 + innerMargin + 5;
        int maxWidth = screenWidth - outerMargin - margin - 10;
        holder.messageText.setVisibility(View.VISIBLE);
        holder.messageText.setMaxWidth(maxWidth);
        if (AppUtils.containsHtmlTag(message.getMessage())) {
            holder.messageText.setText(Html.fromHtml(message.getMessage()));
        } else {
            holder.messageText.setText(EmojiUtils.getSpannable(context, message.getMessage()));
        }
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.getAdapterPosition(), message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
        bindLinkPreview(holder);
        TextView text = holder.messageText;
        BalbaleHelper.expandText(text, 1024, !BalbaleHelper.isTextExpanded(text));
    }

    /**
     * Binds one row. Position 0 is always the header. Other rows get the date and unread dividers;
     * system types go to bindSpecialMessage, the rest to the direction binders followed by
     * selection state, media bookkeeping, the reference-type bars, the reply preview and bubble
     * width.
     */
    public void bindMessageView(ChatViewHolder holder, int position) {
        // Must be set before any bind method runs: shouldShowTime calls and bindLinkPreview read
        // holder.position.
        holder.position = position;
        if (position == 0) {
            bindHeaderButtons(holder);
            return;
        }
        Message2 message = (Message2) messages.get(position);
        TextView dateText = holder.dateText;
        if (dateText != null) {
            dateText.setVisibility(View.GONE);
            // The date divider shows for messages flagged to show a date unless the group flag is
            // "1" or "2".
            if (message.getShowDateFlag() && !message.getGroupFlag().equals("1") && !message.getGroupFlag().equals("2")) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(dateFormat.format(message.getTime()));
            }
        }
        if (firstUnreadMessageId == message.getId()) {
            TextView unreadText = holder.unreadText;
            if (unreadText != null) {
                unreadText.setVisibility(View.VISIBLE);
                // Counts this row and every row after it: with 20 items and the first unread at
                // position 17 the text reads 3 new messages; a single remaining row uses the
                // singular string.
                int unread = messages.size() - position;
                if (unread > 1) {
                    holder.unreadText.setText(context.getString(R.string.msg_chat_x_new_messages, String.valueOf(unread)));
                } else {
                    holder.unreadText.setText(context.getString(R.string.msg_chat_new_message));
                }
            }
        } else {
            TextView unreadText = holder.unreadText;
            if (unreadText != null) {
                unreadText.setVisibility(View.GONE);
            }
        }
        int type = message.getMessageType();
        // These types are system rows and skip selection, media, reply and width handling.
        if (type != 30 && type != 45 && type != 48 && type != 51 && type != 66 && type != 58 && type != 59) {
            if (message.getDirection() == 0) {
                bindOutgoingMessage(message, holder);
            } else {
                bindIncomingMessage(message, holder);
            }
            holder.itemView.setActivated(selectedPositions.get(position, false));
            // Media rows record their position so progress broadcasts and the audio loop can find
            // their views by message id.
            if (AppUtils.isMediaType(message.getMessageType())) {
                messageIdToPosition.put(message.getId(), position);
                if (message.getMediaStatus() == 4) {
                    if (message.getDirection() == 1) {
                        // For incoming transfers the bar's maximum becomes getExtraLong, the same
                        // value shown as the file size; for uploads the maximum is left as it was.
                        holder.progressBar.setMax((int) message.getExtraLong());
                        refreshDownloadTask(message);
                    } else {
                        refreshUploadTask(message);
                    }
                } else if (message.getMediaStatus() == 2) {
                    // Completed media shows a full bar.
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(100);
                }
            }
            // Reference type 1 shows the bar with id forwarded_container; reference type 2 shows
            // the reply preview below.
            if (message.getReferenceType() == 1) {
                holder.selectionBar.setVisibility(View.VISIBLE);
            } else {
                holder.selectionBar.setVisibility(View.GONE);
            }
            if (holder.replyContainer != null) {
                if (message.getReferenceType() == 2) {
                    holder.replyContainer.setVisibility(View.VISIBLE);
                    holder.replyContainer.setTag(message.getReplyDetails());
                    // Tapping the quoted preview: during action mode it acts as a long click on
                    // the row; otherwise it looks up the quoted message by its server id, finds
                    // its position in the list by local id, and jumps there. A quote that is
                    // missing in the database or the list does nothing.
                    holder.replyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (chatActivity.actionMode != null) {
                                handleLongClick(view);
                                return;
                            }
                            ReplyDetails replyDetails = (ReplyDetails) view.getTag();
                            if (replyDetails == null) {
                                return;
                            }
                            ChatMessage quotedMessage = ChatRepository.getInstance(context).getMessageByExternalId(replyDetails.serverMsgId);
                            if (quotedMessage == null) {
                                return;
                            }
                            final RecyclerView recyclerView = chatActivity.recyclerView;
                            final int targetPosition = findPositionById(quotedMessage.getId());
                            if (targetPosition != -1) {
                                Runnable scrollRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.getLayoutManager().scrollToPosition(targetPosition);
                                    }
                                };
                                Runnable toggleRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleSelectedPosition(targetPosition);
                                    }
                                };
                                Runnable markRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        markSelectedPosition(targetPosition);
                                    }
                                };
                                // The jump: lock clicks, scroll now and again 50 ms later, select
                                // the target at 200 ms so it is drawn activated, call
                                // markSelectedPosition at 800 ms, which removes that entry again,
                                // and unlock at 1050 ms. Pending scrolls and the pending unlock
                                // are cleared first, so a second tap restarts the 1050 ms lock.
                                scrollHandler.removeCallbacksAndMessages(null);
                                uiHandler.removeCallbacks(resetScrollRunnable);
                                scrollLocked = true;
                                scrollRunnable.run();
                                scrollHandler.postDelayed(scrollRunnable, 50);
                                uiHandler.postDelayed(toggleRunnable, 200);
                                uiHandler.postDelayed(markRunnable, 800);
                                uiHandler.postDelayed(resetScrollRunnable, 1050);
                            }
                        }
                    });
                    bindReplyDetails(message, holder);
                } else {
                    holder.replyContainer.setVisibility(View.GONE);
                    holder.replyContainer.setOnClickListener(null);
                }
            }
            // Runs last, after every child visibility is set, because it measures the visible
            // children.
            adjustBubbleWidth(message.getMessageType(), holder);
            return;
        }
        bindSpecialMessage(message, holder);
    }

    /**
     * Inflates the layout for each view type from getItemViewType; an unknown type falls back to
     * the sent-text layout. Each layout holds only some of the holder's views, and the holder's
     * other fields stay null.
     */
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.chat_header, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.sent_text_chat, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.received_text_chat, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.media_right_audio_layout, parent, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.media_left_audio_layout, parent, false);
                break;
            case 5:
                view = inflater.inflate(R.layout.media_right_bubble_layout, parent, false);
                break;
            case 6:
                view = inflater.inflate(R.layout.media_left_bubble_layout, parent, false);
                break;
            case 7:
                view = inflater.inflate(R.layout.sent_contact_chat, parent, false);
                break;
            case 8:
                view = inflater.inflate(R.layout.received_contact_chat, parent, false);
                break;
            case 9:
                view = inflater.inflate(R.layout.group_edit, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.sent_text_chat, parent, false);
                break;
        }
        return new ChatViewHolder(view);
    }

    /**
     * Applies a progress broadcast. A value of 0 or more moves the progress bar of the message's
     * row when that row is laid out; -1 replaces the list's copy of the message with the database
     * copy and redraws the list. Every failure, including a row that is not laid out, ends
     * silently in the catch.
     */
    public void updateMessageProgress(long messageId, int progress) {
        try {
            if (progress > -1) {
                if (messageIdToPosition.containsKey(messageId)) {
                    int viewPosition = (Integer) messageIdToPosition.get(messageId);
                    ProgressBar progressBar = (ProgressBar) chatActivity.recyclerView.getLayoutManager().findViewByPosition(viewPosition)
                            .findViewById(R.id.progress);
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                }
            } else {
                Message2 inLstChatMsg = findMessageById(messageId);
                if (inLstChatMsg == null) {
                    // These exceptions only leave the try; the catch below discards them.
                    throw new Exception("inLstChatMsg is null!");
                }
                ChatMessage inDbChatMsg = ChatRepository.getInstance(context).getMessageById(messageId);
                if (inDbChatMsg == null) {
                    throw new Exception("inDbChatMsg is null!");
                }
                ArrayList list = messages;
                // The database copy takes the same index, so no adapter position moves.
                list.set(list.indexOf(inLstChatMsg), inDbChatMsg);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the voice note right after the one that just finished, when the voiceNotesInSequence
     * preference is on (default true). Only a type 6 message at currentPosition + 1 continues the
     * chain. Outgoing notes play only when their media status is none of 1, 3, 4 and 5; incoming
     * notes at status 1, 3 or 5 are downloaded first, at 4 nothing happens, and otherwise they
     * play.
     */
    public final void playNextVoiceNote() {
        if (!PreferenceManager.getDefaultSharedPreferences(this.context)
                .getBoolean(this.context.getString(R.string.voiceNotesInSequence), true)) {
            return;
        }
        int position = this.currentPosition;
        final int nextPosition = position + 1;
        final Message2 message = getMessageAt(nextPosition);
        if (message != null && message.getMessageType() == 6) {
            LinearLayoutManager layoutManager = chatActivity.layoutManager;
            boolean nextVisible = layoutManager.findLastVisibleItemPosition() >= nextPosition;
            ChatViewHolder holder = null;
            if (nextVisible) {
                // Child index of the next row: with the first completely visible item at 10 and
                // the next position 13, child 2 is used. The holder stays null when the row is off
                // screen, which openMediaWithView accepts.
                View child = layoutManager.getChildAt(nextPosition - layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                if (child != null) {
                    holder = findHolderForView(child);
                }
            }
            final ChatViewHolder nextHolder = holder;
            Runnable downloadAction = new Runnable() {
                @Override
                public void run() {
                    saveScrollState();
                    clickedPosition = currentPosition = nextPosition;
                    lastPlayedMessageId = message.getId();
                    playRequested = Boolean.TRUE;
                    openMediaWithoutView(message, nextHolder);
                }
            };
            Runnable playAction = new Runnable() {
                @Override
                public void run() {
                    saveScrollState();
                    String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String[] parts = message.getMessage().split("[\\\\]");
                    String mediaUrl;
                    if (parts.length > 1) {
                        mediaUrl = parts[0];
                    } else {
                        mediaUrl = message.getMessage();
                    }
                    // Paths not under external storage are mapped through getPathForType with type
                    // 6; if that throws, the stored name is passed on and playAudioFile shows its
                    // file-not-found toast when no such file exists.
                    if (!mediaUrl.contains(basePath)) {
                        try {
                            mediaUrl = VivaAppManager.getInstance(context).getPathForType(mediaUrl, 6);
                        } catch (IOException e) {
                        }
                    }
                    try {
                        int previousPosition = currentPosition;
                        // The assignment inside the comparison moves currentPosition in every
                        // case; the previous row is reset only when it differs.
                        if ((currentPosition = nextPosition) != previousPosition) {
                            resetAudioProgressView(previousPosition, playingMessageId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playAudioFile(mediaUrl, message.getId());
                }
            };
            if (message.getDirection() == 0) {
                int status = message.getMediaStatus();
                if (status != 1 && status != 3 && status != 4 && status != 5) {
                    playAction.run();
                }
            } else {
                int status = message.getMediaStatus();
                if (status != 1 && status != 3) {
                    if (status == 4) {
                        return;
                    }
                    if (status != 5) {
                        playAction.run();
                        return;
                    }
                }
                downloadAction.run();
            }
        }
    }

    /**
     * Appends one message and redraws the whole list; null is ignored.
     */
    public void addMessage(Message2 message) {
        if (message != null) {
            messages.add(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws an audio row from the live player: bar maximum and progress, elapsed time and the
     * pause or play icon. When the player is idle the bar is emptied and the play icon shown.
     */
    public final void refreshPlayingAudio(ChatViewHolder holder) {
        if (!isPlayerIdle()) {
            int position = inAudioPlayer.getCurrentPosition();
            holder.audioSeekBar.setMax(inAudioPlayer.getDuration());
            holder.audioSeekBar.setProgress(position);
            holder.audioProgressText.setText(formatDuration(position));
            if (inAudioPlayer.isPlaying()) {
                holder.playButton.setImageResource(R.drawable.inline_audio_pause);
            } else {
                holder.playButton.setImageResource(R.drawable.inline_audio_play);
            }
        } else {
            holder.audioSeekBar.setMax(0);
            holder.audioSeekBar.setProgress(0);
            holder.audioProgressText.setText((String) holder.audioSeekBar.getTag());
            holder.playButton.setImageResource(R.drawable.inline_audio_play);
        }
    }

    /**
     * atTop inserts at index 1, so whatever sits at index 0 stays the header; a null or empty
     * batch changes nothing.
     */
    public void addMessages(ArrayList newMessages, boolean atTop) {
        if (newMessages != null && newMessages.size() > 0) {
            if (atTop) {
                messages.addAll(1, newMessages);
            } else {
                messages.addAll(newMessages);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Cancels a running download for this message, sets media status 3 so the next bind shows a
     * manual download button, calls LinkPreview.enableSynchronousMode(true) and redraws. With no
     * running task nothing changes.
     */
    public final void cancelTransfer(Message2 message) {
        HashMap tasks = FileDownloadTask.runningTasks;
        if (tasks.containsKey(message.getId())) {
            ((FileDownloadTask) tasks.get(message.getId())).cancel(true);
            message.setMediaStatus(3);
            LinkPreview.enableSynchronousMode(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Gives the parts of a received text bubble (type 2) one shared width. Children are reset to
     * wrap content, visible ones are measured unconstrained and capped at screen width minus 88
     * dp. With more than one visible part, widest 600, info 120 and padding 40 give the text 60 +
     * 600 - 40 = 620 and each other visible part 720.
     */
    public final void adjustBubbleWidth(int messageType, ChatViewHolder holder) {
        if (messageType != 2) {
            return;
        }
        int index = 0;
        // An UNSPECIFIED spec of size 0 lets each child report its natural width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxChildWidth = screenWidth - AppUtils.dpToPxDensity(88.0F);
        for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
            View child = holder.contentLayout.getChildAt(i);
            if (child.getId() == R.id.ly_content) {
                holder.messageText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.messageText.requestLayout();
            } else {
                child.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                child.requestLayout();
            }
        }
        int maxBubbleWidth = 0;
        int visibleCount = 0;
        for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
            View child = holder.contentLayout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                visibleCount++;
                child.measure(widthSpec, widthSpec);
                maxBubbleWidth = Math.max(maxBubbleWidth, Math.min(child.getMeasuredWidth(), maxChildWidth));
            }
        }
        // A single visible part already sizes itself, so nothing is widened.
        if (maxBubbleWidth > 0 && visibleCount > 1) {
            View contentView = holder.contentLayout.findViewById(R.id.ly_content);
            if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
                int padding = contentView.getPaddingLeft() + contentView.getPaddingRight();
                View infoLayout = contentView.findViewById(R.id.ly_info);
                int infoWidth;
                if (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE) {
                    infoLayout.measure(widthSpec, widthSpec);
                    infoWidth = infoLayout.getMeasuredWidth();
                } else {
                    infoWidth = 0;
                }
                int extra = infoWidth > 0 ? infoWidth / 2 : 0;
                holder.messageText.getLayoutParams().width = extra + maxBubbleWidth - padding;
                holder.messageText.requestLayout();
                maxBubbleWidth += infoWidth;
            }
            for (; index < holder.contentLayout.getChildCount(); index++) {
                View child = holder.contentLayout.getChildAt(index);
                if (child.getVisibility() == View.VISIBLE && child.getId() != R.id.ly_content) {
                    child.getLayoutParams().width = maxBubbleWidth;
                    child.requestLayout();
                }
            }
        }
    }

    /**
     * Upload counterpart of cancelTransfer: cancels a running upload, sets media status 3 so the
     * row offers a manual retry, and redraws.
     */
    public final void cancelUpload(Message2 message) {
        HashMap tasks = FileUploadTask.activeTasks;
        if (tasks.containsKey(message.getId())) {
            ((FileUploadTask) tasks.get(message.getId())).cancel(true);
            message.setMediaStatus(3);
            LinkPreview.enableSynchronousMode(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the play or pause icon on an audio row when that row is on screen; errors, such as a
     * row without a play button, are ignored.
     */
    public void updatePlayButton(int position, long messageId, boolean paused) {
        try {
            int visibleItemCount = getVisibleItemCount();
            int viewPosition = getVisiblePosition(position, messageId);
            if (viewPosition >= 0 && viewPosition <= visibleItemCount) {
                ImageView playAudio = (ImageButton) chatActivity.layoutManager.getChildAt(viewPosition).findViewById(R.id.play_audio);
                if (paused) {
                    playAudio.setImageResource(R.drawable.inline_audio_play);
                } else {
                    playAudio.setImageResource(R.drawable.inline_audio_pause);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Registers the progress receiver with LocalBroadcastManager and the headset receiver on the
     * context. Unregistering first makes the call repeatable without double registration.
     */
    public void registerReceivers() {
        unregisterReceivers();
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction(FileDownloadTask.progressAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(progressReceiver, progressFilter);
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        AppUtils.registerReceiverCompat(context, headsetReceiver, headsetFilter, false);
        receiverRegistered = true;
    }

    /**
     * Inserts an accounts row for an identifier not yet stored, with profile type 5 and raw
     * contact id -1; openContactChat calls it before opening the chat. A null cursor skips the
     * check and the insert.
     */
    public final void saveAccountIfMissing(ContactIdentifier contactIdentifier) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri accountsUri = AccountsContentProvider.CONTENT_URI;
        Cursor cursor = contentResolver.query(accountsUri, new String[]{"_id"}, "_id=?",
                new String[]{String.valueOf(contactIdentifier.accountID)}, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("_id", Long.valueOf(contactIdentifier.accountID));
                values.put("identifier", contactIdentifier.identifier);
                values.put("profile_type", Integer.valueOf(5));
                values.put("raw_contact_id", Integer.valueOf(-1));
                context.getContentResolver().insert(accountsUri, values);
            }
            cursor.close();
        }
    }

    /**
     * Releases the lock if held and forgets it; a release failure is logged and the field is still
     * cleared.
     */
    public final void releaseWakeLock() {
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null) {
            try {
                if (lock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            wakeLock = null;
        }
    }

    /**
     * Clears every selection and redraws all rows.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Position 0 is only the fallback; getVisiblePosition prefers the position recorded for the
     * playing id.
     */
    public void resetPlaybackProgress() {
        resetAudioProgressView(0, playingMessageId);
    }

    /**
     * Fills the quoted-message preview. The sender is "you" when the quoted sender id is the
     * current user, otherwise the contact name in a fixed purple. Photo, video and GIF quotes load
     * the preview text as an image URL; a location builds a 60 dp static map at zoom 13 from the
     * preview's coordinates and uses its label as text; a contact shows the contact avatar; any
     * other type hides the thumbnail.
     */
    public final void bindReplyDetails(Message2 message, ChatViewHolder holder) {
        // Cancels a pending load from the holder's previous binding, so an older image cannot land
        // on the recycled thumbnail.
        ImageLoaderHolder.getInstance().cancelRequest(holder.replyThumb);
        ReplyDetails details = message.getReplyDetails();
        if (details != null) {
            String imageTag = MessengerMainActivity.chatImageTag;
            ImageView thumb = holder.replyThumb;
            String senderName;
            int senderColor;
            if (details.senderId == UserSession.getUserId(context)) {
                senderName = context.getString(R.string.you);
                senderColor = context.getResources().getColor(R.color.reply_msg_sender_you_color);
            } else {
                senderName = contactName;
                senderColor = Color.parseColor("#a35ea5");
            }
            String messagePreview = details.messagePreview;
            holder.quotedName.setText(senderName);
            holder.quotedName.setTextColor(senderColor);
            holder.quotedColor.setBackgroundColor(senderColor);
            int size = AppUtils.dpToPxDensity(60.0F);
            switch (details.messageType) {
                case 5:
                case 16:
                case 64:
                    if (!TextUtils.isEmpty(details.messagePreview)) {
                        String thumbUrl = details.messagePreview;
                        thumb.setVisibility(View.VISIBLE);
                        ImageLoaderHolder.getInstance().load(thumbUrl).tag(imageTag).placeholder(R.drawable.holder_thumb).into(thumb);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(details.messagePreview)) {
                        thumb.setVisibility(View.VISIBLE);
                        String[] parts = details.messagePreview.split(",");
                        Location location = new TaggedLocation("Messenger");
                        location.setLatitude(Double.parseDouble(parts[0]));
                        location.setLongitude(Double.parseDouble(parts[1]));
                        ArrayList markers = new ArrayList<>();
                        markers.add(location);
                        String mapUrl = MapUtils.buildStaticMapUrl(location.getLatitude(), location.getLongitude(), 13, size, size, markers,
                                AppUtils.getSimpleApiKey(context));
                        ImageLoaderHolder.getInstance().load(mapUrl).tag(imageTag).placeholder(R.drawable.location_thumb).into(thumb);
                        // Only the label is kept as preview text, or empty when the preview has
                        // just two parts.
                        messagePreview = parts.length > 2 ? parts[2] : "";
                    }
                    break;
                case 20:
                    thumb.setVisibility(View.VISIBLE);
                    ImageLoaderHolder.getInstance().load(R.drawable.rounded_avatar_contact).tag(imageTag).into(thumb);
                    break;
                default:
                    holder.replyThumb.setVisibility(View.GONE);
                    break;
            }
            // Second pass sets the quoted text and its leading icon by type: text quotes show the
            // preview, a location shows its label when present, a contact appends ": " and the
            // preview. Types without a case keep whatever the recycled view held.
            switch (details.messageType) {
                case 2:
                    holder.quotedText.setText(details.messagePreview);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case 5:
                    holder.quotedText.setText(R.string.messenger_photo);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_image, 0, 0, 0);
                    break;
                case 6:
                    holder.quotedText.setText(R.string.voice_message);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_mic, 0, 0, 0);
                    break;
                case 7:
                    holder.quotedText.setText(R.string.messenger_location);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_location, 0, 0, 0);
                    if (!TextUtils.isEmpty(messagePreview)) {
                        holder.quotedText.setText(messagePreview);
                    }
                    break;
                case 16:
                    holder.quotedText.setText(R.string.messenger_video);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_video, 0, 0, 0);
                    break;
                case 20:
                    holder.quotedText.setText(R.string.messenger_contact);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_contact, 0, 0, 0);
                    if (!TextUtils.isEmpty(messagePreview)) {
                        holder.quotedText.append(": " + messagePreview);
                    }
                    break;
                case 42:
                    holder.quotedText.setText(R.string.messenger_file);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_doc, 0, 0, 0);
                    break;
                case 46:
                    holder.quotedText.setText(R.string.audio_message);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_audio, 0, 0, 0);
                    break;
                case 64:
                    holder.quotedText.setText(R.string.messenger_gif);
                    holder.quotedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_gif, 0, 0, 0);
                    break;
                default:
                    break;
            }
        } else {
            holder.replyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an audio row to its idle look: empty bar, the duration text kept in the text view's
     * tag, and the play icon. The proximity listener is dropped in every case, even when the row
     * is off screen.
     */
    public void resetAudioProgressView(int position, long messageId) {
        try {
            int visibleItemCount = getVisibleItemCount();
            int viewPosition = getVisiblePosition(position, messageId);
            if (viewPosition >= 0 && viewPosition <= visibleItemCount) {
                View child = chatActivity.layoutManager.getChildAt(viewPosition);
                ProgressBar seekBarAudio = (SeekBar) child.findViewById(R.id.sb_audio);
                TextView textAudioProgress = (TextView) child.findViewById(R.id.tv_audioprogress);
                ImageView playAudio = (ImageButton) child.findViewById(R.id.play_audio);
                if (seekBarAudio != null) {
                    seekBarAudio.setMax(0);
                    seekBarAudio.setProgress(0);
                }
                if (textAudioProgress != null) {
                    textAudioProgress.setText((String) textAudioProgress.getTag());
                }
                if (playAudio != null) {
                    playAudio.setImageResource(R.drawable.inline_audio_play);
                }
            }
            unregisterProximity();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Starts a download with no clicked view, so no click position is recorded.
     */
    public final void openMediaWithoutView(Message2 message, ChatViewHolder holder) {
        openMediaWithView(message, holder, null);
    }

    /**
     * Makes sure the account exists locally, then opens the chat with it; null does nothing.
     */
    public final void openContactChat(ContactIdentifier contactIdentifier) {
        if (contactIdentifier != null) {
            long contactAccountId = contactIdentifier.accountID;
            saveAccountIfMissing(contactIdentifier);
            Intent intent = new Intent(context, ChatsActivity.class);
            intent.putExtra("account_id", contactAccountId);
            context.startActivity(intent);
        }
    }

    /**
     * Starts fetching media through AudioPlayTask when the type is media and storage can be
     * accessed. For audio, a clicked view is walked up to its row to record clickedPosition,
     * lastPlayedMessageId and playRequested. A message with a download already running is left
     * alone; status 5 shows the spinner first when a holder is given.
     */
    public final void openMediaWithView(Message2 message, ChatViewHolder holder, View view) {
        if (AppUtils.isMediaType(message.getMessageType()) && PermissionHelper.canAccessStorage(context)) {
            String fileName = AppUtils.getFileNameFromPath(message.getMessage());
            String localPath;
            try {
                localPath = VivaAppManager.getInstance(context).getPathForType(fileName, message.getMessageType());
            } catch (IOException e) {
                // A path that cannot be resolved shows the exception message as a toast and stops.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            Runnable downloadAction = new AudioPlayTask(this, holder, message, localPath);
            int type = message.getMessageType();
            if (type == 6 || type == 46) {
                if (view != null) {
                    try {
                        // Climbs until the parent is the RecyclerView; the view reached is the
                        // row's item view.
                        do {
                            view = (View) view.getParent();
                        } while (!(view.getParent() instanceof RecyclerView));
                        clickedPosition = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
                        lastPlayedMessageId = message.getId();
                        playRequested = Boolean.TRUE;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!FileDownloadTask.runningTasks.containsKey(message.getId())) {
                    if (message.getMediaStatus() == 5 && holder != null) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.cancelProgress.setVisibility(View.VISIBLE);
                    }
                    downloadAction.run();
                }
            } else if (type == 5 || type == 16 || type == 42 || type == 64) {
                if (!FileDownloadTask.runningTasks.containsKey(message.getId())) {
                    if (message.getMediaStatus() == 5 && holder != null) {
                        holder.viewButton.setVisibility(View.GONE);
                        holder.progressFrame.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.cancelProgress.setVisibility(View.VISIBLE);
                    }
                    downloadAction.run();
                }
            }
        }
    }

    /**
     * Speaker routing plays on the music stream with speakerphone on; earpiece routing uses the
     * voice-call stream with speakerphone off. Both put the audio manager in call mode.
     */
    public final void setAudioRouting(boolean speaker) {
        if (speaker) {
            inAudioPlayer.setStreamType(AudioManager.STREAM_MUSIC);
            chatActivity.audioManager.setMode(AudioManager.MODE_IN_CALL);
            chatActivity.audioManager.setSpeakerphoneOn(true);
        } else {
            inAudioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL);
            chatActivity.audioManager.setMode(AudioManager.MODE_IN_CALL);
            chatActivity.audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Reads a file's duration in milliseconds by opening it with MediaPlayer and releasing it
     * right away; returns 0 when the path cannot be resolved, MediaPlayer.create returns null, or
     * an error occurs.
     */
    public Long getMediaDuration(String mediaUrl, int messageType) {
        String localPath = resolveLocalPath(mediaUrl, messageType);
        boolean empty = TextUtils.isEmpty(localPath);
        long duration = 0L;
        if (empty) {
            return 0L;
        }
        try {
            // Only the part before the first backslash is the file path.
            String[] parts = localPath.split("[\\\\]");
            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(parts[0]));
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    public void setBottomBarVisibility(int visibility) {
        // The header holder is null when position 0 is scrolled away; the remembered value is
        // applied when it is bound again.
        ChatViewHolder headerHolder = (ChatViewHolder) chatActivity.recyclerView.findViewHolderForAdapterPosition(0);
        if (headerHolder != null) {
            View view = headerHolder.addBlockView;
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
        bottomBarVisibility = visibility;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Flips a position's selection and redraws that row; deselecting removes the entry rather than
     * storing false.
     */
    public void toggleSelectedPosition(int position) {
        MessageListAdapter.lastSelectedPosition = position;
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    public SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Like toggleSelectedPosition, except an unselected position is stored with false: the entry
     * counts in getSelectedCount but the row is not activated. After toggleSelectedPosition has
     * selected a position, this call removes it again, which the reply jump relies on.
     */
    public void markSelectedPosition(int position) {
        MessageListAdapter.lastSelectedPosition = position;
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, false);
        }
        notifyItemChanged(position);
    }

    /**
     * Paths already under the external storage root are returned unchanged; others go through
     * getPathForType for the given type, and a failure returns an empty string.
     */
    public String resolveLocalPath(String path, int messageType) {
        if (!path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            try {
                path = VivaAppManager.getInstance(context).getPathForType(path, messageType);
            } catch (Exception e) {
                e.printStackTrace();
                path = "";
            }
        }
        return path;
    }

    public void setTopBarVisibility(int visibility) {
        ChatViewHolder headerHolder = (ChatViewHolder) chatActivity.recyclerView.findViewHolderForAdapterPosition(0);
        if (headerHolder != null) {
            View view = headerHolder.headerButton;
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
        topBarVisibility = visibility;
    }

    /**
     * Bounds-checked lookup; out-of-range indexes, including -1, give null.
     */
    public Message2 getMessageAt(int index) {
        if (index >= 0 && index < messages.size()) {
            return (Message2) messages.get(index);
        }
        return null;
    }

    /**
     * Stops playback when the given id is the one playing, or for any negative id; a paused player
     * is left as it is.
     */
    public void stopAudioIfPlaying(long messageId) {
        if ((playingMessageId == messageId || messageId < 0L) && !isPlayerIdle() && inAudioPlayer.isPlaying()) {
            inAudioPlayer.stop();
            resetPlaybackProgress();
            playingMessageId = -1L;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        ArrayList list = messages;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Position 0 always uses the header type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return resolveViewType(getMessageAt(position));
    }

    /**
     * Linear search by local id; first match or null.
     */
    public Message2 findMessageById(long messageId) {
        ArrayList list = messages;
        if (list != null && list.size() > 0) {
            for (Message2 message : (ArrayList<Message2>) messages) {
                if (message.getId() == messageId) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Cancels the pending tick and makes the next start redo the first-tick setup.
     */
    public void stopProgressUpdates() {
        uiHandler.removeCallbacks(audioProgressUpdater);
        audioStarted = false;
    }

    /**
     * Moves playing audio between speaker and earpiece. The player is torn down and rebuilt with
     * the new routing on the same file, then resumed 500 ms before where it was: 3200 ms resumes
     * at 2700, anything up to 500 ms at 0. Switching to the speaker leaves it paused with the play
     * icon and drops the proximity listener. On failure the player is released and rebuilt empty.
     */
    public void setAudioOutput(boolean speaker) {
        if (!isPlayerIdle() && inAudioPlayer.isPlaying()) {
            int position = inAudioPlayer.getCurrentPosition();
            int resumePosition = position > 500 ? position - 500 : 0;
            try {
                inAudioPlayer.stop();
                inAudioPlayer.reset();
                inAudioPlayer.release();
                createPlayer();
                setAudioRouting(speaker);
                inAudioPlayer.setDataSource(audioPath);
                // Blocks the calling thread for 100 ms between setting the source and preparing.
                Thread.sleep(100L);
                inAudioPlayer.prepare();
                inAudioPlayer.start();
                inAudioPlayer.seekTo(resumePosition);
                if (speaker) {
                    inAudioPlayer.pause();
                    updatePlayButton(currentPosition, playingMessageId, true);
                    unregisterProximity();
                }
            } catch (Exception e) {
                new StringBuilder().append("error - ").append(e.getMessage());
                e.printStackTrace();
                inAudioPlayer.release();
                createPlayer();
            }
        }
    }

    /**
     * Linear search returning the adapter position, or -1 when absent.
     */
    public int findPositionById(long messageId) {
        ArrayList list = messages;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (((Message2) messages.get(i)).getId() == messageId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void bindLinkPreview(final ChatViewHolder holder) {
        // Cancels loads left from the holder's previous binding before new previews are set.
        ImageLoaderHolder.getInstance().cancelRequest(holder.aboveMessageImage);
        ImageLoaderHolder.getInstance().cancelRequest(holder.aboveWebLinkImage);
        String text = holder.messageText.getText().toString();
        final String url = LinkPreview.extractUrl(text);
        final ImageViewHandleChangeVisibility linkImage = (ImageViewHandleChangeVisibility) holder.aboveMessageImage;
        if (TextUtils.isEmpty(url)) {
            linkImage.setOnVisibilityChangedListener(null);
            holder.aboveMessageImage.setVisibility(View.GONE);
            holder.webLinkContainer.setVisibility(View.GONE);
        } else {
            View.OnClickListener openLinkListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String target = !url.startsWith("http://") && !url.startsWith("https://") ? "http://" + url : url;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                    context.startActivity(intent);
                }
            };
            if (url.equals(text.trim())) {
                // the message is only a link: show the preview above the text
                linkImage.setOnVisibilityChangedListener(visibility -> onLinkImageVisibilityChanged(holder, linkImage, visibility));
                holder.webLinkContainer.setVisibility(View.GONE);
                LinkPreview.create(this.context).setPreview(holder.position, url, holder.aboveMessageImage);
                holder.aboveWebLinkImage.setOnClickListener(null);
                holder.aboveMessageImage.setOnClickListener(openLinkListener);
            } else {
                linkImage.setOnVisibilityChangedListener(null);
                holder.aboveMessageImage.setVisibility(View.GONE);
                holder.webLinkContainer.setVisibility(View.VISIBLE);
                holder.webLinkText.setText(url);
                LinkPreview.create(this.context).setPreview(holder.position, url, holder.aboveWebLinkImage);
                holder.aboveMessageImage.setOnClickListener(null);
                holder.aboveWebLinkImage.setOnClickListener(openLinkListener);
                // Pattern.quote keeps characters such as "?" and "." in the URL from acting as
                // regex syntax.
                String remainingText = text.replaceFirst(Pattern.quote(url), "").trim();
                if (AppUtils.containsHtmlTag(remainingText)) {
                    holder.messageText.setText(Html.fromHtml(remainingText));
                } else {
                    holder.messageText.setText(EmojiUtils.getSpannable(this.context, remainingText));
                }
                holder.messageText.requestLayout();
            }
        }
    }

    /**
     * Climbs parents until the direct parent is the RecyclerView and returns that item's holder; a
     * view outside the list ends in an exception, which handleLongClick swallows.
     */
    public final ChatViewHolder findHolderForView(View view) {
        if (view.getParent() instanceof RecyclerView) {
            return (ChatViewHolder) ((RecyclerView) view.getParent()).getChildViewHolder(view);
        }
        return findHolderForView((View) view.getParent());
    }

    /**
     * Proximity wake lock: the platform turns the screen off while something is near the sensor.
     * Any previous lock is released first.
     */
    public void acquireProximityWakeLock() {
        releaseWakeLock();
        (wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag")).acquire();
    }

    /**
     * Plays, pauses or switches a clip. While playing: the same id pauses, another id stops and
     * starts the new file. While not playing: a new id resets and loads the file, the same id
     * resumes without preparing again. Each start requests audio focus, starts the progress loop
     * on the MediaPlayer path and arms the proximity listener only for speaker output. A missing
     * file shows a toast; any error rebuilds the player.
     */
    public void playAudioFile(String path, long messageId) {
        try {
            boolean wiredHeadsetOn = chatActivity.audioManager.isWiredHeadsetOn();
            boolean sourceChanged = false;
            // A wired headset means no speaker output, so the proximity switch is not armed.
            speakerEnabled = !wiredHeadsetOn;
            if (isPlayerIdle()) {
                createPlayer();
            }
            // createPlayer can still leave the wrapper empty; then nothing is played.
            if (isPlayerIdle()) {
                return;
            }
            if (new File(path).exists()) {
                audioPath = path;
                if (inAudioPlayer.isPlaying()) {
                    if (playingMessageId == messageId) {
                        inAudioPlayer.pause();
                        updatePlayButton(currentPosition, playingMessageId, true);
                        unregisterProximity();
                    } else {
                        playingMessageId = messageId;
                        inAudioPlayer.stop();
                        inAudioPlayer.reset();
                        inAudioPlayer.setVolume(1.0F);
                        inAudioPlayer.setDataSource(path);
                        setAudioRouting(speakerEnabled);
                        inAudioPlayer.prepare();
                        inAudioPlayer.start();
                        NewChatActivity activity = chatActivity;
                        activity.audioManager.requestAudioFocus(activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        // On the ExoPlayer path the loop is started from onPlayWhenReadyChanged
                        // instead.
                        if (!isLegacyPlatform()) {
                            startProgressUpdates();
                        }
                        if (hasProximitySensor) {
                            // Unregistering first keeps the listener from being registered twice.
                            unregisterProximity();
                            if (speakerEnabled) {
                                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                            }
                        }
                    }
                } else {
                    if (playingMessageId != messageId) {
                        sourceChanged = true;
                    }
                    if (sourceChanged) {
                        inAudioPlayer.reset();
                        playingMessageId = messageId;
                        inAudioPlayer.setDataSource(path);
                    }
                    inAudioPlayer.setVolume(1.0F);
                    setAudioRouting(speakerEnabled);
                    if (sourceChanged) {
                        inAudioPlayer.prepare();
                    }
                    inAudioPlayer.start();
                    NewChatActivity activity = chatActivity;
                    activity.audioManager.requestAudioFocus(activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (!isLegacyPlatform()) {
                        startProgressUpdates();
                    }
                    if (hasProximitySensor) {
                        unregisterProximity();
                        if (speakerEnabled) {
                            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                        }
                    }
                }
            } else {
                Context ctx = context;
                Toast.makeText(ctx, ctx.getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.getMessage();
            createPlayer();
        }
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds: 125000 gives "2:05" and 59999 gives
     * "0:59" because partial seconds are dropped. Minutes are not capped, so an hour shows as
     * "60:00".
     */
    public String formatDuration(long milliseconds) {
        long seconds = milliseconds / 1000L;
        int minutes = (int) Math.floor(seconds / 60L);
        return String.format(Locale.getDefault(), "%d", Integer.valueOf(minutes)) + ":"
                + String.format(Locale.getDefault(), "%02d", Integer.valueOf((int) (seconds - minutes * 60)));
    }

    /**
     * Keeps the screen on and bright, turning it on when acquired; the previous lock is released
     * first.
     */
    public void acquireScreenWakeLock() {
        releaseWakeLock();
        (wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag")).acquire();
    }

    /**
     * Tear-down for playback: drops the proximity listener, resets the playing row, clears the
     * playing id and unregisters both receivers. Errors are ignored.
     */
    public void releaseAudio() {
        try {
            unregisterProximity();
            resetPlaybackProgress();
            playingMessageId = -1L;
            unregisterReceivers();
        } catch (Exception e) {
        }
    }

    /**
     * Reads this account's rows with message status 4 in id order; their count and the first row's
     * id feed the unread divider. With no such rows moveToFirst fails and both static values keep
     * their previous contents.
     */
    public void loadUnreadState() {
        String selection = "account_id = " + accountId + " AND message_status = 4";
        Cursor cursor = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI, new String[]{"_id"}, selection, null, "_id ASC ");
        if (cursor.moveToFirst()) {
            unreadCount = cursor.getCount();
            firstUnreadMessageId = cursor.getLong(0);
        }
        cursor.close();
    }

    /**
     * Acts only when registerReceivers recorded a registration.
     */
    public final void unregisterReceivers() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(progressReceiver);
            context.unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Stores the first visible position and its pixel offset below the list's top padding, and
     * flags the activity to restore them; click handlers call it before opening another screen or
     * starting a transfer that redraws the list.
     */
    public void saveScrollState() {
        NewChatActivity activity = chatActivity;
        activity.setScrollPosition(activity.layoutManager.findFirstVisibleItemPosition());
        View firstChild = chatActivity.recyclerView.getChildAt(0);
        chatActivity.setScrollOffset(firstChild != null ? firstChild.getTop() - chatActivity.recyclerView.getPaddingTop() : 0);
        chatActivity.setRestoreScroll(true);
    }

    /**
     * Last visible position minus the first, or -1 when there is no layout manager, no children or
     * an error; callers accept child indexes from 0 up to this value.
     */
    public int getVisibleItemCount() {
        try {
            LinearLayoutManager layoutManager = chatActivity.layoutManager;
            if (layoutManager != null && layoutManager.getChildCount() != 0) {
                return layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Releases any wake lock and stops sensor events; does nothing on devices without a proximity
     * sensor.
     */
    public final void unregisterProximity() {
        if (!hasProximitySensor) {
            return;
        }
        releaseWakeLock();
        sensorManager.unregisterListener(this);
    }

    /**
     * Converts an adapter position into a layout-manager child index, preferring the position
     * recorded for the message id: the row at 25 with the first visible at 20 gives 5. Returns -1
     * when nothing is laid out or on error.
     */
    public int getVisiblePosition(int position, long messageId) {
        try {
            LinearLayoutManager layoutManager = chatActivity.layoutManager;
            if (layoutManager != null && layoutManager.getChildCount() != 0) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                return messageIdToPosition.containsKey(Long.valueOf(messageId))
                        ? ((Integer) messageIdToPosition.get(Long.valueOf(messageId))).intValue() - firstVisibleItem
                        : position - firstVisibleItem;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Adopts the given list object itself and redraws; null gives an empty list.
     */
    public void setMessages(ArrayList list) {
        if (list != null) {
            messages = list;
        } else {
            messages = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessageView((ChatViewHolder) holder, position);
    }

    /**
     * A distance above 0 takes the bright screen lock and 0 the proximity lock; events are ignored
     * when AppUtils.isAppInForeground returns false. While audio plays without a wired headset,
     * distance 0 moves sound to the earpiece and any larger value back to the speaker.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!AppUtils.isAppInForeground()) {
            return;
        }
        if (event.values[0] > 0.0) {
            acquireScreenWakeLock();
        } else {
            acquireProximityWakeLock();
        }
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && !isPlayerIdle() && inAudioPlayer.isPlaying()) {
            float distance = event.values[0];
            if (distance == 0.0F) {
                // The flag check and update happen together under the adapter's lock, so the
                // player is rebuilt once per change.
                synchronized (this) {
                    if (speakerEnabled && !chatActivity.audioManager.isWiredHeadsetOn()) {
                        setAudioOutput(false);
                        speakerEnabled = false;
                    }
                }
            } else if (distance > 0.0F) {
                synchronized (this) {
                    if (!speakerEnabled && !chatActivity.audioManager.isWiredHeadsetOn()) {
                        setAudioOutput(true);
                        speakerEnabled = true;
                    }
                }
            }
        }
    }

    /**
     * Builds an ExoPlayer with adaptive track selection and wraps it in AudioPlayer. Most listener
     * callbacks only call the default; play-when-ready changes start or stop the progress loop,
     * and the ended state resets the row and may chain the next voice note.
     */
    public final void createExoPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.context);
        renderersFactory.setExtensionRendererMode(1);
        DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.ParametersBuilder(this.context).build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this.context, trackSelectionFactory);
        trackSelector.setParameters(parameters);
        ExoPlayer.Builder builder = new ExoPlayer.Builder(this.context);
        builder.setRenderersFactory(renderersFactory);
        builder.setTrackSelector(trackSelector);
        final ExoPlayer exoPlayer = builder.build();
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onAudioAttributesChanged(AudioAttributes attributes) {
                Player.Listener.super.onAudioAttributesChanged(attributes);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {
                Player.Listener.super.onAvailableCommandsChanged(commands);
            }

            @Override
            public void onCues(List cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata metadata) {
                Player.Listener.super.onMediaMetadataChanged(metadata);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // On this player path, starting or stopping playback is what drives the seek-bar
                // loop.
                if (playWhenReady) {
                    startProgressUpdates();
                } else {
                    stopProgressUpdates();
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
                Player.Listener.super.onPlaybackParametersChanged(parameters);
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // 4: playback ended
                if (state == 4) {
                    // On end the player is paused and rewound rather than released, so it can be
                    // reused. If the cleanup throws, a fresh player replaces it and the whole list
                    // is redrawn.
                    try {
                        unregisterProximity();
                        exoPlayer.setPlayWhenReady(false);
                        exoPlayer.seekTo(0L);
                        resetAudioProgressView(currentPosition, playingMessageId);
                        audioPath = "";
                    } catch (Exception e) {
                        createExoPlayer();
                        notifyDataSetChanged();
                    }
                    playingMessageId = -1L;
                    lastPlayedMessageId = -1L;
                    clickedPosition = 0;
                    // The chain continues only when the row before the one that just played is
                    // also a voice note (type 6).
                    Message2 previousMessage = getMessageAt(currentPosition - 1);
                    if (previousMessage != null && previousMessage.getMessageType() == 6) {
                        playNextVoiceNote();
                    }
                }
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(reason);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, state);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onSeekProcessed() {
                Player.Listener.super.onSeekProcessed();
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean enabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(enabled);
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean enabled) {
                Player.Listener.super.onSkipSilenceEnabledChanged(enabled);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray selections) {
                Player.Listener.super.onTracksChanged(trackGroups, selections);
            }

            @Override
            public void onTracksInfoChanged(TracksInfo tracksInfo) {
                Player.Listener.super.onTracksInfoChanged(tracksInfo);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }
        });
        inAudioPlayer = new AudioPlayer(this.context, exoPlayer);
    }

    /**
     * Removes any pending tick so only one loop runs, re-arms the first-tick setup and ticks after
     * 100 ms.
     */
    public void startProgressUpdates() {
        uiHandler.removeCallbacks(audioProgressUpdater);
        audioStarted = false;
        uiHandler.postDelayed(audioProgressUpdater, 100L);
    }

    /**
     * Builds a MediaPlayer-backed AudioPlayer whose completion handler mirrors the ExoPlayer ended
     * state: reset the row, clear the ids, maybe chain the next voice note. The MediaPlayer is
     * reset, not released, after completion.
     */
    public final void createLegacyPlayer() {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                try {
                    unregisterProximity();
                    resetAudioProgressView(currentPosition, playingMessageId);
                    audioPath = "";
                    mediaPlayer.reset();
                } catch (Exception e) {
                    createLegacyPlayer();
                    notifyDataSetChanged();
                }
                playingMessageId = -1L;
                lastPlayedMessageId = -1L;
                clickedPosition = 0;
                Message2 previousMessage = getMessageAt(currentPosition - 1);
                if (previousMessage != null && previousMessage.getMessageType() == 6) {
                    playNextVoiceNote();
                }
            }
        });
        inAudioPlayer = new AudioPlayer(this.context, mediaPlayer);
    }

    /**
     * Starts an upload task for media when storage can be accessed and FileUploadTask.activeTasks
     * has no task for this message; the new task is put in that map, keyed by message id, right
     * after it starts. Failed audio messages (status 6) are set back to 0 and saved first. At
     * status 5 the spinner shows before the task starts, so holder must not be null then.
     */
    public final void startMediaUpload(final Message2 message, final ChatViewHolder holder) {
        if (AppUtils.isMediaType(message.getMessageType()) && PermissionHelper.canAccessStorage(this.context)) {
            Runnable uploadAction = new Runnable() {
                @Override
                public void run() {
                    FileUploadTask task = new FileUploadTask(context, message, holder);
                    task.start();
                    FileUploadTask.activeTasks.put(message.getId(), task);
                }
            };
            int type = message.getMessageType();
            if (type == 6 || type == 46) {
                if (!FileUploadTask.activeTasks.containsKey(message.getId())) {
                    if (message.getMessageStatus() == 6) {
                        message.setMessageStatus(0);
                        VivaAppManager.getInstance(this.context).updateMessage(message);
                    }
                    if (message.getMediaStatus() == 5) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.cancelProgress.setVisibility(View.VISIBLE);
                    }
                    uploadAction.run();
                }
            } else if (type == 5 || type == 16 || type == 42 || type == 64) {
                if (!FileUploadTask.activeTasks.containsKey(message.getId())) {
                    if (message.getMediaStatus() == 5) {
                        holder.progressFrame.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.cancelProgress.setVisibility(View.VISIBLE);
                    }
                    uploadAction.run();
                }
            }
        }
    }

    /**
     * Below API 23 (Android 6.0) the ExoPlayer-backed player is built; otherwise the
     * MediaPlayer-backed one.
     */
    public final void createPlayer() {
        if (isLegacyPlatform()) {
            createExoPlayer();
        } else {
            createLegacyPlayer();
        }
    }

    /**
     * True below API 23.
     */
    public final boolean isLegacyPlatform() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Same rule as isManualDownloadRequired, used for uploads.
     */
    public final boolean isManualUploadRequired(Message2 message) {
        return message.getMediaStatus() == 3 || !AppUtils.isOnlineNotRoaming(context)
                || FileUploadTask.failedMessageIds.contains(message.getId());
    }

    /**
     * One-shot: the first time the link image becomes visible the bubble width is recalculated and
     * the listener removed.
     */
    public final void onLinkImageVisibilityChanged(ChatViewHolder holder, ImageViewHandleChangeVisibility image, int visibility) {
        if (visibility == View.VISIBLE) {
            adjustBubbleWidth(2, holder);
            image.setOnVisibilityChangedListener(null);
        }
    }

    /**
     * Binds an incoming contact card. The name is built from the vCard as in bindOutgoingContact,
     * without the phone number. Thumbnail and view button get action 2 when the media status is 1
     * and action 1 otherwise; the add-contact link gets action 6 to show the card; a message link
     * with action 8 appears when the message carries contact identifiers.
     */
    public final void bindIncomingContact(Message2 message, ChatViewHolder holder) {
        holder.messageText.setVisibility(View.GONE);
        holder.messageContactText.setVisibility(View.GONE);
        String vcard = message.getMessage();
        try {
            byte[] bytes = FrameCodec.toBytes(vcard);
            vcard = new String(bytes, "UTF-8");
        } catch (Throwable e) {
        }
        String displayName = "";
        try {
            ezvcard.VCard card = ContactSyncUtils.parseVCard(vcard);
            if ((card.getStructuredName() != null)) {
                if (!TextUtils.isEmpty(card.getStructuredName().getGiven())) {
                    displayName = card.getStructuredName().getGiven();
                }
                if (card.getStructuredName().getAdditionalNames() != null && card.getStructuredName().getAdditionalNames().size() > 0) {
                    for (String namePart : card.getStructuredName().getAdditionalNames()) {
                        if (!TextUtils.isEmpty(displayName)) {
                            displayName = displayName + " ";
                        }
                        displayName = displayName + namePart;
                    }
                }
                if (!TextUtils.isEmpty(card.getStructuredName().getFamily())) {
                    if (!TextUtils.isEmpty(displayName)) {
                        displayName = displayName + " ";
                    }
                    displayName = displayName + card.getStructuredName().getFamily();
                }
                if (card.getStructuredName().getPrefixes().size() > 0 && !TextUtils.isEmpty(displayName)) {
                    displayName = card.getStructuredName().getPrefixes().get(0) + " " + displayName;
                }
            }
        } catch (Exception e) {
        }
        holder.thumbImage.setImageResource(R.drawable.avatar_contact);
        String timeStr = AppUtils.formatTime(context, message.getCreatedAt());
        if (TextUtils.isEmpty(displayName)) {
            holder.viewButton.setText(context.getString(R.string.messenger_view));
        } else {
            holder.viewButton.setText(displayName);
            holder.viewButton.setPadding(5, 5, 5, 5);
        }
        holder.thumbImage.setVisibility(View.VISIBLE);
        holder.thumbImage.setOnClickListener(holder);
        MessageTag messageTag;
        if (message.getMediaStatus() == 1) {
            messageTag = new MessageTag(message, holder).withActionType(2);
        } else {
            messageTag = new MessageTag(message, holder).withActionType(1);
        }
        holder.thumbImage.setTag(messageTag);
        if (message.getGroupFlag().equals("0") && !shouldShowTime(holder.position, message)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr.concat("  "));
        }
        holder.viewButton.setVisibility(View.VISIBLE);
        holder.viewButton.setOnClickListener(holder);
        holder.viewButton.setTag(messageTag);
        holder.viewButton.setOnLongClickListener(messageLongClickListener);
        MessageTag addContactTag = new MessageTag(message, holder).withActionType(6);
        holder.addContactText.setTag(addContactTag);
        holder.addContactText.setOnClickListener(holder);
        ArrayList contactIdentifiers = message.getContactIdentifiers();
        if (contactIdentifiers != null && contactIdentifiers.size() > 0) {
            holder.messageContactText.setVisibility(View.VISIBLE);
            MessageTag chatTag = new MessageTag(message, holder).withActionType(8);
            holder.messageContactText.setTag(chatTag);
            holder.messageContactText.setOnClickListener(holder);
        }
    }

    /**
     * Loads a downloaded GIF (type 64, status 2, storage access) into the holder's GifDrawable
     * with loop count 3, parked on frame 0. When its animation listener reports 2 it parks again
     * and shows the play overlay. gifSeekPosition starts at 0, so unless it is set negative the
     * GIF is seeked there, shown and started at once.
     */
    public final void loadGif(Message2 message, final ChatViewHolder holder) {
        if (message != null && holder != null) {
            if (message.getMessageType() != 64) {
                return;
            }
            if (message.getMediaStatus() != 2) {
                return;
            }
            if (!PermissionHelper.canAccessStorage(this.context)) {
                return;
            }
            String path = message.getMessage();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            String[] parts = path.split("[\\\\]");
            if (parts.length > 1) {
                path = parts[0];
            }
            if (!path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                try {
                    path = VivaAppManager.getInstance(this.context).getPathForType(path, 64);
                } catch (IOException e) {
                }
            }
            // If the drawable cannot be created the error is logged and holder.gifDrawable keeps
            // the value from an earlier bind.
            try {
                (holder.gifDrawable = new pl.droidsonroids.gif.GifDrawable(path)).setLoopCount(3);
                holder.gifDrawable.stop();
                holder.gifDrawable.seekToFrame(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            pl.droidsonroids.gif.GifDrawable gifDrawable = holder.gifDrawable;
            if (gifDrawable != null) {
                gifDrawable.addAnimationListener(new pl.droidsonroids.gif.AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int event) {
                        if (event == 2) {
                            holder.gifDrawable.stop();
                            holder.gifDrawable.seekToFrame(0);
                            holder.videoPlayFrame.setVisibility(View.VISIBLE);
                        }
                    }
                });
                int seekPosition = gifSeekPosition;
                if (seekPosition >= 0) {
                    holder.gifDrawable.seekTo(seekPosition);
                    holder.thumbImage.setImageDrawable(holder.gifDrawable);
                    holder.videoPlayFrame.setVisibility(View.GONE);
                    holder.gifDrawable.start();
                }
            }
        }
    }

    /**
     * Picks a thumbnail: files show an icon for their extension; other media try the cached image
     * file, then the image file, then a preview bitmap, then a cached media file resized to 256 by
     * 180 dp, then the placeholder. For incoming media without an image file it also requests a
     * thumbnail from the server and saves it.
     */
    public final void loadThumbnail(Message2 message, ChatViewHolder holder) {
        if (message.getMessageType() == 42) {
            int iconRes = AppUtils.getDocumentIconRes(AppUtils.getFileExtension(message.getMessage().split("[\\\\]")[0]));
            holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.thumbImage.setImageResource(iconRes);
        } else {
            File imageFile = AppUtils.getImageFileForCache(context, message.getMessage(), message.getMessageType());
            boolean found;
            if (imageFile != null && imageFile.exists() && imageFile.length() > 0L) {
                found = true;
            } else {
                found = false;
            }
            if (!found) {
                imageFile = AppUtils.getImageFile(context, message.getMessage(), message.getMessageType());
                if (imageFile != null && imageFile.exists() && imageFile.length() > 0L) {
                    found = true;
                } else {
                    found = false;
                }
            }
            if (found) {
                ImageLoaderHolder.getInstance().load(imageFile).tag(MessengerMainActivity.chatImageTag).placeholder(R.drawable.holder_thumb)
                        .networkPolicy(NetworkPolicy.OFFLINE).into(holder.thumbImage);
            } else {
                Bitmap previewBitmap = AppUtils.loadPreviewBitmap(context, message);
                if (previewBitmap != null) {
                    holder.thumbImage.setImageBitmap(previewBitmap);
                } else {
                    File mediaFile = AppUtils.getCachedMediaFile(context, message.getMessage(), message.getMessageType());
                    if (mediaFile != null && mediaFile.exists() && mediaFile.length() > 0L) {
                        ImageLoaderHolder.getInstance().load(mediaFile).tag(MessengerMainActivity.chatImageTag).placeholder(R.drawable.holder_thumb)
                                .networkPolicy(NetworkPolicy.OFFLINE).resize(AppUtils.dpToPx(context, 256.0F), AppUtils.dpToPx(context, 180.0F)).centerCrop().into(holder.thumbImage);
                    } else {
                        holder.thumbImage.setImageResource(R.drawable.holder_thumb);
                    }
                }
                if (message.getDirection() == 1) {
                    // ask the server for a thumbnail at most once every 30 seconds per message
                    long nextRequestTime = thumbRequestTimes.get(message.getId(), 0L) + TimeUnit.SECONDS.toMillis(30L);
                    // A request at time t gives nextRequestTime t + 30000 ms, so a rebind 10
                    // seconds later returns here without asking again.
                    if (new Date().getTime() < nextRequestTime) {
                        return;
                    }
                    String path = message.getMessage();
                    long remoteId = Math.abs(message.getRemoteId());
                    String[] parts = path.split("[\\\\]");
                    // The sender id is the part after the first backslash in the message text, or
                    // the absolute remote id when there is none.
                    String senderId = parts.length > 1 ? parts[1] : "" + remoteId;
                    // The requested name is the stored path with its extension changed to jpg,
                    // URL-encoded below.
                    String requestedPath = AppUtils.replaceFileExtension(parts[0], "jpg");
                    String requestUrl = baseUrl + "/?USERNAME=API_USERNAME&PASSWORD=API_PASSWORD&COMMAND_ID=M&TERMINAL_SERIAL="
                            + UserSession.getTerminalSerial(context) + "&REQUESTED=thumb-" + Uri.encode(requestedPath) + "&SENDER_ID=" + senderId + "&CLIENT_ID="
                            + UserSession.getUserId(context);
                    String savedFileName = AppUtils.replaceFileExtension(AppUtils.getFileNameFromPath(message.getMessage()), "jpg");
                    thumbRequestTimes.put(message.getId(), new Date().getTime());
                    // The target stays in savingTargets until it reports success or failure.
                    ImageSaveTarget target = new ImageSaveTarget(savedFileName);
                    savingTargets.add(target);
                    ImageLoaderHolder.getInstance().load(requestUrl).tag(MessengerMainActivity.chatImageTag).into(target);
                }
            }
        }
    }

    /**
     * Binds the header row: visibilities come from the remembered bar values, and the three
     * buttons call the activity's header, add-contact and block handlers.
     */
    public void bindHeaderButtons(ChatViewHolder holder) {
        holder.headerButton.setVisibility(topBarVisibility);
        holder.headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatActivity.onHeaderButtonClick();
            }
        });
        holder.addBlockView.setVisibility(bottomBarVisibility);
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatActivity.addContact();
            }
        });
        holder.blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatActivity.blockContact();
            }
        });
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Holds one row's views and turns clicks into actions. The constructor looks up every id any
     * layout might have, so fields absent from the inflated layout are null. Child-view clicks
     * come in through onClick with a MessageTag on the clicked view; clicks on the row itself
     * manage multi-selection.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Position of the last bind, set by bindMessageView.
         */
        public int position;
        /**
         * GIF drawable loaded for this row; it survives recycling until loadGif replaces it.
         */
        public pl.droidsonroids.gif.GifDrawable gifDrawable;
        public ImageView statusIcon;
        public TextView messageText;
        public TextView timeText;
        public TextView dateText;
        public TextView secretTimeText;
        public ProgressBar progressBar;
        public ImageButton playButton;
        public SeekBar audioSeekBar;
        public TextView audioProgressText;
        public FrameLayout progressFrame;
        public ImageView cancelProgress;
        public ImageView thumbImage;
        public ImageView audioThumb;
        public ImageView videoIcon;
        public Button viewButton;
        public ProgressBar convertProgress;
        public FrameLayout videoPlayFrame;
        public ImageView videoPlayIcon;
        public TextView addContactText;
        public TextView messageContactText;
        public TextView unreadText;
        public LinearLayout selectionBar;
        public ImageView aboveMessageImage;
        public LinearLayout webLinkContainer;
        public ImageView aboveWebLinkImage;
        public ViewGroup contentLayout;
        public TextView webLinkText;
        public FrameLayout replyContainer;
        public TextView quotedName;
        public TextView quotedText;
        public ImageView replyThumb;
        public View quotedColor;
        public Button headerButton;
        public LinearLayout addBlockView;
        public Button addButton;
        public Button blockButton;
        public TextView groupEditText;

        public ChatViewHolder(View view) {
            super(view);
            statusIcon = (ImageView) view.findViewById(R.id.iv_message_status);
            messageText = (TextView) view.findViewById(R.id.chat_message);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            dateText = (TextView) view.findViewById(R.id.chat_date);
            secretTimeText = (TextView) view.findViewById(R.id.tvSecretTime);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            playButton = (ImageButton) view.findViewById(R.id.play_audio);
            audioSeekBar = (SeekBar) view.findViewById(R.id.sb_audio);
            audioProgressText = (TextView) view.findViewById(R.id.tv_audioprogress);
            progressFrame = (FrameLayout) view.findViewById(R.id.progress_frame);
            cancelProgress = (ImageView) view.findViewById(R.id.cancel_progress);
            thumbImage = (ImageView) view.findViewById(R.id.iv_chat_image);
            audioThumb = (ImageView) view.findViewById(R.id.audio_thumb);
            videoIcon = (ImageView) view.findViewById(R.id.vid_icon);
            viewButton = (Button) view.findViewById(R.id.b_view);
            convertProgress = (ProgressBar) view.findViewById(R.id.pb_conv);
            videoPlayFrame = (FrameLayout) view.findViewById(R.id.frmVideoPlay);
            videoPlayIcon = (ImageView) view.findViewById(R.id.ivVideoIcon);
            addContactText = (TextView) view.findViewById(R.id.tv_addcontact);
            messageContactText = (TextView) view.findViewById(R.id.tv_MessageContact);
            unreadText = (TextView) view.findViewById(R.id.chat_unread);
            selectionBar = (LinearLayout) view.findViewById(R.id.forwarded_container);
            aboveMessageImage = (ImageView) view.findViewById(R.id.imgAboveMsgTxt);
            webLinkContainer = (LinearLayout) view.findViewById(R.id.lyWebLink);
            aboveWebLinkImage = (ImageView) view.findViewById(R.id.imgAboveWebLink);
            contentLayout = (ViewGroup) view.findViewById(R.id.contentLayout);
            webLinkText = (TextView) view.findViewById(R.id.tvWebLink);
            replyContainer = (FrameLayout) view.findViewById(R.id.lyChatsReply);
            quotedName = (TextView) view.findViewById(R.id.quoted_name);
            quotedText = (TextView) view.findViewById(R.id.quoted_text);
            replyThumb = (ImageView) view.findViewById(R.id.quoted_thumb);
            quotedColor = view.findViewById(R.id.quoted_color);
            headerButton = (Button) view.findViewById(R.id.header_button);
            addBlockView = (LinearLayout) view.findViewById(R.id.add_block_view);
            addButton = (Button) view.findViewById(R.id.btn_add);
            blockButton = (Button) view.findViewById(R.id.btn_block);
            groupEditText = (TextView) view.findViewById(R.id.group_edit);
            // Long clicks on the row itself go to onLongClick below.
            view.setOnLongClickListener(this);
            // Row taps: in action mode, selectable types toggle and the mode is refreshed, or
            // finished once nothing remains selected. Outside action mode only non-selectable
            // types are toggled here, and action mode starts once anything is selected. Taps are
            // ignored during a reply jump.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message2 message = getMessageAt(getAdapterPosition());
                    if (message != null && !scrollLocked) {
                        long messageId = message.getId();
                        int type = message.getMessageType();
                        boolean hasSelection = true;
                        if (chatActivity.actionMode != null && NewChatActivity.selectableMessageTypes.contains(type)) {
                            LinkPreview.enableSynchronousMode(true);
                            if (getSelectedPositions().indexOfKey(getAdapterPosition()) >= 0
                                    && getSelectedPositions().get(getAdapterPosition())) {
                                MessageActionModeCallback.removeMessageState(messageId);
                                toggleSelectedPosition(getAdapterPosition());
                            } else {
                                MessageActionModeCallback.setMessageState(messageId, type);
                                toggleSelectedPosition(getAdapterPosition());
                            }
                            if (getSelectedCount() > 0) {
                                if (chatActivity.actionMode == null) {
                                    chatActivity.actionMode = chatActivity
                                            .startSupportActionMode(new SelectionActionCallback(chatActivity, contactName, false));
                                }
                                if (chatActivity.actionMode != null) {
                                    chatActivity.actionMode.invalidate();
                                }
                                return;
                            }
                            if (chatActivity.actionMode != null) {
                                chatActivity.actionMode.finish();
                            }
                            return;
                        }
                        if (!NewChatActivity.selectableMessageTypes.contains(type)) {
                            toggleSelectedPosition(getAdapterPosition());
                        }
                        if (getSelectedCount() <= 0) {
                            hasSelection = false;
                        }
                        if (chatActivity.actionMode == null) {
                            if (hasSelection) {
                                chatActivity.actionMode = chatActivity
                                        .startSupportActionMode(new SelectionActionCallback(chatActivity, contactName, false));
                                if (chatActivity.actionMode != null) {
                                    chatActivity.actionMode.invalidate();
                                }
                            }
                        } else if (!hasSelection) {
                            chatActivity.actionMode.finish();
                        }
                    }
                }
            });
        }

        /**
         * Child-view clicks. The message type picks the case and the tag's action type the action:
         * 1 open or play, 2 download, 3 upload or retry, 4 cancel download, 5 cancel upload, and
         * on contact cards 6 show the card, 7 invite by SMS, 8 open a chat. Wherever
         * chatActivity.requestPermissionIfNeeded returns true the click ends there.
         */
        @Override
        public void onClick(View view) {
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            MessageTag messageTag = (MessageTag) view.getTag();
            Message2 message = messageTag.message;
            ChatViewHolder holder = messageTag.holder;
            switch (message.getMessageType()) {
                case 5: {
                    // photo
                    if (messageTag.getActionType() == 1) {
                        if (chatActivity.requestPermissionIfNeeded(0)) {
                            return;
                        }
                        // The content description holds the media path, optionally followed by a
                        // backslash and more; only the first part is used.
                        String[] parts = view.getContentDescription().toString().split("[\\\\]");
                        String mediaUrl;
                        if (parts.length > 1) {
                            mediaUrl = parts[0];
                        } else {
                            mediaUrl = view.getContentDescription().toString();
                        }
                        // Paths outside external storage are resolved through getPathForType; if
                        // that throws, the unresolved path is checked as it is.
                        if (!mediaUrl.contains(basePath)) {
                            try {
                                mediaUrl = VivaAppManager.getInstance(context).getPathForType(mediaUrl, 5);
                            } catch (IOException e) {
                            }
                        }
                        saveScrollState();
                        if (new File(mediaUrl).exists()) {
                            Intent intent = new Intent(context, GalleryActivity.class);
                            intent.putExtra("MediaUrl", mediaUrl);
                            intent.putExtra("_id", message.getRemoteId());
                            intent.putExtra("display_name", contactName);
                            context.startActivity(intent);
                            chatActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        } else {
                            Toast.makeText(context, context.getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    } else if (messageTag.getActionType() == 3) {
                        if (chatActivity.requestPermissionIfNeeded(2)) {
                            return;
                        }
                        startMediaUpload(message, holder);
                        saveScrollState();
                    } else if (messageTag.getActionType() == 2) {
                        if (chatActivity.requestPermissionIfNeeded(1)) {
                            return;
                        }
                        openMediaWithoutView(message, holder);
                        saveScrollState();
                    } else if (messageTag.getActionType() == 4) {
                        cancelTransfer(message);
                        saveScrollState();
                    } else if (messageTag.getActionType() == 5) {
                        cancelUpload(message);
                        saveScrollState();
                    }
                    return;
                }
                case 6:
                case 46: {
                    // voice and audio
                    if (messageTag.getActionType() == 1) {
                        if (chatActivity.requestPermissionIfNeeded(0)) {
                            return;
                        }
                        saveScrollState();
                        String[] parts = view.getContentDescription().toString().split("[\\\\]");
                        String mediaUrl;
                        if (parts.length > 1) {
                            mediaUrl = parts[0];
                        } else {
                            mediaUrl = view.getContentDescription().toString();
                        }
                        if (!mediaUrl.contains(basePath)) {
                            try {
                                mediaUrl = VivaAppManager.getInstance(context).getPathForType(mediaUrl, 6);
                            } catch (IOException e) {
                            }
                        }
                        // Finds the clicked row's adapter position by climbing to the
                        // RecyclerView, and resets the previously playing row's controls when the
                        // row differs.
                        try {
                            int previousPosition = currentPosition;
                            View itemView = view;
                            do {
                                itemView = (View) itemView.getParent();
                            } while (!(itemView.getParent() instanceof RecyclerView));
                            RecyclerView parent = (RecyclerView) itemView.getParent();
                            currentPosition = parent.getChildAdapterPosition(itemView);
                            if (currentPosition != previousPosition) {
                                resetAudioProgressView(previousPosition, playingMessageId);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        // Passing the id that is already playing pauses it; see playAudioFile.
                        playAudioFile(mediaUrl, message.getId());
                    } else if (messageTag.getActionType() == 3) {
                        if (chatActivity.requestPermissionIfNeeded(2)) {
                            return;
                        }
                        startMediaUpload(message, holder);
                    } else if (messageTag.getActionType() == 2) {
                        if (chatActivity.requestPermissionIfNeeded(1)) {
                            return;
                        }
                        saveScrollState();
                        openMediaWithView(message, holder, view);
                    } else if (messageTag.getActionType() == 4) {
                        cancelTransfer(message);
                    } else if (messageTag.getActionType() == 5) {
                        cancelUpload(message);
                    }
                    return;
                }
                case 7: {
                    // location
                    String[] coordinates = view.getContentDescription().toString().split(",");
                    // Rows sent by the user are labelled with the "me" string, received ones with
                    // the contact name.
                    String label = message.getDirection() == 0 ? context.getString(R.string.messenger_me) : contactName;
                    saveScrollState();
                    context.startActivity(IntentFactory.createMapLocationIntent(Double.parseDouble(coordinates[0]),
                            Double.parseDouble(coordinates[1]), label));
                    return;
                }
                case 16: {
                    // video
                    if (messageTag.getActionType() == 1) {
                        if (chatActivity.requestPermissionIfNeeded(0)) {
                            return;
                        }
                        saveScrollState();
                        String[] parts = view.getContentDescription().toString().split("[\\\\]");
                        String mediaUrl;
                        if (parts.length > 1) {
                            mediaUrl = parts[0];
                        } else {
                            mediaUrl = view.getContentDescription().toString();
                        }
                        if (!mediaUrl.contains(basePath)) {
                            try {
                                mediaUrl = VivaAppManager.getInstance(context).getPathForType(mediaUrl, 16);
                            } catch (IOException e) {
                            }
                        }
                        if (new File(mediaUrl).exists()) {
                            Intent intent = new Intent(context, GalleryActivity.class);
                            intent.putExtra("MediaUrl", mediaUrl);
                            intent.putExtra("_id", message.getRemoteId());
                            intent.putExtra("display_name", contactName);
                            context.startActivity(intent);
                            chatActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                            return;
                        }
                        Toast.makeText(context, context.getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (messageTag.getActionType() == 3) {
                        if (chatActivity.requestPermissionIfNeeded(2)) {
                            return;
                        }
                        // Retrying a video with no extra text uploads it directly. Otherwise it is
                        // set to media status 10 and saved, so the refreshed row runs media
                        // processing again; if it is the message being processed it is also
                        // recorded as the converting one.
                        if (TextUtils.isEmpty(message.getExtraText())) {
                            startMediaUpload(message, holder);
                            saveScrollState();
                            return;
                        }
                        if (MessengerMainActivity.processingMessageId == message.getId()) {
                            MessengerMainActivity.convertingMessageId = message.getId();
                        }
                        message.setMediaStatus(10);
                        VivaAppManager.getInstance(context).updateMessage(message);
                        saveScrollState();
                        chatActivity.refreshMessages();
                        return;
                    }
                    if (messageTag.getActionType() == 2) {
                        if (chatActivity.requestPermissionIfNeeded(1)) {
                            return;
                        }
                        openMediaWithoutView(message, holder);
                        saveScrollState();
                        return;
                    }
                    if (messageTag.getActionType() == 4) {
                        cancelTransfer(message);
                        saveScrollState();
                        return;
                    }
                    // Cancelling during processing (status 10) drops it from the pending
                    // conversions, stops processing if it is the converting message, and sets
                    // status 3 so the row offers a retry.
                    if (messageTag.getActionType() == 5) {
                        if (message.getMediaStatus() != 10) {
                            cancelUpload(message);
                            saveScrollState();
                            return;
                        }
                        MessengerMainActivity.pendingConversions.remove(Long.valueOf(message.getId()));
                        if (MessengerMainActivity.convertingMessageId == message.getId()) {
                            MessengerMainActivity.convertingMessageId = 0L;
                            AppUtils.stopMediaProcessing(context);
                        }
                        message.setMediaStatus(3);
                        VivaAppManager.getInstance(context).updateMessage(message);
                        saveScrollState();
                        chatActivity.refreshMessages();
                    }
                    return;
                }
                case 20: {
                    // contact card
                    Bundle params = new Bundle();
                    saveScrollState();
                    // Action 6 decodes and parses the vCard and shows it in the activity; parse
                    // errors are logged.
                    if (messageTag.getActionType() == 6) {
                        try {
                            String vcard = message.getMessage();
                            try {
                                byte[] bytes = FrameCodec.toBytes(vcard);
                                vcard = new String(bytes, "UTF-8");
                            } catch (Throwable e) {
                            }
                            ezvcard.VCard card = ContactSyncUtils.parseVCard(vcard);
                            chatActivity.showVCard(card);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Action 7 opens an SMS to the number taken from the card, with the invite
                    // text.
                    if (messageTag.getActionType() == 7) {
                        String phone = messageTag.getActionData();
                        String text = context.getString(R.string.msg_inform_about_viva,
                                context.getString(R.string.msg_use_link_x,
                                        System.getProperty("line.separator") + "\r\n  http://m.messenger.example"));
                        context.startActivity(IntentFactory.createSmsIntent(phone, text));
                        return;
                    }
                    // Action 8 opens a chat with the account id in actionData; without one it uses
                    // the message's contact identifiers, opening a single one directly or offering
                    // a picker when there are several.
                    if (messageTag.getActionType() == 8) {
                        if (!TextUtils.isEmpty(messageTag.getActionData())) {
                            long chatAccountId = Long.parseLong(messageTag.getActionData());
                            Intent intent = new Intent(context, ChatsActivity.class);
                            intent.putExtra("account_id", chatAccountId);
                            context.startActivity(intent);
                            return;
                        }
                        final ArrayList contactIdentifiers = message.getContactIdentifiers();
                        if (contactIdentifiers != null && contactIdentifiers.size() > 0) {
                            if (contactIdentifiers.size() == 1) {
                                openContactChat((ContactIdentifier) contactIdentifiers.get(0));
                            } else {
                                // The dialog lists each identifier by its toString.
                                ArrayAdapter adapter = new ArrayAdapter<>(context,
                                        android.R.layout.simple_list_item_1, contactIdentifiers);
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ContactIdentifier contactIdentifier = (ContactIdentifier) contactIdentifiers.get(which);
                                        openContactChat(contactIdentifier);
                                    }
                                });
                                builder.show();
                            }
                        }
                        return;
                    }
                    // Remaining actions open the card screen with the raw vCard: 1 as "View", 2 as
                    // "Add" with the message id.
                    if (messageTag.getActionType() == 1) {
                        params.putString("type", "View");
                    }
                    if (messageTag.getActionType() == 2) {
                        params.putString("type", "Add");
                        params.putLong("messageID", message.getId());
                    }
                    params.putString("VCard", message.getMessage());
                    Intent intent = new Intent(context, VCardActivity.class);
                    intent.putExtras(params);
                    context.startActivity(intent);
                    return;
                }
                case 42: {
                    // file
                    if (messageTag.getActionType() == 1) {
                        if (chatActivity.requestPermissionIfNeeded(0)) {
                            return;
                        }
                        saveScrollState();
                        String[] parts = view.getContentDescription().toString().split("[\\\\]");
                        String mediaUrl;
                        if (parts.length > 1) {
                            mediaUrl = parts[0];
                        } else {
                            mediaUrl = view.getContentDescription().toString();
                        }
                        // Paths on an external SD card are also kept as they are.
                        if (!mediaUrl.contains(basePath) && !AppUtils.isExternalSdPath(mediaUrl)) {
                            try {
                                mediaUrl = VivaAppManager.getInstance(context).getPathForType(mediaUrl, 42);
                            } catch (IOException e) {
                            }
                        }
                        final String mimeType = AppUtils.getMimeTypeFromUrl(mediaUrl);
                        // On Android 8.0 and later an APK, detected by its mime type, needs the
                        // install-unknown-apps permission: the path is saved under "mediapath" and
                        // the settings screen is opened for a result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mimeType != null
                                && mimeType.equals("application/vnd.android.package-archive")
                                && !context.getPackageManager().canRequestPackageInstalls()) {
                            chatActivity.settingsEditor.putString("mediapath", mediaUrl).commit();
                            chatActivity.startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                                    .setData(Uri.parse(String.format("package:%s", context.getPackageName()))), 149);
                            return;
                        }
                        // The media scan supplies a URI for the file, which is then used to open
                        // it.
                        MediaScannerConnection.scanFile(context, new String[]{mediaUrl}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(final String path, Uri uri) {
                                        try {
                                            // From Android 7.0 an APK is opened through the file
                                            // URI from AppUtils.getFileUriDefault instead of the
                                            // scanned URI.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                String type = mimeType;
                                                if (type != null && type.equals("application/vnd.android.package-archive")) {
                                                    uri = AppUtils.getFileUriDefault(new File(path));
                                                }
                                            }
                                            context.startActivity(IntentFactory.createOpenFileIntent(context, uri, contactName, mimeType));
                                        } catch (Exception e) {
                                            // The toast is posted to the main looper because the
                                            // scan callback is not bound to the main thread.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context,
                                                            context.getString(R.string.msg_unable_performthisaction_check_file_x, path),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                });
                        return;
                    }
                    if (messageTag.getActionType() == 2) {
                        if (chatActivity.requestPermissionIfNeeded(1)) {
                            return;
                        }
                        openMediaWithoutView(message, holder);
                        saveScrollState();
                        return;
                    }
                    if (messageTag.getActionType() == 3) {
                        if (chatActivity.requestPermissionIfNeeded(2)) {
                            return;
                        }
                        startMediaUpload(message, holder);
                        return;
                    }
                    if (messageTag.getActionType() == 4) {
                        cancelTransfer(message);
                        return;
                    }
                    if (messageTag.getActionType() == 5) {
                        cancelUpload(message);
                    }
                    return;
                }
                case 64: {
                    // gif
                    if (messageTag.getActionType() == 1) {
                        if (chatActivity.requestPermissionIfNeeded(0)) {
                            return;
                        }
                        // GIF taps toggle playback: a stopped GIF is shown and started, or reset
                        // if it is already the shown drawable; a running one is parked on frame 0
                        // with the play overlay.
                        if (holder.gifDrawable == null) {
                            return;
                        }
                        saveScrollState();
                        if (!holder.gifDrawable.isRunning()) {
                            holder.videoPlayFrame.setVisibility(View.GONE);
                            if (!holder.thumbImage.getDrawable().equals(holder.gifDrawable)) {
                                holder.thumbImage.setImageDrawable(holder.gifDrawable);
                                holder.gifDrawable.start();
                                return;
                            }
                            holder.gifDrawable.reset();
                            return;
                        }
                        holder.gifDrawable.stop();
                        holder.gifDrawable.seekToFrame(0);
                        holder.videoPlayFrame.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (messageTag.getActionType() == 3) {
                        if (chatActivity.requestPermissionIfNeeded(2)) {
                            return;
                        }
                        startMediaUpload(message, holder);
                        saveScrollState();
                        return;
                    }
                    if (messageTag.getActionType() == 2) {
                        if (chatActivity.requestPermissionIfNeeded(1)) {
                            return;
                        }
                        openMediaWithoutView(message, holder);
                        saveScrollState();
                        return;
                    }
                    if (messageTag.getActionType() == 4) {
                        cancelTransfer(message);
                        saveScrollState();
                        return;
                    }
                    if (messageTag.getActionType() == 5) {
                        cancelUpload(message);
                        saveScrollState();
                    }
                    return;
                }
                default:
                    return;
            }
        }

        /**
         * Long click starts action mode with this row selected, for selectable types only and only
         * when no action mode is running. It always reports the event as consumed.
         */
        @Override
        public boolean onLongClick(View view) {
            Message2 message = getMessageAt(getAdapterPosition());
            if (message != null && !scrollLocked) {
                int type = message.getMessageType();
                if (NewChatActivity.selectableMessageTypes.contains(type)) {
                    if (chatActivity.actionMode != null) {
                        return false;
                    }
                    LinkPreview.enableSynchronousMode(true);
                    toggleSelectedPosition(getAdapterPosition());
                    chatActivity.actionMode = chatActivity.startSupportActionMode(new SelectionActionCallback(chatActivity, contactName, false));
                    if (chatActivity.actionMode != null) {
                        chatActivity.actionMode.invalidate();
                    }
                }
            }
            return true;
        }
    }

    /**
     * Tag set on clickable child views: the message, its holder, an action type (0 until
     * withActionType is called) and optional string data. withActionType returns the same object
     * so it chains onto the constructor.
     */
    public static class MessageTag {
        public int actionType;
        public String actionData;
        public Message2 message;
        public ChatViewHolder holder;

        public MessageTag(Message2 message, ChatViewHolder holder) {
            this.message = message;
            this.holder = holder;
        }

        public String getActionData() {
            return actionData;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionData(String actionData) {
            this.actionData = actionData;
        }

        public MessageTag withActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }
    }

    /** The thumbnail targets still loading, held here because Picasso holds a target only weakly. */
    private final Set<Target> savingTargets = new HashSet<>();

    /**
     * Picasso target for a server thumbnail: it removes itself from savingTargets when done, and
     * on success writes the bitmap as JPEG into the media thumbnail directory and refreshes the
     * chat.
     */
    public class ImageSaveTarget implements Target {
        public String fileName;

        public ImageSaveTarget(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            savingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeholder) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            savingTargets.remove(this);
            if (bitmap != null) {
                try {
                    String thumbPath = VivaAppManager.getInstance(context).getMediaThumbPath();
                    String targetPath = thumbPath + "/" + fileName;
                    // The canonical parent must equal the thumbnail directory, so a file name
                    // whose directory parts or ".." resolve anywhere else is not written.
                    File targetFile = new File(targetPath).getCanonicalFile();
                    File targetDir = targetFile.getParentFile();
                    if (targetDir != null && targetDir.equals(new File(thumbPath + "/").getCanonicalFile())) {
                        AppUtils.saveJpeg(bitmap, targetPath, false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The refresh runs whenever a bitmap arrived, even if saving failed.
                chatActivity.refreshMessages();
            }
        }
    }
}
