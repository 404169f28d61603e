package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.quadatro.viva.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The feed's Profile menu item opens the user's profile, whose write button opens the post writer. */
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

        profile.findViewById(R.id.post_write).performClick();
        ShadowActivity.IntentForResult writer = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(BalbalehWritePostActivity.class.getName(), writer.intent.getComponent().getClassName());
    }
}
