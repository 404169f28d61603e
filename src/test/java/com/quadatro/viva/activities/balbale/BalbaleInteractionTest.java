package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import app.image.ImageLoaderHolder;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.TestSetup;
import com.squareup.picasso.Picasso;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.CommentsDetailsActivity;
import com.quadatro.viva.activities.LikesDetailsActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.customcontrols.QuadatroVideoPlayerActvity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.stubs.server.ServerState;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A logged-in user's interactions with the feed, served by the stand-in server: likes, comments on
 * posts and on profiles, likes on profiles, reposts and their undoing, edits, hides, deletes, and
 * a publish the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class BalbaleInteractionTest extends BalbaleTestBase {

    private ServerState.Account me;
    private BalbaleMainActivity activity;
    private BalbaleFeedFragment feed;
    private Intent details;

    /** A registered account on the server, logged in through the app's own login request. */
    @Before
    public void logIn() throws Exception {
        TestSetup.loadAndroidRetrofit(getClass().getClassLoader());
        TestSetup.forgetSessions();
        me = account("me");
        assertTrue(VivaAppManager.getInstance(app).loginWithCredentials("me", "secret1", null, null, "T",
                new NumericStringValue(), new TextSetting(), new ErrorHolder()));
    }

    private ServerState.Account account(String name) {
        synchronized (servers.state) {
            ServerState.Account account = new ServerState.Account();
            account.id = servers.state.nextId();
            account.username = name;
            account.displayName = name;
            account.password = "secret1";
            servers.state.accounts.put(account.id, account);
            return account;
        }
    }

    private BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder openFeed() throws InterruptedException {
        activity = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        feed = (BalbaleFeedFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> feed.adapter.getItemCount() > 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the start are ignored
        row(0);
        // the laid-out list asks for the next page; a load asked for meanwhile would be dropped
        ShadowLooper.idleMainLooper();
        waitFor(() -> !feed.loading);
        return row(0);
    }

    /** The details screen of the feed's first post, opened by a tap on its row. */
    private BalbalePostDetailsActivity openDetails() throws InterruptedException {
        openFeed().itemView.performClick();
        details = shadowOf(activity).getNextStartedActivity();
        BalbalePostDetailsActivity screen = Robolectric.buildActivity(BalbalePostDetailsActivity.class, details).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the shown post is loaded again after 1.2 s
        waitFor(() -> screen.reactionState != null); // the post is loaded and its menu offered
        return screen;
    }

    /** Whether the feed lists the post. */
    private boolean shows(long id) {
        for (int i = 0; i < feed.adapter.getItemCount(); i++) {
            if (feed.adapter.getPost(i) != null && feed.adapter.getPost(i).Id == id) return true;
        }
        return false;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A finger's tap on a control of the feed's row at position, the list scrolled to show that row at its top. */
    private void tapOnRow(int position, java.util.function.Function<BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder, View> control) {
        ((androidx.recyclerview.widget.LinearLayoutManager) feed.recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        ShadowLooper.idleMainLooper();
        TestSetup.tap(control.apply((BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) feed.recyclerView.findViewHolderForAdapterPosition(position)));
        ShadowLooper.idleMainLooper();
    }

    /** The row at position once the list has laid out its changes. */
    private BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row(int position) {
        RecyclerView list = feed.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aLikeIsCountedByTheServerAndTheRowShowsItsAnswer() throws Exception {
        addPost(7, "like me", "2026-12-14T10:00:00.000");
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row = openFeed();
        BalbaleItem.Post shown = feed.adapter.getPost(0);

        row.likeCheck.performClick();
        // the row is bound again from the post that the server answers after the like
        waitFor(() -> feed.adapter.getPost(0) != shown);
        ShadowLooper.idleMainLooper();
        assertEquals(1, feed.adapter.getPost(0).MyReaction);
        row = row(0);
        assertTrue(row.likeCheck.isChecked());
        assertEquals("1", row.likeCountText.getText().toString());
    }

    @Test
    public void aCommentOnAPostIsCountedOnItsRow() throws Exception {
        addPost(9, "comment on me", "2026-12-14T10:00:00.000");
        openFeed();

        tapOnRow(0, shown -> shown.replyCheck);
        Intent write = shadowOf(activity).getNextStartedActivity();
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class, write).setup().get();
        editor.contentEdit.setText("nice");
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // the editor's result reloads the feed, with the post's comments counted by the server
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        String oneComment = app.getString(R.string.msg_x_comments, "1");
        waitFor(() -> row(0) != null && oneComment.equals(row(0).commentCountText.getText().toString()));
    }

    @Test
    public void aCommentOnAProfileIsListedFromTheServer() throws Exception {
        ServerState.Account friend = account("friend");
        // the comments screen as the profile picture's comment count opens it
        CommentsDetailsActivity screen = Robolectric.buildActivity(CommentsDetailsActivity.class,
                new Intent(app, CommentsDetailsActivity.class).putExtra("contactID", friend.id)).setup().get();
        screen.chatInput.setText("hello friend");
        screen.sendButton.performClick();

        // the comment shown at once (no id) is replaced by the list the server answers
        waitFor(() -> screen.commentAdapter != null && screen.commentAdapter.getCount() == 1
                && ((BalbaleItem.InteractionDetails) screen.commentAdapter.getItem(0)).Id > 0);
        BalbaleItem.InteractionDetails shown = (BalbaleItem.InteractionDetails) screen.commentAdapter.getItem(0);
        assertEquals("hello friend", shown.Content);
        assertEquals(me.id, shown.By.Id);
    }

    @Test
    public void aLikeOnAProfileIsCountedUnderItsPicture() throws Exception {
        ServerState.Account friend = account("friend");
        // the picture as a tap on the user's avatar opens it
        BalbaleProfileDisplay profile = Robolectric.buildActivity(BalbaleProfileDisplay.class,
                new Intent(app, BalbaleProfileDisplay.class).putExtra("_id", friend.id)).setup().get();
        waitFor(() -> profile.likesSummary != null);
        assertEquals("0", profile.likesText.getText().toString());

        TestSetup.tap(profile.likeIcon);
        waitFor(() -> "1".equals(profile.likesText.getText().toString()));
        assertTrue(profile.likeIcon.isChecked());
        // the count lists who liked it; a dislike is marked on its icon
        TestSetup.tap(profile.likesText);
        ShadowLooper.idleMainLooper();
        assertEquals(LikesDetailsActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        TestSetup.tap(profile.dislikeIcon);
        waitFor(() -> profile.dislikeIcon.isChecked());
    }

    @Test
    public void theFollowOnAPostsDetailsFollowsItsAuthor() throws Exception {
        ServerState.Account author = account("author");
        addPost(3, "follow me", "2026-12-14T10:00:00.000").getAsJsonObject("By").addProperty("Id", author.id);
        openFeed().itemView.performClick();
        BalbalePostDetailsActivity screen = Robolectric.buildActivity(BalbalePostDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        BalbaleItem.Post shown = screen.currentPost;

        // tapped before the screen's own reload of the post, which then keeps it followed
        BalbaleFeedTest.tapOnDetails(screen, screen.followButton);
        waitFor(() -> shown.By.Following);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> screen.currentPost != shown);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(screen.currentPost.By.Following);
        assertTrue(screen.followButton.isChecked());
        assertEquals(app.getString(R.string.balbale_following), shownWords(screen.followButton));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // the row's counts within a phone's screen
    public void aFollowedUsersReactionReadsFollowingInTheReactionsList() throws Exception {
        ServerState.Account friend = account("friend");
        addPost(4, "liked", "2026-12-14T10:00:00.000");
        JsonObject like = new JsonObject();
        like.add("By", com.google.gson.JsonParser.parseString("{\"Id\":" + friend.id + ",\"AccountName\":\"friend\"}"));
        like.addProperty("On", "post");
        like.addProperty("OwnerId", 504);
        like.addProperty("ObjectTypeId", 1);
        like.addProperty("ObjectId", "4");
        like.addProperty("TypeId", 1);
        JsonObject follow = new JsonObject();
        follow.addProperty("FollowerId", me.id);
        follow.addProperty("FollowingId", friend.id);
        synchronized (servers.state) {
            servers.state.records("api/postinteraction").add(like);
            servers.state.records("api/follow").add(follow);
        }
        TestSetup.tapInSight(openFeed().likeCountText);
        ReactionDetailsActivity reactions = Robolectric.buildActivity(ReactionDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        com.quadatro.viva.fragments.Balbale.InteractionListFragment all =
                (com.quadatro.viva.fragments.Balbale.InteractionListFragment) reactions.pagerAdapter.getItem(0);
        waitFor(() -> all.listView.getChildCount() > 0);
        assertEquals(app.getString(R.string.balbale_following),
                shownWords((TextView) all.listView.getChildAt(0).findViewById(R.id.follow)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // the row's counts within a phone's screen
    public void aRefreshOfTheReactionsListThatTimesOutIsTriedOnceMore() throws Exception {
        addPost(4, "liked", "2026-12-14T10:00:00.000");
        like(account("friend"), 4);
        TestSetup.tapInSight(openFeed().likeCountText);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReactionDetailsActivity.class.getName(), open.getComponent().getClassName());
        ReactionDetailsActivity reactions = Robolectric.buildActivity(ReactionDetailsActivity.class, open).setup().get();
        com.quadatro.viva.fragments.Balbale.InteractionListFragment all =
                (com.quadatro.viva.fragments.Balbale.InteractionListFragment) reactions.pagerAdapter.getItem(0);
        waitFor(() -> all.adapter != null && !all.adapter.hasMore.get());
        assertEquals(1, all.adapter.getCount());

        // one more user likes the post, then the list is pulled down while the server answers "timeout" once
        like(account("other"), 4);
        BalbaleFollowTest.answerTimeoutOnce("api/postInteraction/getPostInteractions");
        all.onRefresh(); // pulled down
        waitFor(() -> all.adapter.getAdapter().getCount() == 2);
        assertEquals(View.GONE, all.progressContainer.getVisibility());
        assertFalse(all.swipeRefresh.isRefreshing());
    }

    /** A like of the feed's post id (its author 500 + id) by the account, as the server keeps it. */
    private void like(ServerState.Account by, long post) {
        JsonObject like = new JsonObject();
        like.add("By", com.google.gson.JsonParser.parseString("{\"Id\":" + by.id + ",\"AccountName\":\"" + by.username + "\"}"));
        like.addProperty("On", "post");
        like.addProperty("OwnerId", 500 + post);
        like.addProperty("ObjectTypeId", 1);
        like.addProperty("ObjectId", String.valueOf(post));
        like.addProperty("TypeId", 1);
        synchronized (servers.state) {
            servers.state.records("api/postinteraction").add(like);
        }
    }

    @Test
    public void aHiddenPostLeavesTheFeed() throws Exception {
        addPost(1, "keep me", "2026-12-14T10:00:00.000");
        addPost(2, "hide me", "2026-12-14T11:00:00.000");
        BalbalePostDetailsActivity screen = openDetails();
        assertEquals(2L, screen.currentPost.Id);
        assertFalse("another user's post offers no delete", screen.deleteButton.isShown());

        shadowOf(screen).clickMenuItem(R.id.hide_post);
        confirm();
        waitFor(screen::isFinishing);
        feed.onRefresh(); // pulled down
        waitFor(() -> !feed.loading);
        assertFalse(shows(2));
        assertTrue(shows(1));
    }

    @Test
    public void aDeletedPostLeavesTheServerAndTheFeed() throws Exception {
        addPost(1, "not mine", "2026-12-14T10:00:00.000");
        JsonObject mine = addPost(4, "regret this", "2026-12-14T11:00:00.000");
        synchronized (servers.state) {
            mine.getAsJsonObject("By").addProperty("Id", me.id);
            mine.addProperty("ObjectTypeId", 3);
        }
        BalbalePostDetailsActivity screen = openDetails();

        shadowOf(screen).clickMenuItem(R.id.delete_item);
        confirm();
        waitFor(screen::isFinishing);
        synchronized (servers.state) {
            assertEquals(1, posts().size());
        }
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertFalse(shows(4));
    }

    @Test
    public void aRepostReachesTheTopOfTheFeedAndUndoingItTakesItOut() throws Exception {
        addPost(7, "repost me", "2026-12-14T10:00:00.000");
        openFeed();

        tapOnRow(0, shown -> shown.retweetCheck);
        waitFor(() -> feed.adapter.getPost(0).OriginalPost != null);
        BalbaleItem.Post repost = feed.adapter.getPost(0);
        assertEquals(7L, repost.OriginalPost.Id);
        assertEquals(me.id, repost.By.Id);
        assertEquals("repost me", repost.OriginalPost.Content);
        assertEquals(7L, feed.adapter.getPost(1).Id);

        // tapped again on the original's details, the repost is taken back and leaves the feed
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row = row(1);
        assertTrue(row.retweetCheck.isChecked());
        row.itemView.performClick();
        BalbalePostDetailsActivity original = Robolectric.buildActivity(BalbalePostDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(original.repostButton.isChecked());
        BalbaleFeedTest.tapOnDetails(original, original.repostButton);
        waitFor(() -> {
            synchronized (servers.state) {
                return posts().size() == 1;
            }
        });
        feed.onRefresh(); // pulled down
        waitFor(() -> feed.adapter.getPost(0).Id == 7L);
    }

    @Test
    public void aWrittenPostIsPublishedAndTheFeedShowsIt() throws Exception {
        addPost(1, "older post", "2026-12-14T10:00:00.000");
        openFeed();
        feed.fab.performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(BalbalehWritePostActivity.class.getName(), write.getComponent().getClassName());

        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class, write).setup().get();
        // the composer's field asks for the text, and its buttons say what they do
        assertEquals("What's on your mind?", editor.contentEdit.getHint().toString());
        assertEquals("Photo", ((TextView) editor.findViewById(R.id.media_attach)).getText().toString());
        assertEquals("Post", ((TextView) editor.findViewById(R.id.btn_post)).getText().toString());
        editor.contentEdit.setText("hello balbale");
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // the editor's result makes the feed ask for the posts after its newest one
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, null);
        waitFor(() -> "hello balbale".equals(feed.adapter.getPost(0).Content));
        assertEquals(me.id, feed.adapter.getPost(0).By.Id);
    }

    @Test
    public void aLocationSouthOfTheEquatorIsPostedWithItsCoordinates() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        addPost(1, "older post", "2026-12-14T10:00:00.000");
        openFeed();
        feed.fab.performClick();
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.media_Location).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("lat", -33.92).putExtra("lon", 18.42).putExtra("name", "Cape Town"));
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(editor::isFinishing);

        JsonObject location = posts().get(0).getAsJsonObject().getAsJsonObject("Location");
        assertEquals("Cape Town", location.get("Name").getAsString());
        assertEquals(18.42, location.getAsJsonArray("Coordinates").get(0).getAsDouble(), 0);
        assertEquals(-33.92, location.getAsJsonArray("Coordinates").get(1).getAsDouble(), 0);
    }

    @Test
    public void twoUsersTaggedInAPostAreNamedOnItsDetails() throws Exception {
        ServerState.Account rana = account("Rana");
        ServerState.Account sami = account("Sami");
        addPost(1, "older post", "2026-12-14T10:00:00.000");
        openFeed();
        feed.fab.performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class, write).setup().get();
        editor.contentEdit.setText("hiking today");
        // the tag picker hands back the two users chosen
        editor.poolAttachView.performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(BalbalehTagActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("Accounts", new ArrayList<>(Arrays.asList(rana.id, sami.id)))
                .putStringArrayListExtra("Names", new ArrayList<>(Arrays.asList("Rana", "Sami"))));
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(editor::isFinishing);
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, null);
        waitFor(() -> "hiking today".equals(feed.adapter.getPost(0).Content));

        BalbalePostDetailsActivity screen = openDetails();
        assertEquals(View.VISIBLE, screen.tagsText.getVisibility());
        assertEquals("me tagged Rana and Sami", screen.tagsText.getText().toString());
    }

    @Test
    public void selectAllOnTheTagScreenPicksEveryContact() throws Exception {
        // two accounts of the server, stored as the contact sync stores the device's contacts
        for (ServerState.Account friend : new ServerState.Account[] {account("Rana"), account("Sami")}) {
            android.content.ContentValues contact = new android.content.ContentValues();
            contact.put(AccountsContentProvider._ID, friend.id);
            contact.put(AccountsContentProvider.DISPLAY_NAME, friend.displayName);
            contact.put(AccountsContentProvider.IDENTIFIER, "+1555" + friend.id);
            contact.put(AccountsContentProvider.RAW_CONTACT_ID, friend.id);
            contact.put(AccountsContentProvider.RELATION_STATUS, 0);
            app.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, contact);
        }
        addPost(1, "older post", "2026-12-14T10:00:00.000");
        openFeed();
        feed.fab.performClick();
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        editor.poolAttachView.performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        BalbalehTagActivity tags = Robolectric.buildActivity(BalbalehTagActivity.class, pick).setup().visible().get();
        android.widget.CheckBox selectAll = tags.findViewById(R.id.select);
        assertTrue(selectAll.isShown());
        assertEquals("Select all", selectAll.getText().toString());

        TestSetup.tap(selectAll);
        ShadowLooper.idleMainLooper(); // the list draws its rows again, both ticked
        android.widget.ListView list = tags.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((android.widget.CheckBox) list.getChildAt(i).findViewById(R.id.contact_select)).isChecked());
        }
        assertTrue(selectAll.isChecked());
        shadowOf(tags).clickMenuItem(3); // Done
        Intent picked = shadowOf(tags).getResultIntent();
        assertTrue(picked.getBooleanExtra("TagToAll", false));
        assertEquals(2, ((ArrayList<?>) picked.getSerializableExtra("Accounts")).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app's start runs
    public void aPicturePickedInTheGalleryIsPostedAndShownInTheFeed() throws Exception {
        // the app's image loader, built again on its client that trusts the servers (the first
        // one was built before, and the loader outlives a test)
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ImageLoaderHolder.instance = null;
        ((QuadatroApplication) app).initHttpClient(app);
        waitFor(() -> ImageLoaderHolder.instance != null);
        addPost(1, "older post", "2026-12-14T10:00:00.000");
        openFeed();
        feed.fab.performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class, write).setup().get();
        editor.findViewById(R.id.media_attach).performClick();
        // the device's one picture, picked in the gallery that the button opens
        File picture = File.createTempFile("picked", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DevicePictures.path = picture.getPath();
        Robolectric.setupContentProvider(DevicePictures.class, android.provider.MediaStore.AUTHORITY);
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        ImagesGalleryActivity gallery = Robolectric.buildActivity(ImagesGalleryActivity.class, asked).setup().visible().get();
        android.widget.GridView grid = gallery.findViewById(R.id.grd);
        ShadowLooper.idleMainLooper();
        // the two button tiles, then the picture
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(2), 2, grid.getAdapter().getItemId(2));
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.action_accept_choices));
        shadowOf(editor).receiveResult(asked, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(1, ((android.view.ViewGroup) editor.findViewById(R.id.layoutImages)).getChildCount());
        editor.contentEdit.setText("my view");
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(editor::isFinishing);

        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, null);
        waitFor(() -> "my view".equals(feed.adapter.getPost(0).Content));
        BalbaleItem.Attachment attachment = feed.adapter.getPost(0).Attachments.get(0);
        assertEquals(5, attachment.TypeId);
        synchronized (servers.state) {
            assertTrue(servers.state.media.get("M/" + me.id + "/thumb-" + attachment.Content).length > 0);
        }
        // the row shows the picture that it loads from the server (40 by 30), not its placeholder
        waitFor(() -> row(0).contentImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) row(0).contentImage.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    @Config(shadows = {Mp4Reader.class, DevicePlayer.class})
    public void aVideoTrimmedOnTheRangeBarIsPostedWithItsPlayMarkAndOpensInThePlayer() throws Exception {
        shadowOf(app).grantPermissions(AppUtils.concatArrays(AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.VIDEO),
                AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.CAMERA)));
        addPost(1, "older post", "2026-12-14T10:00:00.000");
        openFeed();
        feed.fab.performClick();
        Intent write = shadowOf(activity).getNextStartedActivityForResult().intent;
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class, write).setup().get();
        TestSetup.tapInSight(editor.findViewById(R.id.gif_attach));
        // the camera, picked in the chooser, records 12 s (a key frame every 3 s) into the app's file
        Intent record = shadowOf(editor).getNextStartedActivityForResult().intent;
        writeMp4(new File(editor.mediaFilePath), 12);
        shadowOf(editor).receiveResult(record, Activity.RESULT_OK, null);
        Intent trimming = shadowOf(editor).getNextStartedActivityForResult().intent;
        ShortenVideoActivity trim = Robolectric.buildActivity(ShortenVideoActivity.class, trimming).setup().get();
        waitFor(() -> trim.rangeSeekBar.isShown());
        // the player reports the video prepared, as the device's player does
        shadowOf(trim.videoView).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] bar = new int[2];
        trim.rangeSeekBar.getLocationInWindow(bar);
        assertTrue(trim.videoView.isShown() && trim.rangeSeekBar.getHeight() > 0
                && bar[1] + trim.rangeSeekBar.getHeight() <= trim.getWindow().getDecorView().getHeight());
        assertFalse(trim.captionInput.isShown());

        // a finger drags the range's start from 0 s to 40 % (4.8 s): it settles on the key frame at 3 s
        float thumb = 10 * app.getResources().getDisplayMetrics().density, y = bar[1] + trim.rangeSeekBar.getHeight() - thumb;
        float from = bar[0] + trim.rangeSeekBar.getPaddingLeft() + thumb, to = from + 0.4f * (trim.rangeSeekBar.getWidth()
                - trim.rangeSeekBar.getPaddingLeft() - trim.rangeSeekBar.getPaddingRight() - 2 * thumb);
        long down = android.os.SystemClock.uptimeMillis();
        View window = trim.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 200, android.view.MotionEvent.ACTION_UP, to, y, 0));
        waitFor(() -> trim.rangeSeekBar.isEnabled() && !trim.loadingProgress.isShown());
        assertEquals(3f, trim.rangeSeekBar.getSelectedMinValue(), 0.01f);
        assertTrue(shadowOf(trim).clickMenuItem(R.id.action_accept_choices));
        waitFor(trim::isFinishing);
        shadowOf(editor).receiveResult(trimming, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        TestSetup.tapInSight(editor.findViewById(R.id.btn_post));
        waitFor(editor::isFinishing);

        // the feed's row shows the video's play mark over the middle of its preview
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, null);
        waitFor(() -> feed.adapter.getPost(0).Attachments != null && !feed.adapter.getPost(0).Attachments.isEmpty());
        BalbaleItem.Attachment video = feed.adapter.getPost(0).Attachments.get(0);
        assertEquals(16, video.TypeId);
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row = row(0);
        assertTrue(row.playImage.isShown() && row.playImage.getDrawable() != null && row.contentImage.isShown());
        assertEquals(row.contentImage.getTop() + row.contentImage.getBottom(), row.playImage.getTop() + row.playImage.getBottom());

        // a tap on the details' preview opens the player at the address where the stand-in serves the trimmed video
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the screens started so far
        BalbalePostDetailsActivity screen = openDetails();
        BalbaleFeedTest.tapOnDetails(screen, screen.contentImage);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuadatroVideoPlayerActvity.class.getName(), player.getComponent().getClassName());
        String address = player.getStringExtra("videoUrl");
        assertEquals("https://" + servers.web.domain() + "/?COMMAND_ID=M&SENDER_ID=" + me.id + "&REQUESTED=" + video.Content, address);
        File served = File.createTempFile("served", ".mp4", app.getCacheDir());
        synchronized (servers.state) {
            java.nio.file.Files.write(served.toPath(), servers.state.media.get("M/" + me.id + "/" + video.Content));
        }
        assertTrue("the trimmed video, not the 12 s recorded", Mp4Reader.durationMs(served.getPath()) < 12000);
        // the device's player reads the served video's length, and plays it to its end
        long length = Mp4Reader.durationMs(served.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(address)), new ShadowMediaPlayer.MediaInfo((int) length, 0));
        QuadatroVideoPlayerActvity watching = Robolectric.buildActivity(QuadatroVideoPlayerActvity.class, player).setup().get();
        assertFalse(watching.isFinishing());
        Player playing = ((PlayerView) watching.findViewById(R.id.player_view)).getPlayer();
        ShadowLooper.idleMainLooper(length + 100, TimeUnit.MILLISECONDS);
        assertEquals(Player.STATE_ENDED, playing.getPlaybackState());
        // at its end the replay button shows over the video, and a tap on it plays the video again from its start
        View replay = watching.findViewById(R.id.ib_replay);
        assertTrue(replay.isShown() && replay.getHeight() > 0 && replay.getBottom() <= watching.getWindow().getDecorView().getHeight());
        TestSetup.tap(replay);
        ShadowLooper.idleMainLooper();
        assertEquals(Player.STATE_READY, playing.getPlaybackState());
        assertTrue(playing.getPlayWhenReady() && playing.isPlaying() && playing.getCurrentPosition() < 1000);
        // a tap on the toolbar's up arrow, over the video, closes the player
        androidx.appcompat.widget.Toolbar toolbar = watching.findViewById(R.id.toolbar);
        ArrayList<View> up = new ArrayList<>();
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        TestSetup.tap(up.get(0));
        ShadowLooper.idleMainLooper();
        assertTrue(watching.isFinishing());
    }

    /** An MP4 of a 320x240 video track with one sample a second and a key frame every 3 s. */
    private static void writeMp4(File file, int seconds) throws Exception {
        long[] keys = new long[(seconds + 2) / 3];
        for (int i = 0; i < keys.length; i++) keys[i] = 3L * i + 1;
        com.googlecode.mp4parser.authoring.Track track = new com.googlecode.mp4parser.authoring.AbstractTrack("video") {
            final com.googlecode.mp4parser.authoring.TrackMetaData meta = new com.googlecode.mp4parser.authoring.TrackMetaData();
            {
                meta.setTimescale(1000);
                meta.setWidth(320);
                meta.setHeight(240);
                meta.setLanguage("eng");
            }

            public com.coremedia.iso.boxes.SampleDescriptionBox getSampleDescriptionBox() {
                com.coremedia.iso.boxes.sampleentry.VisualSampleEntry entry = new com.coremedia.iso.boxes.sampleentry.VisualSampleEntry("avc1");
                entry.setWidth(320);
                entry.setHeight(240);
                com.coremedia.iso.boxes.SampleDescriptionBox box = new com.coremedia.iso.boxes.SampleDescriptionBox();
                box.addBox(entry);
                return box;
            }

            public long[] getSampleDurations() {
                long[] durations = new long[seconds];
                Arrays.fill(durations, 1000);
                return durations;
            }

            public long[] getSyncSamples() {
                return keys;
            }

            public com.googlecode.mp4parser.authoring.TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                return "vide";
            }

            public java.util.List<com.googlecode.mp4parser.authoring.Sample> getSamples() {
                java.util.List<com.googlecode.mp4parser.authoring.Sample> samples = new ArrayList<>();
                for (int i = 0; i < seconds; i++) samples.add(new com.googlecode.mp4parser.authoring.SampleImpl(java.nio.ByteBuffer.wrap(new byte[64])));
                return samples;
            }

            public void close() {
            }
        };
        com.googlecode.mp4parser.authoring.Movie movie = new com.googlecode.mp4parser.authoring.Movie();
        movie.addTrack(track);
        try (FileOutputStream out = new FileOutputStream(file)) {
            new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /** The device's media reader: a file's duration and picture size, read from the MP4 it holds. */
    @Implements(android.media.MediaMetadataRetriever.class)
    public static class Mp4Reader extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            try {
                com.googlecode.mp4parser.authoring.Track track = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(path).getTracks().get(0);
                addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs(path)));
                addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf((int) track.getTrackMetaData().getWidth()));
                addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf((int) track.getTrackMetaData().getHeight()));
            } catch (Exception e) {
                // not an MP4: nothing to tell
            }
            super.setDataSource(path);
        }

        static long durationMs(String path) throws java.io.IOException {
            com.googlecode.mp4parser.authoring.Track track = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(path).getTracks().get(0);
            return track.getDuration() * 1000 / track.getTrackMetaData().getTimescale();
        }
    }

    /** The device's media player, which reports its playback speed (the host's reports none). */
    @Implements(android.media.MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        @Implementation
        protected android.media.PlaybackParams getPlaybackParams() {
            return new android.media.PlaybackParams();
        }
    }

    @Test
    public void anEditedPostShowsItsNewTextInTheFeed() throws Exception {
        JsonObject mine = addPost(4, "first words", "2026-12-14T10:00:00.000");
        synchronized (servers.state) {
            mine.getAsJsonObject("By").addProperty("Id", me.id);
        }
        // the post as the details screen hands it to the editor
        Intent edit = new Intent(app, BalbalehWritePostActivity.class).putExtra("isEditPost", true)
                .putExtra("POST", new Gson().fromJson(mine, BalbaleItem.Post.class));
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class, edit).setup().get();
        editor.contentEdit.setText("better words");
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        openFeed();
        assertEquals("better words", feed.adapter.getPost(0).Content);
        synchronized (servers.state) {
            assertEquals(1, posts().size());
        }
    }

    @Test
    public void aPublishWithNoSessionIsRefused() throws Exception {
        VivaAppManager.getInstance(app).resetSession();
        Intent write = new Intent(app, BalbalehWritePostActivity.class);
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class, write).setup().get();
        editor.contentEdit.setText("nobody wrote this");
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.msg_error_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        synchronized (servers.state) {
            assertEquals(0, posts().size());
        }
    }
    /** The device's pictures, as MediaStore answers the gallery: one picture, a file in the app's folder. */
    public static class DevicePictures extends android.content.ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor pictures = new android.database.MatrixCursor(projection);
            pictures.addRow(new Object[] {41L, path});
            return pictures;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
