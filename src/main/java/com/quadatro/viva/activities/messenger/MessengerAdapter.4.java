package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.ListSearchUtils;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.model.ContactIdentifier;
import com.quadatro.viva.objects.ILucaEvent;

import app.media.AudioPlayer;

import ei.Participant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import app.image.ImageLoaderHolder;

import le.CacheStrategy;

import r.MediaCache;

import app.plugin.PluginInfo;

/**
 * An class describes Adapter of Messages list
 */

public class MessengerAdapter extends BaseAdapter implements View.OnClickListener, SensorEventListener {

	/**
	 * Static, so the value is shared by every adapter instance, not kept per chat.
	 */
	public static int unreadCount;

	public static long lastSeenId = -1L;

	public boolean playAudioOnProximitySensorRemoved;

	public Timer progressTimer;

	public ExpiryTask callbacks;

	public boolean hasFiles;

	public boolean hasVoice;

	public ArrayList rawObjectList;

	public AudioPlayer audioPlayer;

	public DisplayMetrics displayMetrics = new DisplayMetrics();

	public int index = 0;

	public int count = 0;

	public long playingMessageId = -1L;

	public Boolean autoScrollEnabled = Boolean.FALSE;

	public MediaCache mediaCache = new MediaCache();

	public Handler handler = new Handler();

	public View.OnLongClickListener longPressListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			MessengerAdapter.onItemLongClick(MessengerAdapter.this, v);
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	public Handler timerHandler = new Handler();

	public boolean isUpdatePending = false;

	public Context context;

	public MessengerFragmentBase chatFragment;

	public long accountId;

	public String senderName;

	public ArrayList listItems;

	public int screenWidth;

	public int avatarWidth;

	public int durationMargin;

	public int statusWidth;

	public SimpleDateFormat timeFormat;

	public boolean animate;

	public Sensor proximitySensor;

	public HashMap audioDurations;

	public static class MessageTag {
		public int actionType;
		public String menuTitle;
		public ILucaEvent rawMessageData;
		public BubbleMessageViewHolder holder;

		public MessageTag(ILucaEvent trackerItemBase, BubbleMessageViewHolder holder) {
			this.rawMessageData = trackerItemBase;
			this.holder = holder;
		}

		public String getText2() {
			return menuTitle;
		}

		public int getKind() {
			return actionType;
		}

		public void setText(String menuTitle) {
			this.menuTitle = menuTitle;
		}

		public MessageTag setKind(int actionType) {
			this.actionType = actionType;
			return this;
		}
	}

	public final void bindIncomingCallEvent(ILucaEvent trackerItemBase, BubbleMessageViewHolder holder) {
		// -100 is treated as a voice call and every other type as a video call.
		boolean isVoice = (trackerItemBase.getUiEventType() == -100);

		String callStatus = trackerItemBase.getGenericValue();
		String mediaString = context.getString(isVoice ? R.string.messenger_voice : R.string.messenger_video);
		int defaultIcon = isVoice ? R.drawable.ic_voice_call_default_out : R.drawable.ic_video_call_default_out;
		int progressIcon = isVoice ? R.drawable.ic_voice_call_outgoing_out : R.drawable.ic_video_call_outgoing_out;
		String callDuration = context.getString(R.string.call_chat_status_default, mediaString);
		int iconRsrc = defaultIcon;

		// Active states switch to the in-progress icon. Unlisted statuses are shown as the raw
		// string.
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

		holder.callIcon.setImageResource(iconRsrc);
		holder.fileType.setText(callDuration);
		holder.foreignAvatarIcon.setText(callStatus);

		String dateString = AppUtils.formatTime(context, trackerItemBase.getTimeOfOut());
		setMetaValue(trackerItemBase, holder, dateString);
		MessageTag holderTag = new MessageTag(trackerItemBase, holder);
		holder.callActionView.setTag(holderTag);
		holder.callActionView.setOnClickListener(this);
	}

	/**
	 * Returns 0 when the path resolves to empty, the player cannot be created, or creation throws.
	 */
	public Long getMediaDuration(String path, int type) {
		path = resolveFilePath(path, type);
		if (TextUtils.isEmpty(path)) {
			return 0L;
		}
		long mDur = 0L;
		try {
			// Only the part before the first backslash is used as the media URI.
			String[] parts = path.split("[\\\\]");
			final MediaPlayer mp = MediaPlayer.create(context, Uri.parse(parts[0]));

			if (mp != null) {
				mDur = mp.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDur;
	}

	public final void bindContactEvent(ILucaEvent trackerItemBase, BubbleMessageViewHolder holder) {
		holder.messageText.setVisibility(View.GONE);
		String message = trackerItemBase.getGenericValue();
		// The value may be encoded. If decoding fails, the raw string is parsed as the vCard.
		try {
			byte[] byteArray = FrameCodec.toBytes(message);
			message = new String(byteArray, "UTF-8");
		} catch (Throwable e) {
			// not encoded, keep the raw value
		}
		String displayName = "";
		String accountId = "";
		try {
			PluginInfo vcard = ContactSyncUtils.parseVCard(message);
			// The name is given name, then middle names, then family name, each separated by a
			// space. The prefix is added only when some name part was found.
			if (vcard.hasName()) {
				if (vcard.getName().hasGivenName() && !TextUtils.isEmpty(vcard.getName().getGivenName())) {
					displayName = vcard.getName().getGivenName();
				}
				if (vcard.getName().getMiddleNamesList() != null && vcard.getName().getMiddleNamesList().size() > 0) {
					for (String number : (List<String>) vcard.getName().getMiddleNamesList()) {
						if (!TextUtils.isEmpty(displayName)) {
							displayName += " " + number;
						} else {
							displayName += number;
						}
					}
				}
				if (vcard.getName().hasFamilyName() && !TextUtils.isEmpty(vcard.getName().getFamilyName())) {
					if (!TextUtils.isEmpty(displayName)) {
						displayName += " " + vcard.getName().getFamilyName();
					} else {
						displayName = vcard.getName().getFamilyName();
					}
				}
				if (vcard.getName().hasPrefix() && vcard.getName().getPrefixList().size() > 0) {
					if (!TextUtils.isEmpty(displayName)) {
						String tmp = (String) vcard.getName().getPrefixList().get(0);
						tmp += " " + displayName;
						displayName = tmp;
					}
				}

			}
			// The first non-empty phone number is kept and becomes the target of an invite. This
			// local value is separate from the adapter's accountId field.
			if (vcard.hasPhones()) {
				for (Participant participant : (List<Participant>) vcard.getPhonesList()) {
					if (!TextUtils.isEmpty(participant.getNumber())) {
						accountId = participant.getNumber();
						break;
					}
				}
			}
		} catch (Exception e) {
		}

		holder.iconImage.setImageResource(R.drawable.avatar_contact);
		String dateString = AppUtils.formatTime(context, trackerItemBase.getTimeOfOut());

		// With no parsed name, for example after a parse failure, the button shows the generic
		// "view" label.
		if (TextUtils.isEmpty(displayName)) {
			holder.messageActionButton.setText(context.getString(R.string.messenger_view));
		} else {
			holder.messageActionButton.setText(displayName);
			holder.messageActionButton.setPadding(5, 5, 5, 5);
		}

		MessageTag holderTag = new MessageTag(trackerItemBase, holder).setKind(1);

		holder.iconImage.setVisibility(View.VISIBLE);
		holder.iconImage.setOnClickListener(this);
		holder.iconImage.setTag(holderTag);
		setMetaValue(trackerItemBase, holder, dateString);

		holder.messageActionButton.setVisibility(View.VISIBLE);
		holder.messageActionButton.setOnClickListener(this);
		holder.messageActionButton.setOnLongClickListener(longPressListener);
		holder.messageActionButton.setTag(holderTag);

		// A destroy value of 0 hides the label. Known contacts give a "message" action with the
		// first contact's account ID. A value of -1 gives an "invite" action with the phone
		// number, or hides the label when there is none. Any other value gives a "message" action
		// carrying that value.
		if (trackerItemBase.getDestroyIn() == 0L) {
			holder.expiryText.setVisibility(View.GONE);
		} else {
			MessageTag holderTag2 = new MessageTag(trackerItemBase, holder);
			ArrayList contacts = trackerItemBase.getContacts();
			if (contacts != null && contacts.size() > 0) {
				holder.expiryText.setText(R.string.message_label);
				holderTag2.setKind(8);
				holderTag2.setText("" + ((ContactIdentifier) contacts.get(0)).accountID);
			} else if (trackerItemBase.getDestroyIn() == -1L) {
				if (!TextUtils.isEmpty(accountId)) {
					holder.expiryText.setText(R.string.invite);
					holderTag2.setKind(7);
					holderTag2.setText(accountId);
				} else {
					holder.expiryText.setVisibility(View.GONE);
				}
			} else {
				holder.expiryText.setText(R.string.message_label);
				holderTag2.setKind(8);
				holderTag2.setText("" + trackerItemBase.getDestroyIn());
			}

			holder.expiryText.setTag(holderTag2);
			holder.expiryText.setOnClickListener(this);
		}
	}

	/**
	 * To Resolve file path
	 * @param path
	 * @return file path
	 */

	public String resolveFilePath(String path, int type) {
		// Paths already under external storage are returned unchanged. Others are resolved by
		// type, and a failure yields "", which callers treat as no media.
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

	public final void bindFileEvent(ILucaEvent trackerItemBase, BubbleMessageViewHolder holder) {

		MessageTag holderTag = new MessageTag(trackerItemBase, holder);

		String dateString = AppUtils.formatTime(context, trackerItemBase.getTimeOfOut());
		holder.iconImage.setTag(holderTag);
		File thumbnailFile = trackerItemBase.getThumbnailFile(context);
		// The placeholder is shown first. When the thumbnail file is absent, a request is
		// broadcast so it can be fetched for a later bind.
		ImageLoaderHolder.getInstance().load(thumbnailFile).transform(MessengerMainActivity.thumbnailTransformation)
				.placeholder(R.drawable.location_thumb).cachePolicy(CacheStrategy.OFFLINE).into(holder.iconImage);
		if (!thumbnailFile.exists()) {
			// Send request to download thumbnail
			Intent intent = new Intent(context.getString(R.string.broadcast_action));
			intent.putExtra("message_type", 28);
			intent.putExtra("account_id", accountId);
			AppUtils.shareLocation(context, trackerItemBase, intent);
		}

		holder.iconImage.setVisibility(View.VISIBLE);

		String[] parts = trackerItemBase.getGenericValue().split(",");

		holder.iconImage.setContentDescription(trackerItemBase.getGenericValue());
		holder.iconImage.setOnClickListener(this);
		holder.iconImage.setOnLongClickListener(longPressListener);
		// A caption is shown only when the value has exactly three comma-separated parts.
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
		setMetaValue(trackerItemBase, holder, dateString);
	}

	@Override
	public ILucaEvent getItem(int position) {
		// Out-of-range positions give null, not an exception.
		if (position >= 0 && position < listItems.size()) {
			return (ILucaEvent) listItems.get(position);
		}
		return null;
	}

	/*
	 * To fill bubble message item view i.e. defines all widget`s appearance
	 */

	public final void fillViews(ILucaEvent item, BubbleMessageViewHolder holder) {

		// Event types without a dedicated binder fall through to plain text.
		switch (item.getUiEventType()) {
		case -101:
		case -100:
			bindIncomingCallEvent(item, holder);
			break;
		case 5:
		case 16:
		case 42:
		case 64:
			bindMediaMessage(item, holder);
			break;
		case 6:
		case 46:
			bindFileMessage(item, holder);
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
	 * Linear scan that returns null when no item has the id.
	 */
	public ILucaEvent findItemById(long messageId) {
		if (listItems != null && listItems.size() > 0) {
			for (ILucaEvent rawObject : (ArrayList<ILucaEvent>) listItems) {
				if (rawObject.getId() == messageId) {
					return rawObject;
				}
			}
		}
		return null;
	}

	public final void fillSimpleData(ILucaEvent trackerItemBase, BubbleMessageViewHolder holder) {
		String dateString = AppUtils.formatTime(context, trackerItemBase.getTimeOfOut());
		ImageView locationIcon = holder.locationIcon;
		if (locationIcon != null) {
			locationIcon.setVisibility(View.GONE);
		}
		// The location icon is hidden first so a recycled row never keeps a stale icon, even when
		// there is no text view.
		if (holder.messageText == null) {
			return;
		}
		// space taken by the date, status and margins beside the bubble text
		int dateWidth = (int) holder.messageDateText.getPaint().measureText(dateString);
		// Width beside the text, in pixels: status, date and duration margin plus two 5 px gaps.
		// For example, status 40, date 90 and margin 20 give 160, so a 1080 screen with a 120
		// avatar leaves 1080 - 120 - 160 - 10 = 790 for the text.
		int metaWidth = statusWidth + dateWidth + 5 + durationMargin + 5;
		int maxWidth = screenWidth - avatarWidth - metaWidth - 10;
		if (!TextUtils.isEmpty(trackerItemBase.getLocationValue())) {
			final String[] coordinates = trackerItemBase.getLocationValue().split("[|]");
			// The location value must be "lat|lon". Any other shape leaves the icon hidden.
			if (coordinates.length == 2) {
				if (holder.locationIcon != null) {
					holder.locationIcon.setVisibility(View.VISIBLE);
					holder.locationIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MessengerAdapter.contextOf(MessengerAdapter.this)
									.startActivity(IntentFactory.createMapIntent(Double.parseDouble(coordinates[0]),
											Double.parseDouble(coordinates[1]),
											MessengerAdapter.contextOf(MessengerAdapter.this).getString(R.string.messenger_me)));
						}
					});
				}
			}
		}
		holder.messageText.setVisibility(View.VISIBLE);
		holder.messageText.setMaxWidth(maxWidth);
		if (AppUtils.isHtml(trackerItemBase.getGenericValue())) {
			// When hasVoice is set, text goes through the mention-aware setter in place of a plain
			// setText.
			if (hasVoice) {
				MentionHelper.setGroupsText(context, holder.messageText, Html.fromHtml(trackerItemBase.getGenericValue()));
			} else {
				holder.messageText.setText(Html.fromHtml(trackerItemBase.getGenericValue()));
			}
		} else if (hasVoice) {
			MentionHelper.setGroupsText(context, holder.messageText,
					EmojiUtils.parseEmoji(context, trackerItemBase.getGenericValue()));
		} else {
			holder.messageText.setText(EmojiUtils.parseEmoji(context, trackerItemBase.getGenericValue()));
		}
		// Search highlighting applies only to type 2 messages.
		if (trackerItemBase.getUiEventType() == 2) {
			String searchText = chatFragment.getSearchField().getText().toString();
			if (!TextUtils.isEmpty(searchText)) {
				TextView messageText = holder.messageText;
				ListSearchUtils.highlightText(messageText, messageText.getText(), searchText);
			}
		}
		setMetaValue(trackerItemBase, holder, dateString);
		bindLinkPreview(holder);
		TextView messageText = holder.messageText;
		BalbaleHelper.applyFlags(messageText, 1024, !BalbaleHelper.hasFlags(messageText));
	}

	/**
	 * Maps direction and event type to a row layout id. Direction 0 is incoming and uses its own
	 * ids. Types 29, 30, 45, 48, 51, 58, 59 and 66 have a layout only when outgoing. Any unlisted
	 * combination returns -1.
	 */
	public final int getViewType(ILucaEvent trackerItemBase) {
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

	public final void openChat(ContactIdentifier identifier) {
		// A null identifier is ignored.
		if (identifier != null) {
			long accountID = identifier.accountID;
			onContactSelected(identifier);
			Intent intent = new Intent(context, ChatsActivity.class);
			intent.putExtra("account_id", accountID);
			context.startActivity(intent);
		}
	}

	/**
	 * Adds the list's header count so the result is a ListView position, not an index into
	 * listItems. Returns -1 when the id is not present.
	 */
	public int findPositionById(long messageId) {
		int offset = chatFragment.getListView().getHeaderViewsCount();
		if (listItems != null && listItems.size() > 0) {
			for (int i = 0; i < listItems.size(); i++) {
				if (((ILucaEvent) listItems.get(i)).getId() == messageId) {
					return i + offset;
				}
			}
		}
		return -1;
	}

	/**
	 * Both branches keep MODE_IN_CALL. Only the stream type and speaker flag differ, so "off"
	 * routes audio to the voice-call stream without the speaker.
	 */
	public final void setSpeakerphone(boolean on) {
		if (on) {
			audioPlayer.setStreamType(AudioManager.STREAM_MUSIC);
			chatFragment.getAudioManager().setMode(AudioManager.MODE_IN_CALL);
			chatFragment.getAudioManager().setSpeakerphoneOn(true);
		} else {
			audioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL);
			chatFragment.getAudioManager().setMode(AudioManager.MODE_IN_CALL);
			chatFragment.getAudioManager().setSpeakerphoneOn(false);
		}
	}

	/**
	 * To find BubbleMessageViewHolder from specific convertview
	 * @param view
	 * @return BubbleMessageViewHolder
	 */
	public final BubbleMessageViewHolder findHolder(View view) {
		if (view.getParent() instanceof ListView) {
			return (BubbleMessageViewHolder) view.getTag();
		} else {
			return findHolder((View) view.getParent());
		}
	}

	public final void startTimer() {

		// Both fields must be null, so repeated calls never schedule a second task. The first tick
		// comes after one second.
		if (progressTimer == null && callbacks == null) {
			// Initialize a new TimerTask and a new Timer instance
			callbacks = new ExpiryTask();
			progressTimer = new Timer();

			// Schedule the TimerTask to run every second
			progressTimer.schedule(callbacks, 1000L, 1000L);
		}
	}

	/**
	 * Converts milliseconds to "m:ss" with whole seconds and no hour field. For example, 125000 ms
	 * gives 125 s, 2 minutes and "2:05", and 3725000 ms gives "62:05".
	 */
	public String formatDuration(long millis) {
		long seconds = millis / 1000L;
		int minutes = (int) Math.floor(seconds / 60L);
		return String.format(Locale.getDefault(), "%d", minutes) + ":"
				+ String.format(Locale.getDefault(), "%02d", (int) (seconds - (minutes * 60)));
	}

	public void stopPlayback(long messageId) {
		// A negative id stops whatever is playing. Any other id only stops playback when it
		// matches the playing message.
		if ((playingMessageId == messageId || messageId < 0L) && !isHostEmpty() && audioPlayer.isPlaying2()) {
			audioPlayer.stop2();
			resetPlayback();
			playingMessageId = -1L;
		}
	}

	public void reloadUnreadCount() {
		// Counts this account's rows with message_status 4. Because the rows are sorted by
		// ascending _id, lastSeenId is the lowest such id. With no matching rows both statics keep
		// their previous values.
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
		timerHandler.removeCallbacks(audioProgressRunnable);
		// Clearing the flag lets the next progress update be scheduled.
		isUpdatePending = false;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		return getViewType(getItem(position));
	}

}
