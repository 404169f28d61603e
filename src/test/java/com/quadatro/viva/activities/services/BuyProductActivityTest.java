package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.TicketActivity;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.model.PartnerProduct;
import com.quadatro.viva.stubs.server.ServerState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** VivaPay mall: buying a product with the wallet takes its price from the wallet on the server. */
@RunWith(ServicesTestRunner.class)
public class BuyProductActivityTest extends ServicesTestBase {

    private double balanceOf(ServerState.Account owner) {
        synchronized (servers.state) {
            JsonObject wallet = servers.state.records("wallets_" + owner.id).get(0).getAsJsonObject();
            return wallet.get("Balance").getAsDouble();
        }
    }

    /** The buy screen as the product list opens it for a product of service 1. */
    private BuyProductActivity open(double price) {
        PartnerProduct product = new PartnerProduct();
        product.PRODUCT_ID = 301;
        product.PRODUCT_NAME = "Cinema ticket";
        product.SALES_PRICE = price;
        product.CURRENCY = "USD";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyProductActivity.class)
                .putExtra("Product", product).putExtra("BranchID", 5L).putExtra("PartnerID", 4L)
                .putExtra("ProductService", 1).putExtra("countryID", 117L);
        return Robolectric.buildActivity(BuyProductActivity.class, intent).setup().get();
    }

    /** The user confirms with the login screen (LocalLoginActivity, request 110). */
    private void loggedIn(BuyProductActivity activity, ServerState.Account me) {
        me.password = servers.state.secret(8);
        Intent login = new Intent().putExtra("username", me.username).putExtra("password", me.password)
                .putExtra("AuthenticationType", 1);
        activity.onActivityResult(110, Activity.RESULT_OK, login);
    }

    @Test
    public void aPurchaseIsPaidFromTheWalletAndShowsTheTicket() throws Exception {
        ServerState.Account me = signIn(77);
        openWallet(me, "Main wallet", 50);
        BuyProductActivity activity = open(10);

        loggedIn(activity, me);

        assertTrue(await(activity::isFinishing));
        assertEquals(40, balanceOf(me), 0.001);
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertNotNull(ticket.getParcelableExtra("_id"));
        // the voucher's ticket shows the PIN that the server issued
        TicketActivity shown = Robolectric.buildActivity(TicketActivity.class, ticket).setup().get();
        synchronized (servers.state) {
            JsonObject purchase = servers.state.records("purchases").get(0).getAsJsonObject();
            assertEquals(purchase.get("Pin").getAsString(), shown.etPinCode.getText().toString());
        }
    }

    @Test
    public void aWrongPasswordIsRefusedAndNothingIsTaken() throws Exception {
        ServerState.Account me = signIn(77);
        openWallet(me, "Main wallet", 50);
        BuyProductActivity activity = open(10);

        me.password = servers.state.secret(8);
        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().putExtra("username", me.username)
                .putExtra("password", "Wrong1234").putExtra("AuthenticationType", 1));

        assertTrue(await(() -> message() != null && message().length() > 0));
        assertEquals(50, balanceOf(me), 0.001);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPurchaseAboveTheBalanceIsRefusedAndNothingIsTaken() throws Exception {
        ServerState.Account me = signIn(77);
        openWallet(me, "Main wallet", 5);
        BuyProductActivity activity = open(10);

        loggedIn(activity, me);

        assertTrue(await(() -> message() != null && message().length() > 0));
        assertTrue(!activity.isFinishing());
        assertEquals(5, balanceOf(me), 0.001);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCardPurchaseIsPaidAtThePaymentPageAndLeavesTheWalletAsItWas() throws Exception {
        ServerState.Account me = signIn(77);
        openWallet(me, "Main wallet", 50);
        BuyProductActivity activity = open(10);

        // the card's authentication (request 133) passed: the purchase waits for its payment page
        activity.onActivityResult(133, Activity.RESULT_OK, new Intent());
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OnlinePaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(302, open(GiphyConfig.paymentRequestUrl + "?action=req&amount=10.0&acc=77"));
        assertEquals(50, balanceOf(me), 0.001);
        shadowOf(activity).receiveResult(payment, Activity.RESULT_OK,
                new Intent().putExtra("TransactionID", payment.getStringExtra("TransactionID")));

        assertTrue(await(activity::isFinishing));
        assertEquals(TicketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(50, balanceOf(me), 0.001);
    }

    /** A product bought from a branch's list: its ticket shows each value beside its title. */
    @Test
    public void theTicketShowsEachValueBesideItsTitle() throws Exception {
        ServerState.Account me = signIn(77);
        openWallet(me, "Main wallet", 50);
        for (String name : new String[] {"Cinema ticket", "Concert pass"}) {
            JsonObject product = new JsonObject();
            product.addProperty("BRANCH_ID", 5);
            product.addProperty("PRODUCT_ID", name.length());
            product.addProperty("PRODUCT_NAME", name);
            product.addProperty("SALES_PRICE", 10.0);
            product.addProperty("CURRENCY", "USD");
            product.addProperty("PRODUCT_SERVICE_ID", 1);
            synchronized (servers.state) {
                servers.state.records("api/partnerproduct").add(product);
            }
        }
        ProductsListActivity list = Robolectric.buildActivity(ProductsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class).putExtra("BranchID", 5L)
                        .putExtra("PartnerID", 4L).putExtra("PartnerName", "Cinema").putExtra("countryID", 117L)).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(com.quadatro.viva.R.id.recyclerView);
        assertTrue(await(() -> rows.getChildCount() == 2));
        String chosen = ((android.widget.TextView) rows.getChildAt(1).findViewById(com.quadatro.viva.R.id.tv_pname)).getText().toString();
        rows.getChildAt(1).performClick();
        BuyProductActivity buy = Robolectric.buildActivity(BuyProductActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        loggedIn(buy, me);
        assertTrue(await(buy::isFinishing));

        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, shadowOf(buy).getNextStartedActivity()).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(chosen, ticket.etDenomination.getText().toString());
        android.widget.TextView[] titles = {ticket.tvDenomination, ticket.tvTransaction, ticket.tvSerial, ticket.tvExpDate, ticket.tvPinCode};
        android.widget.TextView[] values = {ticket.etDenomination, ticket.etTransaction, ticket.etSerial, ticket.etExpDate, ticket.etPinCode};
        for (int i = 0; i < titles.length; i++) {
            int[] title = new int[2];
            int[] value = new int[2];
            titles[i].getLocationInWindow(title);
            values[i].getLocationInWindow(value);
            assertTrue(titles[i].getText().length() > 0 && titles[i].isShown() && values[i].isShown());
            assertTrue(titles[i].getText() + " stands beside its value", title[0] + titles[i].getWidth() <= value[0]
                    && title[1] >= value[1] && title[1] < value[1] + values[i].getHeight());
        }
    }

    /** A voucher of 25 points and a top-up of none, bought in turn from a branch of the partners page: each ticket shows its product's points. */
    @Test
    public void eachTicketShowsItsProductsPoints() throws Exception {
        ServerState.Account me = signIn(77);
        me.password = "pw1234";
        openWallet(me, "Main wallet", 50);
        com.quadatro.viva.UserSession.getInstance(RuntimeEnvironment.getApplication()).put("accountupgraded", true);
        serveRecord("api/partnercountry", "COUNTRY_ID", 117, "COUNTRY_NAME", "Lebanon", "ISOCode2", "LB");
        serveRecord("api/partnersearch", "PARTNER_ID", 401, "PARTNER_NAME", "Cedar Cinema", "COUNTRY_ID", 117);
        serveRecord("api/partnerbranch", "BRANCH_ID", 501, "PARTNER_ID", 401, "BRANCH_NAME", "Hamra branch", "PARTNER_NAME", "Cedar Cinema");
        serveRecord("api/partnerproduct", "BRANCH_ID", 501, "PRODUCT_ID", 601, "PRODUCT_NAME", "Cinema ticket", "SALES_PRICE", 27.95,
                "CURRENCY", "USD", "PRODUCT_SERVICE_ID", 1, "POINT", 25);
        serveRecord("api/partnerproduct", "BRANCH_ID", 501, "PRODUCT_ID", 602, "PRODUCT_NAME", "Phone top-up", "SALES_PRICE", 12.35,
                "CURRENCY", "USD", "PRODUCT_SERVICE_ID", 18);
        PartnerSearchActivity search = openFromPartnersPage(R.id.tv_partner, PartnerSearchActivity.class);
        assertTrue(await(() -> "Lebanon".equals(((TextView) search.findViewById(R.id.tv_country)).getText().toString())));
        search.findViewById(R.id.bt_search).performClick();
        PartnerListActivity partners = next(search, PartnerListActivity.class);
        assertTrue(await(() -> ((ListView) partners.findViewById(R.id.listpartner)).getCount() == 1));
        ((ListView) partners.findViewById(R.id.listpartner)).performItemClick(null, 0, 0);
        // a partner of one branch opens that branch
        BranchDetailsActivity details = next(partners, BranchDetailsActivity.class);
        details.findViewById(R.id.tv_viewproducts).performClick();
        ProductsListActivity products = next(details, ProductsListActivity.class);

        assertEquals("25.0", ticketPoints(products, 0, null));
        assertEquals("0.0", ticketPoints(products, 1, "96170001234"));
    }

    /** The list's product at that row bought with the wallet (the phone typed for a top-up) and the login; the points its ticket shows. */
    private String ticketPoints(ProductsListActivity products, int row, String phone) throws Exception {
        androidx.recyclerview.widget.RecyclerView rows = products.findViewById(R.id.recyclerView);
        assertTrue(await(() -> rows.getChildCount() == 2));
        rows.getChildAt(row).performClick();
        BuyProductActivity buy = next(products, BuyProductActivity.class);
        assertTrue(await(() -> !buy.processingDialog.isShowing()));
        assertEquals(phone != null, buy.etPhone.isShown());
        if (phone != null) buy.etPhone.setText(phone);
        buy.findViewById(R.id.btnConfirm).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalLoginActivity login = next(buy, LocalLoginActivity.class);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(buy).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(await(buy::isFinishing));
        TicketActivity ticket = next(buy, TicketActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticket.etPoints.isShown());
        return ticket.etPoints.getText().toString();
    }
}
