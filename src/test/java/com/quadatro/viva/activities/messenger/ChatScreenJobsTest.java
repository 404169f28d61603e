package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import com.google.android.material.badge.BadgeDrawable;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.database.ChatsContentProvider;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.messenger.profilemedia.ProfileMediaTabActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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

    /** A forwarded conversation (a chats-list row with a negative account id): the typed message reaches the server. */
    @Test
    public void aForwardedConversationsMessageReachesTheServer() throws Exception {
        startServers(-7);
        storeAccount(-7, "Support desk");
        storeConversation(-7, storeMessage(-7, "how can we help?", 1, System.currentTimeMillis()), 0, null);
        ChatsForwardActivity chat = openFromChatsList("Support desk", ChatsForwardActivity.class);
        ((EditText) chat.findViewById(R.id.et_message)).setText("my card is blocked");
        chat.findViewById(R.id.btn_send).performClick();

        await(() -> !serverMessages(-7).isEmpty());
        assertEquals(Collections.singletonList("2 my card is blocked"), serverMessages(-7));
    }

    /** The red of a picture that an image view shows (after the image loader's delivery, which waits on the clock). */
    private static boolean showsRed(android.widget.ImageView view) {
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5) == android.graphics.Color.RED;
    }

    /** A picture Alice sent (downloaded): her profile's media tab shows it, and a tap opens it full-screen under the toolbar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureOfTheMediaTabOpensFullScreen() throws Exception {
        startServers(42);
        storeAccount(42, "Alice Doe");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(VivaAppManager.getInstance(app).getPathForType("beach.png", 5))) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(ChatsContentProvider.ACCOUNT_ID, 42);
        values.put(ChatsContentProvider.MESSAGE, "beach.png");
        values.put(ChatsContentProvider.MESSAGE_TYPE, 5);
        values.put(ChatsContentProvider.DIRECTION, 1);
        values.put(ChatsContentProvider.MEDIA_STATUS, 2);
        values.put(ChatsContentProvider.DEVICE_TIME_STAMP, System.currentTimeMillis());
        storeConversation(42, Long.parseLong(app.getContentResolver().insert(ChatsContentProvider.CONTENT_URI, values).getLastPathSegment()), 0, null);
        ChatsActivity chat = openFromChatsList("Alice Doe", ChatsActivity.class);
        chat.findViewById(R.id.tv_title).performClick();
        ContactProfileActivity profile = Robolectric.buildActivity(ContactProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.btn_media).performClick();
        ProfileMediaTabActivity media = Robolectric.buildActivity(ProfileMediaTabActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        await(() -> media.findViewById(R.id.imageViewMedia) != null && showsRed(media.findViewById(R.id.imageViewMedia)));

        ((View) media.findViewById(R.id.imageViewMedia).getParent()).performClick();
        PhotoDisplayActivity full = Robolectric.buildActivity(PhotoDisplayActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
        await(() -> showsRed(full.photoPager.findViewById(0)));
        View page = full.photoPager.findViewById(0);
        assertTrue(page.getWidth() == full.photoPager.getWidth() && page.getHeight() == full.photoPager.getHeight());
        assertTrue(full.toolbar.isShown() && full.toolbar.getTop() == 0 && full.toolbar.getHeight() > 0);
    }

    @Test
    public void aChatOpenedAndLeftIsReadAndLeavesTheChatsBadge() throws Exception {
        startServers(42);
        storeAccount(42, "Alice Doe");
        servers.state.addMessage(42, ME, 2, "lunch at one?", null);
        startMessengerService();
        ChatsActivity chat = openFromChatsList("Alice Doe", ChatsActivity.class);
        await(() -> rows(chat.getMessagesAdapter()).contains("lunch at one?"));

        // back on the main screen, which resumes
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        ShadowLooper.idleMainLooper();
        MessengerTabsFragment tabs = (MessengerTabsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessengerTabsFragment).findFirst().get();
        BadgeDrawable badge = tabs.tabLayout.getTabAt(MessengerTabsFragment.TAB_CHATS).getBadge();
        assertTrue("the chats badge is gone", badge == null || !badge.isVisible());
        try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[] {"message_status"}, "account_id=42", null, null)) {
            c.moveToFirst();
            assertEquals(5, c.getInt(0));
        }
    }

    @Test
    public void aReplysQuoteReachesTheOtherPerson() throws Exception {
        startServers(42);
        ChatsActivity chat = chatWithAlice("are you coming?");
        longPress(chat, "are you coming?");
        chat.actionMode.getMenu().performIdentifierAction(0, 0);
        ShadowLooper.idleMainLooper();
        ((EditText) chat.findViewById(R.id.et_message)).setText("on my way");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> !serverMessages(42).isEmpty());

        // Alice's copy carries the quote; her answer, quoting as the server relays quotes, shows it here
        String quote;
        synchronized (servers.state) {
            quote = servers.state.messagesFor(42, 0).get(0).header;
        }
        assertTrue(quote, quote != null && quote.contains("are you coming?"));
        servers.state.addMessage(42, ME, 2, "see you there", quote);
        startMessengerService();
        await(() -> find(chat.getListView(), "see you there") != null);
        View row = find(chat.getListView(), "see you there");
        while (row.getParent() != chat.getListView()) row = (View) row.getParent();
        assertTrue(texts(row).toString(), texts(row).contains("are you coming?"));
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
