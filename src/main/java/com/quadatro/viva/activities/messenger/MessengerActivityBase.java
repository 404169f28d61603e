package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.services.BackgroundMessengerService;

import app.base.BaseActivity;
import androidx.appcompat.view.ActionMode;
import ezvcard.VCard;

public abstract class MessengerActivityBase extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {

	public boolean pending = false;

	/** Scroll state saved by the adapter before a row change redraws the list. */
	public int scrollOffset;
	public boolean restoreScroll;
	public EditText searchField;

	public void clearPending() {
		pending = false;
	}

	public abstract void bindMessage(VCard info);

	public abstract void showReply(ReplyDetails replyDetails);

	public abstract ActionMode getMessageAdapter();

	public abstract MessengerAdapter getMessagesAdapter();

	public abstract int getMaxMessages();

	public abstract AudioManager getAudioManager();

	public abstract MessengerAdapter getConversationState();

	public abstract ListView getListView();

	public abstract ContactInfo2 getConversation();

	public abstract ContactInfo2 getContact();

	public abstract EditText getInputField();

	public abstract ImageButton getSendButton();

	public abstract ImageButton getAttachButton();

	public abstract BackgroundMessengerService getMessengerService();

	public abstract int getSelectionCount();

	public abstract void setRefreshListener(RefreshListener listener);

	public abstract boolean isMessageSelected(long id);

	public abstract void addMessage(ActionMode msgRcv);

	public abstract void handleMenuItem(ActionMode message, MenuItem item);

	public abstract void setMode(int mode);

	public abstract boolean isModeEnabled(int mode);

	public abstract void updateView();

	public abstract void showItemDetails(ChatMessage message);

	public abstract void sendMessage(String message, long destId, int messageType);

	public abstract void removeMessage(ActionMode messageAdapter);

	public abstract void setStatus(int status);

	public abstract void setVisibleState(int state);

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

	public void resendMessage(ChatMessage message) {
		VivaAppManager.getInstance(this).sendMessage(message, getContact());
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

	public interface RefreshListener {
		void onRefresh();
	}

}
