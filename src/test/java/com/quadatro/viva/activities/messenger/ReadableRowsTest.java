package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.quadatro.viva.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Chat rows and broadcast rows as drawn: their text shows, the parts shown on demand start hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ReadableRowsTest extends MessengerTestBase {

    private MessengerMainActivity main() throws Exception {
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The next screen that from started of this type (a permission request may come first). */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    @Test
    public void aSentMessageRowShowsItsTextWithoutBlankBars() throws Exception {
        startServers(42);
        storeAccount(42, "Alice Doe");
        storeConversation(42, storeMessage(42, "hello from alice", 1, System.currentTimeMillis() - 60000), 0, null);
        MessengerMainActivity main = main();
        View root = main.getWindow().getDecorView();
        await(() -> texts(root).contains("Alice Doe"));
        // a tap within a second of the last one is ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View row = find(root, "Alice Doe");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();

        ChatsActivity chat = Robolectric.buildActivity(ChatsActivity.class, started(main, ChatsActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) chat.findViewById(R.id.et_message)).setText("lunch at one?");
        chat.findViewById(R.id.btn_send).performClick();
        View chatRoot = chat.getWindow().getDecorView();
        await(() -> texts(chatRoot).contains("lunch at one?"));
        ShadowLooper.idleMainLooper();

        TextView message = (TextView) find(chatRoot, "lunch at one?");
        View sentRow = message;
        while (!(sentRow.getParent() instanceof AbsListView)) sentRow = (View) sentRow.getParent();
        assertTrue(message.isShown());
        assertTrue(message.getWidth() > 0);
        assertEquals("", blankBars(sentRow));

        // the sent bubble is on the right, about as tall as its text; the received one on the left, in another colour
        View sent = sentRow.findViewById(R.id.contentLayout);
        // the stored messages come from a worker thread, the sent one shows at once
        await(() -> find(chatRoot, "hello from alice") != null);
        View received = find(chatRoot, "hello from alice");
        while (received.getId() != R.id.contentLayout) received = (View) received.getParent();
        assertEquals(sentRow.getWidth(), sent.getRight());
        assertTrue(sent.getLeft() > 0);
        assertEquals(0, received.getLeft());
        assertTrue("sent row " + sentRow.getHeight() + " px", sentRow.getHeight() < 5 * message.getHeight());
        assertTrue(bubbleColor(sent) != bubbleColor(received));
    }

    private static int bubbleColor(View bubble) {
        return ((android.graphics.drawable.GradientDrawable) bubble.getBackground()).getColor().getDefaultColor();
    }

    /** The buttons without a word and the progress bars that a row shows. */
    private static String blankBars(View view) {
        if (!view.isShown()) return "";
        if (view instanceof Button && ((Button) view).getText().length() == 0 || view instanceof ProgressBar) {
            return view.getResources().getResourceEntryName(view.getId()) + " ";
        }
        String out = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out += blankBars(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    @Test
    public void theBroadcastListRowSaysWhatWasSent() throws Exception {
        startServers(42);
        storeContact(42, "Alice Doe");
        MessengerMainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.view_broadcast_item);
        ProgrammedChatsActivity list = Robolectric.buildActivity(ProgrammedChatsActivity.class, started(main, ProgrammedChatsActivity.class)).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        BroadcastActivity broadcast = Robolectric.buildActivity(BroadcastActivity.class, add).setup().get();
        // the message field says what goes in it
        assertEquals("Type a message", String.valueOf(broadcast.messageInput.getHint()));
        broadcast.addRecipientButton.performClick();
        Intent pick = shadowOf(broadcast).getNextStartedActivityForResult().intent;
        BroadcastContactsSelectionActivity selection = Robolectric.buildActivity(BroadcastContactsSelectionActivity.class, pick).setup().get();
        com.quadatro.viva.fragments.messenger.ContactSelectFragment contacts =
                (com.quadatro.viva.fragments.messenger.ContactSelectFragment) selection.adapter.getItem(0);
        await(() -> contacts.adapter != null && contacts.adapter.getCount() == 1);
        contacts.adapter.getView(0, null, contacts.listView).performClick();
        contacts.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
        shadowOf(broadcast).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        ShadowLooper.idleMainLooper();
        // the chosen recipient shows
        assertTrue(texts(broadcast.recipientsList).toString(), texts(broadcast.recipientsList).contains("Alice Doe"));
        broadcast.messageInput.setText("Meet at six");
        shadowOf(broadcast).clickMenuItem(R.id.send);
        await(broadcast::isFinishing);
        shadowOf(list).receiveResult(add, shadowOf(broadcast).getResultCode(), shadowOf(broadcast).getResultIntent());
        ShadowLooper.idleMainLooper();
        ListView rows = list.findViewById(R.id.chat_list);
        assertEquals(1, rows.getCount());
        TextView data = rows.getChildAt(0).findViewById(R.id.tv_data);
        assertTrue(data.isShown());
        assertEquals("Text message", data.getText().toString());

        // the sent broadcast's status opens its details
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        ProgrammedItemActivity sent = Robolectric.buildActivity(ProgrammedItemActivity.class, started(list, ProgrammedItemActivity.class)).setup().get();
        com.quadatro.viva.TestSetup.tap(sent.findViewById(R.id.ly_status));
        ShadowLooper.idleMainLooper();
        assertEquals(MessageDetailsActivity.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent().getClassName());
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
