package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.InitializingProgressActivity;
import com.quadatro.viva.activities.StartFlowTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** After registering through the screens, the kept connection takes its socket end point from the server configuration and carries the chats. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConnectionAfterRegistrationTest extends StartFlowTestBase {

    /** The screens bind these services, as the app does; the binder is the service's own. */
    private android.app.Service bind(Class<? extends android.app.Service> type) {
        android.app.Service service = org.robolectric.Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new android.content.ComponentName(app, type), service.onBind(new Intent(app, type)));
        return service;
    }

    private com.quadatro.viva.services.BackgroundMessengerService messengerService;

    @org.junit.After
    public void stopConnection() {
        MessengerTestBase.stopConnection(com.quadatro.viva.services.BackgroundMessengerService.instance);
        MessengerTestBase.stopConnection(messengerService);
        // its push receiver and connection would otherwise outlive the test
        messengerService.onDestroy();
    }

    /** Registration through the screens on to the main screen, the services bound as the app binds them. */
    private MessengerMainActivity register(String username, String localNumber, String displayName) throws Exception {
        bind(com.quadatro.viva.vcall.ManageCallService.class);
        messengerService = (com.quadatro.viva.services.BackgroundMessengerService) bind(com.quadatro.viva.services.BackgroundMessengerService.class);
        Intent initializing = createProfile(username, localNumber, displayName);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        InitializingProgressActivity screen = launch(InitializingProgressActivity.class, initializing);
        return launch(MessengerMainActivity.class, awaitStarted(screen, MessengerMainActivity.class));
    }

    @Test
    public void registeredUserConnectsToTheConfiguredSocketServer() throws Exception {
        register("gianna", "70222333", "Gianna Lo");

        QuadatroApplication application = (QuadatroApplication) app;
        waitFor(() -> application.getPort() == servers.web.socketPort);
        assertEquals(servers.web.socketPort, application.getPort());
        assertEquals(servers.web.socketHost, application.getHost());
    }

    @Test
    public void aMessageComesOnTheKeptConnectionAndThePopUpChatsReplyIsMarkedSent() throws Exception {
        // the last message id received stays from an earlier test's server, whose ids this one's repeat
        com.quadatro.viva.services.BackgroundMessengerService.lastReceivedId = 0;
        register("karim", "70555666", "Karim Saad");
        long me = com.quadatro.viva.UserSession.getUserId(app);
        com.quadatro.viva.stubs.server.ServerState.Account alice = new com.quadatro.viva.stubs.server.ServerState.Account();
        alice.id = 4242;
        synchronized (servers.state) {
            servers.state.accounts.put(alice.id, alice);
        }
        servers.state.addMessage(alice.id, me, 2, "are you coming?", null);
        // the messenger service that the main screen started, with its kept connection
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !com.quadatro.viva.services.BackgroundMessengerService.class.getName().equals(started.getComponent().getClassName())) { }
        org.robolectric.Robolectric.buildService(com.quadatro.viva.services.BackgroundMessengerService.class, started).create().startCommand(0, 1);

        // the notification's reply action, on an Android without inline replies, opens the pop-up chat
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent[] reply = new Intent[1];
        MessengerTestBase.await(() -> {
            for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
                for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                    if (app.getString(com.quadatro.viva.R.string.menu_reply).contentEquals(n.actions[i].title)) reply[0] = shadowOf(n.actions[i].actionIntent).getSavedIntent();
                }
            }
            return reply[0] != null;
        });
        while (shadowOf(app).getNextStartedActivity() != null) { }
        new com.quadatro.viva.receivers.NotificationActionReceiver().handleReplyLegacy(app, reply[0]);
        ChatDialog dialog = launch(ChatDialog.class, shadowOf(app).getNextStartedActivity());
        ((android.widget.EditText) dialog.findViewById(com.quadatro.viva.R.id.dialogtext)).setText("on my way");
        com.quadatro.viva.TestSetup.tap(dialog.findViewById(com.quadatro.viva.R.id.btn_send));

        // the reply reaches Alice on the server, and its acknowledgement marks it sent
        MessengerTestBase.await(() -> {
            synchronized (servers.state) {
                return !servers.state.messagesFor(alice.id, 0).isEmpty();
            }
        });
        synchronized (servers.state) {
            assertEquals("on my way", servers.state.messagesFor(alice.id, 0).get(0).body);
        }
        MessengerTestBase.await(() -> status("on my way") == 1);
        // Close ends the pop-up
        com.quadatro.viva.TestSetup.tap(dialog.findViewById(com.quadatro.viva.R.id.btn_close));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.junit.Assert.assertTrue(dialog.isFinishing());
    }

    private int status(String message) {
        try (android.database.Cursor c = app.getContentResolver().query(com.quadatro.viva.database.ChatsContentProvider.CONTENT_URI,
                new String[] {"message_status"}, "message=?", new String[] {message}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -2;
        }
    }
}
