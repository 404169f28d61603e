package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;
import app.net.RemoteApiClient;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.ManageCallService;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.eservices.EServicesDatabase;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.stubs.server.ServerState;
import com.quadatro.viva.stubs.server.StubServers;
import com.quadatro.viva.stubs.server.WebServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Run with ServicesTestRunner. Starts the stand-in servers (settings pointed at them) for the wallet and services screens. */
@Config(instrumentedPackages = "retrofit2")
public abstract class ServicesTestBase {

    protected StubServers servers;

    @Before
    public void startServers() throws Exception {
        TestSetup.loadAndroidRetrofit(getClass().getClassLoader());
        // the stores that the app keeps in statics start from this test's fresh preferences
        TestSetup.forgetSessions();
        EServicesDatabase.instance = null;
        servers = new StubServers();
        servers.start();
        // the domains and the socket end point as the start's checks leave them, on this machine
        QuadatroApplication app = (QuadatroApplication) RuntimeEnvironment.getApplication();
        TestSetup.awaitEndpointScan();
        app.primaryDomain = app.secondaryDomain = app.tertiaryDomain = app.quaternaryDomain =
                "https://" + servers.web.domain();
        app.host = servers.web.socketHost;
        app.port = servers.web.socketPort;
        // the networks' type names, which AppUtils.isOnlineNotRoaming reads, as a device has them
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    @After
    public void stopServers() {
        servers.stop();
        // the next test's application opens its own wallets database: its providers start before its @Before
        app.data.WalletsDbHelper.instance = null;
    }

    /** Idles the main looper until the condition holds that the app's own threads bring about. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // the app's clock goes on with the wait, as a device's would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs storage work off the main thread, where Room allows it. */
    protected static <T> T offMain(Callable<T> work) {
        ExecutorService io = Executors.newSingleThreadExecutor();
        try {
            return io.submit(work).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            io.shutdown();
        }
    }

    /** A signed-in user of this device, known to the servers, with an open session. */
    protected ServerState.Account signIn(long id) {
        ServerState.Account me = new ServerState.Account();
        me.id = id;
        me.username = "user" + id;
        me.mobile = "9617000" + id;
        me.displayName = "User " + id;
        synchronized (servers.state) {
            servers.state.accounts.put(me.id, me);
        }
        UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
        session.put("deviceid", "test-device");
        session.put("userid", id);
        session.put("accountid", id);
        session.setLoggedIn(true);
        RemoteApiClient.sessionKey = servers.state.openSession(me, "test-device");
        // what the registration and the login keep: the user's name and number, the session token
        session.put("username", me.username);
        session.put("mobile", me.mobile);
        session.put("authtoken", RemoteApiClient.sessionKey);
        session.put("sessiontoken", RemoteApiClient.sessionKey);
        session.put("token", RemoteApiClient.sessionKey);
        return me;
    }

    /** The service that a screen binds answers with its own binder, as the app's binding would. */
    protected static <T extends Service> void bind(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(type).create().get().onBind(new Intent(app, type));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
    }

    /** A record of that kind on the server, with the fields given as name and value pairs (as text). */
    protected void serveRecord(String kind, Object... fields) {
        JsonObject record = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            record.addProperty((String) fields[i], String.valueOf(fields[i + 1]));
        }
        synchronized (servers.state) {
            servers.state.records(kind).add(record);
        }
    }

    /** The balance that the server keeps for this wallet. */
    protected double walletBalance(long walletId) {
        synchronized (servers.state) {
            for (String kind : servers.state.records.keySet()) {
                if (kind.startsWith("wallets_")) {
                    for (com.google.gson.JsonElement wallet : servers.state.records.get(kind)) {
                        if (wallet.getAsJsonObject().get("Id").getAsLong() == walletId) {
                            return wallet.getAsJsonObject().get("Balance").getAsDouble();
                        }
                    }
                }
            }
        }
        throw new AssertionError("no wallet " + walletId);
    }

    /** One WelvoVex record that reads as an environment, a wallet of the account, its details and its balance of 40. */
    protected void serveWelvoVexWallet(long walletId, double available) {
        JsonObject balance = new JsonObject();
        balance.addProperty("Balance", 40);
        com.google.gson.JsonArray balances = new com.google.gson.JsonArray();
        balances.add(balance);
        JsonObject record = new JsonObject();
        record.addProperty("environmentCode", "LIVE");
        record.addProperty("environmentName", "Live");
        record.addProperty("ENVIRONMENT_CODE", "LIVE");
        record.addProperty("WALLET_ID", walletId);
        record.addProperty("OWNER_STORE_ID", 11);
        record.addProperty("walletId", walletId);
        record.addProperty("walletName", "Live wallet");
        record.addProperty("currency", "USD");
        record.addProperty("AvailableBalance", available);
        record.add("AccountBalance", balances);
        synchronized (servers.state) {
            servers.state.records("api/welvovex").add(record);
        }
    }

    /** A wallet of owner on the server, with the fields of the wallets table that the wallet reload stores. */
    protected JsonObject serverWallet(ServerState.Account owner, String name, double balance) {
        JsonObject wallet = new JsonObject();
        synchronized (servers.state) {
            wallet.addProperty("Id", servers.state.nextId());
            wallet.addProperty("AccountId", owner.id);
            wallet.addProperty("wallet_name", name);
            wallet.addProperty("Currency", "USD");
            wallet.addProperty("excludedModules", "");
            wallet.addProperty("EnvironmentKey", "VIVA");
            wallet.addProperty("Balance", balance);
            servers.state.records("wallets_" + owner.id).add(wallet);
        }
        return wallet;
    }

    /** A wallet of owner on the server, with its row in the wallets table as the wallet reload leaves it. */
    protected long openWallet(ServerState.Account owner, String name, double balance) {
        long id = serverWallet(owner, name, balance).get("Id").getAsLong();
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("wallet_name", name);
        row.put("Currency", "USD");
        row.put("excludedModules", "");
        row.put("EnvironmentKey", "VIVA");
        RuntimeEnvironment.getApplication().getContentResolver().insert(WalletsContentProvider.contentUri, row);
        return id;
    }

    /** The text of the dialog last shown (the progress dialog's is empty). */
    protected static CharSequence message() {
        if (ShadowDialog.getLatestDialog() == null) {
            return null;
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText();
    }

    /** The wallet upgrade's form filled for Rana Haddad and sent (its confirmation dialog then asks). */
    protected static void register(com.quadatro.viva.activities.UpgradeAccountActivity upgrade) {
        upgrade.firstNameField.setText("Rana");
        upgrade.lastNameField.setText("Haddad");
        upgrade.dateField.setText("1990-03-07");
        // encrypted, "secret12" holds the frame's field separator
        upgrade.passwordField.setText("secret12");
        upgrade.retypePasswordField.setText("secret12");
        upgrade.emailField.setText("rana@example.com");
        upgrade.registerButton.performClick();
    }

    /**
     * Opens a page of the stand-in https server as a browser would, trusting its certificate (an
     * earlier test class may have set up the JVM's default TLS context without it); its status.
     */
    protected static int open(String url) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(WebServer.trustStore())) {
            trust.load(in, WebServer.STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection page = (HttpsURLConnection) new URL(url).openConnection();
        page.setSSLSocketFactory(tls.getSocketFactory());
        page.setInstanceFollowRedirects(false);
        return page.getResponseCode();
    }

    /** The main screen, with the services it binds as the app binds them, and none of the screens it started at its start pending. */
    private MessengerMainActivity mainScreen() {
        bind(ManageCallService.class);
        bind(BackgroundMessengerService.class);
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /** The main screen's drawer item, tapped; returns the intent that it started. */
    protected Intent openFromDrawer(int item) {
        bind(ManageCallService.class);
        bind(BackgroundMessengerService.class);
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ExpandableListView menu = main.findViewById(R.id.lv_items);
        int position = Arrays.asList(main.menuIds).indexOf(item);
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The main screen's side menu case with this id (one the first commit's menu arrays don't list), chosen; the intent that it started. */
    protected Intent openMenuCase(int item) {
        MessengerMainActivity main = mainScreen();
        main.menuIds = new Integer[] {item};
        main.handleGroupClick(null, 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The main screen with its side menu's partners page shown (a case the first commit's menu arrays don't list). */
    protected MessengerMainActivity partnersPage() {
        MessengerMainActivity main = mainScreen();
        main.menuIds = new Integer[] {R.id.side_partners};
        ExpandableListView menu = main.findViewById(R.id.lv_items);
        main.handleGroupClick(menu.getExpandableListAdapter().getGroupView(0, false, null, menu), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The partners page, that entry tapped by a finger; the screen it opened. */
    protected <T extends Activity> T openFromPartnersPage(int entry, Class<T> type) {
        MessengerMainActivity main = partnersPage();
        TestSetup.tap(main.findViewById(entry));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The title that the screen's value with this id stands by, and the value. */
    protected static String titled(Activity screen, int value) {
        return titled((TextView) screen.findViewById(value));
    }

    /** The title that a value stands by (its row's first view), and the value. */
    protected static String titled(TextView text) {
        return ((TextView) ((android.view.ViewGroup) text.getParent()).getChildAt(0)).getText() + " " + text.getText();
    }

    /** The screen that the one given started, waited for, of that type; launched. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        assertTrue(await(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }
}
