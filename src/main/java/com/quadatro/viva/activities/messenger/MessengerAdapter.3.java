package com.quadatro.viva.activities.messenger;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.globaltools.TaggedLocation;
import com.quadatro.viva.globaltools.PermissionHelper;
import com.quadatro.viva.model.ContactIdentifier;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.Message2;

import app.media.o0_2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;

import r.h_2;

// List adapter for chat messages: voice note playback, audio row state,
// reply previews and attachment transfers.
public class MessengerAdapter extends BaseAdapter implements View.OnClickListener, SensorEventListener {

    public Context context;
    public ArrayList items;
    public boolean paused;
    public int currentIndex = 0;
    public Timer progressTimer;
    public ExpiryTask callbacks;
    public int lastOffset = 0;

    public MessengerActivityBase chatFragment;
    public Boolean autoScrollEnabled = Boolean.FALSE;
    public r.d_2 mediaCache = new r.d_2();
    public h_2 thumbCache = new h_2();
    public int viewType;
    public String chatTitle;
    public boolean hasAudio;
    public o0_2 player;
    public HashMap audioDurations = new HashMap();
    public HashMap animatingImages = new HashMap();
    public HashSet expandedIds = new HashSet();
    public long accountId;
    public HashMap contactMap;
    public String senderName;
    public PowerManager.WakeLock wakeLock;
    public Sensor proximitySensor;
    public long playingId = -1;
    public long pendingId = -1;
    public int anchorIndex = 0;
    public static int activeCount;

    public final void playNextVoiceNote() {
        boolean isNextVoiceEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.voiceNotesInSequence), true);

        if (!isNextVoiceEnable) {
            return;
        }
        // The next row is the candidate, but the type and direction checks below use the message
        // at currentIndex, so only a voice note (type 6) there continues the chain.
        final int next = currentIndex + 1;
        final Message2 message = this.getItem(currentIndex);
        if (message == null || message.getType2() != 6) {
            return;
        }

        ListView listView = chatFragment.getListView();
        boolean visible = listView.getLastVisiblePosition() >= next;
        AudioMessageViewHolder nextHolder = null;
        if (visible) {
            // Converts the adapter position to a ListView child index, since getChildAt counts
            // only attached rows. With first visible position 10, one header and next 12, this
            // gives 12 - (10 - 1) - 1 = 2.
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
                // lastOffset and currentIndex both move to the next row before binding, so the
                // bound row is treated as current.
                lastOffset = currentIndex = next;
                setLastSeenId(MessengerAdapter.this, message.getMessageId());

                autoScrollEnabled = true;
                bindItem(MessengerAdapter.this, message, holder);
            }
        };

        // start the sound
        final Runnable playNextAudio = new Runnable() {
            @Override
            public void run() {
                saveScrollPosition();
                String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String filename = message.getBody();
                // The body may hold a path followed by a backslash and more text. Only the part
                // before the first backslash is used. "dir/a.amr\x" gives "dir/a.amr", and a body
                // without a backslash is used whole.
                String[] temp = filename.split("[\\\\]");
                String path = temp.length > 1 ? temp[0] : message.getBody();

                // A path outside external storage is resolved as a type 6 file by the app manager.
                // On IOException the unresolved path is still passed to playFile.
                if(!path.contains(filepath))
                {
                    try {
                        VivaAppManager appManager = VivaAppManager.getInstance(getContext(MessengerAdapter.this));
                        path=appManager.getPathForType(path, 6);
                    } catch (IOException e) {

                    }
                }


                try {
                    int lastIndex = currentIndex;
                    currentIndex = next;

                    // The previous row is reset only when the index really moves. Any exception
                    // here is logged so that playback below still starts.
                    if (lastIndex != currentIndex) {

                        resetProgressView(lastIndex, getContactId(MessengerAdapter.this));

                        applyProgress(MessengerAdapter.this, lastIndex, getContactId(MessengerAdapter.this), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                playFile(path, message.getMessageId());
            }
        };

        // Direction 0 skips versions 1, 3, 4 and 5 and plays every other version. The other
        // direction binds the row for versions 1, 3 and 5 through playRunnable, does nothing for
        // 4, and plays the rest.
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

    public final void updateAudioRow(AudioMessageViewHolder holder) {
        if (!isHostEmpty()) {
            int pos = player.d();

            holder.seekController.loadWaveform(player.f());
            holder.seekController.setMaxValue(player.g());
            holder.seekController.setProgressValue(pos);

            holder.labelText.setText(formatDuration(pos));

            if (player.j()) {
                holder.playPauseButton.setImageResource(R.drawable.inline_audio_pause);
            } else {
                holder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
            }

        } else {

            holder.seekController.loadWaveform(null);
            holder.seekController.setMaxValue(0);
            holder.seekController.setProgressValue(0);
            // With no host, the label falls back to the idle text stored in its tag and the seek
            // bar is zeroed.
            holder.labelText.setText((String) holder.labelText.getTag());

            holder.playPauseButton.setImageResource(R.drawable.inline_audio_play);
        }
    }

    public void addItem(Message2 message) {
        if (message == null) {
            return;
        }
        items.add(message);
        notifyDataSetChanged();
    }

    public final void cancelTransfer(Message2 message) {
        // Does nothing when no download task is registered for this message id.
        if (FileDownloadTask.runningTasks.containsKey(message.getMessageId())) {
            FileDownloadTask task = (FileDownloadTask) FileDownloadTask.runningTasks.get(message.getMessageId());
            task.republishProgress();
        }
    }

    public void addItems(ArrayList messages, boolean append) {
        if (messages == null || messages.size() <= 0) {
            return;
        }
        if (!append) {
            items.addAll(messages);
        } else {
            // append=true inserts the batch at the front of the list. append=false adds it at the
            // end. A null or empty list returns without notifying.
            items.addAll(0, messages);
        }
        notifyDataSetChanged();
    }

    public final void updatePlaybackSpeed(int position, long contactId, final boolean show) {
        try {
            int last = getVisibleItemCount();
            position = findPositionById(position, contactId);

            // The position is first mapped through findPositionById. Only rows within the visible
            // child count are touched, and a missing view throws, which is caught and printed.
            if (position >= 0 && position <= last) {
                View container = chatFragment.getListView().getChildAt(position);
                ImageView thumb = (ImageView) container.findViewById(R.id.iv_chat_image);
                TextView label = (TextView) container.findViewById(R.id.textPlaybackSpeed);

                if (show) {
                    label.setVisibility(View.VISIBLE);
                    label.setText(String.valueOf(player.e()) + "x");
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
                // Only a held lock is released. The field is cleared in every case, so repeated
                // calls do nothing.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            wakeLock = null;
        }
    }

    public final void ensureAccountRow(ContactIdentifier accountIdentifier) {
        ContentResolver resolver = context.getContentResolver();
        // Looks up the account by _id and inserts a row with profile_type 5 and raw_contact_id -1
        // only when none exists. A null cursor inserts nothing.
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
        // Position 0 is only the starting value. The row is located through playingId.
        resetProgressView(0, playingId);
    }

    public void registerReceivers() {
        // Unregistering first keeps a second call from registering the same receivers twice.
        unregisterReceivers();
        IntentFilter audioIntentFilter = new IntentFilter();
        audioIntentFilter.addAction(FileDownloadTask.progressAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(progressReceiver, audioIntentFilter);

        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        AppUtils.registerReceiverCompat(context, headsetReceiver, phoneFilter,false);

        paused = true;
    }

    public final void markRead(Message2 message) {
        // Acts only when a download task is running for this message. The task is cancelled and
        // the message moves to version 3 before the list refreshes.
        if (FileDownloadTask.runningTasks.containsKey(message.getMessageId())) {
            FileDownloadTask task = (FileDownloadTask) FileDownloadTask.runningTasks.get(message.getMessageId());
            task.cancelTransfer(true);
            message.setVersion(3);
            LinkPreview.enableSynchronousMode(true);
            notifyDataSetChanged();
        }
    }

    public final void cancelUpload(Message2 message) {
        if (FileUploadTask.activeTasks.containsKey(message.getMessageId())) {
            FileUploadTask task = (FileUploadTask) FileUploadTask.activeTasks.get(message.getMessageId());
            task.resendProgress();
        }
    }

    public final void abortUpload(Message2 message) {
        // Acts only when an upload task is running for this message. It mirrors markRead, with
        // version 3 set after the cancel.
        if (FileUploadTask.activeTasks.containsKey(message.getMessageId())) {
            FileUploadTask task = (FileUploadTask) FileUploadTask.activeTasks.get(message.getMessageId());
            task.cancelUpload(true);
            message.setVersion(3);
            LinkPreview.enableSynchronousMode(true);
            notifyDataSetChanged();
        }
    }

    public final void updateSpeedLabel(long contactId, AudioMessageViewHolder holder) {

        // The speed label replaces the thumbnail only for the row whose id matches playingId while
        // the player reports playing. Every other row shows the thumbnail.
        if (!isHostEmpty() && (player.j()) && playingId == contactId) {
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText(String.valueOf(player.e()) + "x");

            holder.thumbnailImage.setVisibility(View.GONE);
        } else {
            holder.thumbnailImage.setVisibility(View.VISIBLE);
            holder.infoText.setVisibility(View.GONE);
        }
    }

    public void resetProgressView(int position, long contactId) {
        try {
            int last = getVisibleItemCount();
            position = findPositionById(position, contactId);

            // The sensor is unregistered even when the row is off screen, so stopping playback
            // always drops the sensor listener.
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
                    // The time label's tag holds its idle text, which is restored when progress is
                    // cleared.
                    timeText.setText((String) timeText.getTag());
                }

                if (playImage != null) {
                    playImage.setImageResource(R.drawable.inline_audio_play);
                }
            }

            unregisterSensor();
        } catch (Exception e) {
            e.getMessage();
        }
    }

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

    public final void bindReplyPreview(Message2 message, AudioMessageViewHolder holder) {
        ke.a_2.a().b(holder.downloadIcon);

        ReplyDetails details = message.getReplyDetails();

        if (details != null) {
            String chatAccountID = MessengerMainActivity.imageRequestTag;
            ImageView iconView = holder.downloadIcon;
            String sender;
            int color;
            // Replies to the current user's own messages use the "you" label and resource colour.
            // Any other sender uses senderName with a fixed colour.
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

                        ke.a_2.a().q(url).s(chatAccountID).p(R.drawable.holder_thumb).k(iconView);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(details.messagePreview)) {
                        iconView.setVisibility(View.VISIBLE);
                        // A location preview is read as "lat,lng[,label]". It needs at least two
                        // comma-separated numbers, or parsing throws. "12.5,40.1,Cafe" loads a
                        // 60dp square static map at zoom 13 and uses "Cafe" as the preview text.
                        String[] parts = details.messagePreview.split(",");

                        Location location = new TaggedLocation("Messenger");
                        location.setLatitude(Double.parseDouble(parts[0]));
                        location.setLongitude(Double.parseDouble(parts[1]));

                        ArrayList<Location> locations = new ArrayList<>();
                        locations.add(location);

                        int zoom = 13;

                        String url = MapUtils.buildStaticMapUrl(location.getLatitude(), location.getLongitude(), zoom, size, size, locations, AppUtils.getSimpleApiKey(context));

                        ke.a_2.a().q(url).s(chatAccountID).p(R.drawable.location_thumb).k(iconView);
                        // Without a label part the preview becomes empty, so case 7 below keeps
                        // the generic location string.
                        preview = parts.length > 2 ? parts[2] : "";
                    }
                    break;
                case 20:
                    iconView.setVisibility(View.VISIBLE);
                    ke.a_2.a().n(R.drawable.rounded_avatar_contact).s(chatAccountID).k(iconView);
                    break;
                default:
                    holder.downloadIcon.setVisibility(View.GONE);
                    break;
            }

            // Only the listed types set fileSizeText. For a contact (20) the preview is appended
            // after the label. For a location (7) a non-empty label replaces the label text but
            // keeps the icon. Plain text (2) renders mentions and clears the icon.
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
    public final void layoutReplyWidth(int messageType,AudioMessageViewHolder holder) {
        if (messageType != 2) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // viewType is used here as a width in pixels. With viewType 1080 and a density of 3, 88dp
        // is 264px, which leaves 816px for any child.
        int availableWidth = viewType - AppUtils.dpToPxDensity(88.0F);

        // Widths are first reset to WRAP_CONTENT so that the measurement below is not capped by
        // widths left over from an earlier bind of this recycled row.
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
                // Each visible child is measured without a width limit and capped at
                // availableWidth. ownedContentWidth ends up as the widest capped child.
                child.measure(widthSpec, widthSpec);
                ownedContentWidth = Math.max(ownedContentWidth, Math.min(child.getMeasuredWidth(), availableWidth));
            }
        }

        // Widths are only equalised when at least two children are visible. A single child keeps
        // its wrapped width.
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

                // The caption gets the widest width plus half the info width, minus the content
                // padding. With 500 widest, info 120 and padding 32, that is 500 + 60 - 32 = 528,
                // and the siblings below then get 500 + 120 = 620.
                holder.captionText.getLayoutParams().width =ownedContentWidth+infoMargin-contentPadding;
                holder.captionText.requestLayout();
                ownedContentWidth =ownedContentWidth+ infoWidth;
            }

            for (int i = 0; i < holder.gifContainer.getChildCount(); i++) {
                View child = holder.gifContainer.getChildAt(i);
                // The content container is excluded because its width is driven by captionText
                // above.
                if (child.getVisibility() == View.VISIBLE && child.getId() != R.id.ly_content) {
                    child.getLayoutParams().width = ownedContentWidth;
                    child.requestLayout();
                }
            }
        }
    }

    public final void handleAttachment(Message2 message, AudioMessageViewHolder holder) {
        handleAttachmentAction(message, holder, null);
    }

    public final void stopPollTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            // purge drops the cancelled tasks from the timer queue before the reference is
            // released.
            progressTimer.purge();
            progressTimer = null;
            // callbacks is expected to be non-null whenever progressTimer is set, since both are
            // cleared together here.
            callbacks.cancel();
            callbacks = null;
        }
    }

    public final void handleAttachmentAction(Message2 message, AudioMessageViewHolder holder, View v) {
        // Non-media messages and missing storage access return before any path lookup. A failed
        // path lookup shows its message in a toast and stops.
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

        // Media types other than the ones listed pass the earlier checks but do nothing.
        switch (message.getType2()) {
            case 6:
            case 46:
                // remember the list position of the clicked row
                if (v != null) {
                    try {
                        // Walks up from the clicked view until its parent is the ListView, so that
                        // v is the row and its position can be read. If there is no ListView
                        // ancestor, the loop ends in an exception that is caught and logged, and
                        // no position is recorded.
                        do {
                            v = (View) v.getParent();
                        } while (!(v.getParent() instanceof ListView));
                        lastOffset = ((ListView) v.getParent()).getPositionForView(v);
                        pendingId = message.getMessageId();
                        this.autoScrollEnabled = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Playback or opening is skipped while a download for this message is still
                // running. Version 5 rows show their progress views before the runnable starts.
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
                        holder.actionButton.setVisibility(View.GONE);
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.uploadProgress.setVisibility(View.VISIBLE);
                        holder.bubbleIcon.setVisibility(View.VISIBLE);
                    }

                    play.run();
                }
                break;
        }
    }

    public static class MessageTag {
        public Message2 message;
        public AudioMessageViewHolder holder;
        public String text;
        public int kind;

        public MessageTag(Message2 message, AudioMessageViewHolder holder) {
            this.message = message;
            this.holder = holder;
        }

        public String getText2() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Returns this so that the kind can be set while constructing the tag.
         */
        public MessageTag setKind(int kind) {
            this.kind = kind;
            return this;
        }

        public int getKind() {
            return kind;
        }

    }

}
