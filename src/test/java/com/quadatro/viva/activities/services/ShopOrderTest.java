package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.TicketActivity;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.PartnerProduct;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.objects.Place2;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.ArrayList;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shop's orders, quotes and payments against the stand-in servers. */
@RunWith(ServicesTestRunner.class)
public class ShopOrderTest extends ServicesTestBase {

    private double balance(long walletId) {
        synchronized (servers.state) {
            for (String kind : servers.state.records.keySet()) {
                if (kind.startsWith("wallets_")) {
                    for (JsonElement wallet : servers.state.records.get(kind)) {
                        if (wallet.getAsJsonObject().get("Id").getAsLong() == walletId) {
                            return wallet.getAsJsonObject().get("Balance").getAsDouble();
                        }
                    }
                }
            }
        }
        throw new AssertionError("no wallet " + walletId);
    }

    /** A record of a REST resource on the server, as the catalog and address screens read them. */
    private void serve(String kind, String... fields) {
        JsonObject record = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            record.addProperty(fields[i], fields[i + 1]);
        }
        synchronized (servers.state) {
            servers.state.records(kind).add(record);
        }
    }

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
        serve("api/partnerproduct", "PRODUCT_ID", "301", "PRODUCT_NAME", "Desk lamp", "HAS_FREE_SHIPPING", "F");
        serve("api/shippingaddresslist", "DEST_ADDRESS_ID", "5", "CAPTION", "Home");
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
        assertEquals(25, balance(wallet), 0.001);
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
        assertEquals(40, balance(wallet), 0.001);
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
    }

    // SelectWalletToPayActvity can't be created here (its layout has tvAddressDetails as a View, which
    // it casts to TextView): its purchase and transfer are sent as its tasks send them.

    @Test
    public void aVoucherBoughtWithAWalletIsPaidAndItsDetailsGiveThePin() throws Exception {
        ServerState.Account me = signIn(77);
        me.password = "pw1234";
        long wallet = serverWallet(me, "Main wallet", 30).get("Id").getAsLong();
        Place2 place = new Place2();
        place.setAccountId(wallet);
        place.setPaymentMethod(1);
        place.setPaymentAmount(12);
        place.setPaymentTotal(12);
        ArrayList<Place2> places = new ArrayList<>();
        places.add(place);
        String password = Encryptor.getInstance().encrypt(me.password);
        VivaAppManager manager = VivaAppManager.getInstance(RuntimeEnvironment.getApplication());
        TextSetting number = new TextSetting();
        TextSetting pin = new TextSetting();
        ParsedResult result = new ParsedResult();

        // PaymentAuthTask: the purchase, then its details
        assertTrue(manager.updateMessageRecord(me.username, password, 1, 501, 0, new ArrayList(),
                AppUtils.buildPaymentXml(places), "96170001234", new TextSetting(), number, new TextSetting(),
                new DecimalSetting(), result));
        assertTrue(manager.getTransactionDetails(me.username, password, number.getText(), number, new NumericStringValue(),
                new TextSetting(), new DecimalSetting(), new DecimalSetting(), new DecimalSetting(), new DecimalSetting(),
                new TextSetting(), new TextSetting(), new DecimalSetting(), new DecimalSetting(), new DecimalSetting(),
                new Date(), new TextSetting(), pin, new DecimalSetting(), new TextSetting(), new TextSetting(),
                new ValueHolder(), result));

        assertEquals(18, balance(wallet), 0.001);
        assertTrue(pin.getText().matches("\\d{8}"));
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
        VivaAppManager manager = VivaAppManager.getInstance(RuntimeEnvironment.getApplication());
        String mobile = AppUtils.buildMobileNumberXml(friend.mobile);

        // processTransfer, first with a wrong PIN
        assertFalse(manager.sendCallRecord(me.username, Encryptor.getInstance().encrypt("1111"), wallet, friend.id, 12.5,
                "", "en", mobile, new TextSetting(), new TextSetting(), new ParsedResult()));
        assertEquals(30, balance(wallet), 0.001);
        assertTrue(manager.sendCallRecord(me.username, Encryptor.getInstance().encrypt("4321"), wallet, friend.id, 12.5,
                "", "en", mobile, new TextSetting(), new TextSetting(), new ParsedResult()));

        assertEquals(17.5, balance(wallet), 0.001);
        assertEquals(12.5, balance(friendWallet), 0.001);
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

        // SplitBillRequestActivity can't be created here (the background of its share row is no
        // shape): its performTransfer sends the share to the payer's account as here
        assertTrue(VivaAppManager.getInstance(RuntimeEnvironment.getApplication()).sendCreditTransfer(me.id, 103, payer.id,
                12.5, new ArrayList<>(), 12.5, new TextSetting(), new DecimalSetting(), new TextSetting(),
                new TextSetting(), new TextSetting(), new DecimalSetting(), new ErrorHolder()));

        assertEquals(17.5, balance(wallet), 0.001);
        assertEquals(12.5, balance(payerWallet), 0.001);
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
