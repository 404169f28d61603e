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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
    public void commentsOfTheProfileTakeTheEmojiPanelsBackspace() throws Exception {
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
        waitFor(() -> {
            picture.findViewById(R.id.tv_comments).performClick();
            return shadowOf(picture).peekNextStartedActivity() != null;
        });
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
}
