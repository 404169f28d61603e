package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A like on a feed post shows the reaction's icon beside the count, decoded from its drawable as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BalbaleLikeIconTest extends BalbaleTestBase {

    @Test
    public void aLikeShowsTheReactionIconBesideTheCount() throws Exception {
        addPost(11, "like me", "2026-12-14T10:00:00.000");
        BalbaleMainActivity activity = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        BalbaleFeedFragment feed = (BalbaleFeedFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        waitFor(() -> feed.adapter.getItemCount() > 1);
        RecyclerView list = feed.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the start are ignored
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row =
                (BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) list.findViewHolderForAdapterPosition(0);

        row.likeCheck.performClick();

        Drawable icon = row.likeCountText.getCompoundDrawables()[0];
        assertNotNull(icon);
        assertTrue(((BitmapDrawable) icon).getBitmap().getWidth() > 0);
    }
}
