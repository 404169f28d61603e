package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.ActivityScanQR;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.AddWalletActivity;
import com.quadatro.viva.welvovex.activities.CouponsActivity;
import com.quadatro.viva.welvovex.activities.CreateWalletFragment;
import com.quadatro.viva.welvovex.activities.CreditCardTopUpFragment;
import com.quadatro.viva.welvovex.activities.DonationsActivity;
import com.quadatro.viva.welvovex.activities.ExchangeActivity;
import com.quadatro.viva.welvovex.activities.FactureNormaliseeScanActivity;
import com.quadatro.viva.welvovex.activities.GiftsActivity;
import com.quadatro.viva.welvovex.activities.LiveProfileActivity;
import com.quadatro.viva.welvovex.activities.MoneyOperationActivity;
import com.quadatro.viva.welvovex.activities.ReceiptScanActivity;
import com.quadatro.viva.welvovex.activities.StatementActivity;
import com.quadatro.viva.welvovex.activities.StatisticsActivity;
import com.quadatro.viva.welvovex.activities.TopUpActivity;
import com.quadatro.viva.welvovex.activities.WalletDetailsActivity;
import com.quadatro.viva.welvovex.activities.ReceiptClaimActivity;
import app.ui.binding.ReceiptClaimBinding;
import com.quadatro.viva.welvovex.activities.WelvoVexActivity;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** WelvoVex wallets: their money services, statement and statistics, a wallet added by card, the live profile's code, gifts and donations, from the WelvoVex screen to what the server keeps. */
@RunWith(ServicesTestRunner.class)
public class WelvoVexPaymentsTest extends ServicesTestBase {

    private WelvoVexActivity wallets;
    private WalletDetailsActivity details;

    /** A served wallet of the user's WelvoVex account. */
    private JsonObject wallet(long id, String name, double balance) {
        JsonObject record = JsonParser.parseString("{\"code\":\"LIVE\",\"environmentCode\":\"LIVE\",\"environmentName\":\"Live\",\"title\":\"Live\","
                + "\"ENVIRONMENT_CODE\":\"LIVE\",\"OWNER_STORE_ID\":12,\"currency\":\"USD\",\"currencyId\":1,\"AccountBalance\":[]}").getAsJsonObject();
        record.addProperty("WALLET_ID", id);
        record.addProperty("walletId", id);
        record.addProperty("walletName", name);
        record.addProperty("AvailableBalance", balance);
        synchronized (servers.state) {
            servers.state.records("api/welvovex").add(record);
        }
        return record;
    }

    /** Two wallets served, listed on the WelvoVex screen once each card shows its own balance. */
    @Before
    public void openWallets() throws Exception {
        signIn(79);
        wallet(601, "Live wallet", 80);
        wallet(602, "Savings", 5);
        WelvoVexDatabase.instance = null;
        wallets = Robolectric.buildActivity(WelvoVexActivity.class).setup().get();
        assertTrue(await(() -> wallets.binding.walletList.getChildCount() == 2
                && balanceOf(wallets, 0).endsWith("80") && balanceOf(wallets, 1).endsWith("5")));
    }

    /** The first wallet's card tapped: its details. */
    private void openDetails() {
        wallets.binding.walletList.getChildAt(0).performClick();
        details = (WalletDetailsActivity) open(wallets, WalletDetailsActivity.class);
    }

    private static String balanceOf(WelvoVexActivity wallets, int card) {
        return ((TextView) wallets.binding.walletList.getChildAt(card).findViewById(R.id.txtBalance)).getText().toString();
    }

    /** The balance that the card at that position of the wallets list shows, once laid out. */
    private String balanceAt(int position) {
        return ((TextView) wallets.binding.walletList.getLayoutManager().findViewByPosition(position).findViewById(R.id.txtBalance)).getText().toString();
    }

    private Activity tapService(String title, Class<? extends Activity> type) {
        RecyclerView grid = details.binding.rvService;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(title)) {
                grid.getChildAt(i).performClick();
                return open(details, type);
            }
        }
        throw new AssertionError("no service " + title);
    }

    private static Activity open(Activity from, Class<? extends Activity> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Scans the code as the scanner screen that the press opened returns it. */
    private static void scan(Activity screen, Runnable press, String code) {
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            continue;
        }
        press.run();
        Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    private double balance(long id) {
        synchronized (servers.state) {
            for (com.google.gson.JsonElement record : servers.state.records("api/welvovex")) {
                if (record.getAsJsonObject().get("WALLET_ID").getAsLong() == id) {
                    return record.getAsJsonObject().get("AvailableBalance").getAsDouble();
                }
            }
        }
        throw new AssertionError("no wallet " + id);
    }

    /** The transfer moves the amount, and the wallet's statement and statistics list the wallet's own entry. */
    @Test
    public void aTransferToTheScannedWalletMovesTheAmount() throws Exception {
        // an activity that the manifest doesn't declare can't be started, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openDetails();
        MoneyOperationActivity transfer = (MoneyOperationActivity) tapService("Transfer", MoneyOperationActivity.class);
        scan(transfer, () -> TestSetup.tapInSight(transfer.findViewById(R.id.btnScanQR)), "602");
        ((TextView) transfer.findViewById(R.id.etAmount)).setText("30");
        TestSetup.tapInSight(transfer.findViewById(R.id.btnOperation));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> balance(602) == 35));
        assertEquals(50, balance(601), 0.001);

        StatementActivity statement = (StatementActivity) tapService("Statement", StatementActivity.class);
        assertTrue(await(() -> statement.adapter.getItemCount() == 1));
        StatisticsActivity statistics = (StatisticsActivity) tapService("Statistics", StatisticsActivity.class);
        assertTrue(await(() -> statistics.binding.chart.getData() != null
                && statistics.binding.chart.getData().getDataSets().get(0).getEntries().size() == 1));
    }

    /** A receipt of an unknown code is not found; one of a known code, scanned again, shows and is redeemed. */
    @Test
    public void aReceiptOfAnUnknownCodeIsNotFoundAndAKnownOneIsRedeemed() throws Exception {
        synchronized (servers.state) {
            servers.state.records("api/services/receipt").add(JsonParser.parseString("{\"qrContent\":\"INV-7\","
                    + "\"invoice\":{\"ref\":\"INV-7\",\"total_ttc\":\"12.5\",\"multicurrency_code\":\"USD\",\"lines\":[]}}"));
        }
        openDetails();
        ReceiptScanActivity receipts = (ReceiptScanActivity) tapService("Scan Receipt", ReceiptScanActivity.class);
        scan(receipts, () -> TestSetup.tapInSight(receipts.findViewById(R.id.btnScanQR)), "INV-404-UNKNOWN");

        TextView notFound = (TextView) ((ViewGroup) receipts.findViewById(R.id.lyInvoiceNotFound)).getChildAt(0);
        assertTrue(await(notFound::isShown));
        assertEquals("No receipt was found for this code", notFound.getText().toString());
        assertEquals(View.GONE, receipts.findViewById(R.id.lyReceipt).getVisibility());
        // Redeem stands in the receipt, so it shows only with one
        assertFalse(receipts.findViewById(R.id.btnConfirmReceipt).isShown());

        scan(receipts, () -> TestSetup.tapInSight(receipts.findViewById(R.id.btnScanQR)), "INV-7");
        assertTrue(await(() -> "INV-7".equals(((TextView) receipts.findViewById(R.id.tvInvoiceNumber)).getText().toString())));
        TestSetup.tapInSight(receipts.findViewById(R.id.btnConfirmReceipt));
        assertTrue(await(() -> "Points redeemed successfully!".equals(String.valueOf(message()))));
    }

    @Test
    public void aCardAndItsPinAddTheCardsWalletToTheList() throws Exception {
        synchronized (servers.state) {
            servers.state.records("welvovex/cards").add(JsonParser.parseString("{\"CardNumber\":\"4000123412341234\",\"Pin\":\"2468\",\"ScannedCode\":\"K7Q2\","
                    + "\"walletName\":\"Gift card\",\"currency\":\"USD\",\"AvailableBalance\":15,\"environmentCode\":\"LIVE\","
                    + "\"environmentName\":\"Live\",\"ENVIRONMENT_CODE\":\"LIVE\",\"OWNER_STORE_ID\":12,\"AccountBalance\":[]}"));
        }
        while (shadowOf(wallets).getNextStartedActivityForResult() != null) {
            continue;
        }
        TestSetup.tapInSight(wallets.binding.addWalletButton);
        Intent asked = shadowOf(wallets).getNextStartedActivityForResult().intent;
        AddWalletActivity add = Robolectric.buildActivity(AddWalletActivity.class, asked).setup().visible().get();
        View root = add.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(await(() -> add.findViewById(R.id.etCardNumber) != null));

        // the card's QR, scanned from the card number field's icon, fills in the card's number
        scan(add, add.findViewById(R.id.lycardNumber).findViewById(com.google.android.material.R.id.text_input_end_icon)::performClick, "https://card.example/q?c=K7Q2&v=1");
        assertTrue(await(() -> "4000 1234 1234 1234".equals(((TextView) add.findViewById(R.id.etCardNumber)).getText().toString())));
        ((TextView) add.findViewById(R.id.etPinCode)).setText("2468");
        TestSetup.tapInSight(add.findViewById(R.id.btnOperation));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "Wallet added successfully!".equals(
                String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText()))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        shadowOf(wallets).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        assertTrue(await(() -> wallets.binding.walletList.getAdapter().getItemCount() == 3));
        // a refresh then lists every wallet, one added since too
        wallet(605, "Travel", 1);
        tapRefresh();
        assertTrue(await(() -> wallets.binding.walletList.getAdapter().getItemCount() == 4));
    }

    @Test
    public void theLiveProfileGeneratesAPublicAuthCode() throws Exception {
        // the profile picture in the toolbar
        wallets.binding.toolbar.getMenu().findItem(R.id.menu_profile).getActionView().performClick();
        LiveProfileActivity profile = (LiveProfileActivity) open(wallets, LiveProfileActivity.class);
        TextView generate = profile.findViewById(R.id.btnGenerateVnc);
        assertEquals("Generate VNC token", generate.getText().toString());
        generate.performClick();

        assertTrue(await(() -> ((TextView) profile.findViewById(R.id.tvVnc)).getText().length() > 0));
        synchronized (servers.state) {
            assertEquals(servers.state.records("welvovex/authcodes").get(0).getAsJsonObject().get("PublicAuthCode").getAsString(),
                    ((TextView) profile.findViewById(R.id.tvVnc)).getText().toString());
        }
    }

    /**
     * A wallet of a store that gives gifts shows its points, a wallet of another store none, each
     * value of a card by its title; the gifts screen shows the wallet's balance and lists the
     * wallet store's gifts with their points, each opening a code of the wallet's points; the
     * donations screen opens beside it.
     */
    @Test
    public void giftsAreTheWalletStoresWithTheirPoints() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        synchronized (servers.state) {
            servers.state.records("welvovex/gifts").add(JsonParser.parseString("{\"Id\":1,\"storeId\":12,\"name\":\"Coffee mug\",\"points_amount\":150}"));
            servers.state.records("welvovex/gifts").add(JsonParser.parseString("{\"Id\":2,\"storeId\":13,\"name\":\"Umbrella\",\"points_amount\":90}"));
            servers.state.records("welvovex/gifts").add(JsonParser.parseString("{\"Id\":3,\"storeId\":12,\"name\":\"Tote bag\",\"points_amount\":40}"));
            servers.state.records("api/welvovex").get(0).getAsJsonObject().addProperty("Points", 120);
            // the other wallet's store gives no gifts: it earns no points
            servers.state.records("api/welvovex").get(1).getAsJsonObject().addProperty("OWNER_STORE_ID", 14);
        }
        shadowOf(wallets).clickMenuItem(R.id.menu_refresh);
        assertTrue(await(() -> wallets.binding.walletList.getChildCount() == 2 && row(0, R.id.txtPoints).contains("120")
                && row(1, R.id.txtPoints).contains("0")));
        // each card's values by their titles
        assertEquals(Arrays.asList("Currency", "USD"), row(0, R.id.txtCurrency));
        assertEquals(Arrays.asList("Balance", "USD 80"), row(0, R.id.txtBalance));
        assertEquals(Arrays.asList("Points", "120"), row(0, R.id.txtPoints));
        assertEquals(Arrays.asList("Balance", "USD 5"), row(1, R.id.txtBalance));
        assertEquals(Arrays.asList("Points", "0"), row(1, R.id.txtPoints));
        openDetails();
        GiftsActivity gifts = (GiftsActivity) tapService("Gifts", GiftsActivity.class);
        assertEquals("80", gifts.binding.txtWalletBalance.getText().toString());
        RecyclerView list = gifts.binding.recyclerView;
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Coffee mug", "150.0 points")));
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).performClick();
            android.app.Dialog code = ShadowDialog.getLatestDialog();
            assertTrue(code.isShowing() && code.findViewById(R.id.ivQrCode) != null);
            assertTrue(await(() -> ((android.widget.ImageView) code.findViewById(R.id.ivQrCode)).getDrawable() != null));
            assertEquals("120", qrText((android.widget.ImageView) code.findViewById(R.id.ivQrCode)));
            code.dismiss();
        }
        DonationsActivity donations = (DonationsActivity) tapService("Donations", DonationsActivity.class);
        assertEquals(donations.adapter, donations.binding.recyclerView.getAdapter());
    }

    /** The details' Pay card, and the Share of the wallet's card under its services, show the wallet's code. */
    @Test
    public void payAndShareShowTheWalletsCode() throws Exception {
        openDetails();
        for (View button : new View[] {details.binding.lyPay, details.binding.walletPager.findViewById(R.id.share)}) {
            TestSetup.tapInSight(button);
            android.app.Dialog code = ShadowDialog.getLatestDialog();
            assertTrue(code.isShowing());
            assertTrue(await(() -> ((android.widget.ImageView) code.findViewById(R.id.ivQrCode)).getDrawable() != null));
            assertEquals("601", qrText((android.widget.ImageView) code.findViewById(R.id.ivQrCode)));
            code.dismiss();
        }
    }

    /**
     * Each service's action card answers a finger: Coupons' says the service is not available,
     * Exchange's and the credit card top-up's ask for the amount, Scan Facture's opens the scanner.
     */
    @Test
    public void theServicesActionCardsAnswerAFingersTap() throws Exception {
        openDetails();
        Activity coupons = tapService("Coupons", CouponsActivity.class);
        TestSetup.tapInSight(coupons.findViewById(R.id.btnOperation));
        assertEquals("Service not available!", String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText()));

        Activity exchange = tapService("Exchange", ExchangeActivity.class);
        TestSetup.tapInSight(exchange.findViewById(R.id.btnOperation));
        TextView amount = exchange.findViewById(R.id.etAmount);
        assertEquals("Empty Field!", String.valueOf(amount.getError()));
        // the amount waits for the wallet to exchange into
        assertFalse(amount.isShown());

        Activity topUp = tapService("Top up", TopUpActivity.class);
        TabLayout tabs = topUp.findViewById(R.id.tabLayout);
        TestSetup.tapInSight(tabs.getTabAt(1).view);
        assertEquals(1, tabs.getSelectedTabPosition());
        View card = creditCardPage(topUp);
        TestSetup.tapInSight(card.findViewById(R.id.btnOperation));
        assertEquals("Empty Field!", String.valueOf(((TextView) card.findViewById(R.id.etAmount)).getError()));

        Activity facture = tapService("Scan Facture", FactureNormaliseeScanActivity.class);
        while (shadowOf(facture).getNextStartedActivityForResult() != null) {
            continue; // the scanner that the screen opened on opening
        }
        TestSetup.tapInSight(facture.findViewById(R.id.btnScanQR));
        assertEquals(ActivityScanQR.class.getName(), shadowOf(facture).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Exchange's beneficiary field, tapped, lists every other wallet; a USD one picked, then (same
     * screen) an LBP one, that one receives what the source pays converted, as the screen showed;
     * an LBP wallet's exchange into a USD one likewise.
     */
    @Test
    public void exchangePaysTheWalletPickedFromTheWholeList() throws Exception {
        JsonObject lira = wallet(603, "Lira box", 2250000);
        wallet(604, "Fig jar", 10);
        synchronized (servers.state) {
            lira.addProperty("currency", "LBP");
            lira.addProperty("currencyId", 3);
            servers.state.records("api/currencyrate").add(JsonParser.parseString("{\"fromCurrencyId\":1,\"currencyId\":3,\"Value\":89700}"));
        }
        tapRefresh();
        assertTrue(await(() -> wallets.binding.walletList.getAdapter().getItemCount() == 4));
        openDetails();
        ExchangeActivity exchange = (ExchangeActivity) tapService("Exchange", ExchangeActivity.class);
        TestSetup.tapInSight(exchange.binding.edtBeneficiaryWallet);
        ListView picks = ((ListPopupWindow) ReflectionHelpers.getField(exchange.binding.edtBeneficiaryWallet, "mPopup")).getListView();
        assertEquals(Arrays.asList("Savings", "Lira box", "Fig jar"), texts(picks));
        TestSetup.tapInSight(picks.getChildAt(2));
        assertEquals("Fig jar", exchange.binding.edtBeneficiaryWallet.getText().toString());
        TestSetup.tapInSight(exchange.binding.etAmount);
        exchange.binding.etAmount.setText("30");
        assertEquals("USD 29.4", exchange.binding.etTotalAmount.getText().toString());
        pickAndType(exchange, 1, "3.5");
        assertEquals("LBP 307,671", exchange.binding.etTotalAmount.getText().toString());
        exchangeAndConfirm(exchange);
        assertEquals(2557671, balance(603), 0.001);
        assertEquals(76.5, balance(601), 0.001);
        assertEquals(10, balance(604), 0.001);

        // back on the wallets, refreshed: the LBP wallet's card shows what it received, and its own exchange pays a USD wallet
        tapRefresh();
        assertTrue(await(() -> balanceOf(wallets, 0).endsWith("76.5")));
        // swiped to the list's end, where the LBP wallet's card shows, and its name tapped
        swipeToTheEnd(wallets.binding.walletList);
        assertTrue(await(() -> balanceAt(2).endsWith("2,557,671")));
        View lbp = wallets.binding.walletList.getLayoutManager().findViewByPosition(2);
        TestSetup.tapInSight(lbp.findViewById(R.id.txtName));
        details = (WalletDetailsActivity) open(wallets, WalletDetailsActivity.class);
        ExchangeActivity back = (ExchangeActivity) tapService("Exchange", ExchangeActivity.class);
        pickAndType(back, 0, "100000");
        assertEquals("USD 1.09", back.binding.etTotalAmount.getText().toString());
        assertEquals("Exchange rate: USD 1 = LBP 89,700", back.binding.txtExchangeRate.getText().toString());
        exchangeAndConfirm(back);
        assertTrue(await(() -> balance(601) == 77.59));
        tapRefresh();
        assertTrue(await(() -> balanceOf(wallets, 0).endsWith("77.59")));
    }

    /**
     * Exchange's beneficiary picked and the amount it is to receive typed in its field: the source
     * field shows what pays that amount with the 2 % fee, and the beneficiary receives what was typed.
     */
    @Test
    public void anAmountTypedAsReceivedIsWhatTheBeneficiaryGets() throws Exception {
        openDetails();
        ExchangeActivity exchange = (ExchangeActivity) tapService("Exchange", ExchangeActivity.class);
        TestSetup.tapInSight(exchange.binding.edtBeneficiaryWallet);
        TestSetup.tapInSight(((ListPopupWindow) ReflectionHelpers.getField(exchange.binding.edtBeneficiaryWallet, "mPopup")).getListView().getChildAt(0));
        TestSetup.tapInSight(exchange.binding.etTotalAmount);
        exchange.binding.etTotalAmount.setText("49");
        assertEquals("USD 50", exchange.binding.etAmount.getText().toString());
        exchangeAndConfirm(exchange);
        assertEquals(54, balance(602), 0.001);
    }

    /** Exchange's button tapped and its confirmation accepted: the success dialog shows. */
    private static void exchangeAndConfirm(ExchangeActivity screen) throws InterruptedException {
        TestSetup.tapInSight(screen.binding.btnOperation);
        TestSetup.tapInSight(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> "Exchange Success!".equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText()))));
    }

    /** Exchange's beneficiary field tapped, the wallet of that row of its list picked, and the amount typed. */
    private static void pickAndType(ExchangeActivity screen, int row, String amount) {
        TestSetup.tapInSight(screen.binding.edtBeneficiaryWallet);
        TestSetup.tapInSight(((ListPopupWindow) ReflectionHelpers.getField(screen.binding.edtBeneficiaryWallet, "mPopup")).getListView().getChildAt(row));
        TestSetup.tapInSight(screen.binding.etAmount);
        screen.binding.etAmount.setText(amount);
    }

    /** The toolbar's Refresh tapped: on the toolbar, or in its overflow menu where the toolbar has no room for it. */
    private void tapRefresh() {
        View refresh = wallets.binding.toolbar.findViewById(R.id.menu_refresh);
        if (refresh == null) {
            androidx.appcompat.widget.ActionMenuView actions = null;
            for (int i = 0; i < wallets.binding.toolbar.getChildCount(); i++) {
                if (wallets.binding.toolbar.getChildAt(i) instanceof androidx.appcompat.widget.ActionMenuView) {
                    actions = (androidx.appcompat.widget.ActionMenuView) wallets.binding.toolbar.getChildAt(i);
                }
            }
            TestSetup.tapInSight(actions.getChildAt(actions.getChildCount() - 1));
            Object popup = ((androidx.appcompat.view.menu.MenuPopupHelper) ReflectionHelpers.getField(
                    ReflectionHelpers.getField(actions, "mPresenter"), "mOverflowPopup")).getPopup();
            ListView items = ReflectionHelpers.callInstanceMethod(popup, "getListView");
            for (int i = 0; i < items.getChildCount(); i++) {
                if (texts(items.getChildAt(i)).contains("Refresh")) {
                    refresh = items.getChildAt(i);
                }
            }
        }
        TestSetup.tapInSight(refresh);
    }

    /**
     * The VIVA wallet tab lists each wallet type once, wallets created in it too: a type tapped
     * shows the owner's form, whose fields filled and date picked create the wallet; two created,
     * the refreshed list shows both.
     */
    @Test
    public void theVivaWalletFormCreatesAWallet() throws Exception {
        for (String[] typed : new String[][] {{"Rana", "Haddad", "70123456", "rana@example.com"}, {"Sami", "Khoury", "70654321", "sami@example.com"}}) {
            CreateWalletFragment page = openWalletForm();
            assertTrue(page.binding.recyclerView.getAdapter().getItemCount() == 1 && texts(page.binding.recyclerView).contains("Live"));
            assertEquals(typed[0] + " " + typed[1], createWallet(page, "Live", typed).get("walletName").getAsString());
        }
        // a refresh lists the new wallets, named after their owners
        tapRefresh();
        assertTrue(await(() -> wallets.binding.walletList.getAdapter().getItemCount() == 4));
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            wallets.binding.walletList.scrollToPosition(i);
            int at = i;
            assertTrue(await(() -> wallets.binding.walletList.getLayoutManager().findViewByPosition(at) != null
                    && ((TextView) wallets.binding.walletList.getLayoutManager().findViewByPosition(at).findViewById(R.id.txtBalance)).length() > 0));
            cards.add(String.join(" ", texts(wallets.binding.walletList.getLayoutManager().findViewByPosition(i)).subList(0, 5)));
        }
        assertEquals(Arrays.asList("Live wallet Currency USD Balance USD 80", "Savings Currency USD Balance USD 5",
                "Rana Haddad Currency USD Balance USD 0", "Sami Khoury Currency USD Balance USD 0"), cards);
    }

    /** Add wallet tapped on the wallets and its VIVA wallet tab: the page, once it lists the wallet types. */
    private CreateWalletFragment openWalletForm() throws Exception {
        while (shadowOf(wallets).getNextStartedActivityForResult() != null) {
            continue;
        }
        TestSetup.tapInSight(wallets.binding.addWalletButton);
        AddWalletActivity add = Robolectric.buildActivity(AddWalletActivity.class,
                shadowOf(wallets).getNextStartedActivityForResult().intent).setup().get();
        TestSetup.tapInSight(add.binding.tabLayout.getTabAt(1).view);
        CreateWalletFragment page = null;
        for (androidx.fragment.app.Fragment each : add.getSupportFragmentManager().getFragments()) {
            page = each instanceof CreateWalletFragment ? (CreateWalletFragment) each : page;
        }
        RecyclerView types = page.binding.recyclerView;
        assertTrue(await(() -> types.getChildCount() > 0));
        return page;
    }

    /**
     * The form's wallet type of that title tapped, the owner's fields typed and date picked, and
     * Create tapped: the success dialog closes the form. The wallet that the server keeps.
     */
    private JsonObject createWallet(CreateWalletFragment page, String type, String... typed) throws Exception {
        app.ui.binding.AddWalletBinding form = page.binding;
        for (int i = 0; i < form.recyclerView.getChildCount(); i++) {
            if (texts(form.recyclerView.getChildAt(i)).contains(type)) {
                TestSetup.tapInSight(form.recyclerView.getChildAt(i));
            }
        }
        for (TextView field : new TextView[] {form.etFirstName, form.etLastName, form.etMobileNumber, form.etEmail, form.datePickerButton}) {
            assertTrue(field.isShown() && field.getHeight() > 0);
        }
        TextView[] fields = {form.etFirstName, form.etLastName, form.etMobileNumber, form.etEmail};
        for (int i = 0; i < typed.length; i++) {
            TestSetup.tapInSight(fields[i]);
            fields[i].setText(typed[i]);
        }
        TestSetup.tapInSight(form.datePickerButton);
        TestSetup.tapInSight(page.datePicker.requireView().findViewById(com.google.android.material.R.id.confirm_button));
        assertTrue(form.datePickerButton.getText().length() > 0);
        TestSetup.tapInSight(form.btnCreateWallet);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "Wallet created successfully!".equals(
                String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText()))));
        TestSetup.tapInSight(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(page.requireActivity().isFinishing());
        synchronized (servers.state) {
            for (com.google.gson.JsonElement record : servers.state.records("api/welvovex")) {
                if (record.getAsJsonObject().has("OwnerDetails")
                        && record.getAsJsonObject().getAsJsonObject("OwnerDetails").get("FirstName").getAsString().equals(typed[0])) {
                    return record.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no wallet created for " + typed[0]);
    }

    /**
     * An exchange into a wallet created through the form, of another currency, and one between two
     * USD wallets: each beneficiary rises by what the screen showed it would receive.
     */
    @Test
    public void anExchangeIntoACreatedWalletOrOneOfTheSameCurrencyIsCreditedAsShown() throws Exception {
        JsonObject lira = wallet(603, "Lira box", 0);
        synchronized (servers.state) {
            lira.addProperty("code", "LBP");
            lira.addProperty("title", "Lira");
            lira.addProperty("environmentName", "Lira");
            lira.addProperty("currency", "LBP");
            lira.addProperty("currencyId", 3);
            servers.state.records("api/currencyrate").add(JsonParser.parseString("{\"fromCurrencyId\":1,\"currencyId\":3,\"Value\":89700}"));
        }
        long created = createWallet(openWalletForm(), "Lira", "Rana", "Haddad", "70123456", "rana@example.com").get("WALLET_ID").getAsLong();
        tapRefresh();
        assertTrue(await(() -> wallets.binding.walletList.getAdapter().getItemCount() == 4));
        openDetails();
        ExchangeActivity exchange = (ExchangeActivity) tapService("Exchange", ExchangeActivity.class);
        String[][] cases = {{"2", "1.2", "LBP 105,487.2"}, {"0", "41.7", "USD 40.87"}};
        for (String[] each : cases) {
            pickAndType(exchange, Integer.parseInt(each[0]), each[1]);
            assertEquals(each[2], exchange.binding.etTotalAmount.getText().toString());
            exchangeAndConfirm(exchange);
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(105487.2, balance(created), 0.001);
        assertEquals(45.87, balance(602), 0.001);
        tapRefresh();
        assertTrue(await(() -> balanceOf(wallets, 1).endsWith("45.87")));
        swipeToTheEnd(wallets.binding.walletList);
        assertTrue(await(() -> balanceAt(3).endsWith("105,487.2")));
    }

    /** A finger's swipes up the list, each from its bottom within the window to its top, until it shows its end. */
    private static void swipeToTheEnd(RecyclerView list) {
        for (int swipe = 0; swipe < 10 && list.canScrollVertically(1); swipe++) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            float x = at[0] + list.getWidth() / 2f;
            float from = Math.min(at[1] + list.getHeight(), list.getRootView().getHeight()) - 20f;
            float to = at[1] + 20f;
            long down = android.os.SystemClock.uptimeMillis();
            list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
            for (int step = 1; step <= 10; step++) {
                list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 50,
                        android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
            }
            list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 600, android.view.MotionEvent.ACTION_UP, x, to, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        assertFalse(list.canScrollVertically(1));
    }

    /** On a phone's screen, with five wallets and then six, the list swiped to its end shows the last one, whose tap opens its details. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theLastWalletOfALongListIsSwipedIntoViewAndOpens() throws Exception {
        for (int count = 3; count <= 6; count++) {
            wallet(600 + count, "Wallet " + count, count);
            if (count < 5) {
                continue;
            }
            int listed = count;
            tapRefresh();
            assertTrue(await(() -> wallets.binding.walletList.getAdapter().getItemCount() == listed));
            swipeToTheEnd(wallets.binding.walletList);
            // its balance shown, as the card opens once its wallet's balance has come
            assertTrue(await(() -> balanceAt(listed - 1).endsWith(" " + listed)));
            TestSetup.tapInSight(wallets.binding.walletList.getLayoutManager().findViewByPosition(count - 1).findViewById(R.id.txtName));
            details = (WalletDetailsActivity) open(wallets, WalletDetailsActivity.class);
            assertEquals("Wallet " + count, details.selectedWallet.name);
        }
    }

    /** The top-up's page that the Credit card tab shows. */
    private static View creditCardPage(Activity topUp) {
        for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) topUp).getSupportFragmentManager().getFragments()) {
            if (page instanceof CreditCardTopUpFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no credit card page");
    }

    /** The texts of the card's row that holds that value. */
    private List<String> row(int card, int value) {
        return texts((View) wallets.binding.walletList.getChildAt(card).findViewById(value).getParent());
    }

    /** The text of the code that the view shows (its clear parts read as white, its drawn parts as black, whatever their colour). */
    private static String qrText(android.widget.ImageView view) throws Exception {
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = android.graphics.Color.alpha(pixels[i]) == 0 ? android.graphics.Color.WHITE : android.graphics.Color.BLACK;
        }
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The toolbar of each WelvoVex screen is at its top, with the content under it. */
    @Test
    public void theToolbarsStayAboveTheWalletsAndTheirServices() {
        assertUnder(wallets.binding.toolbar, wallets.binding.walletList);
        openDetails();
        assertUnder(details.binding.toolbar, details.binding.layoutPay);
        assertUnder(details.binding.toolbar, details.binding.rvService);
    }

    /** The receipt claim reads from its toolbar down: the wallet, the merchant's details with the scan button, the order's with its date and time; Claim at the bottom. */
    @Test
    public void theReceiptClaimReadsInOrderWithLabels() {
        openDetails();
        ReceiptClaimBinding claim = ((ReceiptClaimActivity) tapService("Claim", ReceiptClaimActivity.class)).binding;
        assertUnder(claim.toolbar, claim.txtWalletName);
        // Claim stays at the bottom, under the form that scrolls
        assertUnder(claim.toolbar, claim.btnClaim);
        View[] order = {claim.txtWalletName, claim.btnScanMerchantDetails, claim.lyMerchantName, claim.lyAmount, claim.datePickerButton};
        int[] above = new int[2];
        int[] below = new int[2];
        for (int i = 0; i + 1 < order.length; i++) {
            order[i].getLocationInWindow(above);
            order[i + 1].getLocationInWindow(below);
            assertTrue(i + "", order[i + 1].isShown() && order[i + 1].getHeight() > 0 && below[1] >= above[1] + order[i].getHeight());
        }
        assertEquals("Merchant name", claim.lyMerchantName.getHint().toString());
        assertEquals("Order amount", claim.lyAmount.getHint().toString());
        assertEquals("Date", claim.datePickerButton.getText().toString());
        assertTrue(claim.timePickerButton.isShown() && claim.timePickerButton.getWidth() > 0);
    }

    /** A claim with its order's day tapped in the calendar and the time picker's time taken: the server receives them as the order's date. */
    @Test
    public void aClaimSendsTheOrderDateAndTimePicked() throws Exception {
        openDetails();
        ReceiptClaimActivity claim = (ReceiptClaimActivity) tapService("Claim", ReceiptClaimActivity.class);
        TestSetup.tapInSight(claim.binding.etMerchantName);
        claim.binding.etMerchantName.setText("Corner shop");
        TestSetup.tapInSight(claim.binding.etAmount);
        claim.binding.etAmount.setText("12.5");
        TestSetup.tapInSight(claim.binding.datePickerButton);
        android.widget.GridView month = claim.datePicker.requireView().findViewById(com.google.android.material.R.id.month_grid);
        int cell = texts(month).indexOf("15");
        long day = (Long) month.getItemAtPosition(month.getFirstVisiblePosition() + cell);
        TestSetup.tapInSight(month.getChildAt(cell));
        TestSetup.tapInSight(claim.datePicker.requireView().findViewById(com.google.android.material.R.id.confirm_button));
        TestSetup.tapInSight(claim.binding.timePickerButton);
        TestSetup.tapInSight(claim.timePicker.requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button));
        TestSetup.tapInSight(claim.binding.btnClaim);
        assertTrue(await(() -> "Your request is being processed.".equals(String.valueOf(message()))));
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        synchronized (servers.state) {
            for (com.google.gson.JsonElement record : servers.state.records("api/welvovex")) {
                if (record.getAsJsonObject().has("merchant_name")) {
                    com.google.gson.JsonElement orderDate = record.getAsJsonObject().get("order_date");
                    assertEquals(utc.format(day) + " 12:00", orderDate == null ? null : orderDate.getAsString());
                    return;
                }
            }
        }
        throw new AssertionError("no claim received");
    }

    /** A phone's screen of coupons, every other one without a name, swiped to its end: each coupon with a name shows it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void eachCouponWithANameShowsItOnceTheListScrolls() throws Exception {
        for (int i = 0; i < 30; i++) {
            WelvoVexDatabase.getInstance(wallets).getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO coupons (type, name, amount, currency) VALUES ('Gift', ?, ?, 'USD')", new Object[] {i % 2 == 0 ? null : "Coupon " + i, i});
        }
        openDetails();
        CouponsActivity coupons = (CouponsActivity) tapService("Coupons", CouponsActivity.class);
        assertTrue(await(() -> coupons.binding.recyclerView.getChildCount() > 0));
        swipeToTheEnd(coupons.binding.recyclerView);
        RecyclerView list = coupons.binding.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            app.wallet.model.Coupon2 coupon = (app.wallet.model.Coupon2) coupons.adapter.items.get(list.getChildAdapterPosition(list.getChildAt(i)));
            TextView name = list.getChildAt(i).findViewById(R.id.txtName);
            assertEquals(coupon.getName() != null, name.isShown() && name.getText().toString().equals(coupon.getName()));
        }
    }

    private static void assertUnder(View toolbar, View content) {
        int[] bar = new int[2];
        int[] below = new int[2];
        toolbar.getLocationInWindow(bar);
        content.getLocationInWindow(below);
        assertTrue(toolbar.isShown() && bar[1] == 0 && toolbar.getHeight() > 0 && below[1] >= toolbar.getHeight());
    }
}
