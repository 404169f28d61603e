package com.quadatro.viva.activities.messenger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.model.ContactIdentifier;
import com.quadatro.viva.objects.Message2;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import app.media.AudioPlayer;
import app.plugin.PluginInfo;
import store.CallListModel;
import store.MediaCache;

public class MessengerAdapter extends BaseAdapter implements View.OnClickListener, SensorEventListener {
    /**
     * Static, so the selection is shared by every adapter instance. It starts at -1.
     */
    public static long selectedMessageId = -1L;
    public boolean isSensorActive;
    public int firstVisiblePosition;
    public boolean isGroupChat;
    public boolean autoPlay;
    public AudioPlayer player;
    public PowerManager.WakeLock wakeLock;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public int scrollState = 0;
    public int maxBubbleWidth = 0;
    public long playingId = -1L;
    public long pausedId = -1L;
    public int currentIndex = 0;
    public int playbackPosition = 0;
    public Boolean isSpeakerOn = Boolean.FALSE;
    public MediaCache mediaCache = new MediaCache();
    public CallListModel callListModel = new CallListModel();
    public HashMap progressViews = new HashMap<>();
    public HashSet selectableTypes = new HashSet<>();
    /**
     * Returning false leaves the long click unconsumed, so other long-click handling on the view
     * still runs.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MessengerAdapter.handleLongClick(MessengerAdapter.this, view);
            return false;
        }
    };
    public Handler timerHandler = new Handler();
    public boolean isUpdatePending = false;
    public Context context;
    public BaseChatActivity chatFragment;
    public long accountId;
    public String senderName;
    public int unreadCount;
    public LayoutInflater inflater;
    public int incomingLayout;
    public int outgoingLayout;
    public SimpleDateFormat dateFormat;
    public Sensor proximitySensor;
    public String highlightText;

    /**
     * Ties a row's message to its holder so one click listener can serve every row. Action picks
     * what a tap does in onClick: 1 opens or plays, 2 and 6 to 8 act on contacts, 3 loads or
     * retries, 4 marks read and 5 cancels.
     */
    public static class MessageTag {
        public int action;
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

        public int getAction() {
            return action;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Returns this so a tag can be built and given an action in one expression.
         */
        public MessageTag setAction(int action) {
            this.action = action;
            return this;
        }
    }

    /**
     * Every optional view is hidden first because list rows are reused. A row bound earlier for
     * another message would otherwise keep its buttons, progress views and badges, since the code
     * below only ever turns views on.
     */
    public final void bindView(Message2 message, AudioMessageViewHolder holder) {
        holder.callButton.setVisibility(View.GONE);
        holder.bubbleSurround.setVisibility(View.GONE);
        holder.contactAvater.setVisibility(View.GONE);
        holder.bubbleIcon.setVisibility(View.GONE);
        holder.bubbleIcon1.setVisibility(View.GONE);
        holder.speedContainer.setVisibility(View.GONE);
        holder.mediaTypeBadge.setVisibility(View.GONE);
        holder.contactAvater.setIndeterminate(false);
        loadThumbnail(message, holder);

        // video and gif messages show a play overlay once they can be opened
        boolean hasPlayOverlay;
        switch (message.getType2()) {
            case 16:
                holder.descriptionText.setVisibility(View.GONE);
                holder.smallIcon.setImageResource(R.drawable.exo_play);
                holder.mediaTypeBadge.setVisibility(View.VISIBLE);
                hasPlayOverlay = true;
                break;
            case 42: {
                holder.descriptionText.setVisibility(View.VISIBLE);
                // The body may carry extra data after a backslash, so only the first segment is
                // treated as a path and its last name is shown. For example,
                // "/x/Viva/report.pdf\meta" shows "report.pdf". A body with no backslash is used
                // whole.
                String fileName = new File(message.getBody().split("[\\\\]")[0]).getName();
                // With autoPlay set, the text goes through MentionHelper.setGroupsText instead of
                // plain setText. The same choice is made for captions below.
                if (autoPlay) {
                    MentionHelper.setGroupsText(context, holder.descriptionText, fileName);
                } else {
                    holder.descriptionText.setText(fileName);
                }
                hasPlayOverlay = false;
                break;
            }
            case 64:
                holder.descriptionText.setVisibility(View.GONE);
                holder.smallIcon.setImageResource(R.drawable.ic_gif_thumb);
                loadGif(message, holder);
                hasPlayOverlay = true;
                break;
            default:
                holder.descriptionText.setVisibility(View.GONE);
                hasPlayOverlay = false;
        }

        String date = AppUtils.formatTime(context, message.getCreatedAt());

        MessageTag messageTag = new MessageTag(message, holder);
        // The call button and avatar start with action 0, which no onClick branch handles.
        // Version-specific code below replaces the tag when a tap should do something.
        holder.callButton.setTag(messageTag);
        holder.avatar.setTag(messageTag);
        holder.avatar.setVisibility(View.VISIBLE);
        holder.avatar.setClickable(false);
        holder.avatar.setOnLongClickListener(longClickListener);
        // The body is also stored as the content description. onClick reads the file path back
        // from it by splitting on a backslash, so changing what is stored here breaks opening and
        // playing media.
        holder.avatar.setContentDescription(message.getBody());
        holder.callButton.setContentDescription(message.getBody());
        holder.callButton.setOnClickListener(this);
        // bubbleIcon1 always carries action 5, which onClick treats as cancel for every media
        // type.
        MessageTag cancelTag = new MessageTag(message, holder).setAction(5);
        holder.bubbleIcon1.setTag(cancelTag);
        holder.bubbleIcon1.setOnClickListener(this);

        // The version works as the transfer state that picks the row's controls. 1, 3 and 5 may
        // load media, 2 opens on tap, 4, 10 and 11 show progress with a cancel icon, and 12 and
        // restricted 3 or 5 show retry. Binding itself can persist a new version, so it is not
        // free of side effects.
        switch (message.getVersion()) {
            case 0:
                if (message.getDeliveryState() == 6 && message.getDeliveryState() == 0) {
                    message.setVersion(3);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    holder.bubbleSurround.setVisibility(View.VISIBLE);
                    holder.callButton.setVisibility(View.VISIBLE);
                    messageTag = new MessageTag(message, holder).setAction(3);
                    holder.callButton.setTag(messageTag);
                    holder.callButton.setText(R.string.messenger_retry);
                    holder.callButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                } else {
                    // A version 0 message is rewritten to 2 and saved. It reaches this branch only
                    // on its first bind, and later binds take case 2.
                    message.setVersion(2);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    messageTag = new MessageTag(message, holder).setAction(1);
                    holder.callButton.setTag(messageTag);
                    holder.avatar.setTag(messageTag);
                    holder.avatar.setClickable(true);
                    holder.avatar.setOnClickListener(this);
                    if (hasPlayOverlay) {
                        holder.speedContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                holder.bubbleSurround.setVisibility(View.VISIBLE);
                holder.callButton.setVisibility(View.VISIBLE);
                loadMediaInto(message, holder);
                break;
            case 2:
                messageTag = new MessageTag(message, holder).setAction(1);
                holder.callButton.setTag(messageTag);
                holder.avatar.setTag(messageTag);
                holder.avatar.setClickable(true);
                holder.avatar.setOnClickListener(this);
                if (hasPlayOverlay) {
                    holder.speedContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
            case 5:
                if (isRestricted(message)) {
                    holder.bubbleSurround.setVisibility(View.VISIBLE);
                    holder.callButton.setVisibility(View.VISIBLE);
                    messageTag = new MessageTag(message, holder).setAction(3);
                    holder.callButton.setTag(messageTag);
                    holder.callButton.setText(R.string.messenger_retry);
                    holder.callButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                } else {
                    loadMediaInto(message, holder);
                }
                break;
            case 4:
                holder.bubbleSurround.setVisibility(View.VISIBLE);
                holder.contactAvater.setVisibility(View.VISIBLE);
                holder.bubbleIcon1.setVisibility(View.VISIBLE);
                // Binding a version 4 row calls cancelUpload each time the row is drawn.
                cancelUpload(message);
                break;
            case 10:
                // Only the message whose id equals uploadingMessageId gets live progress, polled
                // every 1000 ms. Any other version 10 message is passed to processMediaMessage on
                // each bind.
                if (MessengerMainActivity.uploadingMessageId == message.getMessageId()) {
                    holder.bubbleSurround.setVisibility(View.VISIBLE);
                    holder.contactAvater.setProgress(UploadProgressTracker.progressForId(message.getMessageId()));
                    UploadProgressTracker.startTracking(context, message.getMessageId(), 1000L);
                    holder.contactAvater.setVisibility(View.VISIBLE);
                    holder.bubbleIcon1.setVisibility(View.VISIBLE);
                    holder.bubbleIcon.setVisibility(View.GONE);
                } else {
                    // processMediaMessage receives the current conversation along with the
                    // message.
                    AppUtils.processMediaMessage(context, chatFragment.getConversation(), message);
                    holder.bubbleSurround.setVisibility(View.VISIBLE);
                    holder.bubbleIcon.setVisibility(View.VISIBLE);
                    holder.bubbleIcon1.setVisibility(View.VISIBLE);
                    holder.contactAvater.setVisibility(View.GONE);
                }
                break;
            case 11:
                holder.bubbleSurround.setVisibility(View.VISIBLE);
                holder.contactAvater.setVisibility(View.VISIBLE);
                holder.bubbleIcon1.setVisibility(View.VISIBLE);
                break;
            case 12:
                holder.bubbleSurround.setVisibility(View.VISIBLE);
                holder.callButton.setVisibility(View.VISIBLE);
                messageTag = new MessageTag(message, holder).setAction(3);
                holder.callButton.setTag(messageTag);
                holder.callButton.setText(R.string.messenger_retry);
                holder.callButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_upload, 0, 0, 0);
                break;
            default:
                break;
        }

        // This runs after the type switch, so a non-empty caption shows the description even for
        // video and gif rows, where the switch hid it. An empty or null caption leaves the
        // switch's choice alone.
        if (!TextUtils.isEmpty(message.getContactsJson())) {
            holder.descriptionText.setVisibility(View.VISIBLE);
            if (autoPlay) {
                MentionHelper.setGroupsText(context, holder.descriptionText,
                        EmojiUtils.getSpannable(context, message.getContactsJson()));
            } else {
                holder.descriptionText.setText(EmojiUtils.getSpannable(context, message.getContactsJson()));
            }
        }
        bindStarLabel(message, holder, date);
    }

    /**
     * A missing player counts as idle.
     */
    public final boolean isPlayerIdle() {
        return player == null || player.isStopped();
    }

    public void scheduleProgressUpdate() {
        // Pending callbacks are removed before posting, so at most one progress update is queued
        // at a time. The next one runs after 100 ms.
        timerHandler.removeCallbacks(audioProgressRunnable);
        isUpdatePending = false;
        timerHandler.postDelayed(audioProgressRunnable, 100L);
    }

    /**
     * Every view this listener is set on must carry a MessageTag, because the tag is cast and its
     * message is read with no check. Actions run only for the type codes listed, and others are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        MessageTag tag = (MessageTag) view.getTag();
        Message2 message = tag.message;
        AudioMessageViewHolder holder = tag.holder;
        int type = message.getType2();

        // While an action mode is open, taps on selectable types only move the selection. The set
        // is checked with an autoboxed Integer, so it must hold Integer keys.
        if (chatFragment.getActionMode() != null && selectableTypes.contains(type)) {
            skipToNextItem(view);
            return;
        }

        switch (type) {
            case -101:
            case -100: {
                // Calls are offered only from a ChatsActivity that has a call controller, and
                // otherwise the tap does nothing. -100 asks for a voice call and -101 for a video
                // call. An active call in this conversation reopens the call screen, and one
                // elsewhere shows a toast instead.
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
                        String string = context.getString(R.string.call_ask_make_x_call, callType.toLowerCase());
                        // The dialog lambda needs an effectively final copy of the flag.
                        boolean finalIs_audio = is_audio;
                        new AlertDialog.Builder(context).setMessage(string)
                                .setPositiveButton(R.string.yes,
                                        (dialog, which) -> onCallConfirmed(chatsActivity, finalIs_audio, dialog, which))
                                .setNegativeButton(R.string.no, (dialog, which) -> onCallCancelled(dialog, which)).show();
                    }
                }
                return;
            }
            case 5: {
                if (tag.getAction() == 1) {
                    if (chatFragment.isModeEnabled(0)) {
                        return;
                    }
                    String[] message_split = view.getContentDescription().toString().split("[\\\\]");
                    String path;
                    if (message_split.length > 1) {
                        path = message_split[0];
                    } else {
                        path = view.getContentDescription().toString();
                    }
                    // A path that does not contain the external storage root is resolved through
                    // getPathForType for this type. If that throws IOException, the unresolved
                    // path is kept, and the exists check below decides.
                    if (!path.contains(storagePath)) {
                        try {
                            path = VivaAppManager.getInstance(context).getPathForType(path, 5);
                        } catch (IOException e1) {
                            // keep the path as given
                        }
                    }
                    // The scroll position is saved before leaving the list for another screen.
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
                } else if (tag.getAction() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    loadMediaInto(message, holder);
                    saveScrollPosition();
                } else if (tag.getAction() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    handleOutgoingContact(message, holder);
                    saveScrollPosition();
                } else if (tag.getAction() == 4) {
                    markRead(message);
                    saveScrollPosition();
                } else if (tag.getAction() == 5) {
                    cancelTransfer(message);
                    saveScrollPosition();
                }
                return;
            }
            case 6:
            case 46: {
                if (tag.getAction() == 1) {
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
                        // This finds the list position of the tapped row by walking up parents
                        // until the next parent is the ListView. When the row differs from the
                        // last one played, that row's progress and speed views are reset before
                        // playback moves. currentIndex is assigned even when it is unchanged.
                        int previousIndex = currentIndex;
                        View parent = view;
                        // walk up to the list row that holds the clicked view
                        do {
                            parent = (View) parent.getParent();
                        } while (!(parent.getParent() instanceof ListView));
                        if ((currentIndex = ((ListView) parent.getParent()).getPositionForView(parent)) != previousIndex) {
                            resetProgressView(previousIndex, playingId);
                            updatePlaybackSpeed(previousIndex, playingId, false);
                        }
                    } catch (Exception e) {
                        // Any failure while walking the hierarchy is swallowed, so playback below
                        // still starts.
                        e.getMessage();
                    }
                    playAudio(path, message.getMessageId());
                } else if (tag.getAction() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    loadMediaInto(message, holder);
                } else if (tag.getAction() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    saveScrollPosition();
                    handleAttachmentAction(message, holder, view);
                } else if (tag.getAction() == 4) {
                    markRead(message);
                } else if (tag.getAction() == 5) {
                    cancelTransfer(message);
                }
                return;
            }
            case 7: {
                // The content description must hold two comma-separated numbers, latitude first.
                // For example, "52.52,13.40" opens the map at those coordinates.
                String[] location = view.getContentDescription().toString().split(",");
                // Direction 0 is labelled with the own-user string, and any other direction uses
                // the sender name.
                String name = message.getDirection() == 0 ? context.getString(R.string.messenger_me) : senderName;
                saveScrollPosition();
                context.startActivity(IntentFactory.createMapLocationIntent(Double.parseDouble(location[0]),
                        Double.parseDouble(location[1]), name));
                return;
            }
            case 16: {
                if (tag.getAction() == 1) {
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
                if (tag.getAction() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    // With no media URL there is nothing to upload yet, so the media is loaded
                    // instead. Otherwise the message is marked version 10 and the pending uploads
                    // are restarted.
                    if (TextUtils.isEmpty(message.getMediaUrl())) {
                        loadMediaInto(message, holder);
                        saveScrollPosition();
                        return;
                    }
                    // If this message is the one uploadingMessageId points at, it also becomes the
                    // active upload.
                    if (MessengerMainActivity.uploadingMessageId == message.getMessageId()) {
                        MessengerMainActivity.activeUploadId = message.getMessageId();
                    }
                    message.setVersion(10);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    saveScrollPosition();
                    chatFragment.startPendingUploads();
                    return;
                }
                if (tag.getAction() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    handleOutgoingContact(message, holder);
                    saveScrollPosition();
                    return;
                }
                if (tag.getAction() == 4) {
                    markRead(message);
                    saveScrollPosition();
                    return;
                }
                if (tag.getAction() == 5) {
                    // Only a version 10 message is treated as an upload to withdraw here. Other
                    // versions use the shared cancelTransfer path.
                    if (message.getVersion() != 10) {
                        cancelTransfer(message);
                        saveScrollPosition();
                        return;
                    }
                    // drop a queued upload and stop it if it is the one running
                    MessengerMainActivity.uploadQueue.remove(Long.valueOf(message.getMessageId()));
                    // The running upload is stopped only when it is this message. A message that
                    // is only queued is just removed from the queue.
                    if (MessengerMainActivity.activeUploadId == message.getMessageId()) {
                        MessengerMainActivity.activeUploadId = 0L;
                        AppUtils.cancelCurrentUpload(context);
                    }
                    // Version 3 makes the next bind show retry if the message is restricted, or
                    // load its media otherwise. startPendingUploads then continues with whatever
                    // is still queued.
                    message.setVersion(3);
                    VivaAppManager.getInstance(context).updateMessage(message);
                    saveScrollPosition();
                    chatFragment.startPendingUploads();
                }
                return;
            }
            case 20: {
                Bundle extras = new Bundle();
                saveScrollPosition();
                if (tag.getAction() == 6) {
                    try {
                        String vCard = message.getBody();
                        try {
                            // The body may or may not be encoded for FrameCodec. Any failure while
                            // decoding, including a thrown Error, falls back to the raw body.
                            byte[] decodedData = FrameCodec.toBytes(vCard);
                            vCard = new String(decodedData, "UTF-8");
                        } catch (Throwable throwable) {
                            // not encoded, use the body as it is
                        }
                        // A vCard that fails to parse is only logged, and the tap has no other
                        // effect.
                        PluginInfo personOne = ContactSyncUtils.parseVCard(vCard);
                        chatFragment.bindMessage(personOne);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (tag.getAction() == 7) {
                    // In action 7 the tag text is the phone number the invitation SMS is sent to.
                    String number = tag.getText();
                    String app_url = context.getString(R.string.msg_use_link_x,
                            System.getProperty("line.separator") + "\r\n  http://m.messenger.example");
                    String text = context.getString(R.string.msg_inform_about_viva, app_url);
                    context.startActivity(IntentFactory.createSmsIntent(number, text));
                    return;
                }
                if (tag.getAction() == 8) {
                    if (!TextUtils.isEmpty(tag.getText())) {
                        // Non-empty tag text must be a decimal account id. Long.parseLong throws
                        // on anything else, and that is not caught here.
                        long account_id = Long.parseLong(tag.getText());
                        Intent intent = new Intent(context, ChatsActivity.class);
                        intent.putExtra("account_id", account_id);
                        context.startActivity(intent);
                        return;
                    }
                    // Without an account id, a single contact opens directly and several open a
                    // picker. A null or empty list makes the tap do nothing.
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
                                    MessengerAdapter.handleContactChange(MessengerAdapter.this, contactIdentifier);
                                }
                            });
                            builderSingle.show();
                        }
                    }
                    return;
                }
                // Action 1 opens the card for viewing. Action 2 opens it for adding and passes the
                // message id, and any other action opens it with no "type" extra.
                if (tag.getAction() == 1) {
                    extras.putString("type", "View");
                }
                if (tag.getAction() == 2) {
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
                context.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=YOUR_APP_ID")));
                return;
            case 42: {
                if (tag.getAction() == 1) {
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
                    // File messages also skip path resolution for paths on an external SD card.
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
                        // commit writes the path synchronously, so "mediapath" is already stored
                        // when the permission screen is started with request code 149.
                        chatFragment.startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                                .setData(Uri.parse(String.format("package:%s", context.getPackageName()))), 149);
                        return;
                    }
                    // The file is scanned first so a content uri is available for the open intent.
                    // The scan callback does not run on the main thread, which is why the failure
                    // toast is posted to the main looper.
                    MediaScannerConnection.scanFile(context, new String[]{path}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            try {
                                // From API 24 an apk is opened through getFileUriDefault instead
                                // of the uri the scanner returned.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    if (mime_type != null && mime_type.equals("application/vnd.android.package-archive")) {
                                        uri = AppUtils.getFileUriDefault(new File(scannedPath));
                                    }
                                }
                                getContext(MessengerAdapter.this).startActivity(IntentFactory.createOpenFileIntent(
                                        getContext(MessengerAdapter.this), uri,
                                        getConversationKey(MessengerAdapter.this), mime_type));
                            } catch (Exception e1) {
                                // Any failure to build or start the open intent shows the scanned
                                // path in a long toast.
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
                if (tag.getAction() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    handleOutgoingContact(message, holder);
                    saveScrollPosition();
                    return;
                }
                if (tag.getAction() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    loadMediaInto(message, holder);
                    return;
                }
                if (tag.getAction() == 4) {
                    markRead(message);
                    return;
                }
                if (tag.getAction() == 5) {
                    cancelTransfer(message);
                }
                return;
            }
            case 64: {
                if (tag.getAction() == 1) {
                    if (chatFragment.isModeEnabled(0)) {
                        return;
                    }
                    // A tap does nothing until the animation has been loaded into the holder.
                    if (holder.animation == null) {
                        return;
                    }
                    saveScrollPosition();
                    // A stopped animation hides the play overlay. It is set on the avatar and
                    // started if it is not the shown drawable. A running animation is stopped and
                    // the overlay is shown again.
                    if (!holder.animation.isRunning()) {
                        holder.speedContainer.setVisibility(View.GONE);
                        if (!holder.avatar.getDrawable().equals(holder.animation)) {
                            holder.avatar.setImageDrawable(holder.animation);
                            holder.animation.start();
                            return;
                        }
                        holder.animation.i();
                        return;
                    }
                    holder.animation.stop();
                    holder.animation.k(0);
                    holder.speedContainer.setVisibility(View.VISIBLE);
                    return;
                }
                if (tag.getAction() == 3) {
                    if (chatFragment.isModeEnabled(2)) {
                        return;
                    }
                    loadMediaInto(message, holder);
                    saveScrollPosition();
                    return;
                }
                if (tag.getAction() == 2) {
                    if (chatFragment.isModeEnabled(1)) {
                        return;
                    }
                    handleOutgoingContact(message, holder);
                    saveScrollPosition();
                    return;
                }
                if (tag.getAction() == 4) {
                    markRead(message);
                    saveScrollPosition();
                    return;
                }
                if (tag.getAction() == 5) {
                    cancelTransfer(message);
                    saveScrollPosition();
                }
                return;
            }
            default:
                return;
        }
    }
}
