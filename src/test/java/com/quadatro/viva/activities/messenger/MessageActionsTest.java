package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.database.ChatsContentProvider;
import app.protocol.message.SyncRequest;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.stubs.server.ServerState;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The message actions of a chat (a long press on a message, then the action bar's item) as a user meets them. */
// the runner trusts the stand-in https server before the application makes its HTTP client
@RunWith(ServicesTestRunner.class)
public class MessageActionsTest extends ChatScreenTestBase {

    /** Taps the action bar's item with this id. */
    private static void tapAction(MessengerActivityBase chat, int id) {
        chat.actionMode.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The intent of the forward picker, which the chat started for its result. */
    private Intent forwardPick;

    /** A long press on the message and the action bar's forward: the contact picker that it opens. */
    private ForwardMultiSelectActivity forward(ChatsActivity chat, String text) throws InterruptedException {
        longPress(chat, text);
        tapAction(chat, 2);
        forwardPick = shadowOf(chat).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ForwardMultiSelectActivity.class, forwardPick).setup().get();
    }

    /**
     * The contact's phone keeps its connection to the socket server, as the app's messenger
     * service opens it (a sync frame: its user, last id 0, its device): the messages to it are
     * pushed there. Returns when the server has pushed one.
     */
    private ServerState.Message phoneOf(long account) throws Exception {
        synchronized (servers.state) {
            servers.state.devices.put("phone-" + account, account);
        }
        Socket phone = new Socket("localhost", servers.web.socketPort);
        String sync = new SyncRequest("user" + account, "", String.valueOf(account), 0, "phone-" + account)
                .encodeFrame(0, true, NotificationHelper.getMaxTextLength(app));
        phone.getOutputStream().write(Encoder.encodeFrame(sync, false, true, true));
        await(() -> delivered(account) != null);
        return delivered(account);
    }

    private ServerState.Message delivered(long account) {
        synchronized (servers.state) {
            return servers.state.delivered.stream().filter(m -> m.to == account).findFirst().orElse(null);
        }
    }

    /** The details screen's words for a time of today. */
    private static String today(long time) {
        return "Today, " + new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(time));
    }

    @Test
    public void forwardedMessageReachesTheChosenContact() throws Exception {
        startServers(42, 43);
        storeAccount(43, "Bob Roe");
        storeConversation(43, storeMessage(43, "see you", 1, System.currentTimeMillis() - 60000), 0, null);
        ForwardMultiSelectActivity selector = forward(chatWithAlice("the meeting is at noon"), "the meeting is at noon");
        View root = selector.getWindow().getDecorView();
        await(() -> rowOf(root, "Bob Roe") != null);
        rowOf(root, "Bob Roe").performClick();
        selector.findViewById(R.id.fab).performClick();
        Intent bob = shadowOf(selector).getNextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), bob.getComponent().getClassName());
        ChatsActivity bobChat = openChat(bob);

        await(() -> serverMessages(43).contains("2 the meeting is at noon"));
        await(() -> rows(bobChat.getMessagesAdapter()).contains("the meeting is at noon"));
    }

    @Test
    public void messageForwardedToTwoContactsReachesBoth() throws Exception {
        startServers(42, 43, 44);
        storeAccount(43, "Bob Roe");
        storeConversation(43, storeMessage(43, "see you", 1, System.currentTimeMillis() - 60000), 0, null);
        storeAccount(44, "Carol Poe");
        storeConversation(44, storeMessage(44, "hi", 1, System.currentTimeMillis() - 90000), 0, null);
        ChatsActivity chat = chatWithAlice("the bus leaves at eight");
        ForwardMultiSelectActivity selector = forward(chat, "the bus leaves at eight");
        View root = selector.getWindow().getDecorView();
        await(() -> rowOf(root, "Carol Poe") != null);
        rowOf(root, "Carol Poe").performClick();
        // Bob's older chat is further down the list
        selector.recyclerView.scrollToPosition(selector.recyclerView.getAdapter().getItemCount() - 1);
        await(() -> rowOf(root, "Bob Roe") != null);
        rowOf(root, "Bob Roe").performClick();
        selector.findViewById(R.id.fab).performClick();
        // several contacts go back to the chat, which forwards to each
        shadowOf(chat).receiveResult(forwardPick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        await(() -> serverMessages(43).contains("2 the bus leaves at eight") && serverMessages(44).contains("2 the bus leaves at eight"));
    }

    @Test
    public void deletedMessageLeavesTheChatAndTheDatabase() throws Exception {
        ChatsActivity chat = chatWithAlice("wrong number, sorry");

        longPress(chat, "wrong number, sorry");
        tapAction(chat, 3);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        await(() -> !rows(chat.getMessagesAdapter()).contains("wrong number, sorry"));
        try (Cursor stored = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null,
                ChatsContentProvider.MESSAGE + " = ?", new String[]{"wrong number, sorry"}, null)) {
            assertEquals(0, stored.getCount());
        }
    }

    @Test
    public void copiedMessageIsOnTheClipboard() throws Exception {
        ChatsActivity chat = chatWithAlice("IBAN DE02 1203 0000 0000 2020 51");

        longPress(chat, "IBAN DE02 1203 0000 0000 2020 51");
        tapAction(chat, 1);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("IBAN DE02 1203 0000 0000 2020 51", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(null, chat.actionMode);
    }

    @Test
    public void detailsOfASentMessageShowItsTimeAndStatus() throws Exception {
        startServers(42);
        ChatsActivity chat = chatWithAlice("when do we meet?");
        ((EditText) chat.findViewById(R.id.et_message)).setText("at five");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> serverMessages(42).contains("2 at five"));
        // sent: the server took it
        MessengerAdapter rows = chat.getMessagesAdapter();
        await(() -> rows.getItem(rows.getCount() - 1).getDeliveryState() == 1);

        // Alice's phone takes it; her app tells the server of no reading
        long deliveredAt = phoneOf(42).deliveredAt;

        longPress(chat, "at five");
        tapAction(chat, 10);
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), info.getComponent().getClassName());
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, info).setup().get();
        ShadowLooper.idleMainLooper();

        View root = details.getWindow().getDecorView();
        assertTrue(texts(root).toString(), texts(root).contains("at five"));
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("Read at", "Delivered at")));
        await(() -> texts(details.findViewById(R.id.ly_received)).contains(today(deliveredAt)));
        assertTrue(texts(details.findViewById(R.id.ly_Read)).toString(), texts(details.findViewById(R.id.ly_Read)).contains("...."));
        TextView time = details.findViewById(R.id.tv_time);
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{1,2}:\\d{2} [AP]M "));
        assertEquals(R.drawable.message_sent_new, shadowOf(time.getCompoundDrawables()[2]).getCreatedFromResId());
        // the message and its time show under the toolbar
        int[] text = new int[2];
        int[] toolbar = new int[2];
        details.findViewById(R.id.tv_text).getLocationInWindow(text);
        details.findViewById(R.id.toolbar).getLocationInWindow(toolbar);
        assertTrue(text[1] + " px", text[1] >= toolbar[1] + details.findViewById(R.id.toolbar).getHeight());
    }

    @Test
    public void detailsOfAGroupMessageCountTheMembersYetToGetIt() throws Exception {
        GroupsActivity group = openHikingClub();
        ((EditText) group.findViewById(R.id.et_message)).setText("I bring it");
        group.findViewById(R.id.btn_send).performClick();
        await(() -> serverMessages(42).contains("2 I bring it") && serverMessages(43).contains("2 I bring it"));
        MessengerAdapter rows = group.getMessagesAdapter();
        await(() -> rows.getItem(rows.getCount() - 1).getDeliveryState() == 1);
        // Alice's phone takes it, Bob's is off
        long deliveredAt = phoneOf(42).deliveredAt;

        longPress(group, "I bring it");
        tapAction(group, 10);
        Intent info = shadowOf(group).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), info.getComponent().getClassName());
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, info).setup().get();

        // delivered to Alice; Bob is yet to get it; neither has read it
        View received = details.findViewById(R.id.ly_received);
        await(() -> texts(received).containsAll(Arrays.asList("Alice Doe", today(deliveredAt), "Remaining: 1")));
        assertTrue(texts(received).toString(), !texts(received).contains("Bob Roe"));
        assertTrue(texts(details.findViewById(R.id.ly_Read)).toString(), texts(details.findViewById(R.id.ly_Read)).contains("Remaining: 2"));
        View root = details.getWindow().getDecorView();
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("I bring it", "Read by", "Delivered to")));
        assertEquals(false, details.isFinishing());
    }

    @Test
    public void forwardPickersBackClosesItsSearchBeforeLeaving() throws Exception {
        ForwardMultiSelectActivity selector = forward(chatWithAlice("see you at the station"), "see you at the station");
        selector.searchView.setIconified(false);
        selector.searchView.setQuery("Bob", false);
        ShadowLooper.idleMainLooper();

        TestSetup.tap(selector.findViewById(R.id.ibBack));
        ShadowLooper.idleMainLooper();
        assertTrue(selector.searchView.isIconified());
        assertEquals("", selector.searchView.getQuery().toString());
        assertEquals(false, selector.isFinishing());

        TestSetup.tap(selector.findViewById(R.id.ibBack));
        ShadowLooper.idleMainLooper();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void detailsOfAMessageTheServerHasNotTrackedStopTheirSpinner() throws Exception {
        startServers(42);
        storeAccount(42, "Alice Doe");
        storeConversation(42, storeMessage(42, "are you home?", 0, System.currentTimeMillis()), 0, null);
        ChatsActivity chat = openFromChatsList("Alice Doe", ChatsActivity.class);

        longPress(chat, "are you home?");
        tapAction(chat, 10);
        Intent info = shadowOf(chat).getNextStartedActivity();
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, info).setup().get();

        await(() -> details.progressBar.getVisibility() != View.VISIBLE);
        assertEquals(false, details.isFinishing());
    }
}
