package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.fragments.messenger.InvitationsFragment2;
import com.quadatro.viva.fragments.messenger.InvitationsTabsFragment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The contact invitations screen's two tabs, the forward invitations' row menu and the timed chats
 * list's recipients, against the stand-in server; Bob is 42.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationScreensTest extends MessengerTestBase {

    /** The texts shown in the list of the pager's page at this position. */
    private static List<String> pageTexts(androidx.fragment.app.FragmentManager fragments, ViewPager pager, int position) throws Exception {
        Fragment page = fragments.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        ListView list = page.getView().findViewById(R.id.chat_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper();
        return texts(list);
    }

    @Test
    public void contactInvitationsScreenListsTheSentAndTheReceivedOnTheirOwnTabs() throws Exception {
        startServers(42);
        storeAccount(42, "Bob");
        storeInvitation(0, 11, 0, 1, 900, "K7P2Q|see you there");
        storeInvitation(42, 11, 1, 1, 901, "42|15550000042|Bob|Doe|bob|let us chat");

        ContactInvitationActivity screen = Robolectric.buildActivity(ContactInvitationActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals("Sent", screen.getSupportActionBar().getTabAt(0).getText().toString());
        assertEquals("Receive", screen.getSupportActionBar().getTabAt(1).getText().toString());

        List<String> sent = pageTexts(screen.getSupportFragmentManager(), pager, 0);
        assertTrue(sent.toString(), sent.contains("Sent to PIN: K7P2Q (pending)"));
        assertFalse(sent.toString(), sent.contains("Bob Doe sent you an invitation"));
        List<String> received = pageTexts(screen.getSupportFragmentManager(), pager, 1);
        assertTrue(received.toString(), received.contains("Bob Doe sent you an invitation"));
        assertFalse(received.toString(), received.contains("Sent to PIN: K7P2Q (pending)"));
    }

    /** A finger held on the view for a second, then lifted. */
    private static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The list of the newest window, the one that a long press opens its menu in; null if it has none. */
    private static ListView menuList() {
        List<View> windows = org.robolectric.util.ReflectionHelpers.getField(
                android.view.WindowManagerGlobal.getInstance(), "mViews");
        return windows.isEmpty() ? null : listIn(windows.get(windows.size() - 1));
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The drawer's forward invitations entry, under Invitations, as the drawer lays it out; the page it shows. */
    private static InvitationsTabsFragment openForwardInvitations(MessengerMainActivity main) {
        com.quadatro.viva.activities.MainScreenTestBase.tapInvitationsEntry(main, 2);
        return (InvitationsTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void anAcceptedSentForwardIsCancelledFromItsRowsMenu() throws Exception {
        startServers(42);
        storeAccount(42, "Bob");
        JsonObject request = new JsonObject();
        request.addProperty("Id", 900);
        request.addProperty("Type", 36);
        request.addProperty("From", ME);
        request.addProperty("Status", 2);
        synchronized (servers.state) {
            servers.state.records("Invitations_42").add(request);
        }
        storeInvitation(42, 36, 0, 2, 0, null);

        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        InvitationsTabsFragment tabs = openForwardInvitations(main);
        // the Sent page, a swipe away (the tab strip lies under the pager, out of sight)
        tabs.pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // the pager slides there frame by frame; the test draws no frames, so it ends the slide
        tabs.pager.computeScroll();
        tabs.pager.computeScroll();
        assertEquals(1, tabs.pager.getCurrentItem());
        InvitationsFragment2 sent = (InvitationsFragment2) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.pager.getId() + ":1");
        await(() -> sent.listView.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(sent.listView).toString(), texts(sent.listView).contains("You forwarded BOB an invitation"));

        longPress(sent.listView.getChildAt(0));
        // the row's menu, floating by the finger
        ListView items = menuList();
        assertTrue("no menu on the row", items != null && items.isShown());
        assertEquals(Arrays.asList("Cancel forward"), texts(items));
        TestSetup.tap(items.getChildAt(0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        await(() -> invitationRows("account_id = 42") == 0);
        synchronized (servers.state) {
            assertEquals(0, servers.state.records("Invitations_42").size());
        }
    }

    /** A forward request of that account to this user, pending (1) or accepted (2), on the server and on this device. */
    private void forwardFrom(long from, int status) {
        JsonObject request = new JsonObject();
        request.addProperty("Id", 900 + from);
        request.addProperty("Type", 36);
        request.addProperty("From", from);
        request.addProperty("Status", status);
        synchronized (servers.state) {
            servers.state.records("Invitations_" + ME).add(request);
        }
        storeInvitation(from, 36, 1, status, 0, null);
    }

    @Test
    public void aClickOnAnAcceptedReceivedForwardOffersToCancelThatOne() throws Exception {
        startServers(42, 43);
        storeAccount(42, "Bob");
        storeAccount(43, "Carol");
        forwardFrom(42, 2);
        SystemClock.sleep(5);
        forwardFrom(43, 2);

        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        InvitationsTabsFragment tabs = openForwardInvitations(main);
        InvitationsFragment2 received = (InvitationsFragment2) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.pager.getId() + ":0");
        await(() -> received.listView.getAdapter().getCount() == 2);
        ShadowLooper.idleMainLooper();
        // newest first: Carol's, then Bob's
        View bob = received.listView.getChildAt(1);
        assertTrue(texts(bob).toString(), texts(bob).contains("Bob forwarded an invitation to you"));

        // a click on Bob's row, as the list gives it (a finger's tap on this row goes to its own
        // Cancel button)
        received.listView.performItemClick(bob, 1, received.listView.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no menu on the row", menu != null && menu.isShowing());
        assertEquals(Arrays.asList("Cancel forward"), texts(menu.getListView()));
        TestSetup.tap(menu.getListView().getChildAt(0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        await(() -> invitationRows("direction = 1") == 1);
        assertEquals(0, invitationRows("account_id = 42"));
        synchronized (servers.state) {
            assertEquals(1, servers.state.records("Invitations_" + ME).size());
            assertEquals(43, servers.state.records("Invitations_" + ME).get(0).getAsJsonObject().get("From").getAsLong());
        }
    }

    @Test
    public void aForwardAcceptedJustBeforeTheUserLeavesIsStillStoredAsAccepted() throws Exception {
        startServers(42);
        storeAccount(42, "Bob");
        forwardFrom(42, 1);
        ActivityController<MessengerMainActivity> controller = Robolectric.buildActivity(MessengerMainActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        InvitationsTabsFragment tabs = openForwardInvitations(controller.get());
        InvitationsFragment2 received = (InvitationsFragment2) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.pager.getId() + ":0");
        await(() -> received.listView.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();

        // the user leaves while the server is still answering the accept
        synchronized (servers.state) {
            TestSetup.tap(received.listView.getChildAt(0).findViewById(R.id.btnAccept));
            await(() -> threadIn("answerForwardRequest"));
            controller.pause().stop().destroy();
        }
        await(() -> invitationRows("account_id = 42 AND status = 2") == 1);
    }

    @Test
    public void aTimedChatToAContactWithNoNameListsItsNumber() throws Exception {
        startServers(42, 43);
        synchronized (servers.state) {
            for (long id : new long[] {42, 43}) {
                servers.state.accounts.get(id).username = "user" + id;
                servers.state.accounts.get(id).mobile = "+1555" + id;
            }
        }
        storeContact(42, null);
        storeContact(43, "Bob Roe");
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        shadowOf(main).clickMenuItem(R.id.view_programmedchat_item);
        ProgrammedChatsActivity timed = Robolectric.buildActivity(ProgrammedChatsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // a timed chat for tomorrow to that contact
        shadowOf(timed).clickMenuItem(R.id.menu_add);
        android.content.Intent add = shadowOf(timed).getNextStartedActivityForResult().intent;
        BroadcastActivity broadcast = Robolectric.buildActivity(BroadcastActivity.class, add).setup().get();
        broadcast.addRecipientButton.performClick();
        android.content.Intent pick = shadowOf(broadcast).getNextStartedActivityForResult().intent;
        BroadcastContactsSelectionActivity selection = Robolectric.buildActivity(BroadcastContactsSelectionActivity.class, pick).setup().get();
        com.quadatro.viva.fragments.messenger.ContactSelectFragment contacts =
                (com.quadatro.viva.fragments.messenger.ContactSelectFragment) selection.adapter.getItem(0);
        await(() -> contacts.adapter != null && contacts.adapter.getCount() == 2);
        int nameless = "Bob Roe".equals(contacts.adapter.getItem(0).getDisplayName(false)) ? 1 : 0;
        contacts.adapter.getView(nameless, null, contacts.listView).performClick();
        contacts.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
        shadowOf(broadcast).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        broadcast.messageInput.setText("Happy birthday");
        broadcast.setChatTimeButton.performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        ((com.quadatro.viva.customcontrols.DateTimePicker) picker.findViewById(R.id.DateTimePicker)).setDate(tomorrow.get(java.util.Calendar.YEAR),
                tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.SetDateTime).performClick();
        shadowOf(broadcast).clickMenuItem(R.id.send);
        await(broadcast::isFinishing);
        shadowOf(timed).receiveResult(add, android.app.Activity.RESULT_OK, shadowOf(broadcast).getResultIntent());

        ListView list = timed.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("+155542", ((android.widget.TextView) row.findViewById(R.id.tv_names)).getText().toString());
    }
}
