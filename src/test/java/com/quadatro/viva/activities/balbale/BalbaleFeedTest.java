package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Balbale feed as the messenger's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class BalbaleFeedTest extends BalbaleTestBase {

    private BalbaleMainActivity activity;
    private ActivityController<BalbaleMainActivity> feedController;

    private BalbaleFeedFragment openFeed() throws InterruptedException {
        feedController = Robolectric.buildActivity(BalbaleMainActivity.class).setup();
        activity = feedController.get();
        BalbaleFeedFragment feed = (BalbaleFeedFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        waitFor(() -> feed.adapter.getItemCount() > 1);
        return feed;
    }

    private static void layout(BalbaleFeedFragment feed) {
        RecyclerView list = feed.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The text of each row as the feed's adapter binds it. */
    private static String shownTexts(BalbaleFeedFragment feed) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < feed.adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = feed.adapter.createViewHolder(feed.recyclerView, feed.adapter.getItemViewType(i));
            feed.adapter.bindViewHolder(holder, i);
            TextView body = holder.itemView.findViewById(R.id.text_item);
            if (body != null) shown.append(body.getText()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void feedShowsThePostsFromTheServer() throws Exception {
        addPost(1, "first post", "2026-12-14T10:00:00.000");
        addPost(2, "second post", "2026-12-14T11:00:00.000");

        BalbaleFeedFragment feed = openFeed();
        String shown = shownTexts(feed);
        assertTrue(shown, shown.contains("first post"));
        assertTrue(shown, shown.contains("second post"));
    }

    @Test
    public void tappingAPostOpensItsDetails() throws Exception {
        addPost(1, "only post", "2026-12-14T10:00:00.000");
        BalbaleFeedFragment feed = openFeed();
        ShadowLooper.idleMainLooper();
        assertEquals("the feed fills the screen", activity.findViewById(android.R.id.content).getHeight(), feed.recyclerView.getHeight());
        layout(feed);
        View row = null;
        for (int i = 0; i < feed.recyclerView.getChildCount() && row == null; i++) {
            if (feed.recyclerView.getChildAt(i).findViewById(R.id.text_item) != null) row = feed.recyclerView.getChildAt(i);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the start are ignored
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BalbalePostDetailsActivity.class.getName(), details.getComponent().getClassName());
        BalbalePostDetailsActivity screen = Robolectric.buildActivity(BalbalePostDetailsActivity.class, details).setup().get();
        assertFalse("the details screen stays open", screen.isFinishing());
        assertEquals(1L, screen.postExtra.Id);
        // the post's text shows within the window
        ShadowLooper.idleMainLooper();
        TextView text = screen.findViewById(R.id.text_item);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        assertTrue(text.isShown() && text.getHeight() > 0 && at[1] + text.getHeight() <= screen.getWindow().getDecorView().getHeight());

        // the post's actions, each tapped where the page scrolls it to
        tapOnDetails(screen, screen.replyButton);
        Intent writer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BalbalehWritePostActivity.class.getName(), writer.getComponent().getClassName());
        assertTrue(writer.getBooleanExtra("CommentPost", false));
        for (int[] users : new int[][] {{R.id.tv_dislike, 3}, {R.id.tv_interest, 9}}) {
            tapOnDetails(screen, screen.findViewById(users[0]));
            Intent list = shadowOf(screen).getNextStartedActivity();
            assertEquals(FollowUserListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(users[1], list.getIntExtra("IneractionType", 0));
        }
        tapOnDetails(screen, screen.inviteButton);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pinCode));
        ShadowDialog.getLatestDialog().dismiss();
        // a tap on the reply field opens the reply box with its Post button; back first closes it
        View send = screen.findViewById(R.id.btn_post);
        assertFalse(send.isShown());
        tapOnDetails(screen, screen.replyEditText);
        assertTrue(send.isShown());
        TestSetup.tap(screen.findViewById(R.id.ly_up));
        ShadowLooper.idleMainLooper();
        assertFalse(send.isShown());
        TestSetup.tap(screen.findViewById(R.id.ly_up));
        ShadowLooper.idleMainLooper();
        assertTrue("back closes the details", screen.isFinishing());
    }

    /** A finger's tap on a control of a post's details, with the page scrolled to it as a user scrolls. */
    static void tapOnDetails(BalbalePostDetailsActivity screen, View control) {
        screen.scrollView.scrollTo(0, control.getTop());
        ShadowLooper.idleMainLooper();
        TestSetup.tap(control);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aReopenedFeedShowsTheSavedPostsAtOnce() throws Exception {
        addPost(1, "kept post", "2026-12-14T10:00:00.000");
        openFeed();
        feedController.pause().stop().destroy();
        assertEquals("kept post|", shownByAReopenedFeed());
    }

    @Test
    public void aFeedOpenedOverTheFeedAndClosedLeavesItsPostsToBeSaved() throws Exception {
        addPost(1, "kept post", "2026-12-14T10:00:00.000");
        openFeed();
        ActivityController<BalbaleMainActivity> first = feedController;
        // a post's notification opens the feed once more over it, and back closes that one
        first.pause().stop();
        ActivityController<BalbaleMainActivity> second = Robolectric.buildActivity(BalbaleMainActivity.class,
                new Intent(app, BalbaleMainActivity.class).putExtra("POSTID", 1L)).setup();
        second.pause();
        first.restart().start().resume();
        second.stop().destroy();
        first.pause().stop().destroy();
        assertEquals("kept post|", shownByAReopenedFeed());
    }

    /** What the feed shows when it is opened anew after the server lost its first post: what was saved. */
    private String shownByAReopenedFeed() {
        synchronized (servers.state) {
            posts().remove(0);
        }
        BalbaleMainActivity again = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        return shownTexts((BalbaleFeedFragment) again.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void aPostIdExtraOpensThatPost() {
        Intent viewPost = new Intent(RuntimeEnvironment.getApplication(), BalbaleMainActivity.class).putExtra("POSTID", 5L);
        activity = Robolectric.buildActivity(BalbaleMainActivity.class, viewPost).setup().get();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BalbalePostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(5L, details.getLongExtra("POSTID", 0));
    }
}
