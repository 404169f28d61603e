package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.fragments.messenger.TrackingMapFragment;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.model.Tracking;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallActivity;
import com.quadatro.viva.vcall.ManageCallService;

import java.util.ArrayList;
import java.util.Date;

import app.data.ChatRepository;

/**
 * One-to-one chat, opened with "account_id". It pages the conversation into MessengerAdapter,
 * sends (optionally translated) text, keeps the contact in sync with the server, switches location
 * tracking and hosts the tracking map.
 */
public class ChatsActivity extends MessengerActivityBase {

    /** Expiry in seconds set on outgoing messages of a secret chat. */
    public static long expiryTime = 0L;
    /** The secret-chat duration in seconds picked on the contact profile. */
    public static long secretChatDuration = 0L;

    public ContactInfo2 account;
    public int messageCount;
    public int scrollPosition = -1;
    public boolean allLoaded;
    public boolean expiryEnabled;

    public MessengerAdapter messagesAdapter;
    public ListView messagesList;
    public TextView titleView;
    public TextView statusView;
    public View addContactBar;
    public EditText inputField;
    public ImageButton sendButton;
    public ImageButton attachButton;
    public View replyLayout;
    public TextView replyText;
    public ImageButton replyCancelButton;
    public ImageView trackingIcon;
    public View mapContainer;
    public View chatContainer;

    public ChatMessage pendingMessage;
    public ReplyDetails replyMessage;
    public String messageExtra = "";
    public String profileText;
    public long profileAge;
    public Tracking trackingInfo;
    public final ErrorHolder error = new ErrorHolder();
    public final Handler messageHandler = new Handler(Looper.getMainLooper());
    public ManageCallService callService;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public final CallController callController = new CallController();

    /** The call in progress that the call rows of this chat lead back to, if any. */
    public static class CallController {
        public Message2 activeCall;
    }

    public final ServiceConnection callConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            callService = ((ManageCallService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            callService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        long accountId = getIntent().getLongExtra("account_id", 0L);
        account = ContactSyncUtils.loadContact(this, accountId);
        if (account == null) {
            account = new ContactInfo2();
            account.setId(accountId);
            account.setNumber(ChatRepository.getInstance(this).getAccountIdentifier(accountId));
        }

        titleView = findViewById(R.id.tv_title);
        statusView = findViewById(R.id.tv_status);
        addContactBar = findViewById(R.id.add_contact_layout);
        messagesList = findViewById(R.id.lv_messages);
        searchField = findViewById(R.id.et_search);
        inputField = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        attachButton = findViewById(R.id.btn_attach);
        replyLayout = findViewById(R.id.reply_layout);
        replyText = findViewById(R.id.tv_reply);
        replyCancelButton = findViewById(R.id.btn_reply_close);
        trackingIcon = findViewById(R.id.iv_tracking);
        mapContainer = findViewById(R.id.map_container);
        chatContainer = findViewById(R.id.chat_container);
        bindTranslationViews();

        titleView.setText(account.getDisplayName(true));
        if (getIntent().hasExtra("display_name")) {
            titleView.setText(getIntent().getStringExtra("display_name"));
        }
        if (getIntent().hasExtra("message")) {
            inputField.setText(getIntent().getStringExtra("message"));
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        messagesAdapter = new MessengerAdapter(this, new ArrayList(), metrics,
                account.getDisplayName(true), account.getId(), 0);
        messagesList.setAdapter(messagesAdapter);
        messagesList.setOnItemLongClickListener((parent, view, position, id) -> startSelection(position));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(getString(R.string.broadcast_action)));

        sendButton.setOnClickListener(v -> {
            String text = inputField.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                sendMessage(text, account.getId(), 2);
            }
        });
        replyCancelButton.setOnClickListener(v -> showReply(null));
        attachButton.setOnClickListener(v -> showAttachMenu());
        addContactBar.findViewById(R.id.btn_add_contact).setOnClickListener(
                v -> new ContactSaveTask(this, false).execute());
        trackingIcon.setOnClickListener(v -> toggleTracking());
        titleView.setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactProfileActivity.class);
            intent.putExtra("_id", account.getId());
            intent.putExtra("fromChat", true);
            startActivity(intent);
        });

        trackingInfo = UserSession.getInstance(this).getTrackingMap().get(account.getId());
        updateTrackingStatus();

        bindService(new Intent(this, BackgroundMessengerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, ManageCallService.class), callConnection, Context.BIND_AUTO_CREATE);
        new ContactSaveTask(this, true).execute();
        sendHandedOnItems(getIntent());
        refreshMessages(maxMessages, null);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        unbindService(serviceConnection);
        unbindService(callConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Loads the newest page of at most {@code position} messages on a worker thread. */
    public void refreshMessages(int position, RefreshListener listener) {
        new Thread(new LoadListRunnable(this, position, listener)).start();
    }

    public void toggleTracking() {
        // the entry as stored now: the map's request writes it after the screen read its own
        trackingInfo = UserSession.getInstance(this).getTrackingMap().get(account.getId());
        if (trackingInfo == null || trackingInfo.SendTrackingToken == null) {
            showTrackingMap();
            return;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true);
        new Thread(new TrackingRequestRunnable(this, trackingInfo.SendTrackingStatus != Tracking.TrackingStatus_Confirmed)).start();
    }

    /** Shows the tracking map of the chat's contact in map_container, in place of one shown before; going back leaves it. */
    public void showTrackingMap() {
        getSupportFragmentManager().popBackStackImmediate();
        Bundle arguments = new Bundle();
        arguments.putLong("id", account.getId());
        TrackingMapFragment map = new TrackingMapFragment();
        map.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, map).addToBackStack(null).commit();
    }

    /** Shows the tracking icon for the current state of trackingInfo. */
    public void updateTrackingStatus() {
        trackingInfo = UserSession.getInstance(this).getTrackingMap().get(account.getId());
        if (trackingInfo != null && trackingInfo.SendTrackingStatus == Tracking.TrackingStatus_Confirmed) {
            trackingIcon.setImageResource(R.drawable.ic_track_confirmed);
        } else {
            trackingIcon.setImageResource(R.drawable.ic_tracking_4);
        }
    }

    public void onTrackingStopped() {
        trackingInfo = null;
        trackingIcon.clearAnimation();
        trackingIcon.setImageResource(R.drawable.ic_tracking_4);
        mapContainer.setVisibility(View.GONE);
        chatContainer.setVisibility(View.VISIBLE);
    }

    public void prepareMapContainer() {
        mapContainer.setVisibility(View.VISIBLE);
    }

    public CallController getCallController() {
        return callController;
    }

    public ManageCallService getCallContext() {
        return callService;
    }

    public ContactInfo2 getChatInfo() {
        return account;
    }

    public void showCallScreen() {
        Intent intent = new Intent(this, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void clearComposer() {
        inputField.setText("");
    }

    public void showMessage(ChatMessage message) {
        messagesAdapter.addItem((Message2) message);
        messagesList.setSelection(messagesAdapter.getCount() - 1);
    }

    public void refreshList() {
        messagesAdapter.notifyDataSetChanged();
    }

    public void hideOverlay() {
        mapContainer.setVisibility(View.GONE);
    }

    // MessengerActivityBase

    @Override
    public void showReply(ReplyDetails replyDetails) {
        replyMessage = replyDetails;
        showReplyPreview(replyLayout, replyText, replyDetails);
    }

    @Override
    public MessengerAdapter getMessagesAdapter() {
        return messagesAdapter;
    }

    @Override
    public ListView getListView() {
        return messagesList;
    }

    @Override
    public ContactInfo2 getContact() {
        return account;
    }

    @Override
    public EditText getInputField() {
        return inputField;
    }

    @Override
    public ImageButton getSendButton() {
        return sendButton;
    }

    @Override
    public ImageButton getAttachButton() {
        return attachButton;
    }

    /**
     * Sends typed text: through TranslateTask when translation is switched on, otherwise stored and sent
     * as it is, with the reply and the secret-chat expiry attached as TranslateTask does.
     */
    @Override
    public void sendMessage(String message, long destId, int messageType) {
        int priority = 0;
        // The secret-chat timer index is stored by the contact profile (0 = off).
        int secretChatState = preferences.getInt("secret_chat_" + account.getId(), 0);
        expiryEnabled = secretChatState != 0;
        expiryTime = expiryEnabled ? AppUtils.getScheduledTimeSeconds(this, secretChatState) : 0L;
        if (translateCheck != null && translateCheck.isChecked()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true);
            new Thread(new TranslateTask(this, message, messageType, priority)).start();
            return;
        }
        pendingMessage = new Message2(destId, 0, messageType, message, new Date(), 0, 0L, null, 0, 0L, messageExtra);
        if (replyMessage != null) {
            pendingMessage.setReplyDetailsJson(new Gson().toJson(replyMessage));
            pendingMessage.setPriority(2);
            replyCancelButton.performClick();
        } else {
            pendingMessage.setPriority(priority);
        }
        if (expiryEnabled && expiryTime > 0L) {
            pendingMessage.setExpiry(expiryTime);
        }
        VivaAppManager.getInstance(this).sendMessage(pendingMessage, account);
        clearComposer();
        showMessage(pendingMessage);
    }

    @Override
    public void setTyping(boolean isTyping) {
        statusView.setText(isTyping ? getString(R.string.messenger_typing) : account.getStatusText());
    }

    @Override
    public void reloadMessages() {
        refreshMessages(maxMessages, refreshListener);
    }

    @Override
    public void setScrollPosition(int position) {
        scrollPosition = position;
    }

    // Accessors used by the screen's tasks and runnables.

    public static ContactInfo2 getAccount(ChatsActivity activity) {
        return activity.account;
    }

    public static Handler getMessageHandler(ChatsActivity activity) {
        return activity.messageHandler;
    }

    public static View getAddContactBar(ChatsActivity activity) {
        return activity.addContactBar;
    }

    public static ChatMessage getPendingMessage(ChatsActivity activity) {
        return activity.pendingMessage;
    }

    public static void setPendingMessage(ChatsActivity activity, ChatMessage message) {
        activity.pendingMessage = message;
    }

    public static ReplyDetails getReplyMessage(ChatsActivity activity) {
        return activity.replyMessage;
    }

    public static ImageButton getReplyCancelButton(ChatsActivity activity) {
        return activity.replyCancelButton;
    }

    public static String getMessageExtra(ChatsActivity activity) {
        return activity.messageExtra;
    }

    public static ErrorHolder getError(ChatsActivity activity) {
        return activity.error;
    }

    public static Tracking getTrackingInfo(ChatsActivity activity) {
        return activity.trackingInfo;
    }

    public static void setTrackingInfo(ChatsActivity activity, Tracking tracking) {
        activity.trackingInfo = tracking;
    }

    public static ImageView getTrackingIcon(ChatsActivity activity) {
        return activity.trackingIcon;
    }

    public static BackgroundMessengerService getTranslationHelper(ChatsActivity activity) {
        return activity.messengerService;
    }

    public static TextView getTitleView(ChatsActivity activity) {
        return activity.titleView;
    }

    public static String getProfileText(ChatsActivity activity) {
        return activity.profileText;
    }

    public static void setProfileText(ChatsActivity activity, String text) {
        activity.profileText = text;
    }

    public static long getProfileAge(ChatsActivity activity) {
        return activity.profileAge;
    }

    public static void setProfileAge(ChatsActivity activity, long age) {
        activity.profileAge = age;
    }

    /** Shows the profile status line, with its age when known. */
    public static void showProfileStatus(ChatsActivity activity, String text, long age) {
        showStatusLine(activity.statusView, text, age);
    }

    public static void onContactSaved(ChatsActivity activity) {
        if (activity.addContactBar != null) {
            activity.addContactBar.setVisibility(View.GONE);
        }
        activity.titleView.setText(activity.account.getDisplayName(true));
    }

    public static MessengerAdapter getMessagesAdapter(ChatsActivity activity) {
        return activity.messagesAdapter;
    }

    public static ListView getMessagesList(ChatsActivity activity) {
        return activity.messagesList;
    }

    public static int getMessageCount(ChatsActivity activity) {
        return activity.messageCount;
    }

    public static int getScrollPosition(ChatsActivity activity) {
        return activity.scrollPosition;
    }

    public static void setAllLoaded(ChatsActivity activity, boolean loaded) {
        activity.allLoaded = loaded;
    }

    public static void onMessagesLoaded(ChatsActivity activity) {
        activity.messageCount = activity.messagesAdapter.getCount();
        activity.scrollPosition = -1;
        if (activity.messageCount > 0 && !activity.allLoaded) {
            activity.maxMessages = activity.messageCount + 40;
        }
        // the received messages shown count as seen, as ChatDialog and the push receiver's
        // MarkAsRead mark them (the rows too, which the adapter writes back as it binds them); the
        // main screen's chats badge counts them no more when it resumes
        boolean unread = false;
        for (int i = 0; i < activity.messageCount; i++) {
            ChatMessage shown = activity.messagesAdapter.getItem(i);
            if (shown.getDirection() == 1 && shown.getMessageStatus() == 4) {
                shown.setMessageStatus(5);
                unread = true;
            }
        }
        if (unread) {
            BackgroundMessengerService.markAsRead(activity, activity.account.getId());
        }
    }
}
