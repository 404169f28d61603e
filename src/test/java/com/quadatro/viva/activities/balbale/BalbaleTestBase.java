package com.quadatro.viva.activities.balbale;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.stubs.server.StubServers;
import com.quadatro.viva.stubs.server.WebServer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The stand-in servers on this machine (the app's endpoints pointed at them), trusted by the app's HTTP client, with the feed's posts. */
public abstract class BalbaleTestBase {

    protected Application app;
    protected StubServers servers;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the networks the device reports, with the type names the app's online check reads
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "WIFI");
        }
        servers = new StubServers();
        servers.start();
        System.setProperty("javax.net.ssl.trustStore", WebServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", WebServer.STORE_PASSWORD);
        QuadatroApplication application = (QuadatroApplication) app;
        com.quadatro.viva.TestSetup.awaitEndpointScan();
        // the domain the app's endpoint refresh finds first once the servers are up
        application.primaryDomain = "https://" + servers.web.domain();
        application.host = servers.web.socketHost;
        application.port = servers.web.socketPort;
        // the app's shared HTTP client, built again now that the servers' certificate is trusted
        waitFor(() -> QuadatroApplication.client != null);
        okhttp3.OkHttpClient before = QuadatroApplication.client;
        application.initHttpClient(app);
        waitFor(() -> QuadatroApplication.client != before);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    protected JsonArray posts() {
        return servers.state.records("api/postfeed");
    }

    protected JsonObject addPost(long id, String content, String postedAt) {
        JsonObject by = new JsonObject();
        by.addProperty("Id", 500 + id);
        by.addProperty("AccountName", "author" + id);
        JsonObject post = new JsonObject();
        post.addProperty("Id", id);
        post.add("By", by);
        post.addProperty("Content", content);
        post.addProperty("PostedAt", postedAt);
        post.addProperty("ObjectTypeId", 1);
        post.add("Attachments", new JsonArray());
        post.add("Reactions", new JsonArray());
        JsonArray interactions = new JsonArray();
        for (int type : new int[] {-1, 8, 5}) { // reactions, reposts, comments
            JsonObject interaction = new JsonObject();
            interaction.addProperty("TypeId", type);
            interaction.addProperty("Count", 0);
            interactions.add(interaction);
        }
        post.add("Interactions", interactions);
        synchronized (servers.state) {
            posts().add(post);
        }
        return post;
    }

    /** The words a text view shows: its text, or its hint while it has none. */
    protected static String shownWords(android.widget.TextView view) {
        return String.valueOf(view.getText().length() > 0 ? view.getText() : view.getHint());
    }

    /** Idles the main looper until the condition holds, for at most 10 s of background work. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
