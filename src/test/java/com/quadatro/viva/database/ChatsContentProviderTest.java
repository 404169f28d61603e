package com.quadatro.viva.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import app.data.ChatLogDbHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Chat messages are stored in chatlog.db through the chat_log provider, as the chat screens store them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatsContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        ChatLogDbHelper.instance = null;
        Robolectric.setupContentProvider(ChatsContentProvider.class, "com.quadatro.viva.chat_log.contentprovider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private long store(long accountId, String text) {
        ContentValues values = new ContentValues();
        values.put(ChatsContentProvider.ACCOUNT_ID, accountId);
        values.put(ChatsContentProvider.MESSAGE, text);
        values.put(ChatsContentProvider.DIRECTION, 1);
        values.put(ChatsContentProvider.MESSAGE_STATUS, 1);
        Uri row = resolver.insert(ChatsContentProvider.CONTENT_URI, values);
        return Long.parseLong(row.getLastPathSegment());
    }

    @Test
    public void storesAMessageAndReadsItBackPerConversation() {
        long id = store(42, "hello");
        store(43, "other chat");

        try (Cursor c = resolver.query(ChatsContentProvider.CONTENT_URI,
                new String[] {ChatsContentProvider._ID, ChatsContentProvider.MESSAGE, ChatsContentProvider.IS_FAVORITE},
                ChatsContentProvider.ACCOUNT_ID + "=?", new String[] {"42"}, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(id, c.getLong(0));
            assertEquals("hello", c.getString(1));
            assertEquals(0, c.getInt(2));
        }
    }

    @Test
    public void rowUriUpdatesAndDeletesOnlyThatMessage() {
        long first = store(7, "one");
        long second = store(7, "two");
        Uri firstRow = Uri.withAppendedPath(ChatsContentProvider.CONTENT_URI, String.valueOf(first));

        ContentValues read = new ContentValues();
        read.put(ChatsContentProvider.MESSAGE_STATUS, 4);
        assertEquals(1, resolver.update(firstRow, read, null, null));
        assertEquals(0, resolver.update(firstRow, read, ChatsContentProvider.MESSAGE_STATUS + "=?", new String[] {"1"}));

        assertEquals(1, resolver.delete(firstRow, null, null));
        try (Cursor c = resolver.query(ChatsContentProvider.CONTENT_URI, null, ChatsContentProvider.ACCOUNT_ID + "=7", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(second, c.getLong(c.getColumnIndexOrThrow(ChatsContentProvider._ID)));
        }
    }

    @Test
    public void refusesUnknownColumnsAndUris() {
        assertThrows(IllegalArgumentException.class, () -> resolver.query(ChatsContentProvider.CONTENT_URI,
                new String[] {"password"}, null, null, null));
        Uri elsewhere = Uri.parse("content://com.quadatro.viva.chat_log.contentprovider/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(elsewhere, new ContentValues()));
    }
}
