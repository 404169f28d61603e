package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.preference.PreferenceManager;
import app.merchant.MerchantService;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import app.cache.ResourceIds;
import app.merchant.SessionPrefs;
import com.google.gson.JsonObject;
import com.telsano.merchant.MerchantTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The merchant login behind the side menu: activation, password login, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MerchantLoginTest extends MerchantTestBase {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    private void submit(LoginActivity login, String code, String user, String password) {
        ((EditText) login.findViewById(ResourceIds.InputActivationCode)).setText(code);
        ((EditText) login.findViewById(ResourceIds.input_username)).setText(user);
        ((EditText) login.findViewById(ResourceIds.input_password)).setText(password);
        login.findViewById(ResourceIds.btn_login).performClick();
    }

    @Test
    public void activationLogsInAndOpensTheMainMenu() throws Exception {
        String code = servers.web.routes.merchant.issueActivationCode();
        JsonObject terminal = new JsonObject();
        terminal.addProperty("StoreName", "Corner shop");
        terminal.addProperty("IsSalesman", false);
        synchronized (servers.state) {
            servers.state.records("api/terminalinfo").add(terminal);
        }
        LoginActivity login = open();
        submit(login, code.substring(0, 4) + "-" + code.substring(4), "shop1", "secret");
        ShadowActivity shadow = shadowOf(login);
        waitFor(login::isFinishing);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SessionPrefs session = SessionPrefs.getInstance(app);
        assertTrue(session.isValidated());
        assertTrue(session.isLoggedIn());
        assertEquals("shop1", session.getUser());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> ((GridView) main.findViewById(ResourceIds.grdViewM)).getCount() > 0);
        GridView grid = main.findViewById(ResourceIds.grdViewM);
        assertEquals(5, grid.getCount());
        assertEquals("Corner shop", SessionPrefs.getInstance(app).getTerminalInfo().getStoreName());
    }

    /** Activates the device through the screen, as the first login does. */
    private void activate() throws Exception {
        String code = servers.web.routes.merchant.issueActivationCode();
        LoginActivity login = open();
        submit(login, code, "shop1", "secret");
        waitFor(login::isFinishing);
        assertTrue(SessionPrefs.getInstance(app).isValidated());
    }

    @Test
    public void anActivatedDeviceWithALiveSessionGoesStraightToTheMainMenu() throws Exception {
        activate();
        LoginActivity again = open();
        shadowOf(again.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anActivatedDeviceAsksOnlyThePasswordAndChecksIt() throws Exception {
        activate();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoLogin", false).commit();
        LoginActivity login = open();
        assertEquals(View.GONE, login.findViewById(ResourceIds.LayoutActivationCode).getVisibility());

        ((EditText) login.findViewById(ResourceIds.input_password)).setText("wrong");
        login.findViewById(ResourceIds.btn_login).performClick();
        waitFor(() -> MerchantService.loginThread == null);
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(ResourceIds.input_password)).setText("secret");
        login.findViewById(ResourceIds.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongActivationCodeKeepsTheDeviceUnactivated() throws Exception {
        LoginActivity login = open();
        submit(login, "NOPE-CODE", "shop1", "secret");
        waitFor(() -> MerchantService.loginThread == null);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SessionPrefs.getInstance(app).isValidated());
    }

    @Test
    public void offlineNothingIsSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = open();
        submit(login, servers.web.routes.merchant.issueActivationCode(), "shop1", "secret");
        shadowOf(login.getMainLooper()).idle();
        assertNull(MerchantService.loginThread);
        synchronized (servers.state) {
            assertEquals(0, servers.state.records("merchant/requests").size());
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void theLoginFieldsSayWhatTheyAskFor() {
        LoginActivity login = open();
        assertEquals("Activation code", String.valueOf(((EditText) login.findViewById(ResourceIds.InputActivationCode)).getHint()));
        assertEquals("Username", String.valueOf(((EditText) login.findViewById(ResourceIds.input_username)).getHint()));
        assertEquals("Password", String.valueOf(((EditText) login.findViewById(ResourceIds.input_password)).getHint()));
    }

    @Test
    public void anEmptyFormSendsNothing() {
        LoginActivity login = open();
        login.findViewById(ResourceIds.btn_login).performClick();
        assertNotNull(((TextView) login.findViewById(ResourceIds.input_password)).getError());
        assertNotNull(((TextView) login.findViewById(ResourceIds.InputActivationCode)).getError());
        assertFalse(login.isFinishing());
    }
}
