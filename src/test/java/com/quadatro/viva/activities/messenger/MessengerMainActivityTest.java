package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's chats tab lists the stored conversations. */
@RunWith(RobolectricTestRunner.class)
public class MessengerMainActivityTest extends MessengerTestBase {

    @Test
    public void chatsTabListsStoredConversationsNewestFirst() throws Exception {
        storeAccount(43, "Bob Roe");
        storeConversation(43, storeMessage(43, "old news", 1, System.currentTimeMillis() - 60000), 0, null);
        storeAccount(42, "Alice Doe");
        storeConversation(42, storeMessage(42, "see you at noon", 2, System.currentTimeMillis()), 0, null);

        ActivityController<MessengerMainActivity> controller = Robolectric.buildActivity(MessengerMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        View root = controller.get().getWindow().getDecorView();
        await(() -> texts(root).contains("Alice Doe"));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("see you at noon"));
        assertTrue(shown.toString(), shown.indexOf("Alice Doe") < shown.indexOf("Bob Roe"));
    }
}
