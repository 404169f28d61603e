package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.google.gson.JsonObject;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.stubs.server.SocketServer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A reaction on a post of the feed that the server refuses: the row takes it back. */
@RunWith(RobolectricTestRunner.class)
public class BalbaleReactionTest extends BalbaleTestBase {

    private BalbaleMainActivity activity;
    private RecyclerView list;
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<>());

    private BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder firstRow() throws InterruptedException {
        activity = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        BalbaleFeedFragment feed = (BalbaleFeedFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        waitFor(() -> feed.adapter.getItemCount() > 1);
        list = feed.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return (BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void aReactionTheServerRefusesIsTakenBackOnTheRow() throws Exception {
        servers.socket.handle(VivaAppManager.REQ_SEND_SOCIAL_INTERACTION, request -> {
            received.add(request.args);
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        });
        addPost(8, "refused", "2026-12-14T10:00:00.000");
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row = firstRow();

        row.likeCheck.performClick();
        assertTrue(row.likeCheck.isChecked());
        waitFor(() -> !received.isEmpty());
        // the refusal comes back on the app's request thread after the server has the request
        waitFor(() -> !bound().likeCheck.isChecked());
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder shown = bound();
        assertFalse(shown.likeCheck.isChecked());
        assertEquals(app.getString(R.string.reactions), shown.likeCountText.getText().toString());
    }

    @Test
    public void theReactionsCountOpensTheirDetailsWithATabPerKindAboveTheList() throws Exception {
        addPost(9, "liked", "2026-12-14T11:00:00.000");
        // two users like the post and one loves it
        for (int[] reaction : new int[][] {{601, 1}, {602, 1}, {603, 16}}) {
            JsonObject by = new JsonObject();
            by.addProperty("Id", reaction[0]);
            JsonObject record = new JsonObject();
            record.add("By", by);
            record.addProperty("On", "post");
            record.addProperty("OwnerId", 509);
            record.addProperty("ObjectTypeId", 1);
            record.addProperty("ObjectId", "9");
            record.addProperty("TypeId", reaction[1]);
            synchronized (servers.state) {
                servers.state.records("api/postinteraction").add(record);
            }
        }
        firstRow().likeCountText.performClick();
        ReactionDetailsActivity details = Robolectric.buildActivity(ReactionDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View root = details.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // all reactions, then one tab per kind, on a strip between the toolbar and the pages
        assertEquals(3, details.tabLayout.getTabCount());
        assertTrue(details.tabLayout.getHeight() > 0);
        assertTrue(details.tabLayout.getBottom() <= details.viewPager.getTop());
        assertTrue(details.viewPager.getBottom() > details.viewPager.getTop());
    }

    /** The row at the same place once the list has laid out its changes. */
    private BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder bound() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) list.findViewHolderForAdapterPosition(0);
    }
}
