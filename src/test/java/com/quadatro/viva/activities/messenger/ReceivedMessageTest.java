package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import com.quadatro.viva.database.ChatsContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A message pushed by the server on the kept connection of BackgroundMessengerService is stored and shown in its chat. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMessageTest extends ChatScreenTestBase {

    @Test
    public void pushedMessageIsStoredAndShownInTheChat() throws Exception {
        startServers();
        servers.state.addMessage(42, ME, 2, "are you there?", null);
        storeAccount(42, "Alice Doe");

        startMessengerService();
        await(() -> count(42) == 1);
        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider.MESSAGE, ChatsContentProvider.DIRECTION},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {"42"}, null)) {
            c.moveToFirst();
            assertEquals("are you there?", c.getString(0));
            assertEquals(1, c.getInt(1));
        }

        ChatsActivity chat = Robolectric.buildActivity(ChatsActivity.class,
                new Intent(app, ChatsActivity.class).putExtra("account_id", 42L)).setup().get();
        View root = chat.getWindow().getDecorView();
        await(() -> texts(root).contains("are you there?"));
    }

    @Test
    public void pushedGroupMessageIsStoredUnderTheGroupWithItsAuthor() throws Exception {
        startServers();
        servers.state.addMessage(43, ME, 2, "who brings the map?", "{\"Conversation\":\"77\"}");

        startMessengerService();
        await(() -> count(77) == 1);
        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider.MESSAGE, ChatsContentProvider.SOURCE_ID},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {"77"}, null)) {
            c.moveToFirst();
            assertEquals("who brings the map?", c.getString(0));
            assertEquals(43, c.getLong(1));
        }
        assertEquals(0, count(43));
    }

    /**
     * A card that Alice's phone sends between two lines of the same minute (so its time is hidden):
     * the card shows its name and Add contact whole, and Add contact opens it for adding.
     */
    @Test
    public void receivedContactCardShowsItsNameAndAddContact() throws Exception {
        startServers();
        storeAccount(42, "Alice Doe");
        servers.state.addMessage(42, ME, 2, "Samir's card", null);
        servers.state.addMessage(42, ME, 20, "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Aoun;Samir;;;\r\nFN:Samir Aoun\r\nTEL:+96170318224\r\nEND:VCARD\r\n", null);
        startMessengerService();
        await(() -> count(42) == 2);
        servers.state.addMessage(42, ME, 2, "his number", null);
        await(() -> count(42) == 3);

        ChatsActivity chat = openFromChatsList("Alice Doe", ChatsActivity.class);
        await(() -> find(chat.getListView(), "Samir Aoun") != null);
        android.widget.TextView name = (android.widget.TextView) find(chat.getListView(), "Samir Aoun");
        android.widget.TextView addContact = ((View) name.getParent()).findViewById(com.quadatro.viva.R.id.tv_addcontact);
        assertTrue(addContact.isShown());
        assertEquals(1, name.getLayout().getLineCount());
        assertEquals("Add contact", addContact.getText().toString());
        assertEquals(1, addContact.getLayout().getLineCount());
        assertTrue(addContact.getWidth() >= addContact.getLayout().getLineWidth(0));

        com.quadatro.viva.TestSetup.tap(addContact);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent add = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(VCardActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Add", add.getStringExtra("type"));
        VCardActivity card = Robolectric.buildActivity(VCardActivity.class, add).setup().get();
        assertEquals("Samir Aoun", ((android.widget.TextView) card.findViewById(com.quadatro.viva.R.id.name)).getText().toString());
        assertTrue(card.findViewById(com.quadatro.viva.R.id.add_contact_btn).isShown());
    }

    private int count(long accountId) {
        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null,
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {String.valueOf(accountId)}, null)) {
            return c.getCount();
        }
    }
}
