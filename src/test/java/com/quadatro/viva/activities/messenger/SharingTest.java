package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.stubs.server.ServerState;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** What the share and forward pickers (ContactShareFragment, ForwardMultiSelectActivity) hand on to a chat. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest extends MessengerTestBase {

    /** The servers (trusted over https) know this user, accounts 42 and 43, and group 77 of all three. */
    private void startServers() throws Exception {
        trustWebServer();
        startServers(42, 43);
        groupOnServer(77, ME, 42L, 43L);
    }

    /** A file as LoginActivity leaves a shared one: a copy in the cache folder. */
    private File sharedFile(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Waits until the server keeps the uploaded file of that name; returns its bytes. */
    private byte[] uploaded(String name) throws Exception {
        await(() -> stored(name) != null);
        return stored(name);
    }

    private byte[] stored(String name) {
        synchronized (servers.state) {
            for (java.util.Map.Entry<String, byte[]> media : servers.state.media.entrySet()) {
                if (media.getKey().startsWith("M/") && media.getKey().endsWith("/" + name)) return media.getValue();
            }
            return null;
        }
    }

    /** The (type, message) of each message the server holds for account. */
    private List<String> serverMessages(long account) {
        List<String> out = new ArrayList<>();
        synchronized (servers.state) {
            for (ServerState.Message m : servers.state.messagesFor(account, 0)) out.add(m.type + " " + m.body);
        }
        return out;
    }

    static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Bob;;;\r\nFN:Bob Doe\r\nTEL:+15550123\r\nEND:VCARD\r\n";

    @Test
    public void sharedVCardIsSentAsAContactCardThatOpensTheCard() throws Exception {
        storeAccount(42, "Alice Doe");
        ChatsActivity chat = openChat(new Intent(app, ChatsActivity.class).putExtra("account_id", 42L)
                .putExtra("TYPE", 20).putExtra("TEXT", VCARD).putExtra("PATH", (String) null));

        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider.MESSAGE, ChatsContentProvider.MESSAGE_TYPE},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {"42"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(VCARD, c.getString(0));
            assertEquals(20, c.getInt(1));
        }
        View root = chat.getWindow().getDecorView();
        await(() -> texts(root).contains("Bob Doe"));
        com.quadatro.viva.TestSetup.tap(find(root, "Bob Doe"));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(VCardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(VCARD, opened.getStringExtra("VCard"));
        // the card's Add contact opens the card for adding; the composer stays as it was
        chat.getInputField().setText("see you at 6");
        TextView addContact = chat.getListView().findViewById(com.quadatro.viva.R.id.tv_addcontact);
        assertEquals("Add contact", addContact.getText().toString());
        com.quadatro.viva.TestSetup.tap(addContact);
        ShadowLooper.idleMainLooper();
        assertEquals("see you at 6", chat.getInputField().getText().toString());
        Intent add = shadowOf(chat).getNextStartedActivity();
        assertEquals(VCardActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Add", add.getStringExtra("type"));
        VCardActivity card = Robolectric.buildActivity(VCardActivity.class, add).setup().get();
        View cardRoot = card.getWindow().getDecorView();
        assertEquals("Bob Doe", ((TextView) card.findViewById(com.quadatro.viva.R.id.name)).getText().toString());
        assertTrue(texts(cardRoot).contains("+15550123"));
        assertTrue(card.findViewById(com.quadatro.viva.R.id.add_contact_btn).isShown());
        assertFalse(card.findViewById(com.quadatro.viva.R.id.ok_btn).isShown());
    }

    @Test
    public void forwardedMessagesAreSentToTheChosenChat() throws Exception {
        storeAccount(42, "Alice Doe");
        long original = storeMessage(43, "meeting moved to 3pm", 1, System.currentTimeMillis());

        ChatsActivity chat = openChat(new Intent(app, ChatsActivity.class).putExtra("account_id", 42L)
                .putExtra("COLUMN_MESSAGE_ID", new long[] {original}).putExtra("Forward", 1));

        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider.MESSAGE, ChatsContentProvider.DIRECTION},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {"42"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("meeting moved to 3pm", c.getString(0));
            assertEquals(0, c.getInt(1));
        }
        View root = chat.getWindow().getDecorView();
        await(() -> texts(root).contains("meeting moved to 3pm"));
        assertEquals(java.util.Collections.singletonList("meeting moved to 3pm"), rows(chat.getMessagesAdapter()));
    }

    @Test
    public void sharedPictureIsSentWithItsFile() throws Exception {
        startServers();
        storeAccount(42, "Alice Doe");
        File picture = sharedFile("beach.jpg", "picture bytes");

        // ContactShareFragment: a picture share (TYPE 5) with its path and no text
        openChat(new Intent(app, ChatsActivity.class).putExtra("account_id", 42L).putExtra("TYPE", 5)
                .putExtra("TEXT", (String) null).putExtra("PATH", picture.getPath()).putExtra("URIS", (ArrayList) null));

        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider.MESSAGE, ChatsContentProvider.MESSAGE_TYPE, "media_length"},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {"42"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("beach.jpg", c.getString(0));
            assertEquals(5, c.getInt(1));
            assertEquals(picture.length(), c.getLong(2));
        }
        assertEquals("picture bytes", new String(uploaded("beach.jpg")));
        await(() -> serverMessages(42).contains("5 beach.jpg"));
    }

    @Test
    public void forwardedPictureKeepsItsMedia() throws Exception {
        startServers();
        storeAccount(42, "Alice Doe");
        Files.write(new File(VivaAppManager.getInstance(app).getPhotosPath(), "party.jpg").toPath(), "party picture".getBytes());
        ContentValues values = new ContentValues();
        values.put(ChatsContentProvider.ACCOUNT_ID, 43);
        values.put(ChatsContentProvider.MESSAGE, "party.jpg");
        values.put(ChatsContentProvider.MESSAGE_TYPE, 5);
        values.put(ChatsContentProvider.DIRECTION, 1);
        values.put(ChatsContentProvider.DEVICE_TIME_STAMP, System.currentTimeMillis());
        values.put("thumbnail", new byte[] {1, 2, 3});
        values.put("media_status", 2);
        values.put("media_length", 13);
        values.put("message_location", "https://media.example/party.jpg");
        values.put("extra_info", "image/jpeg");
        long original = Long.parseLong(app.getContentResolver().insert(ChatsContentProvider.CONTENT_URI, values).getLastPathSegment());

        openChat(new Intent(app, ChatsActivity.class).putExtra("account_id", 42L)
                .putExtra("COLUMN_MESSAGE_ID", new long[] {original}).putExtra("Forward", 1));

        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider.MESSAGE, ChatsContentProvider.MESSAGE_TYPE, "thumbnail", "media_length",
                        "message_location", "extra_info"},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {"42"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("party.jpg", c.getString(0));
            assertEquals(5, c.getInt(1));
            assertArrayEquals(new byte[] {1, 2, 3}, c.getBlob(2));
            assertEquals(13, c.getLong(3));
            assertEquals("https://media.example/party.jpg", c.getString(4));
            assertEquals("image/jpeg", c.getString(5));
        }
        assertEquals("party picture", new String(uploaded("party.jpg")));
        await(() -> serverMessages(42).contains("5 party.jpg"));
    }

    @Test
    public void groupTakesSharedPicturesAndSendsThemToEveryMember() throws Exception {
        startServers();
        storeGroup(77, "Hiking club");
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse(sharedFile("summit.jpg", "summit").getPath()));
        uris.add(Uri.parse(sharedFile("lake.jpg", "lake").getPath()));

        // ConversationShareFragment: several pictures (LoginActivity's multiple share) under URIS
        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, new Intent(app, GroupsActivity.class)
                .putExtra("account_id", 77L).putExtra("TYPE", 5).putExtra("TEXT", (String) null)
                .putExtra("PATH", "").putExtra("URIS", uris)).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("summit.jpg", "lake.jpg"), rows(activity.getMessagesAdapter()));
        assertEquals("summit", new String(uploaded("summit.jpg")));
        assertEquals("lake", new String(uploaded("lake.jpg")));
        // each is sent on its own thread: the server may get them in either order
        await(() -> serverMessages(43).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("5 summit.jpg", "5 lake.jpg")), new HashSet<>(serverMessages(43)));
        assertEquals(new HashSet<>(serverMessages(43)), new HashSet<>(serverMessages(42)));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
