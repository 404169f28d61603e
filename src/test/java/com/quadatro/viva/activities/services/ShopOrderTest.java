package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.TicketActivity;
import com.quadatro.viva.activities.services.catalog.SplitBillRequestActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.PartnerProduct;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shop's orders, quotes and payments against the stand-in servers. */
@RunWith(ServicesTestRunner.class)
public class ShopOrderTest extends ServicesTestBase {

    /** A record of a REST resource on the server, as the catalog and address screens read them. */
    /** A master wallet of the user's, on the server and in the wallets table. */
    private long masterWallet(ServerState.Account me, double balance) {
        long id = serverWallet(me, "Main wallet", balance).get("Id").getAsLong();
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("wallet_name", "Main wallet");
        row.put("isMaster", "T");
        row.put("behaviourId", 1);
        row.put("Currency", "USD");
        row.put("excludedModules", "");
        RuntimeEnvironment.getApplication().getContentResolver().insert(WalletsContentProvider.contentUri, row);
        return id;
    }

    /** The basket as the product screens open it: two units of a 10 USD product, quoted for address 5. */
    private ProductBasketActivity quotedBasket() throws Exception {
        serveRecord("api/partnerproduct", "PRODUCT_ID", "301", "PRODUCT_NAME", "Desk lamp", "HAS_FREE_SHIPPING", "F");
        serveRecord("api/shippingaddresslist", "DEST_ADDRESS_ID", "5", "CAPTION", "Home", "USER_ID", "77");
        OrderItem item = new OrderItem();
        item.setId(301);
        item.setTitle("Desk lamp");
        item.setPrice(10);
        item.setRating(2);
        item.setDescription("USD");
        item.setEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductBasketActivity.class)
                .putExtra("CartProduct", item).putExtra("BranchID", 7L).putExtra("PartnerID", 4L);
        ProductBasketActivity activity = Robolectric.buildActivity(ProductBasketActivity.class, intent).setup().get();
        assertTrue(await(() -> activity.totalPriceView.getText().length() > 0));
        return activity;
    }

    @Test
    public void theBasketShowsTheShippingQuoteOfItsProductsAndAddress() throws Exception {
        signIn(77);
        ProductBasketActivity activity = quotedBasket();

        assertEquals("Shipping cost: 5.0 USD", activity.shippingCostView.getText().toString());
        assertEquals("Total: 25.00 USD", activity.totalPriceView.getText().toString());
        assertEquals("Processing: Days: 1", activity.processingView.getText().toString());
        assertEquals("Delivery: Days: 3", activity.deliveryView.getText().toString());

        // the product's remove mark, tapped by a finger, empties the basket, which closes
        android.widget.ListView products = activity.findViewById(R.id.listproduct);
        TestSetup.tap(products.getChildAt(0).findViewById(R.id.img_remove));
        assertTrue(await(activity::isFinishing));
    }

    @Test
    public void anOrderPaidWithTheWalletTakesItsTotalAndShowsTheTicket() throws Exception {
        ServerState.Account me = signIn(77);
        long wallet = masterWallet(me, 50);
        ProductBasketActivity activity = quotedBasket();

        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().putExtra("password", "secret"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent ticket = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(25, walletBalance(wallet), 0.001);
    }

    @Test
    public void aProductRemovedFromTheBasketIsNoLongerCharged() throws Exception {
        ServerState.Account me = signIn(77);
        long wallet = masterWallet(me, 50);
        serveRecord("api/partnerproduct", "PRODUCT_ID", "301", "PRODUCT_NAME", "Desk lamp", "HAS_FREE_SHIPPING", "F");
        serveRecord("api/partnerproduct", "PRODUCT_ID", "302", "PRODUCT_NAME", "Notebook", "HAS_FREE_SHIPPING", "T");
        serveRecord("api/shippingaddresslist", "DEST_ADDRESS_ID", "5", "CAPTION", "Home", "USER_ID", "77");
        // the basket as the products list opens it: two lamps of 10 USD and a notebook of 4 USD
        ArrayList<OrderItem> basket = new ArrayList<>();
        for (String[] line : new String[][] {{"301", "Desk lamp", "10", "2"}, {"302", "Notebook", "4", "1"}}) {
            OrderItem item = new OrderItem();
            item.setId(Long.parseLong(line[0]));
            item.setTitle(line[1]);
            item.setPrice(Double.parseDouble(line[2]));
            item.setRating(Float.parseFloat(line[3]));
            item.setDescription("USD");
            item.setEnabled(true);
            basket.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductBasketActivity.class)
                .putExtra("FromBasket", true).putParcelableArrayListExtra("ListProducts", basket)
                .putExtra("BranchID", 7L).putExtra("PartnerID", 4L);
        ProductBasketActivity activity = Robolectric.buildActivity(ProductBasketActivity.class, intent).setup().get();
        assertTrue(await(() -> "Total: 29.00 USD".equals(activity.totalPriceView.getText().toString())));

        // the notebook's remove mark, tapped by a finger
        android.widget.ListView products = activity.findViewById(R.id.listproduct);
        TestSetup.tapInSight(products.getChildAt(1).findViewById(R.id.img_remove));
        assertTrue(await(() -> "Total: 25.00 USD".equals(activity.totalPriceView.getText().toString())));
        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().putExtra("password", "secret"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        assertEquals(25, walletBalance(wallet), 0.001);
    }

    @Test
    public void aTopUpIsPaidFromTheMasterWalletAndShowsTheTicket() throws Exception {
        ServerState.Account me = signIn(77);
        me.password = "pw1234";
        long wallet = masterWallet(me, 50);
        PartnerProduct product = new PartnerProduct();
        product.PRODUCT_ID = 302;
        product.PRODUCT_NAME = "Mobile top-up";
        product.SALES_PRICE = 10;
        product.CURRENCY = "USD";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyProductActivity.class)
                .putExtra("Product", product).putExtra("BranchID", 5L).putExtra("PartnerID", 4L)
                .putExtra("ProductService", 2).putExtra("countryID", 117L);
        BuyProductActivity activity = Robolectric.buildActivity(BuyProductActivity.class, intent).setup().get();
        activity.phoneNumber = "96170001234";

        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().putExtra("username", me.username)
                .putExtra("password", me.password).putExtra("AuthenticationType", 1));

        assertTrue(await(activity::isFinishing));
        assertEquals(40, walletBalance(wallet), 0.001);
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
    }

    /** A wallet of the user's as the wallet look-up lists it for the payment screen. */
    private static WalletBalance listed(long id, String name, boolean master) {
        WalletBalance wallet = new WalletBalance();
        wallet.WalletId = id;
        wallet.WalletName = name;
        wallet.Currency = "USD";
        wallet.BehaviourId = 1;
        wallet.IsMaster = master;
        wallet.HasTransfer = true;
        return wallet;
    }

    /** Confirms the payment screen with the wallet picked, and logs in (LocalLoginActivity, request 110). */
    private static void confirmWith(SelectWalletToPayActvity activity, String password) {
        activity.confirmButton.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalLoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("username", "user77")
                .putExtra("password", password).putExtra("AuthenticationType", 1));
    }

    @Test
    public void aVoucherPaidFromThePickedWalletShowsItsTicketWithThePin() throws Exception {
        ServerState.Account me = signIn(77);
        me.password = "pw1234";
        long main = serverWallet(me, "Main wallet", 30).get("Id").getAsLong();
        long gift = serverWallet(me, "Gift wallet", 20).get("Id").getAsLong();
        serveRecord("api/catalogproducts", "Id", "501", "Name", "Game card", "Currency", "USD");
        // a voucher (service 1) as the product screen opens the payment screen for it
        CatalogProduct product = new CatalogProduct();
        product.Id = 501;
        product.Name = "Game card";
        product.OriginalPrice = product.SalesPriceDisplayCurrency = 12;
        product.Currency = "USD";
        product.ServiceId = 1;
        ArrayList<WalletBalance> wallets = new ArrayList<>();
        wallets.add(listed(main, "Main wallet", true));
        wallets.add(listed(gift, "Gift wallet", false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectWalletToPayActvity.class)
                .putExtra("Product", product).putExtra("FeaturID", 2002).putExtra("GsmNumber", "96170001234")
                .putExtra("Country", new AddressCountry()).putParcelableArrayListExtra("WalletBalance", wallets);
        SelectWalletToPayActvity activity = Robolectric.buildActivity(SelectWalletToPayActvity.class, intent).setup().get();

        // the user picks the gift wallet (its radio button is tagged with its id)
        activity.walletsContainer.findViewWithTag(gift).performClick();
        confirmWith(activity, me.password);

        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(JawalTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertTrue(ticket.getStringExtra("TransactionNumber").matches("\\d+"));
        assertTrue(activity.pinCode.getText().matches("\\d{8}"));
        assertEquals(8, walletBalance(gift), 0.001);
        assertEquals(30, walletBalance(main), 0.001);
        // the ticket reads the order back from the server
        JawalTicketActivity shown = Robolectric.buildActivity(JawalTicketActivity.class, ticket).setup().get();
        assertTrue(await(() -> shown.productText.getText().length() > 0));
        assertEquals("Game card", shown.productText.getText().toString());
        assertEquals(ticket.getStringExtra("TransactionNumber"), shown.referenceText.getText().toString());
        assertEquals(activity.pinCode.getText(), shown.pin);
        assertEquals("12 USD", shown.totalText.getText().toString());
        // its toolbar stands on top, where a finger goes back
        androidx.appcompat.widget.Toolbar toolbar = shown.findViewById(R.id.toolbar);
        int[] at = new int[2];
        toolbar.getLocationInWindow(at);
        assertTrue(at[1] < shown.productText.getTop() + shown.findViewById(android.R.id.content).getTop());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                TestSetup.tap(toolbar.getChildAt(i));
            }
        }
        assertTrue(await(shown::isFinishing));
    }

    @Test
    public void aTransferWithTheWalletPinMovesTheAmountToTheRecipient() throws Exception {
        ServerState.Account me = signIn(77);
        me.walletPin = "4321";
        long wallet = serverWallet(me, "Main wallet", 30).get("Id").getAsLong();
        ServerState.Account friend = new ServerState.Account();
        friend.id = 78;
        friend.mobile = "9617000078";
        synchronized (servers.state) {
            servers.state.accounts.put(friend.id, friend);
        }
        long friendWallet = serverWallet(friend, "Main wallet", 0).get("Id").getAsLong();
        ArrayList<WalletBalance> wallets = new ArrayList<>();
        wallets.add(listed(wallet, "Main wallet", true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectWalletToPayActvity.class)
                .putExtra("isTransfer", true).putExtra("TransferAmount", 12.5).putExtra("RecipientId", friend.id)
                .putExtra("RecipientMobile", friend.mobile).putParcelableArrayListExtra("WalletBalance", wallets);
        SelectWalletToPayActvity activity = Robolectric.buildActivity(SelectWalletToPayActvity.class, intent).setup().get();

        // a wrong PIN is refused and nothing moves
        confirmWith(activity, "1111");
        assertTrue(await(() -> String.valueOf(message()).startsWith(activity.getString(R.string.operationfailed))));
        assertEquals(30, walletBalance(wallet), 0.001);
        confirmWith(activity, "4321");

        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("Result", false));
        assertEquals(17.5, walletBalance(wallet), 0.001);
        assertEquals(12.5, walletBalance(friendWallet), 0.001);
    }

    @Test
    public void aShareOfASplitBillIsPaidToTheOneWhoPaidTheBill() throws Exception {
        ServerState.Account me = signIn(77);
        long wallet = serverWallet(me, "Main wallet", 30).get("Id").getAsLong();
        ServerState.Account payer = new ServerState.Account();
        payer.id = 78;
        synchronized (servers.state) {
            servers.state.accounts.put(payer.id, payer);
        }
        long payerWallet = serverWallet(payer, "Main wallet", 0).get("Id").getAsLong();
        UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
        session.put("clientid", 77L);
        session.setAccountUpgraded(true);
        // the device account that the registration adds, and the one who paid the bill, a contact
        RuntimeEnvironment.getApplication().getSystemService(AccountManager.class).addAccountExplicitly(
                new Account("me", RuntimeEnvironment.getApplication().getString(R.string.account_type)), "", null);
        ContentValues contact = new ContentValues();
        contact.put(AccountsContentProvider._ID, payer.id);
        contact.put(AccountsContentProvider.DISPLAY_NAME, "Cafe Nour");
        contact.put(AccountsContentProvider.IDENTIFIER, "+155578");
        RuntimeEnvironment.getApplication().getContentResolver().insert(AccountsContentProvider.CONTENT_URI, contact);
        // the bill request as the conversations list opens it: my share, the total, -, the payer
        char separator = 20;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitBillRequestActivity.class)
                .putExtra("Body", "12.5" + separator + "50" + separator + "" + separator + payer.id).putExtra("InvitationID", 9L);
        SplitBillRequestActivity activity = Robolectric.buildActivity(SplitBillRequestActivity.class, intent).setup().get();
        assertTrue(await(() -> "USD 30".equals(activity.balanceValueView.getText().toString())));

        activity.acceptButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(await(activity::isFinishing));
        assertEquals(17.5, walletBalance(wallet), 0.001);
        assertEquals(12.5, walletBalance(payerWallet), 0.001);
    }

    @Test
    public void aScannedCardWithItsPinIsAddedAsAWallet() throws Exception {
        ServerState.Account me = signIn(77);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWalletsByScanActivity.class).putExtra("PartnerID", 9L);
        AddWalletsByScanActivity activity = Robolectric.buildActivity(AddWalletsByScanActivity.class, intent).setup().get();
        activity.cardNumberField.setText("5500123412345678");
        activity.pinField.setText("2468");

        shadowOf(activity).clickMenuItem(1);

        assertTrue(await(activity::isFinishing));
        synchronized (servers.state) {
            JsonObject wallet = servers.state.records("wallets_" + me.id).get(0).getAsJsonObject();
            assertEquals("5500123412345678", wallet.get("CardNumber").getAsString());
            assertEquals("9", wallet.get("PartnerId").getAsString());
        }
        Cursor table = RuntimeEnvironment.getApplication().getContentResolver().query(WalletsContentProvider.contentUri,
                new String[] {"wallet_name"}, null, null, null);
        assertTrue(table.moveToFirst());
        assertEquals("Card 5678", table.getString(0));
        table.close();
    }
}
