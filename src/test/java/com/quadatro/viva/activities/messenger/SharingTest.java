package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.quadatro.viva.database.ChatsContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** What the share and forward pickers (ContactShareFragment, ForwardMultiSelectActivity) hand on to a chat. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest extends MessengerTestBase {

    static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Bob;;;\r\nFN:Bob Doe\r\nTEL:+15550123\r\nEND:VCARD\r\n";

    private ChatsActivity open(Intent intent) {
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void sharedVCardIsSentAsAContactCardThatOpensTheCard() throws Exception {
        storeAccount(42, "Alice Doe");
        ChatsActivity chat = open(new Intent(app, ChatsActivity.class).putExtra("account_id", 42L)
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
        find(root, "Bob Doe").performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(VCardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(VCARD, opened.getStringExtra("VCard"));
    }

    @Test
    public void forwardedMessagesAreSentToTheChosenChat() throws Exception {
        storeAccount(42, "Alice Doe");
        long original = storeMessage(43, "meeting moved to 3pm", 1, System.currentTimeMillis());

        ChatsActivity chat = open(new Intent(app, ChatsActivity.class).putExtra("account_id", 42L)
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
