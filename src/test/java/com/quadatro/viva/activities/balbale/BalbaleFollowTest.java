package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A logged-in user opens post authors' profiles from the feed: follows one and finds it in the own following list; blocks two and finds them in the block list until unblocked. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class BalbaleFollowTest extends BalbaleTestBase {

    private ServerState.Account account(String name) {
        synchronized (servers.state) {
            ServerState.Account account = new ServerState.Account();
            account.id = servers.state.nextId();
            account.username = name;
            account.displayName = name + " shown";
            account.password = "secret1";
            servers.state.accounts.put(account.id, account);
            return account;
        }
    }

    @Test
    public void followingAnAuthorCountsOnMyProfileAndListsThem() throws Exception {
        logInAsMe();
        ServerState.Account author = account("author");
        JsonObject post = addPost(7, "follow me", "2026-12-14T10:00:00.000");
        post.getAsJsonObject("By").addProperty("Id", author.id);

        BalbaleMainActivity main = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        BalbaleFeedFragment feed = (BalbaleFeedFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> feed.adapter.getItemCount() > 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView list = feed.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ((BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) list.findViewHolderForAdapterPosition(0)).avatarImage.performClick();
        BalbaleUserActivity profile = Robolectric.buildActivity(BalbaleUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> profile.screenNameView.getText().toString().equals("@author"));

        TestSetup.tap(profile.followButton);
        waitFor(() -> profile.socialUser.Following);
        String followed = app.getString(com.quadatro.viva.R.string.balbale_following);
        assertEquals(followed, shownWords(profile.followButton));
        // the author's profile opened again reads as followed
        BalbaleUserActivity again = authorOf(main, feed, 0);
        waitFor(() -> followed.equals(shownWords(again.followButton)));

        shadowOf(main).clickMenuItem(BalbaleMainActivity.MENU_PROFILE);
        BalbaleUserActivity mine = Robolectric.buildActivity(BalbaleUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> mine.followingCountView.getText().toString().equals("1"));
        mine.followingLayout.performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(FollowUserListActivity.class.getName(), open.getComponent().getClassName());
        FollowUserListActivity following = Robolectric.buildActivity(FollowUserListActivity.class, open).setup().get();
        waitFor(() -> following.listView.getAdapter() != null && following.listView.getAdapter().getCount() > 0);
        assertEquals("author", ((BalbaleItem.SocialUser) following.listView.getAdapter().getItem(0)).getAccountName());

        // the author's row unfollows once confirmed: the server keeps no follow
        ShadowLooper.idleMainLooper();
        android.widget.TextView row = following.listView.getChildAt(0).findViewById(com.quadatro.viva.R.id.follow);
        assertEquals(followed, shownWords(row));
        TestSetup.tap(row);
        ShadowLooper.idleMainLooper();
        tapInDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> {
            synchronized (servers.state) {
                return servers.state.records("api/follow").size() == 0;
            }
        });
        // the row changes once the app has the server's answer
        waitFor(() -> app.getString(com.quadatro.viva.R.string.msg_follow).equals(shownWords(row)));
    }
    @Test
    public void aRefreshOfTheFollowingListThatTimesOutIsTriedOnceMore() throws Exception {
        ServerState.Account me = logInAsMe();
        ServerState.Account first = account("first");
        ServerState.Account second = account("second");
        follow(me, first);
        FollowUserListActivity following = myFollowingList();

        // the user follows one more, then pulls the list down while the server answers "timeout" once
        follow(me, second);
        answerTimeoutOnce("api/following/getFollowing");
        following.onRefresh(); // pulled down
        waitFor(() -> following.pagedAdapter.getAdapter().getCount() == 2);
        assertEquals(View.GONE, following.progressContainer.getVisibility());
        assertTrue(!following.mSwipeLayout.isRefreshing());
    }

    @Test
    public void unblockingFromTheFollowingListEndsItsProgressWhenTheUserCannotBeReloaded() throws Exception {
        ServerState.Account me = logInAsMe();
        ServerState.Account first = account("first");
        follow(me, first);
        synchronized (servers.state) {
            servers.state.blocked.computeIfAbsent(me.id, id -> new java.util.HashSet<>()).add(first.id);
        }
        FollowUserListActivity following = myFollowingList();
        ShadowLooper.idleMainLooper();

        // the blocked user's unlock button, confirmed: the server unblocks, but has no user to reload
        TestSetup.tap(following.listView.getChildAt(0).findViewById(com.quadatro.viva.R.id.follow));
        ShadowLooper.idleMainLooper();
        tapInDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> {
            synchronized (servers.state) {
                return !servers.state.blocked.get(me.id).contains(first.id);
            }
        });
        waitFor(() -> !following.progressDialog.isShowing());
    }

    /** The app logged in as a new account, "me", whose session the Balbale requests carry. */
    private ServerState.Account logInAsMe() throws Exception {
        TestSetup.loadAndroidRetrofit(getClass().getClassLoader());
        TestSetup.forgetSessions();
        ServerState.Account me = account("me");
        assertTrue(VivaAppManager.getInstance(app).loginWithCredentials("me", "secret1", null, null, "T",
                new NumericStringValue(), new TextSetting(), new ErrorHolder()));
        return me;
    }

    /** My Following list, opened from my profile in the feed's menu, once it lists the one user followed. */
    private FollowUserListActivity myFollowingList() throws Exception {
        BalbaleMainActivity main = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(BalbaleMainActivity.MENU_PROFILE);
        BalbaleUserActivity mine = Robolectric.buildActivity(BalbaleUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> mine.followingCountView.getText().toString().equals("1"));
        TestSetup.tapInSight(mine.followingLayout);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(FollowUserListActivity.class.getName(), open.getComponent().getClassName());
        FollowUserListActivity following = Robolectric.buildActivity(FollowUserListActivity.class, open).setup().get();
        waitFor(() -> following.pagedAdapter.getAdapter().getCount() == 1);
        return following;
    }

    private void follow(ServerState.Account follower, ServerState.Account followed) {
        JsonObject follow = new JsonObject();
        follow.addProperty("FollowerId", follower.id);
        follow.addProperty("FollowingId", followed.id);
        synchronized (servers.state) {
            servers.state.records("api/follow").add(follow);
        }
    }

    /**
     * The app's HTTP client, from now on answered for the first request to path as a server that
     * timed out answers it: status 500 with the body "timeout".
     */
    static void answerTimeoutOnce(String path) {
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        com.quadatro.viva.QuadatroApplication.client = com.quadatro.viva.QuadatroApplication.client.newBuilder()
                .addInterceptor(chain -> {
                    if (!chain.request().url().encodedPath().endsWith(path) || answered.getAndSet(true)) {
                        return chain.proceed(chain.request());
                    }
                    return new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1)
                            .code(500).message("Server Error")
                            .body(okhttp3.ResponseBody.create("timeout", okhttp3.MediaType.get("text/plain"))).build();
                }).build();
    }

    /** The author's profile, opened from the feed's post at that position. */
    private BalbaleUserActivity authorOf(BalbaleMainActivity main, BalbaleFeedFragment feed, int position) throws Exception {
        RecyclerView list = feed.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ((BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) list.findViewHolderForAdapterPosition(position)).avatarImage.performClick();
        return Robolectric.buildActivity(BalbaleUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void tapInDialog(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theBlockListListsTheUsersBlockedFromTheirProfilesUntilUnblocked() throws Exception {
        logInAsMe();
        ServerState.Account first = account("first");
        ServerState.Account second = account("second");
        addPost(7, "one", "2026-12-14T10:00:00.000").getAsJsonObject("By").addProperty("Id", first.id);
        addPost(8, "two", "2026-12-14T09:00:00.000").getAsJsonObject("By").addProperty("Id", second.id);
        BalbaleMainActivity main = Robolectric.buildActivity(BalbaleMainActivity.class).setup().get();
        BalbaleFeedFragment feed = (BalbaleFeedFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> feed.adapter.getItemCount() > 2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        for (int position = 0; position < 2; position++) {
            BalbaleUserActivity profile = authorOf(main, feed, position);
            waitFor(() -> profile.reportButton.isShown());
            profile.reportButton.performClick();
            ShadowLooper.idleMainLooper();
            // the report menu's block entry, then its confirmation
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper();
            tapInDialog(android.content.DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> profile.isOtherBlocked());
        }

        shadowOf(main).clickMenuItem(BalbaleMainActivity.MENU_PROFILE);
        BalbaleUserActivity mine = Robolectric.buildActivity(BalbaleUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(mine).clickMenuItem(com.quadatro.viva.R.id.block_item);
        BalbaleBlockListActivity blocked = Robolectric.buildActivity(BalbaleBlockListActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> blocked.adapter != null && blocked.adapter.getCount() == 2);
        assertTrue("the search field shows over a list", blocked.searchInput.isShown());
        assertEquals("first", ((BalbaleItem.SocialUser) blocked.adapter.getItem(0)).getAccountName());
        assertEquals("second", ((BalbaleItem.SocialUser) blocked.adapter.getItem(1)).getAccountName());
        blocked.confirmUnblock(0);
        tapInDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> blocked.adapter.getCount() == 1);

        shadowOf(mine).clickMenuItem(com.quadatro.viva.R.id.block_item);
        BalbaleBlockListActivity again = Robolectric.buildActivity(BalbaleBlockListActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> again.adapter != null && again.adapter.getCount() == 1);
        assertEquals("second", ((BalbaleItem.SocialUser) again.adapter.getItem(0)).getAccountName());
        // the last one unblocked, the empty list says so
        again.confirmUnblock(0);
        tapInDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> again.emptyText.isShown());
        assertEquals("No blocked users", again.emptyText.getText().toString());
    }
}
