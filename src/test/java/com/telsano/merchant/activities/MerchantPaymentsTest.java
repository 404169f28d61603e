package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import com.quadatro.viva.activities.messenger.MessengerTestBase;
import com.telsano.merchant.MerchantTestBase;
import com.telsano.merchant.models.ReportLastTransaction;
import com.telsano.merchant.models.StoreReportPayment;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The merchant's sales and payments from the main menu: card payments, payment codes, the voucher catalog, the reports. */
@RunWith(RobolectricTestRunner.class)
public class MerchantPaymentsTest extends MerchantTestBase {

    /** The back office's terminal, activated and logged in through the login screen; the main menu it opens. */
    private MainActivity loggedIn(boolean salesman) throws Exception {
        synchronized (servers.state) {
            servers.state.records("api/terminalinfo").add(JsonParser.parseString("{\"StoreName\":\"Corner shop\",\"StoreID\":7,"
                    + "\"VendorID\":31,\"Currency\":\"USD\",\"CurrencyId\":\"USD\",\"StoreBalance\":100,\"IsSalesman\":" + salesman + "}"));
        }
        return logIn();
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

    /** The text of the dialog last shown. */
    private static String message() {
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Rita's card, with 40 points and a 10% discount; the card services of the main menu. */
    private ServicesActivity cardServices(MainActivity main) throws Exception {
        synchronized (servers.state) {
            servers.state.records("merchant/cards").add(JsonParser.parseString("{\"CardNumber\":\"6011000011112222\","
                    + "\"CardExpiration\":\"12/29\",\"ClientName\":\"Rita\",\"AccountName\":\"Rita points\",\"Points\":40,\"DiscountRate\":10}"));
        }
        return tap(main, ResourceIds.grdViewM, 0, ServicesActivity.class);
    }

    @Test
    public void aCardPaymentIsPreviewedWithItsFeesAndConfirmedToItsTicket() throws Exception {
        ServicesActivity cards = cardServices(loggedIn(false));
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
        Transaction2 paid = ticket.getParcelableExtra(TicketActivity.EXTRA_TICKET);
        assertEquals(183.0, paid.getAmount(), 0.001);
        assertEquals("USD", paid.getCurrency());
        assertTrue(paid.getCellNb().startsWith("************2222"));
        synchronized (servers.state) {
            assertEquals(223, servers.state.records("merchant/cards").get(0).getAsJsonObject().get("Points").getAsInt());
        }
        // its ticket: the points earned, a point a unit of the total
        TicketActivity shown = Robolectric.buildActivity(TicketActivity.class, ticket).setup().get();
        assertEquals(Arrays.asList("Earned points", "183.0"), MessengerTestBase.texts(shown.findViewById(ResourceIds.layoutPointsAmount)));
        // the card's balance screen reads the points the payment earned
        BalanceActivity balance = tap(cards, ResourceIds.grdViewS, 102, BalanceActivity.class);
        ((EditText) balance.findViewById(ResourceIds.etCardNb)).setText("6011000011112222");
        balance.findViewById(ResourceIds.btnCheckBalance).performClick();
        waitFor(() -> message().contains("Rita points"));
        assertTrue(message(), message().contains("Rita points") && message().contains("223.00 USD"));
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
    @Config(qualifiers = "de-rDE")
    public void aPaymentRequestTypedInGermanKeepsItsThousands() throws Exception {
        ServicesActivity payments = tap(loggedIn(false), ResourceIds.grdViewM, 6, ServicesActivity.class);
        RequestPaymentActivity request = tap(payments, ResourceIds.grdViewS, 108, RequestPaymentActivity.class);
        while (shadowOf(request).getNextStartedActivityForResult() != null) {
            continue;
        }
        EditText amount = request.findViewById(ResourceIds.etAmount);
        for (char digit : "15000".toCharArray()) {
            amount.append(String.valueOf(digit));
        }
        assertEquals("15.000", amount.getText().toString());
        request.findViewById(ResourceIds.btnGenerate).performClick();

        waitFor(() -> shadowOf(request).peekNextStartedActivityForResult() != null);
        synchronized (servers.state) {
            assertEquals(15000.0, servers.state.records("merchant/paymentcodes").get(0).getAsJsonObject().get("Amount").getAsDouble(), 0.001);
        }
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

    /** The back office's voucher catalog: two categories and a product of each. */
    private void catalog() {
        synchronized (servers.state) {
            for (String item : new String[] {"{\"CategoryID\":3,\"CategoryName\":\"Mobile\"}", "{\"CategoryID\":4,\"CategoryName\":\"Games\"}",
                    "{\"ProductId\":55,\"ProductName\":\"Voucher 10\",\"CategoryId\":3,\"ProviderId\":9,\"ProviderName\":\"Telco\",\"ServiceId\":1,\"SalesPrice\":10.0,\"Currency\":\"USD\"}",
                    "{\"ProductId\":56,\"ProductName\":\"Game card\",\"CategoryId\":4,\"ServiceId\":1,\"SalesPrice\":25.0,\"Currency\":\"USD\"}"}) {
                servers.state.records("api/catalog").add(JsonParser.parseString(item));
            }
        }
    }

    /** The vouchers tile, its e-voucher service, the categories and the products of the first. */
    private CatalogProductsActivity openCategory(MainActivity main) throws Exception {
        ServicesActivity vouchers = tap(main, ResourceIds.grdViewM, 1, ServicesActivity.class);
        CatalogProvidersActivity categories = tap(vouchers, ResourceIds.grdViewS, 1, CatalogProvidersActivity.class);
        GridView grid = categories.findViewById(ResourceIds.grdViewCPV);
        waitFor(() -> grid.getCount() == 2);
        assertEquals(2, grid.getCount());
        assertEquals("Mobile", ((com.telsano.merchant.models.CatalogProviders) grid.getItemAtPosition(0)).getCategoryName());
        grid.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(categories).peekNextStartedActivity() != null);
        CatalogProductsActivity products = Robolectric.buildActivity(CatalogProductsActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        waitFor(() -> ((GridView) products.findViewById(ResourceIds.grdViewCPD)).getCount() > 0);
        return products;
    }

    @Test
    public void theCatalogListsItsCategoriesThenTheProductsOfOne() throws Exception {
        catalog();
        synchronized (servers.state) {
            servers.state.records("api/catalog").add(JsonParser.parseString("{\"ProductId\":57,\"ProductName\":\"Voucher 20\","
                    + "\"CategoryId\":3,\"ProviderId\":9,\"ServiceId\":1,\"SalesPrice\":20.0,\"Currency\":\"USD\"}"));
        }
        CatalogProductsActivity products = openCategory(loggedIn(false));
        GridView grid = products.findViewById(ResourceIds.grdViewCPD);
        assertEquals(2, grid.getCount());
        assertEquals("Voucher 10", ((com.telsano.merchant.models.CatalogProducts) grid.getItemAtPosition(0)).getProductName());
        // the products side by side on the screen
        shadowOf(products.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        assertTrue(grid.getChildAt(1).getTop() == grid.getChildAt(0).getTop() && grid.getChildAt(1).getLeft() >= grid.getChildAt(0).getRight());
    }

    /** Three vouchers of the first product sold, as the sale screen confirms them; the ticket screen it opens. */
    private Intent sellThree(MainActivity main) throws Exception {
        CatalogProductsActivity products = openCategory(main);
        ((GridView) products.findViewById(ResourceIds.grdViewCPD)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(products).peekNextStartedActivity() != null);
        SaleProductActivity sale = Robolectric.buildActivity(SaleProductActivity.class, shadowOf(products).getNextStartedActivity()).setup().get();
        while (shadowOf(sale).getNextStartedActivityForResult() != null) {
            continue;
        }
        ((EditText) sale.findViewById(com.quadatro.viva.R.id.etQty)).setText("3");
        sale.findViewById(com.quadatro.viva.R.id.radioBtnGetPin).performClick();
        sale.findViewById(com.quadatro.viva.R.id.btnConfirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(sale.getMainLooper()).idle();
        authorize(sale, "secret");
        waitFor(() -> shadowOf(sale).peekNextStartedActivityForResult() != null);
        return shadowOf(sale).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theSaleTicketShowsEachAmountByItsTitle() throws Exception {
        catalog();
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, sellThree(loggedIn(false))).setup().get();
        // no fees were taken: their row is hidden, title and all
        assertEquals(View.GONE, ticket.findViewById(ResourceIds.layoutTransFees).getVisibility());
        assertEquals(Arrays.asList("Total amount", "30.00 USD"), MessengerTestBase.texts(ticket.findViewById(ResourceIds.layoutTransTotal)));
        assertEquals(Arrays.asList("Quantity", "3"), MessengerTestBase.texts(ticket.findViewById(ResourceIds.layoutQty)));
        // each voucher with its PIN
        ViewGroup items = ticket.findViewById(ResourceIds.layoutItems);
        assertEquals(3, items.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((TextView) items.getChildAt(i).findViewById(ResourceIds.txtPinCode)).getText().toString().matches("\\d{8}"));
        }
    }

    @Test
    public void theLastTicketShowsTheCurrencyOfItsSale() throws Exception {
        catalog();
        MainActivity main = loggedIn(false);
        sellThree(main);
        ServicesActivity reports = tap(main, ResourceIds.grdViewM, 5, ServicesActivity.class);
        TicketActivity last = tap(reports, ResourceIds.grdViewS, 110, TicketActivity.class);
        assertEquals("30.00 USD", last.transTotalText.getText().toString());
    }

    @Test
    public void theStockOutReportCountsTheUnitsSold() throws Exception {
        catalog();
        MainActivity main = loggedIn(false);
        sellThree(main);

        ServicesActivity reports = tap(main, ResourceIds.grdViewM, 5, ServicesActivity.class);
        StockOutReportActivity stockOut = tap(reports, ResourceIds.grdViewS, 107, StockOutReportActivity.class);
        waitFor(() -> stockOut.stockOuts.size() > 0);
        assertEquals(1, stockOut.stockOuts.size());
        assertEquals("Voucher 10", stockOut.stockOuts.get(0).ProductName);
        assertEquals(3, stockOut.stockOuts.get(0).ProductQuantity);
        assertEquals(30.0, stockOut.stockOuts.get(0).Total, 0.001);
        // its row: provider, product, quantity, discount, price and total side by side
        assertEquals(Arrays.asList("Telco", "Voucher 10", "3", "0.0 %", "10.00 USD", "30.00 USD"), MessengerTestBase.texts(
                ((ViewGroup) stockOut.findViewById(ResourceIds.rv)).getChildAt(0).findViewById(ResourceIds.layoutParent)));
    }

    @Test
    public void aVoidedSaleLeavesTheStockOutReportAndHeadsTheLastTransactions() throws Exception {
        catalog();
        MainActivity main = loggedIn(false);
        Transaction2 sold = sellThree(main).getParcelableExtra(TicketActivity.EXTRA_TICKET);
        CancelTransActivity cancel = tap(cardServices(main), ResourceIds.grdViewS, 103, CancelTransActivity.class);
        // the screens started before, which the application's list of started screens still holds
        while (shadowOf(cancel).getNextStartedActivity() != null) {
            continue;
        }
        ((EditText) cancel.findViewById(ResourceIds.etTransNb)).setText(sold.getTransNumber());
        cancel.findViewById(ResourceIds.btnConfirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("30.00 USD", ((TextView) preview.findViewById(ResourceIds.txtAmount)).getText().toString());
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(cancel).peekNextStartedActivity() != null);
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, shadowOf(cancel).getNextStartedActivity()).setup().get();
        assertEquals(30.0, ticket.transaction.getAmount(), 0.001);
        // the void's ticket: its own number, then the sale's by a title of its own
        assertEquals(Arrays.asList("Transaction number", ticket.transaction.getTransNumber()), MessengerTestBase.texts(ticket.findViewById(ResourceIds.layoutTransNb)));
        java.util.List<String> voided = MessengerTestBase.texts(ticket.findViewById(ResourceIds.layoutProduct));
        assertEquals("Voided transaction number", voided.get(0));
        assertTrue(voided.get(1), voided.get(1).endsWith(sold.getTransNumber()));
        // the voucher sale was paid with no card: the card number row is hidden, title and all
        assertEquals(View.GONE, ticket.findViewById(ResourceIds.layoutCellNb).getVisibility());

        ServicesActivity reports = tap(main, ResourceIds.grdViewM, 5, ServicesActivity.class);
        StockOutReportActivity stockOut = tap(reports, ResourceIds.grdViewS, 107, StockOutReportActivity.class);
        waitFor(() -> stockOut.findViewById(ResourceIds.tvNoDataFound).getVisibility() == android.view.View.VISIBLE);
        assertEquals(0, stockOut.stockOuts.size());

        // the last transactions: the void, then the sale
        ReportLastTransactionActivity last = tap(reports, ResourceIds.grdViewS, 109, ReportLastTransactionActivity.class);
        waitFor(() -> last.transactions.size() > 0);
        assertEquals(2, last.transactions.size());
        assertEquals("Void of Voucher 10", ((ReportLastTransaction) last.transactions.get(0)).getProductName());
        assertEquals("Voucher 10", ((ReportLastTransaction) last.transactions.get(1)).getProductName());
        assertTrue(sold.getTransNumber().endsWith(((ReportLastTransaction) last.transactions.get(1)).getSerialNumber()));
    }

    @Test
    public void theStatementListsTheSalesMade() throws Exception {
        catalog();
        MainActivity main = loggedIn(false);
        Transaction2 sold = sellThree(main).getParcelableExtra(TicketActivity.EXTRA_TICKET);
        ServicesActivity reports = tap(main, ResourceIds.grdViewM, 5, ServicesActivity.class);
        StatementsReportActivity statement = tap(reports, ResourceIds.grdViewS, 106, StatementsReportActivity.class);
        waitFor(() -> statement.transactions.size() > 0);
        // the balance brought forward, then the sale
        assertEquals(2, statement.transactions.size());
        assertEquals(sold.getTransNumber(), statement.transactions.get(1).TransactionNumber);
        assertEquals("Voucher 10", statement.transactions.get(1).Description);
        assertEquals(30.0, statement.transactions.get(1).getCredit(), 0.001);
        // the sale's row: its date, number, debit, credit and balance side by side
        ViewGroup row = ((ViewGroup) statement.findViewById(ResourceIds.rv)).getChildAt(1).findViewById(ResourceIds.layoutParent);
        assertEquals(Arrays.asList(sold.getTransNumber(), "0.00 USD", "30.00 USD", "30.00 USD"), MessengerTestBase.texts(row).subList(1, 5));
        // the balance brought forward has no number of its own
        ViewGroup first = ((ViewGroup) statement.findViewById(ResourceIds.rv)).getChildAt(0).findViewById(ResourceIds.layoutParent);
        assertEquals(Arrays.asList("", "0.00 USD", "0.00 USD", "0.00 USD"), MessengerTestBase.texts(first).subList(1, 5));
    }

    @Test
    public void aMoneyTransferIsADebitOfTheStatement() throws Exception {
        MainActivity main = loggedIn(false);
        MoneyTransferActivity transfer = tap(main, ResourceIds.grdViewM, 9, MoneyTransferActivity.class);
        ((EditText) transfer.findViewById(com.quadatro.viva.R.id.phoneInput)).setText("03123456");
        ((EditText) transfer.findViewById(com.quadatro.viva.R.id.amountInput)).setText("25");
        transfer.findViewById(com.quadatro.viva.R.id.transferButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(transfer.getMainLooper()).idle();
        authorize(transfer, "secret");
        waitFor(() -> ((EditText) transfer.findViewById(com.quadatro.viva.R.id.phoneInput)).getText().length() == 0);

        ServicesActivity reports = tap(main, ResourceIds.grdViewM, 5, ServicesActivity.class);
        StatementsReportActivity statement = tap(reports, ResourceIds.grdViewS, 106, StatementsReportActivity.class);
        waitFor(() -> statement.transactions.size() > 0);
        // the balance brought forward, then the transfer
        assertEquals(2, statement.transactions.size());
        assertEquals("Transfer to 009613123456", statement.transactions.get(1).Description);
        assertEquals(25.0, statement.transactions.get(1).getDebit(), 0.001);
    }
}
