package com.quadatro.viva.services;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.PositionCounter;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.MessageRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.data.ChatRepository;
import app.net.ServerConnection;
import app.net2.FrameParser;
import app.protocol.message.SyncRequest;
import translate.GoogleTranslator;
import translate.TranslationService;

/**
 * Keeps the chat socket (ServerConnection) open, hands every frame that arrives to FrameParser
 * and stores the parsed messages and delivery acks in chatlog.db through ChatRepository and the
 * chat providers. Screens bind to it to send chat frames (sendTrame) and to reach the translator.
 * The app's push broadcast reaches it (pushReceiver): replies and finished uploads to send, chats
 * to mark read, nudges to reconnect.
 */
public class BackgroundMessengerService extends Service implements ServerConnection.ConnectionListener, FrameParser.FrameListener {

    public static boolean running = false;
    public static boolean initialized = false;
    public static boolean migrated = false;
    public static boolean isFromPush = false;
    public static boolean restartRequired = false;
    public static boolean gpsDialogShowing = false;
    public static boolean inForeground = false;
    public static long lastPushTime = 0;
    public static long lastGpsDialogTime = 0;
    /**
     * The highest message id received so far. It is sent in the sync frame that opens each
     * connection, so the server only replays what came after it.
     */
    public static long lastReceivedId = 0;
    public static BackgroundMessengerService instance;
    public static final int NOTIFICATION_ID = 10210;

    public final IBinder binder = new LocalBinder();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ServerConnection connection;
    public TranslationService translator;

    /**
     * The push broadcast (R.string.broadcast_push) of the nudges, the notification actions, the
     * finished uploads and the payment screens. DirectReply: the stored ChatMessage is sent as the
     * chat screens send one. MarkAsRead: the received messages of account_id count as seen, as
     * ChatDialog marks them. ForceInit true (a push: something waits) opens a fresh connection;
     * any other nudge reopens a lost one. A service left over from an earlier start leaves the
     * work to the running one.
     */
    public final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (instance != BackgroundMessengerService.this) {
                return;
            }
            ChatMessage message = intent.getParcelableExtra("ChatMessage");
            if (intent.getBooleanExtra("DirectReply", false) && message != null) {
                VivaAppManager.getInstance(BackgroundMessengerService.this).sendStoredMessage(message, message.getAccountId());
            }
            if (intent.getBooleanExtra("MarkAsRead", false)) {
                markAsRead(BackgroundMessengerService.this, intent.getLongExtra("account_id", -1));
            }
            if (intent.getBooleanExtra("ForceInit", false)) {
                connection.closeConnection();
            }
            connection.startConnection();
        }
    };

    /** The received messages of the account (status 4) count as seen (5). */
    public static void markAsRead(Context context, long accountId) {
        ContentValues values = new ContentValues();
        values.put("message_status", 5);
        context.getContentResolver().update(ChatsContentProvider.CONTENT_URI, values, "account_id=? AND message_status=4",
                new String[]{String.valueOf(accountId)});
    }

    public class LocalBinder extends Binder {
        public BackgroundMessengerService getService() {
            return BackgroundMessengerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        running = true;
        connection = new ServerConnection(this, this);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter(getString(R.string.broadcast_push)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AppUtils.startForegroundService and stopForegroundService reach the service through
        // these two actions on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "quadatro.service.ACTION_START_FOREGROUND": {
                    Notification notification = new Notification.Builder(this)
                            .setChannelId("management_channel")
                            .setContentTitle(getText(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notify)
                            .build();
                    startForeground(NOTIFICATION_ID, notification);
                }
                break;

                case "quadatro.service.ACTION_STOP_FOREGROUND":
                    stopForeground(true);
                    break;
            }
        }
        isFromPush = migrated;
        restartRequired = false;
        connection.startConnection();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        running = false;
        instance = null;
        handler.removeCallbacksAndMessages(null);
        connection.closeAsync();
        super.onDestroy();
    }

    /**
     * The first frame written on a new connection: the credentials, the user and the last
     * message id received, as in ServerConnection.exitConnection.
     */
    public static String buildSyncPayload(Context context) throws InvalidInputException {
        String pass = Encryptor.getInstance().encrypt(AppPreferences.getPassword(context));
        String user = AppPreferences.getUserName(context);
        PositionCounter pc = new PositionCounter();
        NotificationHelper.checkNetworkConnected(context, pc);
        SyncRequest request = new SyncRequest(user, pass, String.valueOf(UserSession.getUserId(context)),
                lastReceivedId, AppPreferences.getDeviceId(context));
        return request.encodeFrame(pc.getValueAsInt(), true, NotificationHelper.getMaxTextLength(context));
    }

    /**
     * Reopens the connection of the running service if it was lost.
     */
    public static void refresh(Context context) {
        if (instance != null) {
            instance.connection.startConnection();
        }
    }

    public static void notifyForeground(Activity activity) {
        inForeground = true;
        refresh(activity);
    }

    public static void notifyBackground(Activity activity) {
        inForeground = false;
    }

    /**
     * The chat history was wiped: open chat and conversation lists reload.
     */
    public static void notifyHistoryCleared(Context context) {
        context.getContentResolver().notifyChange(ChatsContentProvider.CONTENT_URI, null);
        context.getContentResolver().notifyChange(ConversationsContentProvider.contentUri, null);
    }

    public void sendTrame(String frame, long messageId, int messageType) {
        connection.enqueueMessage(frame, messageId, messageType);
    }

    public void ensureTranslator() {
        if (translator == null) {
            translator = new GoogleTranslator(this);
        }
    }

    public void reloadTranslator() {
        translator = null;
        ensureTranslator();
    }

    /**
     * The sharing level changed: the rate limit is lifted and the location is sent once more
     * under the new level.
     */
    public void refreshLocationSharing() {
        LocationWorker.lastSendTime = 0;
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(LocationWorker.class));
    }

    @Override
    public void onReconnectNeeded(Context context) {
        connection.closeConnection();
        if (running) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        connection.startConnection();
                    }
                }
            }, 5000);
        }
    }

    @Override
    public void onMessageReceived(Context context, String sMsg) {
        new FrameParser(this).handleFrame(sMsg, 0, context);
    }

    @Override
    public void onFrameResult(Context context, ValueHolder valueHolder, int command) {
        ArrayList items = (ArrayList) valueHolder.getValue();
        if (command == 195) {
            storeMessages(context, items);
        } else {
            storeAcks(context, items);
        }
    }

    /**
     * Each record holds the server id (timestamp), the message type (status), the text, the
     * sender (syncTime), the recipient or group (size, -1 when absent) and, for a group message,
     * the group named in the frame header (convJson).
     */
    public static void storeMessages(Context context, ArrayList records) {
        long userId = UserSession.getUserId(context);
        ChatRepository repository = ChatRepository.getInstance(context);
        // one notification per conversation, with the messages received in it
        HashMap<Long, BackgroundStarter.NotificationMessage> notifications = new LinkedHashMap<>();
        for (Object item : records) {
            MessageRecord record = (MessageRecord) item;
            long from = record.getSyncTime();
            long to = record.getSize();
            int direction = 1;
            long accountId = from;
            if (from == userId) {
                // sent by this user from another device
                direction = 0;
                accountId = to;
            } else if (to != -1 && to != userId) {
                // a group message is kept under the group
                accountId = to;
            }
            if (!TextUtils.isEmpty(record.getConvJson())) {
                // the frame header names the group (FrameParser: Conversation)
                accountId = Long.parseLong(record.getConvJson());
            }
            Date date = record.getDate() != null ? record.getDate() : new Date();
            ChatMessage message = new ChatMessage(0, accountId, direction, record.getStatus(),
                    record.getText(), date, 4, record.getTimestamp(), record.getThumbnail(), 0,
                    0, null);
            // the frame header fields: sending type (count), extra info (mimeType), media text
            // (sender) and the timed-chat duration
            message.setSendingType(record.getCount());
            message.setExtraInfo(record.getMimeType());
            message.setMediaText(record.getSender());
            message.setScheduledChatDuration(record.getDuration());
            if (accountId != from && direction == 1) {
                // source_id is the member who wrote in the group
                message.setSourceId(from);
            }
            if (!repository.isDuplicateMessage(message)) {
                repository.insertMessage(message, new NumericStringValue());
                // the open screens hear of the new message as of any other (MessengerMainActivity)
                Intent intent = new Intent(context.getString(R.string.broadcast_action));
                intent.putExtra("message_type", message.getMessageType());
                intent.putExtra("account_id", accountId);
                intent.putExtra("message", message.getMessage());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                if (direction == 1) {
                    BackgroundStarter.NotificationMessage notification = notifications.get(accountId);
                    if (notification == null) {
                        notification = new BackgroundStarter.NotificationMessage();
                        ContactInfo2 contact = ContactSyncUtils.loadContact(context, accountId);
                        notification.title = contact != null ? contact.getDisplayName(true) : repository.getAccountIdentifier(accountId);
                        notification.intent = new Intent(context, accountId != from ? GroupsActivity.class : ChatsActivity.class)
                                .putExtra("account_id", accountId);
                        notification.accountId = accountId;
                        notifications.put(accountId, notification);
                    }
                    notification.sourceId = from;
                    notification.messages.add(message.getMessage());
                }
            }
            if (record.getTimestamp() > lastReceivedId) {
                lastReceivedId = record.getTimestamp();
            }
        }
        if (!notifications.isEmpty()) {
            NotificationHelper.showGroupedMessages(context, R.drawable.ic_notify, context.getString(R.string.app_name), 1,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), context.getColor(R.color.primaryColor),
                    new ArrayList<>(notifications.values()));
        }
    }

    /**
     * An ack carries triples of local message id, server id and delivery status.
     */
    public final void storeAcks(Context context, ArrayList ids) {
        for (int i = 0; i + 2 < ids.size(); i += 3) {
            ContentValues values = new ContentValues();
            values.put("external_id", (Long) ids.get(i + 1));
            values.put("message_status", (Long) ids.get(i + 2));
            context.getContentResolver().update(ChatsContentProvider.CONTENT_URI, values, "_id=?",
                    new String[]{String.valueOf(ids.get(i))});
        }
    }
}
