package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

import java.util.ArrayList;
import java.util.Date;

import app.data.ChatRepository;

/**
 * Group chat, opened with "account_id" (also for favorite contacts). It pages the group's
 * messages, sends (optionally translated) text to the group, and shows the group call panel with
 * the calls running in the group.
 */
public class GroupsActivity extends MessengerActivityBase {

    public enum UpdateMode {ToDisplay, ToShowCallInfo, ToRefresh}

    /** A mentionable member: its account id and the name shown after "@". */
    public static class MentionTarget {
        public final String id;
        public final String name;

        public MentionTarget(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** Builds the span of one mention; tapping it opens the mentioned member's contact card. */
    public static class MentionSpan {
        public final Context context;
        public final String displayName;
        public final String id;
        public final boolean clean;

        public MentionSpan(Context context, String displayName, String id, String clean) {
            this.context = context;
            this.displayName = displayName;
            this.id = id;
            this.clean = !TextUtils.isEmpty(clean);
        }

        public ClickableSpan build() {
            return new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) return;
                    Intent intent = new Intent(context, QuickContactDialogActivity.class);
                    intent.putExtra("_id", Long.parseLong(id));
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(paint.linkColor);
                    paint.setUnderlineText(false);
                }
            };
        }
    }

    public ContactInfo2 contact;
    public int loadedCount;
    public int selectionOffset = -1;
    public boolean allMessagesLoaded;
    public ChatMessage selectedMessage;

    public MessengerAdapter messagesAdapter;
    public ListView listView;
    public TextView titleView;
    public EditText inputField;
    public ImageButton sendButton;
    public ImageButton attachButton;
    public View attachmentLayout;
    public TextView attachmentText;
    public ImageButton closeAttachmentButton;

    public View callPanel;
    public View callLoadingView;
    public TextView callCountView;
    public PopupWindow callInfoPopup;
    public ImageButton endCallButton;
    public ImageButton speakerButton;
    public ImageButton muteButton;
    public MenuItem callMenuItem;
    public boolean muted;
    public boolean speakerOn;
    public int activeCallCount = -1;
    public final Handler callHandler = new Handler(Looper.getMainLooper());
    /** Refreshes the call panel while it is shown. */
    public final Runnable callTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new FetchCallInfoTask(GroupsActivity.this, UpdateMode.ToRefresh)).start();
            callHandler.postDelayed(this, 10000L);
        }
    };

    public ChatMessage outgoingMessage;
    public ReplyDetails attachment;
    public ManageCallService callService;
    public boolean callRequested;

    public final ServiceConnection callConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            callService = ((ManageCallService.LocalBinder) service).getService();
            if (callRequested) {
                callRequested = false;
                startGroupCall();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            callService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        long accountId = getIntent().getLongExtra("account_id", 0L);
        contact = ContactSyncUtils.loadContact(this, accountId);
        if (contact == null) {
            contact = new ContactInfo2();
            contact.setId(accountId);
            contact.setNumber(ChatRepository.getInstance(this).getAccountIdentifier(accountId));
        }

        titleView = findViewById(R.id.tv_title);
        listView = findViewById(R.id.lv_messages);
        inputField = findViewById(R.id.et_message);
        searchField = findViewById(R.id.et_search);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sendButton = findViewById(R.id.btn_send);
        attachButton = findViewById(R.id.btn_attach);
        attachmentLayout = findViewById(R.id.reply_layout);
        attachmentText = findViewById(R.id.tv_reply);
        closeAttachmentButton = findViewById(R.id.btn_reply_close);
        callPanel = findViewById(R.id.call_panel);
        callLoadingView = findViewById(R.id.call_loading);
        callCountView = findViewById(R.id.tv_call_count);
        endCallButton = findViewById(R.id.btn_end_call);
        speakerButton = findViewById(R.id.btn_speaker);
        muteButton = findViewById(R.id.btn_mute);
        bindTranslationViews();

        titleView.setText(contact.getDisplayName(true));
        messagesAdapter = new MessengerAdapter(this, new ArrayList(), getResources().getDisplayMetrics(),
                contact.getDisplayName(true), contact.getId(), 0);
        listView.setAdapter(messagesAdapter);
        listView.setOnItemLongClickListener((parent, view, position, id) -> startSelection(position));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(getString(R.string.broadcast_action)));

        sendButton.setOnClickListener(v -> {
            String text = inputField.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                sendText(text, 2, 0);
            }
        });
        closeAttachmentButton.setOnClickListener(v -> setReplyDetails(null));
        attachButton.setOnClickListener(v -> showAttachMenu());
        titleView.setOnClickListener(v -> startActivity(new Intent(this, GroupMembersActivity.class).putExtra("_id", contact.getId())));
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /** A typed "@name" of a group member becomes a mention of that member. */
            @Override
            public void afterTextChanged(Editable s) {
                for (Object value : MentionHelper.loadGroupContacts(String.valueOf(contact.getId())).values()) {
                    MentionTarget target = (MentionTarget) value;
                    String mention = "@" + target.name;
                    for (int at = s.toString().indexOf(mention); at >= 0 && !TextUtils.isEmpty(target.name); at = s.toString().indexOf(mention, at + 1)) {
                        if (s.getSpans(at, at + mention.length(), ClickableSpan.class).length == 0) {
                            s.setSpan(new MentionSpan(GroupsActivity.this, mention, target.id, target.name).build(), at, at + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        });
        callPanel.setOnClickListener(v -> {
            callLoadingView.setVisibility(View.VISIBLE);
            new Thread(new FetchCallInfoTask(this, UpdateMode.ToDisplay)).start();
        });
        speakerButton.setOnClickListener(v -> {
            setSpeakerOn(this, !speakerOn);
            speakerButton.setSelected(speakerOn);
        });
        muteButton.setOnClickListener(v -> {
            muted = !muted;
            audioManager.setMicrophoneMute(muted);
            muteButton.setSelected(muted);
        });

        bindService(new Intent(this, BackgroundMessengerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, ManageCallService.class), callConnection, Context.BIND_AUTO_CREATE);
        sendHandedOnItems(getIntent());
        loadMessages(maxMessages, null);
        new Thread(new FetchCallInfoTask(this, UpdateMode.ToShowCallInfo)).start();

        callRequested = getIntent().getBooleanExtra("MakeCall", false);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        callHandler.removeCallbacks(callTimeoutRunnable);
        if (muted) audioManager.setMicrophoneMute(false);
        if (callInfoPopup != null && callInfoPopup.isShowing()) {
            callInfoPopup.dismiss();
        }
        unbindService(serviceConnection);
        unbindService(callConnection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        callMenuItem = menu.add(0, R.id.menu_call, 0, R.string.messenger_voice);
        callMenuItem.setIcon(R.drawable.ic_voice_call_default_in);
        callMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        callMenuItem.setVisible(activeCallCount <= 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_call) {
            startGroupCall();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Starts an audio conference call with the group's members. */
    public void startGroupCall() {
        if (CallUtils.canPlaceAudioCall()) {
            CallUtils.dialNumberWithOptions(callService, contact.getNumber(), false, true);
        } else {
            CallUtils.requestAudioPermissionSimple(this);
        }
    }

    public void loadMessages(int position, MessengerActivityBase.RefreshListener listener) {
        new Thread(new LoadItemsTask(this, position, listener)).start();
    }

    /** Sends text to the group: through GroupTranslateTask when translation is on. */
    public void sendText(String text, int type, int priority) {
        if (translateCheck != null && translateCheck.isChecked()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true);
            new Thread(new GroupTranslateTask(this, text, type, priority)).start();
            return;
        }
        outgoingMessage = new Message2(contact.getId(), 0, type, text, new Date(), 0, 0L, null, 0, 0L, "");
        if (priority == 0 && attachment != null) {
            outgoingMessage.setReplyDetailsJson(new Gson().toJson(attachment));
            outgoingMessage.setPriority(2);
            closeAttachmentButton.performClick();
        } else {
            outgoingMessage.setPriority(priority);
        }
        VivaAppManager.getInstance(this).sendMessage(outgoingMessage, contact);
        resetInput();
        displayMessage(outgoingMessage);
    }

    public void resetInput() {
        inputField.setText("");
    }

    public void displayMessage(ChatMessage message) {
        messagesAdapter.addItem((Message2) message);
        listView.setSelection(messagesAdapter.getCount() - 1);
    }

    /** The chat type code of this conversation, as stored on the account. */
    public int getChatType() {
        return contact.getMediaType();
    }

    public void handleActionItem(ActionMode mode, MenuItem item) {
        onOptionsItemSelected(item);
    }

    public void onActionModeDestroyed(ActionMode mode) {
        actionMode = null;
    }

    public void setReplyDetails(ReplyDetails replyDetails) {
        attachment = replyDetails;
        showReplyPreview(attachmentLayout, attachmentText, replyDetails);
    }

    // MessengerActivityBase: what MessengerAdapter and the action mode ask of the chat screen.

    @Override
    public void showReply(ReplyDetails replyDetails) {
        setReplyDetails(replyDetails);
    }

    @Override
    public MessengerAdapter getMessagesAdapter() {
        return messagesAdapter;
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public ContactInfo2 getContact() {
        return contact;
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

    @Override
    public void sendMessage(String message, long destId, int messageType) {
        sendText(message, messageType, 0);
    }

    @Override
    public void setTyping(boolean isTyping) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(isTyping ? getString(R.string.messenger_typing) : null);
        }
    }

    @Override
    public void reloadMessages() {
        loadMessages(maxMessages, refreshListener);
    }

    @Override
    public void setScrollPosition(int position) {
        selectionOffset = position;
    }

    // Accessors used by the screen's tasks and runnables.

    public static ChatMessage getOutgoingMessage(GroupsActivity activity) {
        return activity.outgoingMessage;
    }

    public static void setOutgoingMessage(GroupsActivity activity, ChatMessage message) {
        activity.outgoingMessage = message;
    }

    public static ReplyDetails getAttachment(GroupsActivity activity) {
        return activity.attachment;
    }

    public static ImageButton getCloseAttachmentButton(GroupsActivity activity) {
        return activity.closeAttachmentButton;
    }

    public static ContactInfo2 getCurrentGroup(GroupsActivity activity) {
        return activity.contact;
    }

    public static BackgroundMessengerService getTranslationManager(GroupsActivity activity) {
        return activity.messengerService;
    }

    public static void setAllMessagesLoaded(GroupsActivity activity, boolean loaded) {
        activity.allMessagesLoaded = loaded;
    }

    public static void onMessagesLoaded(GroupsActivity activity) {
        activity.loadedCount = activity.messagesAdapter.getCount();
        activity.selectionOffset = -1;
        if (activity.loadedCount > 0 && !activity.allMessagesLoaded) {
            activity.maxMessages = activity.loadedCount + 40;
        }
    }

    public static View getCallPanel(GroupsActivity activity) {
        return activity.callPanel;
    }

    public static View getCallLoadingView(GroupsActivity activity) {
        return activity.callLoadingView;
    }

    public static PopupWindow getCallInfoPopup(GroupsActivity activity) {
        return activity.callInfoPopup;
    }

    /** Shows the call panel for the running calls and keeps it refreshed. */
    public static void showCallPanel(GroupsActivity activity, ArrayList calls) {
        activity.callPanel.setVisibility(View.VISIBLE);
        if (activity.callMenuItem != null) activity.callMenuItem.setVisible(false);
        setActiveCallCount(activity, calls.size());
        activity.callHandler.removeCallbacks(activity.callTimeoutRunnable);
        activity.callHandler.postDelayed(activity.callTimeoutRunnable, 10000L);
    }

    /** Opens the popup that lists the participants of the running calls. */
    public static void showCallInfoPopup(GroupsActivity activity, ArrayList calls, boolean loading) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_call_info, null);
        activity.callInfoPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activity.callInfoPopup.setOutsideTouchable(true);
        updateCallInfoPopup(activity, calls, loading);
        activity.callInfoPopup.showAsDropDown(activity.callPanel);
    }

    public static void updateCallInfoPopup(GroupsActivity activity, ArrayList calls, boolean loading) {
        if (activity.callInfoPopup == null) return;
        View content = activity.callInfoPopup.getContentView();
        content.findViewById(R.id.cf_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        ListView list = content.findViewById(R.id.cf_list);
        ArrayList<String> rows = new ArrayList<>();
        if (calls != null) {
            for (Object call : calls) {
                rows.add(String.valueOf(call));
            }
            setActiveCallCount(activity, calls.size());
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
    }

    public static void setActiveCallCount(GroupsActivity activity, int count) {
        activity.activeCallCount = count;
        if (activity.callCountView != null) {
            activity.callCountView.setText(count > 0 ? String.valueOf(count) : "");
        }
        if (activity.callMenuItem != null) {
            activity.callMenuItem.setVisible(count <= 0);
        }
    }

    public static void setSpeakerOn(GroupsActivity activity, boolean on) {
        activity.speakerOn = on;
        android.media.AudioManager audioManager =
                (android.media.AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }
}
