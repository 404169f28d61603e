package com.quadatro.viva.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;
import androidx.core.app.RemoteInput;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.ChatDialog;
import com.quadatro.viva.activities.messenger.FileUploadTask;
import com.quadatro.viva.activities.messenger.MessengerTestBase;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.receivers.NotificationActionReceiver;
import com.quadatro.viva.stubs.server.ServerState;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The push broadcast that notification replies, finished uploads and nudges send to the running BackgroundMessengerService. */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastTest extends MessengerTestBase {

    /** The servers (trusted over https) know this user and account 42; the messenger service runs. */
    private void startServers() throws Exception {
        trustWebServer();
        startServers(42);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackgroundMessengerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** The (type, message) of each message the server holds for account 42. */
    private List<String> serverMessages() {
        List<String> out = new ArrayList<>();
        synchronized (servers.state) {
            for (ServerState.Message m : servers.state.messagesFor(42, 0)) out.add(m.from + " " + m.type + " " + m.body);
        }
        return out;
    }

    private List<Integer> statuses(long accountId, int direction) {
        List<Integer> out = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI, new String[] {ChatsContentProvider.MESSAGE_STATUS},
                ChatsContentProvider.ACCOUNT_ID + "=? AND " + ChatsContentProvider.DIRECTION + "=?",
                new String[] {String.valueOf(accountId), String.valueOf(direction)}, null)) {
            while (c.moveToNext()) out.add(c.getInt(0));
        }
        return out;
    }

    @Test
    public void replyTypedInAMessageNotificationIsSentAndTheChatMarkedRead() throws Exception {
        startServers();
        long unread = storeMessage(42, "are you coming?", 1, System.currentTimeMillis());
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(ChatsContentProvider.MESSAGE_STATUS, 4);
        app.getContentResolver().update(ChatsContentProvider.CONTENT_URI, values, "_id=?", new String[] {String.valueOf(unread)});

        // the reply action of NotificationHelper's message notification, with the typed text
        Intent reply = new Intent(app, NotificationActionReceiver.class).setAction("com.quadatro.viva.NAR_REPLY_MESSAGE")
                .putExtra("account_id", 42L).putExtra("source_id", unread).putExtra("NotificationID", 2);
        Bundle typed = new Bundle();
        typed.putCharSequence("KEY_TEXT_REPLY", "on my way");
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("KEY_TEXT_REPLY").build()}, reply, typed);
        new NotificationActionReceiver().onReceive(app, reply);

        await(() -> serverMessages().contains(ME + " 2 on my way"));
        await(() -> statuses(42, 0).equals(Collections.singletonList(1)));
        assertEquals(Collections.singletonList(5), statuses(42, 1));
    }

    @Test
    public void replyTypedInThePopUpChatIsSent() throws Exception {
        startServers();
        storeAccount(42, "Alice Doe");
        servers.state.addMessage(42, ME, 2, "are you coming?", null);
        startMessengerService();
        await(() -> notified("Alice Doe", "are you coming?"));

        // the notification's reply action, on an Android without inline replies (before 7.0), opens the pop-up chat
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent reply = null;
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                if (app.getString(com.quadatro.viva.R.string.menu_reply).contentEquals(n.actions[i].title)) {
                    reply = shadowOf(n.actions[i].actionIntent).getSavedIntent();
                }
            }
        }
        new NotificationActionReceiver().handleReplyLegacy(app, reply);
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatDialog.class.getName(), popUp.getComponent().getClassName());
        ChatDialog dialog = Robolectric.buildActivity(ChatDialog.class, popUp).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(com.quadatro.viva.R.id.dialogtext)).setText("on my way");
        dialog.findViewById(com.quadatro.viva.R.id.btn_send).performClick();

        await(() -> serverMessages().contains(ME + " 2 on my way"));
        await(() -> statuses(42, 0).equals(Collections.singletonList(1)));
    }

    @Test
    public void eachChatsMessageNotificationOpensThatChat() throws Exception {
        startServers();
        synchronized (servers.state) {
            ServerState.Account bob = new ServerState.Account();
            bob.id = 43;
            servers.state.accounts.put(43L, bob);
        }
        storeAccount(42, "Alice Doe");
        storeAccount(43, "Bob Roe");
        servers.state.addMessage(42, ME, 2, "are you coming?", null);
        servers.state.addMessage(43, ME, 2, "bring the map", null);
        startMessengerService();
        await(() -> notified("Alice Doe", "are you coming?") && notified("Bob Roe", "bring the map"));

        // tapping a conversation's notification opens that conversation
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            String title = String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
            if (title.equals("Alice Doe") || title.equals("Bob Roe")) {
                assertEquals(title.equals("Alice Doe") ? 42L : 43L,
                        shadowOf(n.contentIntent).getSavedIntent().getLongExtra("account_id", 0));
            }
        }
    }

    @Test
    public void theMessengerIsRestartedAfterAReboot() {
        // the installed 1.10 is newer than the stored 1.9.5
        UserSession.getInstance(app).put("storedversion", "1.9.5");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(Collections.singletonList(NotifierJobIntentService.class.getName()),
                jobs.getAllPendingJobs().stream().map(job -> job.getService().getClassName()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void voiceNoteIsSentOnceItsUploadFinishes() throws Exception {
        startServers();
        Files.write(new File(VivaAppManager.getInstance(app).getPathForType("note.m4a", 6)).toPath(), "voice".getBytes());

        // as ChatsForwardActivity.sendMediaMessage: the voice note is stored, then uploaded
        Message2 note = new Message2(42, 0, 6, "note.m4a", new Date(), 0, 0L, null, 0, 0L, "");
        VivaAppManager.getInstance(app).insertMessage(note, new NumericStringValue());
        new FileUploadTask(app, note).start();

        await(() -> serverMessages().contains(ME + " 6 note.m4a"));
        await(() -> statuses(42, 0).equals(Collections.singletonList(1)));
        assertEquals(1, serverMessages().size());
    }

    @Test
    public void nudgeReopensALostConnectionAndTheWaitingMessageArrives() throws Exception {
        startServers();
        BackgroundMessengerService messenger = startMessengerService();
        await(() -> messenger.connection.isConnected() && !messenger.connection.starting);
        messenger.connection.closeConnection();
        servers.state.addMessage(42, ME, 2, "back online?", null);

        // the job that BootReceiver queues finds the service running and nudges it
        Robolectric.buildService(NotifierJobIntentService.class).create().get().onHandleWork(new Intent());

        await(() -> statuses(42, 1).size() == 1);
    }
}
