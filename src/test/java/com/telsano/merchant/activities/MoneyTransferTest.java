package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.cache.ResourceIds;
import com.quadatro.viva.R;
import app.merchant.CryptoHelper;
import app.merchant.SessionPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telsano.merchant.MerchantTestBase;
import com.telsano.merchant.models.TerminalInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import app.cache.MerchantStrings;

/** A merchant-to-merchant transfer: confirmed, authorised by the merchant's password, sent to the back office. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest extends MerchantTestBase {

    private MoneyTransferActivity screen;

    @Before
    public void loggedIn() throws Exception {
        SessionPrefs session = SessionPrefs.getInstance(app);
        session.setUser("shop1");
        session.setEncryptedPassword(CryptoHelper.getInstance().encrypt("secret"));
        session.setTerminalInfo(new Gson().fromJson("{\"Currency\":\"USD\",\"StoreID\":7}", TerminalInfo.class));
        synchronized (servers.state) {
            servers.state.records("api/terminalinfo").add(new Gson().fromJson("{\"StoreID\":7,\"StoreName\":\"Corner shop\",\"StoreBalance\":1834.6}", JsonObject.class));
        }
        screen = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
    }

    /** Fills the form, confirms and answers the password screen that the transfer opens. */
    private void transfer(String phone, String amount, String password) {
        ((EditText) screen.findViewById(R.id.phoneInput)).setText(phone);
        ((EditText) screen.findViewById(R.id.amountInput)).setText(amount);
        screen.findViewById(R.id.transferButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();

        authorize(screen, password);
    }

    private JsonArray sent() {
        synchronized (servers.state) {
            return servers.state.records("api/m2mtransfer").deepCopy();
        }
    }

    @Test
    public void aConfirmedTransferReachesTheBackOffice() throws Exception {
        transfer("03123456", "25", "secret");
        waitFor(() -> sent().size() > 0);

        JsonObject transfer = sent().get(0).getAsJsonObject();
        assertEquals("009613123456", transfer.get("MobileNumber").getAsString());
        assertEquals(25.0, transfer.get("Amount").getAsDouble(), 0.001);
        waitFor(() -> ((EditText) screen.findViewById(R.id.phoneInput)).getText().length() == 0);
        assertEquals("", ((EditText) screen.findViewById(R.id.amountInput)).getText().toString());
    }

    @Test
    public void aTransferIsTakenFromTheStoreBalance() throws Exception {
        shadowOf(screen).clickMenuItem(ResourceIds.action_refresh);
        authorize(screen, "secret");
        TextView balance = screen.findViewById(R.id.storeBalanceText);
        waitFor(() -> balance.getText().toString().startsWith("USD"));
        assertEquals("USD 1,834.6", balance.getText().toString());

        transfer("03123456", "34.6", "secret");
        waitFor(() -> balance.getText().toString().equals("USD 1,800"));
        assertEquals("USD 1,800", balance.getText().toString());
    }

    @Test
    public void aWrongPasswordSendsNoTransfer() throws Exception {
        transfer("03123456", "25", "wrong");
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(screen.getString(MerchantStrings.tlpmerchant_err_invalid_password), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent().size());
    }

    @Test
    public void anInvalidFormAsksNothing() {
        screen.findViewById(R.id.transferButton).performClick();
        assertTrue(((EditText) screen.findViewById(R.id.phoneInput)).getError() != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
