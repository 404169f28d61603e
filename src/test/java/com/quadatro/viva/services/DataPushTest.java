package com.quadatro.viva.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.MyFcmListenerService;
import com.quadatro.viva.activities.messenger.MessengerTestBase;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.ClassFlagRegistry;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A data push reaches MyFcmListenerService while the user is logged in and the messenger service
 * is not running: the message waiting on the server ends up stored and notified.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPushTest extends MessengerTestBase {

    private long lastPushTime;
    private boolean fromPush;

    /** A logged-in user (the values that registration and login keep); Alice's account is known. */
    @Before
    public void loggedIn() throws Exception {
        lastPushTime = BackgroundMessengerService.lastPushTime;
        fromPush = BackgroundMessengerService.isFromPush;
        app.getSharedPreferences(sessionPrefs(), Context.MODE_PRIVATE).edit()
                .putString("username", "me").putString("password", "pass1234")
                .putString("token", "registration-token").putString("loggedin", "true").commit();
        startServers(42);
        storeAccount(42, "Alice Doe");
    }

    /** The push's delayed posts run, and the statics it set are as they were before the test. */
    @After
    public void forgetPush() {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        BackgroundMessengerService.lastPushTime = lastPushTime;
        BackgroundMessengerService.isFromPush = fromPush;
        BackgroundMessengerService.migrated = false;
        ClassFlagRegistry.flags.remove(BackgroundMessengerService.class);
    }

    /** The push handed to the app's FCM service as the push server sends its data. */
    private void push(Map<String, String> data) {
        while (shadowOf(app).getNextStartedService() != null) {
            // what the app started on its own before the push
        }
        ServiceController<MyFcmListenerService> fcm = Robolectric.buildService(MyFcmListenerService.class).create();
        fcm.get().onMessageReceived(new RemoteMessage(data));
        fcm.destroy();
    }

    @Test
    public void wakeUpPushStartsTheServiceThatStoresAndNotifies() throws Exception {
        servers.state.addMessage(42, ME, 2, "call me back", null);
        Map<String, String> data = new HashMap<>();
        data.put("type", "message");

        push(data);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the push started no service", started);
        assertEquals(BackgroundMessengerService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(BackgroundMessengerService.class, started).create().startCommand(0, 1);

        await(() -> notified("Alice Doe", "call me back"));
        assertEquals(1, count(42));
    }

    @Test
    public void pendingPushStoresAndNotifiesItsMessage() throws Exception {
        ServerState.Message waiting = servers.state.addMessage(42, ME, 2, "see you at noon", null);
        JsonObject item = new JsonObject();
        item.addProperty("Id", waiting.id);
        item.addProperty("SenderId", waiting.from);
        item.addProperty("TypeId", waiting.type);
        item.addProperty("Content", waiting.body);
        JsonArray pending = new JsonArray();
        pending.add(item);
        Map<String, String> data = new HashMap<>();
        data.put("type", "message");
        data.put("pending", pending.toString());

        push(data);
        assertNull("the pending push started a service", shadowOf(app).getNextStartedService());

        await(() -> notified("Alice Doe", "see you at noon"));
        assertEquals(1, count(42));
        // the server heard that the push came, and keeps the message no longer
        await(() -> servers.state.messagesFor(ME, 0).isEmpty());
    }

    private int count(long accountId) {
        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null,
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {String.valueOf(accountId)}, null)) {
            return c.getCount();
        }
    }
}
