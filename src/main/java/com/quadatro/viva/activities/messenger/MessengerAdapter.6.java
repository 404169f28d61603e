package com.quadatro.viva.activities.messenger;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;
import com.quadatro.viva.AppSettings;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.balbale.LinkPreviewHelper;
import com.quadatro.viva.customcontrols.ImageViewHandleChangeVisibility;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.globaltools.TextFormatter;
import com.quadatro.viva.objects.Message2;

import d8.l_2;

import app.media.AudioPlayer;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import f6.a3_2;
import f6.b0_2;
import f6.c4_2;
import f6.d3_2;
import f6.e3_2;
import f6.g3_2;
import f6.h4_2;
import f6.k2_2;
import f6.o2_2;
import f6.w_2;

import i7.f1_2;

import i8.c0_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import le.u_2;

import pl.droidsonroids.gif.GifDrawable;

import r.h_2;

public class MessengerAdapter extends BaseAdapter implements View.OnClickListener, SensorEventListener {
	public static int activeCount;
	public static long selectedMessageId = -1L;
	public static View lastLongPressedView = null;
	public long lastUpdate;
	public boolean receiversRegistered;
	public int lastPosition;
	public Timer progressTimer;
	public ProgressTimerTask progressTask;
	public boolean autoPlay;
	public boolean mentionsEnabled;
	public ArrayList items;
	public AudioPlayer player;
	public PowerManager.WakeLock wakeLock;
	public DisplayMetrics displayMetrics = new DisplayMetrics();
	public int anchorIndex = 0;
	public long lastMessageId = -1L;
	public long playingId = -1L;
	public long pendingId = -1L;
	public int currentIndex = 0;
	public int lastOffset = 0;
	public Boolean autoScrollEnabled = Boolean.FALSE;
	public boolean speakerOn = true;
	public String currentFilePath = "";
	public int pendingScrollPos = 0;
	public h_2 mediaCache = new h_2();
	public HashMap audioDurations = new HashMap<>();
	public HashMap animatingImages = new HashMap<>();
	public Handler handler = new Handler();
	public boolean isUpdatePending = false;
	public Context context;
	public MessengerActivityBase chatFragment;
	public long accountId;
	public String chatTitle;
	public ArrayList messages;
	public int viewType;
	public LayoutInflater inflater;
	public int iconWidth;
	public int avatarSize;
	public int lastIndex;
	public SimpleDateFormat timeFormat;
	public boolean hasProximitySensor;
	public SensorManager sensorManager;
	public Sensor proximitySensor;
	public PowerManager powerManager;
	public HashMap positionsById;
	public String serverUrl;

	public static class MessageTag {
		public int kind;
		public String label;
		public Message2 message;
		public AudioMessageViewHolder holder;

		public MessageTag(Message2 message, AudioMessageViewHolder holder) {
			this.message = message;
			this.holder = holder;
		}

		public String getLabel() {
			return label;
		}

		public int getKind() {
			return kind;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public MessageTag setKind(int kind) {
			this.kind = kind;
			return this;
		}
	}

	// Saves a loaded bitmap into the media directory and refreshes the chat
	public class BitmapSaveTarget implements le.d0_2 {
		public String fileName;

		public BitmapSaveTarget(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void a(Exception exception, Drawable errorDrawable) {}

		@Override
		public void b(Drawable placeholderDrawable) {}

		@Override
		public void c(Bitmap bitmap, u_2.e_2 loadedFrom) {
			// A null bitmap does nothing. A failed save is only logged, and the chat is refreshed
			// anyway.
			if (bitmap != null) {
				try {
					AppUtils.saveBitmap(bitmap, AppSettings.getInstance(MessengerAdapter.getContext(MessengerAdapter.this)).getMediaDirectory() + "/" + fileName, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				MessengerAdapter.getChatFragment(MessengerAdapter.this).refreshMessages();
			}
		}
	}

	public int getVisibleItemCount() {
		try {
			ListView listView = chatFragment.getListView();
			if (listView != null && listView.getChildCount() != 0) {
				// Counts inclusive visible positions, e.g. first 4 and last 9 give 6. Returns -1
				// when no rows are laid out or the list is unavailable.
				return listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Runs only while audio is playing. It rebuilds the player from currentFilePath on the new
	 * output route and keeps the old position. Switching to the speaker leaves playback paused at
	 * that position and stops listening to the proximity sensor.
	 */
	public void restartPlayback(boolean speaker) {
		if (!isHostEmpty() && player.isPlaying()) {
			int position = player.getCurrentPosition();
			// Rewinds half a second so the listener hears again what played just before the route
			// change, e.g. 3200 ms resumes at 2700 ms. Positions of 500 ms or less restart from 0.
			int resumePosition = position > 500 ? position - 500 : 0;
			try {
				player.stop();
				player.reset();
				// A fresh player is created here, so speakerphone and data source must be applied
				// after this call and not before.
				initPlayer();
				setSpeakerphone(speaker);
				player.setDataSource(currentFilePath);
				Thread.sleep(100L);
				player.prepare();
				player.start();
				player.seekTo(resumePosition);
				if (speaker) {
					player.pause();
					updatePlaybackSpeed(currentIndex, playingId, true);
					unregisterSensor();
				}
			} catch (Exception e) {
				new StringBuilder().append("error - ").append(e.getMessage());
				e.printStackTrace();
				initPlayer();
			}
		}
	}

	// Returns the row index relative to the first visible child
	public int findPositionById(int position, long messageId) {
		try {
			ListView listView = chatFragment.getListView();
			if (listView != null && listView.getChildCount() != 0) {
				// Header rows are subtracted so the result is an adapter-relative offset from the
				// first visible row. For example, with first visible 10 and 1 header,
				// firstPosition is 9, and an id mapped to 12 returns 3. Without a mapping, the
				// fallback is position minus firstPosition minus 1. The method returns -1 when the
				// list has no children or on any error.
				int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
				return positionsById.containsKey(Long.valueOf(messageId)) ? ((Integer) positionsById.get(Long.valueOf(messageId))).intValue() - firstPosition
						: position - firstPosition - 1;
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public final void bindLinkPreview(AudioMessageViewHolder holder) {
		ImageLoaderHolder.getInstance().b(holder.linkImage);
		ImageLoaderHolder.getInstance().b(holder.linkThumbnail);
		String text = holder.messageText.getText().toString();
		String url = LinkPreviewHelper.extractUrl(text);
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
			// When the message is nothing but the URL, the large preview is used. Otherwise the
			// thumbnail strip is shown and the URL is cut out of the visible text.
			if (url.equals(text.trim())) {
				// The message is only a link: show the large preview
				linkImageView.setOnVisibilityChangedListener(visibility -> onLinkPreviewVisibilityChanged(holder, linkImageView, visibility));
				holder.linkPreviewLayout.setVisibility(View.GONE);
				LinkPreviewHelper.getInstance(context).loadPreview(holder.selectedIndex, url, holder.linkImage);
				holder.linkThumbnail.setOnClickListener(null);
				holder.linkImage.setOnClickListener(openLink);
			} else {
				// Listeners and click handlers are reset in every branch because rows are
				// recycled. A stale listener would otherwise act on the previous message.
				linkImageView.setOnVisibilityChangedListener(null);
				holder.linkImage.setVisibility(View.GONE);
				holder.linkPreviewLayout.setVisibility(View.VISIBLE);
				holder.linkUrlText.setText(url);
				LinkPreviewHelper.getInstance(context).loadPreview(holder.selectedIndex, url, holder.linkThumbnail);
				holder.linkImage.setOnClickListener(null);
				holder.linkThumbnail.setOnClickListener(openLink);
				// Pattern.quote makes characters such as '?' or '.' in the URL match literally.
				// Only the first occurrence is removed.
				String remainingText = text.replaceFirst(Pattern.quote(url), "").trim();
				if (AppUtils.isHtml(remainingText)) {
					if (mentionsEnabled) {
						MentionHelper.setText(context, holder.messageText, Html.fromHtml(remainingText));
					} else {
						holder.messageText.setText(Html.fromHtml(remainingText));
					}
				} else if (mentionsEnabled) {
					MentionHelper.setText(context, holder.messageText, TextFormatter.format(context, remainingText));
				} else {
					holder.messageText.setText(TextFormatter.format(context, remainingText));
				}
				holder.messageText.requestLayout();
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// All rows are disabled while autoPlay is on.
		return !autoPlay;
	}

	public final boolean startsNewGroup(int position, Message2 message) {
		if (position == 0) {
			return true;
		}
		// Compares with the following item, not the preceding one. A new group starts at position
		// 0, after the last item, on a direction change, or when the minutes differ.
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
		// The time label is hidden only for state "0" messages that continue a group and have a
		// view count other than 1. A view count of 1 adds a star on the side given by direction,
		// e.g. "★ 12:30" for direction 0 and "12:30 ★" otherwise.
		if (message.getState().equals("0") && !startsNewGroup(holder.selectedIndex, message) && message.getViewCount() != 1) {
			holder.nameText.setVisibility(View.GONE);
		} else {
			holder.nameText.setVisibility(View.VISIBLE);
			if (message.getViewCount() == 1) {
				if (message.getDirection() == 0) {
					formattedTime = "\u2605 ".concat(formattedTime);
				} else {
					formattedTime = formattedTime.concat(" \u2605");
				}
			}
			holder.nameText.setText(formattedTime.concat("  "));
		}
	}

	public void acquireProximityLock() {
		// Any held lock is released first so that only one wake lock is held at a time.
		releaseWakeLock();
		wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag");
		wakeLock.acquire();
	}

	public final void skipToNextItem(View view) {
		AudioMessageViewHolder holder = null;
		try {
			holder = findHolder(view);
		} catch (Throwable e) {}
		if (holder != null) {
			int nextIndex = holder.selectedIndex + 1;
			chatFragment.setMode(nextIndex);
		}
	}

	public final void initExoPlayer() {
		d8.a_2.b_2 trackSelectionFactory = new d8.a_2.b_2();
		w_2 renderersFactory = new w_2(context);
		renderersFactory.j(1);
		l_2.d_2 parameters = new l_2.e_2(context).z();
		l_2 trackSelector = new l_2(context, trackSelectionFactory);
		trackSelector.Z(parameters);
		b0_2.c_2 builder = new b0_2.c_2(context);
		builder.q(renderersFactory);
		builder.r(trackSelector);
		b0_2 exoPlayer = builder.h();
		// Except for play/pause and playback-state changes, every callback only forwards to g3_2.
		exoPlayer.V(new e3_2.d_2() {
			@Override
			public void onAudioAttributesChanged(h6.e_2 audioAttributes) {
				g3_2.a(this, audioAttributes);
			}

			@Override
			public void onAvailableCommandsChanged(e3_2.b_2 availableCommands) {
				g3_2.c(this, availableCommands);
			}

			@Override
			public void onCues(List cues) {
				g3_2.d(this, cues);
			}

			@Override
			public void onDeviceInfoChanged(f6.y_2 deviceInfo) {
				g3_2.e(this, deviceInfo);
			}

			@Override
			public void onDeviceVolumeChanged(int volume, boolean muted) {
				g3_2.f(this, volume, muted);
			}

			@Override
			public void onEvents(e3_2 eventPlayer, e3_2.c_2 events) {
				g3_2.g(this, eventPlayer, events);
			}

			@Override
			public void onIsLoadingChanged(boolean isLoading) {
				g3_2.h(this, isLoading);
			}

			@Override
			public void onIsPlayingChanged(boolean isPlaying) {
				g3_2.i(this, isPlaying);
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {
				g3_2.j(this, isLoading);
			}

			@Override
			public void onMediaItemTransition(k2_2 mediaItem, int reason) {
				g3_2.l(this, mediaItem, reason);
			}

			@Override
			public void onMediaMetadataChanged(o2_2 mediaMetadata) {
				g3_2.m(this, mediaMetadata);
			}

			@Override
			public void onMetadata(y6.a_2 metadata) {
				g3_2.n(this, metadata);
			}

			@Override
			public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
				// Ties the progress timer to playWhenReady, so pausing and resuming through the
				// player also stop and restart row updates.
				if (playWhenReady) {
					MessengerAdapter.this.scheduleUpdate();
				} else {
					MessengerAdapter.this.cancelTimerUpdates();
				}
			}

			@Override
			public void onPlaybackParametersChanged(d3_2 playbackParameters) {
				g3_2.p(this, playbackParameters);
			}

			@Override
			public void onPlaybackStateChanged(int playbackState) {
				// Playback reached the end
				if (playbackState == 4) {
					try {
						MessengerAdapter.stopProgressTimer(MessengerAdapter.this);
						exoPlayer.A(false);
						exoPlayer.v(0L);
						MessengerAdapter.this.resetProgressView(MessengerAdapter.this.currentIndex, MessengerAdapter.getPlayingId(MessengerAdapter.this));
						MessengerAdapter.applyProgress(MessengerAdapter.this, MessengerAdapter.this.currentIndex, MessengerAdapter.getPlayingId(MessengerAdapter.this), false);
						MessengerAdapter.this.currentFilePath = "";
					} catch (Exception e) {
						MessengerAdapter.refreshAll(MessengerAdapter.this);
						MessengerAdapter.this.notifyDataSetChanged();
					}
					MessengerAdapter.setPlayingId(MessengerAdapter.this, -1L);
					MessengerAdapter.setPendingId(MessengerAdapter.this, -1L);
					MessengerAdapter.this.lastOffset = 0;
					// Looks at the item before currentIndex, not at currentIndex itself.
					Message2 item = MessengerAdapter.this.getItem(MessengerAdapter.this.currentIndex - 1);
					if (item != null && item.getType2() == 6) {
						MessengerAdapter.updateAndCommit(MessengerAdapter.this);
					}
				}
			}

			@Override
			public void onPlaybackSuppressionReasonChanged(int suppressionReason) {
				g3_2.r(this, suppressionReason);
			}

			@Override
			public void onPlayerError(a3_2 error) {
				g3_2.s(this, error);
			}

			@Override
			public void onPlayerErrorChanged(a3_2 error) {
				g3_2.t(this, error);
			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				g3_2.u(this, playWhenReady, playbackState);
			}

			@Override
			public void onPositionDiscontinuity(int reason) {
				g3_2.w(this, reason);
			}

			@Override
			public void onRenderedFirstFrame() {
				g3_2.y(this);
			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {
				g3_2.z(this, repeatMode);
			}

			@Override
			public void onSeekProcessed() {
				g3_2.C(this);
			}

			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
				g3_2.D(this, shuffleModeEnabled);
			}

			@Override
			public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
				g3_2.E(this, skipSilenceEnabled);
			}

			@Override
			public void onSurfaceSizeChanged(int width, int height) {
				g3_2.F(this, width, height);
			}

			@Override
			public void onTimelineChanged(c4_2 timeline, int reason) {
				g3_2.G(this, timeline, reason);
			}

			@Override
			public void onTracksChanged(f1_2 trackGroups, d8.v_2 trackSelections) {
				g3_2.I(this, trackGroups, trackSelections);
			}

			@Override
			public void onTracksInfoChanged(h4_2 tracksInfo) {
				g3_2.J(this, tracksInfo);
			}

			@Override
			public void onVideoSizeChanged(c0_2 videoSize) {
				g3_2.K(this, videoSize);
			}

			@Override
			public void onVolumeChanged(float volume) {
				g3_2.L(this, volume);
			}

			@Override
			public void onPositionDiscontinuity(e3_2.e_2 oldPosition, e3_2.e_2 newPosition, int reason) {
				g3_2.x(this, oldPosition, newPosition, reason);
			}
		});
		player = new AudioPlayer(context, exoPlayer);
	}

	public void acquireScreenLock() {
		// Releases the proximity lock, if any, before taking the screen-on lock.
		releaseWakeLock();
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
		wakeLock.acquire();
	}

	/**
	 * A tap on the message that is already playing pauses it. A tap on another message stops the
	 * current track and loads the new file. When nothing is playing, the same message resumes
	 * without prepare(), and a different one is reset and prepared. A missing file only shows a
	 * toast and leaves playback state unchanged.
	 */
	public void playAudio(String filePath, long messageId) {
		try {
			boolean wiredHeadsetOn = chatFragment.getAudioManager().isWiredHeadsetOn();
			boolean isNewTrack = false;
			// The speaker is used unless a wired headset is plugged in. The proximity sensor is
			// registered only in that case.
			speakerOn = !wiredHeadsetOn;
			if (isHostEmpty()) {
				initPlayer();
			}
			// Checked again because initPlayer() may still have left no player. Playback is then
			// skipped.
			if (isHostEmpty()) {
				return;
			}
			if (new File(filePath).exists()) {
				currentFilePath = filePath;
				if (player.isPlaying()) {
					if (playingId == messageId) {
						player.pause();
						updatePlaybackSpeed(currentIndex, playingId, true);
						unregisterSensor();
					} else {
						playingId = messageId;
						player.stop();
						player.reset();
						player.setVolume(1.0F);
						player.setDataSource(filePath);
						setSpeakerphone(speakerOn);
						player.prepare();
						player.start();
						setPlayIcon(currentIndex, playingId, true);
						chatFragment.getAudioManager().requestAudioFocus(chatFragment, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
						// The ExoPlayer path starts and stops the progress timer through
						// onPlayWhenReadyChanged, so only the MediaPlayer path needs
						// scheduleUpdate here. This matches initPlayer, which builds ExoPlayer
						// only when isPreMarshmallow() is true.
						if (!isPreMarshmallow()) {
							scheduleUpdate();
						}
						if (hasProximitySensor) {
							unregisterSensor();
							if (speakerOn) {
								sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
							}
						}
					}
				} else {
					if (playingId != messageId) {
						isNewTrack = true;
					}
					if (isNewTrack) {
						player.reset();
						playingId = messageId;
						player.setDataSource(filePath);
					}
					player.setVolume(1.0F);
					setSpeakerphone(speakerOn);
					if (isNewTrack) {
						player.prepare();
					}
					player.start();
					setPlayIcon(currentIndex, playingId, true);
					chatFragment.getAudioManager().requestAudioFocus(chatFragment, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					if (!isPreMarshmallow()) {
						scheduleUpdate();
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
			// Any failure rebuilds the player, so the next tap starts from a fresh instance.
			e.getMessage();
			initPlayer();
		}
	}

	public final void initMediaPlayer() {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(completedPlayer -> stopPlayback(mediaPlayer, completedPlayer));
		player = new AudioPlayer(context, mediaPlayer);
	}

	public final void unregisterReceivers() {
		// The flag prevents a second unregister, which would throw IllegalArgumentException from
		// unregisterReceiver.
		if (receiversRegistered) {
			o1.a_2.b(context).e(playbackReceiver);
			context.unregisterReceiver(headsetReceiver);
			receiversRegistered = false;
		}
	}

	public void stopAudio() {
		// Unregisters the sensor first and then clears state. All failures are swallowed, so the
		// method can be called when no player exists.
		try {
			unregisterSensor();
			currentFilePath = "";
			if (!isHostEmpty()) {
				player.stop();
				player.reset();
			}
			clearPlaybackState();
			playingId = -1L;
			unregisterReceivers();
			releasePlaybackResources();
		} catch (Exception e) {}
	}

	public final void initPlayer() {
		if (isPreMarshmallow()) {
			initExoPlayer();
		} else {
			initMediaPlayer();
		}
	}

	public final void unregisterSensor() {
		if (!hasProximitySensor) {
			return;
		}
		// Leaving the sensor also drops the wake lock tied to it.
		releaseWakeLock();
		sensorManager.unregisterListener(this);
	}

	/**
	 * Every view is reset first because rows are recycled. Versions 1, 3 and 5 go to restriction
	 * or media loading, version 4 shows upload progress, and all other versions get a playable
	 * row.
	 */
	public final void bindItemView(Message2 message, AudioMessageViewHolder holder) {
		holder.uploadProgress.setVisibility(View.GONE);
		holder.bubbleIcon.setVisibility(View.GONE);
		holder.uploadProgress.setIndeterminate(false);
		holder.playPauseButton.setVisibility(View.GONE);
		holder.playPauseButton.setOnClickListener(this);
		holder.infoText.setOnClickListener(view -> bindSpeedLabel(holder, view));
		if (message.getType2() == 6) {
			String avatarUrl = serverUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + UserSession.getUserId(context)
					+ "&CLIENT_ID=" + UserSession.getUserId(context) + "&t=" + UserSession.getSession(context).getSessionToken();
			ImageLoaderHolder.getInstance().q(avatarUrl).s(MessengerMainActivity.avatarTransformation).p(com.quadatro.viva.R.drawable.contact)
					.e(com.quadatro.viva.R.drawable.contact).k(holder.thumbnailImage);
			holder.forwardIcon.setVisibility(View.GONE);
			holder.thumbnailImage.setVisibility(View.VISIBLE);
		} else {
			holder.forwardIcon.setVisibility(View.VISIBLE);
			holder.thumbnailImage.setVisibility(View.GONE);
		}
		String formattedTime = AppUtils.formatTime(context, message.getCreatedAt());
		holder.playPauseButton.setContentDescription(message.getBody());
		holder.bubbleIcon.setOnClickListener(this);
		// Kind 5 marks the bubble tag, 1 the play tag and 3 the upload tag.
		MessageTag bubbleTag = new MessageTag(message, holder).setKind(5);
		holder.bubbleIcon.setTag(bubbleTag);
		if (message.getVersion() != 2) {
			holder.seekController.setProgress(0);
			holder.seekController.setSeekEnabled(false);
			holder.playPauseButton.setImageResource(com.quadatro.viva.R.drawable.inline_audio_play);
		}
		String resolvedDuration;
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
			// Reads the path from the content description set from the message body above, so that
			// assignment must come first.
			String filePath = resolveFilePath(holder.playPauseButton.getContentDescription().toString(), message.getType2());
			holder.seekController.setLabel(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			holder.seekController.setLabel(null);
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
					holder.seekController.setSeekEnabled(true);
					holder.seekController.setListener(audioListener);
					holder.seekController.setTrackId(message.getMessageId());
					holder.playPauseButton.setVisibility(View.VISIBLE);
					MessageTag playTag = new MessageTag(message, holder).setKind(1);
					holder.playPauseButton.setTag(playTag);
					holder.playPauseButton.setOnClickListener(this);
					holder.playPauseButton.setClickable(true);
					holder.playPauseButton.setContentDescription(message.getBody());
					if (TextUtils.isEmpty(resolvedDuration)) {
						// A missing duration is read from the file once and stored with the
						// message. Later binds then take it from getSequence().
						long fetchedDuration = getMediaDuration(message.getBody(), message.getType2());
						if (fetchedDuration > 0L) {
							resolvedDuration = formatDuration(fetchedDuration);
							message.setSequence(fetchedDuration);
							ChatRepository.getInstance(context).updateMediaDuration(message);
						}
					}
					// Only the row of the playing message keeps its live progress. Every other row
					// is reset to the play icon and the full duration.
					if (playingId == message.getMessageId()) {
						holder.labelText.setTag(resolvedDuration);
						updateAudioRow(holder);
					} else {
						holder.seekController.setProgress(0);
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
		// Playable when the version is 3, when AppUtils.isOnlineNotRoaming returns false, or once
		// the download for that id has finished.
		return message.getVersion() == 3 || !AppUtils.isOnlineNotRoaming(context) || FileDownloadTask.finishedMessageIds.contains(message.getMessageId());
	}

	public void setItems(ArrayList newItems) {
		// A null list is replaced by an empty one. items receives a copy of messages in
		// notifyDataSetChanged.
		if (newItems != null) {
			messages = newItems;
		} else {
			messages = new ArrayList<>();
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		if (AppUtils.isEmpty(items)) {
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
			int position = firstVisiblePosition + childIndex - headerViewsCount;
			if (position >= 0) {
				Message2 message = (Message2) items.get(position);
				if (message != null && childAt != null && childAt.getTag() instanceof AudioMessageViewHolder) {
					AudioMessageViewHolder rowHolder = (AudioMessageViewHolder) childAt.getTag();
					GifDrawable gifDrawable = rowHolder.gifDrawable;
					if (gifDrawable != null && !gifDrawable.g() && rowHolder.gifDrawable.isRunning()) {
						animatingImages.put(AppUtils.getGifKey(rowHolder.gifDrawable), message.getMessageId());
					}
				}
			}
		}
		items.clear();
		items.addAll(messages);
		super.notifyDataSetChanged();
	}
}
