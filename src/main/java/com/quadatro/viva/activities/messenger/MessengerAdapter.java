package com.quadatro.viva.activities.messenger;

import android.content.BroadcastReceiver;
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
import app.plugin.PluginInfo;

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
import java.util.Timer;

import r.h_2;

// List adapter for the chat screen's messages; it also drives inline audio playback
// progress, headset changes and the proximity sensor.
public class MessengerAdapter extends BaseAdapter implements View.OnClickListener, SensorEventListener {

    /**
     * Tag attached to clickable row views so one shared click listener can find the message and
     * its holder. kind stays 0 unless setKind is called.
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
         * Returns this so the tag can be built and given a kind in one expression.
         */
        public MessageTag setKind(int kind) {
            this.kind = kind;
            return this;
        }
    }

    /**
     * Picasso target that stores a loaded bitmap as a JPEG under the media thumbnail folder, using
     * the given file name.
     */
    public class BitmapSaveTarget implements Target {
        public String fileName;

        public BitmapSaveTarget(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeholderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadFrom) {
            // A null bitmap leaves the view untouched. A failed save is only logged, and the view
            // is refreshed anyway.
            if (bitmap != null) {
                try {
                    AppUtils.saveJpeg(bitmap, VivaAppManager.getInstance(context).getMediaThumbPath() + "/" + fileName, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                chatFragment.updateView();
            }
        }
    }

    public static int sharedPosition;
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
    public ArrayList messages;
    public AudioPlayer player;
    public PowerManager.WakeLock wakeLock;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public int selectionCount = 0;
    public long selectedMessageId = -1L;
    public int selectedPosition = 0;
    public long playingMessageId = -1L;
    public long pendingMessageId = -1L;
    public int playingPosition = 0;
    public int lastPosition = 0;
    public Boolean sensorActive = Boolean.FALSE;
    public boolean speakerOn = true;
    public String filterText = "";
    public int pendingScrollPos = 0;
    public r.d_2 mediaCache = new r.d_2();
    public h_2 mediaCacheHolder = new h_2();
    public HashMap audioDurations = new HashMap<>();
    public HashMap itemStates = new HashMap<>();
    public HashSet expandedIds = new HashSet<>();
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // HEADSET_PLUG reports state 1 when a headset is plugged in and 0 when unplugged; any
            // other value, including the -1 default, is ignored.
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int state = intent.getIntExtra("state", -1);
                if (state == 0 || state == 1) {
                    boolean pluggedIn = state == 1;
                    // Only acts while a message is playing (-1 means none). Playback is restarted
                    // with the speaker off when plugged in and on when unplugged. speakerOn is
                    // updated only after the restart.
                    if (playingMessageId != -1L) {
                        if (pluggedIn) {
                            unregisterSensor();
                        }
                        restartPlayback(!pluggedIn);
                        speakerOn = !pluggedIn;
                    }
                }
            }
        }
    };
    public Handler refreshHandler = new Handler();
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // refreshScheduled is cleared only after the reload, so a new refresh cannot be
            // scheduled while one is still pending.
            chatFragment.reloadMessages();
            refreshScheduled = false;
        }
    };
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            skipToNextItem(view);
            // Returning false leaves the long click unconsumed, so other handling of the event
            // still happens.
            return false;
        }
    };
    public Handler progressHandler = new Handler();
    public boolean pauseShown = false;
    // Updates the progress of the row whose audio is playing and reschedules itself.
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isHostEmpty() && player.isPlaying()) {
                    ListView listView = chatFragment.getListView();
                    int position = player.getCurrentPosition();
                    int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
                    int firstItem = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                    int itemPosition = playingPosition;
                    // The child index is the adapter row minus the first visible row. The playing
                    // position is offset by one extra row unless contactMap holds a mapped
                    // position for the playing message.
                    int childIndex = itemPosition - firstItem - 1;
                    if (contactMap.containsKey(playingMessageId)) {
                        itemPosition = (Integer) contactMap.get(playingMessageId);
                        childIndex = itemPosition - firstItem;
                    }
                    new StringBuilder().append("run: ").append(itemPosition);
                    // Rows scrolled out of view are skipped, but the runnable still reschedules
                    // itself below.
                    if (childIndex >= 0 && childIndex <= visibleCount) {
                        try {
                            View childAt = listView.getChildAt(childIndex);
                            // The first tick on a row also sets the seek bar's maximum, caches the
                            // duration and swaps in the pause icon. Later ticks only move the
                            // progress and the time text. Code that resets pauseShown to false
                            // makes the next tick do the full setup again.
                            if (!pauseShown) {
                                AudioSeekBar seekBar = ((AudioMessageViewHolder) childAt.getTag()).seekBar;
                                TextView progressText = (TextView) childAt.findViewById(com.quadatro.viva.R.id.tv_audioprogress);
                                ImageButton playButton = (ImageButton) childAt.findViewById(com.quadatro.viva.R.id.play_audio);
                                int duration = player.getDuration();
                                if (duration > 0) {
                                    try {
                                        String description = playButton.getContentDescription().toString();
                                        String key = resolveFilePath(description, 6);
                                        // The duration is cached once per key. It is overwritten
                                        // only when the key is missing or was stored as 0.
                                        if (!TextUtils.isEmpty(key) && (!audioDurations.containsKey(key)
                                                || ((Long) audioDurations.get(key)).longValue() == 0L)) {
                                            long durationMs = duration;
                                            audioDurations.put(key, durationMs);
                                            progressText.setTag(formatDuration(durationMs));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    seekBar.setMax(duration);
                                }
                                seekBar.setProgress(position);
                                progressText.setText(formatDuration(position));
                                playButton.setImageResource(com.quadatro.viva.R.drawable.inline_audio_pause);
                                pauseShown = true;
                            } else {
                                AudioSeekBar seekBar = ((AudioMessageViewHolder) childAt.getTag()).seekBar;
                                TextView progressText = (TextView) childAt.findViewById(com.quadatro.viva.R.id.tv_audioprogress);
                                seekBar.setProgress(position);
                                progressText.setText(formatDuration(position));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Polls every 50 ms, so about 20 updates per second. Once the player stops, no
                    // new post is made and the loop ends on its own.
                    progressHandler.postDelayed(this, 50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public BroadcastReceiver transferProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Progress broadcasts for other conversations are dropped. A missing CONTACT_ID
                // reads as -1.
                if (intent.getLongExtra("CONTACT_ID", -1L) == accountId) {
                    long messageId = intent.getLongExtra("MESSAGE_ID", -1L);
                    int progress = intent.getIntExtra("PROGRESS", -1);
                    updateTransferProgress(messageId, progress);
                }
            } catch (Exception e) {
            }
        }
    };
    public AudioSeekBar.OnSeekBarChangeListener seekBarListener = new AudioSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(AudioSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(AudioSeekBar seekBar, int progress, boolean fromUser) {
            // The seek bar's payload must be the message id as a Number. Any other payload throws
            // here.
            long messageId = ((Number) seekBar.getPayload()).longValue();
            // Only a user drag on the bar of the playing message seeks. Bars of messages that are
            // not playing are held at 0, so a reused row does not show another message's progress.
            if (fromUser && !isHostEmpty() && playingMessageId == messageId) {
                player.seekTo(progress);
            } else if (playingMessageId != messageId) {
                seekBar.setProgress(0);
            }
        }

        @Override
        public void onStopTrackingTouch(AudioSeekBar seekBar) {
        }
    };
    public Context context;
    public MessengerActivityBase chatFragment;
    public long accountId;
    public String senderName;
    public ArrayList items;
    public int viewType;
    public LayoutInflater inflater;
    public int avatarSize;
    public int lastIndex;
    public int iconWidth;
    public SimpleDateFormat timeFormat;
    public boolean hasAudio;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public PowerManager powerManager;
    public HashMap contactMap;
    public String chatTitle;

    public MessengerAdapter(Context context, ArrayList messages, DisplayMetrics metrics, String senderName, long accountId, int randPos) {
        this.context = context;
        this.chatFragment = (MessengerActivityBase) context;
        this.accountId = accountId;
        this.displayMetrics = metrics;
        this.senderName = senderName;
        this.items = messages != null ? messages : new ArrayList();

        Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Holds the display width in pixels, despite the field's name.
        this.viewType = point.x;

        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        // Sizes scale with screen width. At 1080 px wide, avatarSize is 90, and lastIndex and
        // iconWidth are 45 each.
        this.avatarSize = this.displayMetrics.widthPixels / 12;
        this.lastIndex = this.displayMetrics.widthPixels / 24;
        this.iconWidth = this.displayMetrics.widthPixels / 24;
        this.timeFormat = new SimpleDateFormat("MMMM dd,yyyy", Locale.getDefault());
        // These type codes match the ones bindMessageByType routes to dedicated binders, plus 2,
        // which it does not route.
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
        // True only when the device declares a proximity sensor.
        this.hasAudio = this.context.getPackageManager().hasSystemFeature("android.hardware.sensor.proximity");
        this.sensorManager = (SensorManager) this.context.getSystemService("sensor");
        // Sensor type 8 is Sensor.TYPE_PROXIMITY. On devices without one this is null.
        this.proximitySensor = this.sensorManager.getDefaultSensor(8);
        this.powerManager = (PowerManager) this.context.getSystemService("power");
        initPlayer();
        this.contactMap = new HashMap<>();
        registerReceivers();
        LinkPreview.clearLinkCacheOptions(true, true);
        this.chatTitle = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();

        this.chatFragment.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public boolean loadPending;
            // setOnScrollListener triggers one onScroll right away. That first call is ignored so
            // it cannot start a load.
            public boolean skipFirstScroll = true;

            public ImageButton attachButton = chatFragment.getAttachButton();
            public ImageButton sendButton = chatFragment.getSendButton();

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A load in flight blocks further triggers until the activity calls onRefresh on
                // the listener registered below.
                if (loadPending) {
                    return;
                }
                if (skipFirstScroll) {
                    skipFirstScroll = false;
                    return;
                }

                // A list holding only its header view has no messages to page from.
                if (totalItemCount == 1 && ((ListView) view).getHeaderViewsCount() > 0) {
                    return;
                }

                // Starts loading older messages once the top visible row is within the first ten
                // positions.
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
                // The attach and send buttons are shown only during a fling and hidden in every
                // other scroll state.
                pendingScrollPos = scrollState;
                if (scrollState == SCROLL_STATE_FLING) {
                    attachButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    attachButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                }
                LinkPreview.enableSynchronousMode(false);
            }
        });
    }

    public static void setListSelection(ListView listView, int position) {
        listView.setSelection(position);
    }

    public static void checkItem(ListView listView, int position) {
        listView.setItemChecked(position, true);
    }

    public static void uncheckItem(ListView listView, int position) {
        listView.setItemChecked(position, false);
    }

    public static void onCallConfirmed(ChatsActivity activity, boolean video, DialogInterface dialog, int which) {
        // The last argument is the inverse of the video flag.
        CallUtils.dialNumberOrVideo(activity.getCallContext(), activity.getChatInfo().getPeerId(), !video);
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public final void bindCallItem(Message2 message, AudioMessageViewHolder holder) {
        // -100 is a voice call. Every other code routed here, meaning -101, is treated as video.
        boolean isVoice = message.getType2() == -100;

        String status = message.getBody();
        String type = context.getString(isVoice ? com.quadatro.viva.R.string.messenger_voice : com.quadatro.viva.R.string.messenger_video);
        int iconRes = isVoice ? com.quadatro.viva.R.drawable.ic_voice_call_default_in : com.quadatro.viva.R.drawable.ic_video_call_default_in;
        int incomingIcon = isVoice ? com.quadatro.viva.R.drawable.ic_voice_call_outgoing_in : com.quadatro.viva.R.drawable.ic_video_call_outgoing_in;
        int missedIcon = isVoice ? com.quadatro.viva.R.drawable.ic_voice_call_missed : com.quadatro.viva.R.drawable.ic_video_call_missed;
        int canceledIcon = isVoice ? com.quadatro.viva.R.drawable.ic_voice_call_canceled : com.quadatro.viva.R.drawable.ic_video_call_canceled;

        String line1 = context.getString(com.quadatro.viva.R.string.call_chat_status_default, type);
        String line2 = status;

        // The body must not be null, since a switch on a null String throws. An unknown status
        // keeps the default icon and first line, and shows the raw status as the second line.
        // ENDED changes only the second line.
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

        String displayTime = AppUtils.formatTime(context, message.getCreatedAt());
        bindStarLabel(message, holder, displayTime);

        holder.actionRow.setTag(new MessageTag(message, holder));
        holder.actionRow.setOnClickListener(this);
    }

    public final void bindTextItem(Message2 message, AudioMessageViewHolder holder) {
        holder.captionText.setVisibility(View.GONE);
        holder.senderText.setVisibility(View.GONE);

        String displayText = message.getBody();
        try {
            // The body may be encoded. If decoding fails, the raw body is kept and parsed as is.
            byte[] decoded = FrameCodec.toBytes(displayText);
            displayText = new String(decoded, "UTF-8");
        } catch (Throwable t) {
        }

        String bodyText = "";
        try {
            // Builds a display name in the order given name, middle names, family name, with
            // single spaces between them. The first prefix is added only when some name part
            // exists. Example: prefix "P", given "A", middles ["B"], family "C" gives "P A B C".
            // Parse failures leave the name empty.
            PluginInfo info = ContactSyncUtils.parseVCard(displayText);
            if (info.hasName()) {
                if (info.getName().hasGivenName() && !TextUtils.isEmpty(info.getName().getGivenName())) {
                    bodyText = info.getName().getGivenName();
                }
                if (info.getName().getMiddleNames() != null && info.getName().getMiddleNames().size() > 0) {
                    for (String num : info.getName().getMiddleNames()) {
                        if (!TextUtils.isEmpty(bodyText)) {
                            bodyText = bodyText + " ";
                        }
                        bodyText = bodyText + num;
                    }
                }
                if (info.getName().hasFamilyName() && !TextUtils.isEmpty(info.getName().getFamilyName())) {
                    if (!TextUtils.isEmpty(bodyText)) {
                        bodyText = bodyText + " ";
                    }
                    bodyText = bodyText + info.getName().getFamilyName();
                }
                if (info.getName().hasPrefixes() && info.getName().getPrefixes().size() > 0 && !TextUtils.isEmpty(bodyText)) {
                    bodyText = info.getName().getPrefixes().get(0) + " " + bodyText;
                }
            }
        } catch (Exception e) {
        }

        holder.thumbnailImage.setImageResource(com.quadatro.viva.R.drawable.avatar_contact);
        String displayTime = AppUtils.formatTime(context, message.getCreatedAt());

        // With no name, the button falls back to the generic view label.
        if (TextUtils.isEmpty(bodyText)) {
            holder.retryButton.setText(context.getString(com.quadatro.viva.R.string.messenger_view));
        } else {
            holder.retryButton.setText(bodyText);
            holder.retryButton.setPadding(5, 5, 5, 5);
        }

        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.thumbnailImage.setOnClickListener(this);

        MessageTag tag;
        // Version 1 messages tag kind 2, and all others tag kind 1. The same tag goes on both the
        // avatar and the name button.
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

        ArrayList contacts = message.getContacts();
        // The sender line is shown and made clickable only when the message carries at least one
        // contact.
        if (contacts != null && contacts.size() > 0) {
            holder.senderText.setVisibility(View.VISIBLE);
            MessageTag senderTag = new MessageTag(message, holder).setKind(8);
            holder.senderText.setTag(senderTag);
            holder.senderText.setOnClickListener(this);
        }
    }

    public final void bindFileItem(Message2 message, AudioMessageViewHolder holder) {
        MessageTag tag = new MessageTag(message, holder);
        String displayTime = AppUtils.formatTime(context, message.getCreatedAt());

        holder.thumbnailImage.setTag(tag);
        File imageFile = message.getThumbnailFile(context);

        // Loads from the local file only and never goes to the network. The placeholder shows
        // until the file exists.
        ImageLoaderHolder.getInstance()
                .load(imageFile)
                .s(MessengerMainActivity.imageRequestTag)
                .p(com.quadatro.viva.R.drawable.location_thumb)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.thumbnailImage);

        // When the thumbnail file is missing, the message is passed to AppUtils.shareLocation with
        // message type 28 and this account id.
        if (!imageFile.exists()) {
            Intent intent = new Intent(context.getString(com.quadatro.viva.R.string.broadcast_action));
            intent.putExtra("message_type", 28);
            intent.putExtra("account_id", accountId);
            AppUtils.shareLocation(context, message, intent);
        }

        holder.thumbnailImage.setVisibility(View.VISIBLE);
        // Only a third comma-separated field becomes the caption. Anything after a further comma
        // is dropped, so "a,b,c,d" shows "c".
        String[] locationParts = message.getBody().split(",");
        holder.thumbnailImage.setContentDescription(message.getBody());
        holder.thumbnailImage.setOnClickListener(this);
        holder.thumbnailImage.setOnLongClickListener(longClickListener);

        if (locationParts.length > 2) {
            holder.captionText.setVisibility(View.VISIBLE);
            // When groupExpanded is set, the caption goes through MentionHelper instead of being
            // set as plain text.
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
        int type = message.getType2();
        // Type codes map to binders here. Any code not listed, including 2, falls through to plain
        // text binding.
        if (type == -101 || type == -100) {
            bindCallItem(message, holder);
        } else if (type == 5 || type == 16 || type == 42 || type == 64) {
            bindMessageView(message, holder);
        } else if (type == 6 || type == 46) {
            bindMessage(message, holder);
        } else if (type == 7) {
            bindFileItem(message, holder);
        } else if (type == 20) {
            bindTextItem(message, holder);
        } else {
            bindTextMessage(message, holder);
        }
    }
}
