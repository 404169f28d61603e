package com.quadatro.viva.activities.messenger;

import android.content.ContentValues;
import androidx.collection.LongSparseArray;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.carpooling.model.GlobalVar;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.balbale.BalbaleMainActivity;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.customcontrols.ImageViewHandleChangeVisibility;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.PermissionHelper;
import com.quadatro.viva.globaltools.TaggedLocation;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;

import app.media.AudioPlayer;
import app.data.ChatRepository;
import ezvcard.VCard;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;



public class FavoriteMsgAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	public ArrayList<ChatMessage> messages;
	/**
	 * Maps message id to bind position, filled for media rows in setupViewHolder.
	 */
	public HashMap positionsByMessageId = new HashMap();
	public Context context;
	public LayoutInflater inflater;
	public AudioPlayer audioPlayer;
	/**
	 * -1 means no message is playing.
	 */
	public long playingMessageId = -1L;
	public long pendingId = -1L;
	public long accountId;
	public FavoriteMsgActivity activity;
	public LongSparseArray<Long> downloadTimestamps = new LongSparseArray<>();
	public ContactInfo2 currentConversation;
	public int currentType;
	public Handler handler = new Handler();
	public int screenWidth;
	public int padding;
	public int timeWidth;
	public boolean flagPending = false;
	public boolean seekBlocked;
	/**
	 * The key is AppUtils.toIdentityString of a GIF drawable, and the value is the id of the
	 * message it plays.
	 */
	public HashMap playingPaths = new HashMap();
	public String pendingSearch = "";
	public int savedPlayPosition;
	public SimpleDateFormat dateFormat;
	public Handler retryHandler = new Handler();
	private final ArrayList<Target> pendingTargets = new ArrayList<>();

	/** context must be the FavoriteMsgActivity that shows the list, or the cast below throws. */
	public FavoriteMsgAdapter(Context context, ArrayList messages) {
		this.context = context;
		this.activity = (FavoriteMsgActivity) context;
		this.messages = messages;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
		accountId = GlobalVar.accountId;
		Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		this.screenWidth = size.x;
	}

	public Runnable resetSeekRunnable = new Runnable() {
		@Override
		public void run() {
			seekBlocked = false;
		}
	};

	@Override
	public FavoriteMsgViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		// Each holder keeps the format current at its creation, while setupViewHolder formats with
		// this adapter field.
		dateFormat = new java.text.SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
		View viewOfType = LayoutInflater.from(context)
				.inflate(R.layout.fav_msg_cell, viewGroup, false);
		FavoriteMsgAdapter.FavoriteMsgViewHolder viewHolder = new FavoriteMsgAdapter.FavoriteMsgViewHolder(viewOfType, dateFormat);
		return viewHolder;    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.setupViewHolder((FavoriteMsgAdapter.FavoriteMsgViewHolder) holder, position);
	}

	public final boolean isPlayerIdle() {
		return audioPlayer == null || audioPlayer.isPlayerNull();
	}

	public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The tag must be the message id as a Number, as set in bindAudioItem. A bar without
			// that tag would fail here.
			long messageId = ((Number) seekBar.getTag()).longValue();
			// User moves seek the player only when this bar belongs to the playing message. A
			// recycled bar that now shows a different message is pulled back to 0 so it cannot
			// show another message's progress.
			if (fromUser && !isPlayerIdle() && playingMessageId == messageId) {
				audioPlayer.seekTo(progress);
			} else if (playingMessageId != messageId) {//message changed
				seekBar.setProgress(0);
			}
		}
	};
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			FavoriteMsgAdapter.this.onLongClickView(view);
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};

	@Override
	public int getItemCount() {
		return messages.size();
	}

	@Override
	public int getItemViewType(int pos) {
		return getViewTypeFor(getMessageAt(pos));
	}

	@Override
	public void onClick(View v) {
	}

	public void setupViewHolder(final FavoriteMsgViewHolder holder, int position) {
		ArrayList<View> innerViewsToSetTag = new ArrayList<View>();
		ChatMessage message = messages.get(holder.getBindingAdapterPosition());

		int msgType = message.getType2();
		message.getDirection();
		View convertView = FavoriteMsgViewHolder.getConvertView(holder);
		// The bubble is inflated and attached only on a holder's first bind and then kept for
		// every later bind. Reuse therefore depends on RecyclerView recycling holders only within
		// the same value from getViewTypeFor, so a message type must map to a view type whose
		// messages share a bubble layout.
		if (convertView == null) {
			switch (msgType) {
				case 5:
				case 16:
					convertView = inflater.inflate(R.layout.media_left_bubble_layout, null, false);
					innerViewsToSetTag.add(convertView.findViewById(R.id.iv_chat_image));
					break;
				case 64:
					convertView = inflater.inflate(R.layout.media_left_bubble_layout, null, false);
					innerViewsToSetTag.add(convertView.findViewById(R.id.iv_chat_image));
					break;
				case 6:
				case 46:
					convertView = inflater.inflate(R.layout.media_left_audio_layout, null, false);
					break;

				case 7:
					convertView = inflater.inflate(R.layout.media_left_location_layout, null, false);
					innerViewsToSetTag.add(convertView.findViewById(R.id.iv_chat_image));
					break;
				case 42:
					convertView = inflater.inflate(R.layout.media_left_bubble_layout, null, false);
					innerViewsToSetTag.add(convertView.findViewById(R.id.iv_chat_image));
					break;
				case 26:
				case 27:
				case 51:
				case 66:
				case 100:
				case 101:
				case 105:
					convertView = inflater.inflate(R.layout.group_edit, null, false);

					break;
				case 20:
					convertView = inflater.inflate(R.layout.received_contact_chat, null, false);
					innerViewsToSetTag.add(convertView.findViewById(R.id.iv_chat_image));
					innerViewsToSetTag.add(convertView.findViewById(R.id.contentLayout));
					innerViewsToSetTag.add(convertView.findViewById(R.id.contentLayout));
					break;
				default:
					convertView = inflater.inflate(R.layout.received_text_chat, null, false);
					innerViewsToSetTag.add(convertView.findViewById(R.id.chat_message));
					break;
			}
			FavoriteMsgViewHolder.setConvertView(holder, convertView);
			holder.contentsLayout.addView(FavoriteMsgViewHolder.getConvertView(holder));
			// This listener is set only once, when the bubble is inflated, so it reads the binding
			// position at click time rather than capturing a message. A negative position means
			// the holder is no longer bound, and the click is ignored.
			View.OnClickListener transparentViewListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (holder.getBindingAdapterPosition() < 0) {
						return;
					}
					ChatMessage message = FavoriteMsgAdapter.this.messages.get(holder.getBindingAdapterPosition());
					if (message == null) {
						return;
					}
					ContactInfo2 conv = ContactSyncUtils.loadContact(FavoriteMsgAdapter.this.context, message.getConversationId());
					if (conv == null) {
						return;
					}
					Intent messengerChatIntent;
					if (conv.isGroup()) {
						messengerChatIntent = new Intent(FavoriteMsgAdapter.this.context, GroupsActivity.class);
					} else {
						messengerChatIntent = new Intent(FavoriteMsgAdapter.this.context, ChatsActivity.class);

					}
					messengerChatIntent.putExtra("InDirect", true);
					messengerChatIntent.putExtra("favMsgId", message.getMessageId());
					// The conversation id travels under the "account_id" key, and favMsgId tells
					// the opened chat which message to bring up.
					messengerChatIntent.putExtra("account_id", message.getConversationId());

					FavoriteMsgAdapter.this.context.startActivity(messengerChatIntent);

				}
			};
			FavoriteMsgViewHolder.getTransparentView(holder).setOnClickListener(transparentViewListener);
		}

		holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_message_status);
		holder.actionButton = (Button) convertView.findViewById(R.id.b_view);
		holder.messageText = (TextView) convertView.findViewById(R.id.chat_message);
		holder.chatImage = (ImageView) convertView.findViewById(R.id.iv_chat_image);
		holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
		holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.progress);
		FavoriteMsgViewHolder.setDateView(holder, ((TextView) convertView.findViewById(R.id.tvdateFav)));
		holder.senderView = (TextView) convertView.findViewById(R.id.chat_sender);
		holder.forwardedContainer = (LinearLayout) convertView.findViewById(R.id.forwarded_container);
		FavoriteMsgViewHolder.setNameView(holder, ((TextView) holder.itemView.findViewById(R.id.tvNameFav)));
		holder.groupEditView = (TextView) convertView.findViewById(R.id.group_edit);
		holder.unreadView = (TextView) convertView.findViewById(R.id.chat_unread);
		holder.audioProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_conv);
		holder.playAudioButton = (ImageButton) convertView.findViewById(R.id.play_audio);
		holder.audioSeekBar = (SeekBar) convertView.findViewById(R.id.sb_audio);
		holder.audioTimeView = (TextView) convertView.findViewById(R.id.tv_audioprogress);
		holder.progressFrame = (FrameLayout) convertView.findViewById(R.id.progress_frame);
		holder.cancelProgressView = (ImageView) convertView.findViewById(R.id.cancel_progress);
		holder.frameVideoPlay = (FrameLayout) convertView.findViewById(R.id.frmVideoPlay);
		holder.videoIcon = (ImageView) convertView.findViewById(R.id.vid_icon);
		// The date label lives in the outer cell, so this lookup through itemView replaces the one
		// made in the bubble above.
		FavoriteMsgViewHolder.setDateView(holder, ((TextView) holder.itemView.findViewById(R.id.tvdateFav)));
		holder.audioThumb = (ImageView) convertView.findViewById(R.id.audio_thumb);
		holder.aboveMsgImage = (ImageView) convertView.findViewById(R.id.imgAboveMsgTxt);
		holder.addContactButton = (TextView) convertView.findViewById(R.id.tv_addcontact);
		holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.contentLayout);
		holder.webLinkContainer = (LinearLayout) convertView.findViewById(R.id.lyWebLink);
		holder.webLinkImage = (ImageView) convertView.findViewById(R.id.imgAboveWebLink);
		holder.webLinkText = (TextView) convertView.findViewById(R.id.tvWebLink);
		holder.replyContainer = (FrameLayout) convertView.findViewById(R.id.lyChatsReply);
		holder.replySender = (TextView) convertView.findViewById(R.id.quoted_name);
		holder.replyText = (TextView) convertView.findViewById(R.id.quoted_text);
		holder.replyThumb = (ImageView) convertView.findViewById(R.id.quoted_thumb);
		holder.replyColor = convertView.findViewById(R.id.quoted_color);
		holder.contactNameView = (TextView) convertView.findViewById(R.id.tv_MessageContact);
		holder.videoIconView = (ImageView) convertView.findViewById(R.id.ivVideoIcon);
		convertView.setTag(holder);

		// The list is filled only when the bubble is inflated, so on later binds an empty list is
		// stored under this tag.
		convertView.setTag(R.id.inner_view_tag_id, innerViewsToSetTag);
		// The position is captured here for shouldShowTime and the link preview requests of this
		// bind.
		holder.adapterPosition = holder.getBindingAdapterPosition();
		holder.messageType = msgType;
		holder.messageId = message.getMessageId();

		FavoriteMsgViewHolder.getDateView(holder).setVisibility(View.GONE);
		message.setDisplayFlag(1);
		FavoriteMsgViewHolder.getDateView(holder).setVisibility(View.VISIBLE);
		FavoriteMsgViewHolder.getDateView(holder).setText(dateFormat.format(message.getCreatedAt()) + " \u276F");

		String url = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain() + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + message.getConversationId() + "&CLIENT_ID=" + UserSession.getClientId(context) + "&t=" + BalbaleMainActivity.avatarVersion;
		Picasso.get().load(url)
				.placeholder(R.drawable.avatar_contact)
				.error(R.drawable.avatar_contact)
				.fit().into(holder.profileImage);

		// Reset on every bind so that a position saved for another message never carries over.
		// loadGifAnimation, reached through bindMessage below, resumes a GIF only when this is 0
		// or more, so this cleanup must run before bindMessage.
		savedPlayPosition = -1;
		if (holder.gifDrawable != null) {
			if (holder.chatImage != null) {
				holder.chatImage.setImageDrawable(null);
			}
			if (!holder.gifDrawable.isRecycled()) {
				String gifKey = AppUtils.toIdentityString(holder.gifDrawable);
				Long gifMessageId = (Long) playingPaths.get(gifKey);
				// The position is kept only when the recycled holder's GIF was registered in
				// playingPaths for this same message id. A GIF from a different message is
				// released without being resumed.
				if (gifMessageId != null && gifMessageId.longValue() == holder.messageId) {
					if (holder.gifDrawable.isRunning()) {
						savedPlayPosition = holder.gifDrawable.getCurrentPosition();
					}
					playingPaths.remove(gifKey);
				}
				holder.gifDrawable.recycle();
			}
			// loadGifAnimation leaves this null when the new drawable cannot be built, so clearing
			// it here keeps a stale GIF from being reused.
			holder.gifDrawable = null;
		}
		if (holder.chatImage != null && holder.chatImage.getTag(R.id.photo_thumb) != null) {
			AppUtils.recycleBitmap((Bitmap) holder.chatImage.getTag(R.id.photo_thumb));
		}

		// Priority 1 marks a forwarded message and priority 2 a reply. The reply container's tag
		// holds the ReplyDetails.
		if (message.getPriority() == 1) {
			holder.forwardedContainer.setVisibility(View.VISIBLE);

		} else {
			holder.forwardedContainer.setVisibility(View.GONE);
		}


		if (holder.replyContainer != null) {
			if (message.getPriority() == 2) {
				holder.replyContainer.setVisibility(View.VISIBLE);
				holder.replyContainer.setTag(message.getReplyDetails());
				bindReply(message, holder);

			} else {
				holder.replyContainer.setVisibility(View.GONE);
			}
		}

		bindMessage(message, holder);

		// For outgoing rows only states "1" and "2" set an icon. Incoming rows also map "4" and
		// "5", and every other state clears the icon.
		if (message.getDirection() == 0) {
			if (message.getState().equals("1")) {
				holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broadcast_icon, 0, 0, 0);
			} else if (message.getState().equals("2")) {
				holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timed_icon, 0, 0, 0);
			}
		} else {
			switch (message.getState()) {
				case "1":
					holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broadcast_icon, 0, 0, 0);

					break;
				case "2":
					holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timed_icon, 0, 0, 0);

					break;
				case "4":
					holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_autoreply_icon, 0, 0, 0);
					break;
				case "5":
					holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forward_icon, 0, 0, 0);
					break;

				default:
					holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		if (AppUtils.isMediaType(msgType)) {
			// This records the bind position by message id for media rows only.
			positionsByMessageId.put(message.getMessageId(), position);
			// Version 4 republishes transfer progress: download progress for incoming messages
			// (direction 1) and upload progress for outgoing ones. Version 2 shows a full bar.
			// getTtl serves as the download bar's maximum here.
			if (message.getVersion() == 4) {
				if (message.getDirection() == 1) {
					holder.downloadProgress.setMax((int) message.getTtl());
					republishDownloadProgress(message);

				} else {
					republishUploadProgress(message);

				}
			} else if (message.getVersion() == 2) {
				holder.downloadProgress.setMax(100);
				holder.downloadProgress.setProgress(100);
			}
		}
	}

	public final void onLongClickView(View v) {

	}

	public void bindMessage(ChatMessage message, FavoriteMsgViewHolder holder) {
		if (holder != null) {
			// Delivery state 7 dims the text to 0x60 alpha black, which is 96/255, or about 38%
			// opacity.
			if (message.getDeliveryState() != 7) {
				if (holder.messageText != null) {

					holder.messageText.setTextColor(Color.BLACK);
				}

			} else {
				if (holder.messageText != null) {

					holder.messageText.setTextColor(Color.parseColor("#60000000"));
				}

			}
			bindItem(message, holder);
		}
	}

	public final void bindItem(ChatMessage message, FavoriteMsgViewHolder holder) {
		if (message.getDirection() == 0) {//outgoing
			FavoriteMsgViewHolder.getNameView(holder).setText("ME \u27A4 " + getSenderName(message.getConversationId()));
		} else if (message.getDirection() == 1) {//incoming
			FavoriteMsgViewHolder.getNameView(holder).setText(getSenderName(message.getConversationId()) + " \u27A4 " + "ME");
		}

		// The type groups here must match the bubble layouts chosen in setupViewHolder, because
		// each bind method looks up views that exist only in its own layout.
		switch (message.getType2()) {
			case 5:
			case 16:
			case 42:
			case 64:
				bindMediaItem(message, holder);
				break;
			case 20:
				bindContactItem(message, holder);
				break;
			case 7:
				bindLocationItem(message, holder);

				break;
			case 6:
			case 46:
				bindAudioItem(message, holder);
				break;
			default:
				bindTextItem(message, holder);
				break;
		}

	}

	public final void bindLocationItem(ChatMessage message, FavoriteMsgViewHolder holder) {

		String time = AppUtils.formatTime(context, message.getCreatedAt());
		File file = message.getThumbnailFile(context);
		Picasso.get().load(file)
				.tag(MessengerMainActivity.chatImageTag)

				.placeholder(R.drawable.location_thumb)
				.networkPolicy(NetworkPolicy.OFFLINE)
				.into(holder.chatImage);
		// When the thumbnail file is missing, a broadcast with message_type 28 is handed to
		// shareLocation.
		if (!file.exists()) {
			Intent intent = new Intent(context.getString(R.string.broadcast_action));
			intent.putExtra("message_type", 28);
			intent.putExtra("account_id", accountId);
			AppUtils.shareLocation(context, message, intent);
		}

		holder.chatImage.setVisibility(View.VISIBLE);
		// The body is "latitude,longitude" with an optional third caption field. The caption is
		// shown only when exactly three fields are present.
		String[] fields = message.getBody().split(",");
		holder.chatImage.setContentDescription(message.getBody());
		holder.chatImage.setOnLongClickListener(longClickListener);
		if (fields.length == 3) {

			holder.messageText.setVisibility(View.VISIBLE);
			MentionHelper.setGroupsText(context, holder.messageText, fields[2]);

		} else {
			holder.messageText.setVisibility(View.GONE);
		}

		if (message.getState().equals("0") && !shouldShowTime(holder.adapterPosition, message)) {
			holder.timeView.setVisibility(View.GONE);
		} else {
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(time.concat("  "));
		}
	}

	public final void bindAudioItem(ChatMessage message, FavoriteMsgViewHolder holder) {
		holder.downloadProgress.setVisibility(View.GONE);
		holder.cancelProgressView.setVisibility(View.GONE);
		holder.downloadProgress.setIndeterminate(false);
		holder.playAudioButton.setVisibility(View.GONE);
		// Every touch on the bar is consumed, so it cannot be dragged. Its progress is set only
		// from code, through updateAudioProgress.
		holder.audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		currentConversation = ContactSyncUtils.loadContact(context, message.getConversationId());
		activity.selectedMessage = currentConversation;
		// Voice messages (6) show an avatar in place of the audio thumbnail. The image request
		// uses the parent id. Other audio types show the audio thumbnail.
		if (message.getType2() == 6) {
			if (currentType != 6 && activity.selectedMessage != null) {
				String url = activity.serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + message.getParentId() + "&CLIENT_ID=" + UserSession.getClientId(context) + "&t=" + activity.selectedMessage.thumbKey;
				Picasso.get().load(url)
						.tag(MessengerMainActivity.chatImageTag)
						.placeholder(R.drawable.contact)
						.error(R.drawable.contact)
						.into(holder.chatImage);
				holder.audioThumb.setVisibility(View.GONE);
				holder.chatImage.setVisibility(View.VISIBLE);
			} else {
				Picasso.get().load(R.drawable.contact)
						.into(holder.chatImage);
				holder.audioThumb.setVisibility(View.GONE);
				holder.chatImage.setVisibility(View.VISIBLE);
			}
		} else {
			holder.audioThumb.setVisibility(View.VISIBLE);
			holder.chatImage.setVisibility(View.GONE);
		}
		String time = AppUtils.formatTime(context, message.getCreatedAt());
		new ActionTag(message, holder)
				.withActionType(4);
		if (message.getVersion() != 2) {
			holder.audioSeekBar.setProgress(0);
			holder.audioSeekBar.setEnabled(false);
			holder.playAudioButton.setImageResource(R.drawable.inline_audio_play);
		}
		String duration = "";
		// getSequence holds the duration in milliseconds. The formatted string is also kept as the
		// view's tag so updateAudioProgress can restore it.
		if (message.getSequence() > 0) {
			duration = formatDuration(message.getSequence());
			holder.audioTimeView.setText(duration);
			holder.audioTimeView.setTag(duration);
		} else {
			holder.audioTimeView.setText("");
			holder.audioTimeView.setTag("");
		}
		ActionTag actionTag;
		switch (message.getVersion()) {
			case 1:
				holder.playAudioButton.setVisibility(View.VISIBLE);
				actionTag = new ActionTag(message, holder)
						.withActionType(2);
				holder.playAudioButton.setTag(actionTag);
				if (message.getType2() == 6) {
					holder.playAudioButton.setImageResource(R.drawable.inline_audio_play);
				} else {
					holder.playAudioButton.setImageResource(R.drawable.inline_audio_download);
					long audioFileSize = message.getTtl();
					String audioFileText = "";
					if (audioFileSize > 0) {
						audioFileText = android.text.format.Formatter.formatFileSize(context, audioFileSize);
					}
					holder.audioTimeView.setText(audioFileText);
				}
				AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
				break;
			case 4:
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.cancelProgressView.setVisibility(View.VISIBLE);
				republishDownloadProgress(message);
				break;
			case 3:
			case 5:
				if (shouldDownload(message)) {
					holder.downloadProgress.setVisibility(View.GONE);
					holder.playAudioButton.setVisibility(View.VISIBLE);

					actionTag = new ActionTag(message, holder)
							.withActionType(2);
					holder.playAudioButton.setTag(actionTag);
					if (message.getType2() == 6) {
						holder.playAudioButton.setImageResource(R.drawable.inline_audio_play);


					} else {
						holder.playAudioButton.setImageResource(R.drawable.inline_audio_download);
						long audioFileSize = message.getTtl();
						String audioFileText = "";
						if (audioFileSize > 0) {
							audioFileText = android.text.format.Formatter.formatFileSize(context, audioFileSize);
						}
						holder.audioTimeView.setText(audioFileText);
					}
					AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
				} else {
					bindDefault(message, holder);
				}
				break;
			default:
				holder.audioSeekBar.setEnabled(true);
				holder.audioSeekBar.setOnSeekBarChangeListener(seekListener);
				holder.audioSeekBar.setTag(Long.valueOf(message.getMessageId()));
				holder.playAudioButton.setVisibility(View.VISIBLE);
				// When no stored duration exists, the file is probed with MediaPlayer on the
				// binding thread. The result is written back through updateMediaDuration so that
				// later binds take the getSequence path and skip the probe.
				if (TextUtils.isEmpty(duration)) {
					long sequence = getDurationMs(message.getBody(), message.getType2());
					if (sequence > 0) {
						duration = formatDuration(sequence);

						message.setSequence(sequence);

						ChatRepository chatRepo = ChatRepository.getInstance(context);
						chatRepo.updateMediaDuration(message);

					}
				}
				// Only the row of the message that is currently playing reflects live player
				// state. Every other row shows its full duration and the play icon.
				if (playingMessageId == message.getMessageId()) {
					holder.audioTimeView.setTag(duration);
					updateAudioProgress(holder);
				} else {
					holder.audioSeekBar.setProgress(0);
					holder.playAudioButton.setImageResource(R.drawable.inline_audio_play);
					holder.audioTimeView.setText(duration);
					holder.audioTimeView.setTag(duration);
				}

				actionTag = new ActionTag(message, holder)
						.withActionType(1);
				holder.playAudioButton.setTag(actionTag);

				holder.playAudioButton.setContentDescription(message.getBody());
				break;

		}
		AppUtils.flipForRtl(holder.playAudioButton);
		if (message.getState().equals("0") && !shouldShowTime(holder.adapterPosition, message)) {
			holder.timeView.setVisibility(View.GONE);
		} else {
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(time.concat("  "));
		}
	}



	/**
	 * A download the network cut (version 5) resumes while online without roaming, as in the chat.
	 */
	public final void bindDefault(ChatMessage message, FavoriteMsgViewHolder holder) {
		AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
	}

	public final void bindMediaItem(ChatMessage message, FavoriteMsgViewHolder holder) {
		ActionTag actionTag;
		holder.actionButton.setVisibility(View.GONE);
		holder.progressFrame.setVisibility(View.GONE);
		holder.downloadProgress.setVisibility(View.GONE);
		holder.cancelProgressView.setVisibility(View.GONE);
		holder.frameVideoPlay.setVisibility(View.GONE);
		holder.videoIconView.setVisibility(View.GONE);

		loadThumbnail(message, holder);
		boolean showPlay = false;
		switch (message.getType2()) {
			case 16:
				holder.messageText.setVisibility(View.GONE);
				holder.videoIcon.setImageResource(R.drawable.exo_play);
				showPlay = true;
				holder.videoIconView.setVisibility(View.VISIBLE);
				break;
			case 42:
				holder.messageText.setVisibility(View.VISIBLE);
				// The displayed name is the last path segment of the part before the first
				// backslash.
				String fileName = message.getBody().split("[\\\\]")[0];
				File file = new File(fileName);
				fileName = file.getName();
				MentionHelper.setGroupsText(context, holder.messageText, fileName);
				break;
			case 64:
				holder.messageText.setVisibility(View.GONE);
				holder.videoIcon.setImageResource(R.drawable.ic_gif_thumb);
				showPlay = true;
				loadGifAnimation(message, holder);
				break;
			default:

				holder.messageText.setVisibility(View.GONE);
				break;
		}


		String time = AppUtils.formatTime(context, message.getCreatedAt());
		actionTag = new ActionTag(message, holder);
		holder.actionButton.setTag(actionTag);
		holder.chatImage.setTag(actionTag);
		holder.chatImage.setVisibility(View.VISIBLE);
		holder.chatImage.setClickable(false);
		holder.chatImage.setOnLongClickListener(longClickListener);
		holder.actionButton.setContentDescription(message.getBody());
		actionTag = new ActionTag(message, holder)
				.withActionType(4);
		holder.cancelProgressView.setTag(actionTag);

		switch (message.getVersion()) {
			case 4:
				holder.actionButton.setVisibility(View.GONE);
				holder.progressFrame.setVisibility(View.VISIBLE);
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.cancelProgressView.setVisibility(View.VISIBLE);
				republishDownloadProgress(message);
				break;
			case 3:
			case 5:

				if (shouldDownload(message)) {
					holder.downloadProgress.setVisibility(View.GONE);
					holder.progressFrame.setVisibility(View.VISIBLE);
					holder.actionButton.setVisibility(View.VISIBLE);

					actionTag = new ActionTag(message, holder)
							.withActionType(2);
					holder.actionButton.setTag(actionTag);
					long documentFileSize = message.getTtl();
					String size = "";
					if (documentFileSize > 0) {
						size = android.text.format.Formatter.formatFileSize(context, documentFileSize);
						holder.actionButton.setTextSize(14);
					}
					holder.actionButton.setText(size);
					holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_download, 0, 0, 0);
				} else {
					bindDefault(message, holder);
				}

				break;
			case 1:
				holder.downloadProgress.setVisibility(View.GONE);
				holder.progressFrame.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.VISIBLE);

				actionTag = new ActionTag(message, holder)
						.withActionType(2);
				holder.actionButton.setTag(actionTag);
				long documentFileSize = message.getTtl();
				String size = "";
				if (documentFileSize > 0) {
					size = android.text.format.Formatter.formatFileSize(context, documentFileSize);
					holder.actionButton.setTextSize(14);
				}
				holder.actionButton.setText(size);
				holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_download, 0, 0, 0);
				AppUtils.autoDownloadMedia(context.getApplicationContext(), message);
				break;
			case 2:
				holder.progressFrame.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.GONE);
				holder.chatImage.setContentDescription(message.getBody());
				holder.chatImage.setClickable(true);
				actionTag = new ActionTag(message, holder)
						.withActionType(1);
				holder.chatImage.setTag(actionTag);

				// The play overlay appears only for videos and GIFs once their media is available
				// (version 2).
				if (showPlay) {
					holder.frameVideoPlay.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}


		// A non-empty contacts JSON value is shown as the caption and overrides the visibility set
		// by the type switch.
		if (!TextUtils.isEmpty(message.getContactsJson())) {
			holder.messageText.setVisibility(View.VISIBLE);
			MentionHelper.setGroupsText(context, holder.messageText, EmojiUtils.getSpannable(context, message.getContactsJson()));

		}
		if (message.getState().equals("0") && !shouldShowTime(holder.adapterPosition, message)) {
			holder.timeView.setVisibility(View.GONE);
		} else {
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(time.concat("  "));
		}
	}


	public final void loadGifAnimation(ChatMessage message, final FavoriteMsgViewHolder holder) {

		if (message == null || holder == null) {
			return;
		}

		int messageType = message.getType2();
		if (messageType != 64) {
			return;
		}

		int version = message.getVersion();
		// Only a GIF that is available (version 2) and readable from storage is decoded. Every
		// other case keeps the static thumbnail.
		if (version != 2) {
			return;
		}

		if (!PermissionHelper.canAccessStorage(context)) {
			return;
		}

		String path = message.getBody();
		if (TextUtils.isEmpty(path)) {
			return;
		}

		String[] tokens = path.split("[\\\\]");
		if (tokens.length > 1) {
			path = tokens[0];
		}

		File storageRoot = Environment.getExternalStorageDirectory();
		String storagePath = storageRoot.getAbsolutePath();
		// A path that is not already under external storage is resolved for type 64. If that
		// throws, the path is used as it is.
		if (!path.contains(storagePath)) {
			try {
				VivaAppManager appManager = VivaAppManager.getInstance(context);
				path = appManager.getPathForType(path, 64);
			} catch (IOException unused) {
			}
		}

		try {
			holder.gifDrawable = new pl.droidsonroids.gif.GifDrawable(path);
			holder.gifDrawable.setLoopCount(3);
			holder.gifDrawable.stop();
			holder.gifDrawable.seekToFrame(0);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		if (holder.gifDrawable != null) {
			holder.gifDrawable.addAnimationListener(new pl.droidsonroids.gif.AnimationListener() {
				@Override
				public void onAnimationCompleted(int state) {
					if (state == 2) {
						holder.gifDrawable.stop();
						holder.gifDrawable.seekToFrame(0);
						holder.frameVideoPlay.setVisibility(View.VISIBLE);
					}
				}
			});

			int savedPosition = savedPlayPosition;
			// A GIF that was playing before this rebind is resumed at its saved position.
			// Otherwise it stays stopped behind the play overlay.
			if (savedPosition >= 0) {
				holder.gifDrawable.seekTo(savedPosition);
				holder.chatImage.setImageDrawable(holder.gifDrawable);
				holder.frameVideoPlay.setVisibility(View.GONE);
				holder.gifDrawable.start();
			}
		}
	}

	public final void loadThumbnail(ChatMessage message, FavoriteMsgViewHolder holder) {
		// Documents show a file-type icon and never request a thumbnail.
		if (message.getType2() == 42) {
			String fileName = message.getBody().split("[\\\\]")[0];
			String namespace = AppUtils.getFileExtension(fileName);
			int iconRes = AppUtils.getDocumentIconRes(namespace);
			holder.chatImage.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.chatImage.setImageResource(iconRes);
			return;
		}

		// The cached thumbnail is tried first, then the full image file. If neither exists, a
		// preview bitmap, then a cached media file at 256 x 180 dp, then the app icon is shown.
		File chatImage = AppUtils.getImageFileForCache(context, message.getBody(), message.getType2());
		boolean exists = chatImage != null && chatImage.exists() && chatImage.length() > 0;
		if (!exists) {
			chatImage = AppUtils.getImageFile(context, message.getBody(), message.getType2());
			exists = chatImage != null && chatImage.exists() && chatImage.length() > 0;
		}

		if (exists) {
			Picasso.get().load(chatImage)
					.tag(MessengerMainActivity.chatImageTag)
					.placeholder(R.drawable.holder_thumb)
					.into(holder.chatImage);

			return;
		}

		Bitmap residualPreview = AppUtils.loadPreviewBitmap(context, message);
		if (residualPreview != null) {
			holder.chatImage.setImageBitmap(residualPreview);
		} else {
			File fallbackPreview = AppUtils.getCachedMediaFile(context, message.getBody(), message.getType2());
			if (fallbackPreview != null && fallbackPreview.exists() && fallbackPreview.length() > 0) {
				Picasso.get().load(fallbackPreview)
						.tag(MessengerMainActivity.chatImageTag)
						.placeholder(R.drawable.holder_thumb)
						.resize(AppUtils.dpToPx(context, 256.0F), AppUtils.dpToPx(context, 180.0F))
						.centerCrop()
						.into(holder.chatImage);
			} else {
				holder.chatImage.setImageResource(R.drawable.icon);
			}
		}

		// Only incoming messages (direction 1) request a thumbnail from the server.
		if (message.getDirection() != 1) {
			return;
		}

		// a thumbnail is requested again at most every 30 seconds per message
		long nextAllowed = downloadTimestamps.get(message.getMessageId(), 0L)
				+ TimeUnit.SECONDS.toMillis(30);
		long now = new Date().getTime();
		if (now < nextAllowed) {
			return;
		}

		String body = message.getBody();
		long parentId = message.getParentId();
		// The body holds a path, optionally followed by a backslash and an id. For "clip.mp4\123",
		// the name is "clip.mp4" and the sender id is "123". With no backslash part, the parent id
		// is used instead.
		String[] parts = body.split("[\\\\]");
		String thumbName = parts[0];
		String id = "" + parentId;
		if (parts.length > 1) {
			id = parts[1];
		}
		thumbName = AppUtils.replaceFileExtension(thumbName, "jpg");
		String url = activity.serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=M&TERMINAL_SERIAL=" + UserSession.getTerminalSerial(context) + "&REQUESTED=thumb-" + Uri.encode(thumbName) + "&SENDER_ID=" + id + "&CLIENT_ID=" + UserSession.getClientId(context);
		String targetFileName = AppUtils.getFileNameFromPath(message.getBody());
		targetFileName = AppUtils.replaceFileExtension(targetFileName, "jpg");
		// The time is recorded before the request starts, so a failed request is also not repeated
		// within the 30 second window.
		downloadTimestamps.put(message.getMessageId(), new Date().getTime());

		ImageSaveTarget saveTarget = new ImageSaveTarget(targetFileName);
		pendingTargets.add(saveTarget);
		Picasso.get().load(url)
				.tag(MessengerMainActivity.chatImageTag)
				.into(saveTarget);
	}

	public final void bindTextItem(ChatMessage message, FavoriteMsgViewHolder holder) {

		holder.messageText.setVisibility(View.VISIBLE);

		String time = AppUtils.formatTime(context, message.getCreatedAt());
		int timeTextWidth = (int) holder.timeView.getPaint().measureText(time);

		int totalContentWidth = timeTextWidth + 5 + timeWidth;

		// For example, with a 1080 px screen, a measured time of 60 px, a timeWidth of 20 and a
		// padding of 32, the limit is 1080 - (60 + 5 + 20) - 32 - 15 = 948 px.
		int widthRemaining = screenWidth - (totalContentWidth) - padding - 15;
		holder.messageText.setMaxWidth(widthRemaining);
		MentionHelper.setGroupsText(context, holder.messageText, EmojiUtils.getSpannable(context, message.getBody()));

		message.getType2();
		holder.messageText.requestLayout();

		if (message.getState().equals("0") && !shouldShowTime(holder.adapterPosition, message)) {
			holder.timeView.setVisibility(View.GONE);
		} else {
			holder.timeView.setVisibility(View.VISIBLE);

			holder.timeView.setText(time.concat("  "));
		}
		// This must run after the text is set above, because it reads that text back and may
		// replace it with the text minus the link.
		applyLinkPreview(holder);
		BalbaleHelper.expandText(holder.messageText, 1024, !BalbaleHelper.isTextExpanded(holder.messageText));
	}


	public final void applyLinkPreview(final FavoriteMsgAdapter.FavoriteMsgViewHolder viewHolder) {
		if (viewHolder.aboveMsgImage != null) {
			Picasso.get().cancelRequest(viewHolder.aboveMsgImage);
		}
		if (viewHolder.webLinkImage != null) {
			Picasso.get().cancelRequest(viewHolder.webLinkImage);
		}
		String fullText = viewHolder.messageText.getText().toString();
		final String link = LinkPreview.extractUrl(fullText);
		final ImageViewHandleChangeVisibility image = (ImageViewHandleChangeVisibility) viewHolder.aboveMsgImage;
		if (TextUtils.isEmpty(link)) {
			image.setOnVisibilityChangedListener(null);
			viewHolder.aboveMsgImage.setVisibility(View.GONE);
			viewHolder.webLinkContainer.setVisibility(View.GONE);
		} else {
			View.OnClickListener linkClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = link;
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(browserIntent);
				}
			};
			// A message that is nothing but the link shows the preview above the text and keeps
			// the text as it is. Otherwise the link moves to its own row and is removed from the
			// text.
			if (link.equals(fullText.trim())) {//just show image on top of message text
				image.setOnVisibilityChangedListener(visibility -> onLinkVisibilityChanged(viewHolder, image, visibility));
				viewHolder.webLinkContainer.setVisibility(View.GONE);
				LinkPreview.create(context).setPreview(viewHolder.adapterPosition, link, viewHolder.aboveMsgImage);
			} else {//text
				image.setOnVisibilityChangedListener(null);
				viewHolder.aboveMsgImage.setVisibility(View.GONE);
				viewHolder.webLinkContainer.setVisibility(View.VISIBLE);
				String linkText = link;
				viewHolder.webLinkText.setText(linkText);
				LinkPreview.create(context).setPreview(viewHolder.adapterPosition, link, viewHolder.webLinkImage);
				// Pattern.quote makes characters such as '.', '?' and '+' in the URL match
				// literally, because replaceFirst takes a regular expression. Only the first
				// occurrence is removed.
				String firstTwoLines = fullText.replaceFirst(Pattern.quote(link), "");
				firstTwoLines = firstTwoLines.trim();
				MentionHelper.setGroupsText(context, viewHolder.messageText, EmojiUtils.getSpannable(context, firstTwoLines));
				viewHolder.messageText.requestLayout();
			}
		}
	}

	public final void onLinkVisibilityChanged(FavoriteMsgViewHolder holder, ImageViewHandleChangeVisibility image, int visibility) {
		if (visibility == View.VISIBLE) {
			onLinkHidden(2, holder);
			// The listener is removed after the first VISIBLE event, so onLinkHidden runs at most
			// once per bind.
			image.setOnVisibilityChangedListener(null);
		}
	}

	public final void onLinkHidden(int position, final FavoriteMsgAdapter.FavoriteMsgViewHolder viewHolder) {
	}

	public final void bindContactItem(ChatMessage message, FavoriteMsgViewHolder holder) {
		holder.messageText.setVisibility(View.GONE);
		holder.contactNameView.setVisibility(View.GONE);
		String order = message.getBody();
		try {
			// The body is first decoded through FrameCodec as UTF-8. If that throws, the raw body
			// is parsed as it is.
			byte[] bytes = FrameCodec.toBytes(order);
			order = new String(bytes, "UTF-8");
		} catch (Throwable t) {

		}
		String fullName = "";
		// Any failure while parsing the card leaves fullName empty, and the button then falls back
		// to the messenger_view label.
		try {
			VCard contact = ContactSyncUtils.parseVCard(order);
			if (contact.getStructuredName() != null) {
				if (!TextUtils.isEmpty(contact.getStructuredName().getGiven())) {
					fullName = contact.getStructuredName().getGiven();
				}
				if (contact.getStructuredName().getAdditionalNames() != null &&
						contact.getStructuredName().getAdditionalNames().size() > 0) {
					for (String middle : contact.getStructuredName().getAdditionalNames()) {
						if (!TextUtils.isEmpty(fullName)) {
							fullName = fullName + " ";
						}
						fullName = fullName + middle;
					}
				}
				if (!TextUtils.isEmpty(contact.getStructuredName().getFamily())) {
					if (!TextUtils.isEmpty(fullName)) {
						fullName = fullName + " ";
					}
					fullName = fullName + contact.getStructuredName().getFamily();
				}
				if (contact.getStructuredName().getPrefixes().size() > 0 &&
						!TextUtils.isEmpty(fullName)) {
					fullName = contact.getStructuredName().getPrefixes().get(0) + " " + fullName;
				}
			}
		} catch (Exception ex) {

		}


		holder.chatImage.setImageResource(R.drawable.avatar_contact);
		String time = AppUtils.formatTime(context, message.getCreatedAt());


		if (TextUtils.isEmpty(fullName)) {
			holder.actionButton.setText(R.string.messenger_view);
		} else {
			holder.actionButton.setText(fullName);
			holder.actionButton.setPadding(5, 5, 5, 5);
		}
		holder.chatImage.setVisibility(View.VISIBLE);
		ActionTag actionTag;
		// Version 1 gives both controls action type 2, and every other version gives action type
		// 1. The add-contact button always gets 6, and the contact name gets 8 only when the
		// message carries contacts.
		if (message.getVersion() == 1) {
			actionTag = new ActionTag(message, holder)
					.withActionType(2);
		} else {
			actionTag = new ActionTag(message, holder)
					.withActionType(1);
		}
		holder.chatImage.setTag(actionTag);
		holder.actionButton.setVisibility(View.VISIBLE);
		holder.actionButton.setTag(actionTag);
		holder.actionButton.setOnLongClickListener(longClickListener);


		if (message.getState().equals("0") && !shouldShowTime(holder.adapterPosition, message)) {
			holder.timeView.setVisibility(View.GONE);
		} else {
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(time.concat("  "));
		}

		actionTag = new ActionTag(message, holder)
				.withActionType(6);
		holder.addContactButton.setTag(actionTag);
		ArrayList contacts = message.getContacts();
		if (contacts != null && contacts.size() > 0) {
			holder.contactNameView.setVisibility(View.VISIBLE);
			actionTag = new ActionTag(message, holder)
					.withActionType(8);
			holder.contactNameView.setTag(actionTag);
		}
	}

	public final void bindReply(ChatMessage message, FavoriteMsgViewHolder holder) {
		Picasso.get().cancelRequest(holder.replyThumb);
		ReplyDetails replyDetail = message.getReplyDetails();
		if (replyDetail != null) {

			String name;
			String body;
			int replyColor = context.getResources().getColor(R.color.reply_msg_sender_you_color);

			String imageTag = MessengerMainActivity.chatImageTag;
			ImageView thumbView = holder.replyThumb;
			// A reply to one of the user's own messages shows the "you" label instead of a
			// looked-up contact name.
			if (replyDetail.senderId == UserSession.getClientId(context)) {
				name = context.getString(R.string.you);
			} else {
				name = ContactSyncUtils.getDisplayName(context, replyDetail.senderId);
			}
			body = replyDetail.messagePreview;

			holder.replySender.setText(name);
			holder.replySender.setTextColor(replyColor);
			holder.replyColor.setBackgroundColor(replyColor);

			int imageWidth = AppUtils.dpToPxDensity(60.0F);

			switch (replyDetail.messageType) {
				case 7:
					if (!TextUtils.isEmpty(replyDetail.messagePreview)) {
						thumbView.setVisibility(View.VISIBLE);
						// The preview must start with two numeric fields, latitude and longitude,
						// or parseDouble throws. A third field, if present, becomes the reply
						// text. For "1.5,2.5,Home", the map centers on 1.5, 2.5 and the text is
						// "Home".
						String[] locationParams = replyDetail.messagePreview.split(",");

						TaggedLocation taggedLocation = new TaggedLocation("Messenger");
						taggedLocation.setLatitude(Double.parseDouble(locationParams[0]));
						taggedLocation.setLongitude(Double.parseDouble(locationParams[1]));
						int zoomLevel = 13;
						ArrayList<TaggedLocation> markers = new ArrayList<>();
						markers.add(taggedLocation);

						// The map image is requested as a 60 dp square at zoom 13 with a single
						// marker.
						String url = MapUtils.buildStaticMapUrl(taggedLocation.getLatitude(), taggedLocation.getLongitude(), zoomLevel, imageWidth, imageWidth, markers, AppUtils.getSimpleApiKey(context));
						Picasso.get().load(url)
								.tag(imageTag)
								.placeholder(R.drawable.location_thumb)
								.into(thumbView);
						body = locationParams.length > 2 ? locationParams[2] : "";
					}
					break;
				case 20:
					thumbView.setVisibility(View.VISIBLE);
					Picasso.get().load(R.drawable.rounded_avatar_contact)
							.tag(imageTag)
							.into(thumbView);
					break;

				case 5:
				case 16:
				case 64:

					if (!TextUtils.isEmpty(replyDetail.messagePreview)) {
						String url = replyDetail.messagePreview;
						thumbView.setVisibility(View.VISIBLE);
						Picasso.get().load(url).tag(imageTag)
								.placeholder(R.drawable.holder_thumb)
								.into(thumbView);

					}
					break;
				default:
					holder.replyThumb.setVisibility(View.GONE);
					break;

			}

			switch (replyDetail.messageType) {
				case 16:

					holder.replyText.setText(R.string.messenger_video);
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_video, 0, 0, 0);
					break;
				case 2:
					SpannableStringBuilder ssb = new SpannableStringBuilder((replyDetail.messagePreview));
					MentionHelper.setMentionText(context, holder.replyText, ssb, "insideReply");
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					break;
				case 5:
					holder.replyText.setText(R.string.messenger_photo);
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_image, 0, 0, 0);
					break;

				case 6:
					holder.replyText.setText(R.string.voice_message);
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_mic, 0, 0, 0);
					break;
				case 46:
					holder.replyText.setText(R.string.audio_message);
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_audio, 0, 0, 0);
					break;
				case 42:
					holder.replyText.setText(R.string.messenger_file);
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_doc, 0, 0, 0);
					break;
				case 64:
					holder.replyText.setText(R.string.messenger_gif);
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_gif, 0, 0, 0);
					break;
				case 20:
					holder.replyText.setText(R.string.messenger_contact);
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_contact, 0, 0, 0);
					if (!TextUtils.isEmpty(body)) {
						holder.replyText.append(": " + body);
					}
					break;
				case 7:
					holder.replyText.setText(R.string.messenger_location);
					holder.replyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_location, 0, 0, 0);
					if (!TextUtils.isEmpty(body)) {
						holder.replyText.setText(body);
					}
					break;

			}
		} else {
			holder.replyContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 0 when the path cannot be resolved or the file cannot be opened. Any
	 * backslash-separated suffix is dropped before opening.
	 */
	public Long getDurationMs(String filePath, int msgType) {

		String path = resolvePath(filePath, msgType);
		if (TextUtils.isEmpty(path)) {
			return 0L;
		}
		Long duration = 0L;
		try {
			String[] tokens = path.split("[\\\\]");
			MediaPlayer player = MediaPlayer.create(context, Uri.parse(tokens[0]));
			if (player != null) {
				duration = Long.valueOf(player.getDuration());
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	/**
	 * Paths already under external storage are returned unchanged. A failed lookup yields "",
	 * which getDurationMs treats as no duration.
	 */
	public String resolvePath(String path, int messageType) {
		File storageDir = Environment.getExternalStorageDirectory();
		String storageDirPath = storageDir.getAbsolutePath();
		if (!path.contains(storageDirPath)) {
			try {
				VivaAppManager vam = VivaAppManager.getInstance(context);
				path = vam.getPathForType(path, messageType);
			} catch (Exception e) {
				e.printStackTrace();
				path = "";
			}
		}
		return path;
	}

	public ChatMessage getMessageAt(int pos) {
		// Returns null past the end, which shouldShowTime uses to detect the last row.
		// onBindViewHolder and getItemViewType only pass positions below getItemCount.
		if (pos >= messages.size()) {
			return null;
		}
		return messages.get(pos);
	}

	/**
	 * Direction 0 is outgoing. Types not listed in either direction give -1. Documents (42) have
	 * their own value when outgoing but share value 2 with other media when incoming.
	 */
	public final int getViewTypeFor(ChatMessage message) {
		int viewType = -1;
		int direction = message.getDirection();
		int messageType = message.getType2();
		if (direction == 0) {
			switch (messageType) {

				case 2:
				case 8:
					viewType = 0;
					break;
				case 5:
				case 16:
				case 64:
					viewType = 7;
					break;
				case 6:
				case 46:
					viewType = 6;
					break;
				case 7:
					viewType = 9;
					break;
				case 20:
					viewType = 4;
					break;
				case 42:
					viewType = 11;
					break;
			}
		} else {
			switch (messageType) {

				case 2:
				case 8:
				case 29:
					viewType = 1;
					break;
				case 30:
				case 45:
				case 48:
				case 58:
				case 59:
					viewType = 8;
					break;
				case 51:
				case 66:
					viewType = 12;
					break;
				case 5:
				case 16:
				case 42:
				case 64:
					viewType = 2;
					break;
				case 7:
					viewType = 10;
					break;
				case 6:
				case 46:
					viewType = 5;
					break;
				case 20:
					viewType = 3;
					break;

			}
		}
		return viewType;
	}

	/**
	 * The time is shown on the first row, on the last row, when the next row's direction differs,
	 * and when the next message falls in a different minute. Callers consult this only for state
	 * "0". Every other state always shows the time.
	 */
	public final boolean shouldShowTime(int position, ChatMessage message) {

		new StringBuilder().append("position: ").append(position).append(" ").append(message.getBody());
		if (position == 0) {
			return true;
		}
		if (getMessageAt(position + 1) == null) {
			return true;
		}

		ChatMessage nextMessage = getMessageAt(position + 1);
		int nextDirection = nextMessage.getDirection();
		int currentDirection = message.getDirection();
		if (currentDirection != nextDirection) {
			return true;
		}

		return !AppUtils.isSameMinute(message.getCreatedAt(), nextMessage.getCreatedAt());

	}

	public String getSenderName(final long accountId) {
		final String[] projection = {"display_name", "identifier", "account_name"};
		String name = "";
		String number;
		String[] arr = null;
		Cursor accountCursor = ChatRepository.queryAccounts(context, projection, "_id = ?", new String[]{String.valueOf(accountId)}, null);

		if (accountCursor.moveToFirst()) {
			String displayName = accountCursor.getString(accountCursor.getColumnIndex("display_name"));
			String numbers = accountCursor.getString(accountCursor.getColumnIndex("identifier"));
			// The identifier may hold several comma-separated values. If the first contains '@'
			// and more than one value exists, the second is used. Otherwise the first is used.
			if (!TextUtils.isEmpty(numbers)) {
				arr = numbers.split(",");
			}
			if (arr != null) {
				if (arr.length == 1) {
					number = arr[0];
				} else if (arr[0].contains("@")) {
					number = arr[1];
				} else {
					number = arr[0];
				}
			} else {
				number = "";
			}
			// If the display name is missing or just repeats the identifier, the label becomes
			// "number (account_name)". It stays "" when there is also no number.
			if (TextUtils.isEmpty(displayName) || (arr != null && (displayName.equals(numbers) || displayName.equals(number)))) {

				String nameId = accountCursor.getString(accountCursor.getColumnIndex("account_name"));
				if (!TextUtils.isEmpty(number)) {
					name = number + " (" + nameId + ")";
				}
			} else {
				name = displayName;
			}

			accountCursor.close();
		} else {
			accountCursor.close();
			// For an account not found locally, this call returns "" at once, and the row is
			// stored by the background thread below.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// the account is unknown locally, so it is fetched from the server
					TextSetting identifierHolder = new TextSetting();
					TextSetting accountNameHolder = new TextSetting();
					TextSetting displayNameHolder = new TextSetting();
					TextSetting profileTypeLabelHolder = new TextSetting();
					TextSetting vivapinHolder = new TextSetting();
					IntCounter trustStatusHolder = new IntCounter();
					IntCounter relationStatusHolder = new IntCounter();
					ParsedResult errorCode = new ParsedResult();
					ValueHolder imageIntegrityHolder = new ValueHolder();
					NumericStringValue quadatroIdHolder = new NumericStringValue();
					IntCounter profileTypeHolder = new IntCounter();
					boolean result = VivaAppManager.getInstance(context).fetchAccountInfo(
							105,
							String.valueOf(accountId),
							new NumericStringValue(), identifierHolder, accountNameHolder, relationStatusHolder,
							quadatroIdHolder,
							displayNameHolder,
							trustStatusHolder,
							profileTypeLabelHolder,
							imageIntegrityHolder,
							vivapinHolder,
							profileTypeHolder,
							errorCode);
					if (result) {
						ContentValues values = new ContentValues();
						values.put("_id", Long.valueOf(accountId));
						values.put("identifier", identifierHolder.getText());
						values.put("quadatro_id", Long.valueOf(quadatroIdHolder.getNumber()));
						values.put("account_name", accountNameHolder.getText());
						values.put("vivapin", vivapinHolder.getText());
						values.put("display_name", displayNameHolder.getText());
						values.put("raw_contact_id", Integer.valueOf(-1));
						// A relation value of 4 is stored as 1, and anything else as 0. "synced"
						// is "T" only when image bytes came back.
						values.put("relation_status", Integer.valueOf(relationStatusHolder.getValueAsInt() == 4 ? 1 : 0));
						byte[] imageRawBytes = (byte[]) imageIntegrityHolder.getValue();
						values.put("profile_type", profileTypeHolder.getValueAsString());
						values.put("synced", imageRawBytes == null ? "F" : "T");
						ChatRepository.insertAccount(context, values);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Cursor accountInfoCursor = ChatRepository.queryAccounts(context, projection, "_id = ?", new String[]{String.valueOf(accountId)}, null);
								if (accountInfoCursor.moveToFirst()) {
									String displayName = accountInfoCursor.getString(accountInfoCursor.getColumnIndex("display_name"));

									String numbers = accountInfoCursor.getString(accountInfoCursor.getColumnIndex("identifier"));

									String[] parts = null;
									if (!TextUtils.isEmpty(numbers)) {
										parts = numbers.split(",");
									}
									String number;
									if (parts != null) {
										if (parts.length == 1) {
											number = parts[0];
										} else if (parts[0].contains("@")) {
											number = parts[1];
										} else {
											number = parts[0];
										}
									} else {
										number = "";
									}
									if (TextUtils.isEmpty(displayName) || (parts != null && (displayName.equals(numbers) || displayName.equals(number)))) {
										accountInfoCursor.getString(accountInfoCursor.getColumnIndex("account_name"));
										TextUtils.isEmpty(number);
									}

									accountInfoCursor.close();
									FavoriteMsgAdapter.this.notifyDataSetChanged();
								}

							}
						});
					}
				}
			});
			thread.start();
		}
		return name;
	}

	public String formatDuration(long ms) {
		// Whole seconds are split into minutes and zero-padded seconds. For example, 125000 ms
		// gives 125 s, which formats as "2:05".
		long seconds = ms / 1000;
		int minutes = (int) Math.floor(seconds / 60);
		int remainingSeconds = (int) (seconds - minutes * 60);
		return (String.format(Locale.getDefault(), "%d", Integer.valueOf(minutes)) + ":" + String.format(Locale.getDefault(), "%02d", Integer.valueOf(remainingSeconds)));
	}

	public final void updateAudioProgress(FavoriteMsgViewHolder holder) {
		if (!isPlayerIdle()) {
			int position = audioPlayer.getCurrentPosition();
			holder.audioSeekBar.setMax(audioPlayer.getDuration());
			holder.audioSeekBar.setProgress(position);

			String formatted = formatDuration(position);
			holder.audioTimeView.setText(formatted);

			if (audioPlayer.isPlaying()) {
				holder.playAudioButton.setImageResource(R.drawable.inline_audio_pause);
			} else {
				holder.playAudioButton.setImageResource(R.drawable.inline_audio_play);
			}
		} else {
			// When idle, the bar is cleared and the label falls back to the duration string kept
			// in the view's tag by bindAudioItem.
			holder.audioSeekBar.setMax(0);
			holder.audioSeekBar.setProgress(0);
			holder.audioTimeView.setText((String) holder.audioTimeView.getTag());//duration
			holder.playAudioButton.setImageResource(R.drawable.inline_audio_play);
		}
	}

	public class ImageSaveTarget implements Target {
		public String path;

		public ImageSaveTarget(String path) {

			this.path = path;
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable drawable) {
			pendingTargets.remove(this);
		}

		@Override
		public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
			pendingTargets.remove(this);

			if (bitmap != null) {
				try {
					AppUtils.saveJpeg(bitmap, VivaAppManager.getInstance(context).getMediaThumbPath() + "/" + path, false);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Rebinding every row lets loadThumbnail find the saved file and take its early
				// return. The refresh also runs when saving failed, in which case the rate limit
				// allows the next request after 30 seconds.
				notifyDataSetChanged();
			}
		}


		@Override
		public void onPrepareLoad(Drawable drawable) {

		}

	}

	/**
	 * Only a download registered in FileDownloadTask.runningTasks under this message id is asked
	 * to republish its progress. Otherwise nothing happens.
	 */
	public final void republishDownloadProgress(ChatMessage message) {
		HashMap runningTasks = FileDownloadTask.runningTasks;
		if (runningTasks.containsKey(message.getMessageId())) {

			FileDownloadTask filedownloadTask = (FileDownloadTask) runningTasks.get(message.getMessageId());
			filedownloadTask.republishProgress();
		}
	}

	public final void republishUploadProgress(ChatMessage message) {
		HashMap activeTasks = FileUploadTask.activeTasks;
		if (activeTasks.containsKey(message.getMessageId())) {

			FileUploadTask fileUploadTask = (FileUploadTask) activeTasks.get(message.getMessageId());
			fileUploadTask.resendProgress();
		}
	}

	/**
	 * Version 3 always qualifies. Versions 5 and 1 are offered a download when the device is not
	 * online without roaming, or when a download for this id has already finished.
	 */
	public final boolean shouldDownload(ChatMessage message) {
		return message.getVersion() == 3 ||
				!AppUtils.isOnlineNotRoaming(context) ||
				FileDownloadTask.finishedMessageIds.contains(message.getMessageId());
	}

	/**
	 * The constructor finds only the views of the outer fav_msg_cell. The bubble fields are looked
	 * up again on every bind and stay null when a bubble lacks them.
	 */
	public static class FavoriteMsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView nameView;
		public TextView dateView;
		public Button actionButton;
		public TextView messageText;
		public ImageView chatImage;
		public ImageView videoIcon;
		public FrameLayout frameVideoPlay;
		public TextView timeView;
		public ImageView aboveMsgImage;
		public ImageView audioThumb;
		public FrameLayout progressFrame;
		public ImageView cancelProgressView;
		public TextView senderView;
		public LinearLayout forwardedContainer;
		public ProgressBar downloadProgress;
		public TextView groupEditView;
		public ImageView statusIcon;
		public ImageButton playAudioButton;
		public TextView audioTimeView;
		public SeekBar audioSeekBar;
		public TextView contactNameView;
		public TextView addContactButton;

		public int messageType;
		public int adapterPosition;
		public long messageId;
		public ImageView videoIconView;


		public TextView unreadView;
		public ProgressBar audioProgressBar;

		public ViewGroup contentLayout;
		public LinearLayout webLinkContainer;
		public ImageView webLinkImage;
		public TextView webLinkText;
		public View convertView;
		public FrameLayout replyContainer;
		public TextView replySender;
		public TextView replyText;
		public ImageView replyThumb;
		public View replyColor;
		public View transparentView;
		public pl.droidsonroids.gif.GifDrawable gifDrawable;
		public SimpleDateFormat dateFormat;

		public FrameLayout cellFrame;
		public LinearLayout contentsLayout;
		public ImageView profileImage;

		public FavoriteMsgViewHolder(View convertView, SimpleDateFormat dateFormat) {
			super(convertView);

			cellFrame = (FrameLayout) convertView.findViewById(R.id.fav_msg_cell);
			contentsLayout = (LinearLayout) convertView.findViewById(R.id.favMsgContents);
			profileImage = (ImageView) convertView.findViewById(R.id.imgvProfileFav);
			downloadProgress = (ProgressBar) convertView.findViewById(R.id.progress);
			cancelProgressView = (ImageView) convertView.findViewById(R.id.cancel_progress);
			transparentView = (View) convertView.findViewById(R.id.transparentClickableView);
			this.dateFormat = dateFormat;
			nameView = (TextView) convertView.findViewById(R.id.tvNameFav);
			dateView = (TextView) convertView.findViewById(R.id.tvdateFav);

		}

		public static View getConvertView(FavoriteMsgViewHolder holder) {
			return holder.convertView;
		}

		public static View setConvertView(FavoriteMsgViewHolder holder, View convertView) {
			holder.convertView = convertView;
			return holder.convertView;
		}

		public static View getTransparentView(FavoriteMsgViewHolder holder) {
			return holder.transparentView;
		}

		public static TextView getDateView(FavoriteMsgViewHolder holder) {
			return holder.dateView;
		}

		public static TextView setDateView(FavoriteMsgViewHolder holder, TextView dateView) {
			holder.dateView = dateView;
			return holder.dateView;
		}

		public static TextView getNameView(FavoriteMsgViewHolder holder) {
			return holder.nameView;
		}

		public static TextView setNameView(FavoriteMsgViewHolder holder, TextView nameView) {
			holder.nameView = nameView;
			return holder.nameView;
		}

		@Override
		public void onClick(View v) {
			getAdapterPosition();
		}
	}

	/**
	 * This pairs a message and its holder with an action type. The type stays 0 unless
	 * withActionType sets it.
	 */
	public static class ActionTag {
		public int actionType;
		public ChatMessage message;
		public FavoriteMsgViewHolder holder;

		public ActionTag(ChatMessage m, FavoriteMsgViewHolder holder) {
			message = m;
			this.holder = holder;
		}

		public ActionTag withActionType(int type) {
			this.actionType = type;
			return this;
		}

	}

}
