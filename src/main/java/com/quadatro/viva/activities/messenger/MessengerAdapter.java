/*
 * Backs the chat ListView: getView inflates a layout picked by direction and type code, fills an
 * AudioMessageViewHolder and passes it to a per-type binder, and onClick acts on the MessageTag
 * those binders attach to views. Callers edit messages, and notifyDataSetChanged copies it into
 * items, which is what the list shows. One AudioPlayer, over ExoPlayer below API 23 and
 * MediaPlayer otherwise, plays voice notes with a 50 ms progress loop plus headset and proximity
 * handling. An ExpiryTask timer counts down timed messages and rewrites them when they expire.
 * contactMap links media message ids to positions so progress updates can find rows.
 */
package com.quadatro.viva.activities.messenger;

import android.content.BroadcastReceiver;
import androidx.collection.SparseArrayCompat;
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.vcall.CallUtils;
import app.image.ImageLoaderHolder;
import app.media.AudioPlayer;
import ezvcard.VCard;
import ezvcard.property.Telephone;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.ListSearchUtils;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.DelayedRunnable;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import pl.droidsonroids.gif.GifDrawable;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.globaltools.TaggedLocation;
import com.quadatro.viva.globaltools.PermissionHelper;
import com.quadatro.viva.model.ContactIdentifier;
import com.quadatro.viva.model.ReplyDetails;
import android.media.AudioManager;
import android.media.MediaPlayer;
import com.quadatro.viva.database.ChatsContentProvider;
import java.util.List;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import com.frolo.waveformseekbar.WaveformSeekBar;
import app.data.ChatRepository;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.customcontrols.ImageViewHandleChangeVisibility;
import com.quadatro.viva.globaltools.TextFormatter;
import java.util.regex.Pattern;
import android.app.AlertDialog;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.hardware.SensorEvent;
import java.util.TimerTask;


public class MessengerAdapter extends BaseAdapter implements View.OnClickListener, SensorEventListener {


    /**
     * Payload set as the tag of clickable row views and read back by onClick. message and holder
     * identify the row, and kind picks the action within the message's type: for example kind 1
     * opens or plays, kind 3 starts loadMediaInto and kind 5 calls cancelTransfer. text carries an
     * extra argument, such as an account id or phone number, for contact rows. kind starts at 0,
     * and call rows leave it there.
     */
    public static class MessageTag {
        public int kind;
        public String text;
        public Message2 message;
        public AudioMessageViewHolder holder;

        public MessageTag(Message2 message, AudioMessageViewHolder holder) {
            this.message = message;
            this.holder = holder;
        }

        public String getText() {
            return text;
        }

        public int getKind() {
            return kind;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Returns the tag itself, so a binder can create, configure and attach a tag in one
         * expression, as in new MessageTag(m, h).setKind(2).
         */
        public MessageTag setKind(int kind) {
            this.kind = kind;
            return this;
        }
    }


    /** The thumbnail targets still loading, held here because Picasso holds a target only weakly. */
    private final Set<Target> savingTargets = new HashSet<>();

    /**
     * Loader target for a thumbnail requested from the server by loadThumbnail. On success the
     * bitmap is written as a JPEG named fileName in the media thumbnail folder, and the chat
     * screen is asked to updateView, so the next bind of that row finds the local file.
     */
    public class BitmapSaveTarget implements Target {
        public String fileName;

        public BitmapSaveTarget(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Drops the strong reference so the target can be collected. mediaCache still holds
            // the request time, so loadThumbnail waits 30 seconds before asking for this message
            // again.
            savingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeholderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadFrom) {
            // Removed before saving, so the target is released even when the save fails.
            savingTargets.remove(this);
            if (bitmap != null) {
                try {
                    AppUtils.saveJpeg(bitmap, VivaAppManager.getInstance(context).getMediaThumbPath() + "/" + fileName, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs whenever a bitmap arrived, whether or not the save succeeded.
                chatFragment.updateView();
            }
        }
    }


    public static int sharedPosition;

    /**
     * getView shows the new-messages banner on the row whose message id equals this value. The
     * field is static and not final, so every adapter instance shares it and it can be reassigned.
     */
    public static long NO_ID = -1L;

    public static final String[] MESSAGE_COLUMNS = {"_id", "account_id", "direction", "message_type", "device_time_stamp", "message",
            "message_status", "external_id", "thumbnail", "media_status", "media_length", "show_date", "source_id",
            "message_location", "isprogrammedmessage", "extra_text", "media_duration", "sending_type", "extra_info",
            "Media_TEXT", "sending_type", "extra_info", "scheduled_chat_duration", "scheduled_chat_start_date",
            "is_favorite"};

    public static View activeView = null;

    public long lastUpdateTime;

    public boolean updatePending;

    public int scrollOffset;

    public Timer expiryTimer;

    public ExpiryTask expiryTask;

    public boolean refreshScheduled;

    public boolean groupExpanded;

    /**
     * Raw list of Message2 objects. The constructor seeds it with a copy of the caller's list,
     * while setMessages and setItems later adopt the caller's list itself.
     */
    public ArrayList messages;

    /**
     * The single playback wrapper. isPlayerIdle treats null, or a wrapper without a player, as
     * idle, and initPlayer assigns a fresh instance.
     */
    public AudioPlayer player;

    /**
     * At most one lock is held at a time: acquireProximityLock and acquireScreenLock call
     * releaseWakeLock before taking a new one, and releaseWakeLock nulls the field.
     */
    public PowerManager.WakeLock wakeLock;

    public DisplayMetrics displayMetrics = new DisplayMetrics();

    public int selectionCount = 0;

    public long selectedMessageId = -1L;

    public int selectedPosition = 0;

    /**
     * Message id of the voice note loaded in the player, or -1 when there is none. The headset
     * receiver, progress loop, seek listener and audio binders compare against it.
     */
    public long playingMessageId = -1L;

    /**
     * Message id of the audio row whose download was started from a tap in handleAttachmentAction.
     * It is cleared to -1 when playback ends.
     */
    public long pendingMessageId = -1L;

    /**
     * Fallback position for the progress loop when contactMap has no entry for playingMessageId.
     */
    public int playingPosition = 0;

    public int lastPosition = 0;

    public Boolean sensorActive = Boolean.FALSE;

    /**
     * True when no wired headset is plugged in. playAudio sets it from the AudioManager and the
     * headset receiver updates it. The proximity sensor is registered, and switches routes, only
     * while it is true.
     */
    public boolean speakerOn = true;

    public String filterText = "";

    /**
     * Holds the last scroll state reported to onScrollStateChanged: idle, touch scroll or fling.
     */
    public int pendingScrollPos = 0;

    /**
     * Message id mapped to the wall-clock time in milliseconds of the last remote thumbnail
     * request. loadThumbnail uses it to wait 30 seconds between requests for the same message.
     */
    public LongSparseArray<Long> mediaCache = new LongSparseArray<>();

    /**
     * Adapter position mapped to a message whose countdown is running. getView adds entries and
     * ExpiryTask removes them, both while synchronized on the adapter.
     */
    public SparseArrayCompat<Message2> mediaCacheHolder = new SparseArrayCompat<>();

    /**
     * Resolved audio file path mapped to its duration in milliseconds. The progress loop fills it
     * the first time the player reports a positive duration for that file.
     */
    public HashMap audioDurations = new HashMap<>();

    public HashMap itemStates = new HashMap<>();

    public HashSet expandedIds = new HashSet<>();

    /**
     * Reacts to wired headset plug events only while a voice note is loaded. Plugging in (state 1)
     * stops proximity handling and restarts playback with speakerphone off. Unplugging (state 0)
     * calls restartPlayback(true), which reloads the file on the speaker route and pauses. Other
     * state values are ignored.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int state = intent.getIntExtra("state", -1);
                if (state == 0 || state == 1) {
                    boolean pluggedIn = state == 1;
                    if (playingMessageId != -1L) {
                        if (pluggedIn) {
                            unregisterSensor();
                        }
                        // speakerOn is updated after the restart, so restartPlayback gets the new
                        // route from its argument rather than from the field.
                        restartPlayback(!pluggedIn);
                        speakerOn = !pluggedIn;
                    }
                }
            }
        }
    };

    public Handler refreshHandler = new Handler();

    /**
     * Reloads the chat's messages and clears refreshScheduled once the reload call returns, so the
     * flag marks a reload that is posted but has not yet run.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            chatFragment.reloadMessages();
            refreshScheduled = false;
        }
    };

    /**
     * A long press on a media or contact view is forwarded to skipToNextItem, which passes the
     * row's list position to the chat screen's setMode. Returning false leaves the event
     * unconsumed.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            skipToNextItem(view);
            return false;
        }
    };

    public Handler progressHandler = new Handler();

    /**
     * False until the progress loop has run once for the playing row. The first pass sets the seek
     * bar maximum and the pause icon, and later passes only move the bar and the time label.
     */
    public boolean pauseShown = false;

    // Updates the progress of the row whose audio is playing and reschedules itself.
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop keeps itself alive only while the player is playing. Once playback pauses
            // or ends, no new post is made, and updates stop until scheduleProgressUpdate runs
            // again.
            try {
                if (!isPlayerIdle() && player.isPlaying()) {
                    ListView listView = chatFragment.getListView();
                    int position = player.getCurrentPosition();
                    // Counts the visible rows and finds the adapter index of the first visible
                    // row, with header rows subtracted, so the playing item's position can be
                    // turned into a child index.
                    int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
                    int firstItem = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                    int itemPosition = playingPosition;
                    // Without a contactMap entry, the position is treated as a list position that
                    // includes one header, hence the extra minus one. Example: first visible item
                    // 9, with contactMap giving 12 for the playing id, yields child 3.
                    int childIndex = itemPosition - firstItem - 1;
                    if (contactMap.containsKey(playingMessageId)) {
                        itemPosition = (Integer) contactMap.get(playingMessageId);
                        childIndex = itemPosition - firstItem;
                    }
                    new StringBuilder().append("run: ").append(itemPosition);
                    // Only a child that is on screen is touched. A row that has scrolled out is
                    // skipped, and binding picks it up again when it returns.
                    if (childIndex >= 0 && childIndex <= visibleCount) {
                        try {
                            View childAt = listView.getChildAt(childIndex);
                            if (!pauseShown) {
                                SeekBar seekBar = ((AudioMessageViewHolder) childAt.getTag()).seekBar;
                                TextView progressText = (TextView) childAt.findViewById(com.quadatro.viva.R.id.tv_audioprogress);
                                ImageButton playButton = (ImageButton) childAt.findViewById(com.quadatro.viva.R.id.play_audio);
                                int duration = player.getDuration();
                                if (duration > 0) {
                                    try {
                                        String description = playButton.getContentDescription().toString();
                                        // The play button's content description holds the message
                                        // body, so the resolved path of that body is the key under
                                        // which the real duration is stored.
                                        String key = resolveFilePath(description, 6);
                                        // The duration is stored only when it is missing or
                                        // recorded as 0. The formatted total also goes on the
                                        // progress label's tag, which resetProgressView restores
                                        // when playback stops.
                                        if (!TextUtils.isEmpty(key) && (!audioDurations.containsKey(key)
                                                || ((Long) audioDurations.get(key)).longValue() == 0L)) {
                                            long durationMs = duration;
                                            audioDurations.put(key, durationMs);
                                            progressText.setTag(formatDuration(durationMs));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The maximum is set only once a positive duration is known,
                                    // so ticks that arrive before the file is prepared leave the
                                    // old maximum in place.
                                    seekBar.setMax(duration);
                                }
                                seekBar.setProgress(position);
                                progressText.setText(formatDuration(position));
                                playButton.setImageResource(com.quadatro.viva.R.drawable.inline_audio_pause);
                                pauseShown = true;
                            } else {
                                SeekBar seekBar = ((AudioMessageViewHolder) childAt.getTag()).seekBar;
                                TextView progressText = (TextView) childAt.findViewById(com.quadatro.viva.R.id.tv_audioprogress);
                                seekBar.setProgress(position);
                                progressText.setText(formatDuration(position));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reposted every 50 ms even when the row is not visible, so the bar resumes
                    // updating as soon as the row scrolls back in.
                    progressHandler.postDelayed(this, 50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives download progress broadcasts sent through LocalBroadcastManager. The CONTACT_ID
     * extra must equal this chat's accountId, so progress from other chats is ignored. A PROGRESS
     * of -1 makes updateTransferProgress reload the message from the database.
     */
    public BroadcastReceiver transferProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getLongExtra("CONTACT_ID", -1L) == accountId) {
                    long messageId = intent.getLongExtra("MESSAGE_ID", -1L);
                    int progress = intent.getIntExtra("PROGRESS", -1);
                    updateTransferProgress(messageId, progress);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each seek bar's tag is the message id set by the audio binders. A user drag on the playing
     * message's bar seeks the player. A progress change on any other message's bar snaps that bar
     * back to 0, so only the playing row shows progress.
     */
    public SeekBarController.SeekListener seekBarListener = new SeekBarController.SeekListener() {
        @Override
        public void onTrackingStarted(SeekBarController seekBar) {
        }

        @Override
        public void onProgressChanged2(SeekBarController seekBar, int progress, boolean fromUser) {
            long messageId = ((Number) seekBar.getTag()).longValue();
            if (fromUser && !isPlayerIdle() && playingMessageId == messageId) {
                player.seekTo(progress);
            } else if (playingMessageId != messageId) {
                seekBar.setProgressValue(0);
            }
        }

        @Override
        public void onTrackingStopped(SeekBarController seekBar) {
        }
    };

    /**
     * Must be the chat activity: the constructor casts it to MessengerActivityBase, which throws
     * ClassCastException for any other context.
     */
    public Context context;

    public MessengerActivityBase chatFragment;

    public long accountId;

    public String senderName;

    public ArrayList items;

    /**
     * Holds the display width in pixels, read in the constructor. bindTextMessage and
     * layoutReplyWidth size text from it.
     */
    public int viewType;

    public LayoutInflater inflater;

    /**
     * One twelfth of the screen width, for example 60 px on a 720 px display. bindTextMessage
     * subtracts it when computing the caption width.
     */
    public int avatarSize;

    public int lastIndex;

    /**
     * One twenty-fourth of the screen width, for example 30 px on a 720 px display.
     */
    public int iconWidth;

    public SimpleDateFormat timeFormat;

    /**
     * When true, bindMessageView and bindTextMessage set captions through
     * MentionHelper.setGroupsText instead of a plain setText.
     */
    public boolean hasAudio;

    public SensorManager sensorManager;

    public Sensor proximitySensor;

    public PowerManager powerManager;

    /**
     * Message id mapped to adapter position. getView writes an entry for each media row it binds,
     * so progress and playback code can locate the row's view without scanning items.
     */
    public HashMap contactMap;

    /**
     * The application's primary domain. It is the base of the request URLs for remote thumbnails
     * and contact photos.
     */
    public String chatTitle;


    /**
     * Static accessors used by the anonymous classes and lambdas below to reach adapter state.
     */
    public static Context getContext(MessengerAdapter adapter) {
        return adapter.context;
    }

    public static Context contextOf(MessengerAdapter adapter) {
        return adapter.context;
    }

    public static MessengerActivityBase getActivity(MessengerAdapter adapter) {
        return adapter.chatFragment;
    }

    public static Handler getAudioHandler(MessengerAdapter adapter) {
        return adapter.audioHandler;
    }

    public static long getContactId(MessengerAdapter adapter) {
        return adapter.accountId;
    }

    public static long getPlayingId(MessengerAdapter adapter) {
        return adapter.playingMessageId;
    }

    public static void setPlayingId(MessengerAdapter adapter, long id) {
        adapter.playingMessageId = id;
    }

    public static long getLastSeenId(MessengerAdapter adapter) {
        return adapter.playingMessageId;
    }

    public static long getPendingMessageId(MessengerAdapter adapter) {
        return adapter.pendingMessageId;
    }

    public static void setPendingMessageId(MessengerAdapter adapter, long id) {
        adapter.pendingMessageId = id;
    }

    public static boolean isPaused(MessengerAdapter adapter) {
        return adapter.paused;
    }

    /**
     * Derives sizes from the display metrics and window, sets up the player and receivers, and
     * installs a scroll listener on the activity's list. getListView and the attach and send
     * buttons are fetched here, so the activity's views must exist before the adapter is built.
     */
    public MessengerAdapter(Context context, ArrayList messages, DisplayMetrics metrics, String senderName, long accountId, int randPos) {
        this.context = context;
        this.chatFragment = (MessengerActivityBase) context;
        this.accountId = accountId;
        this.displayMetrics = metrics;
        this.senderName = senderName;
        // A null list is replaced with an empty one, so getCount does not see null.
        this.items = messages != null ? messages : new ArrayList();
        // messages is the source list and items the copy shown; notifyDataSetChanged copies one
        // into the other.
        this.messages = new ArrayList(this.items);

        Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // x of the display size is its width in pixels; it is stored in viewType.
        this.viewType = point.x;

        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        this.avatarSize = this.displayMetrics.widthPixels / 12;
        this.lastIndex = this.displayMetrics.widthPixels / 24;
        this.iconWidth = this.displayMetrics.widthPixels / 24;
        // Pattern for the date header that getView shows above messages flagged to show a date.
        this.timeFormat = new SimpleDateFormat("MMMM dd,yyyy", Locale.getDefault());
        this.expandedIds.add(2);
        this.expandedIds.add(5);
        this.expandedIds.add(64);
        this.expandedIds.add(6);
        this.expandedIds.add(46);
        this.expandedIds.add(7);
        this.expandedIds.add(16);
        this.expandedIds.add(20);
        this.expandedIds.add(42);
        this.expandedIds.add(-100);
        this.expandedIds.add(-101);
        // Checked before any sensor listener is registered or removed, and at the top of
        // onSensorChanged.
        this.hasProximitySensor = this.context.getPackageManager().hasSystemFeature("android.hardware.sensor.proximity");
        this.sensorManager = (SensorManager) this.context.getSystemService("sensor");
        // On devices without a proximity sensor this is null.
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.powerManager = (PowerManager) this.context.getSystemService("power");
        initPlayer();
        this.contactMap = new HashMap<>();
        // registerReceivers first unregisters when already registered, so calling it again does
        // not register twice.
        registerReceivers();
        LinkPreview.clearLinkCacheOptions(true, true);
        this.chatTitle = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();

        // Scroll listener on the activity's list. onScroll registers a refresh callback with the
        // chat screen once the first visible row is within the top ten. onScrollStateChanged
        // toggles the attach and send buttons.
        this.chatFragment.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public boolean loadPending;
            public boolean skipFirstScroll = true;

            public ImageButton attachButton = chatFragment.getAttachButton();
            public ImageButton sendButton = chatFragment.getSendButton();

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While a refresh callback is outstanding, further scroll events are ignored until
                // the chat screen calls onRefresh.
                if (loadPending) {
                    return;
                }
                // The first onScroll call is skipped.
                if (skipFirstScroll) {
                    skipFirstScroll = false;
                    return;
                }

                // A list that holds only its header view has nothing to page in.
                if (totalItemCount == 1 && ((ListView) view).getHeaderViewsCount() > 0) {
                    return;
                }

                // Rows 0 to 9 count as near the top. Example: scrolling until row 7 is the first
                // visible row registers the callback and sets loadPending.
                if (firstVisibleItem <= 9) {
                    loadPending = true;
                    chatFragment.setRefreshListener(new MessengerActivityBase.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            loadPending = false;
                        }
                    });
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                pendingScrollPos = scrollState;
                // The buttons are visible only during a fling and are hidden for idle and touch
                // scrolling.
                if (scrollState == SCROLL_STATE_FLING) {
                    attachButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    attachButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                }
                // Any scroll state change turns LinkPreview's synchronous mode off again. markRead
                // and abortUpload turn it on before they refresh.
                LinkPreview.enableSynchronousMode(false);
            }
        });
    }


    /**
     * Static wrappers, so the lambdas in scrollToMessage and onClick can schedule list and dialog
     * actions.
     */
    public static void setListSelection(ListView listView, int position) {
        listView.setSelection(position);
    }


    public static void checkItem(ListView listView, int position) {
        listView.setItemChecked(position, true);
    }


    public static void uncheckItem(ListView listView, int position) {
        listView.setItemChecked(position, false);
    }


    /**
     * Positive-button handler of the call confirmation dialog. onClick passes true here for type
     * -100 rows, and the flag is negated before it reaches CallUtils together with the chat's
     * number.
     */
    public static void onCallConfirmed(ChatsActivity activity, boolean video, DialogInterface dialog, int which) {
        CallUtils.dialNumberOrVideo(activity.getCallContext(), activity.getChatInfo().getNumber(), !video);
    }


    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Binds a call row from getType2 and the status string in the body. -100 selects voice strings
     * and icons, and anything else selects video. Each known status sets the icon and both text
     * lines. An unknown status keeps the default icon and first line and shows the raw status as
     * the second line. The action row gets a kind-0 tag, which onClick turns into returning to a
     * call or placing one.
     */
    public final void bindCallItem(Message2 message, AudioMessageViewHolder holder) {
        boolean isVoice = message.getType2() == -100;

        String status = message.getBody();
        String type = context.getString(isVoice ? com.quadatro.viva.R.string.messenger_voice : com.quadatro.viva.R.string.messenger_video);
        int iconRes = isVoice ? com.quadatro.viva.R.drawable.ic_voice_call_default_in : com.quadatro.viva.R.drawable.ic_video_call_default_in;
        int incomingIcon = isVoice ? com.quadatro.viva.R.drawable.ic_voice_call_outgoing_in : com.quadatro.viva.R.drawable.ic_video_call_outgoing_in;
        int missedIcon = isVoice ? com.quadatro.viva.R.drawable.ic_voice_call_missed : com.quadatro.viva.R.drawable.ic_video_call_missed;
        int canceledIcon = isVoice ? com.quadatro.viva.R.drawable.ic_voice_call_canceled : com.quadatro.viva.R.drawable.ic_video_call_canceled;

        String line1 = context.getString(com.quadatro.viva.R.string.call_chat_status_default, type);
        String line2 = status;

        // A switch on a String compares with equals, so the stored status must match the case
        // labels exactly, including case.
        switch (status) {
            case "IN_CALL":
                iconRes = incomingIcon;
                line2 = context.getString(com.quadatro.viva.R.string.call_chat_desc_status_in_call_tap_to_return);
                break;
            case "INCOMING":
                iconRes = incomingIcon;
                line1 = context.getString(com.quadatro.viva.R.string.call_chat_status_incoming, type.toLowerCase());
                line2 = context.getString(com.quadatro.viva.R.string.call_chat_desc_status_ringing);
                break;
            case "CANCELLED":
                iconRes = canceledIcon;
                line1 = context.getString(com.quadatro.viva.R.string.call_chat_status_canceled, type.toLowerCase());
                line2 = context.getString(com.quadatro.viva.R.string.call_chat_desc_status_tap_call_back);
                break;
            case "SILENCED":
                iconRes = missedIcon;
                line1 = context.getString(com.quadatro.viva.R.string.call_chat_status_silenced, type.toLowerCase());
                line2 = context.getString(com.quadatro.viva.R.string.call_chat_desc_status_while_do_not_disturb);
                break;
            // ENDED keeps the default icon and title and only replaces the second line.
            case "ENDED":
                line2 = context.getString(com.quadatro.viva.R.string.call_chat_desc_status_unknown);
                break;
            case "CONNECTING":
                iconRes = incomingIcon;
                line2 = context.getString(com.quadatro.viva.R.string.call_chat_desc_status_connecting);
                break;
            case "MISSED":
                iconRes = missedIcon;
                line1 = context.getString(com.quadatro.viva.R.string.call_chat_status_missed, type.toLowerCase());
                line2 = context.getString(com.quadatro.viva.R.string.call_chat_desc_status_tap_call_back);
                break;
        }

        holder.attachmentIcon.setImageResource(iconRes);
        holder.dateText.setText(line1);
        holder.subtitleText.setText(line2);

        // bindStarLabel decides whether the time is visible for this row and adds the star marker.
        String displayTime = AppUtils.formatTime(context, message.getCreatedAt());
        bindStarLabel(message, holder, displayTime);

        holder.actionRow.setTag(new MessageTag(message, holder));
        holder.actionRow.setOnClickListener(this);
    }


    /**
     * Binds a contact card row (type 20). It decodes the body when it is in FrameCodec form,
     * parses it as a vCard to build a display name, and tags the card's views. Version 1 rows get
     * kind 2, which onClick opens in VCardActivity in Add mode with the message id. Other versions
     * get kind 1, which opens View mode. The add-contact text gets kind 6.
     */
    public final void bindTextItem(Message2 message, AudioMessageViewHolder holder) {
        holder.captionText.setVisibility(View.GONE);
        holder.senderText.setVisibility(View.GONE);

        String displayText = message.getBody();
        try {
            // When the body is not in FrameCodec form, the exception is swallowed and the raw body
            // is parsed as the vCard.
            byte[] decoded = FrameCodec.toBytes(displayText);
            displayText = new String(decoded, "UTF-8");
        } catch (Throwable t) {
        }

        // The name is assembled as prefix, given name, additional names and family name, separated
        // by spaces. Example: given X, family Y and prefix P give "P X Y". A prefix on its own is
        // dropped, because it is only prepended to a non-empty name.
        String bodyText = "";
        try {
            VCard info = ContactSyncUtils.parseVCard(displayText);
            if (info.getStructuredName() != null) {
                if (!TextUtils.isEmpty(info.getStructuredName().getGiven())) {
                    bodyText = info.getStructuredName().getGiven();
                }
                if (info.getStructuredName().getAdditionalNames() != null && info.getStructuredName().getAdditionalNames().size() > 0) {
                    for (String num : info.getStructuredName().getAdditionalNames()) {
                        if (!TextUtils.isEmpty(bodyText)) {
                            bodyText = bodyText + " ";
                        }
                        bodyText = bodyText + num;
                    }
                }
                if (!TextUtils.isEmpty(info.getStructuredName().getFamily())) {
                    if (!TextUtils.isEmpty(bodyText)) {
                        bodyText = bodyText + " ";
                    }
                    bodyText = bodyText + info.getStructuredName().getFamily();
                }
                if (info.getStructuredName().getPrefixes().size() > 0 && !TextUtils.isEmpty(bodyText)) {
                    bodyText = info.getStructuredName().getPrefixes().get(0) + " " + bodyText;
                }
            }
        } catch (Exception e) {
        }

        holder.thumbnailImage.setImageResource(com.quadatro.viva.R.drawable.avatar_contact);
        String displayTime = AppUtils.formatTime(context, message.getCreatedAt());

        // An empty name, for example from a body that fails to parse, falls back to the generic
        // view label. Padding is added only around a real name.
        if (TextUtils.isEmpty(bodyText)) {
            holder.retryButton.setText(context.getString(com.quadatro.viva.R.string.messenger_view));
        } else {
            holder.retryButton.setText(bodyText);
            holder.retryButton.setPadding(5, 5, 5, 5);
        }

        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.thumbnailImage.setOnClickListener(this);

        MessageTag tag;
        if (message.getVersion() == 1) {
            tag = new MessageTag(message, holder).setKind(2);
        } else {
            tag = new MessageTag(message, holder).setKind(1);
        }
        holder.thumbnailImage.setTag(tag);

        bindStarLabel(message, holder, displayTime);

        holder.retryButton.setVisibility(View.VISIBLE);
        holder.retryButton.setOnClickListener(this);
        holder.retryButton.setTag(tag);
        holder.retryButton.setOnLongClickListener(longClickListener);

        MessageTag durationTag = new MessageTag(message, holder).setKind(6);
        holder.durationText.setTag(durationTag);
        holder.durationText.setOnClickListener(this);

        // The sender text becomes visible and clickable only when the message carries contact
        // identifiers. Its kind-8 tag has no text, so onClick opens the single contact's chat or
        // shows a chooser.
        ArrayList contacts = message.getContacts();
        if (contacts != null && contacts.size() > 0) {
            holder.senderText.setVisibility(View.VISIBLE);
            MessageTag senderTag = new MessageTag(message, holder).setKind(8);
            holder.senderText.setTag(senderTag);
            holder.senderText.setOnClickListener(this);
        }
    }


    /**
     * Binds a location row (type 7). The body has the form latitude,longitude,label with the label
     * optional. It becomes the thumbnail's content description, which onClick parses to open the
     * map, and a third part is shown as the caption. A missing thumbnail file makes the binder
     * pass a broadcast intent with message_type 28 and the account id to AppUtils.shareLocation.
     */
    public final void bindFileItem(Message2 message, AudioMessageViewHolder holder) {
        MessageTag tag = new MessageTag(message, holder);
        String displayTime = AppUtils.formatTime(context, message.getCreatedAt());

        holder.thumbnailImage.setTag(tag);
        File imageFile = message.getThumbnailFile(context);

        ImageLoaderHolder.getInstance()
                .load(imageFile)
                .tag(MessengerMainActivity.chatImageTag)
                .placeholder(com.quadatro.viva.R.drawable.location_thumb)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.thumbnailImage);

        if (!imageFile.exists()) {
            Intent intent = new Intent(context.getString(com.quadatro.viva.R.string.broadcast_action));
            intent.putExtra("message_type", 28);
            intent.putExtra("account_id", accountId);
            AppUtils.shareLocation(context, message, intent);
        }

        holder.thumbnailImage.setVisibility(View.VISIBLE);
        String[] locationParts = message.getBody().split(",");
        holder.thumbnailImage.setContentDescription(message.getBody());
        holder.thumbnailImage.setOnClickListener(this);
        holder.thumbnailImage.setOnLongClickListener(longClickListener);

        if (locationParts.length > 2) {
            holder.captionText.setVisibility(View.VISIBLE);
            // getView sets groupExpanded from the message's priority before the binders run, so
            // here it reflects this row's forwarded state.
            if (groupExpanded) {
                MentionHelper.setGroupsText(context, holder.captionText, locationParts[2]);
            } else {
                holder.captionText.setText(locationParts[2]);
            }
        } else {
            holder.captionText.setVisibility(View.GONE);
        }

        bindStarLabel(message, holder, displayTime);
    }


    // Picks the row binder for the message's type code.
    public final void bindMessageByType(Message2 message, AudioMessageViewHolder holder) {
        // -100 and -101 go to the call binder; 5, 16, 42 and 64 to bindMessageView; 6 and 46 to
        // the audio binder bindItemView; 7 to the location binder; 20 to the contact binder. Every
        // other code goes to bindTextMessage.
        int type = message.getType2();
        if (type == -101 || type == -100) {
            bindCallItem(message, holder);
        } else if (type == 5 || type == 16 || type == 42 || type == 64) {
            bindMessageView(message, holder);
        } else if (type == 6 || type == 46) {
            bindItemView(message, holder);
        } else if (type == 7) {
            bindFileItem(message, holder);
        } else if (type == 20) {
            bindTextItem(message, holder);
        } else {
            bindTextMessage(message, holder);
        }
    }

    public static long activeMessageId = -1L;

    public boolean paused;

    /**
     * Playback position at which to resume a GIF, or -1. getView sets it before binding, and
     * loadGif reads it.
     */
    public int gifPosition;

    /**
     * True while scrollToMessage is highlighting a row; isEnabled returns false for every row in
     * the meantime. bindView also uses it to choose mention-aware caption text.
     */
    public boolean autoPlay;

    public ArrayList selectedItems;

    public int anchorIndex = 0;

    public Boolean autoScrollEnabled = Boolean.FALSE;

    public SparseArrayCompat<Object> mediaStore = new SparseArrayCompat<>();

    /**
     * Runs the scroll-selection step of scrollToMessage. It is cleared with
     * removeCallbacksAndMessages before each new scroll.
     */
    public Handler handler = new Handler();

    /**
     * Last step of a scrollToMessage sequence: clears the chat screen's pending state and
     * autoPlay, which re-enables clicks on rows.
     */
    public Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            MessengerAdapter.getActivity(MessengerAdapter.this).clearPending();
            MessengerAdapter.this.autoPlay = false;
        }
    };

    /**
     * Runs the check, uncheck and final steps of scrollToMessage.
     */
    public Handler timerHandler = new Handler();


    /**
     * Binds an image, video, file or GIF row on the bindMessageByType path. Every overlay is
     * hidden first, because the holder may come from a recycled row. The type decides the caption
     * and overlay icon. getVersion decides the control: 1 shows a download button with the size
     * and starts auto-download, 2 makes the thumbnail open the media, 3 and 5 show a manual
     * download button or start a download, and 4 shows transfer progress.
     */
    public final void bindMessageView(Message2 message, AudioMessageViewHolder holder) {
        long duration;
        boolean is_active;
        MessageTag tag;
        String s;
        holder.retryButton.setVisibility(View.GONE);
        holder.bubbleFrame.setVisibility(View.GONE);
        holder.uploadProgress.setVisibility(View.GONE);
        holder.bubbleIcon.setVisibility(View.GONE);
        holder.replyContainer.setVisibility(View.GONE);
        holder.avatarImage.setVisibility(View.GONE);

        // The thumbnail is set first, so the version branches below only adjust visibility and
        // tags.
        loadThumbnail(message, holder);

        // is_active marks the types that show a play overlay once the media is downloaded (16 and
        // 64).
        is_active = false;
        switch (message.getType2()) {
            case 16:
                holder.captionText.setVisibility(View.GONE);
                holder.replyIcon.setImageResource(R.drawable.exo_play);
                holder.avatarImage.setVisibility(View.VISIBLE);
                is_active = true;
                break;

            case 42:
                holder.captionText.setVisibility(View.VISIBLE);
                // The regex matches one backslash. The body has the form path, backslash, extra,
                // so element 0 is the file path. Example: "/a/b.pdf" followed by a backslash and
                // "7" shows b.pdf.
                String[] img = message.getBody().split("[\\\\]");
                File file = new File(img[0]);
                if (hasAudio) {
                    MentionHelper.setGroupsText(context, holder.captionText, file
                            .getName());
                } else {
                    holder.captionText.setText(file.getName());
                }
                break;

            case 64:
                holder.captionText.setVisibility(View.GONE);
                holder.replyIcon.setImageResource(R.drawable.ic_gif_thumb);
                loadGif(message, holder);
                is_active = true;
                break;

            default:
                holder.captionText.setVisibility(View.GONE);
                break;
        }

        String time = AppUtils.formatTime(context, message
                .getCreatedAt());
        tag = new MessageTag(message, holder);
        holder.retryButton.setTag(tag);
        holder.thumbnailImage.setTag(tag);

        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.thumbnailImage.setClickable(false);
        holder.retryButton.setContentDescription(message.getBody());
        holder.retryButton.setOnClickListener(this);

        holder.thumbnailImage.setOnLongClickListener(longClickListener);
        MessageTag tag2 = new MessageTag(message, holder).setKind(4);
        holder.bubbleIcon.setTag(tag2);
        holder.bubbleIcon.setOnClickListener(this);


        switch (message.getVersion()) {
            case 1:
                holder.uploadProgress.setVisibility(View.GONE);
                holder.bubbleFrame.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.VISIBLE);

                tag = new MessageTag(message, holder).setKind(2);
                holder.retryButton.setTag(tag);

                // getTtl is formatted as a file size for the button. A value of 0 or less leaves
                // the button text empty.
                duration = message.getTtl();
                s = "";
                if (duration > 0) {
                    s = android.text.format.Formatter.formatFileSize(context, duration);
                    holder.retryButton.setTextSize(14);
                }
                holder.retryButton.setText(s);
                holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_download, 0,
                        0, 0);
                // Called on every bind of a version-1 row.
                AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
                break;

            case 2:
                holder.thumbnailImage.setContentDescription(message.getBody());
                holder.thumbnailImage.setOnClickListener(this);
                holder.thumbnailImage.setClickable(true);

                holder.bubbleFrame.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.uploadProgress.setVisibility(View.GONE);

                tag = new MessageTag(message, holder).setKind(1);
                holder.thumbnailImage.setTag(tag);

                // The play overlay appears only for video and GIF rows.
                if (is_active) {
                    holder.replyContainer.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
            case 5:
                // When canPlayItem is true, a manual download button with kind 2 is shown.
                // Otherwise handleAttachment starts the download right away.
                if (canPlayItem(message)) {
                    holder.uploadProgress.setVisibility(View.GONE);
                    holder.bubbleFrame.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.VISIBLE);

                    tag = new MessageTag(message, holder).setKind(2);
                    holder.retryButton.setTag(tag);

                    duration = message.getTtl();
                    s = "";
                    if (duration > 0) {
                        s = android.text.format.Formatter.formatFileSize(context, duration);
                        holder.retryButton.setTextSize(14);
                    }
                    holder.retryButton.setText(s);
                    holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_download, 0,
                            0, 0);
                } else {
                    handleAttachment(message, holder);
                }
                break;

            case 4:
                holder.retryButton.setVisibility(View.GONE);
                holder.bubbleFrame.setVisibility(View.VISIBLE);
                holder.uploadProgress.setVisibility(View.VISIBLE);
                holder.bubbleIcon.setVisibility(View.VISIBLE);
                // cancelTransfer asks the running download task, if there is one, to republish its
                // progress, so the rebound row's bar catches up.
                cancelTransfer(message);
                break;
        }

        // A non-empty getContactsJson value is shown as the caption, overriding the visibility
        // chosen by the type switch.
        if (!TextUtils.isEmpty(message.getContactsJson())) {
            holder.captionText.setVisibility(View.VISIBLE);
            if (hasAudio) {
                MentionHelper.setGroupsText(context, holder.captionText, EmojiUtils.getSpannable(
                        context, message.getContactsJson()));
            } else {
                holder.captionText.setText(EmojiUtils.getSpannable(context, message
                        .getContactsJson()));
            }
        }

        bindStarLabel(message, holder, time);
    }


    /**
     * Binds a plain text row. Type 8 shows a fixed string with the sender's name and returns
     * early. Otherwise the caption's maximum width is limited, an author value of the form lat|lng
     * shows a map pin, and the body is rendered as HTML or emoji text. Search matches are
     * highlighted for type 2, type 29 becomes clickable, and bindLinkPreview may then rewrite the
     * text.
     */
    public final void bindTextMessage(Message2 message, AudioMessageViewHolder holder) {
        if (holder.stateIcon != null) {
            holder.stateIcon.setVisibility(View.GONE);
        }
        // A layout without a chat_message view has nothing more to bind.
        if (holder.captionText == null) {
            return;
        }

        holder.captionText.setVisibility(View.VISIBLE);
        String time = AppUtils.formatTime(context, message.getCreatedAt());
        if (message.getType2() == 8) {
            if (hasAudio) {
                MentionHelper.setGroupsText(context, holder.captionText, context.getString(R.string.messenger_receivepoke,
                        senderName));
            } else {
                holder.captionText.setText(context.getString(R.string.messenger_receivepoke,
                        senderName));
            }
            bindStarLabel(message, holder, time);
            return;
        }

        // Caption width is what remains of the screen width (viewType) after the time label, a 5px
        // gap, the icon and the avatar. Example: viewType 720, time width 80, iconWidth 40,
        // avatarSize 60 gives w = 125 and w2 = 720 - 125 - 60 - 15 = 520.
        int w = (int) holder.timeText.getPaint().measureText(time) + 5 + iconWidth;
        int w2 = viewType - w - avatarSize - 15;
        if (message.getAuthor() != null) {
            // Only an author value with exactly two |-separated parts shows the pin. The parts are
            // parsed as latitude and longitude when the pin is tapped.
            String[] parts = message.getAuthor().split("[|]");
            if (parts.length == 2 && holder.stateIcon != null) {
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext(MessengerAdapter.this).startActivity(IntentFactory.createMapLocationIntent(
                                Double.parseDouble(parts[0]),
                                Double.parseDouble(parts[1]), senderName));
                    }
                });
            }
        }

        holder.captionText.setMaxWidth(w2);

        if (AppUtils.containsHtmlTag(message.getBody())) {
            if (hasAudio) {
                MentionHelper.setGroupsText(context, holder.captionText, Html.fromHtml(message.getBody()));
            } else {
                holder.captionText.setText(Html.fromHtml(message.getBody()));
            }
        } else {
            if (hasAudio) {
                MentionHelper.setGroupsText(context, holder.captionText, EmojiUtils.getSpannable(
                        context, message.getBody()));
            } else {
                holder.captionText.setText(EmojiUtils.getSpannable(context, message
                        .getBody()));
            }
        }

        holder.captionText.requestLayout();

        bindStarLabel(message, holder, time);
        // Matches for the search field's text are highlighted only in type 2 rows.
        if (message.getType2() == 2) {
            String key = chatFragment.getSearchField().getText().toString();
            if (!TextUtils.isEmpty(key)) {
                ListSearchUtils.highlightMatches(holder.captionText, holder.captionText.getText(), key);
            }
        }
        // Type 29 text is tagged so a tap reaches onClick, which opens a store page intent.
        if (message.getType2() == 29) {
            MessageTag tag2 = new MessageTag(message, holder);
            holder.captionText.setOnClickListener(this);
            holder.captionText.setTag(tag2);
        }
        // Runs after the text is set, because bindLinkPreview reads messageText, which is the same
        // view as captionText, and may replace its text.
        bindLinkPreview(holder);
        BalbaleHelper.expandText(holder.captionText, 1024, !BalbaleHelper.isTextExpanded(holder.captionText));
    }


    /**
     * Loads a GIF row's animation into holder.gifView. This happens only for type 64, version 2,
     * with storage readable and a non-empty body. The drawable is limited to three loops and left
     * stopped at frame 0. After the last loop it is rewound and the play overlay is shown again.
     * When getView recorded a running position for this message, playback resumes from there with
     * the overlay hidden.
     */
    public final void loadGif(final Message2 message, final AudioMessageViewHolder holder) {
        if (message == null) return;
        if (holder == null) return;
        if (message.getType2() != 64) return;
        if (message.getVersion() != 2) return;
        if (!AppPermissions.canAccessStorage(context)) return;

        String mediaPath = message.getBody();
        if (TextUtils.isEmpty(mediaPath)) return;

        // Element 0 of a backslash-split body is the path; a body without a backslash is used
        // whole.
        String[] parts = mediaPath.split("[\\\\]");
        if (parts.length > 1) {
            mediaPath = parts[0];
        }

        // Paths outside external storage are resolved by the app manager
        if (!mediaPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            try {
                mediaPath = VivaAppManager.getInstance(context).getPathForType(mediaPath, 64);
            } catch (IOException ignored) {
            }
        }

        try {
            // If the file cannot be opened, the exception is printed and the code below works with
            // whatever holder.gifView already holds.
            holder.gifView = new GifDrawable(mediaPath);
            holder.gifView.setLoopCount(3);
            holder.gifView.stop();
            holder.gifView.seekToFrame(0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (holder.gifView != null) {
            holder.gifView.addAnimationListener(new pl.droidsonroids.gif.AnimationListener() {
                @Override
                public void onAnimationCompleted(int eventType) {
                    // pl.droidsonroids.gif passes the 0-based number of the completed loop, so 2
                    // is the third loop, the last one with a loop count of 3.
                    if (eventType == 2) {
                        holder.gifView.stop();
                        holder.gifView.seekToFrame(0);
                        holder.replyContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Restore playback state
            if (gifPosition >= 0) {
                holder.gifView.seekTo(gifPosition);
                holder.thumbnailImage.setImageDrawable(holder.gifView);
                holder.replyContainer.setVisibility(View.GONE);
                holder.gifView.start();
            }
        }
    }


    /**
     * Sets a media row's thumbnail. Type 42 shows an icon for the file extension. Other types try
     * the cached image file, then the full image file, then a preview bitmap from AppUtils, then
     * the cached media file scaled to 256 by 180 dp, and finally the placeholder. For direction 1
     * rows without a local image file, it also requests the thumbnail from the server and saves it
     * through BitmapSaveTarget.
     */
    public final void loadThumbnail(final Message2 message, final AudioMessageViewHolder holder) {
        if (message.getType2() == 42) {
            String[] paths = message.getBody().split("[\\\\]");
            String extension = AppUtils.getFileExtension(paths[0]);
            int resId = AppUtils.getDocumentIconRes(extension);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.thumbnailImage.setImageResource(resId);
            return;
        }

        // A file counts only if it exists and is non-empty, so a zero-length file is skipped.
        boolean exists = false;
        File file = AppUtils.getImageFileForCache(context, message.getBody(), message
                .getType2());
        if (file != null && file.exists() && file.length() > 0) {
            exists = true;
        }

        if (!exists) {
            file = AppUtils.getImageFile(context, message.getBody(), message
                    .getType2());
            if (file != null && file.exists() && file.length() > 0) {
                exists = true;
            }
        }

        if (exists) {
            ImageLoaderHolder.getInstance()
                    .load(file)
                    .tag(MessengerMainActivity.chatImageTag)
                    .placeholder(R.drawable.holder_thumb)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.thumbnailImage);
        } else {
            // Used only when neither local image file exists.
            Bitmap bitmap = AppUtils.loadPreviewBitmap(context, message);
            if (bitmap != null) {
                holder.thumbnailImage.setImageBitmap(bitmap);
            } else {
                file = AppUtils.getCachedMediaFile(context, message.getBody(), message
                        .getType2());
                if (file != null && file.exists() && file.length() > 0) {
                    ImageLoaderHolder.getInstance()
                            .load(file)
                            .tag(MessengerMainActivity.chatImageTag)
                            .placeholder(R.drawable.holder_thumb)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .resize(AppUtils.dpToPx(context, 256.0F), AppUtils.dpToPx(context, 180.0F))
                            .centerCrop()
                            .into(holder.thumbnailImage);
                } else {
                    holder.thumbnailImage.setImageResource(R.drawable.holder_thumb);
                }
            }

            if (message.getDirection() == 1) {
                // Request the remote thumbnail at most once every 30 seconds per message
                long time = mediaCache.get(message.getMessageId(), 0L) + TimeUnit.SECONDS.toMillis(30);
                // mediaCache.get defaults to 0, so the first request for a message always passes.
                // Example: a request at 1,000,000 ms blocks further requests until 1,030,000 ms.
                if (new Date().getTime() < time) {
                    return;
                }

                String body = message.getBody();
                long conversationId = Math.abs(message.getConversationId());
                String[] parts = body.split("[\\\\]");
                // Element 1 of the body, when present, is the sender id for the request; otherwise
                // the absolute conversation id is used.
                String senderId = parts.length > 1 ? parts[1] : "" + conversationId;
                // The requested name is the media file name with its extension changed to jpg.
                String fileName = AppUtils.replaceFileExtension(parts[0], "jpg");
                String url = chatTitle + "/?USERNAME=AppHttpClient&PASSWORD=YOUR_PASSWORD&" +
                        "COMMAND_ID=M&TERMINAL_SERIAL=" + AppPreferences.getTerminalSerial(context) + "&" +
                        "REQUESTED=thumb-" + Uri.encode(fileName) + "&" +
                        "SENDER_ID=" + senderId + "&" +
                        "CLIENT_ID=" + AppPreferences.getClientId(context);

                // The saved thumbnail's name is derived from the body's file name with a jpg
                // extension.
                String name = AppUtils.getFileNameFromPath(message.getBody());
                String nameThumb = AppUtils.replaceFileExtension(name, "jpg");
                // Recorded before the request starts, so a slow or failed request still blocks
                // repeats for 30 seconds.
                mediaCache.put(message.getMessageId(),
                        new Date().getTime());

                BitmapSaveTarget target = new BitmapSaveTarget(nameThumb);
                savingTargets.add(target);
                ImageLoaderHolder.getInstance()
                        .load(url)
                        .tag(MessengerMainActivity.chatImageTag)
                        .into(target);
            }
        }
    }


    /**
     * Binds a row whose direction is not 0. Delivery state 7 dims the text to half-transparent
     * black. Other states clear the time drawable and use black text. The type binder then runs. A
     * countdown label shows the seconds left while a message's lifetime is running. Example:
     * getLastSync 30 with getExpiresAt 10 seconds ago gives 30 - 10 = 20, shown as 00:20.
     */
    public void updateExpiryTimer(Message2 message, AudioMessageViewHolder holder) {
        if (holder == null) {
            return;
        }

        if (message.getDeliveryState() == 7) {
            holder.errorIcon.setVisibility(View.GONE);
            if (holder.captionText != null) {
                holder.captionText.setTextColor(Color.parseColor("#80000000"));
            }
        } else {
            holder.timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.errorIcon.setVisibility(View.GONE);
            if (holder.captionText != null) {
                holder.captionText.setTextColor(Color.BLACK);
            }
        }

        bindMessageByType(message, holder);
        if (holder.tvChatMessage != null) {
            holder.tvChatMessage.setVisibility(View.GONE);

            // Both conditions must hold; a countdown that has expired or has not started leaves
            // the label hidden.
            if (message.getLastSync() > 0 && new Date().getTime() - message.getExpiresAt() < message.getLastSync() * 1000) {
                long sec =
                        message.getLastSync() - (new Date().getTime() - message.getExpiresAt()) / 1000;
                holder.tvChatMessage.setText(DateUtils.formatElapsedTime(sec));
                holder.tvChatMessage.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Binds a direction 0 row. It resets the text color and the time drawable, runs the type
     * binder, then picks the delivery icon from getDeliveryState, using the on-media variants for
     * visual media types. State 7 also dims the text. The countdown label also shows the full
     * lifetime when the countdown has not started.
     */
    public void bindStatusIcon(Message2 message, AudioMessageViewHolder holder) {
        if (holder == null) return;

        holder.timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (holder.captionText != null) {
            holder.captionText.setTextColor(Color.BLACK);
        }
        bindMessageByType(message, holder);

        // Delivery states not listed here leave the status icon unchanged.
        switch (message.getDeliveryState()) {
            case 0:
                if (holder.errorIcon != null) {
                    if (AppUtils.isVisualMediaType(message.getType2())) {
                        holder.errorIcon.setImageResource(R.drawable.bubble_status_gray_waiting_onmedia);
                    } else {
                        holder.errorIcon.setImageResource(R.drawable.bubble_status_gray_waiting);
                    }
                }
                break;
            case 1:
                if (holder.errorIcon != null) {
                    if (AppUtils.isVisualMediaType(message.getType2())) {
                        holder.errorIcon.setImageResource(R.drawable.bubble_status_server_received_onmedia);
                    } else {
                        holder.errorIcon.setImageResource(R.drawable.bubble_status_server_received);
                    }
                }
                break;
            case 3:
                if (holder.errorIcon != null) {
                    if (AppUtils.isVisualMediaType(message.getType2())) {
                        holder.errorIcon.setImageResource(R.drawable.bubble_status_client_read_onmedia);
                    } else {
                        holder.errorIcon.setImageResource(R.drawable.bubble_status_client_read);
                    }
                }
                break;
            case 6:
                if (holder.errorIcon != null) {
                    holder.errorIcon.setImageResource(R.drawable.message_failed);
                }
                break;
            case 7:
                if (holder.errorIcon != null) {
                    holder.errorIcon.setImageResource(R.drawable.bubble_status_server_received);
                }
                if (holder.captionText != null) {
                    holder.captionText.setTextColor(Color.parseColor("#80000000"));
                }
                break;
            case 2:
                if (holder.errorIcon != null) {
                    if (AppUtils.isVisualMediaType(message.getType2())) {
                        holder.errorIcon.setImageResource(R.drawable.bubble_status_client_received_onmedia);
                    } else {
                        holder.errorIcon.setImageResource(R.drawable.bubble_status_client_received);
                    }
                }
                break;
        }

        if (holder.tvChatMessage != null) {
            holder.tvChatMessage.setVisibility(View.GONE);

            if (message.getLastSync() > 0) {
                if (new Date().getTime() - message.getExpiresAt() < message.getLastSync() * 1000) {
                    long sec = message.getLastSync() - (new Date().getTime() - message.getExpiresAt()) / 1000;
                    holder.tvChatMessage.setText(DateUtils.formatElapsedTime(sec));
                    holder.tvChatMessage.setVisibility(View.VISIBLE);
                } else if (message.getExpiresAt() == 0) {
                    holder.tvChatMessage.setText(DateUtils.formatElapsedTime(message.getLastSync()));
                    holder.tvChatMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Scrolls to a message and flashes it. findPositionById returns a list position that includes
     * headers. When the first lookup fails and the chat screen reports the id as selected, a
     * second lookup runs with a 300 ms scroll delay instead of 50 ms. The row is selected at once
     * and again after the delay, checked at 100 ms and unchecked at 500 ms. autoPlay keeps rows
     * disabled until hideOverlayRunnable runs at 500 ms.
     */
    public void scrollToMessage(long id) {
        final ListView listView = chatFragment.getListView();
        int position = findPositionById(id);
        int scrollDelay = 50;

        if (position == -1 && chatFragment.isMessageSelected(id)) {
            scrollDelay = 300;
            position = findPositionById(id);
        }

        if (position != -1) {
            final int headOfViewId = position;

            final Runnable selectItem = () -> setListSelection(listView, headOfViewId);
            final Runnable checkItem = () -> checkItem(listView, headOfViewId);
            final Runnable uncheckItem = () -> uncheckItem(listView, headOfViewId);

            // Cancel pending scroll and highlight steps
            handler.removeCallbacksAndMessages(null);
            timerHandler.removeCallbacks(hideOverlayRunnable);

            // Disables every row through isEnabled until hideOverlayRunnable clears the flag.
            autoPlay = true;
            selectItem.run();

            ArrayList<DelayedRunnable> list = new ArrayList<>();
            list.add(new DelayedRunnable(handler, selectItem, scrollDelay));
            list.add(new DelayedRunnable(timerHandler, checkItem, 100));
            list.add(new DelayedRunnable(timerHandler, uncheckItem, 500));
            list.add(new DelayedRunnable(timerHandler, hideOverlayRunnable, 500));

            // Each DelayedRunnable pairs a step with the handler that runs it and its delay, and
            // the list is handed to AppUtils.processNextDialogItem.
            AppUtils.processNextDialogItem(list);
        }
    }


    /**
     * Updates a media row in response to a download progress broadcast. A progress of 0 or more
     * moves the progress bar of the visible row found through contactMap. A row that is missing or
     * off screen makes getChildAt return null, and the resulting exception is swallowed. A
     * negative progress reloads the message from ChatRepository and replaces it in messages, and
     * notifyDataSetChanged then copies it into items.
     */
    public void updateTransferProgress(long progressId, int currentProgress) {
        try {
            if (currentProgress > -1) {
                if (contactMap.containsKey(progressId)) {
                    int contactId = (Integer) contactMap.get(progressId);
                    ListView listView = chatFragment.getListView();
                    // The child index is the adapter position minus the first visible adapter
                    // position. Example: position 15, first visible list row 12 and one header
                    // give 15 - 11 = 4.
                    View progressView = listView.getChildAt(contactId - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));
                    ProgressBar progressBar = (ProgressBar) progressView.findViewById(R.id.progress);
                    progressBar.setProgress(currentProgress);
                }
            } else {
                ChatMessage itemById = findItemById(progressId);
                if (itemById == null) {
                    throw new Exception("inLstChatMsg is null!");
                }

                // Reload the message from the database
                ChatMessage item = ChatRepository.getInstance(context).getMessageById(progressId);
                if (item == null) {
                    throw new Exception("inDbChatMsg is null!");
                }

                // Replace the item in the list
                int index = messages.indexOf(itemById);
                messages.set(index, item);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Silently catch exception
        }
    }

    /**
     * List position of the audio row last tapped or advanced to, header rows included. Progress,
     * icon and speed updates use it together with the playing id to find the row.
     */
    public int currentIndex = 0;

    /**
     * Timer and task for the countdown of timed messages. startTimer creates both together, and
     * stopPollTimer cancels and nulls both.
     */
    public Timer progressTimer;

    public ExpiryTask callbacks;

    /**
     * List position of the audio row tapped for download. It is reset to 0 when playback ends.
     */
    public int lastOffset = 0;

    public SparseArrayCompat<Object> thumbCache = new SparseArrayCompat<>();

    /**
     * Identity string of a running GifDrawable mapped to the message id it was showing.
     * notifyDataSetChanged records entries, and getView consumes them to resume the GIF.
     */
    public HashMap animatingImages = new HashMap();

    public static int activeCount;


    /**
     * Continues with the next voice note after one finishes, while the voiceNotesInSequence
     * preference is on (it defaults to true). currentIndex is a list position, so with one header
     * getItem(currentIndex) is the message after the finished one. The chain continues only when
     * that message is type 6. Direction and getVersion then choose between playing the local file,
     * downloading it first through handleAttachment, or stopping.
     */
    public final void playNextVoiceNote() {
        boolean isNextVoiceEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.voiceNotesInSequence), true);

        if (!isNextVoiceEnable) {
            return;
        }
        final int next = currentIndex + 1;
        final Message2 message = this.getItem(currentIndex);
        if (message == null || message.getType2() != 6) {
            return;
        }

        ListView listView = chatFragment.getListView();
        // The holder is looked up only when the next row is on screen. Otherwise it stays null and
        // the download path runs without a row to update.
        boolean visible = listView.getLastVisiblePosition() >= next;
        AudioMessageViewHolder nextHolder = null;
        if (visible) {
            // Same child-index formula as the progress loop's fallback: list position minus the
            // first visible adapter index minus one header.
            View child = listView.getChildAt(next - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()) - 1);
            if (child != null) {
                nextHolder = (AudioMessageViewHolder) child.getTag();
            }
        }
        final AudioMessageViewHolder holder = nextHolder;

        final Runnable playRunnable = new Runnable() {
            @Override
            public void run() {
                saveScrollPosition();
                // lastOffset and currentIndex move to the next row before the download starts.
                lastOffset = currentIndex = next;
                setPlayingId(MessengerAdapter.this, message.getMessageId());

                autoScrollEnabled = true;
                handleAttachment(message, holder);
            }
        };

        // start the sound
        final Runnable playNextAudio = new Runnable() {
            @Override
            public void run() {
                saveScrollPosition();
                String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String filename = message.getBody();
                String[] temp = filename.split("[\\\\]");
                String path = temp.length > 1 ? temp[0] : message.getBody();

                if(!path.contains(filepath))
                {
                    try {
                        VivaAppManager appManager = VivaAppManager.getInstance(getContext(MessengerAdapter.this));
                        path=appManager.getPathForType(path, 6);
                    } catch (IOException e) {

                    }
                }


                try {
                    // The previous row is reset before playback moves on, so it no longer shows
                    // the pause icon, progress or speed label.
                    int lastIndex = currentIndex;
                    currentIndex = next;

                    if (lastIndex != currentIndex) {

                        resetProgressView(lastIndex, getContactId(MessengerAdapter.this));

                        updatePlaybackSpeed(lastIndex, getContactId(MessengerAdapter.this), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                playAudio(path, message.getMessageId());
            }
        };

        // Direction 0 stops for versions 1, 3, 4 and 5. Other directions download versions 1, 3
        // and 5 first and stop for 4. Every other version plays the local file directly.
        if (message.getDirection() == 0) {
            switch (message.getVersion()) {
                case 1:
                case 3:
                case 4:
                case 5:
                    break;
                default:
                    playNextAudio.run();
                    break;
            }
        } else {
            switch (message.getVersion()) {
                case 1:
                case 3:
                case 5:
                    playRunnable.run();
                    break;
                case 4:
                    break;
                default:
                    playNextAudio.run();
                    break;
            }

        }
    }


    /**
     * Refreshes a bound audio row that belongs to the playing message. It sets the waveform from
     * the player's file, the maximum and progress from the player, the elapsed time, and a pause
     * or play icon. When the player is idle, the row is reset and its label restored from its tag,
     * which the binders set to the total duration.
     */
    public final void updateAudioRow(AudioMessageViewHolder holder) {
        if (!isPlayerIdle()) {
            int pos = player.getCurrentPosition();

            holder.seekController.loadWaveform(player.getDataSourcePath());
            holder.seekController.setMaxValue(player.getDuration());
            holder.seekController.setProgressValue(pos);

            holder.labelText.setText(formatDuration(pos));

            if (player.isPlaying()) {
                holder.playPauseButton.setImageResource(R.drawable.inline_audio_pause);
            } else {
                holder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
            }

        } else {

            holder.seekController.loadWaveform(null);
            holder.seekController.setMaxValue(0);
            holder.seekController.setProgressValue(0);
            holder.labelText.setText((String) holder.labelText.getTag());

            holder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
        }
    }


    /**
     * Appends to messages, and notifyDataSetChanged then copies it into items. A null message is
     * ignored.
     */
    public void addItem(Message2 message) {
        if (message == null) {
            return;
        }
        this.messages.add(message);
        notifyDataSetChanged();
    }


    /**
     * Asks the running download task for this message, if there is one, to republish its progress,
     * so a row bound in the middle of a transfer shows the current value. Without a task nothing
     * happens.
     */
    public final void cancelTransfer(Message2 message) {
        if (FileDownloadTask.runningTasks.containsKey(message.getMessageId())) {
            FileDownloadTask task = FileDownloadTask.runningTasks.get(message.getMessageId());
            task.republishProgress();
        }
    }


    /**
     * Adds a batch to messages: append false adds it at the end, and append true inserts it at the
     * front. Null or empty input is ignored.
     */
    public void addItems(ArrayList messages, boolean append) {
        if (messages == null || messages.size() <= 0) {
            return;
        }
        if (!append) {
            this.messages.addAll(messages);
        } else {
            this.messages.addAll(0, messages);
        }
        notifyDataSetChanged();
    }


    /**
     * Shows or hides the playback speed label on one row: the row at the given list position, or
     * at the id's position when contactMap knows the id. show true replaces the thumbnail with the
     * speed, for example 1.5x, and false restores the thumbnail. Positions outside the visible
     * range are ignored.
     */
    public final void updatePlaybackSpeed(int position, long contactId, final boolean show) {
        try {
            int last = getVisibleItemCount();
            position = findPositionById(position, contactId);

            if (position >= 0 && position <= last) {
                View container = chatFragment.getListView().getChildAt(position);
                ImageView thumb = (ImageView) container.findViewById(R.id.iv_chat_image);
                TextView label = (TextView) container.findViewById(R.id.textPlaybackSpeed);

                if (show) {
                    label.setVisibility(View.VISIBLE);
                    label.setText(String.valueOf(player.getSpeed()) + "x");
                    thumb.setVisibility(View.GONE);
                } else {
                    thumb.setVisibility(View.VISIBLE);
                    label.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            wakeLock = null;
        }
    }


    /**
     * Inserts a minimal account row when none exists for the id: the given _id and identifier,
     * profile_type 5 and raw_contact_id -1. openChat calls it before starting ChatsActivity with
     * that account id. A null cursor skips both the check and the insert.
     */
    public final void ensureAccountRow(ContactIdentifier accountIdentifier) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(AccountsContentProvider.CONTENT_URI, new String[]{"_id"}, "_id=?",
                new String[]{String.valueOf(accountIdentifier.accountID)}, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("_id", accountIdentifier.accountID);
                values.put("identifier", accountIdentifier.identifier);
                values.put("profile_type", 5);
                values.put("raw_contact_id", -1);

                context.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, values);
            }
            cursor.close();
        }
    }


    public void resetPlayback() {
        // Position 0 is only the starting value. The row is located through playingMessageId.
        resetProgressView(0, playingMessageId);
    }


    /**
     * Registers the download progress receiver with LocalBroadcastManager and the headset receiver
     * with the context, after removing any earlier registration. It also sets receiversRegistered
     * so unregisterReceivers can undo both.
     */
    public void registerReceivers() {
        unregisterReceivers();
        IntentFilter audioIntentFilter = new IntentFilter();
        audioIntentFilter.addAction(FileDownloadTask.progressAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(transferProgressReceiver, audioIntentFilter);

        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        AppUtils.registerReceiverCompat(context, headsetReceiver, phoneFilter,false);
        receiversRegistered = true;

        paused = true;
    }


    /**
     * Cancels a running download for the message, sets version 3 and refreshes. With version 3,
     * canPlayItem returns true, so the row is rebound with a manual download button. Without a
     * running task nothing changes.
     */
    public final void markRead(Message2 message) {
        if (FileDownloadTask.runningTasks.containsKey(message.getMessageId())) {
            FileDownloadTask task = FileDownloadTask.runningTasks.get(message.getMessageId());
            task.cancelTransfer(true);
            message.setVersion(3);
            // Turns LinkPreview's synchronous mode on for this refresh; the next scroll state
            // change turns it off.
            LinkPreview.enableSynchronousMode(true);
            notifyDataSetChanged();
        }
    }


    /**
     * Upload counterpart of cancelTransfer: asks a running upload task for this message to
     * republish its progress.
     */
    public final void cancelUpload(Message2 message) {
        if (FileUploadTask.activeTasks.containsKey(message.getMessageId())) {
            FileUploadTask task = FileUploadTask.activeTasks.get(message.getMessageId());
            task.resendProgress();
        }
    }


    /**
     * Cancels a running upload and sets version 3. isRestricted then returns true, so the row is
     * rebound with a retry control.
     */
    public final void abortUpload(Message2 message) {
        if (FileUploadTask.activeTasks.containsKey(message.getMessageId())) {
            FileUploadTask task = FileUploadTask.activeTasks.get(message.getMessageId());
            task.cancelUpload(true);
            message.setVersion(3);
            LinkPreview.enableSynchronousMode(true);
            notifyDataSetChanged();
        }
    }


    public final void updateSpeedLabel(long contactId, AudioMessageViewHolder holder) {

        // The speed label replaces the thumbnail only for the row whose id matches playingMessageId while
        // the player reports playing. Every other row shows the thumbnail.
        if (!isPlayerIdle() && (player.isPlaying()) && playingMessageId == contactId) {
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText(String.valueOf(player.getSpeed()) + "x");

            holder.thumbnailImage.setVisibility(View.GONE);
        } else {
            holder.thumbnailImage.setVisibility(View.VISIBLE);
            holder.infoText.setVisibility(View.GONE);
        }
    }


    /**
     * Returns a row to its idle audio look: bar cleared, time label restored from its tag (the
     * total duration set at bind), play icon shown. The row is found from the list position, or
     * from the id's contactMap entry. Errors are swallowed.
     */
    public void resetProgressView(int position, long contactId) {
        try {
            int last = getVisibleItemCount();
            position = findPositionById(position, contactId);

            if (position >= 0 && position <= last) {
                View container = chatFragment.getListView().getChildAt(position);
                SeekBarController seekController = null;

                if (container.getTag() != null) {
                    seekController = ((AudioMessageViewHolder) container.getTag()).seekController;
                }

                TextView timeText = (TextView) container.findViewById(R.id.tv_audioprogress);
                ImageView playImage = (ImageButton) container.findViewById(R.id.play_audio);

                if (seekController != null) {
                    seekController.setMaxValue(0);
                    seekController.setProgressValue(0);
                }

                if (timeText != null) {
                    timeText.setText((String) timeText.getTag());
                }

                if (playImage != null) {
                    playImage.setImageResource(R.drawable.inline_audio_play);
                }
            }

            // Runs even when the row is out of range, so proximity handling stops together with
            // the reset.
            unregisterSensor();
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Sets the play icon when play is true and the pause icon when it is false, on a row located
     * the same way as in resetProgressView.
     */
    public void setPlayIcon(int position, long contactId, final boolean play) {
        try {
            int last = getVisibleItemCount();
            position = findPositionById(position, contactId);

            if (position >= 0 && position <= last) {
                View container = chatFragment.getListView().getChildAt(position);
                ImageButton playImage = (ImageButton) container.findViewById(R.id.play_audio);

                if (play) {
                    playImage.setImageResource(R.drawable.inline_audio_play);
                } else {
                    playImage.setImageResource(R.drawable.inline_audio_pause);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Fills the quoted-message box of a reply row from getReplyDetails, or hides the box when
     * there are no details. The first switch picks the thumbnail: a preview URL for 5, 16 and 64,
     * a static map for 7, a contact avatar for 20, and none otherwise. The second switch sets the
     * label and icon: for 7 a label replaces the text, for 20 the preview follows the label, and
     * for 2 the preview text is shown with mentions.
     */
    public final void bindReplyPreview(Message2 message, AudioMessageViewHolder holder) {
        // Cancels any load still pending for this recycled view, so an old quote's image does not
        // land in the new row.
        Picasso.get().cancelRequest(holder.downloadIcon);

        ReplyDetails details = message.getReplyDetails();

        if (details != null) {
            String chatAccountID = MessengerMainActivity.chatImageTag;
            ImageView iconView = holder.downloadIcon;
            String sender;
            int color;
            // A quote of the current user's own message is labelled with the "you" string and its
            // color. Any other quote uses the chat's senderName and a fixed purple.
            if (details.senderId == UserSession.getCurrentUserId(context)) {
                sender = context.getString(R.string.you);
                color = context.getResources().getColor(R.color.reply_msg_sender_you_color);
            } else {
                sender = senderName;
                color = Color.parseColor("#a35ea5");
            }

            String preview = details.messagePreview;

            holder.replyText.setText(sender);
            holder.replyText.setTextColor(color);
            holder.divider.setBackgroundColor(color);

            int size = AppUtils.dpToPxDensity(60.0F);
            switch (details.messageType) {
                case 5:
                case 16:
                case 64:
                    if (!TextUtils.isEmpty(details.messagePreview)) {
                        String url = details.messagePreview;
                        iconView.setVisibility(View.VISIBLE);

                        Picasso.get().load(url).tag(chatAccountID).placeholder(R.drawable.holder_thumb).into(iconView);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(details.messagePreview)) {
                        iconView.setVisibility(View.VISIBLE);
                        // Location previews have the form lat,lng,label with the label optional. A
                        // present label becomes the preview text used below; otherwise the preview
                        // becomes empty.
                        String[] parts = details.messagePreview.split(",");

                        TaggedLocation location = new TaggedLocation("Messenger");
                        location.setLatitude(Double.parseDouble(parts[0]));
                        location.setLongitude(Double.parseDouble(parts[1]));

                        ArrayList<TaggedLocation> locations = new ArrayList<>();
                        locations.add(location);

                        // Zoom 13, with a 60 dp square image sized for the quote thumbnail.
                        int zoom = 13;

                        String url = MapUtils.buildStaticMapUrl(location.getLatitude(), location.getLongitude(), zoom, size, size, locations, AppUtils.getSimpleApiKey(context));

                        Picasso.get().load(url).tag(chatAccountID).placeholder(R.drawable.location_thumb).into(iconView);
                        preview = parts.length > 2 ? parts[2] : "";
                    }
                    break;
                case 20:
                    iconView.setVisibility(View.VISIBLE);
                    Picasso.get().load(R.drawable.rounded_avatar_contact).tag(chatAccountID).into(iconView);
                    break;
                default:
                    holder.downloadIcon.setVisibility(View.GONE);
                    break;
            }

            switch (details.messageType) {
                case 42:
                    holder.fileSizeText.setText(R.string.messenger_file);
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_doc, 0, 0, 0);
                    break;
                case 20:
                    holder.fileSizeText.setText(R.string.messenger_contact);
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_contact, 0, 0, 0);
                    if (!TextUtils.isEmpty(preview)) {
                        holder.fileSizeText.append(": " + preview);
                    }
                    break;
                case 46:
                    holder.fileSizeText.setText(R.string.audio_message);
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_audio, 0, 0, 0);
                    break;
                case 5:
                    holder.fileSizeText.setText(R.string.messenger_photo);
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_image, 0, 0, 0);
                    break;
                case 16:
                    holder.fileSizeText.setText(R.string.messenger_video);
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_video, 0, 0, 0);
                    break;
                case 6:
                    holder.fileSizeText.setText(R.string.voice_message);
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_mic, 0, 0, 0);
                    break;
                case 7:
                    holder.fileSizeText.setText(R.string.messenger_location);
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_location, 0, 0, 0);
                    if (!TextUtils.isEmpty(preview)) {
                        holder.fileSizeText.setText(preview);
                    }
                    break;
                case 64:
                    holder.fileSizeText.setText(R.string.messenger_gif);
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_gif, 0, 0, 0);
                    break;
                case 2:
                    SpannableStringBuilder replyText = new SpannableStringBuilder(details.messagePreview);
                    MentionHelper.setMentionText(context, holder.fileSizeText, replyText, "insideReply");
                    holder.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
            }
        } else {
            holder.downloadContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the children of a text row's bubble matching widths. Every child is reset to
     * wrap_content and measured unconstrained. When more than one child is visible, the widest,
     * capped at the screen width minus 88 dp, becomes the shared width. The caption gets that
     * width plus half the info area minus the content padding, and the other children get the
     * width plus the full info area. Example: widest 400, info 100 and padding 20 give caption 430
     * and others 500.
     */
    public final void layoutReplyWidth(int messageType,AudioMessageViewHolder holder) {
        if (messageType != 2) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int availableWidth = viewType - AppUtils.dpToPxDensity(88.0F);

        // Widths from an earlier bind are cleared first, otherwise a recycled row would be
        // measured at its old fixed widths.
        for (int i = 0; i < holder.gifContainer.getChildCount(); i++) {
            View child = holder.gifContainer.getChildAt(i);
            if (child.getId() == R.id.ly_content) {
                holder.captionText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.captionText.requestLayout();
                continue;
            }
            child.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            child.requestLayout();
        }
        int visibleChildCount = 0;
        int ownedContentWidth = 0;

        for (int i = 0; i < holder.gifContainer.getChildCount(); i++) {
            View child = holder.gifContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                visibleChildCount++;
                child.measure(widthSpec, widthSpec);
                // Example: visible children measuring 300 and 900, with 600 available, give 600.
                ownedContentWidth = Math.max(ownedContentWidth, Math.min(child.getMeasuredWidth(), availableWidth));
            }
        }

        if (ownedContentWidth > 0 && visibleChildCount > 1) {
            View contentContainer = holder.gifContainer.findViewById(R.id.ly_content);
            if (contentContainer != null && contentContainer.getVisibility() == View.VISIBLE) {
                int contentPadding = contentContainer.getPaddingLeft() + contentContainer.getPaddingRight();
                View infoContainer = contentContainer.findViewById(R.id.ly_info);
                int infoWidth = 0;
                int infoMargin = 0;

                if (infoContainer != null && infoContainer.getVisibility() == View.VISIBLE) {
                    infoContainer.measure(widthSpec, widthSpec);
                    infoWidth = infoContainer.getMeasuredWidth();
                    infoMargin = infoWidth > 0 ? infoWidth / 2 : 0;
                }

                holder.captionText.getLayoutParams().width =ownedContentWidth+infoMargin-contentPadding;
                holder.captionText.requestLayout();
                ownedContentWidth =ownedContentWidth+ infoWidth;
            }

            for (int i = 0; i < holder.gifContainer.getChildCount(); i++) {
                View child = holder.gifContainer.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getId() != R.id.ly_content) {
                    child.getLayoutParams().width = ownedContentWidth;
                    child.requestLayout();
                }
            }
        }
    }


    /**
     * No view is passed, so the tapped row's list position is not recorded.
     */
    public final void handleAttachment(Message2 message, AudioMessageViewHolder holder) {
        handleAttachmentAction(message, holder, null);
    }


    /**
     * Stops the countdown timer. callbacks is expected to be non-null whenever progressTimer is,
     * because startTimer creates them together.
     */
    public final void stopPollTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
            callbacks.cancel();
            callbacks = null;
        }
    }


    /**
     * Starts fetching a media attachment. It checks the media type and storage access, resolves
     * the local path for the file name, and runs a PlaybackRunnable unless a download for the
     * message is already running. For audio, a tapped view's row position is stored in lastOffset
     * along with pendingMessageId. Version 5 rows show their progress controls before the run.
     */
    public final void handleAttachmentAction(Message2 message, AudioMessageViewHolder holder, View v) {
        if (!AppUtils.isMediaType(message.getType2()) || !PermissionHelper.canAccessStorage(context)) {
            return;
        }

        String filename = AppUtils.getFileNameFromPath(message.getBody());
        String path = "";
        try {
            path = VivaAppManager.getInstance(context).getPathForType(filename, message.getType2());
        } catch (IOException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        Runnable play = new PlaybackRunnable(this, holder, message, path);

        switch (message.getType2()) {
            case 6:
            case 46:
                // remember the list position of the clicked row
                if (v != null) {
                    try {
                        // Climbs to the ListView's direct child. A view with no ListView ancestor
                        // ends in an exception that is printed.
                        do {
                            v = (View) v.getParent();
                        } while (!(v.getParent() instanceof ListView));
                        lastOffset = ((ListView) v.getParent()).getPositionForView(v);
                        pendingMessageId = message.getMessageId();
                        this.autoScrollEnabled = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A second tap while the download is running does nothing.
                if (!FileDownloadTask.runningTasks.containsKey(message.getMessageId())) {
                    if (message.getVersion() == 5 && holder != null) {
                        holder.uploadProgress.setVisibility(View.VISIBLE);
                        holder.bubbleIcon.setVisibility(View.VISIBLE);
                    }

                    play.run();
                }
                break;
            case 5:
            case 16:
            case 42:
            case 64:
                if (!FileDownloadTask.runningTasks.containsKey(message.getMessageId())) {
                    if (message.getVersion() == 5 && holder != null) {
                        holder.retryButton.setVisibility(View.GONE);
                        holder.bubbleFrame.setVisibility(View.VISIBLE);
                        holder.uploadProgress.setVisibility(View.VISIBLE);
                        holder.bubbleIcon.setVisibility(View.VISIBLE);
                    }

                    play.run();
                }
                break;
        }
    }


	/**
	 * Count of this account's messages with status 4, set by reloadUnreadCount together with
	 * lastSeenId. Both fields are static, so every adapter shares them.
	 */
	public static int unreadCount;


	public static long lastSeenId = -1L;


	public boolean playAudioOnProximitySensorRemoved;


	public boolean hasFiles;


	/**
	 * When true, the fillViews binders set text through MentionHelper.
	 */
	public boolean hasVoice;


	public ArrayList rawObjectList;


	public int index = 0;


	public int count = 0;


	/**
	 * Same behaviour as longClickListener; the fillViews binders use this one.
	 */
	public View.OnLongClickListener longPressListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			skipToNextItem(v);
			return false;
		}
	};


	public boolean isUpdatePending = false;




	public int screenWidth;


	public int avatarWidth;


	public int durationMargin;


	public int statusWidth;


	public boolean animate;


	/**
	 * Call-row binder for the fillViews path. It reads getUiEventType, getGenericValue and
	 * getTimeOfOut instead of the accessors bindCallItem uses. CALLING, RINGING, CONNECTING and
	 * IN_CALL switch to the in-progress icon. NO_ANSWER and ENDED keep the default icon. An
	 * unknown status keeps the default icon and shows the raw status text.
	 */
	public final void bindIncomingCallEvent(Message2 trackerItemBase, AudioMessageViewHolder holder) {
		boolean isVoice = (trackerItemBase.getUiEventType() == -100);

		String callStatus = trackerItemBase.getGenericValue();
		String mediaString = context.getString(isVoice ? R.string.messenger_voice : R.string.messenger_video);
		int defaultIcon = isVoice ? R.drawable.ic_voice_call_default_out : R.drawable.ic_video_call_default_out;
		int progressIcon = isVoice ? R.drawable.ic_voice_call_outgoing_out : R.drawable.ic_video_call_outgoing_out;
		String callDuration = context.getString(R.string.call_chat_status_default, mediaString);
		int iconRsrc = defaultIcon;

		switch (callStatus) {
		case "CALLING":
			callStatus = context.getString(R.string.call_chat_desc_status_calling);
			iconRsrc = progressIcon;
			break;
		case "RINGING":
			callStatus = context.getString(R.string.call_chat_desc_status_ringing);
			iconRsrc = progressIcon;
			break;
		case "CONNECTING":
			callStatus = context.getString(R.string.call_chat_desc_status_connecting);
			iconRsrc = progressIcon;
			break;
		case "IN_CALL":
			callStatus = context.getString(R.string.call_chat_desc_status_in_call_tap_to_return);
			iconRsrc = progressIcon;
			break;
		case "NO_ANSWER":
			callStatus = context.getString(R.string.call_chat_desc_status_no_answer);
			break;
		case "ENDED":
			callStatus = context.getString(R.string.call_chat_desc_status_unknown);
			break;
		default:
			break;
		}

		holder.attachmentIcon.setImageResource(iconRsrc);
		holder.dateText.setText(callDuration);
		holder.subtitleText.setText(callStatus);

		String dateString = AppUtils.formatTime(context, new Date(trackerItemBase.getTimeOfOut()));
		bindStarLabel(trackerItemBase, holder, dateString);
		MessageTag holderTag = new MessageTag(trackerItemBase, holder);
		holder.actionRow.setTag(holderTag);
		holder.actionRow.setOnClickListener(this);
	}


	/**
	 * Reads a media file's duration in milliseconds by opening it with MediaPlayer.create and
	 * releasing it at once. An unresolvable path, a file that create cannot open (it returns null)
	 * or an exception gives 0, which the audio binders treat as unknown.
	 */
	public Long getMediaDuration(String path, int type) {
		path = resolveFilePath(path, type);
		if (TextUtils.isEmpty(path)) {
			return 0L;
		}
		long mDur = 0L;
		try {
			String[] parts = path.split("[\\\\]");
			final MediaPlayer mp = MediaPlayer.create(context, Uri.parse(parts[0]));

			if (mp != null) {
				mDur = mp.getDuration();
				mp.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDur;
	}


	/**
	 * vCard row binder for the fillViews path. Besides the display name, it takes the first
	 * non-empty phone number. getDestroyIn then selects the secondary action: 0 hides it; contact
	 * identifiers give a kind-8 tag with the first contact's account id; -1 gives an invite (kind
	 * 7) with the phone number, or hides the action when there is none; any other value is used as
	 * the account id for kind 8.
	 */
	public final void bindContactEvent(Message2 trackerItemBase, AudioMessageViewHolder holder) {
		holder.messageText.setVisibility(View.GONE);
		String message = trackerItemBase.getGenericValue();
		try {
			byte[] byteArray = FrameCodec.toBytes(message);
			message = new String(byteArray, "UTF-8");
		} catch (Throwable e) {
			// not encoded, keep the raw value
		}
		String displayName = "";
		String accountId = "";
		try {
			VCard vcard = ContactSyncUtils.parseVCard(message);
			if (vcard.getStructuredName() != null) {
				if (!TextUtils.isEmpty(vcard.getStructuredName().getGiven())) {
					displayName = vcard.getStructuredName().getGiven();
				}
				if (vcard.getStructuredName().getAdditionalNames() != null && vcard.getStructuredName().getAdditionalNames().size() > 0) {
					for (String number : vcard.getStructuredName().getAdditionalNames()) {
						if (!TextUtils.isEmpty(displayName)) {
							displayName += " " + number;
						} else {
							displayName += number;
						}
					}
				}
				if (!TextUtils.isEmpty(vcard.getStructuredName().getFamily())) {
					if (!TextUtils.isEmpty(displayName)) {
						displayName += " " + vcard.getStructuredName().getFamily();
					} else {
						displayName = vcard.getStructuredName().getFamily();
					}
				}
				if (vcard.getStructuredName().getPrefixes().size() > 0) {
					if (!TextUtils.isEmpty(displayName)) {
						String tmp = vcard.getStructuredName().getPrefixes().get(0);
						tmp += " " + displayName;
						displayName = tmp;
					}
				}

			}
			// The first non-empty number is kept and becomes the recipient of the invite.
			if (!vcard.getTelephoneNumbers().isEmpty()) {
				for (Telephone participant : vcard.getTelephoneNumbers()) {
					if (!TextUtils.isEmpty(participant.getText())) {
						accountId = participant.getText();
						break;
					}
				}
			}
		} catch (Exception e) {
		}

		holder.thumbnailImage.setImageResource(R.drawable.avatar_contact);
		String dateString = AppUtils.formatTime(context, new Date(trackerItemBase.getTimeOfOut()));

		if (TextUtils.isEmpty(displayName)) {
			holder.retryButton.setText(context.getString(R.string.messenger_view));
		} else {
			holder.retryButton.setText(displayName);
			holder.retryButton.setPadding(5, 5, 5, 5);
		}

		MessageTag holderTag = new MessageTag(trackerItemBase, holder).setKind(1);

		holder.thumbnailImage.setVisibility(View.VISIBLE);
		holder.thumbnailImage.setOnClickListener(this);
		holder.thumbnailImage.setTag(holderTag);
		bindStarLabel(trackerItemBase, holder, dateString);

		holder.retryButton.setVisibility(View.VISIBLE);
		holder.retryButton.setOnClickListener(this);
		holder.retryButton.setOnLongClickListener(longPressListener);
		holder.retryButton.setTag(holderTag);

		if (trackerItemBase.getDestroyIn() == 0L) {
			holder.senderText.setVisibility(View.GONE);
		} else {
			MessageTag holderTag2 = new MessageTag(trackerItemBase, holder);
			ArrayList contacts = trackerItemBase.getContacts();
			if (contacts != null && contacts.size() > 0) {
				holder.senderText.setText(R.string.message_label);
				holderTag2.setKind(8);
				holderTag2.setText("" + ((ContactIdentifier) contacts.get(0)).accountID);
			} else if (trackerItemBase.getDestroyIn() == -1L) {
				if (!TextUtils.isEmpty(accountId)) {
					holder.senderText.setText(R.string.invite);
					holderTag2.setKind(7);
					holderTag2.setText(accountId);
				} else {
					holder.senderText.setVisibility(View.GONE);
				}
			} else {
				holder.senderText.setText(R.string.message_label);
				holderTag2.setKind(8);
				holderTag2.setText("" + trackerItemBase.getDestroyIn());
			}

			holder.senderText.setTag(holderTag2);
			holder.senderText.setOnClickListener(this);
		}
	}


	/**
	 * To Resolve file path
	 * @param path
	 * @return file path
	 */

	public String resolveFilePath(String path, int type) {
		// A path already under external storage is returned unchanged, and anything else is mapped
		// by the app manager for the media type. A failure yields an empty string, which
		// getMediaDuration and the progress loop treat as no file.
		String filePath = path;
		if (!path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			try {
				filePath = VivaAppManager.getInstance(context).getPathForType(path, type);
			} catch (Exception e) {
				e.printStackTrace();
				filePath = "";
			}
		}
		return filePath;
	}


	/**
	 * Location binder for the fillViews path. It follows the same flow as bindFileItem, except
	 * that the thumbnail is transformed, the label needs exactly three comma parts, and hasVoice
	 * chooses mention formatting.
	 */
	public final void bindFileEvent(Message2 trackerItemBase, AudioMessageViewHolder holder) {

		MessageTag holderTag = new MessageTag(trackerItemBase, holder);

		String dateString = AppUtils.formatTime(context, new Date(trackerItemBase.getTimeOfOut()));
		holder.thumbnailImage.setTag(holderTag);
		File thumbnailFile = trackerItemBase.getThumbnailFile(context);
		ImageLoaderHolder.getInstance().load(thumbnailFile).transform(MessengerMainActivity.avatarTransformation)
				.placeholder(R.drawable.location_thumb).networkPolicy(NetworkPolicy.OFFLINE).into(holder.thumbnailImage);
		if (!thumbnailFile.exists()) {
			// Send request to download thumbnail
			Intent intent = new Intent(context.getString(R.string.broadcast_action));
			intent.putExtra("message_type", 28);
			intent.putExtra("account_id", accountId);
			AppUtils.shareLocation(context, trackerItemBase, intent);
		}

		holder.thumbnailImage.setVisibility(View.VISIBLE);

		String[] parts = trackerItemBase.getGenericValue().split(",");

		holder.thumbnailImage.setContentDescription(trackerItemBase.getGenericValue());
		holder.thumbnailImage.setOnClickListener(this);
		holder.thumbnailImage.setOnLongClickListener(longPressListener);
		if (parts.length == 3) {
			holder.messageText.setVisibility(View.VISIBLE);
			if (hasVoice) {
				MentionHelper.setGroupsText(context, holder.messageText, parts[2]);
			} else {
				holder.messageText.setText(parts[2]);
			}
		} else {
			holder.messageText.setVisibility(View.GONE);
		}
		bindStarLabel(trackerItemBase, holder, dateString);
	}


	@Override
	public Message2 getItem(int position) {
		// Returns null for positions out of range; startsNewGroup and the voice-note chain use
		// that to detect the ends of the list.
		if (position >= 0 && position < items.size()) {
			return (Message2) items.get(position);
		}
		return null;
	}


	/*
	 * To fill bubble message item view i.e. defines all widget`s appearance
	 */

	public final void fillViews(Message2 item, AudioMessageViewHolder holder) {

		// Type dispatch on getUiEventType: -100 and -101 are calls, 5, 16, 42 and 64 are media, 6
		// and 46 are audio through bindData, 7 is location, 20 is a vCard, and anything else is
		// plain text.
		switch (item.getUiEventType()) {
		case -101:
		case -100:
			bindIncomingCallEvent(item, holder);
			break;
		case 5:
		case 16:
		case 42:
		case 64:
			bindView(item, holder);
			break;
		case 6:
		case 46:
			bindData(item, holder);
			break;
		case 7:
			bindFileEvent(item, holder);
			break;
		case 20:
			bindContactEvent(item, holder);
			break;
		default:
			fillSimpleData(item, holder);
			break;
		}
	}


	/**
	 * Linear search of items by getId. Returns null when the list is empty or the id is absent.
	 */
	public Message2 findItemById(long messageId) {
		if (items != null && items.size() > 0) {
			for (Message2 rawObject : (ArrayList<Message2>) items) {
				if (rawObject.getId() == messageId) {
					return rawObject;
				}
			}
		}
		return null;
	}


	/**
	 * Plain text binder for the fillViews path. It sizes the text from screenWidth, avatarWidth,
	 * statusWidth and durationMargin, and shows a map pin for a lat|lng location value labelled
	 * with the messenger_me string. It then applies the same HTML or emoji rendering, search
	 * highlighting, link preview and expansion as bindTextMessage.
	 */
	public final void fillSimpleData(Message2 trackerItemBase, AudioMessageViewHolder holder) {
		String dateString = AppUtils.formatTime(context, new Date(trackerItemBase.getTimeOfOut()));
		ImageView locationIcon = holder.stateIcon;
		if (locationIcon != null) {
			locationIcon.setVisibility(View.GONE);
		}
		if (holder.messageText == null) {
			return;
		}
		// space taken by the date, status and margins beside the bubble text
		int dateWidth = (int) holder.timeText.getPaint().measureText(dateString);
		// Example: screenWidth 720, avatarWidth 60, statusWidth 20, a date width of 80 and
		// durationMargin 10 give metaWidth 120 and maxWidth 720 - 60 - 120 - 10 = 530.
		int metaWidth = statusWidth + dateWidth + 5 + durationMargin + 5;
		int maxWidth = screenWidth - avatarWidth - metaWidth - 10;
		if (!TextUtils.isEmpty(trackerItemBase.getLocationValue())) {
			final String[] coordinates = trackerItemBase.getLocationValue().split("[|]");
			if (coordinates.length == 2) {
				if (holder.stateIcon != null) {
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.stateIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MessengerAdapter.contextOf(MessengerAdapter.this)
									.startActivity(IntentFactory.createMapLocationIntent(Double.parseDouble(coordinates[0]),
											Double.parseDouble(coordinates[1]),
											MessengerAdapter.contextOf(MessengerAdapter.this).getString(R.string.messenger_me)));
						}
					});
				}
			}
		}
		holder.messageText.setVisibility(View.VISIBLE);
		holder.messageText.setMaxWidth(maxWidth);
		if (AppUtils.containsHtmlTag(trackerItemBase.getGenericValue())) {
			if (hasVoice) {
				MentionHelper.setGroupsText(context, holder.messageText, Html.fromHtml(trackerItemBase.getGenericValue()));
			} else {
				holder.messageText.setText(Html.fromHtml(trackerItemBase.getGenericValue()));
			}
		} else if (hasVoice) {
			MentionHelper.setGroupsText(context, holder.messageText,
					EmojiUtils.getSpannable(context, trackerItemBase.getGenericValue()));
		} else {
			holder.messageText.setText(EmojiUtils.getSpannable(context, trackerItemBase.getGenericValue()));
		}
		if (trackerItemBase.getUiEventType() == 2) {
			String searchText = chatFragment.getSearchField().getText().toString();
			if (!TextUtils.isEmpty(searchText)) {
				TextView messageText = holder.messageText;
				ListSearchUtils.highlightMatches(messageText, messageText.getText(), searchText);
			}
		}
		bindStarLabel(trackerItemBase, holder, dateString);
		bindLinkPreview(holder);
		TextView messageText = holder.messageText;
		BalbaleHelper.expandText(messageText, 1024, !BalbaleHelper.isTextExpanded(messageText));
	}


	/**
	 * Maps direction and getUiEventType to one of 14 view types (0 to 13), matching
	 * getViewTypeCount. Unknown types return -1, which equals AdapterView.ITEM_VIEW_TYPE_IGNORE,
	 * so the list does not recycle views for those rows.
	 */
	public final int getViewType(Message2 trackerItemBase) {
		int direction = trackerItemBase.getDirection();
		int type = trackerItemBase.getUiEventType();
		// direction 0: incoming message
		if (direction == 0) {
			switch (type) {
			case -101:
			case -100:
				return 12;
			case 2:
			case 8:
				return 0;
			case 5:
			case 16:
			case 64:
				return 7;
			case 6:
			case 46:
				return 6;
			case 7:
				return 9;
			case 20:
				return 4;
			case 42:
				return 11;
			default:
				return -1;
			}
		}
		// Other directions use their own numbering, including 8 for the types that getView draws
		// with the group_edit layout.
		switch (type) {
		case -101:
		case -100:
			return 13;
		case 2:
		case 8:
		case 29:
			return 1;
		case 5:
		case 16:
		case 42:
		case 64:
			return 2;
		case 6:
		case 46:
			return 5;
		case 7:
			return 10;
		case 20:
			return 3;
		case 30:
		case 45:
		case 48:
		case 51:
		case 58:
		case 59:
		case 66:
			return 8;
		default:
			return -1;
		}
	}


	/**
	 * Makes sure an accounts row exists for the contact, then opens ChatsActivity on its account
	 * id. A null identifier is ignored.
	 */
	public final void openChat(ContactIdentifier identifier) {
		if (identifier != null) {
			long accountID = identifier.accountID;
			ensureAccountRow(identifier);
			Intent intent = new Intent(context, ChatsActivity.class);
			intent.putExtra("account_id", accountID);
			context.startActivity(intent);
		}
	}


	/**
	 * Adds the list's header count so the result is a ListView position, not an index into
	 * items. Returns -1 when the id is not present.
	 */
	public int findPositionById(long messageId) {
		// Example: one header, with the id at items index 4, gives 5.
		int offset = chatFragment.getListView().getHeaderViewsCount();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				if (((Message2) items.get(i)).getId() == messageId) {
					return i + offset;
				}
			}
		}
		return -1;
	}


	/**
	 * Both branches put the AudioManager in MODE_IN_CALL. on routes the player to the music stream
	 * with speakerphone on. off uses the voice-call stream with speakerphone off, which plays
	 * through the earpiece.
	 */
	public final void setSpeakerphone(boolean on) {
		if (on) {
			player.setStreamType(AudioManager.STREAM_MUSIC);
			chatFragment.getAudioManager().setMode(AudioManager.MODE_IN_CALL);
			chatFragment.getAudioManager().setSpeakerphoneOn(true);
		} else {
			player.setStreamType(AudioManager.STREAM_VOICE_CALL);
			chatFragment.getAudioManager().setMode(AudioManager.MODE_IN_CALL);
			chatFragment.getAudioManager().setSpeakerphoneOn(false);
		}
	}


	/**
	 * To find AudioMessageViewHolder from specific convertview
	 * @param view
	 * @return AudioMessageViewHolder
	 */
	public final AudioMessageViewHolder findHolder(View view) {
		// Walks up the parents until it reaches the ListView's direct child, and returns that
		// view's holder tag. A view with no ListView ancestor throws once getParent returns null,
		// and skipToNextItem catches that.
		if (view.getParent() instanceof ListView) {
			return (AudioMessageViewHolder) view.getTag();
		} else {
			return findHolder((View) view.getParent());
		}
	}


	public final void startTimer() {

		// Starts the countdown timer unless one already exists. ExpiryTask runs on the Timer's own
		// thread, first after one second and then every second. getView calls this while
		// synchronized on the adapter.
		if (progressTimer == null && callbacks == null) {
			// Initialize a new TimerTask and a new Timer instance
			callbacks = new ExpiryTask();
			progressTimer = new Timer();

			// Schedule the TimerTask to run every second
			progressTimer.schedule(callbacks, 1000L, 1000L);
		}
	}


	public String formatDuration(long millis) {
		// Formats milliseconds as minutes:seconds, with zero-padded seconds and uncapped minutes.
		// Example: 125000 ms is 125 s, which is 2 minutes and 5 seconds, giving 2:05; 3725000
		// gives 62:05.
		long seconds = millis / 1000L;
		int minutes = (int) Math.floor(seconds / 60L);
		return String.format(Locale.getDefault(), "%d", minutes) + ":"
				+ String.format(Locale.getDefault(), "%02d", (int) (seconds - (minutes * 60)));
	}


	public void stopPlayback(long messageId) {
		// Stops playback when the id matches the playing one or is negative (meaning any), and
		// only while the player is actually playing; a paused player stays loaded.
		if ((playingMessageId == messageId || messageId < 0L) && !isPlayerIdle() && player.isPlaying()) {
			player.stop();
			resetPlayback();
			playingMessageId = -1L;
		}
	}


	public void reloadUnreadCount() {
		// Counts this account's messages with message_status 4 and records the lowest matching
		// _id. With no matching rows, both static fields keep their previous values.
		String selection = "account_id = " + accountId + " AND message_status = 4";
		Cursor cursor = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
				new String[] { "_id" }, selection, null, "_id ASC ");
		if (cursor.moveToFirst()) {
			unreadCount = cursor.getCount();
			lastSeenId = cursor.getLong(0);
		}
		cursor.close();
	}


	public void cancelTimerUpdates() {
		// Stops the progress loop. The ExoPlayer listener calls it when playWhenReady turns false
		// and when playback ends.
		progressHandler.removeCallbacks(progressRunnable);
		isUpdatePending = false;
	}


	@Override
	public int getCount() {
		// Counts items, the copy the list shows, not messages; additions appear only after
		// notifyDataSetChanged.
		return items.size();
	}


	@Override
	public int getItemViewType(int position) {
		// Uses getViewType on getItem, so it returns -1 for types getViewType does not list.
		return getViewType(getItem(position));
	}

    public static View lastLongPressedView = null;

    public long lastMessageId = -1L;

    public ArrayList extraItems;

    public long lastUpdate;

    public boolean autoScroll = true;

    public boolean overlayVisible;

    public String currentFilePath = "";

    public MessengerActivityBase activity;


    /**
     * Builds or reuses a row. A new row gets a layout chosen by type and direction, plus a holder
     * filled with every id any layout might have. A recycled row takes both from its tags.
     * Status-line types get their text and icon directly. Every other type cleans up the recycled
     * GIF and bitmap, sets the forwarded and reply sections, registers countdowns, runs the status
     * or expiry binder, and sets up clicks, state icons and media bookkeeping. Swipe-to-reply is
     * attached last.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View chatView = convertView;
        // Views that receive the swipe touch listener at the end. The list is stored on the row
        // under inner_view_tag_id, so a recycled row reuses it.
        List viewList = new ArrayList<>();
        AudioMessageViewHolder holder = new AudioMessageViewHolder();
        Message2 message = (Message2) items.get(position);
        int type = message.getType2();
        // Only a brand-new row picks its layout. A recycled convertView keeps the layout it was
        // built with, and the list hands back views of the same getItemViewType.
        if (convertView == null) {
            // These types use the group_edit layout in both directions.
            if (type == 30 || type == 58 || type == 45 || type == 48 || type == 59 || type == 66 || type == 51)
                chatView = inflater.inflate(R.layout.group_edit, parent, false);
            else if(message.getDirection()==0) {
                switch (type) {
                    case -101:
                    case -100:
                        chatView = inflater.inflate(R.layout.sent_call_bubble, parent, false);
                        viewList.add(chatView.findViewById(R.id.call_layout));
                        break;
                    case 5:
                    case 16:
                        chatView = inflater.inflate(R.layout.media_right_bubble_layout, parent, false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        break;
                    case 6:
                    case 46:
                        chatView = inflater.inflate(R.layout.media_right_audio_layout, parent,false);
                        break;
                    case 7:
                        chatView = inflater.inflate(R.layout.media_right_location_layout, parent, false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        break;
                    case 20:
                        chatView = inflater.inflate(R.layout.sent_contact_chat, parent, false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        viewList.add(chatView.findViewById(R.id.b_view));
                        viewList.add(chatView.findViewById(R.id.tv_addcontact));
                        break;
                    case 42:
                        chatView = inflater.inflate(R.layout.media_right_file_layout, parent,false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        break;
                    case 64:
                        chatView = inflater.inflate(R.layout.media_right_bubble_layout, parent, false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        break;
                    default:
                        chatView = inflater.inflate(R.layout.sent_text_chat, parent, false);
                        viewList.add(chatView.findViewById(R.id.chat_message));
                        break;
                }
            }else{
                switch (type){
                    case -101:
                    case -100:
                        chatView = inflater.inflate(R.layout.received_call_bubble, parent, false);
                        viewList.add(chatView.findViewById(R.id.call_layout));
                        break;
                    case 5:
                    case 16:
                        chatView = inflater.inflate(R.layout.media_left_bubble_layout, parent, false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        break;
                    case 6:
                    case 46:
                        chatView = inflater.inflate(R.layout.media_left_audio_layout, parent,false);
                        break;
                    case 7:
                        chatView = inflater.inflate(R.layout.media_left_location_layout, parent, false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        break;
                    case 20:
                        chatView = inflater.inflate(R.layout.received_contact_chat, parent, false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        viewList.add(chatView.findViewById(R.id.contentLayout));
                        viewList.add(chatView.findViewById(R.id.contentLayout));
                        break;
                    case 42:
                        chatView = inflater.inflate(R.layout.media_left_bubble_layout, parent,false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        break;
                    case 64:
                        chatView = inflater.inflate(R.layout.media_left_bubble_layout, parent, false);
                        viewList.add(chatView.findViewById(R.id.iv_chat_image));
                        break;
                    case 25:
                        chatView = inflater.inflate(R.layout.group_inviattion_row, parent,false);
                        break;
                    default:
                        chatView = inflater.inflate(R.layout.received_text_chat, parent, false);
                        viewList.add(chatView.findViewById(R.id.chat_message));
                        break;
                }
            }
            // findViewById returns null for ids a layout lacks, so many holder fields are null in
            // a given layout, which is why several binders null-check them.
            if (chatView != null) {
                holder.errorIcon = (ImageView) chatView.findViewById(R.id.iv_message_status);
                holder.retryButton = (Button) chatView.findViewById(R.id.b_view);
                holder.messageText = (AppCompatTextView) chatView.findViewById(R.id.chat_message);
                // captionText and messageText are the same view, so text set through either name
                // is what bindLinkPreview reads.
                holder.captionText = holder.messageText;
                holder.thumbnailImage = (ImageView) chatView.findViewById(R.id.iv_chat_image);
                holder.timeText = (TextView) chatView.findViewById(R.id.tv_time);
                holder.uploadProgress = (ProgressBar) chatView.findViewById(R.id.progress);
                holder.nameText = (TextView) chatView.findViewById(R.id.chat_date);
                holder.forwardedLayout = (LinearLayout) chatView.findViewById(R.id.forwarded_container);
                holder.duration = (TextView) chatView.findViewById(R.id.g_name);
                holder.mediasize = (TextView) chatView.findViewById(R.id.g_description);
                holder.mediatitle = (TextView) chatView.findViewById(R.id.g_date);
                holder.cancel = (ImageView) chatView.findViewById(R.id.g_photo);
                holder.reupload = (Button) chatView.findViewById(R.id.g_accept);
                holder.addContact = (Button) chatView.findViewById(R.id.g_cancel);
                holder.groupHint = (TextView) chatView.findViewById(R.id.tv_members);
                holder.stateIcon = (ImageView) chatView.findViewById(R.id.iv_message_location);
                holder.textStatus = (TextView) chatView.findViewById(R.id.group_edit);
                holder.broadcast = (ImageView) chatView.findViewById(R.id.iv_broadcast_icon);
                holder.unreadCount = (TextView) chatView.findViewById(R.id.chat_unread);
                holder.infoText = (TextView) chatView.findViewById(R.id.textPlaybackSpeed);
                holder.progress = (ProgressBar) chatView.findViewById(R.id.pb_conv);
                holder.playPauseButton = (ImageButton) chatView.findViewById(R.id.play_audio);
                holder.seekBar = (SeekBar) chatView.findViewById(R.id.sb_audio);
                holder.waveformSeekBar = (WaveformSeekBar) chatView.findViewById(R.id.wave_sb_audio);
                // Wraps the plain and the waveform seek bar, so binders drive a single controller.
                holder.seekController = SeekBarController.create(chatView.getContext(), holder.seekBar, holder.waveformSeekBar);
                holder.labelText = (TextView) chatView.findViewById(R.id.tv_audioprogress);
                holder.bubbleFrame = (FrameLayout) chatView.findViewById(R.id.progress_frame);
                holder.bubbleIcon = (ImageView) chatView.findViewById(R.id.cancel_progress);
                holder.replyContainer = (FrameLayout) chatView.findViewById(R.id.frmVideoPlay);
                holder.avatarImage = (ImageView) chatView.findViewById(R.id.vid_icon);
                holder.forwardIcon = (ImageView) chatView.findViewById(R.id.audio_thumb);
                holder.linkImage = (ImageView) chatView.findViewById(R.id.imgAboveMsgTxt);
                holder.durationText = (TextView) chatView.findViewById(R.id.tv_addcontact);
                holder.gifContainer = (ViewGroup) chatView.findViewById(R.id.contentLayout);
                holder.linkPreviewLayout = (LinearLayout) chatView.findViewById(R.id.lyWebLink);
                holder.linkThumbnail = (ImageView) chatView.findViewById(R.id.imgAboveWebLink);
                holder.linkUrlText = (TextView) chatView.findViewById(R.id.tvWebLink);
                holder.downloadContainer = (FrameLayout) chatView.findViewById(R.id.lyChatsReply);
                holder.replyText = (TextView) chatView.findViewById(R.id.quoted_name);
                holder.fileSizeText = (TextView) chatView.findViewById(R.id.quoted_text);
                holder.downloadIcon = (ImageView) chatView.findViewById(R.id.quoted_thumb);
                holder.divider = chatView.findViewById(R.id.quoted_color);
                holder.senderText = (TextView) chatView.findViewById(R.id.tv_MessageContact);
                holder.replyIcon = (ImageView) chatView.findViewById(R.id.ivVideoIcon);
                holder.tvChatMessage = (AppCompatTextView) chatView.findViewById(R.id.tvSecretTime);
                holder.attachmentIcon = (ImageView) chatView.findViewById(R.id.iv_call_chat);
                holder.dateText = (TextView) chatView.findViewById(R.id.tv_call_status_txt1);
                holder.subtitleText = (TextView) chatView.findViewById(R.id.tv_call_status_txt2);
                holder.actionRow = (LinearLayout) chatView.findViewById(R.id.call_layout);
                chatView.setTag(holder);
                chatView.setTag(R.id.inner_view_tag_id, viewList);
            }
        } else {
            holder = (AudioMessageViewHolder) chatView.getTag();
            viewList.addAll((List) chatView.getTag(R.id.inner_view_tag_id));
        }
        // With the RTL flip setting on, the bubble background is replaced. Only text types 2 and 8
        // are auto-mirrored; other bubbles keep the drawable's own orientation.
        if (AppUtils.isTranslationSupported() && AppUtils.isRtlFlipEnabled() && holder.gifContainer != null && holder.gifContainer.getBackground() != null) {
            Drawable drawable;
            if (message.getDirection() == 0) {
                drawable = context.getResources().getDrawable(R.drawable.buble_right);

                if (type == 2 || type == 8) {
                    drawable.setAutoMirrored(true);
                }else {
                    drawable.setAutoMirrored(false);
                }
            } else {
                drawable = context.getResources().getDrawable(R.drawable.buble_left);
                if (type == 2 || type == 8) {
                    drawable.setAutoMirrored(true);
                }else {
                    drawable.setAutoMirrored(false);
                }
            }
            if (drawable != null)
                holder.gifContainer.setBackground(drawable);
        }
        // selectedIndex is the adapter position, which startsNewGroup, skipToNextItem and the link
        // preview use. holder.position holds the message id, which is used below to match a
        // running GIF.
        holder.selectedIndex = position;
        holder.type = type;
        holder.position = message.getMessageId();
        if (holder.nameText != null) {
            holder.nameText.setVisibility(View.GONE);
            // The date header appears only for a message flagged to show the date whose state is
            // neither "1" nor "2".
            if(message.getShowDate()==1 && !message.getState().equals("1") && !message.getState().equals("2")) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(timeFormat.format(message.getCreatedAt()));
            }
        }
        if (type == 30) {
            // Type 30 is drawn in the light primary color while getDeliveryState is 0, and in the
            // primary color otherwise.
            if(message.getDeliveryState()== 0) {
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.primaryLightColor));
            }else{
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.primaryColor));
            }
            holder.textStatus.setVisibility(View.VISIBLE);
            if(message.getDirection()==0) {
                // For direction 0, a body that contains a digit, with getTtl not equal to -2, is
                // wrapped in the sent-credit string together with senderName; other bodies are
                // shown as they are. Example: a body of "50" uses the sent string.
                if (message.getBody().matches(".*\\d+.*") && message.getTtl()!=-2L)
                    holder.textStatus.setText(context.getString(R.string.credit_transfer_sent,message.getBody(),this.senderName));
                else
                    holder.textStatus.setText(message.getBody());
            }
            else
                holder.textStatus.setText(context.getString(R.string.credit_transfer_received,message.getBody(),this.senderName));
        }else if (type == 45) {
            // Type 45 shows the session's balance text over the credit background.
            holder.textStatus.setVisibility(View.VISIBLE);
            holder.textStatus.setBackgroundResource(R.drawable.credit_background);
            holder.textStatus.setText(UserSession.getInstance(context).getBalanceText());
        }else if (type == 48 || type == 59) {
            holder.textStatus.setVisibility(View.VISIBLE);
            holder.textStatus.setText(message.getBody());
        }else if (type == 66){
            holder.textStatus.setVisibility(View.VISIBLE);
            if (message.getDirection()==0) {
                holder.textStatus.setText(message.getBody());
            }else {
                // Other directions prefix three spaces and replace the first with an 18 dp call
                // icon span aligned to the baseline.
                int size = AppUtils.dpToPx(context, 18.0F);
                Spannable span = new SpannableString("   "+message.getBody());
                Drawable d = context.getResources().getDrawable(R.drawable.ic_action_call_dark);
                d.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                holder.textStatus.setText(span);
                holder.textStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A positive parent id opens GroupsActivity with MakeCall set and finishes
                        // the chat screen; otherwise the tap does nothing.
                        if (message.getParentId()>0) {
                            Intent intent = new Intent(MessengerAdapter.getContext(MessengerAdapter.this), GroupsActivity.class);
                            intent.putExtra("account_id", message.getParentId());
                            intent.putExtra("MakeCall",true);
                            MessengerAdapter.getContext(MessengerAdapter.this).startActivity(intent);
                            MessengerAdapter.getActivity(MessengerAdapter.this).finish();
                        }
                    }
                });
            }
        }else if(type == 51){
            holder.textStatus.setVisibility(View.VISIBLE);
            // Type 51 shows a missed-call icon and a string built around the message time.
            int size = AppUtils.dpToPx(context, 18.0F);
            String time = AppUtils.formatTime(context, message.getCreatedAt());
            Spannable span = new SpannableString("   "+context.getString(R.string.call_message_missedcallat,time));
            Drawable d = context.getResources().getDrawable(R.drawable.ic_status_missed_call);
            d.setBounds(0, 0, size, size);
            span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
            holder.textStatus.setText(span);
        }else if (type == 58) {
            holder.textStatus.setVisibility(View.VISIBLE);
            holder.textStatus.setText(message.getAuthor());
            if(message.getDeliveryState()== 0) {
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.primaryLightColor));
            }else{
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.primaryColor));
            }
        }else {
            // gifPosition goes back to -1 unless the recycled holder's GIF was running for this
            // same message when notifyDataSetChanged ran. holder.position already holds the new
            // message id, so the match holds only when the row is rebound to the message it
            // showed. The old drawable is recycled if still live, and the holder's reference is
            // cleared.
            this.gifPosition = -1;
            if (holder.gifView != null) {
                if (holder.thumbnailImage!=null)
                    holder.thumbnailImage.setImageDrawable(null);
                if (!holder.gifView.isRecycled()) {
                    String animatingImageKey = AppUtils.toIdentityString(holder.gifView);
                    Long from = (Long) this.animatingImages.get(animatingImageKey);
                    if (from != null && from.longValue() == holder.position) {
                        if (holder.gifView.isRunning()) {
                            this.gifPosition = holder.gifView.getCurrentPosition();
                        }
                        this.animatingImages.remove(animatingImageKey);
                    }
                    holder.gifView.recycle();
                }
                holder.gifView = null;
            }
            // A bitmap kept on the thumbnail under photo_thumb is recycled before the row is
            // rebound.
            if (holder.thumbnailImage != null && holder.thumbnailImage.getTag(R.id.photo_thumb) != null) {
                AppUtils.recycleBitmap((Bitmap) holder.thumbnailImage.getTag(R.id.photo_thumb));
            }
            int callType = message.getType2();
            // Priority 1 shows the forwarded label and sets groupExpanded, which bindFileItem
            // reads while binding this row; call rows leave both untouched.
            if (callType != -101 && callType != -100) {
                if (message.getPriority() == 1) {
                    groupExpanded = true;
                    holder.forwardedLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.forwardedLayout.setVisibility(View.GONE);
                    groupExpanded = false;
                }
            }
            if (holder.downloadContainer != null) {
                // Priority 2 shows the reply quote. Tapping it goes to skipToNextItem while the
                // chat screen has a message adapter. Otherwise the quoted message is looked up by
                // external id and scrolled to when found.
                if (message.getPriority() == 2) {
                    holder.downloadContainer.setVisibility(View.VISIBLE);
                    holder.downloadContainer.setTag(message.getReplyDetails());
                    holder.downloadContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MessengerAdapter.getActivity(MessengerAdapter.this).getMessageAdapter() != null) {
                                skipToNextItem(view);
                                return;
                            }
                            ReplyDetails replyDetails = (ReplyDetails) view.getTag();
                            if (replyDetails == null) {
                                return;
                            } else {
                                ChatMessage quotedMessage = ChatRepository.getInstance(MessengerAdapter.getContext(MessengerAdapter.this)).getMessageByExternalId(replyDetails.serverMsgId);
                                if (quotedMessage == null) {
                                    return;
                                } else {
                                    MessengerAdapter.this.scrollToMessage(quotedMessage.getMessageId());
                                }
                            }
                        }
                    });
                    bindReplyPreview(message, holder);
                } else {
                    holder.downloadContainer.setVisibility(View.GONE);
                    holder.downloadContainer.setOnClickListener(null);
                }
            }
            // A message with both a lifetime and a start time is registered for the countdown. A
            // direction 1 message without a start time gets the current time as its start, saved
            // to the database, so its countdown begins when it is first shown. ExpiryTask drops
            // entries whose lifetime is not positive on its next tick.
            if (message.getLastSync() > 0 && message.getExpiresAt() > 0) {
                synchronized (this) {
                    this.mediaCacheHolder.put(position, message);
                    startTimer();
                }

            } else if (message.getDirection() == 1 && message.getExpiresAt() == 0) {
                message.setExpiresAt(new Date().getTime());
                ChatRepository.getInstance(context).updateMessageDetails(message);
                synchronized (this) {
                    this.mediaCacheHolder.put(position, message);
                    startTimer();
                }
            }
            // Direction 0 rows get delivery status icons, and other rows get the read-state and
            // countdown binding; both paths call bindMessageByType.
            if (message.getDirection() == 0) {
                bindStatusIcon(message, holder);
            } else {
                updateExpiryTimer(message, holder);
            }
            chatView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Consumes the long click only when some other view was the last one
                    // long-pressed; otherwise the event continues.
                    return (MessengerAdapter.lastLongPressedView == null || MessengerAdapter.lastLongPressedView == view) ? false : true;
                }
            });
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skipToNextItem(view);
                }
            };
            if (holder.messageText != null) {
                holder.messageText.setOnClickListener(onClickListener);
            }
            chatView.setOnClickListener(onClickListener);
            // States "1" and "2" mark the time with the broadcast and timed icons. Other
            // directions also use "4" and "5", and clear the icon for any other state.
            if (message.getDirection() == 0) {
                if (message.getState().equals("1")) {
                    holder.timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broadcast_icon,0,0,0);
                }else if(message.getState().equals("2")){
                    holder.timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timed_icon,0,0,0);
                }
            }else{
                switch (message.getState()) {
                    case "4":
                        holder.timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_autoreply_icon, 0, 0, 0);
                        break;
                    case "5":
                        holder.timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forward_icon, 0, 0, 0);
                        break;
                    case "1":
                        holder.timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broadcast_icon, 0, 0, 0);
                        break;
                    case "2":
                        holder.timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timed_icon, 0, 0, 0);
                        break;
                    default:
                        holder.timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }

                if (NO_ID == message.getMessageId() && holder.unreadCount != null) {
                    holder.unreadCount.setVisibility(View.VISIBLE);
                    // Number of messages from this row to the end. Example: 20 items with the
                    // banner at position 17 give 3 and use the plural string; a count of 1 uses
                    // the singular one.
                    int unread = this.items.size() - position;
                    if (unread > 1) {
                        holder.unreadCount.setText(context.getString(R.string.msg_chat_x_new_messages, String.valueOf(unread)));
                    } else {
                        holder.unreadCount.setText(context.getString(R.string.msg_chat_new_message));
                    }
                } else {
                    if (holder.unreadCount != null) {
                        holder.unreadCount.setVisibility(View.GONE);
                    }
                }

            }
            if (AppUtils.isMediaType(type)) {
                // Each media row records its position here, and updateTransferProgress and the
                // playback helpers look rows up through it.
                this.contactMap.put(message.getMessageId(), position);
                // Version 4 rows re-attach to a running transfer: direction 1 sets the bar maximum
                // from getTtl and asks the download to republish its progress, and direction 0
                // asks the upload. Version 2 shows a full bar.
                if (message.getVersion() == 4) {
                    if (message.getDirection() == 1) {
                        holder.uploadProgress.setMax((int)message.getTtl());
                        cancelTransfer(message);
                    } else {
                        cancelUpload(message);
                    }
                } else if (message.getVersion() == 2) {
                    holder.uploadProgress.setMax(100);
                    holder.uploadProgress.setProgress(100);
                }
            }
            chatView.setBackgroundResource(R.drawable.list_selector);
        }
        ViewGroup swipeContainer = holder.gifContainer;
        ViewGroup ly_time = (ViewGroup) chatView.findViewById(R.id.ly_time);
        // A reply icon is created and added once per row and reused when the row is recycled. It
        // starts hidden, is centred vertically, and the swipe listener reveals it. The cast requires the
        // row root to be a ViewGroup.
        ImageView replyIcon = (ImageView) chatView.findViewWithTag("swipe_reply_icon");
        if (replyIcon == null) {
            replyIcon = new ImageView(chatView.getContext());
            replyIcon.setImageResource(R.drawable.ic_action_chat_reply);
            replyIcon.setTag("swipe_reply_icon");
            RelativeLayout.LayoutParams iconParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            ((ViewGroup)chatView).addView(replyIcon, iconParams1);
        }
        replyIcon.setVisibility(View.GONE);
        // A new listener is created on every bind and carries the message and the views it acts
        // on.
        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(this, swipeContainer, replyIcon, ly_time, message, chatView);
        int state = message.getDeliveryState();
        int dir = message.getDirection();
        // Swipe-to-reply is disabled for delivery state 7 and for outgoing messages in state 0 or 6.
        boolean isSecret = state == 7;
        boolean isOutboxInProgress = dir == 0
                && (state == 0 || state == 6);
        if (isSecret || isOutboxInProgress) {
            chatView.setOnTouchListener(null);
            for (View v : (List<View>) viewList) {
                if (v != null) {
                    v.setOnTouchListener(null);
                }
            }
        } else {
            // A row without a bubble container (contentLayout) gets no swipe handling, on the row
            // or on its inner views.
            if (swipeContainer != null) {
                chatView.setOnTouchListener(swipeTouchListener);
            } else {
                chatView.setOnTouchListener(null);
            }
            for (View v : (List<View>) viewList) {
                if (v != null) {
                    if (swipeContainer != null) {
                        v.setOnTouchListener(swipeTouchListener);
                    } else {
                        v.setOnTouchListener(null);
                    }
                }
            }
        }
        // Runs last, so widths are computed after every section's visibility is final; it returns
        // at once for types other than 2.
        layoutReplyWidth(type, holder);
        return chatView;
    }

	/**
	 * Set by registerReceivers and cleared by unregisterReceivers. Unregistering a receiver that
	 * is not registered throws, and this flag avoids that.
	 */
	public boolean receiversRegistered;


	/**
	 * When true, bindLinkPreview sets the remaining text through MentionHelper.
	 */
	public boolean mentionsEnabled;

	public boolean hasProximitySensor;

	/**
	 * Base of the user photo URL that bindItemView builds.
	 */
	public String serverUrl;


	public int getVisibleItemCount() {
		// Number of rows on screen, or -1 when the list has no children or cannot be read. With
		// -1, the row helpers accept no position, because they require a position no greater than
		// this value.
		try {
			ListView listView = chatFragment.getListView();
			if (listView != null && listView.getChildCount() != 0) {
				return listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}


	public void restartPlayback(boolean speaker) {
		// Reloads the current file on a new player with another audio route while playing. It
		// resumes 500 ms before the current position, or at 0 within the first 500 ms; for example
		// 12300 ms resumes at 11800. With speaker true, the new player is paused at once and the
		// speed label and sensor are handled as for a manual pause. Any failure releases the
		// player and creates a fresh one.
		if (!isPlayerIdle() && player.isPlaying()) {
			int position = player.getCurrentPosition();
			int resumePosition = position > 500 ? position - 500 : 0;
			try {
				player.stop();
				player.reset();
				player.release();
				initPlayer();
				setSpeakerphone(speaker);
				player.setDataSource(currentFilePath);
				Thread.sleep(100L);
				player.prepare();
				player.start();
				player.seekTo(resumePosition);
				if (speaker) {
					player.pause();
					updatePlaybackSpeed(currentIndex, playingMessageId, true);
					unregisterSensor();
				}
			} catch (Exception e) {
				new StringBuilder().append("error - ").append(e.getMessage());
				e.printStackTrace();
				player.release();
				initPlayer();
			}
		}
	}


	// Returns the row index relative to the first visible child
	public int findPositionById(int position, long messageId) {
		// Example: first visible list row 10 with one header gives 9. An id mapped to 12 then
		// gives child 3, while an unmapped list position 12 gives 12 - 9 - 1 = 2. The result is -1
		// when the list has no children.
		try {
			ListView listView = chatFragment.getListView();
			if (listView != null && listView.getChildCount() != 0) {
				int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
				return contactMap.containsKey(Long.valueOf(messageId)) ? ((Integer) contactMap.get(Long.valueOf(messageId))).intValue() - firstPosition
						: position - firstPosition - 1;
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}


	/**
	 * Shows a link preview for the URL that LinkPreview.extractUrl returns from the row's text.
	 * Pending image loads on both preview views are cancelled first, because the row may be
	 * recycled. Text that is only the link gets the large image. Text with other words gets the
	 * small card with the URL, and the link is removed from the message text. Without a URL, both
	 * are hidden.
	 */
	public final void bindLinkPreview(AudioMessageViewHolder holder) {
		ImageLoaderHolder.getInstance().cancelRequest(holder.linkImage);
		ImageLoaderHolder.getInstance().cancelRequest(holder.linkThumbnail);
		String text = holder.messageText.getText().toString();
		String url = LinkPreview.extractUrl(text);
		ImageViewHandleChangeVisibility linkImageView = (ImageViewHandleChangeVisibility) holder.linkImage;
		if (TextUtils.isEmpty(url)) {
			linkImageView.setOnVisibilityChangedListener(null);
			holder.linkImage.setVisibility(View.GONE);
			holder.linkPreviewLayout.setVisibility(View.GONE);
		} else {
			View.OnClickListener openLink = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String fullUrl = !url.startsWith("http://") && !url.startsWith("https://") ? "http://" + url : url;
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fullUrl));
					MessengerAdapter.getContext(MessengerAdapter.this).startActivity(intent);
				}
			};
			if (url.equals(text.trim())) {
				// The message is only a link: show the large preview
				linkImageView.setOnVisibilityChangedListener(visibility -> onLinkPreviewVisibilityChanged(holder, linkImageView, visibility));
				// When the large image first becomes visible, layoutReplyWidth runs once and the
				// listener removes itself, since the widths were measured before the image loaded.
				holder.linkPreviewLayout.setVisibility(View.GONE);
				LinkPreview.create(context).setPreview(holder.selectedIndex, url, holder.linkImage);
				holder.linkThumbnail.setOnClickListener(null);
				holder.linkImage.setOnClickListener(openLink);
			} else {
				linkImageView.setOnVisibilityChangedListener(null);
				holder.linkImage.setVisibility(View.GONE);
				holder.linkPreviewLayout.setVisibility(View.VISIBLE);
				holder.linkUrlText.setText(url);
				LinkPreview.create(context).setPreview(holder.selectedIndex, url, holder.linkThumbnail);
				holder.linkImage.setOnClickListener(null);
				holder.linkThumbnail.setOnClickListener(openLink);
				// Pattern.quote makes the URL match literally, and only its first occurrence is
				// removed. Example: "see X now", where X is the URL, becomes "see  now" once the
				// ends are trimmed.
				String remainingText = text.replaceFirst(Pattern.quote(url), "").trim();
				if (AppUtils.containsHtmlTag(remainingText)) {
					if (mentionsEnabled) {
						MentionHelper.setGroupsText(context, holder.messageText, Html.fromHtml(remainingText));
					} else {
						holder.messageText.setText(Html.fromHtml(remainingText));
					}
				} else if (mentionsEnabled) {
					MentionHelper.setGroupsText(context, holder.messageText, TextFormatter.format(context, remainingText));
				} else {
					holder.messageText.setText(TextFormatter.format(context, remainingText));
				}
				holder.messageText.requestLayout();
			}
		}
	}


	@Override
	public boolean isEnabled(int position) {
		// No row is enabled while scrollToMessage has autoPlay set.
		return !autoPlay;
	}


	public final boolean startsNewGroup(int position, Message2 message) {
		// Decides whether the time label shows by comparing a row with the next one. It returns
		// true for position 0, for the last row, when the direction changes, or when the minute
		// differs. Example: same-side messages at 10:01 in positions 3 to 5, followed by one at
		// 10:02, make this true only for position 5.
		if (position == 0) {
			return true;
		}
		int nextPosition = position + 1;
		if (getItem(nextPosition) == null) {
			return true;
		}
		Message2 nextItem = getItem(nextPosition);
		if (message.getDirection() != nextItem.getDirection()) {
			return true;
		}
		return !AppUtils.isSameMinute(message.getCreatedAt(), nextItem.getCreatedAt());
	}


	public final void bindStarLabel(Message2 message, AudioMessageViewHolder holder, String formattedTime) {
		// The time is hidden only for a message in state "0" that is not the last of its group and
		// is not starred (getViewCount 1). A starred time gets a star before it for direction 0
		// and after it otherwise, and two trailing spaces are appended to every visible time.
		if (message.getState().equals("0") && !startsNewGroup(holder.selectedIndex, message) && message.getViewCount() != 1) {
			holder.timeText.setVisibility(View.GONE);
		} else {
			holder.timeText.setVisibility(View.VISIBLE);
			if (message.getViewCount() == 1) {
				if (message.getDirection() == 0) {
					formattedTime = "\u2605 ".concat(formattedTime);
				} else {
					formattedTime = formattedTime.concat(" \u2605");
				}
			}
			holder.timeText.setText(formattedTime.concat("  "));
		}
	}


	public void acquireProximityLock() {
		// Takes a PROXIMITY_SCREEN_OFF_WAKE_LOCK, which turns the screen off while something is
		// near the sensor.
		releaseWakeLock();
		wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag");
		wakeLock.acquire();
	}


	public final void onLinkPreviewVisibilityChanged(AudioMessageViewHolder holder, ImageViewHandleChangeVisibility image, int visibility) {
		// When the image becomes visible, recomputes the text row widths and removes the listener,
		// so this runs once.
		if (visibility == View.VISIBLE) {
			layoutReplyWidth(2, holder);
			image.setOnVisibilityChangedListener(null);
		}
	}


	public final void skipToNextItem(View view) {
		// Passes the row's list position, the adapter index plus the header count, to the chat
		// screen's setMode. A view that cannot be traced to a row is ignored.
		AudioMessageViewHolder holder = null;
		try {
			holder = findHolder(view);
		} catch (Throwable e) {}
		if (holder != null) {
			int nextIndex = holder.selectedIndex + chatFragment.getListView().getHeaderViewsCount();
			chatFragment.setMode(nextIndex);
		}
	}


	public final void initExoPlayer() {
		// Creates an ExoPlayer with adaptive track selection and wraps it in AudioPlayer. Most
		// listener callbacks only call the default implementation. A change of playWhenReady
		// starts or stops the progress loop. The ended state resets the row, clears the playing
		// ids and continues with the next voice note, like the MediaPlayer completion path.
		AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
		renderersFactory.setExtensionRendererMode(1);
		DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.ParametersBuilder(context).build();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
		trackSelector.setParameters(parameters);
		ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
		builder.setRenderersFactory(renderersFactory);
		builder.setTrackSelector(trackSelector);
		ExoPlayer exoPlayer = builder.build();
		exoPlayer.addListener(new Player.Listener() {
			@Override
			public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
				Player.Listener.super.onAudioAttributesChanged(audioAttributes);
			}

			@Override
			public void onAvailableCommandsChanged(Player.Commands availableCommands) {
				Player.Listener.super.onAvailableCommandsChanged(availableCommands);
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
			public void onEvents(Player eventPlayer, Player.Events events) {
				Player.Listener.super.onEvents(eventPlayer, events);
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
			public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
				Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
			}

			@Override
			public void onMetadata(Metadata metadata) {
				Player.Listener.super.onMetadata(metadata);
			}

			@Override
			public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
				if (playWhenReady) {
					MessengerAdapter.this.scheduleProgressUpdate();
				} else {
					MessengerAdapter.this.cancelTimerUpdates();
				}
			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
				Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
			}

			@Override
			public void onPlaybackStateChanged(int playbackState) {
				// Playback reached the end
				if (playbackState == 4) {
					// The row reset runs before the ids are cleared, so it can still find the row.
					// If it fails, the list is refreshed instead.
					try {
						MessengerAdapter.this.cancelTimerUpdates();
						exoPlayer.setPlayWhenReady(false);
						exoPlayer.seekTo(0L);
						MessengerAdapter.this.resetProgressView(MessengerAdapter.this.currentIndex, MessengerAdapter.getPlayingId(MessengerAdapter.this));
						MessengerAdapter.this.updatePlaybackSpeed(MessengerAdapter.this.currentIndex, MessengerAdapter.getPlayingId(MessengerAdapter.this), false);
						MessengerAdapter.this.currentFilePath = "";
					} catch (Exception e) {
						MessengerAdapter.this.notifyDataSetChanged();
						MessengerAdapter.this.notifyDataSetChanged();
					}
					MessengerAdapter.setPlayingId(MessengerAdapter.this, -1L);
					MessengerAdapter.setPendingMessageId(MessengerAdapter.this, -1L);
					MessengerAdapter.this.lastOffset = 0;
					// With one header, currentIndex - 1 is the finished message's index in items,
					// so the chain continues only after a type 6 note.
					Message2 item = MessengerAdapter.this.getItem(MessengerAdapter.this.currentIndex - 1);
					if (item != null && item.getType2() == 6) {
						MessengerAdapter.this.playNextVoiceNote();
					}
				}
			}

			@Override
			public void onPlaybackSuppressionReasonChanged(int suppressionReason) {
				Player.Listener.super.onPlaybackSuppressionReasonChanged(suppressionReason);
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
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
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
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
				Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
			}

			@Override
			public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
				Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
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
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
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
		player = new AudioPlayer(context, exoPlayer);
	}


	public void acquireScreenLock() {
		// Takes a wake lock that turns the screen on bright and keeps it on.
		releaseWakeLock();
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
		wakeLock.acquire();
	}


	public void playAudio(String filePath, long messageId) {
		// Plays, pauses or switches voice notes; a missing file shows a toast. While playing, the
		// same id pauses and shows the speed label, and another id stops the player and starts the
		// new file. While not playing, a new id resets the player and prepares the new file, and
		// the same id resumes from the paused position. Each start sets the route from speakerOn,
		// shows the pause icon, requests audio focus, schedules the progress loop on API 23 and
		// later, and registers the sensor when on the speaker.
		try {
			boolean wiredHeadsetOn = chatFragment.getAudioManager().isWiredHeadsetOn();
			boolean isNewTrack = false;
			speakerOn = !wiredHeadsetOn;
			// An idle player is recreated once; if it is still idle, the request is dropped
			// silently.
			if (isPlayerIdle()) {
				initPlayer();
			}
			if (isPlayerIdle()) {
				return;
			}
			if (new File(filePath).exists()) {
				currentFilePath = filePath;
				if (player.isPlaying()) {
					if (playingMessageId == messageId) {
						player.pause();
						updatePlaybackSpeed(currentIndex, playingMessageId, true);
						unregisterSensor();
					} else {
						playingMessageId = messageId;
						player.stop();
						player.reset();
						player.setVolume(1.0F);
						player.setDataSource(filePath);
						setSpeakerphone(speakerOn);
						player.prepare();
						player.start();
						setPlayIcon(currentIndex, playingMessageId, false);
						// The chat activity is passed as the audio focus change listener.
						chatFragment.getAudioManager().requestAudioFocus(chatFragment, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
						// Below API 23, the ExoPlayer listener schedules the loop itself from
						// onPlayWhenReadyChanged.
						if (!isPreMarshmallow()) {
							scheduleProgressUpdate();
						}
						if (hasProximitySensor) {
							unregisterSensor();
							if (speakerOn) {
								sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
							}
						}
					}
				} else {
					if (playingMessageId != messageId) {
						isNewTrack = true;
					}
					if (isNewTrack) {
						player.reset();
						playingMessageId = messageId;
						player.setDataSource(filePath);
					}
					player.setVolume(1.0F);
					setSpeakerphone(speakerOn);
					// prepare is skipped when resuming the same paused file, so playback continues
					// where it stopped.
					if (isNewTrack) {
						player.prepare();
					}
					player.start();
					setPlayIcon(currentIndex, playingMessageId, false);
					chatFragment.getAudioManager().requestAudioFocus(chatFragment, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					if (!isPreMarshmallow()) {
						scheduleProgressUpdate();
					}
					if (hasProximitySensor) {
						unregisterSensor();
						if (speakerOn) {
							sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
						}
					}
				}
			} else {
				Toast.makeText(context, context.getString(com.quadatro.viva.R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any failure replaces the player with a fresh one.
			e.getMessage();
			initPlayer();
		}
	}


	public final void initMediaPlayer() {
		// When a MediaPlayer track completes, stopPlayback(MediaPlayer, MediaPlayer) runs; it
		// resets the row and may chain the next voice note.
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(completedPlayer -> stopPlayback(mediaPlayer, completedPlayer));
		player = new AudioPlayer(context, mediaPlayer);
	}


	public final void unregisterReceivers() {
		// Undoes both registrations made in registerReceivers, only when they are marked as
		// registered.
		if (receiversRegistered) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(transferProgressReceiver);
			context.unregisterReceiver(headsetReceiver);
			receiversRegistered = false;
		}
	}


	public void stopAudio() {
		// Full teardown: stops the sensor and the player, resets the row, clears the playing id
		// and file, removes both receivers and releases the wake lock. Errors are swallowed.
		// registerReceivers has to run again before headset and progress events arrive.
		try {
			unregisterSensor();
			currentFilePath = "";
			if (!isPlayerIdle()) {
				player.stop();
				player.reset();
			}
			resetPlayback();
			playingMessageId = -1L;
			unregisterReceivers();
			releaseWakeLock();
		} catch (Exception e) {}
	}


	public final void initPlayer() {
		// Uses ExoPlayer below API 23 and MediaPlayer otherwise; each call assigns a new
		// AudioPlayer to player.
		if (isPreMarshmallow()) {
			initExoPlayer();
		} else {
			initMediaPlayer();
		}
	}


	public final void unregisterSensor() {
		// Also releases the wake lock, so a screen blanked by the proximity lock comes back on.
		if (!hasProximitySensor) {
			return;
		}
		releaseWakeLock();
		sensorManager.unregisterListener(this);
	}


	public final void bindItemView(Message2 message, AudioMessageViewHolder holder) {
		// Audio row binder on the bindMessageByType path. Type 6 shows the current user's photo
		// from the server, and other types a generic audio icon. The stored duration (getSequence,
		// in milliseconds) fills the label and its tag. getVersion then decides: 1 starts
		// loadMediaInto; 3 and 5 show an upload button (kind 3) when isRestricted and start
		// loadMediaInto otherwise; 4 shows upload progress; any other version makes the row
		// playable with a kind-1 play button.
		holder.uploadProgress.setVisibility(View.GONE);
		holder.bubbleIcon.setVisibility(View.GONE);
		holder.uploadProgress.setIndeterminate(false);
		holder.playPauseButton.setVisibility(View.GONE);
		holder.playPauseButton.setOnClickListener(this);
		holder.infoText.setOnClickListener(view -> bindSpeedLabel(holder, view));
		if (message.getType2() == 6) {
			String avatarUrl = serverUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + UserSession.getUserId(context)
					+ "&CLIENT_ID=" + UserSession.getUserId(context) + "&t=" + UserSession.getSession(context).getSessionToken();
			ImageLoaderHolder.getInstance().load(avatarUrl).transform(MessengerMainActivity.avatarTransformation).placeholder(com.quadatro.viva.R.drawable.contact)
					.error(com.quadatro.viva.R.drawable.contact).into(holder.thumbnailImage);
			holder.forwardIcon.setVisibility(View.GONE);
			holder.thumbnailImage.setVisibility(View.VISIBLE);
		} else {
			holder.forwardIcon.setVisibility(View.VISIBLE);
			holder.thumbnailImage.setVisibility(View.GONE);
		}
		String formattedTime = AppUtils.formatTime(context, message.getCreatedAt());
		holder.playPauseButton.setContentDescription(message.getBody());
		holder.bubbleIcon.setOnClickListener(this);
		// Here the cancel icon gets kind 5, which onClick maps to cancelTransfer; bindData gives
		// the same view kind 4, which maps to markRead.
		MessageTag bubbleTag = new MessageTag(message, holder).setKind(5);
		holder.bubbleIcon.setTag(bubbleTag);
		if (message.getVersion() != 2) {
			holder.seekController.setProgressValue(0);
			holder.seekController.setEnabledState(false);
			holder.playPauseButton.setImageResource(com.quadatro.viva.R.drawable.inline_audio_play);
		}
		String resolvedDuration;
		// Example: getSequence 65000 shows 1:05.
		if (message.getSequence() > 0L) {
			resolvedDuration = formatDuration(message.getSequence());
			holder.labelText.setText(resolvedDuration);
			holder.labelText.setTag(resolvedDuration);
		} else {
			holder.labelText.setText("");
			holder.labelText.setTag("");
			resolvedDuration = "";
		}
		try {
			// The waveform is loaded from the resolved file; a failure loads none.
			String filePath = resolveFilePath(holder.playPauseButton.getContentDescription().toString(), message.getType2());
			holder.seekController.loadWaveform(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			holder.seekController.loadWaveform(null);
		}
		int version = message.getVersion();
		if (version != 1) {
			if (version != 3) {
				if (version == 4) {
					holder.uploadProgress.setVisibility(View.VISIBLE);
					holder.bubbleIcon.setVisibility(View.VISIBLE);
					cancelUpload(message);
					AppUtils.flipForRtl(holder.playPauseButton);
					bindStarLabel(message, holder, formattedTime);
					return;
				}
				if (version != 5) {
					holder.seekController.setEnabledState(true);
					holder.seekController.setChangeListener(seekBarListener);
					holder.seekController.setTag(message.getMessageId());
					holder.playPauseButton.setVisibility(View.VISIBLE);
					MessageTag playTag = new MessageTag(message, holder).setKind(1);
					holder.playPauseButton.setTag(playTag);
					holder.playPauseButton.setOnClickListener(this);
					holder.playPauseButton.setClickable(true);
					holder.playPauseButton.setContentDescription(message.getBody());
					// A missing duration is read from the file once and saved with
					// updateMediaDuration, so later binds use the stored value.
					if (TextUtils.isEmpty(resolvedDuration)) {
						long fetchedDuration = getMediaDuration(message.getBody(), message.getType2());
						if (fetchedDuration > 0L) {
							resolvedDuration = formatDuration(fetchedDuration);
							message.setSequence(fetchedDuration);
							ChatRepository.getInstance(context).updateMediaDuration(message);
						}
					}
					// The playing message's row takes its live state from the player; other rows
					// are reset to the play icon at 0 with the total duration.
					if (playingMessageId == message.getMessageId()) {
						holder.labelText.setTag(resolvedDuration);
						updateAudioRow(holder);
					} else {
						holder.seekController.setProgressValue(0);
						holder.playPauseButton.setImageResource(com.quadatro.viva.R.drawable.inline_audio_play);
						holder.labelText.setText(resolvedDuration);
						holder.labelText.setTag(resolvedDuration);
					}
					updateSpeedLabel(message.getMessageId(), holder);
					AppUtils.flipForRtl(holder.playPauseButton);
					bindStarLabel(message, holder, formattedTime);
					return;
				}
			}
			if (isRestricted(message)) {
				holder.uploadProgress.setVisibility(View.GONE);
				holder.playPauseButton.setVisibility(View.VISIBLE);
				holder.playPauseButton.setImageResource(com.quadatro.viva.R.drawable.inline_audio_upload);
				holder.playPauseButton.setOnClickListener(this);
				holder.playPauseButton.setClickable(true);
				MessageTag uploadTag = new MessageTag(message, holder).setKind(3);
				holder.playPauseButton.setTag(uploadTag);
			} else {
				loadMediaInto(message, holder);
			}
		} else {
			loadMediaInto(message, holder);
		}
		AppUtils.flipForRtl(holder.playPauseButton);
		bindStarLabel(message, holder, formattedTime);
	}


	public final boolean canPlayItem(Message2 message) {
		// True when the message is in version 3, when AppUtils.isOnlineNotRoaming returns false,
		// or when its download has already finished. Binders then show a manual download control
		// instead of starting a download.
		return message.getVersion() == 3 || !AppUtils.isOnlineNotRoaming(context) || FileDownloadTask.finishedMessageIds.contains(message.getMessageId());
	}


	/** Replaces the source list, showing it at once when notify is set. */
	public void setMessages(ArrayList newMessages, boolean notify) {
		// The caller's list becomes messages itself, not a copy, and a null list is replaced with
		// an empty one.
		messages = newMessages != null ? newMessages : new ArrayList<>();
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void setItems(ArrayList newItems) {
		// Same as setMessages with notify true.
		if (newItems != null) {
			messages = newItems;
		} else {
			messages = new ArrayList<>();
		}
		notifyDataSetChanged();
	}


	@Override
	public void notifyDataSetChanged() {
		// Copies messages into items and refreshes the list. An empty items list is simply filled.
		// Otherwise each visible row's running GIF is first recorded in animatingImages with its
		// message id, so getView can resume it after the refresh.
		if (AppUtils.isEmptyList(items)) {
			if (items == null) {
				items = new ArrayList<>();
			}
			items.addAll(messages);
			super.notifyDataSetChanged();
			return;
		}
		// Remember which visible rows have a running GIF before the list is replaced
		ListView listView = chatFragment.getListView();
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int headerViewsCount = listView.getHeaderViewsCount();
		for (int childIndex = 0; childIndex <= listView.getChildCount() - 1; childIndex++) {
			View childAt = listView.getChildAt(childIndex);
			// Header rows give negative positions and are skipped. Example: first visible position
			// 0 with one header maps child 0 to -1 and child 1 to item 0.
			int position = firstVisiblePosition + childIndex - headerViewsCount;
			if (position >= 0) {
				Message2 message = (Message2) items.get(position);
				if (message != null && childAt != null && childAt.getTag() instanceof AudioMessageViewHolder) {
					AudioMessageViewHolder rowHolder = (AudioMessageViewHolder) childAt.getTag();
					GifDrawable gifDrawable = rowHolder.gifView;
					if (gifDrawable != null && !gifDrawable.isRecycled() && rowHolder.gifView.isRunning()) {
						animatingImages.put(AppUtils.toIdentityString(rowHolder.gifView), message.getMessageId());
					}
				}
			}
		}
		// items is cleared and refilled rather than replaced, so the list keeps working with the
		// same list object.
		items.clear();
		items.addAll(messages);
		super.notifyDataSetChanged();
	}

    public boolean isSensorActive;

    public int firstVisiblePosition;

    public boolean isGroupChat;

    public int scrollState = 0;

    public int maxBubbleWidth = 0;

    public long pausedId = -1L;

    public int playbackPosition = 0;

    public Boolean isSpeakerOn = Boolean.FALSE;

    public HashMap progressViews = new HashMap<>();

    /**
     * Types whose clicks go to skipToNextItem while the chat screen has a message adapter; onClick
     * checks this first.
     */
    public HashSet selectableTypes = new HashSet<>();

    public int incomingLayout;

    public int outgoingLayout;

    public SimpleDateFormat dateFormat;

    public String highlightText;


    /**
     * Media row binder for the fillViews path. It mirrors bindMessageView but also handles
     * getVersion 0, which it saves as 3 (retry) when delivery failed with state 6 and as 2
     * (openable) otherwise. It also handles versions 10 to 12 for media being processed: 10 shows
     * tracked progress for the message being processed and hands any other message to processing,
     * 11 shows progress, and 12 shows a retry button.
     */
    public final void bindView(Message2 message, AudioMessageViewHolder holder) {
        holder.retryButton.setVisibility(View.GONE);
        holder.bubbleFrame.setVisibility(View.GONE);
        holder.uploadProgress.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);
        holder.bubbleIcon.setVisibility(View.GONE);
        holder.replyContainer.setVisibility(View.GONE);
        holder.avatarImage.setVisibility(View.GONE);
        holder.uploadProgress.setIndeterminate(false);
        loadThumbnail(message, holder);

        // video and gif messages show a play overlay once they can be opened
        boolean hasPlayOverlay;
        switch (message.getType2()) {
            case 16:
                holder.captionText.setVisibility(View.GONE);
                holder.replyIcon.setImageResource(R.drawable.exo_play);
                holder.avatarImage.setVisibility(View.VISIBLE);
                hasPlayOverlay = true;
                break;
            case 42: {
                holder.captionText.setVisibility(View.VISIBLE);
                String fileName = new File(message.getBody().split("[\\\\]")[0]).getName();
                // autoPlay chooses mention-aware text here, where bindMessageView uses hasAudio.
                if (autoPlay) {
                    MentionHelper.setGroupsText(context, holder.captionText, fileName);
                } else {
                    holder.captionText.setText(fileName);
                }
                hasPlayOverlay = false;
                break;
            }
            case 64:
                holder.captionText.setVisibility(View.GONE);
                holder.replyIcon.setImageResource(R.drawable.ic_gif_thumb);
                loadGif(message, holder);
                hasPlayOverlay = true;
                break;
            default:
                holder.captionText.setVisibility(View.GONE);
                hasPlayOverlay = false;
        }

        String date = AppUtils.formatTime(context, message.getCreatedAt());

        MessageTag messageTag = new MessageTag(message, holder);
        holder.retryButton.setTag(messageTag);
        holder.thumbnailImage.setTag(messageTag);
        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.thumbnailImage.setClickable(false);
        holder.thumbnailImage.setOnLongClickListener(longClickListener);
        holder.thumbnailImage.setContentDescription(message.getBody());
        holder.retryButton.setContentDescription(message.getBody());
        holder.retryButton.setOnClickListener(this);
        MessageTag cancelTag = new MessageTag(message, holder).setKind(5);
        holder.bubbleIcon.setTag(cancelTag);
        holder.bubbleIcon.setOnClickListener(this);

        switch (message.getVersion()) {
            case 0:
                if (message.getDeliveryState() == 6) {
                    message.setVersion(3);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    holder.bubbleFrame.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    messageTag = new MessageTag(message, holder).setKind(3);
                    holder.retryButton.setTag(messageTag);
                    holder.retryButton.setText(R.string.messenger_retry);
                    holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                } else {
                    message.setVersion(2);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    messageTag = new MessageTag(message, holder).setKind(1);
                    holder.retryButton.setTag(messageTag);
                    holder.thumbnailImage.setTag(messageTag);
                    holder.thumbnailImage.setClickable(true);
                    holder.thumbnailImage.setOnClickListener(this);
                    if (hasPlayOverlay) {
                        holder.replyContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                holder.bubbleFrame.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.VISIBLE);
                loadMediaInto(message, holder);
                break;
            case 2:
                messageTag = new MessageTag(message, holder).setKind(1);
                holder.retryButton.setTag(messageTag);
                holder.thumbnailImage.setTag(messageTag);
                holder.thumbnailImage.setClickable(true);
                holder.thumbnailImage.setOnClickListener(this);
                if (hasPlayOverlay) {
                    holder.replyContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
            case 5:
                if (isRestricted(message)) {
                    holder.bubbleFrame.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    messageTag = new MessageTag(message, holder).setKind(3);
                    holder.retryButton.setTag(messageTag);
                    holder.retryButton.setText(R.string.messenger_retry);
                    holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                } else {
                    loadMediaInto(message, holder);
                }
                break;
            case 4:
                holder.bubbleFrame.setVisibility(View.VISIBLE);
                holder.uploadProgress.setVisibility(View.VISIBLE);
                holder.bubbleIcon.setVisibility(View.VISIBLE);
                cancelUpload(message);
                break;
            case 10:
                // For the message being processed, progress is read from UploadProgressTracker and
                // refreshed every 1000 ms.
                if (MessengerMainActivity.processingMessageId == message.getMessageId()) {
                    holder.bubbleFrame.setVisibility(View.VISIBLE);
                    holder.uploadProgress.setProgress(UploadProgressTracker.progressForId(message.getMessageId()));
                    UploadProgressTracker.startTracking(context, message.getMessageId(), 1000L);
                    holder.uploadProgress.setVisibility(View.VISIBLE);
                    holder.bubbleIcon.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                } else {
                    // Any other version 10 message is handed to AppUtils.processMediaMessage and
                    // shows an indeterminate spinner.
                    AppUtils.processMediaMessage(context, chatFragment.getConversation(), message);
                    holder.bubbleFrame.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.bubbleIcon.setVisibility(View.VISIBLE);
                    holder.uploadProgress.setVisibility(View.GONE);
                }
                break;
            case 11:
                holder.bubbleFrame.setVisibility(View.VISIBLE);
                holder.uploadProgress.setVisibility(View.VISIBLE);
                holder.bubbleIcon.setVisibility(View.VISIBLE);
                break;
            case 12:
                holder.bubbleFrame.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.VISIBLE);
                messageTag = new MessageTag(message, holder).setKind(3);
                holder.retryButton.setTag(messageTag);
                holder.retryButton.setText(R.string.messenger_retry);
                holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(message.getContactsJson())) {
            holder.captionText.setVisibility(View.VISIBLE);
            if (autoPlay) {
                MentionHelper.setGroupsText(context, holder.captionText,
                        EmojiUtils.getSpannable(context, message.getContactsJson()));
            } else {
                holder.captionText.setText(EmojiUtils.getSpannable(context, message.getContactsJson()));
            }
        }
        bindStarLabel(message, holder, date);
    }


    public final boolean isPlayerIdle() {
        // Playback code checks this before touching player.
        return player == null || player.isPlayerNull();
    }


    public void scheduleProgressUpdate() {
        // Removing before posting keeps at most one start of the loop pending; the first tick runs
        // after 100 ms, and the loop then repeats every 50 ms while playing.
        progressHandler.removeCallbacks(progressRunnable);
        isUpdatePending = false;
        progressHandler.postDelayed(progressRunnable, 100L);
    }


    @Override
    public void onClick(View view) {
        // Handles taps on views that carry a MessageTag; every view given this listener needs one,
        // or the cast fails. Selectable types go to selection handling first. The message type
        // then picks a branch, and the tag's kind picks the action.
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        MessageTag tag = (MessageTag) view.getTag();
        Message2 message = tag.message;
        AudioMessageViewHolder holder = tag.holder;
        int type = message.getType2();

        if (chatFragment.getMessageAdapter() != null && selectableTypes.contains(type)) {
            skipToNextItem(view);
            return;
        }

        switch (type) {
            case -101:
            case -100: {
                // Only a ChatsActivity with a call controller handles call rows. An active call in
                // this chat reopens the call screen, a call in another chat shows a toast, and
                // with no call the user is asked to confirm before dialing.
                if (chatFragment instanceof ChatsActivity && ((ChatsActivity) chatFragment).getCallController() != null) {
                    ChatsActivity chatsActivity = (ChatsActivity) chatFragment;
                    boolean is_audio;
                    if (message.getType2() == -100) {
                        is_audio = true;
                    } else {
                        is_audio = false;
                    }
                    Message2 activeCall = ((ChatsActivity) chatFragment).getCallController().activeCall;
                    if (activeCall != null) {
                        if (activeCall.getConversationId() == accountId) {
                            chatsActivity.showCallScreen();
                        } else {
                            Toast.makeText(context, R.string.call_status_in_another_call, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String callType = context.getString(is_audio ? R.string.messenger_voice
                                : R.string.messenger_video);
                        String question = context.getString(R.string.call_ask_make_x_call, callType.toLowerCase());
                        boolean finalIs_audio = is_audio;
                        new AlertDialog.Builder(context).setMessage(question)
                                .setPositiveButton(R.string.yes,
                                        (dialog, which) -> onCallConfirmed(chatsActivity, finalIs_audio, dialog, which))
                                .setNegativeButton(R.string.no, (dialog, which) -> dismissDialog(dialog, which)).show();
                    }
                }
                return;
            }
            case 5: {
                if (tag.getKind() == 1) {
                    if (chatFragment.isModeEnabled(0)) {
                        return;
                    }
                    // The content description holds the body. The part before a backslash is the
                    // path, resolved through the app manager when it is not under external
                    // storage; if resolution fails, the path as given is kept.
                    String[] message_split = view.getContentDescription().toString().split("[\\\\]");
                    String path;
                    if (message_split.length > 1) {
                        path = message_split[0];
                    } else {
                        path = view.getContentDescription().toString();
                    }
                    if (!path.contains(storagePath)) {
                        try {
                            path = VivaAppManager.getInstance(context).getPathForType(path, 5);
                        } catch (IOException e1) {
                            // keep the path as given
                        }
                    }
                    // The scroll position is saved before leaving, so the chat screen can restore
                    // it on return.
                    saveScrollPosition();
                    if (new File(path).exists()) {
                        Intent intent = new Intent(context, GalleryActivity.class);
                        intent.putExtra("MediaUrl", path);
                        intent.putExtra("_id", message.getConversationId());
                        intent.putExtra("display_name", senderName);
                        context.startActivity(intent);
                        chatFragment.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    } else {
                        Toast.makeText(context, context.getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
                    }
                } else if (tag.getKind() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    loadMediaInto(message, holder);
                    saveScrollPosition();
                } else if (tag.getKind() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    handleAttachment(message, holder);
                    saveScrollPosition();
                } else if (tag.getKind() == 4) {
                    markRead(message);
                    saveScrollPosition();
                } else if (tag.getKind() == 5) {
                    cancelTransfer(message);
                    saveScrollPosition();
                }
                return;
            }
            case 6:
            case 46: {
                // Kind 1 plays or pauses. The tapped view is walked up to its row so that
                // currentIndex becomes that row's list position; if it changed, the previous row
                // is reset first.
                if (tag.getKind() == 1) {
                    if (chatFragment.isModeEnabled(0)) {
                        return;
                    }
                    saveScrollPosition();
                    String[] message_split = view.getContentDescription().toString().split("[\\\\]");
                    String path;
                    if (message_split.length > 1) {
                        path = message_split[0];
                    } else {
                        path = view.getContentDescription().toString();
                    }
                    if (!path.contains(storagePath)) {
                        try {
                            path = VivaAppManager.getInstance(context).getPathForType(path, 6);
                        } catch (IOException e1) {
                            // keep the path as given
                        }
                    }
                    try {
                        int previousIndex = currentIndex;
                        View parent = view;
                        // walk up to the list row that holds the clicked view
                        do {
                            parent = (View) parent.getParent();
                        } while (!(parent.getParent() instanceof ListView));
                        // The assignment updates currentIndex inside the condition. Example: a
                        // previous index of 4 and a tapped row at 7 reset row 4 before playing.
                        if ((currentIndex = ((ListView) parent.getParent()).getPositionForView(parent)) != previousIndex) {
                            resetProgressView(previousIndex, playingMessageId);
                            updatePlaybackSpeed(previousIndex, playingMessageId, false);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    playAudio(path, message.getMessageId());
                } else if (tag.getKind() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    loadMediaInto(message, holder);
                } else if (tag.getKind() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    saveScrollPosition();
                    handleAttachmentAction(message, holder, view);
                } else if (tag.getKind() == 4) {
                    markRead(message);
                } else if (tag.getKind() == 5) {
                    cancelTransfer(message);
                }
                return;
            }
            case 7: {
                // The content description has the form lat,lng followed by an optional label. The
                // map is labelled with the messenger_me string for direction 0 and with senderName
                // otherwise.
                String[] location = view.getContentDescription().toString().split(",");
                String name = message.getDirection() == 0 ? context.getString(R.string.messenger_me) : senderName;
                saveScrollPosition();
                context.startActivity(IntentFactory.createMapLocationIntent(Double.parseDouble(location[0]),
                        Double.parseDouble(location[1]), name));
                return;
            }
            case 16: {
                if (tag.getKind() == 1) {
                    if (chatFragment.isModeEnabled(0)) {
                        return;
                    }
                    saveScrollPosition();
                    String[] message_split = view.getContentDescription().toString().split("[\\\\]");
                    String path;
                    if (message_split.length > 1) {
                        path = message_split[0];
                    } else {
                        path = view.getContentDescription().toString();
                    }
                    if (!path.contains(storagePath)) {
                        try {
                            path = VivaAppManager.getInstance(context).getPathForType(path, 16);
                        } catch (IOException e1) {
                            // keep the path as given
                        }
                    }
                    if (new File(path).exists()) {
                        Intent intent = new Intent(context, GalleryActivity.class);
                        intent.putExtra("MediaUrl", path);
                        intent.putExtra("_id", message.getConversationId());
                        intent.putExtra("display_name", senderName);
                        context.startActivity(intent);
                        chatFragment.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        return;
                    }
                    Toast.makeText(context, context.getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Kind 3 for video: with no message location it starts loadMediaInto. Otherwise
                // the message moves to version 10 and the processing queue is started, and the
                // message is marked as converting when it is the one being processed.
                if (tag.getKind() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    if (TextUtils.isEmpty(message.getMessageLocation())) {
                        loadMediaInto(message, holder);
                        saveScrollPosition();
                        return;
                    }
                    if (MessengerMainActivity.processingMessageId == message.getMessageId()) {
                        MessengerMainActivity.convertingMessageId = message.getMessageId();
                    }
                    message.setVersion(10);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    saveScrollPosition();
                    AppUtils.processPendingMedia(context);
                    return;
                }
                if (tag.getKind() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    handleAttachment(message, holder);
                    saveScrollPosition();
                    return;
                }
                if (tag.getKind() == 4) {
                    markRead(message);
                    saveScrollPosition();
                    return;
                }
                // Kind 5 for a version 10 video removes it from the pending conversions, stops
                // processing when it is the one converting, and returns it to version 3.
                if (tag.getKind() == 5) {
                    if (message.getVersion() != 10) {
                        cancelTransfer(message);
                        saveScrollPosition();
                        return;
                    }
                    // drop a queued upload and stop it if it is the one running
                    MessengerMainActivity.pendingConversions.remove(Long.valueOf(message.getMessageId()));
                    if (MessengerMainActivity.convertingMessageId == message.getMessageId()) {
                        MessengerMainActivity.convertingMessageId = 0L;
                        AppUtils.stopMediaProcessing(context);
                    }
                    message.setVersion(3);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    saveScrollPosition();
                    AppUtils.processPendingMedia(context);
                }
                return;
            }
            case 20: {
                Bundle extras = new Bundle();
                saveScrollPosition();
                // Kind 6 parses the vCard, decoding FrameCodec form when it can, and passes it to
                // the chat screen's bindMessage.
                if (tag.getKind() == 6) {
                    try {
                        String vCard = message.getBody();
                        try {
                            byte[] decodedData = FrameCodec.toBytes(vCard);
                            vCard = new String(decodedData, "UTF-8");
                        } catch (Throwable throwable) {
                            // not encoded, use the body as it is
                        }
                        VCard personOne = ContactSyncUtils.parseVCard(vCard);
                        chatFragment.bindMessage(personOne);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Kind 7 opens an SMS to the tag's phone number with an invitation text built from
                // string resources.
                if (tag.getKind() == 7) {
                    String number = tag.getText();
                    String app_url = context.getString(R.string.msg_use_link_x,
                            System.getProperty("line.separator") + "\r\n  http://m.messenger.example");
                    String text = context.getString(R.string.msg_inform_about_viva, app_url);
                    context.startActivity(IntentFactory.createSmsIntent(number, text));
                    return;
                }
                // Kind 8 with text opens the chat for that account id. Without text, it opens the
                // only contact's chat or shows a chooser listing the contacts.
                if (tag.getKind() == 8) {
                    if (!TextUtils.isEmpty(tag.getText())) {
                        long account_id = Long.parseLong(tag.getText());
                        Intent intent = new Intent(context, ChatsActivity.class);
                        intent.putExtra("account_id", account_id);
                        context.startActivity(intent);
                        return;
                    }
                    ArrayList contacts = message.getContacts();
                    if (contacts != null && contacts.size() > 0) {
                        if (contacts.size() == 1) {
                            openChat((ContactIdentifier) contacts.get(0));
                        } else {
                            ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                                    contacts);
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ContactIdentifier contactIdentifier = (ContactIdentifier) contacts.get(which);
                                    openChat(contactIdentifier);
                                }
                            });
                            builderSingle.show();
                        }
                    }
                    return;
                }
                // Kinds 1 and 2 open VCardActivity with the raw body, in View or Add mode; Add
                // also passes the message id.
                if (tag.getKind() == 1) {
                    extras.putString("type", "View");
                }
                if (tag.getKind() == 2) {
                    extras.putString("type", "Add");
                    extras.putLong("messageID", message.getMessageId());
                }
                extras.putString("VCard", message.getBody());
                Intent intent = new Intent(context, VCardActivity.class);
                intent.putExtras(extras);
                context.startActivity(intent);
                return;
            }
            case 29:
                IntentFactory.startActivityOrShowToast(context, new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=YOUR_APP_ID")), context.getString(R.string.failed));
                return;
            case 42: {
                if (tag.getKind() == 1) {
                    if (chatFragment.isModeEnabled(0)) {
                        return;
                    }
                    saveScrollPosition();
                    String[] message_split = view.getContentDescription().toString().split("[\\\\]");
                    String path;
                    if (message_split.length > 1) {
                        path = message_split[0];
                    } else {
                        path = view.getContentDescription().toString();
                    }
                    // Paths on an external SD card are also kept as they are.
                    if (!path.contains(storagePath) && !AppUtils.isExternalSdPath(path)) {
                        try {
                            path = VivaAppManager.getInstance(context).getPathForType(path, 42);
                        } catch (IOException e1) {
                            // keep the path as given
                        }
                    }
                    final String mime_type = AppUtils.getMimeTypeFromUrl(path);
                    // installing an apk needs the unknown sources permission first
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mime_type != null
                            && mime_type.equals("application/vnd.android.package-archive")
                            && !context.getPackageManager().canRequestPackageInstalls()) {
                        ((ChatsActivity) chatFragment).preferencesEditor.putString("mediapath", path).commit();
                        // The path is saved under mediapath before the settings screen opens with
                        // request code 149.
                        chatFragment.startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                                .setData(Uri.parse(String.format("package:%s", context.getPackageName()))), 149);
                        return;
                    }
                    // The file is scanned first, and the open intent is built from the Uri the
                    // scan reports, together with the sender name and MIME type.
                    MediaScannerConnection.scanFile(context, new String[]{path}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // From API 24 onward, an APK is opened through the Uri from
                                    // AppUtils.getFileUriDefault instead of the scanner's.
                                    if (mime_type != null && mime_type.equals("application/vnd.android.package-archive")) {
                                        uri = AppUtils.getFileUriDefault(new File(scannedPath));
                                    }
                                }
                                getContext(MessengerAdapter.this).startActivity(IntentFactory.createOpenFileIntent(
                                        getContext(MessengerAdapter.this), uri,
                                        senderName, mime_type));
                            } catch (Exception e1) {
                                // The scan callback may arrive off the main thread, so the failure
                                // toast is posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(MessengerAdapter.this),
                                                getContext(MessengerAdapter.this).getString(
                                                        R.string.msg_unable_performthisaction_check_file_x, scannedPath),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                    return;
                }
                if (tag.getKind() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    handleAttachment(message, holder);
                    saveScrollPosition();
                    return;
                }
                if (tag.getKind() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    loadMediaInto(message, holder);
                    return;
                }
                if (tag.getKind() == 4) {
                    markRead(message);
                    return;
                }
                if (tag.getKind() == 5) {
                    cancelTransfer(message);
                }
                return;
            }
            case 64: {
                if (tag.getKind() == 1) {
                    if (chatFragment.isModeEnabled(0)) {
                        return;
                    }
                    // Nothing happens until loadGif has created the drawable.
                    if (holder.gifView == null) {
                        return;
                    }
                    saveScrollPosition();
                    // Kind 1 toggles the GIF. A stopped GIF hides the overlay, is attached to the
                    // thumbnail if needed and started. A running GIF is stopped, rewound and the
                    // overlay shown.
                    if (!holder.gifView.isRunning()) {
                        holder.replyContainer.setVisibility(View.GONE);
                        if (!holder.thumbnailImage.getDrawable().equals(holder.gifView)) {
                            holder.thumbnailImage.setImageDrawable(holder.gifView);
                            holder.gifView.start();
                            return;
                        }
                        holder.gifView.start();
                        return;
                    }
                    holder.gifView.stop();
                    holder.gifView.seekToFrame(0);
                    holder.replyContainer.setVisibility(View.VISIBLE);
                    return;
                }
                if (tag.getKind() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    loadMediaInto(message, holder);
                    saveScrollPosition();
                    return;
                }
                if (tag.getKind() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    handleAttachment(message, holder);
                    saveScrollPosition();
                    return;
                }
                if (tag.getKind() == 4) {
                    markRead(message);
                    saveScrollPosition();
                    return;
                }
                if (tag.getKind() == 5) {
                    cancelTransfer(message);
                    saveScrollPosition();
                }
                return;
            }
            default:
                return;
        }
    }

    public HashMap idMap = new HashMap<>();

    /**
     * Bound to the looper of the thread that creates the adapter; ExpiryTask posts its UI updates
     * here from the timer thread.
     */
    public Handler audioHandler = new Handler();


    @Override
    public int getViewTypeCount() {
        // Fourteen types, matching the values 0 to 13 that getViewType returns.
        return 14;
    }


    @Override
    public boolean areAllItemsEnabled() {
        // Rows can be disabled; see isEnabled.
        return false;
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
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


    /**
     * Stores the list's first visible position and its top offset so the
     * chat screen can restore the scroll state.
     */
    public void saveScrollPosition() {
        MessengerActivityBase fragment = chatFragment;
        fragment.setScrollPosition(fragment.getListView().getFirstVisiblePosition());
        View firstChild = chatFragment.getListView().getChildAt(0);
        // Example: a first child top of -40 with padding 8 gives an offset of -48; a list with no
        // children gives 0.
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
            unregisterSensor();
            // The row reset uses currentIndex and playingMessageId before they are cleared below.
            resetProgressView(currentIndex, playingMessageId);
            updatePlaybackSpeed(currentIndex, playingMessageId, false);
            currentFilePath = "";
            this.player.reset();
        } catch (Exception e) {
            // A failed reset creates a new MediaPlayer wrapper and refreshes the list.
            this.initMediaPlayer();
            notifyDataSetChanged();
        }
        playingMessageId = -1L;
        pendingMessageId = -1L;
        lastOffset = 0;
        // With one header, currentIndex - 1 is the index in items of the message that just ended,
        // so the chain only continues after a type 6 note.
        Message2 previousItem = getItem(currentIndex - 1);
        if (previousItem != null && previousItem.getType2() == 6) {
            playNextVoiceNote();
        }
    }


    public final boolean isRestricted(Message2 message) {
        // True when the message is in version 3, when AppUtils.isOnlineNotRoaming returns false,
        // or when an earlier upload for it failed. Binders then show an upload or retry control
        // instead of starting a transfer.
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
        // Handles proximity readings. A reading above 0 releases the wake lock, and 0 takes the
        // proximity lock that blanks the screen. While playing on the speaker without a wired
        // headset, 0 moves audio to the earpiece and a positive reading moves it back. autoScroll
        // records whether the speaker route is on, so each change switches only once.
        if (!hasProximitySensor) {
            return;
        }
        if (event.values[0] > 0.0) {
            releaseWakeLock();
        } else {
            acquireProximityLock();
        }
        // Sensor.TYPE_PROXIMITY: switch between speaker and earpiece while playing
        if (event.sensor.getType() == 8 && speakerOn && player.isPlaying()) {
            float distance = event.values[0];
            if (distance == 0.0F) {
                synchronized (this) {
                    if (autoScroll && !chatFragment.getAudioManager().isWiredHeadsetOn()) {
                        setSpeakerphone(false);
                        autoScroll = false;
                    }
                }
            } else if (distance > 0.0F) {
                synchronized (this) {
                    if (!autoScroll && !chatFragment.getAudioManager().isWiredHeadsetOn()) {
                        setSpeakerphone(true);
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
            // Runs on the Timer thread, synchronized on the adapter so getView cannot add entries
            // in the middle of a pass. Entries are walked backwards, so removing one does not
            // shift those still to be visited.
            String extStorPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            synchronized (MessengerAdapter.this) {
            if (mediaCacheHolder == null || mediaCacheHolder.isEmpty()) {
                stopPollTimer();
                return;
            }
            for (int i = mediaCacheHolder.size() - 1; i >= 0; i--) {
                final int key = mediaCacheHolder.keyAt(i);
                final Message2 message = mediaCacheHolder.get(key);
                if (message.getLastSync() > 0) {
                    long nowTime = new Date().getTime();
                    long expireTime = message.getExpiresAt();
                    long diff = nowTime - expireTime;
                    // A message expires once more than its lifetime has passed since the start.
                    // Example: a 10 s lifetime and a start 12 s ago give 12000 > 10000.
                    if (diff > (message.getLastSync() * 1000L)) {
                        message.setExpiresAt(-1L);
                        message.setLastSync(-1L);
                        // The attachment file is deleted for media types and for direction 1
                        // messages. A body path outside external storage is looked up as a cached
                        // media file.
                        if (AppUtils.isMediaType(message.getType2()) || message.getDirection() == 1) {
                            try {
                                String attachment = message.getBody();
                                String[] items = attachment.split("[\\\\]");
                                if (items.length > 1) {
                                    attachment = items[0];
                                }
                                File file = null;
                                if (attachment.contains(extStorPath)) {
                                    file = new File(attachment);
                                } else {
                                    file = AppUtils.getCachedMediaFile(getContext(MessengerAdapter.this), attachment, message.getType2());
                                }
                                file.delete();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }

                        // The message becomes a type 2 text holding the expired string and is
                        // saved, so both the row and the database show it as expired.
                        message.setBody(getContext(MessengerAdapter.this).getString(R.string.msg_message_expired));
                        message.setType(2);
                        ChatRepository.getInstance(getContext(MessengerAdapter.this)).updateMessageDetails(message);
                        mediaCacheHolder.remove(key);
                        // UI work is posted to audioHandler, because this runs on the timer
                        // thread.
                        getAudioHandler(MessengerAdapter.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getActivity(MessengerAdapter.this).getConversationState().notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Example: a 30 s lifetime and a start 12 s ago give 18, shown as 00:18 on
                        // the row at the entry's key.
                        final long secondsLeftToExpired = message.getLastSync() - ((new Date().getTime() - message.getExpiresAt()) / 1000L);
                        getAudioHandler(MessengerAdapter.this).post(new Runnable() {
                            @Override
                            public void run() {
                                int firstVisiblePosition = getActivity(MessengerAdapter.this).getListView().getFirstVisiblePosition() - getActivity(MessengerAdapter.this).getListView().getHeaderViewsCount();
                                // key is the adapter position recorded by getView; subtracting the
                                // first visible adapter position turns it into a child index.
                                View view = getActivity(MessengerAdapter.this).getListView().getChildAt(key - firstVisiblePosition);
                                if (view != null) {
                                    AppCompatTextView tvTime = (AppCompatTextView) view.findViewById(R.id.tvSecretTime);
                                    if (tvTime != null) {
                                        tvTime.setText(DateUtils.formatElapsedTime(secondsLeftToExpired));
                                        tvTime.invalidate();
                                        tvTime.requestLayout();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Messages without a positive lifetime are dropped from the countdown.
                    mediaCacheHolder.remove(key);
                }
            }
            // The timer stops itself once nothing is left to count down.
            if (mediaCacheHolder.isEmpty()) {
                stopPollTimer();
            }
            }
        }
    }


    public final void refreshSpeedLabel(AudioMessageViewHolder audioHolder, View view) {
        // Advances the player to its next playback speed with cycleSpeed and shows the new value,
        // for example 1.5x.
        AudioPlayer currentPlayer = player;
        if (currentPlayer != null) {
            float playbackSpeed = currentPlayer.cycleSpeed();
            audioHolder.infoText.setText(String.valueOf(playbackSpeed).concat("x"));
        }
    }


    public final void bindSpeedLabel(AudioMessageViewHolder audioHolder, View infoText) {
        // Same as refreshSpeedLabel; the audio binders attach it to the speed label's click.
        AudioPlayer currentPlayer = player;
        if (currentPlayer != null) {
            float playbackSpeed = currentPlayer.cycleSpeed();
            audioHolder.infoText.setText(String.valueOf(playbackSpeed).concat("x"));
        }
    }


    public final void onPlayButtonVisibilityChanged(AudioMessageViewHolder holder, ImageViewHandleChangeVisibility view, int visibility) {
        // When the view becomes visible, recomputes the text row widths and removes the listener,
        // so this runs once.
        if (visibility == View.VISIBLE) {
            layoutReplyWidth(2, holder);
            view.setOnVisibilityChangedListener(null);
        }
    }


    public final void bindData(final Message2 message, final AudioMessageViewHolder audioHolder) {

        // Audio binder for the fillViews path. Type 6 loads a photo requested by the absolute
        // conversation id with the conversation's thumbKey; other types show a generic icon.
        // Versions 1, 3 and 5 show a kind-2 download control, with the size from getTtl for types
        // other than 6; for 3 and 5, when canPlayItem is false, the download starts at once
        // instead. Version 4 shows upload progress, and any other version makes the row playable
        // with a kind-1 play button.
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
                    "&t=" + chatFragment.getConversation().thumbKey;

            ImageLoaderHolder.getInstance().load(finalVideoLoaded)
                    .transform(MessengerMainActivity.avatarTransformation)
                    .placeholder(R.drawable.contact)
                    .error(R.drawable.contact)
                    .into(audioHolder.thumbnailImage);

            audioHolder.forwardIcon.setVisibility(View.GONE);
            audioHolder.thumbnailImage.setVisibility(View.VISIBLE);
        } else {
            audioHolder.forwardIcon.setVisibility(View.VISIBLE);
            audioHolder.thumbnailImage.setVisibility(View.GONE);
        }

        String time = AppUtils.formatTime(context, message.getCreatedAt());

        audioHolder.playPauseButton.setContentDescription(message.getBody());
        audioHolder.bubbleIcon.setOnClickListener(this);
        MessageTag retTag = new MessageTag(message, audioHolder);
        // The cancel icon gets kind 4 here, which onClick maps to markRead.
        retTag.setKind(4);
        audioHolder.bubbleIcon.setTag(retTag);

        if (message.getVersion() != 2) {
            audioHolder.seekController.setProgressValue(0);
            audioHolder.seekController.setEnabledState(false);
            audioHolder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
        }

        String postLabel = "";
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
            audioHolder.seekController.loadWaveform(null);
        }

        switch (message.getVersion()) {
            case 1: {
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
                        fileSize = android.text.format.Formatter.formatFileSize(context, vDuration);
                    }
                    audioHolder.labelText.setText(fileSize);
                }

                AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
                break;
            }
            case 3:
            case 5: {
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
                            fileSize = android.text.format.Formatter.formatFileSize(context, vDuration);
                        }
                        audioHolder.labelText.setText(fileSize);
                    }

                    AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
                } else {
                    handleAttachment(message, audioHolder);
                }
                break;
            }
            case 4: {
                audioHolder.uploadProgress.setVisibility(View.VISIBLE);
                audioHolder.bubbleIcon.setVisibility(View.VISIBLE);
                cancelUpload(message);
                break;
            }
            default: {
                audioHolder.seekController.setEnabledState(true);
                audioHolder.seekController.setChangeListener(seekBarListener);
                audioHolder.seekController.setTag(message.getMessageId());
                audioHolder.playPauseButton.setVisibility(View.VISIBLE);

                // A missing duration is read from the file once and stored with
                // updateMediaDuration.
                if (TextUtils.isEmpty(postLabel)) {
                    long vDuraion = getMediaDuration(message.getBody(), message.getType2());
                    if (vDuraion > 0) {
                        postLabel = formatDuration(vDuraion);
                        message.setSequence(vDuraion);
                        ChatRepository.getInstance(context).updateMediaDuration(message);
                    }
                }

                // Only the playing message's row takes its live state from the player; other rows
                // reset to the play icon with the total duration.
                if (playingMessageId == message.getMessageId()) {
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

        AppUtils.flipForRtl(audioHolder.playPauseButton);
        bindStarLabel(message, audioHolder, time);

    }


    /**
     * Starts downloading the attachment of a media message when storage is
     * accessible and no transfer for it is running yet.
     */
    public final void loadMediaInto(final Message2 message,
                                    final AudioMessageViewHolder holder) {
        // Creates a FileUploadTask for the message, starts it and records it in
        // FileUploadTask.activeTasks under the message id. A message already in activeTasks is
        // left alone, so a second tap does not start another task. Nothing happens for non-media
        // types or without storage access.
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
                if (FileUploadTask.activeTasks.containsKey(message.getMessageId()))
                    return;

                // An audio message in delivery state 6 is reset to 0 and saved before the task
                // starts.
                if (message.getDeliveryState() == 6) {
                    message.setDeliveryState(0);
                    VivaAppManager.getInstance(context).updateMessage(message);
                }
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
                // Version 5 rows show their progress overlay before the task starts.
                if (message.getVersion() == 5) {
                    holder.bubbleFrame.setVisibility(View.VISIBLE);
                    holder.uploadProgress.setVisibility(View.VISIBLE);
                    holder.bubbleIcon.setVisibility(View.VISIBLE);
                }
                runLoadMedia.run();
                break;
            default:
                break;
        }
    }
}
