package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.customcontrols.DateTimePicker;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.fragments.messenger.ContactSelectFragment;
import com.quadatro.viva.fragments.messenger.ExitGroupListener;
import com.quadatro.viva.fragments.messenger.LeaveGroupListener;
import com.quadatro.viva.fragments.messenger.MessengerConversationsFragment;
import com.quadatro.viva.fragments.messenger.PauseGroupListener;
import com.quadatro.viva.fragments.messenger.ResumeGroupTask;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.stubs.server.ServerState;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The messenger's chat requests against the stand-in socket server: mutual friends, broadcasts
 * sent now or at a set time and their cancelling, groups made (their members invited), joined
 * (a private one only when invited), left, paused, resumed and closed, the secret-chat check and
 * a contact's rating.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRequestsTest extends MessengerTestBase {

    /** The servers, this user and the accounts ids (user name "user" + id, number "+1555" + id). */
    @Override
    protected void startServers(long... ids) throws Exception {
        super.startServers(ids);
        synchronized (servers.state) {
            for (long id : ids) {
                servers.state.accounts.get(id).username = "user" + id;
                servers.state.accounts.get(id).mobile = "+1555" + id;
            }
        }
    }

    private Set<Long> members(long group) {
        synchronized (servers.state) {
            Set<Long> members = servers.state.groups.get(group);
            return members == null ? null : new LinkedHashSet<>(members);
        }
    }

    private List<String> bodiesFor(long account) {
        List<String> bodies = new ArrayList<>();
        synchronized (servers.state) {
            for (ServerState.Message message : servers.state.messagesFor(account, 0)) {
                bodies.add(message.body);
            }
        }
        return bodies;
    }

    private String accountColumn(long id, String column) {
        try (Cursor c = app.getContentResolver().query(AccountsContentProvider.CONTENT_URI, new String[] {column},
                AccountsContentProvider._ID + "=?", new String[] {String.valueOf(id)}, null)) {
            return c.moveToFirst() ? String.valueOf(c.getString(0)) : null;
        }
    }

    /** The broadcast screen's add-recipients button: the contacts tab (of count contacts) opens, the names are tapped, sent back. */
    private void pickContacts(BroadcastActivity broadcast, int count, String... names) throws Exception {
        broadcast.addRecipientButton.performClick();
        Intent pick = shadowOf(broadcast).getNextStartedActivityForResult().intent;
        BroadcastContactsSelectionActivity selection = Robolectric.buildActivity(BroadcastContactsSelectionActivity.class, pick).setup().get();
        ContactSelectFragment contacts = (ContactSelectFragment) selection.adapter.getItem(0);
        await(() -> contacts.adapter != null && contacts.adapter.getCount() == count);
        for (int i = 0; i < count; i++) {
            if (Arrays.asList(names).contains(contacts.adapter.getItem(i).getDisplayName(false))) {
                contacts.adapter.getView(i, null, contacts.listView).performClick();
            }
        }
        contacts.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(broadcast).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
    }

    /** Whether the server keeps an invitation to group for account. */
    private boolean invitedTo(long account, long group) {
        synchronized (servers.state) {
            for (JsonElement invitation : servers.state.records("Invitations_" + account)) {
                JsonObject i = invitation.getAsJsonObject();
                if (i.get("Type").getAsInt() == 25 && i.get("Id").getAsLong() == group) return true;
            }
            return false;
        }
    }

    /** The group invitations screen: the invitation to private group 77 (as the group sync stores it) tapped and accepted. */
    private void acceptInvitationTo77() {
        storeAccount(43, "Bob Roe");
        ContentValues invitation = new ContentValues();
        invitation.put(InvitationsContentProvider.ACCOUNT_ID, 43);
        invitation.put(InvitationsContentProvider.INVITATION_TYPE, 25);
        invitation.put(InvitationsContentProvider.INVITATION_ID, 77);
        invitation.put(InvitationsContentProvider.INVITATION_BODY, "77|Hiking club|Trips|2026-12-01 10:00:000|F");
        app.getContentResolver().insert(InvitationsContentProvider.contentUri, invitation);
        GroupInvitationActivity activity = Robolectric.buildActivity(GroupInvitationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.chat_list);
        list.performItemClick(null, 0, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The chats tab of the main screen, which the group menu's dialogs and tasks belong to, for a
     * user whose first sync is done (as the stored group tells): the main screen otherwise starts
     * the groups sync, whose answer, stored after a group is left or closed, would bring it back.
     */
    private MessengerConversationsFragment conversations() {
        return conversations(Robolectric.buildActivity(MessengerMainActivity.class));
    }

    private MessengerConversationsFragment conversations(ActivityController<MessengerMainActivity> controller) {
        UserSession.setSyncCompleted(app, true);
        MessengerMainActivity main = controller.setup().get();
        ShadowLooper.idleMainLooper();
        return find(main.getSupportFragmentManager());
    }

    private static MessengerConversationsFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MessengerConversationsFragment) return (MessengerConversationsFragment) fragment;
            MessengerConversationsFragment inner = find(fragment.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** A text message to group from account, sent by the app as that account's device would; waits until member 43 has it. */
    private void sendToGroupAs(long account, long group, String text) throws Exception {
        synchronized (servers.state) {
            servers.state.devices.put("test-device", account);
        }
        ContactInfo2 contact = new ContactInfo2();
        contact.setId(group);
        VivaAppManager.getInstance(app).sendMessage(new Message2(group, 0, 2, text, new Date(), 0, 0L, null, 0, 0L, ""), contact);
        await(() -> bodiesFor(43).contains(text));
        synchronized (servers.state) {
            servers.state.devices.put("test-device", ME);
        }
    }

    @Test
    public void mutualFriendsListsOnlyTheFriendsOfBoth() throws Exception {
        startServers(42, 50, 51);
        groupOnServer(90, ME, 50L, 51L);
        groupOnServer(91, 42L, 50L);
        storeAccount(50, "Fay Both");
        storeAccount(51, "Gus Mine");

        MutualFriendsActivity activity = Robolectric.buildActivity(MutualFriendsActivity.class,
                new Intent(app, MutualFriendsActivity.class).putExtra("account_id", 42L)).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> texts(root).contains("Fay Both"));
        assertFalse(texts(root).contains("Gus Mine"));
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    }

    /** Broadcasts: each chosen contact gets the message, the others nothing. */
    @Test
    public void broadcastReachesEachChosenContact() throws Exception {
        startServers(42, 43, 44);
        storeContact(42, "Alice Doe");
        storeContact(43, "Bob Roe");
        storeContact(44, "Cid Poe");
        BroadcastActivity broadcast = Robolectric.buildActivity(BroadcastActivity.class,
                new Intent(app, BroadcastActivity.class).putExtra("Broadcast", true)).setup().get();
        pickContacts(broadcast, 3, "Alice Doe", "Bob Roe");
        broadcast.messageInput.setText("Meet at six");
        shadowOf(broadcast).clickMenuItem(R.id.send);

        await(broadcast::isFinishing);
        assertEquals(app.getString(R.string.messenger_broadcastmessagesent), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Meet at six"), bodiesFor(42));
        assertEquals(Arrays.asList("Meet at six"), bodiesFor(43));
        assertTrue(bodiesFor(44).isEmpty());
    }

    /**
     * The main screen's Broadcast: a picture from the host's picker and a card of the phone book
     * (Attach, Contact, its card screen's OK) reach the chosen contacts through the stand-in.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void broadcastPictureAndContactCardReachTheChosenContacts() throws Exception {
        startServers(42, 43);
        storeContact(42, "Alice Doe");
        storeContact(43, "Bob Roe");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.broadcast_item);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        BroadcastActivity broadcast = started(main);
        pickContacts(broadcast, 2, "Alice Doe", "Bob Roe");

        // Attach, Photo: the host's picker returns the picture
        File picture = new File(app.getCacheDir(), "harbour.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        attach(broadcast, app.getString(R.string.messenger_photo));
        Intent gallery = shadowOf(broadcast).getNextStartedActivityForResult().intent;
        shadowOf(broadcast).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> broadcast.findMediaView(R.id.pictures_item) != null
                && ((android.widget.ImageView) broadcast.findMediaChildView(R.id.pictures_item, R.id.ivMediaImage)).getDrawable() != null);

        // Attach, Contact: the host's contact picker returns Samir's contact, its card screen sends it
        Robolectric.buildContentProvider(CardBook.class).create(android.provider.ContactsContract.AUTHORITY);
        attach(broadcast, app.getString(R.string.messenger_contact));
        Intent contacts = shadowOf(broadcast).getNextStartedActivityForResult().intent;
        shadowOf(broadcast).receiveResult(contacts, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, "7")));
        Intent send = shadowOf(broadcast).getNextStartedActivityForResult().intent;
        VCardActivity card = Robolectric.buildActivity(VCardActivity.class, send).setup().get();
        // its rows stand one under another
        ViewGroup rows = card.findViewById(R.id.mylinear);
        assertEquals(2, rows.getChildCount());
        assertTrue(rows.getChildAt(1).getTop() >= rows.getChildAt(0).getBottom());
        TestSetup.tapInSight(card.findViewById(R.id.ok_btn));
        shadowOf(broadcast).receiveResult(send, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        assertEquals("Samir Aoun", ((TextView) broadcast.findMediaChildView(R.id.contact_item, R.id.tvMediaDesc)).getText().toString());
        // the card's row stands under the picture's
        ShadowLooper.idleMainLooper();
        assertTrue(broadcast.findMediaView(R.id.contact_item).getTop() >= broadcast.findMediaView(R.id.pictures_item).getBottom());

        TestSetup.tap(broadcast.findViewById(R.id.send));
        await(broadcast::isFinishing);
        synchronized (servers.state) {
            assertTrue(servers.state.media.keySet().toString(), servers.state.media.keySet().stream().anyMatch(k -> k.contains("IMG_")));
        }
        for (long account : new long[] {42, 43}) {
            List<String> received = new ArrayList<>();
            synchronized (servers.state) {
                for (ServerState.Message m : servers.state.messagesFor(account, 0)) received.add(m.type + " " + m.body);
            }
            assertEquals(received.toString(), 2, received.size());
            assertTrue(received.toString(), received.get(0).startsWith("5 IMG_") || received.get(1).startsWith("5 IMG_"));
            assertTrue(received.toString(), received.stream().anyMatch(r -> r.startsWith("20 ") && r.contains("TEL:+96170318224")));
        }
    }

    /** The attach button's menu, the entry of that name tapped; what the screen starts for its result next is what the tap started. */
    private static void attach(BroadcastActivity broadcast, String entry) {
        while (shadowOf(broadcast).getNextStartedActivityForResult() != null) {
            // what the screens started before
        }
        TestSetup.tap(broadcast.addMediaButton);
        ShadowLooper.idleMainLooper();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(entry)) {
                // the list takes the tap once its pressed time is over
                TestSetup.tapInSight(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + texts(items));
    }

    /** The phone book as the host's contacts provider answers a picked contact (7, Samir Aoun) and its card. */
    public static class CardBook extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "lookup", "display_name"});
            if ("7".equals(uri.getLastPathSegment())) cursor.addRow(new Object[] {7L, "k7", "Samir Aoun"});
            return cursor;
        }
        @Override public android.content.res.AssetFileDescriptor openAssetFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                File card = File.createTempFile("card", ".vcf");
                Files.write(card.toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Aoun;Samir;;;\r\nFN:Samir Aoun\r\n"
                        + "TEL:+96170318224\r\nEMAIL:samir.aoun@example.org\r\nEND:VCARD\r\n").getBytes());
                return new android.content.res.AssetFileDescriptor(android.os.ParcelFileDescriptor.open(card, android.os.ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length());
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The main screen's menu: its broadcast to all shows no time button; its timed chat to all sets the time with its time button. */
    @Test
    public void onlyATimedChatSetsItsTime() throws Exception {
        startServers();
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.broadcast_item);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        BroadcastActivity broadcast = started(main);
        assertTrue(texts(broadcast.getWindow().getDecorView()).containsAll(Arrays.asList(
                app.getString(R.string.broadcast_add_recipients), app.getString(R.string.broadcast_attach))));
        assertFalse(broadcast.setChatTimeButton.isShown());

        shadowOf(main).clickMenuItem(R.id.programedchat_all_item);
        BroadcastActivity timed = started(main);
        assertEquals(app.getString(R.string.broadcast_set_time), timed.setChatTimeButton.getText().toString());
        assertTrue(timed.setChatTimeButton.isShown());
        Calendar tomorrow = setTomorrow(timed);
        assertTrue(timed.chatTimeView.isShown());
        String day = new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US).format(tomorrow.getTime());
        assertTrue(timed.chatTimeView.getText().toString(), timed.chatTimeView.getText().toString().startsWith(day));
    }

    /** Attach, Audio: a recorder that answers OK with no intent, having written to the given place, leaves the broadcast form open. */
    @Test
    public void audioAnsweredWithoutAnIntentLeavesTheFormOpen() throws Exception {
        startServers();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.broadcast_item);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        BroadcastActivity broadcast = started(main);

        attach(broadcast, app.getString(R.string.messenger_audio));
        Intent chooser = shadowOf(broadcast).getNextStartedActivityForResult().intent;
        shadowOf(broadcast).receiveResult(chooser, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertFalse(broadcast.isFinishing());
        assertTrue(broadcast.addMediaButton.isShown());
    }

    /** The form's time button tapped and tomorrow set in its picker. */
    private static Calendar setTomorrow(BroadcastActivity form) {
        form.setChatTimeButton.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DateTimePicker) picker.findViewById(R.id.DateTimePicker)).setDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.SetDateTime).performClick();
        return tomorrow;
    }

    /** The broadcast screen that the main screen started, launched. */
    private static BroadcastActivity started(MessengerMainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !BroadcastActivity.class.getName().equals(intent.getComponent().getClassName())) {
            // what the main screen started on its own before
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertTrue("no broadcast screen opened", intent != null);
        BroadcastActivity screen = Robolectric.buildActivity(BroadcastActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Timed chats: one scheduled for tomorrow is listed, waits, and is cancelled from the list. */
    @Test
    public void timedChatIsListedAndCancelledThere() throws Exception {
        startServers(42, 43);
        storeContact(42, "Alice Doe");
        storeContact(43, "Bob Roe");
        ProgrammedChatsActivity timed = Robolectric.buildActivity(ProgrammedChatsActivity.class,
                new Intent(app, ProgrammedChatsActivity.class).putExtra("isProgramedChat", true)).setup().get();
        shadowOf(timed).clickMenuItem(R.id.menu_add);
        Intent add = shadowOf(timed).getNextStartedActivityForResult().intent;
        BroadcastActivity broadcast = Robolectric.buildActivity(BroadcastActivity.class, add).setup().get();
        pickContacts(broadcast, 2, "Alice Doe");
        broadcast.messageInput.setText("Happy birthday");
        setTomorrow(broadcast);
        shadowOf(broadcast).clickMenuItem(R.id.send);
        await(broadcast::isFinishing);
        shadowOf(timed).receiveResult(add, Activity.RESULT_OK, shadowOf(broadcast).getResultIntent());

        ListView list = timed.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice Doe", ((TextView) row.findViewById(R.id.tv_names)).getText().toString());
        assertTrue(bodiesFor(42).isEmpty());

        RoboMenuItem cancel = new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, 0, 0);
            }
        };
        timed.onContextItemSelected(cancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(app.getString(R.string.messenger_canceltimedchatsucceeded), ShadowToast.getTextOfLatestToast());
        // the server no longer holds it
        assertFalse(VivaAppManager.getInstance(app).cancelSchedule(timed.scheduleId, new ErrorHolder()));
    }

    @Test
    public void newGroupIsMadeAndTheChosenMembersInvited() throws Exception {
        startServers(42);
        NewCreateGroupActivity activity = Robolectric.buildActivity(NewCreateGroupActivity.class).setup().get();
        activity.subjectEdit.setText("Hiking club");
        activity.selectedMemberIds.add(42L);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.create_group_item));

        await(() -> activity.account.getNumber() > 0 && "T".equals(accountColumn(activity.account.getNumber(), AccountsContentProvider.ISGROUP)));
        long group = activity.account.getNumber();
        assertEquals("Hiking club", accountColumn(group, AccountsContentProvider.DISPLAY_NAME));
        await(() -> invitedTo(42, group));
        assertEquals(new LinkedHashSet<>(Arrays.asList(ME)), members(group));
    }

    @Test
    public void receivedContactInvitationIsListedOnTheInvitationsScreen() throws Exception {
        startServers(42);
        synchronized (servers.state) {
            ServerState.Account alice = servers.state.accounts.get(42L);
            alice.displayName = "Alice Doe";
            alice.mobile = "+155542";
            // Alice's request to add this user, as the server keeps it for him
            JsonObject invitation = new JsonObject();
            invitation.addProperty("Id", 501);
            invitation.addProperty("Type", 11);
            invitation.addProperty("From", 42);
            invitation.addProperty("Body", "we met at the fair");
            invitation.addProperty("Status", 1);
            invitation.addProperty("Date", System.currentTimeMillis());
            servers.state.records("Invitations_" + ME).add(invitation);
        }
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // the side menu's invitations, its contact invitations: the received ones
        ExpandableListView menu = menu(main.getWindow().getDecorView());
        int group = Arrays.asList(main.menuIds).indexOf(R.id.side_invitations);
        menu.expandGroup(group);
        ShadowLooper.idleMainLooper();
        int child = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 1));
        menu.performItemClick(menu.getAdapter().getView(child, null, menu), child, 0);
        View root = main.getWindow().getDecorView();
        await(() -> texts(root).contains("we met at the fair"));
        assertTrue(texts(root).toString(), texts(root).stream().anyMatch(text -> text.contains("Alice Doe")));
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("Accept", "Reject")));
    }

    private static ExpandableListView menu(View view) {
        if (view instanceof ExpandableListView) return (ExpandableListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ExpandableListView found = menu(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The stand-in holds an invitation from account 43 to group 77 for this user. */
    private void inviteMeTo77From43() {
        synchronized (servers.state) {
            JsonObject invitation = new JsonObject();
            invitation.addProperty("Id", 77);
            invitation.addProperty("Type", 25);
            invitation.addProperty("From", 43);
            servers.state.records("Invitations_" + ME).add(invitation);
        }
    }

    @Test
    public void acceptedInvitationJoinsTheGroupAndStoresItsMembers() throws Exception {
        startServers(43, 44);
        groupOnServer(77, 43L, 44L);
        inviteMeTo77From43();
        acceptInvitationTo77();
        await(() -> "+155544".equals(accountColumn(44, AccountsContentProvider.IDENTIFIER)));
        assertEquals("T", accountColumn(77, AccountsContentProvider.ISGROUP));
        assertTrue(members(77).contains(ME));
        assertFalse(invitedTo(ME, 77));
    }

    @Test
    public void invitationAcceptedWithoutItsDialogJoinsAndOpensTheGroup() throws Exception {
        startServers(43, 44);
        groupOnServer(77, 43L, 44L);
        synchronized (servers.state) {
            servers.state.groupInfo.put(77L, com.google.gson.JsonParser.parseString(
                    "{\"Owner\":43,\"Name\":\"Hiking club\",\"Description\":\"Trips\",\"Public\":\"F\",\"Created\":\"\"}").getAsJsonObject());
        }
        inviteMeTo77From43();
        MessengerConversationsFragment fragment = conversations();
        while (shadowOf(fragment.getActivity()).getNextStartedActivity() != null) { }
        fragment.showInvitationDialog(null, "77");
        await(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(77, opened.getLongExtra("account_id", 0));
        assertTrue(members(77).contains(ME));
        assertEquals("Hiking club", accountColumn(77, AccountsContentProvider.DISPLAY_NAME));
        // the group's chat opens, its "created on" line dated today
        GroupsActivity chat = Robolectric.buildActivity(GroupsActivity.class, opened).setup().get();
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(new Date());
        await(() -> rows(chat.messagesAdapter).stream().anyMatch(line -> line.endsWith(" created on " + today)));
    }

    /**
     * Invitations from account 43 to groups 77 (Hiking club, 1 December) and 78 (Chess club, 15
     * November), on the stand-in and stored on this device.
     */
    private void inviteMeToHikingAndChessClubs() throws Exception {
        startServers(43, 44);
        storeAccount(43, "Bob Roe");
        groupOnServer(77, 43L, 44L);
        groupOnServer(78, 43L, 44L);
        inviteMeTo77From43();
        synchronized (servers.state) {
            servers.state.records("Invitations_" + ME).add(com.google.gson.JsonParser.parseString("{\"Id\":78,\"Type\":25,\"From\":43}"));
        }
        storeInvitation(43, 25, 1, 0, 77, "77|Hiking club|Trips|2026-12-01 10:00:000|F");
        storeInvitation(43, 25, 1, 0, 78, "78|Chess club|Games|2026-11-15 09:30:000|F");
    }

    /** The screen opened last is the Chess club's chat, its "created on" line dated by its invitation. */
    private void assertChessClubDatedByItsInvitation(Intent opened) throws Exception {
        assertEquals(78, opened.getLongExtra("account_id", 0));
        GroupsActivity chat = Robolectric.buildActivity(GroupsActivity.class, opened).setup().get();
        await(() -> rows(chat.messagesAdapter).stream().anyMatch(line -> line.endsWith(" created on 15/11/2026")));
    }

    /**
     * Two group invitations, as the group sync stores them, tapped one after the other in the chats
     * list and accepted in their dialogs: the second group's chat is dated by its own invitation.
     */
    @Test
    public void secondAcceptedInvitationShowsItsOwnCreationDate() throws Exception {
        inviteMeToHikingAndChessClubs();
        storeConversation(77, 2, 2, "Hiking club");
        storeConversation(78, 1, 2, "Chess club");
        MessengerConversationsFragment fragment = conversations();
        View root = fragment.getActivity().getWindow().getDecorView();
        Intent opened = null;
        for (String name : new String[] {"Hiking club", "Chess club"}) {
            // the list ignores taps within a second of the last one
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            await(() -> ChatScreenTestBase.rowOf(root, name) != null);
            while (shadowOf(fragment.getActivity()).getNextStartedActivity() != null) { }
            ChatScreenTestBase.rowOf(root, name).performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
            opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
        }
        assertChessClubDatedByItsInvitation(opened);
    }

    @Test
    public void invitationRejectedJustBeforeTheUserLeavesIsGoneFromTheChats() throws Exception {
        answerHikingClubInvitationAndLeave(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(invitedTo(ME, 77));
    }

    @Test
    public void invitationAcceptedJustBeforeTheUserLeavesJoinsTheGroup() throws Exception {
        answerHikingClubInvitationAndLeave(DialogInterface.BUTTON_POSITIVE);
        assertTrue(members(77).contains(ME));
    }

    /** The Hiking club invitation's chat row tapped and its dialog answered with the button; the main screen is closed while the server still works on the answer, which is then stored to its end. */
    private void answerHikingClubInvitationAndLeave(int button) throws Exception {
        inviteMeToHikingAndChessClubs();
        storeConversation(77, 1, 2, "Hiking club");
        ActivityController<MessengerMainActivity> controller = Robolectric.buildActivity(MessengerMainActivity.class);
        View root = conversations(controller).getActivity().getWindow().getDecorView();
        controller.visible();
        // the list ignores taps within a second of the last one
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> ChatScreenTestBase.rowOf(root, "Hiking club") != null);
        TestSetup.tap(ChatScreenTestBase.rowOf(root, "Hiking club"));
        await(() -> ShadowDialog.getLatestDialog() != null);

        // the user leaves while the server is still answering
        synchronized (servers.state) {
            TestSetup.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
            await(() -> threadIn("setGroupMembership"));
            controller.pause().stop().destroy();
        }
        // the answer is stored to its end: the invitation is gone
        await(() -> invitationRows("invitation_id = 77") == 0);
    }

    /** Groups 77 and 78 accepted one after the other on one group invitations screen: the second group's chat is dated by its own invitation. */
    @Test
    public void secondInvitationAcceptedOnTheInvitationsScreenShowsItsOwnCreationDate() throws Exception {
        inviteMeToHikingAndChessClubs();
        GroupInvitationActivity activity = Robolectric.buildActivity(GroupInvitationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.chat_list);
        Intent opened = null;
        for (int row = 0; row < 2; row++) {
            list.performItemClick(null, row, row);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertChessClubDatedByItsInvitation(opened);
    }

    @Test
    public void privateGroupCannotBeJoinedUninvited() throws Exception {
        startServers(43, 44);
        groupOnServer(77, 43L, 44L);
        acceptInvitationTo77();
        await(() -> app.getString(R.string.messenger_acceptinvitationfailed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, accountColumn(77, AccountsContentProvider.ISGROUP));
        assertFalse(members(77).contains(ME));
    }

    @Test
    public void leftGroupIsGoneHereAndOnTheServer() throws Exception {
        startServers(43);
        groupOnServer(77, 43L, ME);
        storeGroup(77, "Hiking club");
        MessengerConversationsFragment fragment = conversations();

        new LeaveGroupListener(fragment, false, new ContactInfo2(), 77).onClick(null, 0);
        await(() -> accountColumn(77, AccountsContentProvider.ISGROUP) == null);
        assertEquals(new LinkedHashSet<>(Arrays.asList(43L)), members(77));
    }

    @Test
    public void pausedGroupSendsNothingUntilResumed() throws Exception {
        startServers(42, 43);
        groupOnServer(77, ME, 42L, 43L);
        storeGroup(77, "Hiking club");
        MessengerConversationsFragment fragment = conversations();

        new PauseGroupListener(fragment, 77).onClick(null, 0);
        await(() -> "3".equals(accountColumn(77, "relation_status")));
        sendToGroupAs(42, 77, "anyone there?");
        assertTrue(bodiesFor(ME).isEmpty());

        new Thread(new ResumeGroupTask(fragment, 77)).start();
        await(() -> "0".equals(accountColumn(77, "relation_status")));
        sendToGroupAs(42, 77, "back again");
        assertEquals(Arrays.asList("back again"), bodiesFor(ME));
    }

    @Test
    public void ownerClosesTheGroup() throws Exception {
        startServers(42);
        groupOnServer(77, ME, 42L);
        storeGroup(77, "Hiking club");
        MessengerConversationsFragment fragment = conversations();

        new ExitGroupListener(fragment, false, 77).onClick(null, 0);
        await(() -> accountColumn(77, AccountsContentProvider.ISGROUP) == null);
        assertEquals(null, members(77));
    }

    @Test
    public void ownerWhoLeavesWhileTheGroupIsClosedStillHasItGone() throws Exception {
        startServers(42);
        groupOnServer(77, ME, 42L);
        storeGroup(77, "Hiking club");
        UserSession.setSyncCompleted(app, true);
        ActivityController<MessengerMainActivity> main = Robolectric.buildActivity(MessengerMainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the chats list loads 100 ms after it is shown
        MessengerConversationsFragment fragment = find(main.get().getSupportFragmentManager());

        // the user leaves the main screen while the server is still closing the group
        synchronized (servers.state) {
            new ExitGroupListener(fragment, false, 77).onClick(null, 0);
            await(() -> threadIn("makeOrCloseGroup"));
            main.pause().stop().destroy();
        }
        await(() -> !threadIn("ExitGroupTask"));
        ShadowLooper.idleMainLooper();
        assertEquals(null, accountColumn(77, AccountsContentProvider.ISGROUP));
        assertEquals(null, members(77));
    }

    @Test
    public void secretChatCheckOpensTheDurationPicker() throws Exception {
        startServers(42);
        synchronized (servers.state) {
            servers.state.devices.put("phone-42", 42L);
        }
        storeAccount(42, "Alice Doe");
        ContactProfileActivity activity = Robolectric.buildActivity(ContactProfileActivity.class,
                new Intent(app, ContactProfileActivity.class).putExtra("account_id", 42L)).setup().get();

        activity.findViewById(R.id.btn_temporary_chat).performClick();
        await(() -> ContactProfileActivity.getPopupWindow(activity) != null && ContactProfileActivity.getPopupWindow(activity).isShowing());
    }

    @Test
    public void ratingOfAContactIsKept() throws Exception {
        startServers(42);
        storeAccount(42, "Alice Doe");
        ChatsForwardActivity activity = Robolectric.buildActivity(ChatsForwardActivity.class,
                new Intent(app, ChatsForwardActivity.class).putExtra("account_id", 42L)).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rate));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("Always on time");
        dialog.findViewById(R.id.btn_submit).performClick();

        await(() -> {
            synchronized (servers.state) {
                return servers.state.records("ratings").size() == 1;
            }
        });
        synchronized (servers.state) {
            JsonObject rating = servers.state.records("ratings").get(0).getAsJsonObject();
            assertEquals(ME, rating.get("By").getAsLong());
            assertEquals(42, rating.get("Rated").getAsLong());
            assertEquals(4.0, rating.get("Stars").getAsDouble(), 0);
            assertEquals("Always on time", rating.get("Comment").getAsString());
        }
    }
}
