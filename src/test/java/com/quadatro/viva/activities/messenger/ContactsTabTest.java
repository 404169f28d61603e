package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.QRCodeActivity;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.vcall.ManageCallService;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import com.quadatro.viva.fragments.messenger.MessengerConversationsFragment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's Contacts tab with a few synced contacts, a call from a contact's quick-contact dialog, and contacts blocked from the chats list marked there and in the settings' blocked contacts until unblocked. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest extends MessengerTestBase {

    /** A phone contact that the contact sync matched to an account (raw contact), or a group. */
    private void syncedContact(long id, String name, boolean group) {
        ContentValues values = new ContentValues();
        values.put(AccountsContentProvider._ID, id);
        values.put(AccountsContentProvider.DISPLAY_NAME, name);
        values.put(AccountsContentProvider.IDENTIFIER, "1" + id);
        values.put(AccountsContentProvider.ISGROUP, group ? "T" : "F");
        values.put(AccountsContentProvider.RAW_CONTACT_ID, id);
        values.put(AccountsContentProvider.PROFILE_TYPE, 1);
        values.put(AccountsContentProvider.SYNCED, "T");
        values.put(AccountsContentProvider.ISPUBLICGROUP, "F");
        values.put(AccountsContentProvider.RELATION_STATUS, 0);
        values.put(AccountsContentProvider.PRESENCE, 0);
        app.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, values);
    }

    private MessengerMainActivity openContactsTab() throws Exception {
        syncedContact(42, "Alice Doe", false);
        syncedContact(43, "Bob Roe", false);
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MessengerTabsFragment tabs = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessengerTabsFragment) tabs = (MessengerTabsFragment) f;
        }
        assertNotNull("the main screen shows its tabs", tabs);
        tabs.tabLayout.getTabAt(MessengerTabsFragment.TAB_CONTACTS).select();
        ShadowLooper.idleMainLooper();
        View root = main.getWindow().getDecorView();
        await(() -> texts(root).contains("Alice Doe"));
        return main;
    }

    @Test
    public void contactsTabListsTheSyncedContacts() throws Exception {
        MessengerMainActivity main = openContactsTab();
        View root = main.getWindow().getDecorView();
        RecyclerView list = findList(root, "Alice Doe");
        View row = row(list, "Alice Doe");
        // its top within the list's height and above the window's bottom (pages lie side by side)
        int[] at = new int[2];
        row.getLocationInWindow(at);
        assertTrue("the contact's row is shown", row.getHeight() > 0 && row.getTop() < list.getHeight() && at[1] < root.getHeight());
        // the name beside the avatar, and no checkbox outside a selection list
        View avatar = row.findViewById(R.id.image);
        int[] name = new int[2];
        row.findViewById(R.id.displayname).getLocationInWindow(name);
        avatar.getLocationInWindow(at);
        assertTrue(name[0] >= at[0] + avatar.getWidth());
        assertFalse(row.findViewById(R.id.contact_select).isShown());
    }

    @Test
    public void searchWithOneMatchShowsThatContact() throws Exception {
        MessengerMainActivity main = openContactsTab();
        MessengerTabsFragment tabs = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessengerTabsFragment) tabs = (MessengerTabsFragment) f;
        }
        ((androidx.appcompat.widget.SearchView) tabs.searchItem.getActionView()).setQuery("ali", false);
        View root = main.getWindow().getDecorView();
        await(() -> texts(root).contains(app.getString(R.string.messenger_displayingcontacts, 1)));
        RecyclerView list = findList(root, "Alice Doe");
        assertNotNull("the match is listed", list);
        assertTrue(texts(list).toString(), !texts(list).contains("Bob Roe"));
    }

    @Test
    public void callFromTheQuickContactDialogRings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        ManageCallService.currentCall = null;
        ServiceController<ManageCallService> calls = Robolectric.buildService(ManageCallService.class).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ManageCallService.class), calls.get().onBind(null));
        try {
            MessengerMainActivity main = openContactsTab();
            View row = row(findList(main.getWindow().getDecorView(), "Alice Doe"), "Alice Doe");
            // the avatar opens the contact's quick-contact dialog
            clickArea(row).performClick();
            Intent dialog = shadowOf(main).getNextStartedActivity();
            // the main screen's own start-up intents come first
            while (dialog != null && (dialog.getComponent() == null
                    || !QuickContactDialogActivity.class.getName().equals(dialog.getComponent().getClassName()))) {
                dialog = shadowOf(main).getNextStartedActivity();
            }
            assertNotNull("the quick-contact dialog opens", dialog);
            QuickContactDialogActivity quick = Robolectric.buildActivity(QuickContactDialogActivity.class, dialog).setup().get();
            ShadowLooper.idleMainLooper();

            quick.findViewById(R.id.call_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertNotNull("the call is placed", ManageCallService.currentCall);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            assertEquals(app.getString(R.string.call_chat_desc_status_ringing), ManageCallService.statusText);
        } finally {
            if (ManageCallService.currentCall != null) calls.get().hangupCall();
            calls.destroy();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A group's quick-contact dialog (no screen of this build opens it for a group: the contacts
     * tab lists no groups, and ContactsFilterActivity, whose recent chats hold them, is started by
     * nothing; it is opened as that screen's rows open it): no call buttons, and its message
     * button opens the group's chat.
     */
    @Test
    public void aGroupsQuickContactOpensTheGroup() throws Exception {
        syncedContact(44, "Hiking Club", true);
        QuickContactDialogActivity quick = Robolectric.buildActivity(QuickContactDialogActivity.class,
                new Intent(app, QuickContactDialogActivity.class).putExtra("_id", 44L)).setup().get();
        assertFalse(quick.findViewById(R.id.call_btn).isShown());
        quick.findViewById(R.id.message_btn).performClick();
        Intent chat = shadowOf(quick).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(44, chat.getLongExtra("account_id", -1));
    }

    /**
     * A contact's QR code (its PIN, opened as ContactsFilterActivity's context item 4 opens it; no
     * menu of this build adds that item) is still shown when the screen is made again, as after a
     * rotation.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aContactsQrCodeStaysShownWhenTheScreenIsMadeAgain() throws Exception {
        MessengerMainActivity main = openContactsTab();
        ContentValues pin = new ContentValues();
        pin.put(AccountsContentProvider.VIVAPIN, "7A3B9C");
        app.getContentResolver().update(AccountsContentProvider.CONTENT_URI, pin, "_id=?", new String[] {"42"});
        ContactSyncUtils.fetchPinAndShowQr(main, 42);
        Intent[] started = new Intent[1];
        // the main screen's own start-up intents come first
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null && started[0].getComponent() != null
                && QRCodeActivity.class.getName().equals(started[0].getComponent().getClassName()));
        ActivityController<QRCodeActivity> qr = Robolectric.buildActivity(QRCodeActivity.class, started[0]).setup();
        qr.recreate();
        ShadowLooper.idleMainLooper();
        ImageView code = qr.get().findViewById(R.id.image_view);
        assertEquals("PIN: 7A3B9C", qrText(code));
    }

    /** The text of the code that the view shows. */
    private static String qrText(ImageView view) throws Exception {
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private static RecyclerView findList(View view, String shown) {
        if (view instanceof RecyclerView && texts(view).contains(shown)) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i), shown);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String shown) {
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(shown)) row = list.getChildAt(i);
        }
        return row;
    }

    /** The row's view whose tag is the contact id (the avatar area). */
    private static View clickArea(View view) {
        if (view.getTag() instanceof Long && view.hasOnClickListeners()) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickArea(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The device's phone book, as the contacts provider answers the contact sync: one number and name per account. */
    public static class PhoneBook extends android.content.ContentProvider {
        static final java.util.List<Object[]> phones = new java.util.ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection == null ? new String[] {"_id"} : projection);
            if (uri.toString().startsWith(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()) && projection != null) {
                for (Object[] phone : phones) {
                    // the sync asks for the rows after the last one it sent (_id > ?)
                    if (args != null && args.length > 0 && (Long) phone[0] <= Long.parseLong(args[args.length - 1])) continue;
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = projection[i].equals("data1") ? phone[1] : projection[i].equals("data2") ? "2" : projection[i].equals("lookup") ? "k" + phone[0] : phone[0];
                    }
                    cursor.addRow(row);
                }
            } else if (uri.toString().startsWith(android.provider.ContactsContract.Contacts.CONTENT_URI.toString()) && projection != null) {
                // a contact looked up by its lookup key, then read by its id: its name
                for (Object[] phone : phones) {
                    if (!uri.getLastPathSegment().equals("k" + phone[0]) && !uri.getLastPathSegment().equals(String.valueOf(phone[0]))) continue;
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = projection[i].equals("display_name") ? phone[2] : phone[0];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, ContentValues values) { return uri; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Settings, Contacts: the page and its blocked contacts' count. */
    private androidx.preference.PreferenceFragmentCompat contactsSettings(MessengerMainActivity main) throws Exception {
        main.findViewById(R.id.imgBtnSettings).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        com.quadatro.viva.preferences.PreferencesActivity settings = Robolectric.buildActivity(com.quadatro.viva.preferences.PreferencesActivity.class, started).setup().get();
        ((androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference("ContactsPreferences").performClick();
        ShadowLooper.idleMainLooper();
        return (androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The blocked contacts' count that the page shows when it comes back to the front. */
    private void showsBlocked(androidx.preference.PreferenceFragmentCompat contacts, String count) throws Exception {
        String title = app.getString(R.string.settings_blocked_contacts, count);
        await(() -> {
            contacts.onResume();
            return title.equals(contacts.findPreference("blocked").getTitle().toString());
        });
    }

    private static MessengerConversationsFragment conversations(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MessengerConversationsFragment) return (MessengerConversationsFragment) fragment;
            MessengerConversationsFragment inner = conversations(fragment.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void contactsBlockedFromTheChatsListAreTheBlockedContactsUntilUnblocked() throws Exception {
        startServers(42, 43);
        // the app's shared HTTP client, built again now that the servers' certificate is trusted
        await(() -> com.quadatro.viva.QuadatroApplication.client != null);
        okhttp3.OkHttpClient before = com.quadatro.viva.QuadatroApplication.client;
        ((com.quadatro.viva.QuadatroApplication) app).initHttpClient(app);
        await(() -> com.quadatro.viva.QuadatroApplication.client != before);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        PhoneBook.phones.clear();
        for (long id : new long[] {42, 43}) {
            synchronized (servers.state) {
                servers.state.accounts.get(id).mobile = "+1555" + id;
                servers.state.accounts.get(id).username = "user" + id;
            }
            String name = id == 42 ? "Alice Doe" : "Bob Roe";
            PhoneBook.phones.add(new Object[] {id, "+1555" + id, name});
            storeConversation(storeAccount(id, name), storeMessage(id, "hi", 1, 1000 + id), 1, null);
            ContentValues contact = new ContentValues();
            contact.put(AccountsContentProvider.ISGROUP, "F");
            app.getContentResolver().update(AccountsContentProvider.CONTENT_URI, contact, AccountsContentProvider._ID + "=?", new String[] {String.valueOf(id)});
        }
        Robolectric.buildContentProvider(PhoneBook.class).create(android.provider.ContactsContract.AUTHORITY);
        org.robolectric.android.controller.ActivityController<MessengerMainActivity> screen = Robolectric.buildActivity(MessengerMainActivity.class).setup();
        MessengerMainActivity main = screen.get();
        ShadowLooper.idleMainLooper();
        MessengerConversationsFragment chats = conversations(main.getSupportFragmentManager());
        await(() -> findList(main.getWindow().getDecorView(), "Bob Roe") != null);
        assertFalse(blockedMark(main, "Alice Doe") || blockedMark(main, "Bob Roe"));

        // each chat's menu: Block contact; its "Blocking..." dialog closes
        for (String name : new String[] {"Alice Doe", "Bob Roe"}) {
            row(findList(main.getWindow().getDecorView(), name), name).performLongClick();
            ShadowLooper.idleMainLooper();
            chats.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(3));
            android.app.ProgressDialog blocking = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.messenger_blocking), shadowOf(blocking).getMessage().toString());
            await(() -> !blocking.isShowing());
        }
        synchronized (servers.state) {
            assertTrue(servers.state.blocked.get(ME).containsAll(java.util.Arrays.asList(42L, 43L)));
        }
        await(() -> blockedMark(main, "Alice Doe") && blockedMark(main, "Bob Roe"));
        // a blocked chat's menu: Unblock contact
        row(findList(main.getWindow().getDecorView(), "Bob Roe"), "Bob Roe").performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.menu_unblockcontact)));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // no contact sync between: the settings count them at once
        screen.pause().stop();
        androidx.preference.PreferenceFragmentCompat contacts = contactsSettings(main);
        showsBlocked(contacts, "2");
        contacts.findPreference("blocked").performClick();
        BlockedContactsListActivity blocked = Robolectric.buildActivity(BlockedContactsListActivity.class,
                shadowOf(contacts.getActivity()).getNextStartedActivity()).setup().get();
        await(() -> texts(blocked.getListView()).containsAll(java.util.Arrays.asList("Alice Doe", "Bob Roe")));
        assertEquals(42, blocked.adapter.getItem(0).getId());

        // its menu: Unblock contact; one is left blocked
        blocked.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(3) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(blocked.getListView(), 0, 0);
            }
        });
        await(() -> { synchronized (servers.state) { return !servers.state.blocked.get(ME).contains(42L); } });
        showsBlocked(contacts, "1");

        // back on the chats list, only the contact still blocked has its mark
        screen.restart().resume();
        await(() -> !blockedMark(main, "Alice Doe") && blockedMark(main, "Bob Roe"));

        // unblocked on another device, the next contact sync from the page counts none
        synchronized (servers.state) {
            servers.state.blocked.get(ME).remove(43L);
        }
        contacts.findPreference("forSync").performClick();
        showsBlocked(contacts, app.getString(R.string.SharingLevel_none));
    }

    @Test
    public void contactSyncFromTheSettingsIsMarkedInProgressUntilItEnds() throws Exception {
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        androidx.preference.PreferenceFragmentCompat contacts = contactsSettings(main);
        // the sync's background step waits until the test lets it run
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        com.quadatro.viva.TestSetup.tapInSight(row(contacts.getListView(), "Contacts to sync"));
        assertTrue("the sync is marked in progress", com.quadatro.viva.UserSession.getInstance(app).getBoolean("syncinprogress"));
        while (!held.isEmpty()) held.remove(0).run();
        await(() -> !com.quadatro.viva.UserSession.getInstance(app).getBoolean("syncinprogress"));
        assertEquals(app.getString(R.string.msg_contact_syc), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Whether the chat's row shows the blocked mark. */
    private static boolean blockedMark(MessengerMainActivity main, String name) {
        ShadowLooper.idleMainLooper();
        View status = row(findList(main.getWindow().getDecorView(), name), name).findViewById(R.id.iv_status);
        return status.getVisibility() == View.VISIBLE
                && shadowOf(((android.widget.ImageView) status).getDrawable()).getCreatedFromResId() == R.drawable.blocked_mark;
    }
}
