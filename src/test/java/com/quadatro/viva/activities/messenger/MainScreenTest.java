package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.MainScreenTestBase;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.preferences.PreferencesActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A registered user on the main screen: the drawer header's settings button, the Updates and Contacts tabs. */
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
