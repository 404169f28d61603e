package com.quadatro.viva.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.stubs.server.StubServers;
import com.quadatro.viva.stubs.server.WebServer;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start flow against the stand-in servers (trusted over https through the JVM settings), on a
 * device with a Wi-Fi connection and a fresh session.
 */
public abstract class StartFlowTestBase {

    protected static StubServers servers;
    protected Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", WebServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", WebServer.STORE_PASSWORD);
        servers = new StubServers();
        servers.start();
        TestSetup.forgetSessions();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Before
    public void connectedDevice() {
        TestSetup.forgetSessions();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Runs the main looper until the condition holds (the screens' worker threads post their results to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen that from starts; returns its intent. */
    protected static Intent awaitStarted(Activity from, Class<? extends Activity> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing started from " + from.getClass().getSimpleName()
                + "; last message: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The registration form filled as the user does, submitted and confirmed. */
    protected LoginActivity fillForm(String username, String localNumber) {
        UserSession.getInstance(app).setEulaAccepted(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("lb");
        LoginActivity form = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        form.phoneField.setText(localNumber);
        form.usernameField.setText(username);
        form.findViewById(R.id.b_register).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return form;
    }

    /** The intent that LoginActivity starts the verification with, once the server sent the PIN. */
    protected Intent requestPin(String username, String mobile) throws Exception {
        LoginActivity form = fillForm(username, mobile.substring(5));
        return awaitStarted(form, VerificationActivity.class);
    }

    /** Types the PIN of the SMS; returns the intent of the screen after verification. */
    protected Intent verify(String username, String localNumber) throws Exception {
        String mobile = "00961" + localNumber;
        VerificationActivity screen = launch(VerificationActivity.class, requestPin(username, mobile));
        ((EditText) screen.findViewById(R.id.et_pinCode)).setText(servers.lastSms(mobile));
        return awaitStarted(screen, RestorChatActivity.class);
    }

    /** Verification, the restore step skipped, and the profile created with displayName; returns the intent of the first sync. */
    protected Intent createProfile(String username, String localNumber, String displayName) throws Exception {
        RestorChatActivity restore = launch(RestorChatActivity.class, verify(username, localNumber));
        restore.findViewById(R.id.btn_skip).performClick();
        CreationActivity creation = launch(CreationActivity.class, awaitStarted(restore, CreationActivity.class));
        ((EditText) creation.findViewById(R.id.displayname)).setText(displayName);
        creation.findViewById(R.id.b_register).performClick();
        return awaitStarted(creation, InitializingProgressActivity.class);
    }
}
