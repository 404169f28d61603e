package com.quadatro.viva.activities.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.ManageCallService;
import org.robolectric.Robolectric;
import android.content.ContentValues;
import android.database.Cursor;
import com.quadatro.viva.database.InvitationsContentProvider;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.data.ChatLogDbHelper;
import app.data.ChatRepository;
import app.net.ServerConnection;
import com.quadatro.viva.R;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.stubs.server.ServerState;
import com.quadatro.viva.stubs.server.StubServers;
import com.quadatro.viva.stubs.server.WebServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** A registered user on this device (the app's account, the stored account id) and chat rows stored as the app stores them. */
public abstract class MessengerTestBase {

    public static final long ME = 1000;

    protected Application app;
    private BackgroundMessengerService messengerService;
    /** The stand-in servers that a test started (startServers); they stop with it. */
    protected StubServers servers;
    /** The messenger service that a test started (startMessengerService); it stops with it. */
    protected ServiceController<BackgroundMessengerService> service;

    @Before
    public void setUpUser() {
        ChatLogDbHelper.instance = null;
        BackgroundMessengerService.lastReceivedId = 0;
        // an earlier test's contacts check would make the session singletons again with its application
        com.quadatro.viva.TestSetup.awaitContactsCheck();
        // frames left by an earlier test's connection would reach this test's service
        ServerConnection.receivedQueue.clear();
        ServerConnection.messageQueue.clear();
        com.quadatro.viva.TestSetup.forgetSessions();
        ChatRepository.instance = null;
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("me", app.getString(R.string.account_type)), "", null);
        app.getSharedPreferences(sessionPrefs(), Context.MODE_PRIVATE).edit().putString("accountid", String.valueOf(ME)).putString("storedid", "+1555" + ME)
                .putString("userid", String.valueOf(ME)).putString("deviceid", "test-device")
                .putString("mobile", "+1555" + ME).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        bind(ManageCallService.class);
        messengerService = bind(BackgroundMessengerService.class);
    }

    /**
     * The service and servers that the test started stop; the next test's application opens its
     * own chatlog.db: its providers start before its @Before.
     */
    @After
    public void forgetDatabase() {
        if (service != null) {
            stopConnection(service.get());
            service.destroy();
        }
        if (servers != null) servers.stop();
        stopConnection(BackgroundMessengerService.instance);
        stopConnection(messengerService);
        // its push receiver would otherwise stay registered
        messengerService.onDestroy();
        ChatLogDbHelper.instance = null;
        com.quadatro.viva.TestSetup.awaitContactsCheck();
    }

    /**
     * A screen may have opened the service's connection: it and its dispatch thread stop with the
     * test. A connection still starting can't be closed (it would go on to log in to the next
     * test's server with this test's user), so its start is waited for first.
     */
    public static void stopConnection(BackgroundMessengerService service) {
        if (service == null) return;
        for (int i = 0; i < 200 && service.connection.starting; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        service.connection.closeConnection();
        Thread dispatch = service.connection.msgDispatchThread;
        if (dispatch != null) dispatch.interrupt();
    }

    /**
     * Points the app's socket connection (QuadatroApplication host and port) at the stand-in
     * server, which knows this user and this device.
     */
    protected void useSocketServer(com.quadatro.viva.stubs.server.StubServers servers) {
        synchronized (servers.state) {
            com.quadatro.viva.stubs.server.ServerState.Account me = new com.quadatro.viva.stubs.server.ServerState.Account();
            me.id = ME;
            servers.state.accounts.put(ME, me);
            servers.state.devices.put("test-device", ME);
        }
        com.quadatro.viva.QuadatroApplication application = (com.quadatro.viva.QuadatroApplication) app;
        try {
            com.quadatro.viva.TestSetup.awaitEndpointScan();
            application.primaryDomain = application.secondaryDomain = application.tertiaryDomain =
                    application.quaternaryDomain = "https://" + servers.web.domain();
            application.host = "localhost";
            application.port = servers.web.socketPort;
            // internet checks queued on the main looper ping the stand-in now; their answers
            // (and those of the start's own check) come before the app is taken as online
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            com.quadatro.viva.TestSetup.awaitEndpointScan();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        application.isNetConnected = true;
    }

    /** Starts the stand-in servers, points the app's socket connection at them and adds the accounts of these ids there. */
    protected void startServers(long... ids) throws Exception {
        // the app's internet check pings the stand-in web server over https
        trustWebServer();
        servers = new StubServers();
        servers.start();
        useSocketServer(servers);
        synchronized (servers.state) {
            for (long id : ids) {
                ServerState.Account account = new ServerState.Account();
                account.id = id;
                servers.state.accounts.put(id, account);
            }
        }
    }

    /** The app's https connections trust the stand-in web server's certificate (set before the servers start). */
    protected static void trustWebServer() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", WebServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", WebServer.STORE_PASSWORD);
    }

    /** A contact of this device, as the contact sync stores it (the contact pickers and broadcasts list those). */
    protected void storeContact(long id, String name) {
        storeAccount(id, name);
        ContentValues synced = new ContentValues();
        synced.put(AccountsContentProvider.RAW_CONTACT_ID, id);
        synced.put(AccountsContentProvider.RELATION_STATUS, 0);
        app.getContentResolver().update(AccountsContentProvider.CONTENT_URI, synced, AccountsContentProvider._ID + "=?",
                new String[] {String.valueOf(id)});
    }

    /** A group of these members on the server. */
    protected void groupOnServer(long id, Long... members) {
        synchronized (servers.state) {
            servers.state.groups.put(id, new LinkedHashSet<>(Arrays.asList(members)));
        }
    }

    /** The messenger service started as for a logged-in user, whose kept connection is on. */
    protected BackgroundMessengerService startMessengerService() {
        app.getSharedPreferences(sessionPrefs(), Context.MODE_PRIVATE).edit()
                .putString("username", "me").putString("password", "pass1234")
                .putString("loggedin", "true").commit();
        service = Robolectric.buildService(BackgroundMessengerService.class).create().startCommand(0, 1);
        return service.get();
    }

    /** A chat screen opened with this intent, the main looper idled after. */
    protected ChatsActivity openChat(Intent intent) {
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The screens bind these services, as the app does; the binder is the service's own. */
    protected <T extends Service> T bind(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        IBinder binder = service.onBind(new Intent(app, type));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
        return service;
    }

    protected String sessionPrefs() {
        return com.quadatro.viva.UserSession.PREFS_NAME;
    }

    protected long storeAccount(long id, String name) {
        ContentValues values = new ContentValues();
        values.put(AccountsContentProvider._ID, id);
        values.put(AccountsContentProvider.DISPLAY_NAME, name);
        values.put(AccountsContentProvider.IDENTIFIER, "+1555" + id);
        app.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, values);
        return id;
    }

    protected long storeMessage(long accountId, String text, int direction, long time) {
        ContentValues values = new ContentValues();
        values.put(ChatsContentProvider.ACCOUNT_ID, accountId);
        values.put(ChatsContentProvider.MESSAGE, text);
        values.put(ChatsContentProvider.MESSAGE_TYPE, 2);
        values.put(ChatsContentProvider.DIRECTION, direction);
        values.put(ChatsContentProvider.MESSAGE_STATUS, 1);
        values.put(ChatsContentProvider.DEVICE_TIME_STAMP, time);
        Uri row = app.getContentResolver().insert(ChatsContentProvider.CONTENT_URI, values);
        return Long.parseLong(row.getLastPathSegment());
    }

    protected void storeGroup(long id, String name) {
        ContentValues group = new ContentValues();
        group.put(AccountsContentProvider._ID, id);
        group.put(AccountsContentProvider.DISPLAY_NAME, name);
        group.put(AccountsContentProvider.ISGROUP, "T");
        app.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, group);
    }

    protected void storeConversation(long accountId, long messageId, int type, String subject) {
        ContentValues values = new ContentValues();
        values.put(ConversationsContentProvider._ID, accountId);
        values.put(ConversationsContentProvider.ACCOUNT_ID, accountId);
        values.put(ConversationsContentProvider.MESSAGE_ID, messageId);
        values.put(ConversationsContentProvider.CONVERSATION_TYPE, type);
        values.put(ConversationsContentProvider.CONVERSATION_SUBJECT, subject);
        app.getContentResolver().insert(ConversationsContentProvider.CONTENT_URI, values);
    }

    /** The messages of a chat screen's list, oldest first. */
    public static List<String> rows(MessengerAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i).getMessage());
        }
        return out;
    }

    /** The texts that the user sees under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Whether the app posted a notification with this title and text. */
    protected boolean notified(String title, String text) {
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))
                    && text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    /** Whether a thread is running in a method of that name or of a class of that name. */
    protected static boolean threadIn(String name) {
        return Thread.getAllStackTraces().values().stream().anyMatch(frames -> Arrays.stream(frames).anyMatch(frame ->
                frame.getMethodName().equals(name) || frame.getClassName().endsWith("." + name)));
    }

    /** Waits (bounded) for a condition that a background thread of the app makes true, idling the main looper meanwhile. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** An invitation row on this device, as the invitation lists read them. */
    protected void storeInvitation(long account, int type, int direction, int status, long invitationId, String body) {
        ContentValues values = new ContentValues();
        values.put("account_id", account);
        values.put("invitation_type", type);
        values.put("direction", direction);
        values.put("status", status);
        values.put("invitation_id", invitationId);
        values.put("invitation_body", body);
        values.put("invitation_date", System.currentTimeMillis());
        app.getContentResolver().insert(InvitationsContentProvider.contentUri, values);
    }

    protected int invitationRows(String where) {
        try (Cursor c = app.getContentResolver().query(InvitationsContentProvider.contentUri, new String[] {"_id"}, where, null, null)) {
            return c.getCount();
        }
    }
}
