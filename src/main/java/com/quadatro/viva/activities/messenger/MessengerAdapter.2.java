package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.ListSearchUtils;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.DelayedRunnable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import database.MessageDatabase;

import app.image.ImageLoaderHolder;

import ki.b_2;
import ki.c_2;

import le.r_2;
import le.u_2;

import pl.droidsonroids.gif.GifDrawable;

import r.d_2;
import r.h_2;

/**
 * Adapter for the message list. Rows are bound through AudioMessageViewHolder, and clicks on row
 * views come back to this object through the MessageTag set on each view.
 */
public class MessengerAdapter extends BaseAdapter implements View.OnClickListener, SensorEventListener {
    public static long activeMessageId = -1L;
    public boolean paused;
    public int gifPosition;
    public boolean autoPlay;
    public boolean hasAudio;
    public ArrayList selectedItems;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public int anchorIndex = 0;
    public long playingId = -1L;
    public Boolean autoScrollEnabled = Boolean.FALSE;
    public d_2 mediaCache = new d_2();
    public h_2 mediaStore = new h_2();
    public HashSet expandedIds = new HashSet<>();
    public Handler handler = new Handler();
    /**
     * Final step of the scrollToMessage sequence: it clears the activity's pending state and turns
     * autoPlay back off.
     */
    public Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            MessengerAdapter.getActivity(MessengerAdapter.this).clearPending();
            MessengerAdapter.this.autoPlay = false;
        }
    };
    /**
     * Returns false so the long click is not consumed and the platform's own long-press handling
     * can still run after onItemLongClick.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MessengerAdapter.onItemLongClick(MessengerAdapter.this, view);
            return false;
        }
    };
    public Handler timerHandler = new Handler();
    public Context context;
    public MessengerActivityBase chatFragment;
    public String senderName;
    public ArrayList messages;
    public int avatarSize;
    public int viewType;
    public int iconWidth;
    public boolean groupExpanded;
    public Sensor proximitySensor;
    public HashMap contactMap;
    public String chatTitle;

    /**
     * Pairs a message with the holder of the row it was bound to, so a shared click listener can
     * tell which row and control fired. kind stays 0 unless setKind is called.
     */
    public static class MessageTag {
        public int kind;
        public String text;
        public ChatMessage message;
        public AudioMessageViewHolder holder;

        public MessageTag(ChatMessage message, AudioMessageViewHolder holder) {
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
         * Returns this so the tag can be created and given a kind in one expression.
         */
        public MessageTag setKind(int kind) {
            this.kind = kind;
            return this;
        }
    }

    /**
     * Receives the remote thumbnail requested in loadThumbnail and writes it into the thumbnail
     * directory under fileName.
     */
    public class BitmapSaveTarget implements le.d0_2 {
        public String fileName;

        public BitmapSaveTarget(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void a(Exception e, Drawable drawable) {}

        @Override
        public void b(Drawable drawable) {}

        @Override
        public void c(Bitmap bitmap, u_2.e_2 loadedFrom) {
            // A null bitmap does nothing. A failed save is only printed, and the list is refreshed
            // either way.
            if (bitmap != null) {
                try {
                    AppUtils.saveBitmap(bitmap, VivaAppManager.getInstance(MessengerAdapter.getContext(MessengerAdapter.this))
                            .getThumbnailDir() + "/" + fileName, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MessengerAdapter.getActivity(MessengerAdapter.this).refreshList();
            }
        }
    }

    /**
     * Binds a media row. Every optional control is hidden first so a reused holder does not keep
     * the state of the row it showed before; the switches below then turn back on only what this
     * type and version need.
     */
    public final void bindMessageView(ChatMessage message, AudioMessageViewHolder holder) {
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

        loadThumbnail(message, holder);

        // is_active is set only for type 16 and type 64, and is read only in version 2, where it
        // shows replyContainer.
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
                // The body may carry extra fields after a backslash; only the first part is used
                // as the file path.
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
        // This untagged-kind tag (kind 0) is replaced with kind 2 on retryButton in versions 1, 3
        // and 5, and with kind 1 on thumbnailImage in version 2.
        tag = new MessageTag(message, holder);
        holder.retryButton.setTag(tag);
        holder.thumbnailImage.setTag(tag);

        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.thumbnailImage.setClickable(false);
        holder.retryButton.setContentDescription(message.getBody());
        holder.retryButton.setOnClickListener(this);

        holder.thumbnailImage.setOnLongClickListener(longClickListener);
        // Kind 4 separates the bubbleIcon tag from the other tags that share this click listener.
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

                // The TTL text is shown only when it is positive; otherwise the button gets an
                // empty label and keeps its current text size.
                duration = message.getTtl();
                s = "";
                if (duration > 0) {
                    s = b_2.a(duration);
                    holder.retryButton.setTextSize(14);
                }
                holder.retryButton.setText(s);
                holder.retryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_download, 0,
                        0, 0);
                // Version 1 starts the download while binding, so showing the row is enough to
                // begin the transfer.
                AppUtils.startMediaDownload(context.getApplicationContext(), message);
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

                if (is_active) {
                    holder.replyContainer.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
            case 5:
                if (canPlayItem(message)) {
                    holder.uploadProgress.setVisibility(View.GONE);
                    holder.bubbleFrame.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.VISIBLE);

                    tag = new MessageTag(message, holder).setKind(2);
                    holder.retryButton.setTag(tag);

                    duration = message.getTtl();
                    s = "";
                    if (duration > 0) {
                        s = b_2.a(duration);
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
                cancelTransfer(message);
                break;
        }

        // A non-empty contacts JSON replaces any caption set above, including the file name shown
        // for type 42.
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
     * Binds a text row. Returns early, with only stateIcon hidden, when the layout has no
     * captionText.
     */
    public final void bindTextMessage(ChatMessage message, AudioMessageViewHolder holder) {
        if (holder.stateIcon != null) {
            holder.stateIcon.setVisibility(View.GONE);
        }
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

        // Caption width is what remains after the time label, a 5px gap and the icon. Example:
        // avatarSize 600, time width 80, iconWidth 40, viewType 20 gives w = 125 and w2 = 600 -
        // 125 - 20 - 15 = 440.
        int w = (int) holder.nameText.getPaint().measureText(time) + 5 + iconWidth;
        int w2 = avatarSize - w - viewType - 15;
        if (message.getAuthor() != null) {
            // An author of the form "a|b" shows stateIcon. At click time the two parts are parsed
            // as latitude and longitude for the map intent; any other number of parts leaves the
            // icon hidden.
            String[] parts = message.getAuthor().split("[|]");
            if (parts.length == 2 && holder.stateIcon != null) {
                holder.stateIcon.setVisibility(View.VISIBLE);
                final String[] parts3 = parts;
                holder.stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext(MessengerAdapter.this).startActivity(IntentFactory.createMapLocationIntent(
                                Double.parseDouble(parts3[0]),
                                Double.parseDouble(parts3[1]), getConversationKey(MessengerAdapter.this)));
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
        // Only type 2 rows get search highlighting, and only while the search box holds text.
        if (message.getType2() == 2) {
            String key = chatFragment.getSearchInput().getText().toString();
            if (!TextUtils.isEmpty(key)) {
                ListSearchUtils.highlightMatches(holder.captionText, holder.captionText.getText(), key);
            }
        }
        if (message.getType2() == 29) {
            MessageTag tag2 = new MessageTag(message, holder);
            holder.captionText.setOnClickListener(this);
            holder.captionText.setTag(tag2);
        }
        bindLinkPreview(holder);
        BalbaleHelper.setClickableSpanState(holder.captionText, 1024, !BalbaleHelper.isTextExpanded(holder.captionText));
    }

    /**
     * Loads a GIF only for type 64, version 2, with storage access and a non-empty body; any
     * failed guard leaves the row's current drawable untouched.
     */
    public final void loadGif(final ChatMessage message, final AudioMessageViewHolder holder) {
        if (message == null) return;
        if (holder == null) return;
        if (message.getType2() != 64) return;
        if (message.getVersion() != 2) return;
        if (!AppPermissions.canAccessStorage(context)) return;

        String mediaPath = message.getBody();
        if (TextUtils.isEmpty(mediaPath)) return;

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
            // whatever holder.gifDrawable already holds.
            holder.gifDrawable = new GifDrawable(mediaPath);
            holder.gifDrawable.l(3);
            holder.gifDrawable.stop();
            holder.gifDrawable.k(0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (holder.gifDrawable != null) {
            holder.gifDrawable.a(new ek.a_2() {
                @Override
                public void a(int eventType) {
                    // Event 2 rewinds the GIF to the start and shows replyContainer again so it
                    // can be replayed.
                    if (eventType == 2) {
                        holder.gifDrawable.stop();
                        holder.gifDrawable.k(0);
                        holder.replyContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Restore playback state
            if (gifPosition >= 0) {
                holder.gifDrawable.seekTo(gifPosition);
                holder.thumbnailImage.setImageDrawable(holder.gifDrawable);
                holder.replyContainer.setVisibility(View.GONE);
                holder.gifDrawable.start();
            }
        }
    }

    /**
     * Thumbnail lookup order: cache file, then image file, then a preview bitmap, then the cached
     * media file scaled to 256x180 dp, and last the placeholder. A file counts only if it exists
     * and is not empty, so zero-length files fall through to the next source.
     */
    public final void loadThumbnail(final ChatMessage message, final AudioMessageViewHolder holder) {
        // Type 42 rows show a document icon chosen by the extension of the first body part, and
        // never request a remote thumbnail.
        if (message.getType2() == 42) {
            String[] paths = message.getBody().split("[\\\\]");
            String extension = c_2.a(paths[0]);
            int resId = AppUtils.getDocumentIconRes(extension);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.thumbnailImage.setImageResource(resId);
            return;
        }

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
                    .p(file)
                    .s(MessengerMainActivity.imageTag)
                    .p(R.drawable.holder_thumb)
                    .n(r_2.OFFLINE)
                    .k(holder.thumbnailImage);
        } else {
            Bitmap bitmap = AppUtils.loadPreviewBitmap(context, message);
            if (bitmap != null) {
                holder.thumbnailImage.setImageBitmap(bitmap);
            } else {
                file = AppUtils.getCachedMediaFile(context, message.getBody(), message
                        .getType2());
                if (file != null && file.exists() && file.length() > 0) {
                    ImageLoaderHolder.getInstance()
                            .p(file)
                            .s(MessengerMainActivity.imageTag)
                            .p(R.drawable.holder_thumb)
                            .n(r_2.OFFLINE)
                            .r(AppUtils.dpToPx(context, 256.0F), AppUtils.dpToPx(context, 180.0F))
                            .a()
                            .k(holder.thumbnailImage);
                } else {
                    holder.thumbnailImage.setImageResource(R.drawable.holder_thumb);
                }
            }

            // Only direction 1 messages without a local thumbnail ask the server for one.
            if (message.getDirection() == 1) {
                // Request the remote thumbnail at most once every 30 seconds per message
                long time = (Long) mediaCache.g(message.getMessageId(), 0L) + TimeUnit.SECONDS.toMillis(30);
                if (new Date().getTime() < time) {
                    return;
                }

                String body = message.getBody();
                long conversationId = Math.abs(message.getConversationId());
                String[] parts = body.split("[\\\\]");
                // Without a second body part the sender id falls back to the absolute conversation
                // id.
                String senderId = parts.length > 1 ? parts[1] : "" + conversationId;
                String fileName = AppUtils.replaceFileExtension(parts[0], "jpg");
                String url = chatTitle + "/?USERNAME=AppHttpClient&PASSWORD=YOUR_PASSWORD&" +
                        "COMMAND_ID=M&TERMINAL_SERIAL=" + AppPreferences.getTerminalSerial(context) + "&" +
                        "REQUESTED=thumb-" + Uri.encode(fileName) + "&" +
                        "SENDER_ID=" + senderId + "&" +
                        "CLIENT_ID=" + AppPreferences.getClientId(context);

                String name = AppUtils.getFileNameFromPath(message.getBody());
                String nameThumb = AppUtils.replaceFileExtension(name, "jpg");
                // The request time is handed to mediaCache before the load starts, so the
                // 30-second window begins even when the load fails.
                mediaCache.k(message.getMessageId(),
                        new Date().getTime());

                ImageLoaderHolder.getInstance()
                        .q(url)
                        .s(MessengerMainActivity.imageTag)
                        .m(new BitmapSaveTarget(nameThumb));
            }
        }
    }

    /**
     * Sets the caption colour and countdown. Delivery state 7 greys the caption to
     * semi-transparent black; every other state uses black text and clears the drawables on
     * nameText.
     */
    public void updateExpiryTimer(ChatMessage message, AudioMessageViewHolder holder) {
        if (holder == null) {
            return;
        }

        if (message.getDeliveryState() == 7) {
            holder.errorIcon.setVisibility(View.GONE);
            if (holder.captionText != null) {
                holder.captionText.setTextColor(Color.parseColor("#80000000"));
            }
        } else {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.errorIcon.setVisibility(View.GONE);
            if (holder.captionText != null) {
                holder.captionText.setTextColor(Color.BLACK);
            }
        }

        bindMessageByType(message, holder);
        if (holder.messageText != null) {
            holder.messageText.setVisibility(View.GONE);

            // lastSync is in seconds and expiresAt in milliseconds. Example: lastSync 60 with
            // 15000 ms elapsed gives 60 - 15 = 45, shown as "00:45". Once elapsed reaches lastSync
            // * 1000 the countdown stays hidden.
            if (message.getLastSync() > 0 && new Date().getTime() - message.getExpiresAt() < message.getLastSync() * 1000) {
                long sec =
                        message.getLastSync() - (new Date().getTime() - message.getExpiresAt()) / 1000;
                holder.messageText.setText(DateUtils.formatElapsedTime(sec));
                holder.messageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the delivery-state icon, using the on-media variant for visual media types. States not
     * listed leave errorIcon as it was.
     */
    public void bindStatusIcon(ChatMessage message, AudioMessageViewHolder holder) {
        if (holder == null) return;

        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (holder.captionText != null) {
            holder.captionText.setTextColor(Color.BLACK);
        }
        bindMessageByType2(message, holder);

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

        if (holder.messageText != null) {
            holder.messageText.setVisibility(View.GONE);

            if (message.getLastSync() > 0) {
                if (new Date().getTime() - message.getExpiresAt() < message.getLastSync() * 1000) {
                    long sec = message.getLastSync() - (new Date().getTime() - message.getExpiresAt()) / 1000;
                    holder.messageText.setText(DateUtils.formatElapsedTime(sec));
                    holder.messageText.setVisibility(View.VISIBLE);
                } else if (message.getExpiresAt() == 0) {
                    holder.messageText.setText(DateUtils.formatElapsedTime(message.getLastSync()));
                    holder.messageText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Scrolls to a message and briefly highlights it. A message that is not found but is selected
     * in chatFragment gets a 300 ms delay before the scroll step instead of 50 ms.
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

            autoPlay = true;
            // Runs the selection once right away; the queued step repeats it after scrollDelay.
            selectItem.run();

            ArrayList<DelayedRunnable> list = new ArrayList<>();
            list.add(new DelayedRunnable(handler, selectItem, scrollDelay));
            list.add(new DelayedRunnable(timerHandler, checkItem, 100));
            list.add(new DelayedRunnable(timerHandler, uncheckItem, 500));
            list.add(new DelayedRunnable(timerHandler, hideOverlayRunnable, 500));

            AppUtils.processNextDialogItem(list);
        }
    }

    /**
     * A progress of -1 or less ends the transfer: the row is reloaded from the database and
     * replaced in the list. Any failure ends the update silently.
     */
    public void updateTransferProgress(long progressId, int currentProgress) {
        try {
            if (currentProgress > -1) {
                if (contactMap.containsKey(progressId)) {
                    int contactId = (Integer) contactMap.get(progressId);
                    ListView listView = chatFragment.getListView();
                    // Converts the adapter position to a child index of the visible rows. Example:
                    // position 12, first visible 10, one header gives child 12 - 9 = 3.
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
                ChatMessage item = MessageDatabase.getInstance(context).getMessage(progressId);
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
}
