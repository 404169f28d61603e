package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.customcontrols.SoundRecorderActivity;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.ImageUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.services.BackgroundMessengerService;

import app.base.BaseActivity;
import app.data.ChatRepository;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import ezvcard.Ezvcard;
import ezvcard.VCard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public abstract class MessengerActivityBase extends BaseActivity implements AudioManager.OnAudioFocusChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

	public boolean pending = false;

	/** Scroll state saved by the adapter before a row change redraws the list. */
	public int scrollOffset;
	public boolean restoreScroll;
	public EditText searchField;

	public int maxMessages = 40;
	public AudioManager audioManager;
	public BackgroundMessengerService messengerService;
	public RefreshListener refreshListener;
	public ActionMode actionMode;
	public int mode;
	public int visibleState;

	public CheckBox translateCheck;
	public Spinner sourceLanguageSpinner;
	public Spinner targetLanguageSpinner;
	public String[] languageCodes;
	public ProgressDialog progressDialog;

	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messengerService = ((BackgroundMessengerService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messengerService = null;
		}
	};

	public void clearPending() {
		pending = false;
	}

	public void bindMessage(VCard info) {
		startActivity(new Intent(this, VCardActivity.class).putExtra("type", "Add").putExtra("VCard", Ezvcard.write(info).go()));
	}

	public abstract void showReply(ReplyDetails replyDetails);

	public ActionMode getMessageAdapter() {
		return actionMode;
	}

	public abstract MessengerAdapter getMessagesAdapter();

	public int getMaxMessages() {
		return maxMessages;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public MessengerAdapter getConversationState() {
		return getMessagesAdapter();
	}

	public abstract ListView getListView();

	public ContactInfo2 getConversation() {
		return getContact();
	}

	public abstract ContactInfo2 getContact();

	public abstract EditText getInputField();

	public abstract ImageButton getSendButton();

	public abstract ImageButton getAttachButton();

	public BackgroundMessengerService getMessengerService() {
		return messengerService;
	}

	public int getSelectionCount() {
		return getListView().getCheckedItemCount();
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public boolean isMessageSelected(long id) {
		for (int i = 0; i < getMessagesAdapter().getCount(); i++) {
			if (getListView().isItemChecked(i) && getMessagesAdapter().getItemId(i) == id) {
				return true;
			}
		}
		return false;
	}

	public void addMessage(ActionMode mode) {
		actionMode = mode;
	}

	public void handleMenuItem(ActionMode mode, MenuItem item) {
		onOptionsItemSelected(item);
	}

	/** Checks or unchecks the row at this list position while the message actions are open. */
	public void setMode(int mode) {
		this.mode = mode;
		if (actionMode != null) {
			getListView().setItemChecked(mode, !getListView().isItemChecked(mode));
			actionMode.invalidate();
		}
	}

	/** A long press on a row opens the message actions (MessageActionModeCallback) with that row checked. */
	public boolean startSelection(int position) {
		if (actionMode != null) {
			setMode(position);
		} else {
			getListView().setItemChecked(position, true);
			actionMode = startSupportActionMode(new MessageActionModeCallback(this, getContact().getDisplayName(true), false));
		}
		return true;
	}

	/** A message stored for this conversation while it is open reloads the list (the broadcast_action broadcast). */
	public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MessengerAdapter adapter = getMessagesAdapter();
			if (intent.getLongExtra("account_id", -1L) == getContact().getId() && !adapter.refreshScheduled) {
				adapter.refreshScheduled = true;
				adapter.refreshHandler.post(adapter.refreshRunnable);
			}
		}
	};

	public boolean isModeEnabled(int mode) {
		return this.mode == mode;
	}

	public void updateView() {
		getMessagesAdapter().notifyDataSetChanged();
	}

	public void showItemDetails(ChatMessage message) {
		Intent intent = new Intent(this, MessageDetailsActivity.class);
		intent.putExtra("_id", message.getMessageId());
		startActivity(intent);
	}

	public abstract void sendMessage(String message, long destId, int messageType);

	public void removeMessage(ActionMode mode) {
		actionMode = null;
	}

	public void setStatus(int status) {
		getContact().setStatus(status);
	}

	public void setVisibleState(int state) {
		visibleState = state;
	}

	public abstract void setTyping(boolean isTyping);

	/** Loads the current page of messages again, as after a change to one of them. */
	public abstract void reloadMessages();

	public abstract void setScrollPosition(int position);

	public void setScrollOffset(int offset) {
		scrollOffset = offset;
	}

	public void setRestoreScroll(boolean restore) {
		restoreScroll = restore;
	}

	/** The in-chat search box; the adapter highlights its text in the rows. */
	public EditText getSearchField() {
		return searchField;
	}

	/** Hands a ready protocol frame to the messenger service, as sendCommand does. */
	public void sendRequest(String request, long messageId, int code) {
		BackgroundMessengerService service = getMessengerService();
		if (service != null) {
			service.sendTrame(request, messageId, code);
		}
	}

	public void sendCommand(String payload, long messageId, int code) {
		sendRequest(payload, messageId, code);
	}

	public void setReplyDetails(ReplyDetails replyDetails) {
		showReply(replyDetails);
	}

	/**
	 * Sends what a forward or a share hands on to this chat. A forward (ForwardMultiSelectActivity,
	 * ContactShareFragment, ConversationShareFragment) passes the ids of stored messages under
	 * COLUMN_MESSAGE_ID, each sent again with its media. A share passes its TYPE and, for text and
	 * vCards, its TEXT; for a picture, video, audio, GIF or file its path under PATH, or under URIS
	 * several of them (PATH empty).
	 */
	public void sendHandedOnItems(Intent intent) {
		long[] messageIds = intent.getLongArrayExtra("COLUMN_MESSAGE_ID");
		ArrayList<Uri> uris = intent.getParcelableArrayListExtra("URIS");
		if (messageIds != null) {
			for (long id : messageIds) {
				ChatMessage message = ChatRepository.getInstance(this).getMessageById(id);
				if (message != null) {
					forwardMessage(message);
				}
			}
		} else if (!TextUtils.isEmpty(intent.getStringExtra("TEXT"))) {
			sendMessage(intent.getStringExtra("TEXT"), getContact().getId(), intent.getIntExtra("TYPE", 2));
		} else if (!TextUtils.isEmpty(intent.getStringExtra("PATH"))) {
			sendFile(Uri.parse(intent.getStringExtra("PATH")), intent.getIntExtra("TYPE", 0));
		} else if (uris != null) {
			for (Uri uri : uris) {
				sendFile(uri, intent.getIntExtra("TYPE", 0));
			}
		}
	}

	/** Sends a copy of a stored message with its media: file (body), thumbnail, media state, length, duration, location, extra info. */
	public void forwardMessage(ChatMessage original) {
		sendMedia(forwardCopy(original, getContact().getId()));
	}

	/** The copy of a stored message that a forward sends to the account. */
	public Message2 forwardCopy(ChatMessage original, long accountId) {
		Message2 message = new Message2(accountId, 0, original.getMessageType(), original.getMessage(), new Date(), 0, 0L,
				original.getThumbnail(), original.getMediaStatus(), original.getMediaLength(), original.getMessageLocation());
		message.setMediaDuration(original.getMediaDuration());
		message.setExtraInfo(original.getExtraInfo());
		message.setMediaText(original.getMediaText());
		return message;
	}

	/** Sends a shared file (a path or a file or content uri) as a message of type, from a copy in the media folder of that type. */
	public void sendFile(Uri uri, int type) {
		try {
			File source = uri.getScheme() == null ? new File(uri.getPath()) : ImageUtils.getFileFromUri(this, uri);
			String path = VivaAppManager.getInstance(this).getPathForType(source.getName(), type);
			if (!path.equals(source.getPath())) {
				AppUtils.copyFile(source.getPath(), path);
			}
			// a picture goes with a small JPEG of itself, which the bubbles show
			Bitmap picture = type == 5 ? ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 100, 100) : null;
			byte[] thumbnail = picture == null ? new byte[0] : BitmapUtils.compressToBytes(picture, Bitmap.CompressFormat.JPEG);
			sendMedia(new Message2(getContact().getId(), 0, type, source.getName(), new Date(), 0, 0L, thumbnail, 1, source.length(), ""));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.messenger_file_not_sent, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores, sends and shows the message. A media message is sent once FileUploadTask has
	 * uploaded its file (its finish hands it to the messenger service), as
	 * ChatsForwardActivity.sendMediaMessage sends one.
	 */
	public void sendMedia(ChatMessage message) {
		sendTo(message, getContact());
		getMessagesAdapter().addItem((Message2) message);
		getListView().setSelection(getMessagesAdapter().getCount() - 1);
	}

	/** Stores and sends the message to the contact; a media message once its file is uploaded. */
	public void sendTo(ChatMessage message, ContactInfo2 contact) {
		if (AppUtils.isMediaType(message.getMessageType())) {
			VivaAppManager.getInstance(this).insertMessage(message, new NumericStringValue());
			FileUploadTask task = new FileUploadTask(this, message);
			FileUploadTask.activeTasks.put(message.getMessageId(), task);
			task.start();
		} else {
			VivaAppManager.getInstance(this).sendMessage(message, contact);
		}
	}

	/**
	 * The attach button: a picture (image document picker), a file (document picker), a voice note
	 * (SoundRecorderActivity) or a location (ShareLocationActivity). A picked file is sent as a
	 * shared one is (sendFile), a location as a location message ("lat,lon,name", type 7).
	 */
	public void showAttachMenu() {
		String[] items = {getString(R.string.messenger_photo), getString(R.string.messenger_file),
				getString(R.string.messenger_voice), getString(R.string.messenger_location)};
		new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
			try {
				if (which == 0) {
					startActivityForResult(IntentFactory.createOpenImageDocumentIntent(), 5);
				} else if (which == 1) {
					startActivityForResult(IntentFactory.createDocumentPickerIntent(this), 42);
				} else if (which == 2) {
					File voiceNote = new File(VivaAppManager.getInstance(this).getPathForType("voice_" + System.currentTimeMillis() + ".m4a", 46));
					startActivityForResult(new Intent(this, SoundRecorderActivity.class).putExtra("output", Uri.fromFile(voiceNote)), 46);
				} else {
					startActivityForResult(IntentFactory.createShareLocationIntent(this), 7);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == 7) {
			String name = data.getStringExtra("name");
			sendMessage(data.getDoubleExtra("lat", 0d) + "," + data.getDoubleExtra("lon", 0d) + "," + (name != null ? name : ""), getContact().getId(), 7);
		} else if (requestCode == 46) {
			sendFile(Uri.parse(data.getStringExtra("path")), 46);
		} else if (requestCode == 5 || requestCode == 42) {
			sendFile(data.getData() != null ? data.getData() : Uri.parse(data.getStringExtra("FilePath")), requestCode);
		} else if (requestCode == 137) {
			// several contacts picked to forward to (ForwardMultiSelectActivity): each gets the messages
			ArrayList<ContactInfo2> contacts = data.getParcelableArrayListExtra("Contacts");
			for (ContactInfo2 contact : contacts) {
				for (long id : data.getLongArrayExtra("COLUMN_MESSAGE_ID")) {
					ChatMessage original = ChatRepository.getInstance(this).getMessageById(id);
					if (original != null) {
						sendTo(forwardCopy(original, contact.getId()), contact);
					}
				}
			}
		}
	}

	/** Loader 0, which the message actions restart once they changed stored messages: the chat's rows; the list then reloads its page. */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, ChatsContentProvider.CONTENT_URI, new String[]{"_id"}, "account_id = ?",
				new String[]{String.valueOf(getContact().getId())}, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		reloadMessages();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public void resendMessage(ChatMessage message) {
		VivaAppManager.getInstance(this).sendStoredMessage(message, getContact().getId());
	}

	/** Losing the audio focus pauses the voice note that the adapter is playing. */
	@Override
	public void onAudioFocusChange(int focusChange) {
		MessengerAdapter adapter = getMessagesAdapter();
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS && adapter.player != null
				&& adapter.player.isPlaying()) {
			adapter.player.pause();
		}
	}

	/**
	 * Fills the two language spinners with the translation languages that the app keeps in the
	 * "languages_names" preference and returns the matching codes ("languages_symbols").
	 */
	public static String[] bindLanguageSpinners(Context context, Spinner source, Spinner target) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] codes = TextUtils.split(prefs.getString("languages_symbols", ""), ";");
		String[] names = TextUtils.split(prefs.getString("languages_names", ""), ";");
		if (names.length != codes.length) names = codes;
		source.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
		target.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
		return codes;
	}

	/** Finds the translate switch and the two language spinners of the screen and fills the spinners. */
	public void bindTranslationViews() {
		translateCheck = findViewById(R.id.cb_translate);
		sourceLanguageSpinner = findViewById(R.id.spinner_source_language);
		targetLanguageSpinner = findViewById(R.id.spinner_target_language);
		languageCodes = bindLanguageSpinners(this, sourceLanguageSpinner, targetLanguageSpinner);
	}

	// Accessors used by the screens' translation tasks and runnables.

	public static Context getContext(MessengerActivityBase activity) {
		return activity;
	}

	public static ProgressDialog getProgressDialog(MessengerActivityBase activity) {
		return activity.progressDialog;
	}

	public static String[] getLanguageCodes(MessengerActivityBase activity) {
		return activity.languageCodes;
	}

	public static Spinner getSourceLanguageSpinner(MessengerActivityBase activity) {
		return activity.sourceLanguageSpinner;
	}

	public static Spinner getTargetLanguageSpinner(MessengerActivityBase activity) {
		return activity.targetLanguageSpinner;
	}

	/** Shows the preview of the message being replied to, or hides the reply bar when there is none. */
	public static void showReplyPreview(View replyLayout, TextView replyText, ReplyDetails details) {
		if (details == null) {
			replyLayout.setVisibility(View.GONE);
		} else {
			replyText.setText(details.messagePreview);
			replyLayout.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the contact's status line, with the time it was set when known. */
	public static void showStatusLine(TextView statusView, String text, long date) {
		if (TextUtils.isEmpty(text)) {
			statusView.setVisibility(View.GONE);
			return;
		}
		statusView.setVisibility(View.VISIBLE);
		statusView.setText(date > 0L ? text + " · " + DateUtils.getRelativeTimeSpanString(date) : text);
	}

	public interface RefreshListener {
		void onRefresh();
	}

}
