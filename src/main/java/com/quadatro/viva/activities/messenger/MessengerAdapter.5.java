package com.quadatro.viva.activities.messenger;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.frolo.waveformseekbar.WaveformSeekBar;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.UserSession;

import app.data.ChatRepository;
import app.media.AudioPlayer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import cache.CallListModel;
import cache.MediaCache;

public class MessengerAdapter extends BaseAdapter
        implements View.OnClickListener, SensorEventListener {

    /** Id of the message that gets the "new messages" header. */
    public static long NO_ID = -1L;
    public static View lastLongPressedView = null;

    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;
    public Sensor proximitySensor;
    public Context context;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public int anchorIndex = 0;
    public long lastMessageId = -1L;
    public int count = 0;
    public ArrayList items;
    public ArrayList extraItems;
    public LayoutInflater inflater;
    public long playingId = -1L;
    public long pendingId = -1L;
    public AudioPlayer player;
    public int currentIndex = 0;
    public int lastOffset = 0;
    public Boolean autoScrollEnabled = false;
    public long lastUpdate;
    public boolean autoScroll = true;
    public boolean autoPlay, hasAudio, overlayVisible, groupExpanded;
    public String currentFilePath = "";
    public String senderName;
    public int avatarSize;
    public int iconWidth;
    public int pendingScrollPos = 0;
    public SimpleDateFormat timeFormat;
    public int gifPosition, lastIndex, viewType;
    public Timer progressTimer;
    public HashMap contactMap;
    public String chatTitle;
    public CallListModel mediaCache = new CallListModel();
    public MediaCache cache = new MediaCache();
    public HashMap audioDurations = new HashMap<>();
    public HashSet expandedIds = new HashSet<>();
    public Handler handler = new Handler();
    public Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            MessengerAdapter.getActivity(MessengerAdapter.this).hideOverlay();
            MessengerAdapter.this.overlayVisible = false;
        }
    };
    public HashMap animatingImages = new HashMap<>();
    public MessengerActivityBase activity;
    public long accountId;
    public ExpiryTask callbacks;

    public static class MessageRow {
        public int index;
        public String text;
        public Message2 message;
        public AudioMessageViewHolder holder;

        public MessageRow(Message2 message, AudioMessageViewHolder holder) {
            this.message = message;
            this.holder = holder;
        }

        public String getText() {
            return text;
        }

        public int getIndex() {
            return index;
        }

        public void setText(String text) {
            this.text = text;
        }

        public MessageRow withIndex(int index) {
            this.index = index;
            return this;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View chatView = convertView;
        List viewList = new ArrayList<>();
        AudioMessageViewHolder holder = new AudioMessageViewHolder();
        // Every entry in items must be a Message2, and type and direction decide the layout, so a
        // type change needs a matching inflate case below.
        Message2 message = (Message2) items.get(position);
        int type = message.getType2();
        if (convertView == null) {
            // These status and system types share the group_edit layout and are checked before
            // direction, so incoming and outgoing rows look the same.
            if (type == 30 || type == 58 || type == 45 || type == 48 || type == 59 || type == 66 || type == 51)
                chatView = inflater.inflate(R.layout.group_edit, parent, false);
            else if(message.getDirection()==0) {
                // Direction 0 gets the right-hand (sent) layouts and any other direction gets the
                // left-hand (received) ones. Each case collects in viewList the inner views that
                // also need the swipe listener.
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
                        // The same view is added twice, so it later gets the same touch listener
                        // set twice.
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
            // Each layout holds only some of these ids, so many holder fields stay null and every
            // later use has to check for null.
            if (chatView != null) {
                holder.chatIcon = (ImageView) chatView.findViewById(R.id.iv_message_status);
                holder.chatLayout = (Button) chatView.findViewById(R.id.b_view);
                holder.messageText = (TextView) chatView.findViewById(R.id.chat_message);
                holder.icons = (ImageView) chatView.findViewById(R.id.iv_chat_image);
                holder.mediaDate = (TextView) chatView.findViewById(R.id.tv_time);
                holder.progressBar = (ProgressBar) chatView.findViewById(R.id.progress);
                holder.nameText = (TextView) chatView.findViewById(R.id.chat_date);
                holder.forwardedLayout = (LinearLayout) chatView.findViewById(R.id.forwarded_container);
                holder.duration = (TextView) chatView.findViewById(R.id.g_name);
                holder.mediasize = (TextView) chatView.findViewById(R.id.g_description);
                holder.mediatitle = (TextView) chatView.findViewById(R.id.g_date);
                holder.cancel = (ImageView) chatView.findViewById(R.id.g_photo);
                holder.reupload = (Button) chatView.findViewById(R.id.g_accept);
                holder.addContact = (Button) chatView.findViewById(R.id.g_cancel);
                holder.groupHint = (TextView) chatView.findViewById(R.id.tv_members);
                holder.mediastatus = (ImageView) chatView.findViewById(R.id.iv_message_location);
                holder.textStatus = (TextView) chatView.findViewById(R.id.group_edit);
                holder.broadcast = (ImageView) chatView.findViewById(R.id.iv_broadcast_icon);
                holder.unreadCount = (TextView) chatView.findViewById(R.id.chat_unread);
                holder.playBackSpeed = (TextView) chatView.findViewById(R.id.textPlaybackSpeed);
                holder.progress = (ProgressBar) chatView.findViewById(R.id.pb_conv);
                holder.playaudio = (ImageButton) chatView.findViewById(R.id.play_audio);
                holder.pb = (SeekBar) chatView.findViewById(R.id.sb_audio);
                holder.liqiudWave = (WaveformSeekBar) chatView.findViewById(R.id.wave_sb_audio);
                holder.seekBarController = SeekBarController.create(chatView.getContext(), holder.pb, holder.liqiudWave);
                holder.start = (TextView) chatView.findViewById(R.id.tv_audioprogress);
                holder.cancel1 = (FrameLayout) chatView.findViewById(R.id.progress_frame);
                holder.btnCancel2 = (ImageView) chatView.findViewById(R.id.cancel_progress);
                holder.gvThumb1 = (FrameLayout) chatView.findViewById(R.id.frmVideoPlay);
                holder.video_icon2 = (ImageView) chatView.findViewById(R.id.vid_icon);
                holder.icBubbleThumb = (ImageView) chatView.findViewById(R.id.audio_thumb);
                holder.forwarded = (ImageView) chatView.findViewById(R.id.imgAboveMsgTxt);
                holder.mediaCount = (TextView) chatView.findViewById(R.id.tv_addcontact);
                holder.contentLayout = (ViewGroup) chatView.findViewById(R.id.contentLayout);
                holder.lyWebLink = (LinearLayout) chatView.findViewById(R.id.lyWebLink);
                holder.imgAboveWebLink = (ImageView) chatView.findViewById(R.id.imgAboveWebLink);
                holder.tvWebLink = (TextView) chatView.findViewById(R.id.tvWebLink);
                holder.lyChatsReply = (FrameLayout) chatView.findViewById(R.id.lyChatsReply);
                holder.quotedName = (TextView) chatView.findViewById(R.id.quoted_name);
                holder.quotedText = (TextView) chatView.findViewById(R.id.quoted_text);
                holder.quotedThumb = (ImageView) chatView.findViewById(R.id.quoted_thumb);
                holder.quotedColor = chatView.findViewById(R.id.quoted_color);
                holder.tvMessageGroupContact = (TextView) chatView.findViewById(R.id.tv_MessageContact);
                holder.chatimage = (ImageView) chatView.findViewById(R.id.ivVideoIcon);
                holder.tvChatMessage = (AppCompatTextView) chatView.findViewById(R.id.tvSecretTime);
                holder.iv_call_chat = (ImageView) chatView.findViewById(R.id.iv_call_chat);
                holder.tv_call_status_txt1 = (TextView) chatView.findViewById(R.id.tv_call_status_txt1);
                holder.tv_call_status_txt2 = (TextView) chatView.findViewById(R.id.tv_call_status_txt2);
                holder.call_layout = (LinearLayout) chatView.findViewById(R.id.call_layout);
                // The holder and the swipe view list are stored under separate tags so that a
                // recycled row can rebuild both without another findViewById pass.
                chatView.setTag(holder);
                chatView.setTag(R.id.inner_view_tag_id, viewList);
            }
        } else {
            // This assumes a recycled view came from this method with both tags set. The stored
            // list is copied into a fresh list rather than used directly.
            holder = (AudioMessageViewHolder) chatView.getTag();
            viewList.addAll((List) chatView.getTag(R.id.inner_view_tag_id));
        }
        // The bubble background is only replaced when RTL flipping is active and the layout
        // already has a background. Types 2 and 8 mirror automatically; every other type keeps a
        // fixed orientation.
        if (AppUtils.isTranslationSupported() && AppUtils.isRtlFlipEnabled() && holder.contentLayout != null && holder.contentLayout.getBackground() != null) {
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
                holder.contentLayout.setBackground(drawable);
        }
        // holder.position holds the message id, not the list index; the GIF and expiry checks
        // below compare against it.
        holder.from = position;
        holder.type = type;
        holder.position = message.getMessageId();
        if (holder.nameText != null) {
            holder.nameText.setVisibility(View.GONE);
            // The date header shows only for rows flagged with showDate 1 and never for state "1"
            // or "2" messages. It is hidden first so a recycled row does not keep an earlier
            // header.
            if(message.getShowDate()==1 && !message.getState().equals("1") && !message.getState().equals("2")) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(timeFormat.format(message.getCreatedAt()));
            }
        }
        // Types 30, 45, 48, 59, 66, 51 and 58 draw only the centred status text. The full bubble
        // setup in the final else branch is skipped for them.
        if (type == 30) {
            if(message.getDeliveryState()== 0) {
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.primaryLightColor));
            }else{
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.primaryColor));
            }
            holder.textStatus.setVisibility(View.VISIBLE);
            if(message.getDirection()==0) {
                // An outgoing body containing any digit is formatted as a transfer amount unless
                // ttl is -2, in which case the raw body is shown.
                if (message.getBody().matches(".*\\d+.*") && message.getTtl()!=-2L)
                    holder.textStatus.setText(context.getString(R.string.credit_transfer_sent,message.getBody(),this.senderName));
                else
                    holder.textStatus.setText(message.getBody());
            }
            else
                holder.textStatus.setText(context.getString(R.string.credit_transfer_received,message.getBody(),this.senderName));
        }else if (type == 45) {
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
                int size = AppUtils.dpToPx(context, 18.0F);
                // The three leading spaces give the ImageSpan a character to replace (index 0 to
                // 1). The other two stay as a gap before the text. The icon is 18dp square.
                Spannable span = new SpannableString("   "+message.getBody());
                Drawable d = context.getResources().getDrawable(R.drawable.ic_action_call_dark);
                d.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                holder.textStatus.setText(span);
                holder.textStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap only opens the group call screen when parentId is positive, and
                        // then this activity finishes.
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
            int size = AppUtils.dpToPx(context, 18.0F);
            String time = AppUtils.formatTime(context, message.getCreatedAt());
            // Same icon layout as the call row above: the first of three spaces becomes an 18dp
            // missed-call icon.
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
            // -1 means no GIF position was saved for this bind. A position is kept only when the
            // recycled GIF view was still animating this same message id.
            this.gifPosition = -1;
            if (holder.gifImageView != null) {
                if (holder.icons!=null)
                    holder.icons.setImageDrawable(null);
                if (!holder.gifImageView.isRecycled()) {
                    String animatingImageKey = AppUtils.toIdentityString(holder.gifImageView);
                    Long from = (Long) this.animatingImages.get(animatingImageKey);
                    if (from != null && from.longValue() == holder.position) {
                        if (holder.gifImageView.isRunning()) {
                            this.gifPosition = holder.gifImageView.getCurrentPosition();
                        }
                        this.animatingImages.remove(animatingImageKey);
                    }
                    // The GIF view is recycled and dropped on every bind, so a reused row never
                    // shows the previous message's animation.
                    holder.gifImageView.recycle();
                }
                holder.gifImageView = null;
            }
            // A thumbnail stored under photo_thumb by an earlier bind is recycled before the row
            // is reused.
            if (holder.icons != null && holder.icons.getTag(R.id.photo_thumb) != null) {
                AppUtils.recycleBitmap((Bitmap) holder.icons.getTag(R.id.photo_thumb));
            }
            int callType = message.getType2();
            // Call rows skip the forwarded label. groupExpanded ends up reflecting only the last
            // row bound, not any single message.
            if (callType != -101 && callType != -100) {
                if (message.getPriority() == 1) {
                    groupExpanded = true;
                    holder.forwardedLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.forwardedLayout.setVisibility(View.GONE);
                    groupExpanded = false;
                }
            }
            if (holder.lyChatsReply != null) {
                // Priority 2 marks a reply. The ReplyDetails is kept as the tag so the click
                // handler reads the details of the message currently bound to this recycled view.
                if (message.getPriority() == 2) {
                    holder.lyChatsReply.setVisibility(View.VISIBLE);
                    holder.lyChatsReply.setTag(message.getReplyDetails());
                    holder.lyChatsReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // While the activity has a message adapter, a tap on the quote acts
                            // like a tap on the row. Otherwise it scrolls to the quoted message,
                            // found by server id. Nothing happens if the details or the quoted
                            // message are missing.
                            if (MessengerAdapter.getActivity(MessengerAdapter.this).getMessageAdapter() != null) {
                                MessengerAdapter.onItemLongClick(MessengerAdapter.this, view);
                                return;
                            }
                            ReplyDetails replyDetails = (ReplyDetails) view.getTag();
                            if (replyDetails == null) {
                                return;
                            } else {
                                Message2 quotedMessage = ChatRepository.getInstance(MessengerAdapter.getContext(MessengerAdapter.this)).getMessageByExternalId(replyDetails.serverMsgId);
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
                    // The listener is cleared as well as hidden, so a recycled row cannot jump to
                    // an old quote.
                    holder.lyChatsReply.setVisibility(View.GONE);
                    holder.lyChatsReply.setOnClickListener(null);
                }
            }
            // Messages with both a sync time and an expiry time join the expiry cache. An incoming
            // message with no expiry time gets the current time stamped and saved the first time
            // it is bound, so its countdown starts when first displayed.
            if (message.getLastSync() > 0 && message.getExpiresAt() > 0) {
                this.cache.register(position, message);
                startTimer();

            } else if (message.getDirection() == 1 && message.getExpiresAt() == 0) {
                message.setExpiresAt(new Date().getTime());
                ChatRepository.getInstance(context).updateMessageDetails(message);
                this.cache.register(position, message);
                startTimer();
            }
            if (message.getDirection() == 0) {
                bindStatusIcon(message, holder);
            } else {
                updateExpiryTimer(message, holder);
            }
            chatView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returns true (consumes the long press) only when some other view was the
                    // last one long-pressed. Otherwise the press is passed on.
                    return (MessengerAdapter.lastLongPressedView == null || MessengerAdapter.lastLongPressedView == view) ? false : true;
                }
            });
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessengerAdapter.onItemLongClick(MessengerAdapter.this, view);
                }
            };
            if (holder.messageText != null) {
                holder.messageText.setOnClickListener(onClickListener);
            }
            chatView.setOnClickListener(onClickListener);
            if (message.getDirection() == 0) {
                // Outgoing rows only get an icon for state "1" or "2" and never have it cleared
                // here. Incoming rows always have it reset in the default case.
                if (message.getState().equals("1")) {
                    holder.mediaDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broadcast_icon,0,0,0);
                }else if(message.getState().equals("2")){
                    holder.mediaDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timed_icon,0,0,0);
                }
            }else{
                switch (message.getState()) {
                    case "4":
                        holder.mediaDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_autoreply_icon, 0, 0, 0);
                        break;
                    case "5":
                        holder.mediaDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forward_icon, 0, 0, 0);
                        break;
                    case "1":
                        holder.mediaDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broadcast_icon, 0, 0, 0);
                        break;
                    case "2":
                        holder.mediaDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timed_icon, 0, 0, 0);
                        break;
                    default:
                        holder.mediaDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }

                // The "new messages" header sits on the message whose id equals NO_ID. It counts
                // that row and all rows after it: with 10 items and the header at position 7,
                // unread is 3 and the plural text is used; at position 9 it is 1 and the singular
                // text is used.
                if (NO_ID == message.getMessageId() && holder.unreadCount != null) {
                    holder.unreadCount.setVisibility(View.VISIBLE);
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
            // Media rows record message id to list position in contactMap so transfer updates can
            // find their row.
            if (AppUtils.isMedia(type)) {
                this.contactMap.put(message.getMessageId(), position);
                // For version 4, incoming transfers use ttl, cast to int, as the progress maximum.
                // Version 2 is shown as complete at 100 of 100.
                if (message.getVersion() == 4) {
                    if (message.getDirection() == 1) {
                        holder.progressBar.setMax((int)message.getTtl());
                        cancelTransfer(message);
                    } else {
                        cancelUpload(message);
                    }
                } else if (message.getVersion() == 2) {
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(100);
                }
            }
            // Set after all bindings so every bubble row gets the pressed-state selector.
            chatView.setBackgroundResource(R.drawable.list_selector);
        }
        ViewGroup swipeContainer = holder.contentLayout;
        ViewGroup ly_time = (ViewGroup) chatView.findViewById(R.id.ly_time);
        // A fresh reply icon is created and added on every call, recycled rows included. It starts
        // hidden, is centred vertically, and the swipe listener reveals it. The cast requires the
        // row root to be a ViewGroup.
        ImageView replyIcon = new ImageView(chatView.getContext());
        replyIcon.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        replyIcon.setImageResource(R.drawable.ic_action_chat_reply);
        replyIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams iconParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        ((ViewGroup)chatView).addView(replyIcon, iconParams1);
        // The swipe listener is built for this message on each bind, so a recycled row never
        // swipes on behalf of the message it showed before.
        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(this, swipeContainer, replyIcon, ly_time, message, chatView);
        int state = message.getDeliveryState();
        int dir = message.getDirection();
        // Swipe-to-reply is disabled for delivery state 7 and for outgoing messages in state 0 or 6.
        boolean isSecret = state == 7;
        boolean isOutboxInProgress = dir == 0
                && (state == 0 || state == 6);
        // Listeners are cleared on the row and on every collected inner view. Otherwise a recycled
        // row would keep the swipe listener from an earlier, swipeable message.
        if (isSecret || isOutboxInProgress) {
            chatView.setOnTouchListener(null);
            for (View v : (List<View>) viewList) {
                if (v != null) {
                    v.setOnTouchListener(null);
                }
            }
        } else {
            // Swipe needs contentLayout to move. Layouts without it, such as the status rows, get
            // no touch listener.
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
        layoutReplyWidth(type, holder);
        return chatView;
    }

}
