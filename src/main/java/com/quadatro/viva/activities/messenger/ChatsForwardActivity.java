package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.services.BackgroundMessengerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Chat for accounts with negative ids, opened with "account_id". Besides text (optionally
 * translated) it records and sends voice notes through VoiceNoteController and lets the user rate
 * the other side.
 */
public class ChatsForwardActivity extends MessengerActivityBase {

    /** The conversation this screen writes to and the parent its messages hang under. */
    public static class ChatInfo {
        public final long chatId;
        public long parentId = -1L;

        public ChatInfo(long chatId) {
            this.chatId = chatId;
        }

        public long getChatId() {
            return chatId;
        }

        public long getParentId() {
            return parentId;
        }
    }

    public ContactInfo2 contact;
    public ChatInfo chatInfo;
    public int totalChatCount;
    public int savedPosition = -1;
    public boolean allChatsLoaded;

    public MessengerAdapter chatsAdapter;
    public ListView chatsListView;
    public EditText messageInput;
    public ImageButton sendButton;
    public ImageButton attachButton;
    public ImageButton recordButton;
    public TextView recordTimeText;
    public TextView recordingTimeText;
    public View recordingIndicator;
    public View recordingLayout;
    public View recordingPanel;
    public View inputLayout;
    public View inputPanel;
    public View previewPanel;
    public View composeBar;
    public View composeExtrasView;
    public View bucketLayout;
    public ImageView bucketLid;
    public ImageView discardIcon;
    public TextView slideToCancelView;
    public View replyLayout;
    public TextView replyText;
    public ImageButton closeReplyButton;
    public TextView.OnEditorActionListener inputActionListener;

    public ChatMessage pendingMessage;
    public ReplyDetails replyDetails;
    public String messageMeta = "";
    /** Told (what 1) once the typed message is stored: sends it, as the chat screen sends its own. */
    public final Handler insertCallback = new Handler(Looper.getMainLooper(), stored -> {
        VivaAppManager.getInstance(this).sendStoredMessage(pendingMessage, chatInfo.getChatId());
        return true;
    });
    public Vibrator vibrator;
    public SharedPreferences sharedPrefs;
    public VoiceNoteController voiceNoteController;
    public PopupWindow voiceNotePopup;
    public File voiceNoteFile;
    public boolean recording;
    public boolean recordingStarted;
    public boolean micBusy;
    public boolean voiceNoteActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_forward);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        long accountId = getIntent().getLongExtra("account_id", 0L);
        contact = ContactSyncUtils.loadContact(this, accountId);
        if (contact == null) {
            contact = new ContactInfo2();
            contact.setId(accountId);
        }
        chatInfo = new ChatInfo(accountId);

        ((TextView) findViewById(R.id.tv_title)).setText(contact.getDisplayName(true));
        chatsListView = findViewById(R.id.lv_messages);
        searchField = findViewById(R.id.et_search);
        messageInput = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        attachButton = findViewById(R.id.btn_attach);
        recordButton = findViewById(R.id.btn_record);
        recordTimeText = findViewById(R.id.tv_record_time);
        recordingTimeText = findViewById(R.id.tv_recording_time);
        recordingIndicator = findViewById(R.id.iv_recording_indicator);
        recordingLayout = findViewById(R.id.recording_layout);
        recordingPanel = findViewById(R.id.recording_panel);
        inputLayout = findViewById(R.id.input_layout);
        inputPanel = findViewById(R.id.input_panel);
        previewPanel = findViewById(R.id.preview_panel);
        composeBar = findViewById(R.id.compose_bar);
        composeExtrasView = findViewById(R.id.compose_extras);
        bucketLayout = findViewById(R.id.bucket_layout);
        bucketLid = findViewById(R.id.iv_bucket_lid);
        discardIcon = findViewById(R.id.iv_discard);
        slideToCancelView = findViewById(R.id.tv_slide_to_cancel);
        replyLayout = findViewById(R.id.reply_layout);
        replyText = findViewById(R.id.tv_reply);
        closeReplyButton = findViewById(R.id.btn_reply_close);
        bindTranslationViews();

        chatsAdapter = new MessengerAdapter(this, new ArrayList(), getResources().getDisplayMetrics(),
                contact.getDisplayName(true), accountId, 0);
        chatsListView.setAdapter(chatsAdapter);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(getString(R.string.broadcast_action)));

        inputActionListener = (v, actionId, event) -> {
            sendButton.performClick();
            return true;
        };
        messageInput.setOnEditorActionListener(inputActionListener);
        sendButton.setOnClickListener(v -> {
            String text = messageInput.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                sendMessage(text, chatInfo.getChatId(), 2);
            }
        });
        closeReplyButton.setOnClickListener(v -> showReply(null));
        voiceNoteController = new VoiceNoteController(this);
        recordButton.setOnTouchListener(voiceNoteController);

        bindService(new Intent(this, BackgroundMessengerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        loadChats(maxMessages, null);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_rate) {
            showRatingDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        menu.add(0, R.id.menu_rate, 0, R.string.msg_please_rate);
        return true;
    }

    public void loadChats(int position, RefreshListener listener) {
        new Thread(new ChatListLoadRunnable(this, position, listener)).start();
    }

    /** Asks for a star rating and a comment; RatingSubmitListener sends them. */
    public void showRatingDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rating, null);
        RatingBar bar = view.findViewById(R.id.rating_bar);
        EditText comment = view.findViewById(R.id.et_comment);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.btn_submit).setOnClickListener(
                new RatingSubmitListener(this, bar, dialog, comment, chatInfo.getChatId()));
        dialog.show();
    }

    public void resetComposer() {
        messageInput.setText("");
    }

    public boolean isInputActive() {
        return messageInput.hasFocus();
    }

    public void addMessage(ChatMessage message) {
        chatsAdapter.addItem((Message2) message);
        chatsListView.setSelection(chatsAdapter.getCount() - 1);
    }

    // MessengerActivityBase

    @Override
    public void showReply(ReplyDetails details) {
        replyDetails = details;
        showReplyPreview(replyLayout, replyText, details);
    }

    @Override
    public MessengerAdapter getMessagesAdapter() {
        return chatsAdapter;
    }

    @Override
    public ListView getListView() {
        return chatsListView;
    }

    @Override
    public ContactInfo2 getContact() {
        return contact;
    }

    @Override
    public EditText getInputField() {
        return messageInput;
    }

    @Override
    public ImageButton getSendButton() {
        return sendButton;
    }

    @Override
    public ImageButton getAttachButton() {
        return attachButton;
    }

    /** Sends text through TranslateRunnable, which falls back to the plain text when off or failed. */
    @Override
    public void sendMessage(String message, long destId, int messageType) {
        if (translateCheck != null && translateCheck.isChecked()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true);
            new Thread(new TranslateRunnable(this, message, messageType, 0)).start();
            return;
        }
        pendingMessage = new Message2(destId, 0, messageType, message, new Date(), 0, 0L, null, 0, 0L, messageMeta);
        if (replyDetails != null) {
            pendingMessage.setReplyDetailsJson(new Gson().toJson(replyDetails));
            pendingMessage.setPriority(2);
            closeReplyButton.performClick();
        }
        pendingMessage.setState("3");
        pendingMessage.setParentId(chatInfo.getParentId());
        final ChatMessage storedMessage = pendingMessage;
        VivaAppManager.getInstance(this).insertMessage(pendingMessage, new Handler(Looper.getMainLooper(), stored -> {
            VivaAppManager.getInstance(this).sendStoredMessage(storedMessage, chatInfo.getChatId());
            return true;
        }));
        resetComposer();
        addMessage(pendingMessage);
    }

    @Override
    public void setTyping(boolean isTyping) {
        ((TextView) findViewById(R.id.tv_status)).setText(isTyping ? getString(R.string.messenger_typing) : "");
    }

    @Override
    public void reloadMessages() {
        loadChats(maxMessages, refreshListener);
    }

    @Override
    public void setScrollPosition(int position) {
        savedPosition = position;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && voiceNoteController.mediaPlayer != null
                && voiceNoteController.mediaPlayer.isPlaying()) {
            voiceNoteController.mediaPlayer.pause();
        }
    }

    // Accessors used by the voice-note controller, the paging and the translation runnables.

    public static Context getActivityContext(ChatsForwardActivity activity) {
        return activity;
    }

    public static BackgroundMessengerService getAppInstance(ChatsForwardActivity activity) {
        return activity.messengerService;
    }

    public static ChatInfo getChatInfo(ChatsForwardActivity activity) {
        return activity.chatInfo;
    }

    public static long getChatId(ChatsForwardActivity activity) {
        return activity.chatInfo.getChatId();
    }

    public static MessengerAdapter getChatsAdapter(ChatsForwardActivity activity) {
        return activity.chatsAdapter;
    }

    public static ListView getChatsListView(ChatsForwardActivity activity) {
        return activity.chatsListView;
    }

    public static int getSavedPosition(ChatsForwardActivity activity) {
        return activity.savedPosition;
    }

    public static int getTotalChatCount(ChatsForwardActivity activity) {
        return activity.totalChatCount;
    }

    public static void setAllChatsLoaded(ChatsForwardActivity activity, boolean loaded) {
        activity.allChatsLoaded = loaded;
    }

    /** Counts what is loaded, takes the parent of the conversation and widens the next page. */
    public static void onChatsLoaded(ChatsForwardActivity activity) {
        activity.totalChatCount = activity.chatsAdapter.getCount();
        activity.savedPosition = -1;
        if (activity.totalChatCount > 0) {
            activity.chatInfo.parentId = activity.chatsAdapter.getItem(0).getParentId();
            if (!activity.allChatsLoaded) {
                activity.maxMessages = activity.totalChatCount + 40;
            }
        }
    }

    public static EditText getMessageInput(ChatsForwardActivity activity) {
        return activity.messageInput;
    }

    public static TextView.OnEditorActionListener getInputActionListener(ChatsForwardActivity activity) {
        return activity.inputActionListener;
    }

    public static ChatMessage getPendingMessage(ChatsForwardActivity activity) {
        return activity.pendingMessage;
    }

    public static void setPendingMessage(ChatsForwardActivity activity, ChatMessage message) {
        activity.pendingMessage = message;
    }

    public static String getMessageMeta(ChatsForwardActivity activity) {
        return activity.messageMeta;
    }

    public static ReplyDetails getReplyDetails(ChatsForwardActivity activity) {
        return activity.replyDetails;
    }

    public static ImageButton getCloseReplyButton(ChatsForwardActivity activity) {
        return activity.closeReplyButton;
    }

    public static Handler getInsertCallback(ChatsForwardActivity activity) {
        return activity.insertCallback;
    }

    public static ImageButton getRecordButton(ChatsForwardActivity activity) {
        return activity.recordButton;
    }

    public static TextView getRecordTimeText(ChatsForwardActivity activity) {
        return activity.recordTimeText;
    }

    public static TextView getRecordingTimeText(ChatsForwardActivity activity) {
        return activity.recordingTimeText;
    }

    public static View getRecordingIndicator(ChatsForwardActivity activity) {
        return activity.recordingIndicator;
    }

    public static View getRecordingLayout(ChatsForwardActivity activity) {
        return activity.recordingLayout;
    }

    public static View getRecordingPanel(ChatsForwardActivity activity) {
        return activity.recordingPanel;
    }

    public static View getInputLayout(ChatsForwardActivity activity) {
        return activity.inputLayout;
    }

    public static View getInputPanel(ChatsForwardActivity activity) {
        return activity.inputPanel;
    }

    public static View getPreviewPanel(ChatsForwardActivity activity) {
        return activity.previewPanel;
    }

    public static View getComposeBar(ChatsForwardActivity activity) {
        return activity.composeBar;
    }

    public static View getComposeExtrasView(ChatsForwardActivity activity) {
        return activity.composeExtrasView;
    }

    public static View getBucketLayout(ChatsForwardActivity activity) {
        return activity.bucketLayout;
    }

    public static ImageView getBucketLid(ChatsForwardActivity activity) {
        return activity.bucketLid;
    }

    public static ImageView getDiscardIcon(ChatsForwardActivity activity) {
        return activity.discardIcon;
    }

    public static TextView getSlideToCancelView(ChatsForwardActivity activity) {
        return activity.slideToCancelView;
    }

    public static PopupWindow getVoiceNotePopup(ChatsForwardActivity activity) {
        return activity.voiceNotePopup;
    }

    public static void setVoiceNotePopup(ChatsForwardActivity activity, PopupWindow popup) {
        activity.voiceNotePopup = popup;
    }

    public static PopupWindow getVoicePopup(ChatsForwardActivity activity) {
        return activity.voiceNotePopup;
    }

    public static void setVoicePopup(ChatsForwardActivity activity, PopupWindow popup) {
        activity.voiceNotePopup = popup;
    }

    public static boolean isRecording(ChatsForwardActivity activity) {
        return activity.recording;
    }

    public static void setRecording(ChatsForwardActivity activity, boolean recording) {
        activity.recording = recording;
    }

    public static void setRecordingStarted(ChatsForwardActivity activity, boolean started) {
        activity.recordingStarted = started;
    }

    public static boolean isMicBusy(ChatsForwardActivity activity) {
        return activity.micBusy;
    }

    public static void setMicBusy(ChatsForwardActivity activity, boolean busy) {
        activity.micBusy = busy;
    }

    public static void setVoiceNoteActive(ChatsForwardActivity activity, boolean active) {
        activity.voiceNoteActive = active;
    }

    public static void setVoiceNoteFile(ChatsForwardActivity activity, File file) {
        activity.voiceNoteFile = file;
    }

    public static void setPendingVoiceNote(ChatsForwardActivity activity, File file) {
        activity.voiceNoteFile = file;
    }

    public static boolean isValidFile(ChatsForwardActivity activity, File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    public static boolean isVoiceFileValid(ChatsForwardActivity activity, File file) {
        return isValidFile(activity, file);
    }

    /** Stores a media message (type 6 is a voice note) for the file and uploads it. */
    public static void sendMediaMessage(ChatsForwardActivity activity, String fileName, int type) {
        ChatMessage message = new Message2(activity.chatInfo.getChatId(), 0, type, fileName, new Date(),
                0, 0L, null, 0, 0L, activity.messageMeta);
        message.setParentId(activity.chatInfo.getParentId());
        VivaAppManager.getInstance(activity).insertMessage(message, new NumericStringValue());
        activity.addMessage(message);
        new FileUploadTask(activity, message).start();
    }

    public static AudioManager getAudioManager(ChatsForwardActivity activity) {
        return activity.audioManager;
    }

    public static Vibrator getVibrator(ChatsForwardActivity activity) {
        return activity.vibrator;
    }

    public static SharedPreferences getSharedPrefs(ChatsForwardActivity activity) {
        return activity.sharedPrefs;
    }
}
