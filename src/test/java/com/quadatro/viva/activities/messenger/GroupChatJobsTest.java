package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A group chat's jobs as a user reaches them: the chats list on the main screen, a tap on the group's row, then the action. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest extends ChatScreenTestBase {

    @Test
    public void attachSendsAPickedFileToTheMembers() throws Exception {
        GroupsActivity group = openHikingClub();
        File map = new File(app.getCacheDir(), "map.txt");
        Files.write(map.toPath(), "north ridge".getBytes());

        group.findViewById(R.id.btn_attach).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(group).getNextStartedActivityForResult().intent;
        shadowOf(group).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(map)));

        await(() -> serverMessages(42).contains("42 map.txt") && serverMessages(43).contains("42 map.txt"));
    }

    @Test
    public void swipedReplySendsTheTypedTextWithTheQuote() throws Exception {
        GroupsActivity group = openHikingClub();

        swipe(find(group.getListView(), "who brings the map?"), 0.4f);
        assertTrue(group.findViewById(R.id.reply_layout).isShown());
        ((EditText) group.findViewById(R.id.et_message)).setText("I will");
        group.findViewById(R.id.btn_send).performClick();

        await(() -> serverMessages(42).contains("2 I will") && serverMessages(43).contains("2 I will"));
        // the sent row quotes the message it answers
        await(() -> find(group.getListView(), "I will") != null);
        View row = find(group.getListView(), "I will");
        while (row.getParent() != group.getListView()) row = (View) row.getParent();
        assertTrue(texts(row).toString(), texts(row).contains("who brings the map?"));
    }

    /** A swipe taken back below the reply mark and then past it again still opens the reply. */
    @Test
    public void aSwipeBackAndPastTheMarkAgainOpensTheReply() throws Exception {
        GroupsActivity group = openHikingClub();

        swipe(find(group.getListView(), "who brings the map?"), 0.4f, 0.2f, 0.4f);
        assertTrue(group.findViewById(R.id.reply_layout).isShown());
    }

    /** Drags a message row to each given share of the screen's width in turn, then lets it go. */
    private void swipe(View message, float... shares) {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        long down = SystemClock.uptimeMillis();
        message.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < shares.length; i++) {
            message.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * (i + 1), MotionEvent.ACTION_MOVE, 10 + width * shares[i], 10, 0));
        }
        message.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * (shares.length + 1), MotionEvent.ACTION_UP, 10 + width * shares[shares.length - 1], 10, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aGroupInvitationIsListedUnderTheGroupsName() throws Exception {
        startServers(42);
        storeAccount(42, "Alice Doe");
        // the group sync's answer: Alice's group, to which this user is invited
        syncGroup(alicesGroup(78, "Book club", 0));

        main = org.robolectric.Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        await(() -> rowOf(main.getWindow().getDecorView(), "Book club") != null);
    }
    @Test
    public void aMemberWithoutANumberIsNotStoredUnderTheNumberOfTheMemberBefore() throws Exception {
        startServers(42, 43);
        storeAccount(42, "Alice Doe");
        // the group sync's answer: Alice's group with two members unknown here, the second without a number
        com.quadatro.viva.model.ChatGroup choir = alicesGroup(79, "Choir", 1);
        choir.GroupMembers = new java.util.ArrayList<>();
        for (long id : new long[] {44, 45}) {
            com.quadatro.viva.model.ChatGroup.GroupMember member = new com.quadatro.viva.model.ChatGroup.GroupMember();
            member.CONTACT_ID = id;
            member.ACCOUNT_NAME = "member" + id;
            member.CONTACT_MOBILE = id == 44 ? "15550000044" : "";
            member.MEMBERSHIP_STATUS_ID = 1;
            choir.GroupMembers.add(member);
        }
        syncGroup(choir);

        // the sync stores a member unknown here in the background
        await(() -> identifierOf(45) != null);
        org.junit.Assert.assertNotEquals("15550000044", identifierOf(45));
    }

    /** The stored identifier of this account, null while it has no row. */
    private String identifierOf(long id) {
        try (android.database.Cursor c = app.getContentResolver().query(com.quadatro.viva.database.AccountsContentProvider.CONTENT_URI,
                new String[] {com.quadatro.viva.database.AccountsContentProvider.IDENTIFIER}, "_id=" + id, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A group of Alice (42), in which this user has the given membership status. */
    private static com.quadatro.viva.model.ChatGroup alicesGroup(long id, String name, int myStatus) {
        com.quadatro.viva.model.ChatGroup group = new com.quadatro.viva.model.ChatGroup();
        group.GROUP_ID = id;
        group.GROUP_NAME = name;
        group.OWNER_ID = 42;
        group.GROUP_CREATIONDATE = "12/14/2026 10:00:00 AM";
        group.MY_MEMBERSHIP_STATUS_ID = myStatus;
        return group;
    }

    /** Stores the group as the app's group sync stores the server's answer. */
    private void syncGroup(com.quadatro.viva.model.ChatGroup group) {
        new app.contacts.GroupSyncTask(app, false) {
            @Override
            public void onSyncFinished() {
            }
        }.syncGroups(new java.util.ArrayList<>(java.util.Collections.singletonList(group)));
    }
}
