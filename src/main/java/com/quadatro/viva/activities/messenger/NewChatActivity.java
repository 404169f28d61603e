package com.quadatro.viva.activities.messenger;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.services.BackgroundMessengerService;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.base.BaseActivity;
import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * One-to-one chat on a RecyclerView (MessageListAdapter), opened with "account_id". It pages the
 * conversation, sends (optionally translated) text, keeps the contact in sync (LoadContactTask),
 * blocks and unblocks the contact, and selects messages through SelectionActionCallback.
 */
public class NewChatActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {

    /** Message types that can be selected for the contextual action bar. */
    public static final Set<Integer> selectableMessageTypes =
            new HashSet<>(Arrays.asList(2, 5, 6, 7, 16, 20, 46));

    private static final int STORAGE_PERMISSION_REQUEST = 120;

    public ContactInfo2 contact;
    public int maxMessages = 40;
    public int pageSize = 40;
    public long lastSync;
    public boolean syncEnabled;
    public int scrollOffset = -1;
    public int scrollPosition = -1;
    public boolean restoreScroll;

    public MessageListAdapter messagesAdapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ActionMode actionMode;
    public AudioManager audioManager;
    public SharedPreferences settings;
    public SharedPreferences.Editor settingsEditor;

    public TextView nameView;
    public TextView statusView;
    public EditText inputField;
    public ImageButton sendButton;
    public View replyLayout;
    public TextView replyText;
    public ImageButton replyCloseButton;
    public CheckBox translateCheck;
    public Spinner sourceLanguageSpinner;
    public Spinner targetLanguageSpinner;
    public String[] languageCodes;

    public ChatMessage pendingMessage;
    public ReplyDetails replyDetails;
    public String messageTag = "";
    public String statusText;
    public long statusDate;
    public ProgressDialog progressDialog;
    public final Handler messageListener = new Handler(Looper.getMainLooper());
    public final ErrorHolder relationListener = new ErrorHolder();
    public BackgroundMessengerService messengerService;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        settingsEditor = settings.edit();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        long accountId = getIntent().getLongExtra("account_id", 0L);
        contact = ContactSyncUtils.loadContact(this, accountId);
        if (contact == null) {
            contact = new ContactInfo2();
            contact.setId(accountId);
        }
        // The secret-chat timer index is stored by the contact profile (0 = off); its duration
        // goes out with each message.
        int secretChatState = settings.getInt("secret_chat_" + accountId, 0);
        syncEnabled = secretChatState != 0;
        lastSync = syncEnabled ? AppUtils.getScheduledTimeSeconds(this, secretChatState) : 0L;

        nameView = findViewById(R.id.tv_title);
        statusView = findViewById(R.id.tv_status);
        recyclerView = findViewById(R.id.recycler_view);
        inputField = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        replyLayout = findViewById(R.id.reply_layout);
        replyText = findViewById(R.id.tv_reply);
        replyCloseButton = findViewById(R.id.btn_reply_close);
        translateCheck = findViewById(R.id.cb_translate);
        sourceLanguageSpinner = findViewById(R.id.spinner_source_language);
        targetLanguageSpinner = findViewById(R.id.spinner_target_language);
        languageCodes = MessengerActivityBase.bindLanguageSpinners(this, sourceLanguageSpinner, targetLanguageSpinner);

        nameView.setText(contact.getDisplayName(true));
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        messagesAdapter = new MessageListAdapter(this, contact.getDisplayName(true), accountId);
        recyclerView.setAdapter(messagesAdapter);

        sendButton.setOnClickListener(v -> {
            String text = inputField.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                sendMessage(text, 2, 0, messageTag);
            }
        });
        replyCloseButton.setOnClickListener(v -> startReply(null));

        bindService(new Intent(this, BackgroundMessengerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        new LoadContactTask(this, true).execute();
        refreshMessages();
    }

    @Override
    public void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_block, 0, contact.isBlocked() ? R.string.messenger_unblock : R.string.messenger_block);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_block) {
            blockContact();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Losing the audio focus stops the voice note that is playing. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            messagesAdapter.stopAudioIfPlaying(-1L);
        }
    }

    /** Loads the newest page of maxMessages messages on a worker thread. */
    public void refreshMessages() {
        new Thread(new LoadMessagesRunnable(this, maxMessages)).start();
    }

    /** The header row asks for the next older page. */
    public void onHeaderButtonClick() {
        maxMessages += pageSize;
        scrollOffset = messagesAdapter.getItemCount();
        refreshMessages();
    }

    public void addContact() {
        new LoadContactTask(this, false).execute();
    }

    /** Asks whether to block (or unblock) the contact; BlockClickListener does it. */
    public void blockContact() {
        final boolean blocking = !contact.isBlocked();
        final EditText reasonInput = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(blocking ? R.string.messenger_block : R.string.messenger_unblock)
                .setNegativeButton(android.R.string.cancel, null);
        if (blocking) {
            builder.setView(reasonInput);
        }
        builder.setPositiveButton(android.R.string.ok, new BlockClickListener(this, blocking, reasonInput, blocking));
        builder.show();
    }

    /**
     * Sends text to the contact. A blocked contact is offered an unblock first, which then sends
     * the text; with translation on the text goes through NewChatTranslateRunnable.
     */
    public void sendMessage(String text, int messageType, int priority, String label) {
        if (contact.isBlocked()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.messenger_unblock)
                    .setPositiveButton(android.R.string.ok, new UnblockClickListener(this, text, messageType, priority, label))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        if (translateCheck != null && translateCheck.isChecked()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true);
            new Thread(new NewChatTranslateRunnable(this, text, messageType, priority)).start();
            return;
        }
        pendingMessage = new Message2(contact.getId(), 0, messageType, text, new Date(), 0, 0, null, 0, 0, label);
        if (priority == 0 && replyDetails != null) {
            pendingMessage.setReplyDetailsJson(new Gson().toJson(replyDetails));
            pendingMessage.setPriority(2);
            replyCloseButton.performClick();
        } else {
            pendingMessage.setPriority(priority);
        }
        if (syncEnabled && lastSync > 0) {
            pendingMessage.setLastSync(lastSync);
        }
        VivaAppManager.getInstance(this).insertMessage(pendingMessage, messageListener);
        resetInput();
        showSentMessage(pendingMessage);
    }

    public void resetInput() {
        inputField.setText("");
    }

    public void showSentMessage(ChatMessage message) {
        messagesAdapter.addMessages(new java.util.ArrayList<>(Arrays.asList(message)), false);
        recyclerView.scrollToPosition(messagesAdapter.getItemCount() - 1);
    }

    public void startReply(ReplyDetails details) {
        replyDetails = details;
        MessengerActivityBase.showReplyPreview(replyLayout, replyText, details);
    }

    public void showVCard(VCard card) {
        Bundle extras = new Bundle();
        extras.putString("type", "View");
        extras.putString("VCard", Ezvcard.write(card).go());
        Intent intent = new Intent(this, VCardActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Asks for the storage permission an action needs (0 view, 1 save, 2 upload); true means it
     * was missing and has been requested, so the action should wait.
     */
    public boolean requestPermissionIfNeeded(int action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        String permission = action == 1 ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, STORAGE_PERMISSION_REQUEST);
        return true;
    }

    public void setRestoreScroll(boolean restore) {
        restoreScroll = restore;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    public void setScrollPosition(int position) {
        scrollPosition = position;
    }

    // Accessors used by the screen's tasks and runnables.

    public static Context getContext(NewChatActivity activity) {
        return activity;
    }

    public static ChatMessage getPendingMessage(NewChatActivity activity) {
        return activity.pendingMessage;
    }

    public static void setPendingMessage(NewChatActivity activity, ChatMessage message) {
        activity.pendingMessage = message;
    }

    public static ProgressDialog getProgressDialog(NewChatActivity activity) {
        return activity.progressDialog;
    }

    public static void setProgressDialog(NewChatActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
    }

    public static int getScrollOffset(NewChatActivity activity) {
        return activity.scrollOffset;
    }

    public static ReplyDetails getReplyDetails(NewChatActivity activity) {
        return activity.replyDetails;
    }

    public static ImageButton getReplyCloseButton(NewChatActivity activity) {
        return activity.replyCloseButton;
    }

    public static BackgroundMessengerService getTranslationProvider(NewChatActivity activity) {
        return activity.messengerService;
    }

    public static String[] getLanguageCodes(NewChatActivity activity) {
        return activity.languageCodes;
    }

    public static Spinner getSourceLanguageSpinner(NewChatActivity activity) {
        return activity.sourceLanguageSpinner;
    }

    public static Spinner getTargetLanguageSpinner(NewChatActivity activity) {
        return activity.targetLanguageSpinner;
    }

    public static Handler getMessageListener(NewChatActivity activity) {
        return activity.messageListener;
    }

    public static ErrorHolder getRelationListener(NewChatActivity activity) {
        return activity.relationListener;
    }

    public static String getMessageTag(NewChatActivity activity) {
        return activity.messageTag;
    }

    public static TextView getNameView(NewChatActivity activity) {
        return activity.nameView;
    }

    public static String getStatusText(NewChatActivity activity) {
        return activity.statusText;
    }

    public static void setStatusText(NewChatActivity activity, String text) {
        activity.statusText = text;
    }

    public static long getStatusDate(NewChatActivity activity) {
        return activity.statusDate;
    }

    public static void setStatusDate(NewChatActivity activity, long date) {
        activity.statusDate = date;
    }

    /** Shows the status line with the time it was set, when known. */
    public static void showStatus(NewChatActivity activity, String text, long date) {
        MessengerActivityBase.showStatusLine(activity.statusView, text, date);
    }

    public static void onContactLoaded(NewChatActivity activity) {
        activity.nameView.setText(activity.contact.getDisplayName(true));
        activity.messagesAdapter.setBottomBarVisibility(View.GONE);
    }

    public static void onRelationRequestDone(NewChatActivity activity) {
        activity.invalidateOptionsMenu();
    }

    public static void onMessagesLoaded(NewChatActivity activity) {
        activity.scrollOffset = -1;
        if (activity.restoreScroll && activity.scrollPosition >= 0) {
            activity.layoutManager.scrollToPosition(activity.scrollPosition);
            activity.restoreScroll = false;
        }
    }
}
