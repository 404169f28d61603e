package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The chat screens' jobs as a user reaches them: the chats list on the main screen, a tap on a conversation, then the action. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenJobsTest extends ChatScreenTestBase {

    @Test
    public void attachSendsAPickedFile() throws Exception {
        trustWebServer();
        startServers(42);
        ChatsActivity chat = chatWithAlice("send me the notes");
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "meeting notes".getBytes());

        chat.findViewById(R.id.btn_attach).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        await(() -> serverMessages(42).contains("42 notes.txt"));
        synchronized (servers.state) {
            assertTrue(servers.state.media.keySet().toString(), servers.state.media.keySet().stream().anyMatch(k -> k.endsWith("/notes.txt")));
        }
    }

    @Test
    public void replyFromTheActionBarSendsTheTypedText() throws Exception {
        startServers(42);
        ChatsActivity chat = chatWithAlice("are you coming?");

        longPress(chat, "are you coming?");
        assertNotNull("no action bar", chat.actionMode);
        chat.actionMode.getMenu().performIdentifierAction(0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(chat.findViewById(R.id.reply_layout).isShown());
        ((EditText) chat.findViewById(R.id.et_message)).setText("on my way");
        chat.findViewById(R.id.btn_send).performClick();

        await(() -> !serverMessages(42).isEmpty());
        assertEquals(Collections.singletonList("2 on my way"), serverMessages(42));
    }

    @Test
    public void starredMessageIsListedInFavorites() throws Exception {
        ChatsActivity chat = chatWithAlice("the code is 4321");

        longPress(chat, "the code is 4321");
        assertEquals(1, chat.getListView().getCheckedItemCount());
        chat.actionMode.getMenu().performIdentifierAction(12, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(null, chat.actionMode);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.favorite_msg));
        Intent favorites = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteMsgActivity.class.getName(), favorites.getComponent().getClassName());
        FavoriteMsgActivity list = Robolectric.buildActivity(FavoriteMsgActivity.class, favorites).setup().get();
        await(() -> texts(list.getWindow().getDecorView()).contains("the code is 4321"));
    }

    @Test
    public void messageArrivingWhileTheChatIsOpenIsShownAndNotified() throws Exception {
        startServers(42);
        ChatsActivity chat = chatWithAlice("hello");
        servers.state.addMessage(42, ME, 2, "are you there?", null);

        startMessengerService();
        await(() -> rows(chat.getMessagesAdapter()).contains("are you there?"));
        await(() -> notified("Alice Doe", "are you there?"));
    }

    @Test
    public void groupChatMentionsAMemberAndOpensTheMembers() throws Exception {
        GroupsActivity group = openHikingClub();

        EditText input = group.findViewById(R.id.et_message);
        input.setText("@Alice Doe please");
        ClickableSpan[] mentions = input.getText().getSpans(0, input.length(), ClickableSpan.class);
        assertEquals(1, mentions.length);
        assertEquals(0, input.getText().getSpanStart(mentions[0]));
        assertEquals("@Alice Doe".length(), input.getText().getSpanEnd(mentions[0]));

        group.findViewById(R.id.tv_title).performClick();
        Intent members = shadowOf(group).getNextStartedActivity();
        assertEquals(GroupMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(77L, members.getLongExtra("_id", 0L));
    }
}
