package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.EventSyncHelper;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.R;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.database.VivaEventsContentProvider;
import com.quadatro.viva.stubs.server.ServerState;
import com.quadatro.viva.stubs.server.WebServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ?COMMAND_ID= requests of the group screens (G) and of the event sync (VIVA_EVENT with
 * RECEIVED), against the stand-in servers: Bob (42) and Carol (43) are other accounts there.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebCommandsTest extends MessengerTestBase {

    private static final long GROUP = 77;
    private SSLSocketFactory defaultTls;

    @Before
    public void startServersWithBobAndCarol() throws Exception {
        trustWebServer();
        // the app's connections (its screens' HttpURLConnections, its shared HTTP client) trust the
        // servers' certificate, whatever TLS set-up an earlier test class left in this JVM
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(WebServer.trustStore())) {
            trust.load(in, WebServer.STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trustManagers.getTrustManagers(), null);
        defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        QuadatroApplication.client = new OkHttpClient.Builder()
                .sslSocketFactory(tls.getSocketFactory(), (X509TrustManager) trustManagers.getTrustManagers()[0]).build();
        startServers(42, 43);
        ((QuadatroApplication) app).primaryDomain = "https://" + servers.web.domain();
        // the id that the invitation and event requests send as CLIENT_ID
        app.getSharedPreferences(sessionPrefs(), Context.MODE_PRIVATE).edit().putString("clientid", String.valueOf(ME)).commit();
        synchronized (servers.state) {
            servers.state.accounts.get(ME).mobile = "15550001000";
            for (long id : new long[] {42, 43}) {
                ServerState.Account account = servers.state.accounts.get(id);
                account.username = id == 42 ? "bob" : "carol";
                account.mobile = "155500000" + id;
            }
        }
    }

    @After
    public void restoreTls() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
    }

    /** A group on the server (its first member the owner), and an invitation to it for invitee from 42. */
    private void serverGroup(long invitee, Long... members) {
        JsonObject invitation = new JsonObject();
        invitation.addProperty("Id", GROUP);
        invitation.addProperty("Type", 25);
        invitation.addProperty("From", 42);
        invitation.addProperty("Status", 1);
        synchronized (servers.state) {
            servers.state.groups.put(GROUP, new LinkedHashSet<>(Arrays.asList(members)));
            servers.state.records("Invitations_" + invitee).add(invitation);
        }
    }

    /** Each row of a members list as "name status". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_contact_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_second_text)).getText());
        }
        return out;
    }

    @Test
    public void theGroupMembersScreenListsTheJoinedAndTheInvitedMembers() throws Exception {
        serverGroup(43, ME, 42L);
        storeAccount(42, "Bob");
        GroupMembersActivity activity = Robolectric.buildActivity(GroupMembersActivity.class,
                new Intent(app, GroupMembersActivity.class).putExtra("_id", GROUP)).setup().get();
        await(() -> activity.adapter != null);
        assertEquals(Arrays.asList("15550001000 Joined", "Bob Joined", "15550000043 Pending"), rows(activity.listView));
    }

    @Test
    public void acceptingAGroupInvitationJoinsTheGroupAndStoresItsOwner() throws Exception {
        serverGroup(ME, 43L, 42L);
        ContentValues invitation = new ContentValues();
        invitation.put("account_id", 42);
        invitation.put("invitation_type", 25);
        invitation.put("direction", 1);
        invitation.put("status", 1);
        invitation.put("invitation_id", GROUP);
        invitation.put("invitation_body", GROUP + "|Hikers|come along|2026-01-01 10:00:000|F");
        invitation.put("invitation_date", System.currentTimeMillis());
        app.getContentResolver().insert(InvitationsContentProvider.contentUri, invitation);
        GroupInvitationActivity activity = Robolectric.buildActivity(GroupInvitationActivity.class).setup().get();
        activity.listView.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView members = dialog.findViewById(R.id.memberslist);
        await(() -> members.getAdapter() != null);
        assertEquals(Arrays.asList("15550000043 Joined", "15550000042 Joined", "15550001000 Pending"), rows(members));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GroupsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        await(() -> {
            try (Cursor c = app.getContentResolver().query(AccountsContentProvider.CONTENT_URI, new String[] {"quadatro_id"},
                    "_id = " + GROUP + " AND isgroup = 'T'", null, null)) {
                return c.moveToFirst() && c.getLong(0) == 43;
            }
        });
        synchronized (servers.state) {
            assertTrue(servers.state.groups.get(GROUP).contains(ME));
        }
    }

    @Test
    public void theEventSyncStoresTheNewEventsAndReportsThemReceived() throws Exception {
        JsonObject event = new JsonObject();
        event.addProperty("EVENT_ID", 501);
        event.addProperty("EVENT_NAME", "City run");
        event.addProperty("EVENT_DESCRIPTION", "10 km through the old town");
        event.addProperty("STATUS", "A");
        event.add("EVENT_ATTACHMENT", new JsonArray());
        synchronized (servers.state) {
            servers.state.records("api/event").add(event);
        }
        // as the first sync ends (InitializingProgressActivity.openMessenger)
        EventSyncHelper.sendReceivedEvents(app, true, null);
        await(() -> {
            synchronized (servers.state) {
                return servers.state.records("event_received").size() == 1;
            }
        });
        synchronized (servers.state) {
            JsonObject received = servers.state.records("event_received").get(0).getAsJsonObject();
            assertEquals(ME, received.get("CLIENT_ID").getAsLong());
            assertEquals(501, received.get("EVENT_ID").getAsLong());
        }
        try (Cursor c = app.getContentResolver().query(VivaEventsContentProvider.contentUri, new String[] {"name"}, "_id = 501", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("City run", c.getString(0));
        }
    }
}
