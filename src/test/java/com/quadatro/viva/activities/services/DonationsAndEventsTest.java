package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.DisplayEventsActivity;
import com.quadatro.viva.activities.EventsActivity;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.services.zalbetia.ZalbeTiaActivateCommunityActivity;
import com.quadatro.viva.database.VivaEventsContentProvider;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.model.Campaign;
import com.quadatro.viva.model.CampaignCurrency;
import com.quadatro.viva.model.ConsumeStore;
import com.quadatro.viva.model.PaymentMethod;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.ManageCallService;
import com.quadatro.viva.stubs.server.EventRequests;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Events paid from the wallet or online, pay codes drawn on a donation wallet, cash-outs, voucher
 * refills, donations in money and in items, the wallet upgrade with its SMS PIN and joining ZalbeTia.
 */
@RunWith(ServicesTestRunner.class)
public class DonationsAndEventsTest extends ServicesTestBase {

    @Test
    public void subscribesToAPaidEventPayingFromTheWallet() throws Exception {
        ServerState.Account me = signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setActivated(true);
        JsonObject wallet = serverWallet(me, "Main wallet", 50);
        walletRow(wallet, "Main wallet");
        DisplayEventsActivity activity = Robolectric.buildActivity(DisplayEventsActivity.class,
                new Intent().putExtra("Eventsid", storeEvent(20))).setup().get();

        TestSetup.tapInSight(activity.subscribeButton);
        // under the question, the dialog's next line states the fee
        assertTrue(((TextView) ((LinearLayout) activity.notifyCheckBox.getParent()).getChildAt(1)).getText().toString().contains("20"));
        confirm();
        confirm();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocalLoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());

        // paid, then the subscription is sent
        assertTrue(await(() -> balance(wallet) == 30 && !activity.processingDialog.isShowing()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void subscribesToAPaidEventPayingOnline() throws Exception {
        ServerState.Account me = signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setActivated(true);
        JsonObject wallet = serverWallet(me, "Main wallet", 0);
        walletRow(serverWallet(me, "Online Payment", 0), "Online Payment");
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class,
                new Intent().putExtra("Eventsid", storeEvent(20))).setup().get();

        TestSetup.tapInSight(activity.scheduleButton);
        // under the question, the dialog's next line states the fee
        assertEquals(activity.getString(R.string.charge_fees, "20.0$"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_feez)).getText().toString());
        confirm();
        confirm();
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OnlinePaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(20, payment.getDoubleExtra("Amount", 0), 0);
        // the gateway's page takes the card payment into the account's wallet
        assertEquals(302, open(GiphyConfig.paymentRequestUrl + "?action=req&amount=20.0&acc=77"));
        shadowOf(activity).receiveResult(payment, Activity.RESULT_OK,
                new Intent().putExtra("TransactionID", payment.getStringExtra("TransactionID")));

        // the fee, paid in, is then taken from the wallet for the subscription
        assertTrue(await(() -> entries(wallet) == 2 && !activity.progressDialog.isShowing()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(0, balance(wallet), 0);
    }

    /** A wallet kept out of the events module isn't offered for an event's fee, and the list shows no empty row. */
    @Test
    public void aPaidEventOffersOnlyTheWalletsOfTheEventsModule() throws Exception {
        ServerState.Account me = signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setActivated(true);
        walletRow(serverWallet(me, "Main wallet", 50), "Main wallet");
        ContentValues gifts = new ContentValues();
        gifts.put("_id", serverWallet(me, "Gifts", 0).get("Id").getAsLong());
        gifts.put("wallet_name", "Gifts");
        gifts.put("isMaster", "F");
        gifts.put("Currency", "USD");
        gifts.put("excludedModules", "2");
        RuntimeEnvironment.getApplication().getContentResolver().insert(WalletsContentProvider.contentUri, gifts);
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class,
                new Intent().putExtra("Eventsid", storeEvent(20))).setup().get();

        activity.scheduleButton.performClick();
        confirm();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, choices.getAdapter().getCount());
        assertEquals("Main wallet", String.valueOf(choices.getAdapter().getItem(0)));
    }

    @Test
    public void aSubscribedEventShowsTheSubscribersRank() throws Exception {
        signIn(77);
        // another client subscribed to the event first
        assertEquals(200, open(GiphyConfig.baseUrl + "/?COMMAND_ID=VIVA_CLIENT_EVENT&CLIENT_ID=78&EVENT_ID=31&IS_APPROVED=T"));
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class,
                new Intent().putExtra("Eventsid", storeEvent(0))).setup().get();
        // the header's picture, tapped, opens full-screen
        TestSetup.tap(activity.findViewById(R.id.pager_event));
        ShadowLooper.idleMainLooper();
        assertEquals(PhotoDisplayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.scheduleButton.performClick();
        confirm();
        assertTrue(await(() -> !activity.progressDialog.isShowing()));

        EventsActivity reopened = Robolectric.buildActivity(EventsActivity.class, new Intent().putExtra("Eventsid", 31L)).setup().get();
        String second = reopened.getString(R.string.msg_your_rank_is_x, "2");
        assertTrue(await(() -> second.equals(reopened.rankView.getText().toString())));
    }

    @Test
    public void generatesAPayCodeForAStore() throws Exception {
        ServerState.Account me = signIn(77);
        JsonObject wallet = serverWallet(me, "Donations", 100);
        // a store of the list, as the stores API gives it
        ConsumeStore store = new Gson().fromJson("{StoreId:9,StoreName:'Corner shop',CurrencySymbol:'$'}", ConsumeStore.class);
        ConsumeDonationActivity activity = Robolectric.buildActivity(ConsumeDonationActivity.class,
                new Intent().putExtra("Wallet", wallet(wallet)).putExtra("ConsumeStore", store)).setup().get();

        // the wallet's balance and the store's rate load first, behind a progress dialog
        assertTrue(await(() -> !activity.ratesDialog.isShowing()));
        activity.amountInput.setText("12");
        activity.generateButton.performClick();

        assertTrue(await(() -> activity.qrCodeLayout.getVisibility() == View.VISIBLE && activity.contentsText.length() > 0));
        assertEquals(88, balance(wallet), 0);
    }

    private MessengerMainActivity main;

    /**
     * The pay code screen of a store, from the main screen's VivaPay case (which the first commit's
     * menu arrays don't list), the wallets and the wallet's Payment; after the wallet upgrade, with
     * the wallet PIN it sets typed where the screen asks it.
     */
    private ConsumeDonationActivity payCodeFromTheWallets(double balance, boolean upgraded) throws Exception {
        return payCodeFromTheWallets(balance, upgraded, 1, "$");
    }

    /** As above, at a store of the currency (its id; the wallet's is 1, USD) and symbol given. */
    private ConsumeDonationActivity payCodeFromTheWallets(double balance, boolean upgraded, int storeCurrency, String symbol) throws Exception {
        ServerState.Account me = signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        JsonObject wallet = serverWallet(me, "Donations", balance);
        wallet.addProperty("behaviourId", 3);
        wallet.addProperty("currencyId", 1);
        String pin = null;
        if (upgraded) {
            UpgradeAccountActivity upgrade = Robolectric.buildActivity(UpgradeAccountActivity.class).setup().get();
            register(upgrade);
            confirm();
            assertTrue(await(() -> upgrade.verifyLayout.getVisibility() == View.VISIBLE));
            pin = servers.lastSms(me.mobile);
            upgrade.pincodeField.setText(pin);
            upgrade.confirmButton.performClick();
            assertTrue(await(upgrade::isFinishing));
        }
        serveRecord("api/ngopaymentgateway", "StoreId", 9, "StoreName", "Corner shop", "CurrencySymbol", symbol, "CurrencyId", storeCurrency);
        bind(ManageCallService.class);
        bind(BackgroundMessengerService.class);
        main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        main.menuIds = new Integer[] {R.id.side_vivapay_partners};
        main.handleGroupClick(null, 0, 0);
        MainWalletsActivity wallets = Robolectric.buildActivity(MainWalletsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        wallets.findViewById(R.id.btnMyWallets).performClick();
        DisplayWalletsActivity list = Robolectric.buildActivity(DisplayWalletsActivity.class, shadowOf(wallets).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> button(list.getWindow().getDecorView(), list.getString(R.string.payment)) != null));
        button(list.getWindow().getDecorView(), list.getString(R.string.payment)).performClick();
        ConsumeStoreListActivity stores = Robolectric.buildActivity(ConsumeStoreListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> stores.recyclerView.getChildCount() == 1));
        stores.recyclerView.getChildAt(0).performClick();
        ConsumeDonationActivity activity = Robolectric.buildActivity(ConsumeDonationActivity.class, shadowOf(stores).getNextStartedActivity()).setup().get();
        if (upgraded) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pin)).setText(pin);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(await(() -> activity.ratesDialog != null && !activity.ratesDialog.isShowing()));
        return activity;
    }

    @Test
    public void aStoresPayCodeAsksTheWalletPinThenShowsTheBalance() throws Exception {
        ConsumeDonationActivity activity = payCodeFromTheWallets(120, true);
        assertEquals("120 USD", activity.balanceText.getText().toString());
    }

    @Test
    public void aStoresPayCodeFromTheWalletsShowsTheAmountGroupedThenTheCodeAlone() throws Exception {
        ConsumeDonationActivity activity = payCodeFromTheWallets(300000, false);

        activity.amountInput.setText("250000");
        assertEquals("250,000", activity.amountInput.getText().toString());
        assertTrue(activity.amountInput.isShown() && !activity.qrCodeLayout.isShown());
        activity.generateButton.performClick();
        assertTrue(await(() -> activity.qrCodeLayout.isShown() && activity.contentsText.length() > 0));
        assertFalse(activity.amountInput.isShown() || activity.generateButton.isShown());
    }

    /** A store in Lebanese pounds, a wallet in dollars: the amount typed shows in dollars, which the code takes. */
    @Test
    public void aStoresPayCodeInAnotherCurrencyTakesTheConvertedAmount() throws Exception {
        serveRecord("api/currencyrate", "fromCurrencyId", 1, "currencyId", 3, "Value", 89700);
        ConsumeDonationActivity activity = payCodeFromTheWallets(100, false, 3, "LBP");

        activity.amountInput.setText("717600");
        assertTrue(activity.convertedAmountText.isShown());
        assertEquals("8 USD", activity.convertedAmountText.getText().toString());
        activity.generateButton.performClick();
        assertTrue(await(() -> activity.contentsText.length() > 0));
        assertEquals(92, walletBalance(activity.wallet.walletId), 0);
    }

    @Test
    public void theTransactionsTabsListAPayCodesWalletOperation() throws Exception {
        ConsumeDonationActivity activity = payCodeFromTheWallets(100, false);
        activity.amountInput.setText("18.75");
        activity.generateButton.performClick();
        assertTrue(await(() -> activity.contentsText.length() > 0));
        TransactionsTabActivity tabs = transactionsTabs();
        app.catalog.TransactionsFragment digital = (app.catalog.TransactionsFragment) tabs.pagerAdapter.getItem(0);
        assertTrue(await(() -> digital.recyclerView.getChildCount() == 1));
        View row = digital.recyclerView.getChildAt(0);
        assertEquals("-18.75 USD", ((android.widget.TextView) row.findViewById(R.id.tv_Total)).getText().toString());
        assertEquals("Donations", ((android.widget.TextView) row.findViewById(R.id.tv_ServiceName)).getText().toString());
    }

    /** Two pay codes: each tab's row reads as one item, its type and amount on its first line, the next row below it. */
    @Test
    public void theTransactionsTabsRowsReadAsOneItemEach() throws Exception {
        ConsumeDonationActivity first = payCodeFromTheWallets(100, false);
        first.amountInput.setText("47.8");
        first.generateButton.performClick();
        assertTrue(await(() -> first.contentsText.length() > 0));
        // the store tapped again from the list
        ConsumeDonationActivity second = Robolectric.buildActivity(ConsumeDonationActivity.class, first.getIntent()).setup().get();
        assertTrue(await(() -> !second.ratesDialog.isShowing()));
        second.amountInput.setText("12");
        second.generateButton.performClick();
        assertTrue(await(() -> second.contentsText.length() > 0));
        TransactionsTabActivity tabs = transactionsTabs();
        app.catalog.TransactionsFragment digital = (app.catalog.TransactionsFragment) tabs.pagerAdapter.getItem(0);
        assertTrue(await(() -> digital.recyclerView.getChildCount() == 2));
        assertRowsReadApart(digital.recyclerView);
        tabs.viewPager.setCurrentItem(1);
        app.catalog.TransferListFragment transfers = (app.catalog.TransferListFragment) tabs.pagerAdapter.getItem(1);
        assertTrue(await(() -> transfers.recyclerView != null && transfers.recyclerView.getChildCount() == 2));
        assertRowsReadApart(transfers.recyclerView);
    }

    /** The transactions tabs, left before the server's error answers reach them: the app stays up. */
    @Test
    public void theTransactionsTabsLeftBeforeAServerErrorKeepTheAppUp() throws Exception {
        ServerState.Account me = signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("accountupgraded", true);
        Intent open = openMenuCase(R.id.side_transactions);
        // a wallet record that the server can't read: it answers the transactions with an error
        serveRecord("wallets_" + me.id, "Id", "unreadable");
        org.robolectric.android.controller.ActivityController<TransactionsTabActivity> tabs;
        synchronized (servers.state) {
            // the answers wait until the user has left the screen
            tabs = Robolectric.buildActivity(TransactionsTabActivity.class, open).setup();
            tabs.pause().stop().destroy();
        }
        app.catalog.TransactionsFragment digital = (app.catalog.TransactionsFragment) tabs.get().pagerAdapter.getItem(0);
        app.catalog.TransferListFragment transfers = (app.catalog.TransferListFragment) tabs.get().pagerAdapter.getItem(1);
        String refresh = tabs.get().getString(R.string.msg_click_to_refresh);
        assertTrue(await(() -> refresh.equals(digital.emptyText.getText().toString()) && refresh.equals(transfers.emptyText.getText().toString())));
    }

    /** The side menu's transactions case (which the first commit's menu arrays don't list), for an upgraded account: the tabs it opens. */
    private TransactionsTabActivity transactionsTabs() {
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("accountupgraded", true);
        main.menuIds = new Integer[] {R.id.side_transactions};
        main.handleGroupClick(null, 0, 0);
        return Robolectric.buildActivity(TransactionsTabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The first row's amount on its type's line, right of it; the next row's type below the row's number and date. */
    private static void assertRowsReadApart(androidx.recyclerview.widget.RecyclerView list) {
        View row = list.getChildAt(0);
        View type = row.findViewById(R.id.tv_ServiceName);
        View amount = row.findViewById(R.id.tv_Total);
        String amounts = ((android.widget.TextView) amount).getText() + " / "
                + ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.tv_Total)).getText();
        assertTrue(amounts, amounts.matches("-47\\.8.* / -12.*|-12.* / -47\\.8.*"));
        int[] typeAt = new int[2];
        int[] amountAt = new int[2];
        int[] nextAt = new int[2];
        type.getLocationInWindow(typeAt);
        amount.getLocationInWindow(amountAt);
        list.getChildAt(1).findViewById(R.id.tv_ServiceName).getLocationInWindow(nextAt);
        assertEquals("the amount stands on its type's line", typeAt[1], amountAt[1]);
        assertTrue("the amount stands right of its type", amountAt[0] >= typeAt[0] + type.getWidth());
        for (int id : new int[] {R.id.tv_TransNb, R.id.tv_TransDate}) {
            int[] at = new int[2];
            row.findViewById(id).getLocationInWindow(at);
            assertTrue("the next row starts below this row's number and date", at[1] > typeAt[1] && at[1] + row.findViewById(id).getHeight() < nextAt[1]);
        }
    }

    /** The view under root whose text is that word. */
    private static View button(View root, String word) {
        if (root instanceof android.widget.TextView && word.equals(((android.widget.TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = button(((android.view.ViewGroup) root).getChildAt(i), word);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void generatesACodeForAPhysicalItem() throws Exception {
        ServerState.Account me = signIn(77);
        JsonObject wallet = serverWallet(me, "Food parcels", 3);
        Intent intent = new Intent().putExtra("isPhysicalItems", true).putExtra("WalletID", wallet.get("Id").getAsLong())
                .putExtra("StoreId", 9L).putExtra("ItemID", 4L).putExtra("ItemName", "Rice");
        ConsumeDonationActivity activity = Robolectric.buildActivity(ConsumeDonationActivity.class, intent).setup().get();

        assertTrue(await(() -> activity.contentsText.length() > 0));
        assertEquals(2, balance(wallet), 0);
    }

    @Test
    public void transfersToCashWithAnSmsCode() throws Exception {
        ServerState.Account me = signIn(77);
        JsonObject wallet = serverWallet(me, "Main wallet", 100);
        DisplayWalletsActivity activity = Robolectric.buildActivity(DisplayWalletsActivity.class).setup().get();

        activity.showTransferAmountDialog(wallet(wallet));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_confPassword)).setText("40");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> activity.getString(R.string.msg_sms_sent_otp).equals(String.valueOf(message()))));
        assertTrue(servers.lastSms(me.mobile).matches("\\d{4}"));
        assertEquals(60, balance(wallet), 0);
    }

    @Test
    public void refillsAWalletWithAVoucher() throws Exception {
        ServerState.Account me = signIn(77);
        JsonObject wallet = serverWallet(me, "Main wallet", 5);
        String pin = EventRequests.issueVoucher(servers.state, 25);
        DisplayWalletsActivity activity = Robolectric.buildActivity(DisplayWalletsActivity.class).setup().get();

        activity.showVoucherRefillDialog("VIVA", wallet.get("Id").getAsString(), "USD");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_confPassword)).setText(pin);
        dialog.findViewById(R.id.b_ok).performClick();

        assertTrue(await(() -> "30 USD".equals(String.valueOf(message()))));
        assertEquals(30, balance(wallet), 0);
    }

    @Test
    public void donatesToACampaignFromAWallet() throws Exception {
        ServerState.Account me = signIn(77);
        JsonObject wallet = serverWallet(me, "Main wallet", 100);
        // the account's wallets, as the wallet look-up for the amount gives them
        WalletBalance paying = new WalletBalance();
        paying.WalletId = wallet.get("Id").getAsLong();
        paying.WalletName = "Main wallet";
        paying.Currency = "USD";
        paying.BehaviourId = 1;
        paying.IsMaster = true;
        ArrayList<WalletBalance> wallets = new ArrayList<>();
        wallets.add(paying);
        Intent intent = new Intent().putExtra("isDonation", true).putExtra("Campaign", new Campaign())
                .putExtra("CampaignCurrency", currency()).putExtra("isPublic", "T").putExtra("DonateAmount", 15.0)
                .putParcelableArrayListExtra("WalletBalance", wallets);
        SelectWalletToPayActvity activity = Robolectric.buildActivity(SelectWalletToPayActvity.class, intent).setup().get();

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());

        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent report = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NGODonationReportDetailsActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("TransNB").matches("\\d+"));
        assertEquals(85, balance(wallet), 0);
    }

    @Test
    public void pledgesACashDonationToACampaign() throws Exception {
        signIn(77);
        NGODonationActivity activity = donationScreen();
        // the amount typed and the payment method picked from the campaign's list
        activity.donationAmount = 15;
        PaymentMethod cash = new PaymentMethod("Cash");
        cash.Id = NGODonationActivity.PaymentType.idOf(NGODonationActivity.PaymentType.Cash);

        activity.processPayment(cash);

        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(NGODonationReportDetailsActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("TransNB").matches("\\d+"));
    }

    @Test
    public void donatesItemsToACampaign() throws Exception {
        signIn(77);
        NGODonationActivity activity = donationScreen();
        // the items as the campaign's product list gives them back
        activity.physicalItems = new ArrayList<>();
        activity.physicalItems.add(new com.quadatro.viva.objects.Product2());

        activity.processDonation();

        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(NGODonationReportDetailsActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("TransNB").matches("\\d+"));
    }

    /** The upgrade, offered by a campaign's Donate to a user whose account isn't activated: its form, then its PIN step. */
    @Test
    public void upgradesTheWalletWithTheSmsPin() throws Exception {
        ServerState.Account me = signIn(77);
        serveRecord("api/ngocampaign", "Id", 41, "Title", "Winter relief", "CurrencyAbbreviation", "USD");
        NGOCampaignListActivity campaigns = Robolectric.buildActivity(NGOCampaignListActivity.class, openMenuCase(R.id.four_you)).setup().get();
        assertTrue(await(() -> campaigns.recyclerView.getChildCount() > 0));
        TestSetup.tapInSight(campaigns.recyclerView.getChildAt(0).findViewById(R.id.btnDonate));
        TestSetup.tapInSight(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        UpgradeAccountActivity activity = Robolectric.buildActivity(UpgradeAccountActivity.class,
                shadowOf(campaigns).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(activity.firstNameField.isShown() && !activity.pincodeField.isShown());
        register(activity);
        confirm();
        assertTrue(await(() -> !activity.firstNameField.isShown() && activity.pincodeField.isShown()));
        String pin = servers.lastSms(me.mobile);

        // a PIN other than the one sent is refused
        activity.pincodeField.setText(pin.equals("0000") ? "1111" : "0000");
        TestSetup.tapInSight(activity.confirmButton);
        assertTrue(await(() -> ShadowToast.getLatestToast() != null));
        assertFalse(activity.isFinishing());
        activity.pincodeField.setText(pin);
        TestSetup.tapInSight(activity.confirmButton);

        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserSession.getInstance(RuntimeEnvironment.getApplication()).isAccountUpgraded());
        synchronized (servers.state) {
            assertEquals("Rana", me.settings.get("FirstName").getAsString());
            assertEquals("Haddad", me.settings.get("LastName").getAsString());
            assertEquals(pin, me.walletPin);
            assertEquals(1, servers.state.records("wallets_" + me.id).size());
        }
    }

    @Test
    public void joinsTheZalbeTiaCommunity() throws Exception {
        ServerState.Account me = signIn(77);
        ZalbeTiaActivateCommunityActivity activity = Robolectric.buildActivity(ZalbeTiaActivateCommunityActivity.class).setup().get();

        activity.idInput.setText("1234567890");
        activity.btnValidate.performClick();

        assertTrue(await(() -> activity.getString(R.string.you_have_successfully_joined_saudi_community).equals(String.valueOf(message()))));
        UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(me.mobile, session.getString("zalbetiamobile"));
        assertTrue(session.getLong("zalbetianumber") > 0);
    }

    /** The donation screen of a campaign in one currency, which is picked. */
    private static NGODonationActivity donationScreen() {
        Campaign campaign = new Campaign();
        campaign.Title = "Winter relief";
        campaign.CurrencyAbbreviation = "USD";
        ArrayList<CampaignCurrency> currencies = new ArrayList<>();
        currencies.add(currency());
        NGODonationActivity activity = Robolectric.buildActivity(NGODonationActivity.class,
                new Intent().putExtra("Campaign", campaign).putParcelableArrayListExtra("CampaignCurrency", currencies)).setup().get();
        activity.selectedCurrency = currencies.get(0);
        return activity;
    }

    /** An active event with a fee, stored as the events sync stores it. */
    private static long storeEvent(double fee) {
        ContentValues row = new ContentValues();
        row.put("_id", 31);
        row.put("name", "City marathon");
        row.put("description", "Run");
        row.put("attachement", "1");
        row.put("is_active", "T");
        row.put("client_subscribed", "F");
        row.put("enable_notification", "F");
        row.put("subscription_fees", String.valueOf(fee));
        row.put("product_id", 5);
        row.put("earning_points", "0");
        // the device's tables outlive a test (their helpers are kept in statics): this one's start empty
        RuntimeEnvironment.getApplication().getContentResolver().delete(VivaEventsContentProvider.contentUri, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivaEventsContentProvider.contentUri, row);
        return 31;
    }

    /** The wallet, on the server and in its row of the wallets table, as the payment wallet (master). */
    private void walletRow(JsonObject wallet, String name) {
        synchronized (servers.state) {
            wallet.addProperty("isMaster", "T");
        }
        ContentValues row = new ContentValues();
        row.put("_id", wallet.get("Id").getAsLong());
        row.put("wallet_name", name);
        row.put("isMaster", "T");
        row.put("Currency", "USD");
        row.put("excludedModules", "");
        RuntimeEnvironment.getApplication().getContentResolver().delete(WalletsContentProvider.contentUri, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(WalletsContentProvider.contentUri, row);
    }

    private static Wallet wallet(JsonObject json) {
        Wallet wallet = new Wallet();
        wallet.walletId = json.get("Id").getAsLong();
        wallet.currency = "USD";
        return wallet;
    }

    private static CampaignCurrency currency() {
        CampaignCurrency currency = new CampaignCurrency();
        currency.CampaignId = 12;
        currency.CurrencyAbbreviation = "USD";
        return currency;
    }

    private double balance(JsonObject wallet) {
        synchronized (servers.state) {
            return wallet.get("Balance").getAsDouble();
        }
    }

    private int entries(JsonObject wallet) {
        synchronized (servers.state) {
            return servers.state.records("transactions_" + wallet.get("Id").getAsLong()).size();
        }
    }

    /** Clicks OK on the dialog on screen; the dialog's handler runs on the main looper. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
