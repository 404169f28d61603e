package com.telsano.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import app.cache.ResourceIds;
import com.telsano.merchant.activities.LocalUserAuthenticationActivity;
import com.telsano.merchant.activities.LoginActivity;
import com.telsano.merchant.activities.MainActivity;
import org.robolectric.Robolectric;

import android.app.Application;
import android.os.Looper;
import app.merchant.ApiEndpoints;
import app.merchant.SessionPrefs;
import com.quadatro.viva.stubs.server.StubServers;
import com.quadatro.viva.stubs.server.WebServer;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The merchant module against the stand-in servers, trusted over https, with a fresh session. */
public abstract class MerchantTestBase {

    protected StubServers servers;
    protected Application app;

    @Before
    public void startServers() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", WebServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", WebServer.STORE_PASSWORD);
        Field instance = SessionPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        servers = new StubServers();
        servers.start();
        ApiEndpoints.setDefaultAccount(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** Answers the password screen that the merchant screen opened for its result, as the user would. */
    protected static void authorize(Activity screen, String password) {
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LocalUserAuthenticationActivity.class.getName(), asked.getComponent().getClassName());
        LocalUserAuthenticationActivity auth = Robolectric.buildActivity(LocalUserAuthenticationActivity.class, asked).setup().get();
        ((EditText) auth.findViewById(ResourceIds.input_password)).setText(password);
        auth.findViewById(ResourceIds.btnContinue).performClick();
        shadowOf(screen).receiveResult(asked, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    /**
     * The back office's terminal (its terminalinfo record stored by the test), activated and logged
     * in through the login screen; the main menu it opens, with its tiles loaded.
     */
    protected MainActivity logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(ResourceIds.InputActivationCode)).setText(servers.web.routes.merchant.issueActivationCode());
        ((EditText) login.findViewById(ResourceIds.input_username)).setText("shop1");
        ((EditText) login.findViewById(ResourceIds.input_password)).setText("secret");
        login.findViewById(ResourceIds.btn_login).performClick();
        waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> ((GridView) main.findViewById(ResourceIds.grdViewM)).getCount() > 0);
        return main;
    }

    /** Runs the main looper until the condition holds (the code's worker threads post their results to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
