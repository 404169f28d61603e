package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.quadatro.viva.activities.CommentsDetailsActivity;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The feed's Profile menu item opens the user's profile: its write button, its comments. */
@RunWith(RobolectricTestRunner.class)
public class BalbaleProfileTest extends BalbaleTestBase {

    @Test
    public void profileOpensFromTheFeedAndItsWriteButtonOpensTheWriter() throws Exception {
        BalbaleMainActivity feed = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();

        shadowOf(feed).clickMenuItem(BalbaleMainActivity.MENU_PROFILE);
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(BalbaleUserActivity.class.getName(), open.getComponent().getClassName());
        BalbaleUserActivity profile = Robolectric.buildActivity(BalbaleUserActivity.class, open).setup().get();
        assertFalse("the profile stays open", profile.isFinishing());
        // the toolbar at the top, the posts' pages below the header with room of their own
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, profile.findViewById(R.id.toolbar).getTop());
        android.view.View pages = profile.findViewById(R.id.pager);
        assertTrue("pages " + pages.getHeight() + " px", pages.isShown() && pages.getHeight() > 0);

        profile.findViewById(R.id.post_write).performClick();
        ShadowActivity.IntentForResult writer = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(BalbalehWritePostActivity.class.getName(), writer.intent.getComponent().getClassName());
    }

    @Test
    public void theOwnPicturesCountsTellThereAreNoneYetAndItsCommentsTakeTheEmojiPanelsBackspace() throws Exception {
        JsonObject comments = new JsonObject();
        comments.addProperty("interactionTypeID", 5);
        comments.addProperty("count", 1);
        synchronized (servers.state) {
            servers.state.records("api/likeinteraction").add(comments);
        }
        BalbaleMainActivity feed = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        shadowOf(feed).clickMenuItem(BalbaleMainActivity.MENU_PROFILE);
        BalbaleUserActivity profile = Robolectric.buildActivity(BalbaleUserActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.user_image).performClick();
        Intent display = shadowOf(profile).getNextStartedActivity();
        assertEquals(BalbaleProfileDisplay.class.getName(), display.getComponent().getClassName());
        BalbaleProfileDisplay picture = Robolectric.buildActivity(BalbaleProfileDisplay.class, display).setup().get();
        waitFor(() -> picture.commentsSummary != null);
        // on the user's own picture, its likes and dislikes, each by its icon and its count
        int[][] told = {{R.id.like_icon, R.string.msg_no_like}, {R.id.tv_likes, R.string.msg_no_like},
                {R.id.dislike_icon, R.string.msg_no_dislike}, {R.id.tv_dislikes, R.string.msg_no_dislike}};
        for (int[] control : told) {
            ShadowToast.reset();
            TestSetup.tap(picture.findViewById(control[0]));
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(control[1]), ShadowToast.getTextOfLatestToast());
        }
        TestSetup.tap(picture.findViewById(R.id.tv_comments));
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(picture).getNextStartedActivity();
        assertEquals(CommentsDetailsActivity.class.getName(), open.getComponent().getClassName());
        CommentsDetailsActivity screen = Robolectric.buildActivity(CommentsDetailsActivity.class, open).setup().get();

        EditText input = screen.findViewById(R.id.et_chatInput);
        input.setText("nice!");
        input.setSelection(5);
        screen.findViewById(R.id.b_emoji).performClick();
        ((ViewGroup) screen.findViewById(R.id.emoLayoutContents)).getChildAt(0).performClick();

        assertEquals("nice", input.getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "retrofit2") // the posts' answers come on the main thread
    public void anotherUsersProfileListsThatUsersPostsAndARepostShowsItsOriginal() throws Exception {
        com.quadatro.viva.TestSetup.loadAndroidRetrofit(getClass().getClassLoader());
        addPost(1, "a walk by the sea", "2026-12-14T10:00:00.000");
        JsonObject repost = addPost(2, "", "2026-12-14T11:00:00.000");
        repost.addProperty("OriginalPostId", 1);
        addPost(3, "lunch at noon", "2026-12-14T12:00:00.000");
        synchronized (servers.state) {
            repost.getAsJsonObject("By").addProperty("Id", 503); // author3 reposts author1's post
        }
        BalbaleMainActivity main = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment feed =
                (com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> feed.adapter.getItemCount() > 3);
        androidx.recyclerview.widget.RecyclerView list = feed.recyclerView;
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        // the avatar of author3's post (the newest) opens author3's profile
        ((com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder)
                list.findViewHolderForAdapterPosition(0)).avatarImage.performClick();
        BalbaleUserActivity profile = Robolectric.buildActivity(BalbaleUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment2 posts = (com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment2) profile.fragments[0];
        waitFor(() -> posts.adapter != null && posts.adapter.getItemCount() >= 2);
        androidx.recyclerview.widget.RecyclerView rows = posts.recyclerView;
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object row = rows.getChildViewHolder(rows.getChildAt(i));
            if (row instanceof com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment2.PostAdapter.PostViewHolder) {
                shown.add(((com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment2.PostAdapter.PostViewHolder) row).bodyText.getText().toString());
            }
        }
        assertEquals(java.util.Arrays.asList("lunch at noon", "a walk by the sea"), shown);

        // author3 is no friend of the viewer: invite offers the invitation
        waitFor(() -> profile.socialUser != null);
        TestSetup.tap(profile.inviteButton);
        ShadowLooper.idleMainLooper();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_pinCode) != null);
    }
}
