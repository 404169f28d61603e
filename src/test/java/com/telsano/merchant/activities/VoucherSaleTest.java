package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.database.TicketDao;
import app.merchant.CryptoHelper;
import app.merchant.SessionPrefs;
import app.transaction.filter2.Transaction2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.telsano.merchant.MerchantTestBase;
import com.telsano.merchant.models.CatalogProducts;
import com.telsano.merchant.models.TerminalInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;

/** A voucher sale: the back office takes the sale, confirms it, and the ticket opens and is stored. */
@RunWith(RobolectricTestRunner.class)
public class VoucherSaleTest extends MerchantTestBase {

    private static final String PRODUCT =
            "{\"ProductId\":55,\"ProductName\":\"Voucher 10\",\"ServiceId\":1,\"SalesPrice\":10.0,\"Currency\":\"USD\"}";

    private SaleProductActivity screen;

    @Before
    public void catalogProduct() throws Exception {
        SessionPrefs session = SessionPrefs.getInstance(app);
        session.setUser("shop1");
        session.setEncryptedPassword(CryptoHelper.getInstance().encrypt("secret"));
        session.setTerminalInfo(new Gson().fromJson("{\"Currency\":\"USD\",\"StoreName\":\"Corner shop\"}", TerminalInfo.class));
        synchronized (servers.state) {
            servers.state.records("api/catalog").add(new Gson().fromJson(PRODUCT, JsonObject.class));
        }
        Intent open = new Intent(app, SaleProductActivity.class)
                .putExtra("extraProduct", new Gson().fromJson(PRODUCT, CatalogProducts.class));
        screen = Robolectric.buildActivity(SaleProductActivity.class, open).setup().get();
    }

    private void sell(String quantity, String password) {
        ((EditText) screen.findViewById(R.id.etQty)).setText(quantity);
        screen.findViewById(R.id.radioBtnGetPin).performClick();
        screen.findViewById(R.id.btnConfirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        authorize(screen, password);
    }

    private JsonArray sales() {
        synchronized (servers.state) {
            return servers.state.records("merchant/sales").deepCopy();
        }
    }

    @Test
    public void aSaleOpensItsTicketAndStoresIt() throws Exception {
        sell("2", "secret");
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TicketActivity.class.getName(), next.getComponent().getClassName());

        JsonObject sale = sales().get(0).getAsJsonObject();
        assertEquals(55, sale.getAsJsonArray("ProductsXML").get(0).getAsJsonObject().get("ProductId").getAsLong());
        assertEquals(2, sale.getAsJsonArray("ProductsXML").get(0).getAsJsonObject().get("Quantity").getAsInt());
        String number = sale.get("StoreTransNumber").getAsString();

        assertEquals(number, ((Transaction2) next.getParcelableExtra(TicketActivity.EXTRA_TICKET)).getTransNumber());
        Transaction2 ticket = TicketDao.getByTransNb(app, number);
        assertNotNull(ticket);
        assertEquals("Voucher 10", ticket.getProductName());
        assertEquals(20.0, ticket.getAmount(), 0.001);
        assertEquals(2, ticket.getItems().size());
        assertEquals(Transaction2.TransactionType.E_VOUCHER_VOUCHER.getCode(), ticket.getType());
    }

    @Test
    public void aWrongPasswordSellsNothing() throws Exception {
        sell("1", "wrong");
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(screen.getString(R.string.tlpmerchant_err_invalid_password), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sales().size());
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
    }

    @Test
    public void aSaleWithNoQuantityAsksForIt() {
        shadowOf(screen.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.etQty)).setText("");
        com.quadatro.viva.TestSetup.tap(screen.findViewById(R.id.radioBtnGetPin));
        com.quadatro.viva.TestSetup.tap(screen.findViewById(R.id.btnConfirm));
        shadowOf(screen.getMainLooper()).idle();
        // the sale goes no further, and the quantity field says what is missing
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(screen.getString(R.string.tlpmerchant_err_incomplete_info),
                String.valueOf(((EditText) screen.findViewById(R.id.etQty)).getError()));
    }
}
