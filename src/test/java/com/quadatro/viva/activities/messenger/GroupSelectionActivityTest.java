package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import com.google.gson.JsonElement;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.database.AccountsContentProvider;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Inviting Bob (42) to one of this user's groups (77) from the group list, against the stand-in socket server. */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectionActivityTest extends MessengerTestBase {

    private GroupSelectionActivity activity;

    @Before
    public void showTheGroupsForBob() throws Exception {
        startServers(42);
        groupOnServer(77, ME);
        storeAccount(42, "Bob");
        ContentValues group = new ContentValues();
        group.put(AccountsContentProvider._ID, 77);
        group.put(AccountsContentProvider.DISPLAY_NAME, "Hiking club");
        group.put(AccountsContentProvider.ISGROUP, "T");
        group.put("quadatro_id", ME);
        app.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, group);
        activity = Robolectric.buildActivity(GroupSelectionActivity.class,
                new Intent(app, GroupSelectionActivity.class).putExtra("_id", 42L)).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list fades in
    }

    private void tapTheGroup() {
        ListView list = activity.findViewById(R.id.chat_list);
        assertEquals(1, list.getChildCount());
        TestSetup.tapInSight(list.getChildAt(0));
    }

    private boolean bobInvited() {
        synchronized (servers.state) {
            for (JsonElement invitation : servers.state.records("Invitations_42")) {
                if (invitation.getAsJsonObject().get("Id").getAsLong() == 77) return true;
            }
            return false;
        }
    }

    @Test
    public void aSentInvitationIsToldAndTheGroupOpens() throws Exception {
        tapTheGroup();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.messenger_invitationsent), ShadowToast.getTextOfLatestToast());
        assertEquals(77, shadowOf(activity).getNextStartedActivity().getLongExtra("account_id", 0));
        assertTrue(bobInvited());
    }

    @Test
    public void anInvitationThatWasNotSentIsNotToldAsSent() throws Exception {
        servers.stop(); // the connection is lost
        tapTheGroup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertNotEquals(app.getString(R.string.messenger_invitationsent), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
