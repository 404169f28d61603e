package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A chat reached as a user reaches it: the chats list on the main screen, a tap on a conversation; then a long press on a message. */
public abstract class ChatScreenTestBase extends MessengerTestBase {

    protected MessengerMainActivity main;

    /** The main screen's chats tab and a tap on the row of that conversation; returns the screen that the tap opens. */
    protected <T extends Activity> T openFromChatsList(String name, Class<T> type) throws Exception {
        main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        await(() -> texts(root).contains(name));
        // the list ignores taps within a second of the last one (of boot, on a device just started)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> rowOf(root, name) != null);
        View row = rowOf(root, name);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started on its own before the tap
        }
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the row's tap opened nothing", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The group "Hiking club" (77) of this user, Alice (42) and Bob (43), with a message of Alice's, opened from the chats list. */
    protected GroupsActivity openHikingClub() throws Exception {
        startServers(42, 43);
        groupOnServer(77, ME, 42L, 43L);
        storeAccount(42, "Alice Doe");
        storeAccount(43, "Bob Roe");
        storeGroup(77, "Hiking club");
        for (long member : new long[]{42, 43}) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("_id", 77);
            row.put("account_id", member);
            row.put("status", 1);
            app.getContentResolver().insert(com.quadatro.viva.database.GroupContactsContentProvider.contentUri, row);
        }
        storeConversation(77, storeMessage(77, "who brings the map?", 1, System.currentTimeMillis()), 0, null);
        GroupsActivity group = openFromChatsList("Hiking club", GroupsActivity.class);
        await(() -> find(group.getListView(), "who brings the map?") != null);
        return group;
    }

    /** The shown row with that name in a RecyclerView, once its list holds it. */
    protected static View rowOf(View root, String name) {
        View row = find(root, name);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        if (row == null) return null;
        RecyclerView list = (RecyclerView) row.getParent();
        int position = list.getChildAdapterPosition(row);
        // the list's cursor is swapped when its loader reloads: a row counts once its cursor holds it
        return position >= 0 && position < list.getAdapter().getItemCount() ? row : null;
    }

    protected ChatsActivity chatWithAlice(String lastMessage) throws Exception {
        storeAccount(42, "Alice Doe");
        storeConversation(42, storeMessage(42, lastMessage, 1, System.currentTimeMillis()), 0, null);
        ChatsActivity chat = openFromChatsList("Alice Doe", ChatsActivity.class);
        await(() -> texts(chat.getWindow().getDecorView()).contains(lastMessage));
        return chat;
    }

    /** A long press on the message's row, as SwipeTouchListener performs it. */
    protected void longPress(MessengerActivityBase chat, String text) throws InterruptedException {
        // the list reloads its page whenever a stored message changes
        await(() -> find(chat.getListView(), text) != null);
        find(chat.getListView(), text).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    /** The messages that the stand-in holds for this account, as "type body". */
    protected List<String> serverMessages(long account) {
        List<String> out = new ArrayList<>();
        synchronized (servers.state) {
            for (ServerState.Message m : servers.state.messagesFor(account, 0)) out.add(m.type + " " + m.body);
        }
        return out;
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
