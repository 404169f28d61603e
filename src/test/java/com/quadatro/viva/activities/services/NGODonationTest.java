package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.model.Campaign;
import com.quadatro.viva.model.CampaignCurrency;
import com.quadatro.viva.model.PaymentMethod;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.catalog.CreateNewAddressActivity;
import com.quadatro.viva.stubs.server.ServerState;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A donation to a campaign, paid with one of the payment methods that campaign takes. */
@RunWith(ServicesTestRunner.class)
public class NGODonationTest extends ServicesTestBase {

    private void method(long campaign, NGODonationActivity.PaymentType type, String name) {
        JsonObject method = new JsonObject();
        method.addProperty("Id", NGODonationActivity.PaymentType.idOf(type));
        method.addProperty("Name", name);
        method.addProperty("CampaignId", campaign);
        synchronized (servers.state) {
            servers.state.records("api/ngopaymentmethod").add(method);
        }
    }

    /** Spinners tell their listener of a selection after their layout, as on a device (Robolectric's shadow tells it at once). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The side menu's campaigns, the first one's donation form, with the campaign's first payment method picked. */
    private NGODonationActivity donationForm() throws Exception {
        NGOCampaignListActivity campaigns = Robolectric.buildActivity(NGOCampaignListActivity.class, openMenuCase(R.id.four_you)).setup().get();
        assertTrue(await(() -> campaigns.recyclerView.getChildCount() > 0));
        campaigns.recyclerView.getChildAt(0).performClick();
        NGOCampaignDetailsActivity details = Robolectric.buildActivity(NGOCampaignDetailsActivity.class, shadowOf(campaigns).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> details.currencies != null));
        details.findViewById(R.id.btnDonate).performClick();
        NGODonationActivity donation = Robolectric.buildActivity(NGODonationActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> donation.paymentSpinner.getAdapter() != null && donation.paymentSpinner.getAdapter().getCount() > 0));
        donation.paymentSpinner.setSelection(0);
        assertTrue(await(() -> donation.selectedPaymentMethod != null));
        ShadowLooper.idleMainLooper();
        return donation;
    }

    @Test
    public void aDonationIsPaidByBankTransferAsTheCampaignAllows() throws Exception {
        signIn(77);
        method(41, NGODonationActivity.PaymentType.CreditCard, "Card");
        method(41, NGODonationActivity.PaymentType.BankTransfer, "Bank transfer");
        method(42, NGODonationActivity.PaymentType.Wallet, "Wallet");
        JsonObject listed = new JsonObject();
        listed.addProperty("Id", 41);
        listed.addProperty("Title", "Winter relief");
        listed.addProperty("CurrencyAbbreviation", "USD");
        synchronized (servers.state) {
            servers.state.records("api/ngocampaign").add(listed);
        }
        Campaign campaign = new Campaign();
        campaign.Id = 41;
        campaign.Title = "Winter relief";
        campaign.CurrencyAbbreviation = "USD";
        CampaignCurrency currency = new CampaignCurrency();
        currency.CampaignId = 41;
        currency.CurrencyAbbreviation = "USD";
        ArrayList<CampaignCurrency> currencies = new ArrayList<>();
        currencies.add(currency);
        NGODonationActivity activity = Robolectric.buildActivity(NGODonationActivity.class,
                new Intent().putExtra("Campaign", campaign).putParcelableArrayListExtra("CampaignCurrency", currencies)).setup().get();

        // the campaign's two methods and the "select" entry
        assertTrue(await(() -> activity.paymentSpinner.getAdapter() != null && activity.paymentSpinner.getAdapter().getCount() >= 2));
        assertEquals("Card", ((PaymentMethod) activity.paymentSpinner.getAdapter().getItem(0)).Name);
        assertEquals("Bank transfer", ((PaymentMethod) activity.paymentSpinner.getAdapter().getItem(1)).Name);
        activity.paymentSpinner.setSelection(1);
        assertTrue(await(() -> activity.selectedPaymentMethod != null && "Bank transfer".equals(activity.selectedPaymentMethod.Name)));
        activity.donationInput.setText("15");
        activity.findViewById(R.id.btnDonate).performClick();

        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(NGODonationReportDetailsActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("TransNB").matches("\\d+"));
        // the report screen reads the donation back from the server
        NGODonationReportDetailsActivity details = Robolectric.buildActivity(NGODonationReportDetailsActivity.class, report).setup().get();
        assertTrue(await(() -> details.transactionNbView.getText().length() > 0));
        assertEquals(report.getStringExtra("TransNB"), details.transactionNbView.getText().toString());
        assertEquals("Winter relief", details.nameView.getText().toString());
        assertEquals("Bank transfer", details.paymentMethodView.getText().toString());
        assertEquals("15 USD", details.totalView.getText().toString());

        // the campaigns' donations report, from the list's menu, lists it
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        NGOCampaignListActivity campaigns = Robolectric.buildActivity(NGOCampaignListActivity.class).setup().get();
        shadowOf(campaigns).clickMenuItem(1);
        NGODonationReportListActivity reports = Robolectric.buildActivity(NGODonationReportListActivity.class,
                shadowOf(campaigns).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> reports.adapter.getItemCount() > 0));
        assertEquals(1, reports.adapter.getItemCount());
        assertEquals(report.getStringExtra("TransNB"), reports.adapter.visibleItems.get(0).TransactionNb);
    }

    @Test
    public void aWalletDonationOffersTheUsersWalletsInTheCampaignsCurrency() throws Exception {
        ServerState.Account me = signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        serverWallet(me, "Main wallet", 50);
        method(41, NGODonationActivity.PaymentType.Wallet, "Wallet");
        serveRecord("api/ngocampaigncurrency", "CampaignId", 41, "CurrencyId", 1, "CurrencyAbbreviation", "USD");
        serveRecord("api/ngocampaigncurrency", "CampaignId", 42, "CurrencyId", 2, "CurrencyAbbreviation", "EUR");
        Campaign campaign = new Campaign();
        campaign.Id = 41;
        campaign.Title = "Winter relief";
        campaign.StartDate = "2026-11-01T00:00:00";
        campaign.CurrencyAbbreviation = "USD";
        NGOCampaignDetailsActivity details = Robolectric.buildActivity(NGOCampaignDetailsActivity.class,
                new Intent().putExtra("Campaign", campaign)).setup().get();
        assertTrue(await(() -> details.currencies != null));
        assertEquals(1, details.currencies.size());
        assertEquals("USD", ((CampaignCurrency) details.currencies.get(0)).CurrencyAbbreviation);

        details.findViewById(R.id.btnDonate).performClick();
        NGODonationActivity activity = Robolectric.buildActivity(NGODonationActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> activity.paymentSpinner.getAdapter() != null && activity.paymentSpinner.getAdapter().getCount() >= 1));
        activity.paymentSpinner.setSelection(0);
        assertTrue(await(() -> activity.selectedPaymentMethod != null && "Wallet".equals(activity.selectedPaymentMethod.Name)));
        activity.donationInput.setText("15");
        activity.findViewById(R.id.btnDonate).performClick();

        // the started-for-result list still holds the details screen's start of this one, so the wait reads the started list
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectWalletToPayActvity.class.getName(), pick.getComponent().getClassName());
        ArrayList<WalletBalance> wallets = pick.getParcelableArrayListExtra("WalletBalance");
        assertEquals(1, wallets.size());
        assertEquals("Main wallet", wallets.get(0).WalletName);
        // each wallet row shows the amount to pay in the wallet's currency
        assertEquals(15, wallets.get(0).AmountInWalletCurrency, 0.001);
    }

    /**
     * A donation paid on delivery asks for the address: its form's Save button comes after the fields, and the
     * saved address shows on the payment screen until its clear control is tapped.
     */
    @Test
    public void aDonationsAddressFormEndsWithItsSaveButton() throws Exception {
        ServerState.Account me = signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        method(41, NGODonationActivity.PaymentType.Wallet, "Wallet");
        serveRecord("api/ngocampaign", "Id", 41, "Title", "Winter relief", "StartDate", "2026-11-01T00:00:00", "CurrencyAbbreviation", "USD");
        serveRecord("api/ngocampaigncurrency", "CampaignId", 41, "CurrencyId", 1, "CurrencyAbbreviation", "USD");
        // the country that the registration chose, which the address form starts with
        UserSession.saveCountryCode(RuntimeEnvironment.getApplication(), 117);
        serveRecord("api/shippingaddress", "Id", 117, "Name", "Lebanon", "Code", "961");
        // the wallet paid on delivery, which asks for an address
        serveRecord("wallets_" + me.id, "Id", 3, "wallet_name", "On delivery", "Currency", "USD", "Balance", 0);
        NGODonationActivity donation = donationForm();
        donation.donationInput.setText("15");
        donation.findViewById(R.id.btnDonate).performClick();
        // the wallet picker that the donation starts (the main screen may have started another screen, or an intent without one, before)
        android.content.Intent[] picker = new android.content.Intent[1];
        assertTrue(await(() -> {
            android.content.Intent started = shadowOf(donation).getNextStartedActivity();
            if (started != null && new android.content.ComponentName(donation, SelectWalletToPayActvity.class).equals(started.getComponent())) picker[0] = started;
            return picker[0] != null;
        }));
        SelectWalletToPayActvity pay = Robolectric.buildActivity(SelectWalletToPayActvity.class, picker[0]).setup().get();
        pay.walletsContainer.findViewWithTag(3L).performClick();
        TestSetup.tap(pay.addressLayout);
        ShadowLooper.idleMainLooper();
        Intent addressForm = shadowOf(pay).getNextStartedActivityForResult().intent;
        CreateNewAddressActivity form = Robolectric.buildActivity(CreateNewAddressActivity.class, addressForm).setup().get();
        assertTrue(await(() -> "Lebanon".equals(form.countryEdit.getText().toString())));
        form.streetEdit.setText("Hamra street 12");
        form.floorEdit.setText("3");
        form.phoneEdit.setText("70123456");
        ShadowLooper.idleMainLooper();

        int[] save = new int[2];
        form.submitButton.getLocationInWindow(save);
        for (android.view.View field : new android.view.View[] {form.phoneEdit, form.descriptionEdit, form.streetEdit, form.floorEdit}) {
            int[] at = new int[2];
            field.getLocationInWindow(at);
            assertTrue("Save comes after each field", at[1] + field.getHeight() <= save[1]);
        }
        android.view.View screen = form.findViewById(android.R.id.content);
        assertTrue(form.submitButton.isShown() && save[1] + form.submitButton.getHeight() <= screen.getBottom());
        assertEquals(form.getString(R.string.menu_save), form.submitButton.getText().toString());

        TestSetup.tap(form.submitButton);
        assertTrue(await(form::isFinishing));
        shadowOf(pay).receiveResult(addressForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        android.widget.TextView shown = pay.findViewById(R.id.tvAddressDetails);
        assertTrue(shown.isShown() && shown.getText().toString().contains("Hamra street 12"));
        assertTrue(await(() -> pay.findViewById(R.id.ivClose).getHeight() > 0));
        TestSetup.tap(pay.findViewById(R.id.ivClose));
        ShadowLooper.idleMainLooper();
        assertEquals(null, pay.deliveryAddress);
        assertTrue(!shown.isShown() && !pay.findViewById(R.id.ivClose).isShown());
    }

    /** A card donation opens the bank's or the other gateway's page with the user's own name and password, symbols and spaces as typed. */
    @Test
    public void aCardDonationSendsTheGatewayTheUsersOwnPassword() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        // what the password login keeps
        UserSession.savePassword(RuntimeEnvironment.getApplication(), "p@ss word+1");
        method(41, NGODonationActivity.PaymentType.CreditCard, "Card");
        serveRecord("api/ngocampaign", "Id", 41, "Title", "Winter relief", "StartDate", "2026-11-01T00:00:00", "CurrencyAbbreviation", "USD");
        serveRecord("api/ngocampaigncurrency", "CampaignId", 41, "CurrencyId", 1, "CurrencyAbbreviation", "USD");
        for (String gateway : new String[] {"ANB", "YAN"}) {
            synchronized (servers.state) {
                if (servers.state.records("api/partnerbranchpreview").size() > 0) servers.state.records("api/partnerbranchpreview").remove(0);
            }
            serveRecord("api/partnerbranchpreview", "Id", 1, "Caption", "Card", "Key", gateway);
            NGODonationActivity donation = donationForm();
            donation.donationInput.setText("15");
            TestSetup.tap(donation.findViewById(R.id.btnDonate));
            Intent[] page = new Intent[1];
            assertTrue(await(() -> {
                Intent started = shadowOf(donation).getNextStartedActivity();
                if (started != null && OnlinePaymentActivity.class.getName().equals(started.getComponent().getClassName())) page[0] = started;
                return page[0] != null;
            }));
            OnlinePaymentActivity payment = Robolectric.buildActivity(OnlinePaymentActivity.class, page[0]).setup().get();
            Uri url = Uri.parse(shadowOf(payment.webView).getLastLoadedUrl());
            assertEquals(gateway, "user77", url.getQueryParameter("user"));
            assertEquals(gateway, "p@ss word+1", url.getQueryParameter("pass"));
        }
    }

    /** A donation of items: its items row opens the campaign's items, and the ones ticked show on the form until cleared. */
    @Test
    public void aDonationOfItemsShowsTheItemsTickedUntilCleared() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        method(41, NGODonationActivity.PaymentType.physicalItems, "Items");
        serveRecord("api/ngocampaign", "Id", 41, "Title", "Winter relief", "StartDate", "2026-11-01T00:00:00", "CurrencyAbbreviation", "USD");
        serveRecord("api/ngocampaigncurrency", "CampaignId", 41, "CurrencyId", 1, "CurrencyAbbreviation", "USD");
        serveRecord("api/ngocampaignproduct", "Id", 7, "Name", "Blanket", "EstimatedPrice", 10, "CurrencyAbbreviation", "USD");
        NGODonationActivity donation = donationForm();
        // items are fetched at an address: its field shows, the phone's not
        assertTrue(donation.addressInput.isShown() && !donation.phoneInput.isShown());

        TestSetup.tap(donation.physicalItemsLayout);
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(donation).getNextStartedActivityForResult().intent;
        assertEquals(41, opened.getLongExtra("CampaignId", 0));
        NGOCampaignProductListActivity items = Robolectric.buildActivity(NGOCampaignProductListActivity.class, opened).setup().get();
        // the campaign's item (below the list's header), and a row for an item of the user's own
        assertTrue(await(() -> items.adapter.displayedItems.size() == 2));
        ShadowLooper.idleMainLooper();
        android.view.View row = items.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        ((android.widget.CompoundButton) row.findViewById(R.id.checked)).setChecked(true);
        ((android.widget.EditText) row.findViewById(R.id.etItemCount)).setText("2");
        shadowOf(items).clickMenuItem(2);
        assertTrue(items.isFinishing());
        shadowOf(donation).receiveResult(opened, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        assertTrue(donation.itemsDetailsView.isShown() && donation.itemsDetailsView.getText().toString().contains("Blanket"));

        assertTrue(await(() -> donation.clearItemsImage.getHeight() > 0));
        // scrolled up to it, as a finger would
        donation.clearItemsImage.requestRectangleOnScreen(new android.graphics.Rect(0, 0, donation.clearItemsImage.getWidth(), donation.clearItemsImage.getHeight()), true);
        TestSetup.tap(donation.clearItemsImage);
        ShadowLooper.idleMainLooper();
        assertEquals(null, donation.physicalItems);
        assertTrue(!donation.itemsDetailsView.isShown() && !donation.clearItemsImage.isShown());
    }
}
