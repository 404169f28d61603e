package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import com.quadatro.viva.R;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A group chat (GroupsActivity, extra account_id of the group): its stored messages, and a message to every member. */
@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest extends MessengerTestBase {

    @Test
    public void showsTheGroupsMessagesAndSendsToEveryMember() throws Exception {
        startServers(42, 43);
        groupOnServer(77, ME, 42L, 43L);
        storeGroup(77, "Hiking club");
        storeMessage(77, "who brings the map?", 1, System.currentTimeMillis() - 60000);

        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class,
                new Intent(app, GroupsActivity.class).putExtra("account_id", 77L)).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        await(() -> texts(root).contains("who brings the map?"));
        assertTrue(texts(root).contains("Hiking club"));

        ((EditText) activity.findViewById(R.id.et_message)).setText("I will");
        activity.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI, new String[] {ChatsContentProvider.MESSAGE},
                ChatsContentProvider.ACCOUNT_ID + "=? AND " + ChatsContentProvider.DIRECTION + "=0", new String[] {"77"}, null)) {
            assertEquals(1, c.getCount());
        }
        await(() -> {
            synchronized (servers.state) {
                return servers.state.messagesFor(42, 0).size() == 1 && servers.state.messagesFor(43, 0).size() == 1;
            }
        });
        synchronized (servers.state) {
            List<ServerState.Message> toBob = servers.state.messagesFor(43, 0);
            assertEquals("I will", toBob.get(0).body);
            assertTrue(toBob.get(0).header.contains("77"));
            assertTrue(servers.state.messagesFor(ME, 0).isEmpty());
        }
    }
}
