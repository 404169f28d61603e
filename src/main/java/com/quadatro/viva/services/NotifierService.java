/*
 * Handles actions from message notifications: a direct reply and mark-as-read. onHandleIntent
 * dispatches on the action. Both paths need the background messenger, so ensureServiceRunning
 * starts it when it is absent, and the work is deferred through runWhenServiceReady, which polls
 * on the main looper. A reply is stored as a new message and announced with a local push broadcast
 * that also marks the chat read, while mark-as-read only sends the broadcast. Both paths end in
 * cancelNotification, which also refreshes the badge.
 */
package com.quadatro.viva.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;


import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.ChatDialog;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClassFlagRegistry;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.objects.Message2;

import java.util.Date;


public class NotifierService extends IntentService {
    /**
     * A main-looper handler, so the posted checks outlive each onHandleIntent call on the worker
     * thread.
     */
    public final Handler handler;

    public NotifierService() {
        super("NotifierService");

        this.handler = new Handler(Looper.getMainLooper());
    }

    // Waits for the messenger service to come up, retrying a few times before showing an error.
    public final void runWhenServiceReady(Runnable runnable) {
        // Timing: the first check comes after 100 ms; if the service is up, the action runs 500 ms
        // later. Otherwise the check repeats up to five more times at 100 ms intervals. Example:
        // if the service never appears, checks run at 100, 200, 300, 400, 500 and 600 ms, then the
        // error toast shows and the action never runs.
        this.handler.postDelayed(new Runnable() {
            public int counter = 0;

            @Override
            public void run() {
                if (NotificationHelper.isServiceRunning(NotifierService.this, BackgroundMessengerService.class.getName())) {
                    handler.postDelayed(runnable, 500);
                } else {
                    if (this.counter++ < 5) {
                        handler.postDelayed(this, 100);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.msg_error_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 100);
    }

    public final void markAsRead(Intent intent) {
        int notificationID = intent.getIntExtra("NotificationID", -1);
        new StringBuilder().append("NotificationID: ").append(notificationID);

        long destId = intent.getLongExtra("account_id", -1);
        // The broadcast needs a positive account id; the notification is cancelled either way.
        if (destId > 0) {
            Intent localIntent = new Intent(this.getString(R.string.broadcast_push));
            localIntent.putExtra("MarkAsRead", true);
            localIntent.putExtra("account_id", destId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
        cancelNotification(intent);
    }

    public final void handleReplyDeferred(Intent intent) {
        handleReply(intent);
    }
    public final void handleReply(Intent intent) {
        Bundle input = RemoteInput.getResultsFromIntent(intent);
        if (input != null) {
            // Reads the KEY_TEXT_REPLY remote input; when there is no results bundle nothing
            // happens, not even cancelling the notification.
            String messageText = input.getCharSequence("KEY_TEXT_REPLY").toString();
            int notificationID = intent.getIntExtra("NotificationID", -1);
            new StringBuilder().append("NotificationID: ").append(notificationID);
            long destId = intent.getLongExtra("account_id", -1);
            long notificationId = intent.getLongExtra("source_id", -1);

            // A reply is stored only when its text is not empty and the account id is present; 0
            // is accepted here, unlike markAsRead, which needs a positive id.
            if (!TextUtils.isEmpty(messageText) && destId > -1) {

                new StringBuilder().append("getMessageText: 2131364188 - ").append(destId).append(" - ")
                        .append(notificationID);

                Message2 message = new Message2(
                    destId,
                    0,
                    2,
                    messageText,
                    new Date(),
                    0,
                    0,
                    null,
                    0,
                    0,
                    notificationId,
                    ""
                );
                VivaAppManager manager = VivaAppManager.getInstance(this);
                NumericStringValue messageId = new NumericStringValue();

                // The message is inserted locally before the broadcast; messageId receives the new
                // id but is not read.
                manager.insertMessage(message, messageId);

                // One broadcast carries the reply message and the read flag together.
                Intent localIntent = new Intent(this.getString(R.string.broadcast_push));
                localIntent.putExtra("DirectReply", true);
                localIntent.putExtra("ChatMessage", message);
                localIntent.putExtra("MarkAsRead", true);
                localIntent.putExtra("account_id", destId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }
            cancelNotification(intent);
        }
    }
    public final void handleMarkAsRead(Intent intent) {
        markAsRead(intent);
    }
    public final void cancelNotification(Intent intent) {
        int notificationID = intent.getIntExtra("NotificationID", -1);
        String tag = intent.getStringExtra("GroupNotificationTag");
        String groupKey = intent.getStringExtra("GroupKey");

        NotificationManagerCompat helper = NotificationManagerCompat.from(this);

        // Cancels by tag and id; a missing NotificationID extra gives -1.
        helper.cancel(tag, notificationID);

        if (!TextUtils.isEmpty(groupKey)) {
            int notificationCount = NotificationHelper.countNotificationsInGroup(groupKey);

            // When the group has at most one notification left, notification id 1 under the same
            // tag is cancelled as well.
            if (notificationCount <= 1) {
                helper.cancel(tag, 1);
            }
        }
        // The badge is refreshed after every cancel.
        AppUtils.updateBadgeDelayed(getApplicationContext());
    }

    public final void openReplyChat(Intent intent) {
        int notificationID = intent.getIntExtra("NotificationID", -1);
        long destId = intent.getLongExtra("account_id", -1);

        // Returns early only when both extras are missing.
        if (notificationID == -1 && destId == -1) {
            return;
        }

        Intent intentChatDialog = new Intent(this, ChatDialog.class);
        Bundle data = new Bundle();

        data.putLong("account_id", destId);
        String message = intent.getStringExtra("message");
        // Falls back to the text "Reply" when no message extra is given.
        data.putString("message", TextUtils.isEmpty(message) ? "Reply" : message);
        intentChatDialog.putExtras(data);
        // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intentChatDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentChatDialog.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intentChatDialog);

        cancelNotification(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent or an intent without an action is ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        new StringBuilder().append("Contact opened: ").append(intent.getData());

        String action = intent.getAction();
        switch (action) {
            case "com.quadatro.viva.NS_REPLY_MESSAGE": {
                // Below Android N the reply opens the chat dialog and closes the notification
                // shade instead of reading inline input; an error from the close broadcast is
                // ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    openReplyChat(intent);
                    try {
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    } catch (Exception ignored) {
                    }
                }
                else if (ensureServiceRunning())
                    handleReply(intent);
                else
                    runWhenServiceReady(() -> {
                        // Runs only if the messenger comes up within the polling window.
                        handleReplyDeferred(intent);
                    });
            } break;
            // Mark-as-read follows the same run-now-or-defer pattern; any other action is ignored.
            case "com.quadatro.viva.NS_MARK_AS_READ": {
                if (ensureServiceRunning())
                    handleMarkAsRead(intent);
                else
                    runWhenServiceReady(() -> {
                        handleMarkAsRead(intent);
                    });
            } break;
        }
    }

    public final boolean ensureServiceRunning() {
        if (!NotificationHelper.isServiceRunning(this, BackgroundMessengerService.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The flag for BackgroundMessengerService is set before the foreground start on
                // Android O and later.
                ClassFlagRegistry.setFlag(BackgroundMessengerService.class, true);
                AppUtils.startForegroundService(this, BackgroundMessengerService.class);
            } else {
                startService(new Intent(this, BackgroundMessengerService.class));
            }
            // False means a start was just requested, so the caller must defer its work until the
            // service is running.
            return false;
        }
        return true;
    }
    public static Handler getHandler(NotifierService service) {
        return service.handler;
    }
}
