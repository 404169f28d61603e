package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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

/** Reacting to and commenting on a post of the feed: the server gets them, the row counts them. */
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
    public void likingAPostSendsTheReactionAndCountsIt() throws Exception {
        servers.socket.handle(VivaAppManager.REQ_SEND_SOCIAL_INTERACTION, request -> {
            received.add(request.args);
            return new ArrayList<>();
        });
        addPost(7, "react to me", "2026-12-14T10:00:00.000");
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row = firstRow();

        row.likeCheck.performClick();
        assertTrue(row.likeCheck.isChecked());
        assertEquals("1", row.likeCountText.getText().toString());
        waitFor(() -> !received.isEmpty());
        String[] args = received.get(0);
        assertEquals("the post's author", "507", args[1]);
        assertEquals("a post", "1", args[2]);
        assertEquals("the post", "7", args[3]);
        assertEquals("a like", "1", args[4]);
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
        ShadowLooper.idleMainLooper();
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder shown = bound();
        assertFalse(shown.likeCheck.isChecked());
        assertEquals(app.getString(R.string.reactions), shown.likeCountText.getText().toString());
    }

    @Test
    public void aCommentWrittenFromTheFeedGoesToTheServerAsTheRepliedPostsComment() throws Exception {
        servers.socket.handle(VivaAppManager.REQ_SEND_INTERACTION, request -> {
            received.add(request.args);
            return new ArrayList<>();
        });
        addPost(9, "comment on me", "2026-12-14T10:00:00.000");
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row = firstRow();

        row.replyCheck.performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        BalbalehWritePostActivity editor = Robolectric.buildActivity(BalbalehWritePostActivity.class, write).setup().get();
        editor.contentEdit.setText("nice");
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(editor::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String[] args = received.get(0);
        assertEquals("the post's author", "509", args[1]);
        assertEquals("the post", "9", args[3]);
        assertEquals("a comment", "5", args[4]);
        assertEquals("nice", args[5]);
    }

    /** The row at the same place once the list has laid out its changes. */
    private BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder bound() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) list.findViewHolderForAdapterPosition(0);
    }
}
