package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.CryptoHelper;
import app.transaction.filter2.MenuItem2;
import com.google.gson.JsonParser;
import com.telsano.merchant.MerchantTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Card activation from the merchant's cards menu: the code sent to the phone, then the card's holder and balance. */
@RunWith(RobolectricTestRunner.class)
public class ActivateCardTest extends MerchantTestBase {

    @Test
    public void aCardIsActivatedWithTheCodeSentToThePhone() throws Exception {
        synchronized (servers.state) {
            servers.state.records("merchant/cards").add(JsonParser.parseString("{\"CardNumber\":\"6001234512345678\",\"CardExpiration\":\"12/29\","
                    + "\"ClientName\":\"Rita\",\"AccountName\":\"Rita Haddad\",\"Balance\":25,\"Points\":40}"));
            servers.state.records("api/terminalinfo").add(JsonParser.parseString("{\"StoreName\":\"Corner shop\",\"CurrencyId\":\"USD\",\"IsSalesman\":false}"));
        }
        MainActivity main = logIn();
        GridView menu = main.findViewById(ResourceIds.grdViewM);
        tap(menu, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ServicesActivity cards = Robolectric.buildActivity(ServicesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tap(cards.findViewById(ResourceIds.grdViewS), 101);
        waitFor(() -> shadowOf(cards).peekNextStartedActivity() != null);
        Intent open = shadowOf(cards).getNextStartedActivity();
        assertEquals(ActivateCardActivity.class.getName(), open.getComponent().getClassName());
        ActivateCardActivity screen = Robolectric.buildActivity(ActivateCardActivity.class, open).setup().get();
        assertFalse(screen.findViewById(ResourceIds.btnActivate).isShown());

        // the card's number, read by the scan that a finger on the scan image starts
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { }
        com.quadatro.viva.TestSetup.tap(screen.findViewById(ResourceIds.imgScan));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(49374, scan.requestCode);
        Intent read = new Intent().putExtra("SCAN_RESULT", "https://card?c=" + CryptoHelper.getInstance().encrypt("6001234512345678"));
        shadowOf(screen).receiveResult(scan.intent, android.app.Activity.RESULT_OK, read);
        assertEquals("6001234512345678", ((EditText) screen.findViewById(ResourceIds.etCardNb)).getText().toString());
        ((EditText) screen.findViewById(ResourceIds.etPhone)).setText("+96170123456");
        screen.findViewById(ResourceIds.btnSendCode).performClick();
        confirm();
        waitFor(() -> screen.findViewById(ResourceIds.btnActivate).isShown());
        assertTrue(screen.findViewById(ResourceIds.etCode).isShown());
        assertFalse(screen.findViewById(ResourceIds.btnSendCode).isShown());

        // a code other than the one sent to the phone is refused
        String sent = servers.lastSms("+96170123456");
        ((EditText) screen.findViewById(ResourceIds.etCode)).setText(sent.equals("0000") ? "1111" : "0000");
        screen.findViewById(ResourceIds.btnActivate).performClick();
        waitFor(() -> message().equals("Invalid verification code"));
        assertEquals("Invalid verification code", message());
        ((EditText) screen.findViewById(ResourceIds.etCode)).setText(sent);
        screen.findViewById(ResourceIds.btnActivate).performClick();
        String activated = screen.getString(MerchantStrings.tlpmerchant_msg_card_activated_successfully);
        waitFor(() -> message().equals(activated));
        confirm();
        // the card's holder and balance
        assertTrue(message(), message().contains("Rita Haddad") && message().contains("25.00 USD"));
    }

    /** The text of the dialog last shown. */
    private static String message() {
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static void tap(GridView grid, int itemId) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MenuItem2) grid.getItemAtPosition(i)).getId() == itemId) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
