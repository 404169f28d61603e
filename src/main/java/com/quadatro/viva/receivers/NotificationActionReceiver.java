/*
 * Handles the reply and mark-as-read actions fired from message notifications. onReceive routes by
 * action string. Each action makes sure BackgroundMessengerService is running before its work
 * runs, starting the service when it is not and polling on the main handler until it is.
 * Mark-as-read and direct reply both end in a local broadcast on the push action string, and most
 * paths then cancel the notification that fired the intent. Below Android N, a reply opens the
 * ChatDialog activity instead of reading inline input.
 */
package com.quadatro.viva.receivers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.ChatDialog;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClassFlagRegistry;
import com.quadatro.viva.globaltools.MainHandler;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.services.BackgroundMessengerService;

import java.util.Date;

import timber.log.Timber;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            // Actions other than these two fall through with no effect.
            switch (action) {
                case "com.quadatro.viva.NAR_REPLY_MESSAGE":
                    handleReplyAction(context, intent);
                    break;
                case "com.quadatro.viva.NAR_MARK_AS_READ":
                    handleMarkAsRead(context, intent);
                    break;
            }
        }
    }

    /**
     * Runs doMarkAsRead at once when the service is already up. Otherwise it starts the service
     * and defers the work until polling sees it running; if the service never shows up within the
     * polling window, the task is dropped.
     */
    public final void handleMarkAsRead(Context context, Intent intent) {

        Runnable markTask = () -> doMarkAsRead(context, intent);

        if (ensureServiceStarted(context, BackgroundMessengerService.class)) {
            markTask.run();
        } else {
            runWhenServiceReady(context, BackgroundMessengerService.class, markTask);
        }
    }

    public final void handleReplyAction(Context context, Intent intent) {

        // Inline replies from RemoteInput need Android N (API 24); older versions get a separate
        // activity to type the reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            handleReplyInBackground(context, intent);
        } else {
            handleReplyLegacy(context, intent);
        }
    }

    /**
     * Same start-then-run pattern as handleMarkAsRead, but for sending the typed reply.
     */
    public final void handleReplyInBackground(Context context, Intent intent) {

        Runnable replyTask = () -> doSendReply(context, intent);

        if (ensureServiceStarted(context, BackgroundMessengerService.class)) {
            replyTask.run();
        } else {
            runWhenServiceReady(context, BackgroundMessengerService.class, replyTask);
        }
    }

    public final void handleReplyLegacy(Context context, Intent intent) {

        // The activity is opened before the shade is closed; the try guards only the close
        // broadcast, so a failure there does not undo the activity start.
        showReplyActivity(context, intent);

        // Close the notification shade
        try {
            Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialogs);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when the service was already running, meaning the caller may run its task
     * right away. False means a start was just requested and the service is not yet known to be
     * up. Throws for a class that is not a Service.
     */
    public final boolean ensureServiceStarted(Context context, Class<?> serviceClass) {

        if (!isServiceClass(serviceClass)) {
            throw new IllegalArgumentException("Provided class is not a Service");
        }

        boolean serviceIsRunningAlready = NotificationHelper.isServiceRunning(context, serviceClass.getName());

        if (serviceIsRunningAlready) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The flag is keyed by class and set before the start so the service can see it
                // when created. AddContactService reads its own flag in onCreate to call
                // startForeground, which a service started with startForegroundService must do
                // promptly.
                ClassFlagRegistry.setFlag(serviceClass, true);
                AppUtils.startForegroundService(context, serviceClass);
            } else {
                Intent serviceIntent = new Intent(context, serviceClass);
                context.startService(serviceIntent);
            }

            return false;
        }
    }

    /**
     * Silently returns for a non-Service class, unlike ensureServiceStarted, which throws.
     */
    public final void runWhenServiceReady(Context context, Class<?> serviceClass, Runnable callback) {

        if (!isServiceClass(serviceClass)) {
            return;
        }

        Handler handler = MainHandler.get();

        // Poll every 100 ms (up to 5 retries) until the service is running
        handler.postDelayed(new Runnable() {
            // The counter lives in the anonymous Runnable, so each call gets its own count. Checks
            // run at 100, 200, ... 600 ms after the call (six in all); after the sixth miss
            // nothing is reposted and the callback never runs.
            int attempts = 0;

            @Override
            public void run() {

                boolean serviceIsRunningAlready = NotificationHelper.isServiceRunning(context, serviceClass.getName());

                if (serviceIsRunningAlready) {
                    // Even once the service is running the callback waits another 500 ms, so the
                    // earliest it can run is about 600 ms after the call.
                    handler.postDelayed(callback, 500);
                } else if (attempts++ < 5) {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    /**
     * True for Service itself and any subclass of it.
     */
    public final boolean isServiceClass(Class<?> serviceClass) {

        return Service.class.isAssignableFrom(serviceClass);
    }

    public final void doMarkAsRead(Context context, Intent intent) {

        markAsRead(context, intent);
    }

    public final void doSendReply(Context context, Intent intent) {

        sendReply(context, intent);
    }

    public final void markAsRead(Context context, Intent intent) {

        Timber.tag("NAR").e("markAsReadMessage");

        // A missing extra yields -1, so any id of 0 or more counts as valid.
        long accountId = intent.getLongExtra("account_id", -1);

        if (accountId > -1) {
            Intent i = new Intent(context.getString(R.string.broadcast_push));
            i.putExtra("MarkAsRead", true);
            i.putExtra("account_id", accountId);

            LocalBroadcastManager.getInstance(context).sendBroadcast(i);

            Timber.tag("NAR").e("markAsReadMessage - Done!");

        } else {
            Timber.tag("NAR").e("markAsReadMessage - Insufficient info!!");
        }

        // Runs whether or not the broadcast was sent.
        dismissNotification(context, intent);
    }

    public final void sendReply(Context context, Intent intent) {

        Timber.tag("NAR").e("sendReplyMessage");

        // Null when the intent carries no RemoteInput results.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        // Both early returns below skip dismissNotification, so the notification stays shown.
        if (remoteInput == null) {
            Timber.tag("NAR").e("sendReplyMessage - remoteInput is null!!");
            return;

        } else {
            CharSequence message = remoteInput.getCharSequence("KEY_TEXT_REPLY");

            if (message == null) {
                Timber.tag("NAR").e("sendReplyMessage - message is null!!");
                return;

            } else {

                long     accountId = intent.getLongExtra("account_id", -1);
                long fromMessageId = intent.getLongExtra("source_id", -1);

                // An empty reply or a missing account only logs; the notification is still
                // dismissed below.
                if (!TextUtils.isEmpty(message) && (accountId > -1)) {

                    ChatMessage chatMessage = new ChatMessage(accountId, 0,
                            2, message.toString(), new Date(), 0, 0L, null, 0,
                            0L, fromMessageId, "");

                    VivaAppManager.getInstance(context).insertMessage(chatMessage, new MessageOptions());

                    // The broadcast carries the same ChatMessage that was just inserted, plus the
                    // DirectReply and MarkAsRead flags and the account id.
                    Intent i = new Intent(context.getString(R.string.broadcast_push));
                    i.putExtra("DirectReply", true);
                    i.putExtra("ChatMessage", chatMessage);
                    i.putExtra("MarkAsRead", true);
                    i.putExtra("account_id", accountId);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);

                    Timber.tag("NAR").e("sendReplyMessage - Done!");

                } else {
                    Timber.tag("NAR").e("sendReplyMessage - Insufficient info!!");
                }
            }
        }

        dismissNotification(context, intent);
    }

    public final void showReplyActivity(Context context, Intent intent) {

        Timber.tag("NAR").e("showReplyActivity");

        long accountId = intent.getLongExtra("account_id", -1);

        // Only the exact default -1 is rejected here, whereas markAsRead and sendReply reject any
        // negative id. Returning here also leaves the notification shown.
        if (accountId == -1) {
            Timber.tag("NAR").e("showReplyActivity - Insufficient info!!");
            return;

        } else {
            String message = intent.getStringExtra("message");

            // Falls back to the localized reply menu label when no message text came with the
            // intent.
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.menu_reply);
            }

            Bundle bundle = new Bundle();
            bundle.putLong("account_id", accountId);
            bundle.putString("message", message);

            Intent replyIntent = new Intent(context, ChatDialog.class);
            replyIntent.putExtras(bundle);
            // NEW_TASK is required to start an activity from a receiver's non-activity context.
            // Combined with MULTIPLE_TASK, each reply opens in a new task rather than reusing one.
            replyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            replyIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            context.startActivity(replyIntent);

            Timber.tag("NAR").e("showReplyActivity - Done!");
        }

        dismissNotification(context, intent);
    }

    public final void dismissNotification(Context context, Intent intent) {

        // NotificationID defaults to -1 and the tag may be null; cancel then targets the
        // notification with that tag and id.
        int notificationId = intent.getIntExtra("NotificationID", -1);
        String tag = intent.getStringExtra("GroupNotificationTag");
        String groupKey = intent.getStringExtra("GroupKey");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(tag, notificationId);

        // When a group key is given and at most one notification is counted in that group, the
        // notification with id 1 under the same tag is cancelled as well.
        if (!TextUtils.isEmpty(groupKey)) {
            int notificationCount = NotificationHelper.countNotificationsInGroup(groupKey);

            if (notificationCount <= 1) {
                notificationManager.cancel(tag, 1);
            }
        }

        // The badge refresh uses the application context, not the receiver's.
        AppUtils.updateBadgeDelayed(AppUtils.getAppContext());
    }
}
