package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A 1:1 chat opened as the app opens it (extra account_id): its stored messages, and sending one. */
@RunWith(RobolectricTestRunner.class)
public class ChatsActivityTest extends MessengerTestBase {

    private ChatsActivity open(long accountId) {
        return openChat(new Intent(app, ChatsActivity.class).putExtra("account_id", accountId));
    }

    @Test
    public void showsTheStoredMessagesOfThatChat() throws Exception {
        storeAccount(42, "Alice Doe");
        long fromAlice = storeMessage(42, "hello from alice", 1, System.currentTimeMillis() - 60000);
        storeMessage(42, "hi alice", 0, System.currentTimeMillis() - 30000);
        storeMessage(43, "someone else", 1, System.currentTimeMillis());
        // Alice's message carries the place she sent it from
        ContentValues place = new ContentValues();
        place.put(ChatsContentProvider.MESSAGE_LOCATION, "33.89|35.5");
        app.getContentResolver().update(ChatsContentProvider.CONTENT_URI, place, "_id=?", new String[] {String.valueOf(fromAlice)});

        ChatsActivity activity = open(42);
        View root = activity.getWindow().getDecorView();
        await(() -> texts(root).contains("hi alice"));
        assertEquals(Arrays.asList("hello from alice", "hi alice"), rows(activity.getMessagesAdapter()));
        assertTrue(texts(root).contains("Alice Doe"));

        // its place's image opens the map there
        View map = activity.getListView().findViewById(R.id.iv_message_location);
        assertTrue(map.isShown());
        TestSetup.tap(map);
        ShadowLooper.idleMainLooper();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertTrue(shown.getDataString(), shown.getDataString().contains("q=33.89,35.5"));
    }

    private ChatsActivity type(long accountId, String text) {
        ChatsActivity activity = open(accountId);
        ((EditText) activity.findViewById(R.id.et_message)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private int status(long accountId) {
        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider.MESSAGE_STATUS},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {String.valueOf(accountId)}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void sendingStoresTheMessageAndTheServerGetsIt() throws Exception {
        startServers(42);
        storeAccount(42, "Alice Doe");

        ChatsActivity activity = type(42, "lunch at one?");

        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider.MESSAGE, ChatsContentProvider.DIRECTION},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {"42"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("lunch at one?", c.getString(0));
            assertEquals(0, c.getInt(1));
        }
        await(() -> {
            synchronized (servers.state) {
                return !servers.state.messagesFor(42, 0).isEmpty();
            }
        });
        synchronized (servers.state) {
            ServerState.Message sent = servers.state.messagesFor(42, 0).get(0);
            assertEquals(ME, sent.from);
            assertEquals("lunch at one?", sent.body);
        }
        assertEquals("", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
        await(() -> status(42) == 1);
    }

    @Test
    public void aMessageTheServerRefusesIsMarkedFailed() throws Exception {
        startServers();
        storeAccount(99, "Nobody");

        type(99, "anyone there?");
        await(() -> status(99) == -1);
    }
}
