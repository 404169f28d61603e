package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.cache.ResourceIds;
import app.transaction.filter2.MenuItem2;
import app.transaction.filter2.Transaction2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.merchant.MerchantTestBase;
import com.telsano.merchant.models.StoreReportPayment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The merchant's payments from the main menu: a card payment, a payment request's code, a salesman's payments. */
@RunWith(RobolectricTestRunner.class)
public class MerchantPaymentsTest extends MerchantTestBase {

    /** The back office's terminal, activated and logged in through the login screen; the main menu it opens. */
    private MainActivity loggedIn(boolean salesman) throws Exception {
        synchronized (servers.state) {
            servers.state.records("api/terminalinfo").add(JsonParser.parseString("{\"StoreName\":\"Corner shop\",\"StoreID\":7,"
                    + "\"VendorID\":31,\"Currency\":\"USD\",\"CurrencyId\":\"USD\",\"IsSalesman\":" + salesman + "}"));
        }
        String code = servers.web.routes.merchant.issueActivationCode();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(ResourceIds.InputActivationCode)).setText(code);
        ((EditText) login.findViewById(ResourceIds.input_username)).setText("shop1");
        ((EditText) login.findViewById(ResourceIds.input_password)).setText("secret");
        login.findViewById(ResourceIds.btn_login).performClick();
        waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> ((GridView) main.findViewById(ResourceIds.grdViewM)).getCount() > 0);
        return main;
    }

    /** Taps the grid's tile of that menu id; returns the screen it opened, started. */
    private static <T extends Activity> T tap(Activity screen, int gridId, int itemId, Class<T> opened) throws Exception {
        GridView grid = screen.findViewById(gridId);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MenuItem2) grid.getItemAtPosition(i)).getId() == itemId) {
                grid.performItemClick(null, i, i);
            }
        }
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(opened, next).setup().get();
    }

    @Test
    public void aCardPaymentIsPreviewedWithItsFeesAndConfirmedToItsTicket() throws Exception {
        synchronized (servers.state) {
            servers.state.records("merchant/cards").add(JsonParser.parseString("{\"CardNumber\":\"6011000011112222\","
                    + "\"CardExpiration\":\"12/29\",\"ClientName\":\"Rita\",\"AccountName\":\"Rita points\",\"Points\":40,\"DiscountRate\":10}"));
        }
        ServicesActivity cards = tap(loggedIn(false), ResourceIds.grdViewM, 0, ServicesActivity.class);
        PaymentActivity payment = tap(cards, ResourceIds.grdViewS, 100, PaymentActivity.class);
        ((EditText) payment.findViewById(ResourceIds.etCardNb)).setText("6011000011112222");
        ((EditText) payment.findViewById(ResourceIds.etAmount)).setText("200");
        payment.findViewById(ResourceIds.btnGenerate).performClick();

        // 200 less the card's 10% (20) plus the 1.5% fee (3)
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("3.00 USD", ((TextView) preview.findViewById(ResourceIds.txtTransFees)).getText().toString());
        assertEquals("183.00 USD", ((TextView) preview.findViewById(ResourceIds.txtTransTotal)).getText().toString());

        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent ticket = shadowOf(payment).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(183.0, ((Transaction2) ticket.getParcelableExtra(TicketActivity.EXTRA_TICKET)).getAmount(), 0.001);
        synchronized (servers.state) {
            assertEquals(223, servers.state.records("merchant/cards").get(0).getAsJsonObject().get("Points").getAsInt());
        }
    }

    @Test
    public void aPaymentRequestShowsTheCodeTheBackOfficeGaveForItsAmount() throws Exception {
        ServicesActivity payments = tap(loggedIn(false), ResourceIds.grdViewM, 6, ServicesActivity.class);
        RequestPaymentActivity request = tap(payments, ResourceIds.grdViewS, 108, RequestPaymentActivity.class);
        // the screens started before, which the application's list of started screens still holds
        while (shadowOf(request).getNextStartedActivityForResult() != null) {
            continue;
        }
        ((EditText) request.findViewById(ResourceIds.etAmount)).setText("150");
        request.findViewById(ResourceIds.btnGenerate).performClick();

        waitFor(() -> shadowOf(request).peekNextStartedActivityForResult() != null);
        Intent step2 = shadowOf(request).getNextStartedActivityForResult().intent;
        assertEquals(RequestPaymentActivityStep2.class.getName(), step2.getComponent().getClassName());
        JsonObject code;
        synchronized (servers.state) {
            code = servers.state.records("merchant/paymentcodes").get(0).getAsJsonObject();
        }
        assertEquals(150.0, code.get("Amount").getAsDouble(), 0.001);
        assertEquals(code.get("PaymentCode").getAsString(), step2.getStringExtra("QRCode"));
        RequestPaymentActivityStep2 shown = Robolectric.buildActivity(RequestPaymentActivityStep2.class, step2).setup().get();
        assertNotNull(((ImageView) shown.findViewById(ResourceIds.imgQrCode)).getDrawable());
    }

    @Test
    public void aSalesmansScannedCodeIsListedInHisPayments() throws Exception {
        synchronized (servers.state) {
            servers.state.records("merchant/paymentcodes").add(JsonParser.parseString(
                    "{\"PaymentCode\":\"c0de-77\",\"Amount\":75.5,\"ServiceID\":\"-1\",\"Store\":\"Bakery\"}"));
        }
        MainActivity main = loggedIn(true);
        ScanQRPaymentCodeActivity scan = tap(main, ResourceIds.grdViewM, 7, ScanQRPaymentCodeActivity.class);
        ((EditText) scan.findViewById(ResourceIds.et_qr_code)).setText("c0de-77");
        scan.findViewById(ResourceIds.btnConfirm).performClick();
        waitFor(() -> ((EditText) scan.findViewById(ResourceIds.et_qr_code)).getText().length() == 0);

        ReportPaymentActivity report = tap(main, ResourceIds.grdViewM, 8, ReportPaymentActivity.class);
        waitFor(() -> report.payments.size() > 0);
        assertEquals(1, report.payments.size());
        StoreReportPayment row = (StoreReportPayment) report.payments.get(0);
        assertEquals("Bakery", row.getFromStore());
        assertEquals("Pending", row.getStatus());
        assertTrue(((TextView) report.findViewById(ResourceIds.tvTotalPrice)).getText().toString().startsWith("75.50"));
        synchronized (servers.state) {
            JsonArray payments = servers.state.records("merchant/payments");
            assertEquals("shop1", payments.get(0).getAsJsonObject().get("VendorName").getAsString());
        }
    }
}
