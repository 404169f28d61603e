package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.badge.BadgeDrawable;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.database.ChatsContentProvider;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.customcontrols.SoundRecorderActivity;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.fragments.messenger.TrackingMapFragment;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.services.TrackingService;
import com.google.android.gms.maps.model.LatLng;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONObject;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.messenger.profilemedia.ProfileMediaTabActivity;
import java.io.File;
import java.nio.file.Files;
import app.media.AudioPlayer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The chat screens' jobs as a user reaches them: the chats list on the main screen, a tap on a conversation, then the action. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenJobsTest extends ChatScreenTestBase {

    /** Text is measured as drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attachSendsAPickedFile() throws Exception {
        trustWebServer();
        startServers(42);
        ChatsActivity chat = chatWithAlice("send me the notes");
        File notes = new File(app.getCacheDir(), "notes_of_the_march_meeting.txt");
        Files.write(notes.toPath(), "meeting notes".getBytes());

        chat.findViewById(R.id.btn_attach).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        await(() -> serverMessages(42).contains("42 notes_of_the_march_meeting.txt"));
        synchronized (servers.state) {
            assertTrue(servers.state.media.keySet().toString(), servers.state.media.keySet().stream().anyMatch(k -> k.endsWith("/notes_of_the_march_meeting.txt")));
        }
        // the sent file's row is as wide as its name
        TextView name = (TextView) find(chat.getListView(), "notes_of_the_march_meeting.txt");
        assertTrue(name.getWidth() + " px", name.getWidth() >= name.getPaint().measureText("notes_of_the_march_meeting.txt"));
    }

    @Test
    public void aVoiceNoteRecordedThenLeftAndReturnedToIsStillSent() throws Exception {
        startServers(42);
        ChatsActivity chat = chatWithAlice("send me a voice note");
        chat.findViewById(R.id.btn_attach).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Intent recording = shadowOf(chat).getNextStartedActivityForResult().intent;
        ActivityController<SoundRecorderActivity> recorder = Robolectric.buildActivity(SoundRecorderActivity.class, recording).setup();
        TestSetup.tapInSight(recorder.get().findViewById(R.id.b_record));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TestSetup.tapInSight(recorder.get().findViewById(R.id.b_record));
        // the microphone's take, as the device's recorder leaves it
        String take = ((Uri) recording.getParcelableExtra("output")).getPath();
        Files.write(new File(take).toPath(), "voice".getBytes());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // the user leaves the app for a moment, comes back and taps send
        recorder.pause().stop().restart().start().resume();
        TestSetup.tapInSight(recorder.get().findViewById(R.id.b_cancel));
        assertEquals(Activity.RESULT_OK, shadowOf(recorder.get()).getResultCode());
        shadowOf(chat).receiveResult(recording, Activity.RESULT_OK, shadowOf(recorder.get()).getResultIntent());
        await(() -> serverMessages(42).contains("46 " + new File(take).getName()));
    }

    /** A headset plugged in while a voice note plays moves it to the earpiece and frees the player it leaves, on both chat screens. */
    @Test
    public void aHeadsetPluggedInDuringAVoiceNoteFreesThePlayerItLeaves() throws Exception {
        startServers(42);
        File note = new File(app.getCacheDir(), "note.m4a");
        Files.write(note.toPath(), "voice".getBytes());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MessengerAdapter chat = chatWithAlice("listen to this").getMessagesAdapter();
        assertAHeadsetFreesThePlayerItLeaves(() -> chat.playAudio(note.getPath(), 7L), () -> chat.player);
        // the newer chat screen, which nothing in the app opens yet, built with a contact's id
        storeAccount(43, "Bob Roe");
        MessageListAdapter newChat = Robolectric.buildActivity(NewChatActivity.class, new Intent(app, NewChatActivity.class).putExtra("account_id", 43L)).setup().get().messagesAdapter;
        assertAHeadsetFreesThePlayerItLeaves(() -> newChat.playAudioFile(note.getPath(), 7L), () -> newChat.inAudioPlayer);
    }

    private void assertAHeadsetFreesThePlayerItLeaves(Runnable play, java.util.function.Supplier<AudioPlayer> player) {
        play.run();
        android.media.MediaPlayer speakerPlayer = player.get().getMediaPlayer();
        assertTrue(speakerPlayer.isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertTrue("the note stopped", player.get().isPlaying() && player.get().getMediaPlayer() != speakerPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(speakerPlayer).getState());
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

    /** A forwarded conversation (the chats-list row of a message relayed from a negative account id): an answer that comes while it is open shows. */
    @Test
    public void anAnswerShowsInAnOpenForwardedConversation() throws Exception {
        startServers(-7);
        servers.state.addMessage(-7, ME, 2, "how can we help?", null);
        startMessengerService();
        ChatsForwardActivity chat = openFromChatsList("how can we help?", ChatsForwardActivity.class);
        await(() -> rows(chat.getMessagesAdapter()).contains("how can we help?"));

        servers.state.addMessage(-7, ME, 2, "your card works again", null);
        await(() -> find(chat.getListView(), "your card works again") != null);
    }

    /** With the tracking map open (its menu items in the toolbar), the contact's name and status each show on one line, not under the tracking icon. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void theNameStaysReadableWithTheTrackingMapOpen() throws Exception {
        startServers(42);
        synchronized (servers.state) {
            servers.state.accounts.get(42L).status = "At the market until five";
        }
        storeAccount(42, "Bartholomew Okonkwo");
        storeConversation(42, storeMessage(42, "where are you?", 1, System.currentTimeMillis()), 0, null);
        ChatsActivity chat = openFromChatsList("Bartholomew Okonkwo", ChatsActivity.class);
        await(() -> chat.statusView.isShown() && chat.statusView.getText().toString().startsWith("At the market"));
        bind(TrackingService.class);
        chat.findViewById(R.id.iv_tracking).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(chat.findViewById(R.id.map_container).isShown());
        android.graphics.Rect icon = new android.graphics.Rect();
        chat.trackingIcon.getGlobalVisibleRect(icon);
        for (TextView text : new TextView[] {chat.titleView, chat.statusView}) {
            if (text.length() == 0) continue;
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(text.getGlobalVisibleRect(shown));
            assertTrue(shown + " under " + icon, !android.graphics.Rect.intersects(shown, icon));
            // the view shows whole: not cut at the side nor at the bottom
            assertTrue(text.getText() + " cut", shown.width() == text.getWidth() && shown.height() == text.getHeight()
                    && text.getLayout().getHeight() <= text.getHeight());
            assertEquals(text.getText() + " on one line", 1, text.getLineCount());
        }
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
        storeConversation(42, storeReceivedPicture("beach.png"), 0, null);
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

    /**
     * A picture Alice sent (downloaded), opened in the gallery as a tap on it in the chat opens it (the chat's
     * tap itself does not reach the gallery yet); the gallery's share hands another app a link it may read.
     */
    @Test
    public void aPictureSharedFromTheGalleryReachesTheOtherApp() throws Exception {
        startServers(42);
        storeAccount(42, "Alice Doe");
        File beach = new File(VivaAppManager.getInstance(app).getPathForType("beach.jpg", 5));
        Files.write(beach.toPath(), "beach picture".getBytes());
        storeReceivedPicture("beach.jpg");

        // as MessengerAdapter opens it for a tapped picture
        Intent opened = new Intent(app, GalleryActivity.class).putExtra("MediaUrl", beach.getPath())
                .putExtra("_id", 42L).putExtra("display_name", "Alice Doe");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, opened).setup().get();
        // the toolbar's share
        assertTrue(shadowOf(gallery).clickMenuItem(2));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // the receiving app gets a content link with read access, not a path into this app's storage
        assertEquals(stream.toString(), "content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals("beach picture", new String(in.readAllBytes()));
        }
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
        // a text message shows no audio bar
        View cell = find(list.getWindow().getDecorView(), "the code is 4321");
        while (cell.getId() != R.id.contentLayout) cell = (View) cell.getParent();
        assertTrue(!cell.findViewById(R.id.sb_audio).isShown() && !cell.findViewById(R.id.wave_sb_audio).isShown());
    }

    @Test
    public void starredPictureAndVoiceNoteWhoseDownloadsTheNetworkCutAreListedInFavorites() throws Exception {
        startServers(42);
        synchronized (servers.state) {
            servers.state.media.put("M/42/note.m4a", "voice".getBytes());
        }
        storeAccount(42, "Alice Doe");
        // Alice's picture and voice note, starred, whose downloads stopped when the network went (media status 5)
        for (String file : new String[] {"summit.jpg", "note.m4a"}) {
            ContentValues values = new ContentValues();
            values.put(ChatsContentProvider.ACCOUNT_ID, 42);
            values.put(ChatsContentProvider.MESSAGE, file + "\\42");
            values.put(ChatsContentProvider.MESSAGE_TYPE, file.endsWith(".jpg") ? 5 : 6);
            values.put(ChatsContentProvider.DIRECTION, 1);
            values.put(ChatsContentProvider.MESSAGE_STATUS, 1);
            values.put(ChatsContentProvider.MEDIA_STATUS, 5);
            values.put(ChatsContentProvider.IS_FAVORITE, 1);
            values.put(ChatsContentProvider.DEVICE_TIME_STAMP, System.currentTimeMillis());
            storeConversation(42, Long.parseLong(app.getContentResolver().insert(ChatsContentProvider.CONTENT_URI, values).getLastPathSegment()), 0, null);
        }

        main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        main.onOptionsItemSelected(new RoboMenuItem(R.id.favorite_msg));
        Intent favorites = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteMsgActivity.class.getName(), favorites.getComponent().getClassName());
        FavoriteMsgActivity list = Robolectric.buildActivity(FavoriteMsgActivity.class, favorites).setup().get();
        View root = list.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // both rows are shown, each naming who sent it
        assertEquals(2, list.messageList.getChildCount());
        assertEquals(Collections.nCopies(2, "Alice Doe \u27A4 ME"), texts(root).stream().filter(t -> t.endsWith("\u27A4 ME")).collect(java.util.stream.Collectors.toList()));
        // the voice note, which the app always fetches, is downloaded again
        await(() -> {
            try (Cursor c = app.getContentResolver().query(ChatsContentProvider.CONTENT_URI, new String[] {"media_status"}, "message_type = 6", null, null)) {
                return c.moveToFirst() && c.getInt(0) == 2;
            }
        });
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

    /** A request of the app as the other side's device makes it (the server knows a device by its id). */
    private <T> T asAlice(java.util.concurrent.Callable<T> request) throws Exception {
        synchronized (servers.state) {
            servers.state.devices.put("test-device", 42L);
        }
        try {
            return request.call();
        } finally {
            synchronized (servers.state) {
                servers.state.devices.put("test-device", ME);
            }
        }
    }

    @Test
    public void trackingIconRequestsTheContactsLocationAndFollowsItOnTheMap() throws Exception {
        startServers(42);
        ChatsActivity chat = chatWithAlice("where are you?");
        TrackingService service = bind(TrackingService.class);
        // the login's session token, which the tracking socket authenticates with
        UserSession.getInstance(app).setToken(servers.state.openSession(servers.state.accounts.get(ME), null));

        chat.findViewById(R.id.iv_tracking).performClick();
        ShadowLooper.idleMainLooper();
        TrackingMapFragment map = (TrackingMapFragment) chat.getSupportFragmentManager().findFragmentById(R.id.map_container);
        assertEquals(42L, map.followerId);
        AlertDialog request = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(request.getWindow().getDecorView()).contains("Share my location with them too"));
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Arrays.asList(shadowOf(chat).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> UserSession.getInstance(app).getTrackingMap().containsKey(42L));
        String alicesToken = UserSession.getInstance(app).getTrackingMap().get(42L).RecTrackingToken.Token;
        synchronized (servers.state) {
            assertEquals(2, servers.state.records("tracking/tokens").size());
        }

        // Alice accepts: her token goes active, then this user's tap confirms the sharing
        assertTrue(asAlice(() -> VivaAppManager.getInstance(app).setTrackingEnabled(alicesToken, "T", new TransactionHolder(), new ErrorHolder())));
        chat.findViewById(R.id.iv_tracking).performClick();
        await(() -> chat.trackingIcon.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) chat.trackingIcon.getDrawable()).isRunning());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!TrackingService.class.getName().equals(started.getComponent().getClassName()));
        service.onStartCommand(started, 0, 1);
        await(() -> service.socket != null && service.socket.connected());
        // the map asks to follow Alice 3 s after it has the service
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        // Alice's app checks in two places on /track
        Socket alice = IO.socket("https://" + servers.web.domain() + "/track").connect();
        alice.emit("authenticate", new JSONObject(Collections.singletonMap("token", servers.state.openSession(servers.state.accounts.get(42L), null))));
        TrackingMapFragment following = (TrackingMapFragment) chat.getSupportFragmentManager().findFragmentById(R.id.map_container);
        for (String place : new String[] {"48.8566,2.3522", "48.8600,2.3522"}) {
            int before = following.locationHistory.size();
            await(() -> {
                alice.emit("checkIn", new JSONObject(Collections.singletonMap("coordinates", place)));
                return following.locationHistory.size() > before;
            });
        }
        assertEquals(new LatLng(48.86, 2.3522), following.locationHistory.get(1));

        asAlice(() -> VivaAppManager.getInstance(app).setTrackingEnabled(alicesToken, "F", new TransactionHolder(), new ErrorHolder()));
        await(() -> "Alice Doe stopped sharing location".equals(ShadowToast.getTextOfLatestToast()));
        alice.disconnect();
        service.onDestroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoPicturesSharedFromAnotherAppAreUploadedAndShown() throws Exception {
        trustWebServer();
        startServers(42);
        startMessengerService();
        // a device where the user accepted the terms and created the account
        com.quadatro.viva.UserSession.getInstance(app).setEulaAccepted(true);
        app.getSharedPreferences(sessionPrefs(), 0).edit().putString("accountcreated", "true").commit();
        storeAccount(42, "Alice Doe");
        storeConversation(42, storeMessage(42, "send me the photos", 1, System.currentTimeMillis()), 0, null);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : new String[] {"summit", "lake"}) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(app.getCacheDir(), name))) {
                android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
                picture.eraseColor(android.graphics.Color.RED);
                picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.parse("content://gallery/" + name));
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        // another app shares the two pictures; the app's share picker lists Alice
        com.quadatro.viva.activities.LoginActivity share = Robolectric.buildActivity(com.quadatro.viva.activities.LoginActivity.class,
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)).setup().get();
        ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        android.widget.ListView contacts = ((com.quadatro.viva.fragments.messenger.ContactShareFragment) picker.adapter.getItem(0)).listView;
        await(() -> contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(null, 0, 0);
        ChatsActivity chat = openChat(shadowOf(picker).getNextStartedActivity());

        await(() -> serverMessages(42).size() == 2);
        synchronized (servers.state) {
            assertEquals(2, servers.state.media.keySet().stream().filter(k -> k.startsWith("M/")).count());
            assertTrue(servers.state.messagesFor(42, 0).stream().allMatch(m -> m.thumbnail != null && m.thumbnail.length > 0));
        }
        // both bubbles show the picture
        View root = chat.getWindow().getDecorView();
        await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return redPictures(chat.getListView()) == 2;
        });
    }

    @Test
    public void aFileSharedFromAnotherAppIsSentAfterTheDeviceIsTurned() throws Exception {
        trustWebServer();
        startServers(42);
        startMessengerService();
        // a device where the user accepted the terms and created the account
        com.quadatro.viva.UserSession.getInstance(app).setEulaAccepted(true);
        app.getSharedPreferences(sessionPrefs(), 0).edit().putString("accountcreated", "true").commit();
        // the largest file the server takes (the app keeps no such setting of its own yet)
        com.quadatro.viva.UserSession.getInstance(app).put("maxfilesize", 16L * 1048576L);
        storeAccount(42, "Alice Doe");
        storeConversation(42, storeMessage(42, "send me the minutes", 1, System.currentTimeMillis()), 0, null);
        Files.write(new File(app.getCacheDir(), "minutes_of_the_board.pdf").toPath(), "%PDF-1.4 the minutes".getBytes());
        Robolectric.setupContentProvider(Documents.class, "documents");

        // another app shares the document; the app copies it and its share picker lists Alice
        com.quadatro.viva.activities.LoginActivity share = Robolectric.buildActivity(com.quadatro.viva.activities.LoginActivity.class,
                new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://documents/minutes_of_the_board.pdf"))).setup().get();
        Intent forward = shadowOf(share).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        ActivityController<ForwardActivity> controller = Robolectric.buildActivity(ForwardActivity.class, forward).setup();

        // the user turns the device, then picks Alice
        android.content.res.Configuration landscape = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        ForwardActivity picker = controller.get();
        assertTrue("the share picker closed", !picker.isFinishing());
        assertTrue("the app's copy of the document is gone", new File(forward.getStringExtra("PATH")).exists());
        // the contacts tab that the turned screen shows
        android.widget.ListView contacts = picker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.quadatro.viva.fragments.messenger.ContactShareFragment && f.isAdded())
                .map(f -> ((com.quadatro.viva.fragments.messenger.ContactShareFragment) f).listView).findFirst().get();
        await(() -> contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(null, 0, 0);
        openChat(shadowOf(picker).getNextStartedActivity());

        await(() -> serverMessages(42).contains("42 minutes_of_the_board.pdf"));
        synchronized (servers.state) {
            assertTrue(servers.state.media.keySet().toString(), servers.state.media.entrySet().stream()
                    .anyMatch(e -> e.getKey().endsWith("/minutes_of_the_board.pdf") && Arrays.equals("%PDF-1.4 the minutes".getBytes(), e.getValue())));
        }
    }

    /** After a text shared from another app, the messenger service's lost connection opens again and Alice's next message arrives. */
    @Test
    public void aMessageArrivesAfterAShareOnceTheLostConnectionIsBack() throws Exception {
        trustWebServer();
        startServers(42);
        startMessengerService();
        UserSession.getInstance(app).setEulaAccepted(true);
        app.getSharedPreferences(sessionPrefs(), 0).edit().putString("accountcreated", "true").commit();
        storeAccount(42, "Alice Doe");
        com.quadatro.viva.activities.LoginActivity share = Robolectric.buildActivity(com.quadatro.viva.activities.LoginActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "the minutes")).setup().get();
        Robolectric.buildActivity(ForwardActivity.class, shadowOf(share).getNextStartedActivity()).setup();

        // the connection is lost, as its read thread reports it, while Alice writes
        service.get().onReconnectNeeded(app);
        servers.state.addMessage(42, ME, 2, "did you get them?", null);
        await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return notified("Alice Doe", "did you get them?");
        });
    }

    /** Another app's documents, shared by content uri, with their name and size. */
    public static class Documents extends Gallery {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = android.provider.OpenableColumns.SIZE.equals(projection[i]) ? (Object) file.length() : file.getName();
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return "application/pdf"; }
    }

    /** A picture from Alice (account 42), downloaded; its row id. */
    private long storeReceivedPicture(String name) {
        ContentValues values = new ContentValues();
        values.put(ChatsContentProvider.ACCOUNT_ID, 42);
        values.put(ChatsContentProvider.MESSAGE, name);
        values.put(ChatsContentProvider.MESSAGE_TYPE, 5);
        values.put(ChatsContentProvider.DIRECTION, 1);
        values.put(ChatsContentProvider.MEDIA_STATUS, 2);
        values.put(ChatsContentProvider.DEVICE_TIME_STAMP, System.currentTimeMillis());
        return Long.parseLong(app.getContentResolver().insert(ChatsContentProvider.CONTENT_URI, values).getLastPathSegment());
    }

    private static int redPictures(View view) {
        int count = 0;
        if (view instanceof android.widget.ImageView && view.isShown()
                && ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
            int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            if (android.graphics.Color.red(pixel) > 200 && android.graphics.Color.green(pixel) < 60) count++;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            count += redPictures(((android.view.ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** Another app's pictures, shared by content uri. */
    public static class Gallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[] {"image/png"});
            return cursor;
        }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }
}
