package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.contacts.AddContactTask;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.fragments.messenger.InvitationsFragment;
import com.quadatro.viva.fragments.messenger.InvitationsFragment2;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.fragments.messenger.UpdatesFragment;
import com.quadatro.viva.stubs.server.ServerState;
import com.quadatro.viva.vcall.CallActivity;
import com.quadatro.viva.vcall.CallRecords;
import com.quadatro.viva.vcall.CallTabsFragment;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;
import com.quadatro.viva.vcall.RecentCallsGrouping;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.LinkedHashSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Contacts, forward requests, groups and the neighbours list of the messenger, against the
 * stand-in socket server: Bob (42) and Carol (43) are other accounts there.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends MessengerTestBase {

    private static final String BOB_MOBILE = "15550000042";

    @Before
    public void startServersWithBobAndCarol() throws Exception {
        startServers(42, 43);
        synchronized (servers.state) {
            for (long id : new long[] {42, 43}) {
                ServerState.Account account = servers.state.accounts.get(id);
                account.username = id == 42 ? "bob" : "carol";
                account.displayName = id == 42 ? "Bob" : "Carol";
                account.mobile = "155500000" + id;
            }
        }
    }

    /** An invitation kept for an account on the server, as another account's request left it. */
    private JsonObject serverInvitation(long to, long id, int type, long from) {
        JsonObject invitation = new JsonObject();
        invitation.addProperty("Id", id);
        invitation.addProperty("Type", type);
        invitation.addProperty("From", from);
        invitation.addProperty("Status", 1);
        synchronized (servers.state) {
            servers.state.records("Invitations_" + to).add(invitation);
        }
        return invitation;
    }

    private JsonArray invitationsOf(long account) {
        synchronized (servers.state) {
            return servers.state.records("Invitations_" + account).deepCopy();
        }
    }

    private void storeInvitation(long account, int type, int direction, long invitationId, String body) {
        storeInvitation(account, type, direction, 1, invitationId, body);
    }

    /** An invitations list (a tab of the invitations screen, DIRECTION as its pager gives it), its first row shown. */
    private View firstInvitationRow(Fragment fragment, int direction) throws InterruptedException {
        Bundle args = new Bundle();
        args.putInt("DIRECTION", direction);
        fragment.setArguments(args);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.chat_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void aConferenceOfTheSelectedContactsOpensAsANewGroup() throws Exception {
        storeAccount(42, "Bob");
        storeAccount(43, "Carol");
        Intent intent = new Intent(app, SelectContactsGroupActivity.class).putExtra("GROUPTYPE", 4)
                .putExtra("IDCOUNT", 2).putExtra("id0", 42L).putExtra("id1", 43L);
        SelectContactsGroupActivity activity = Robolectric.buildActivity(SelectContactsGroupActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(2);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        long group = shadowOf(activity).getNextStartedActivity().getLongExtra("account_id", 0);
        synchronized (servers.state) {
            assertEquals(new LinkedHashSet<>(Arrays.asList(ME, 42L, 43L)), servers.state.groups.get(group));
        }
        try (Cursor c = app.getContentResolver().query(AccountsContentProvider.CONTENT_URI, new String[] {"isgroup"}, "_id=?",
                new String[] {String.valueOf(group)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("T", c.getString(0));
        }
    }

    /** The main screen's menu item, its dialog's entry at the position; the screen that it starts, launched. */
    private <T extends Activity> T openFromMainMenu(int item, int entry, Class<T> type) throws Exception {
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        shadowOf(main).clickMenuItem(item);
        if (entry >= 0) {
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            items.performItemClick(items.getAdapter().getView(entry, null, items), entry, entry);
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().visible().get();
    }

    @Test
    public void selectAllOnTheBroadcastsContactsPicksEveryContact() throws Exception {
        storeContact(42, "Bob");
        storeContact(43, "Carol");
        // the main screen's Broadcast, "Select"
        SelectContactsGroupActivity picker = openFromMainMenu(R.id.broadcast_item, 0, SelectContactsGroupActivity.class);
        android.widget.CheckBox selectAll = picker.findViewById(R.id.select);
        assertTrue(selectAll.isShown());
        assertEquals("Select all", selectAll.getText().toString());

        TestSetup.tap(selectAll);
        ShadowLooper.idleMainLooper(); // the list draws its rows again, both ticked
        ListView list = picker.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((android.widget.CheckBox) list.getChildAt(i).findViewById(R.id.contact_select)).isChecked());
        }
        assertTrue(selectAll.isChecked());
    }

    @Test
    public void acceptingAForwardRequestMarksItAccepted() throws Exception {
        storeAccount(42, "Bob");
        JsonObject request = serverInvitation(ME, 900, 36, 42);
        storeInvitation(42, 36, 1, 0, null);
        View row = firstInvitationRow(new InvitationsFragment2(), 1);
        row.findViewById(R.id.btnAccept).performClick();
        await(() -> invitationRows("status = 2 AND account_id = 42") == 1);
        assertEquals(2, invitationsOf(ME).get(0).getAsJsonObject().get("Status").getAsInt());
        assertEquals(request.get("Id"), invitationsOf(ME).get(0).getAsJsonObject().get("Id"));
    }

    @Test
    public void cancellingASentForwardRequestDropsIt() throws Exception {
        storeAccount(42, "Bob");
        serverInvitation(42, 900, 36, ME);
        storeInvitation(42, 36, 0, 0, null);
        View row = firstInvitationRow(new InvitationsFragment2(), 0);
        row.findViewById(R.id.btnReject).performClick();
        await(() -> invitationRows("account_id = 42") == 0);
        assertEquals(0, invitationsOf(42).size());
    }

    @Test
    public void acceptingAContactInvitationStoresTheInviter() throws Exception {
        serverInvitation(ME, 901, 11, 42);
        storeInvitation(42, 11, 1, 901, BOB_MOBILE + "|42|Bob|B.|bob|let us chat");
        View row = firstInvitationRow(new InvitationsFragment(), 1);
        row.findViewById(R.id.btnAccept).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> invitationRows("invitation_id = 901") == 0);
        try (Cursor c = app.getContentResolver().query(AccountsContentProvider.CONTENT_URI, new String[] {"display_name", "identifier"},
                "_id=42", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Bob", c.getString(0));
            assertEquals(BOB_MOBILE, c.getString(1));
        }
        assertEquals(0, invitationsOf(ME).size());

        // his joining is listed in the main screen's updates, whose dialog opens a chat with him
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        ((TabLayout) viewOf(root, TabLayout.class)).getTabAt(MessengerTabsFragment.TAB_UPDATES).select();
        int[] joined = {-1};
        await(() -> {
            RecyclerView updates = (RecyclerView) viewOf(root, RecyclerView.class, UpdatesFragment.UpdatesAdapter.class);
            for (int i = 0; updates != null && i < updates.getAdapter().getItemCount(); i++) {
                if (((UpdatesFragment.UpdatesAdapter) updates.getAdapter()).getItem(i).accountId == 42) joined[0] = i;
            }
            return joined[0] >= 0 && updates.findViewHolderForAdapterPosition(joined[0]) != null;
        });
        // the tabs' pager slides there frame by frame; the test draws no frames, so it ends the slide
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View pages = viewOf(root, ViewPager.class);
        pages.computeScroll();
        pages.computeScroll();
        RecyclerView updates = (RecyclerView) viewOf(root, RecyclerView.class, UpdatesFragment.UpdatesAdapter.class);
        TestSetup.tap(updates.findViewHolderForAdapterPosition(joined[0]).itemView);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.ly_chat) != null).findFirst().get();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        TestSetup.tap(dialog.findViewById(R.id.ly_chat));
        ShadowLooper.idleMainLooper();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(42, chat.getLongExtra("account_id", 0));
    }

    @Test
    public void leavingTheInvitationsWhileAnAcceptIsSentStillStoresTheInviter() throws Exception {
        serverInvitation(ME, 901, 11, 42);
        storeInvitation(42, 11, 1, 901, BOB_MOBILE + "|42|Bob|B.|bob|let us chat");
        // the Receive tab of the invitations screen, shown
        Bundle args = new Bundle();
        args.putInt("DIRECTION", 1);
        InvitationsFragment invitations = new InvitationsFragment();
        invitations.setArguments(args);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.setup().visible().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, invitations).commitNow();
        ListView list = invitations.getView().findViewById(R.id.chat_list);
        await(() -> list.getChildCount() == 1);
        TestSetup.tap(list.getChildAt(0).findViewById(R.id.btnAccept));
        ShadowLooper.idleMainLooper();

        // the user leaves while the server is still answering the accept
        synchronized (servers.state) {
            TestSetup.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            await(() -> Thread.getAllStackTraces().values().stream().anyMatch(frames ->
                    Arrays.stream(frames).anyMatch(frame -> frame.getMethodName().contains("answerInvitation"))));
            controller.pause().stop().destroy();
        }
        await(() -> invitationRows("invitation_id = 901") == 0);
        try (Cursor c = app.getContentResolver().query(AccountsContentProvider.CONTENT_URI, new String[] {"display_name"}, "_id=42", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Bob", c.getString(0));
        }
    }

    /** The first view under view of that type (with an adapter of that type, if one is named). */
    private static View viewOf(View view, Class<?> type, Class<?>... adapter) {
        if (type.isInstance(view) && (adapter.length == 0 || adapter[0].isInstance(((RecyclerView) view).getAdapter()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewOf(((ViewGroup) view).getChildAt(i), type, adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void choosingToForwardToAContactSendsHimARequest() throws Exception {
        PmStatusActivity activity = Robolectric.buildActivity(PmStatusActivity.class).setup().get();
        // the forward selector (opened from the presence spinner's "forward" entry) returns Bob
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("_id", 42L));
        await(() -> invitationRows("invitation_type = 36 AND direction = 0 AND account_id = 42") == 1);
        JsonArray bobs = invitationsOf(42);
        assertEquals(1, bobs.size());
        assertEquals(36, bobs.get(0).getAsJsonObject().get("Type").getAsInt());
        assertEquals(ME, bobs.get(0).getAsJsonObject().get("From").getAsLong());
    }

    @Test
    public void addingAContactByNumberSendsAnInvitation() throws Exception {
        new AddContactTask(app, BOB_MOBILE, "hi Bob").execute();
        await(() -> invitationRows("invitation_type = 11 AND direction = 0") == 1);
        JsonObject sent = invitationsOf(42).get(0).getAsJsonObject();
        assertEquals(ME, sent.get("From").getAsLong());
        assertEquals("hi Bob", sent.get("Body").getAsString());
        try (Cursor c = app.getContentResolver().query(InvitationsContentProvider.contentUri, new String[] {"invitation_id", "invitation_body"},
                "invitation_type = 11", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(sent.get("Id").getAsLong(), c.getLong(0));
            assertEquals(BOB_MOBILE + "|hi Bob", c.getString(1));
        }
    }

    @Test
    public void aVideoCallIsPlacedToAnAcceptedContactFromTheCallsTab() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        ServiceController<ManageCallService> calls = Robolectric.buildService(ManageCallService.class).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ManageCallService.class),
                new ComponentName(app, ManageCallService.class), calls.get().onBind(null));
        // Bob's invitation accepted: Bob is stored as the server answers him
        serverInvitation(ME, 901, 11, 42);
        storeInvitation(42, 11, 1, 901, BOB_MOBILE + "|42|Bob|B.|bob|let us chat");
        firstInvitationRow(new InvitationsFragment(), 1).findViewById(R.id.btnAccept).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> invitationRows("invitation_id = 901") == 0);
        RecentCallsGrouping.insertCall(app, new CallRecords(42, CallRecords.CallOutcome.MISSED, System.currentTimeMillis(), 0,
                CallRecords.McAckStatus.NONE, CallUtils.generateUuid()));

        // the Calls tab as the main screen shows it: Bob's row, its video button
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallTabsFragment()).commitNow();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = host.findViewById(R.id.rcyclerRecentCalls);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).findViewById(R.id.makeVideoCall).performClick();
        await(() -> ManageCallService.currentCall != null);
        // a video call to the number of Bob's PIN
        assertEquals("100000042", calls.get().remoteNumber);
        assertTrue(calls.get().videoCall);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), shown.getComponent().getClassName());
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, shown).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", screen.nameText.getText().toString());
        // hung up: the call joins Bob's row of the calls tab
        screen.hangupButton.performClick();
        java.util.function.Supplier<String> newest = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View row = list.getChildAt(1);
            return ((TextView) row.findViewById(R.id.txtUsername)).getText() + " " + ((TextView) row.findViewById(R.id.txtCount)).getText();
        };
        await(() -> !newest.get().equals("Bob "));
        assertEquals("Bob (2)", newest.get());
        calls.destroy();
    }

    @Test
    public void theNeighboursListShowsTheAccountsNearbyAndSendsThemAnInvitation() throws Exception {
        synchronized (servers.state) {
            JsonObject bob = new JsonObject();
            bob.addProperty("Id", 42);
            bob.addProperty("Latitude", 52.5210);
            bob.addProperty("Longitude", 13.4050);
            bob.addProperty("Date", 1);
            servers.state.records("Positions").add(bob);
        }
        groupOnServer(77, ME, 42L, 43L); // Carol is a friend of both
        NeighboursListActivity activity = Robolectric.buildActivity(NeighboursListActivity.class).setup().get();
        Location here = new Location("gps");
        here.setLatitude(52.5200);
        here.setLongitude(13.4050);
        activity.onLocationChanged(here);
        ListView list = activity.findViewById(R.id.content);
        await(() -> activity.adapter != null && list.getAdapter() != null && activity.adapter.getCount() == 1);
        // the neighbour's row: name, distance, PIN and the friends both have
        View row = activity.adapter.getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals(activity.formatDistance(111), ((TextView) row.findViewById(R.id.tv_meternb)).getText().toString());
        assertEquals("100 000 042", ((TextView) row.findViewById(R.id.tv_pin)).getText().toString());
        assertEquals("1 " + app.getString(R.string.mutual_friends), ((TextView) row.findViewById(R.id.tv_mfriends)).getText().toString());

        // a tap on the row opens its menu, which offers the mutual friends and the invitation
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()));
        }
        assertTrue(titles.contains(app.getString(R.string.mutual_friends)));
        int send = titles.indexOf(app.getString(R.string.neighbors_sendinvitation));
        items.performItemClick(items.getAdapter().getView(send, null, items), send, send);
        // the invitation shows the neighbour's PIN; its Send delivers it
        AlertDialog invitation = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) invitation.findViewById(R.id.tv_message)).setText("hi neighbour");
        invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> invitationsOf(42).size() == 1);
        assertEquals(ME, invitationsOf(42).get(0).getAsJsonObject().get("From").getAsLong());
        assertEquals("hi neighbour", invitationsOf(42).get(0).getAsJsonObject().get("Body").getAsString());
    }

    @Test
    public void aNewGroupOpensWithItsPictureStoredAndSent() throws Exception {
        NewCreateGroupActivity activity = openFromMainMenu(R.id.new_group, -1, NewCreateGroupActivity.class);
        // the crop step leaves the chosen picture in a cache file and shows it
        File cropped = File.createTempFile("cropped", ".jpg", app.getCacheDir());
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 6, 7, 8, 9};
        Files.write(cropped.toPath(), picture);
        activity.tempPhotoPath = cropped.getPath();
        activity.photoBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ((EditText) activity.findViewById(R.id.et_groupSubject)).setText("Hiking club");
        shadowOf(activity).clickMenuItem(R.id.create_group_item);
        long group = openedOnceThePictureIsSent(this, activity, picture);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(group, opened.getLongExtra("account_id", 0));
        // the group's own copy of the picture, named after it
        File photo = new File(opened.getStringExtra("PhotoPath"));
        assertEquals(group + ".jpg", photo.getName());
        assertArrayEquals(picture, Files.readAllBytes(photo.toPath()));
    }

    /**
     * The new group made on the server; while the server is slow to take its picture, the screen
     * that made it opens the group only if the picture is there. Then the group opens: its id.
     */
    static long openedOnceThePictureIsSent(MessengerTestBase test, Activity activity, byte[] picture) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        long group = 0;
        while (group == 0) {
            synchronized (test.servers.state) {
                if (!test.servers.state.groups.isEmpty()) {
                    group = test.servers.state.groups.keySet().iterator().next();
                    await(() -> shadowOf(activity).peekNextStartedActivity() != null || threadIn("uploadProfilePictureFile"));
                    ShadowLooper.idleMainLooper();
                    if (shadowOf(activity).peekNextStartedActivity() != null) {
                        assertArrayEquals("the group opened before its picture was stored and sent", picture,
                                test.servers.state.media.get("CP/G" + group));
                    }
                }
            }
            assertTrue("no group made in 30 s", System.currentTimeMillis() < end);
            Thread.yield();
        }
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        synchronized (test.servers.state) {
            assertArrayEquals(picture, test.servers.state.media.get("CP/G" + group));
        }
        return group;
    }

    @Test
    public void aNewGroupsPictureReachesTheServer() throws Exception {
        NewCreateGroupActivity activity = Robolectric.buildActivity(NewCreateGroupActivity.class).setup().get();
        // the group's picture, tapped before one is chosen, opens the picture picker
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSetup.tap(activity.findViewById(R.id.imgGroup));
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // the crop step leaves the picture in a cache file and shows it
        File cropped = File.createTempFile("cropped", ".jpg", app.getCacheDir());
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        Files.write(cropped.toPath(), picture);
        activity.tempPhotoPath = cropped.getPath();
        activity.photoBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ((EditText) activity.findViewById(R.id.et_groupSubject)).setText("Hiking club");
        shadowOf(activity).clickMenuItem(R.id.create_group_item);
        await(() -> {
            synchronized (servers.state) {
                return servers.state.media.keySet().stream().anyMatch(k -> k.startsWith("CP/G"));
            }
        });
        synchronized (servers.state) {
            String key = servers.state.media.keySet().stream().filter(k -> k.startsWith("CP/G")).findFirst().get();
            assertArrayEquals(picture, servers.state.media.get(key));
        }
    }
}
