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
import app.cache.ResourceIds;
import app.transaction.filter2.MenuItem2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telsano.merchant.MerchantTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Card activation from the merchant's cards menu: the code step shows only once the code was sent. */
@RunWith(RobolectricTestRunner.class)
public class ActivateCardTest extends MerchantTestBase {

    @Test
    public void sendCodeThenActivateWithTheCode() throws Exception {
        JsonObject card = new JsonObject();
        card.add("AccountPoints", new JsonArray());
        card.getAsJsonArray("AccountPoints").add(new JsonObject());
        JsonObject terminal = new JsonObject();
        terminal.addProperty("StoreName", "Corner shop");
        terminal.addProperty("IsSalesman", false);
        synchronized (servers.state) {
            servers.state.records("api/card").add(card);
            servers.state.records("api/terminalinfo").add(terminal);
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

        ((EditText) screen.findViewById(ResourceIds.etCardNb)).setText("6001234512345678");
        ((EditText) screen.findViewById(ResourceIds.etPhone)).setText("+96170123456");
        screen.findViewById(ResourceIds.btnSendCode).performClick();
        confirm();
        waitFor(() -> screen.findViewById(ResourceIds.btnActivate).isShown());
        assertTrue(screen.findViewById(ResourceIds.etCode).isShown());
        assertFalse(screen.findViewById(ResourceIds.btnSendCode).isShown());

        ((EditText) screen.findViewById(ResourceIds.etCode)).setText("4821");
        screen.findViewById(ResourceIds.btnActivate).performClick();
        waitFor(() -> validated("4821"));
        assertTrue(validated("4821"));
    }

    /** The back office got the typed code as the phone's validation. */
    private boolean validated(String code) {
        synchronized (servers.state) {
            for (JsonElement record : servers.state.records("api/identity")) {
                if (code.equals(String.valueOf(record.getAsJsonObject().has("Property2")
                        ? record.getAsJsonObject().get("Property2").getAsString() : null))) {
                    return true;
                }
            }
        }
        return false;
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
