package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.LinkedHashSet;
import org.robolectric.shadows.ShadowDialog;
import android.widget.TextView;
import app.contacts.GroupSyncTask;
import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.MainScreenTestBase;
import com.quadatro.viva.fragments.messenger.GroupInvitationsFragment;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.preferences.PreferencesActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A registered user on the main screen: the drawer header's settings button, the Updates and Contacts tabs, group invitations. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenTest extends MainScreenTestBase {

    @Test
    public void settingsButtonInTheDrawerHeaderOpensSettings() throws Exception {
        MessengerMainActivity main = mainScreen("ginah", "70777888", "Gina Hall");
        while (shadowOf(main).getNextStartedActivity() != null) { }

        main.findViewById(R.id.imgBtnSettings).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(launch(PreferencesActivity.class, settings).findViewById(android.R.id.content).isShown());
    }

    @Test
    public void updatesTabListsTheEventsRow() throws Exception {
        MessengerMainActivity main = mainScreen("hassan", "70666555", "Hassan Ali");
        View root = main.getWindow().getDecorView();

        tabs(root).getTabAt(MessengerTabsFragment.TAB_UPDATES).select();

        String row = main.getString(R.string.default_event_message);
        MessengerTestBase.await(() -> MessengerTestBase.texts(root).contains(row));
    }

    @Test
    public void contactsTabIsHeadedByTheServicesOwnAccount() throws Exception {
        MessengerMainActivity main = mainScreen("samir", "70222111", "Samir Nasr");
        View root = main.getWindow().getDecorView();

        tabs(root).getTabAt(MessengerTabsFragment.TAB_CONTACTS).select();

        // its name, and its status text under it
        MessengerTestBase.await(() -> MessengerTestBase.texts(root).contains("News and offers from Viva"));
        assertTrue(MessengerTestBase.texts(root).toString(), MessengerTestBase.texts(root).contains("News and offers from Viva"));
    }

    @Test
    public void groupInvitationsFromAnotherAccountAreListedAfterTheGroupSyncAndAnswered() throws Exception {
        MessengerMainActivity main = mainScreen("linas", "70333222", "Lina Saad");
        // Bob made two groups with Lina invited, as his requests leave them on the server
        long[] groups = new long[2];
        synchronized (servers.state) {
            ServerState.Account bob = new ServerState.Account();
            bob.id = servers.state.nextId();
            bob.username = "bob";
            bob.mobile = "0096170999888";
            servers.state.accounts.put(bob.id, bob);
            for (int i = 0; i < 2; i++) {
                groups[i] = servers.state.nextId();
                servers.state.groups.put(groups[i], new LinkedHashSet<>(Arrays.asList(bob.id)));
                JsonObject info = JsonParser.parseString("{\"Owner\":" + bob.id + ",\"Description\":\"weekends\",\"Public\":\"F\","
                        + "\"Created\":\"03/07/2026 02:15:00 PM\"}").getAsJsonObject();
                info.addProperty("Name", i == 0 ? "Hiking club" : "Chess night");
                servers.state.groupInfo.put(groups[i], info);
                servers.state.records("Invitations_" + servers.state.findAccount("linas").id).add(JsonParser.parseString(
                        "{\"Id\":" + groups[i] + ",\"Type\":25,\"From\":" + bob.id + ",\"Status\":1,\"Date\":0}"));
            }
        }
        // the Contacts tab's refresh (the group sync), then the drawer's group invitations
        View root = main.getWindow().getDecorView();
        tabs(root).getTabAt(MessengerTabsFragment.TAB_CONTACTS).select();
        shadowOf(Looper.getMainLooper()).idle();
        // (once the main screen's own group sync is done: a refresh during it is dropped)
        MessengerTestBase.await(() -> !GroupSyncTask.lock.isLocked());
        shadowOf(main).clickMenuItem(R.id.refresh_item);
        tapInvitationsEntry(main, 0);
        ListView list = ((GroupInvitationsFragment) main.groupInvitationsFragment).listView;
        MessengerTestBase.await(() -> MessengerTestBase.texts(list).containsAll(Arrays.asList("Hiking club", "Chess night")));

        // one accepted, the other declined
        for (int answer : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            int count = list.getAdapter().getCount();
            list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
            MessengerTestBase.await(() -> list.getAdapter().getCount() == count - 1);
        }
        synchronized (servers.state) {
            long lina = servers.state.findAccount("linas").id;
            assertTrue(servers.state.groups.get(groups[0]).contains(lina) != servers.state.groups.get(groups[1]).contains(lina));
            assertEquals(0, servers.state.records("Invitations_" + lina).size());
        }
    }

    @Test
    public void drawerInvitationsEntryOpensItsPageUnderItsName() throws Exception {
        MessengerMainActivity main = mainScreen("ranak", "70444333", "Rana Khoury");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        ExpandableListView menu = main.findViewById(R.id.lv_items);
        // the drawer's list as it lays out when the user opens the drawer
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 1920);
        int position = Arrays.asList(main.menuIds).indexOf(R.id.side_invitations);
        View row = menu.getChildAt(position - menu.getFirstVisiblePosition());
        assertEquals("Invitations", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
        InvitationListActivity invitations = launch(InvitationListActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Invitations", invitations.getSupportActionBar().getTitle().toString());
    }

    /** Back from a drawer page lands on the chats, and Back there leaves rather than reopening the page. */
    @Test
    public void backFromTheChatsAfterADrawerPageDoesNotReopenThePage() throws Exception {
        MessengerMainActivity main = mainScreen("paulh", "70444555", "Paul Haddad");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        tapInvitationsEntry(main, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof GroupInvitationsFragment);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MessengerTabsFragment);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MessengerTabsFragment);
    }

    /** The Calls tab's row says who called and when; a tap on it shows its actions, each with its word. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aCallsTabRowShowsItsActionsWithTheirWordsOnATap() throws Exception {
        MessengerMainActivity main = mainScreen("nadiah", "70888999", "Nadia Haddad");
        // a call of the service's support account that the call service recorded as missed
        com.quadatro.viva.vcall.RecentCallsGrouping.insertCall(app, new com.quadatro.viva.vcall.CallRecords(4,
                com.quadatro.viva.vcall.CallRecords.CallOutcome.MISSED, System.currentTimeMillis(), 0,
                com.quadatro.viva.vcall.CallRecords.McAckStatus.MC_RECEIVED, com.quadatro.viva.vcall.CallUtils.generateUuid()));
        View root = main.getWindow().getDecorView();
        tabs(root).getTabAt(MessengerTabsFragment.TAB_CALLS).select();
        MessengerTestBase.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.rcyclerRecentCalls);
            return list != null && list.getChildCount() == 2 && MessengerTestBase.texts(list.getChildAt(1)).contains("Viva Support");
        });
        View row = ((ViewGroup) main.findViewById(R.id.rcyclerRecentCalls)).getChildAt(1);
        java.util.List<String> actions = Arrays.asList("Voice call", "Message", "Call details");
        assertTrue(MessengerTestBase.texts(row).toString(), java.util.Collections.disjoint(MessengerTestBase.texts(row), actions));
        assertTrue(!row.findViewById(R.id.makeCall).isShown() && !row.findViewById(R.id.viewDetails).isShown());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(MessengerTestBase.texts(row).toString(), MessengerTestBase.texts(row).containsAll(actions));
        for (int id : new int[] {R.id.makeCall, R.id.sendIM, R.id.viewDetails}) {
            assertTrue(row.findViewById(id).isShown());
        }
        // a one-to-one call has no conference details
        assertTrue(!row.findViewById(R.id.viewSession).isShown());
    }

    private static TabLayout tabs(View view) {
        if (view instanceof TabLayout) return (TabLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabLayout found = tabs(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
