package app.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.messenger.MessengerTestBase;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.objects.ChatMessage;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page of messages that a chat screen loads from chatlog.db. */
@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest extends MessengerTestBase {

    @Test
    public void aChatLoadsItsNewestPage() {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 45; i++) {
            storeMessage(42, "message " + i, i % 2, now - 100000 + i * 1000);
        }
        ContentValues notice = new ContentValues();
        notice.put(ChatsContentProvider.ACCOUNT_ID, 42);
        notice.put(ChatsContentProvider.MESSAGE_TYPE, 25);
        notice.put(ChatsContentProvider.MESSAGE, "group notice");
        notice.put(ChatsContentProvider.DEVICE_TIME_STAMP, now);
        app.getContentResolver().insert(ChatsContentProvider.CONTENT_URI, notice);
        storeMessage(43, "other chat", 1, now);

        ChatsActivity chat = Robolectric.buildActivity(ChatsActivity.class,
                new Intent(app, ChatsActivity.class).putExtra("account_id", 42L)).create().get();
        ArrayList page = ChatRepository.loadMessages(chat, false);

        assertEquals(chat.getMaxMessages(), page.size());
        assertEquals("message 6", ((ChatMessage) page.get(0)).getMessage());
        assertEquals("message 45", ((ChatMessage) page.get(page.size() - 1)).getMessage());
    }

    @Test
    public void aGroupKeepsItsNoticesAChatDoesNot() {
        long now = System.currentTimeMillis();
        storeMessage(77, "welcome", 1, now - 2000);
        ContentValues notice = new ContentValues();
        notice.put(ChatsContentProvider.ACCOUNT_ID, 77);
        notice.put(ChatsContentProvider.MESSAGE_TYPE, 25);
        notice.put(ChatsContentProvider.MESSAGE, "Bob joined");
        notice.put(ChatsContentProvider.DEVICE_TIME_STAMP, now - 1000);
        app.getContentResolver().insert(ChatsContentProvider.CONTENT_URI, notice);

        GroupsActivity group = Robolectric.buildActivity(GroupsActivity.class,
                new Intent(app, GroupsActivity.class).putExtra("account_id", 77L)).create().get();
        assertEquals(2, ChatRepository.loadMessages(group, false).size());
        ChatsActivity chat = Robolectric.buildActivity(ChatsActivity.class,
                new Intent(app, ChatsActivity.class).putExtra("account_id", 77L)).create().get();
        assertEquals(1, ChatRepository.loadMessages(chat, false).size());
    }
}
