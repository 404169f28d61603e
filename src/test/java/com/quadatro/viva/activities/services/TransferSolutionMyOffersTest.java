package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.objects.NamedOption;
import com.quadatro.viva.objects.SelectionType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.catalog.RelevantOffersFragment;
import com.quadatro.viva.model.MoneyTransferSolution;
import com.google.gson.JsonObject;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Transfer solutions: the user's own offers, and the fees policy that a new offer is priced with. */
@RunWith(ServicesTestRunner.class)
public class TransferSolutionMyOffersTest extends ServicesTestBase {

    /** An open offer of the account on the server, as a submitted offer is kept. */
    private JsonObject offer(String id, long account, double amount) {
        JsonObject offer = new JsonObject();
        offer.addProperty("id", id);
        offer.addProperty("accountId", account);
        offer.addProperty("amount", amount);
        offer.addProperty("fromCountryId", 117);
        offer.addProperty("fromCountryName", "Lebanon");
        offer.addProperty("toCountryName", "France");
        offer.addProperty("ownerStatusDesc", "Open");
        offer.addProperty("currencyAbreviation", "USD");
        synchronized (servers.state) {
            servers.state.records("api/transfersolution").add(offer);
        }
        return offer;
    }

    /** The user's offers screen, opened once the device's connection is up, with its offers loaded. */
    private TransferSolutionMyOffersActivity myOffers() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> QuadatroApplication.getInstance().isNetConnected()));
        TransferSolutionMyOffersActivity activity = Robolectric.buildActivity(TransferSolutionMyOffersActivity.class).setup().get();
        assertTrue(await(() -> activity.offers.size() > 0));
        return activity;
    }

    @Test
    public void theScreenListsOnlyTheUsersOffersAndReadsTheFeesPolicy() throws Exception {
        signIn(77);
        // what the wallet upgrade keeps
        UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
        session.put("activated", true);
        VivaAppManager.setFeesPolicy(null);
        offer("s1", 77, 500);
        offer("s2", 78, 900);
        JsonObject policy = new JsonObject();
        policy.addProperty("fromLebMTEFeesPercent", 1.5);
        policy.addProperty("toLebMTEFeesPercent", 2.0);
        synchronized (servers.state) {
            servers.state.records("api/feespolicy").add(policy);
        }

        // the device's connection comes up, and the app sees it online
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> QuadatroApplication.getInstance().isNetConnected()));
        TransferSolutionMyOffersActivity activity = Robolectric.buildActivity(TransferSolutionMyOffersActivity.class).setup().get();

        assertTrue(await(() -> activity.offers.size() > 0 && VivaAppManager.getFeesPolicy() != null));
        assertEquals(1, activity.offers.size());
        assertEquals("s1", activity.offers.get(0).getId());
        assertEquals(1.5, VivaAppManager.getFeesPolicy().getFromLebMTEFeesPercent(), 0);
        assertEquals(2.0, VivaAppManager.getFeesPolicy().getToLebMTEFeesPercent(), 0);

        // a tap on the offer opens its menu, anchored at the row's arrow
        ListView items = offerMenu(activity);
        assertEquals(activity.getString(R.string.menu_edit), ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void anAgreedOffersAgreementShowsBothOffers() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        JsonObject mine = offer("s1", 77, 500);
        mine.addProperty("fromCountryId", 117);
        mine.addProperty("agreedSubmissionId", "s3");
        mine.addProperty("bankName", "Cedar Bank");
        mine.add("escrowAccount", com.google.gson.JsonParser.parseString("{\"bankName\":\"Escrow Bank\",\"bankFeesPercent\":1}"));
        offer("s2", 78, 900).addProperty("fromCountryId", 65);
        JsonObject partner = offer("s3", 78, 480);
        partner.addProperty("fromCountryId", 65);
        partner.addProperty("bankName", "Seine Bank");
        // the partner's transfer number, saved: the escrow bank has received its money
        JsonObject sent = new JsonObject();
        sent.addProperty("id", "s3");
        sent.addProperty("transferNumber", "TN-48");
        synchronized (servers.state) {
            servers.state.records("api/transfersolution").add(sent);
        }
        TransferSolutionMyOffersActivity activity = myOffers();

        chooseFromOfferMenu(activity, R.id.agreement_info);
        TransferSolutionAgreementInfoActivity agreement = Robolectric.buildActivity(TransferSolutionAgreementInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView ownerBank = agreement.findViewById(R.id.tvMySubBank);
        assertTrue(await(() -> ownerBank.getText().length() > 0));
        assertEquals("Cedar Bank", ownerBank.getText().toString());
        assertEquals("Seine Bank", ((TextView) agreement.findViewById(R.id.tvPartSubBank)).getText().toString());

        // by finger: the owner's and the partner's documents (neither has any), the escrow details opened
        for (int documents : new int[] {R.id.imgViewMainDocuments, R.id.imgViewSubDocuments}) {
            TestSetup.tapInSight(agreement.findViewById(documents));
            assertEquals("No documents found", dialogMessage());
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        }
        // the escrow details start folded, and the arrow shows them and folds them again
        View escrowAccount = agreement.findViewById(R.id.tvMainSubEscrowAccountName);
        assertFalse(escrowAccount.isShown());
        TestSetup.tapInSight(agreement.findViewById(R.id.imgExpand));
        assertTrue(escrowAccount.isShown());
        TestSetup.tapInSight(agreement.findViewById(R.id.imgExpand));
        assertFalse(escrowAccount.isShown());
        // the receipt's upload offers a photo or a file; Done, with neither nor a transfer number, asks for one
        TestSetup.tapInSight(agreement.findViewById(R.id.btnUploadReceipt));
        assertEquals(agreement.getString(R.string.title_take_photo), ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getListView().getAdapter().getItem(0).toString());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        TestSetup.tapInSight(agreement.findViewById(R.id.btnDone));
        assertEquals(agreement.getString(R.string.fill_transfer_nb_or_image), dialogMessage());
    }

    @Test
    public void aNewOffersCountriesAreTheCountriesAndPriceItsFees() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        VivaAppManager.setCountries(null);
        offer("s1", 77, 500);
        JsonObject policy = new JsonObject();
        policy.addProperty("fromLebMTEFeesPercent", 1.5);
        policy.addProperty("fromLebInsentivePercent", 0.5);
        policy.addProperty("toLebMTEFeesPercent", 2.0);
        policy.addProperty("toLebInsentivePercent", 0.25);
        synchronized (servers.state) {
            servers.state.records("api/feespolicy").add(policy);
            servers.state.records("api/partnercountry").add(com.google.gson.JsonParser.parseString("{\"Id\":117,\"Name\":\"Lebanon\",\"Code\":\"961\"}"));
            servers.state.records("api/partnercountry").add(com.google.gson.JsonParser.parseString("{\"COUNTRY_ID\":65,\"COUNTRY_NAME\":\"France\",\"COUNTRY_CODE\":\"33\"}"));
        }
        serveRecord("api/transfersolution/currencies", "CurrencyId", 1, "CurrencyName", "Dollar", "CurrencyAbreviation", "USD");
        serveRecord("api/transfersolution/escrowaccounts", "accountId", 9, "bankName", "Escrow Bank");
        TransferSolutionMyOffersActivity activity = myOffers();
        assertTrue(await(() -> VivaAppManager.getFeesPolicy() != null));
        activity.findViewById(R.id.fab).performClick();
        TransferSolutionUpsertOfferActivity upsert = Robolectric.buildActivity(TransferSolutionUpsertOfferActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        TestSetup.tapInSight(upsert.fromCountryText);
        // the started list (the offers screen's start of this one was taken from it already)
        assertTrue(await(() -> shadowOf(upsert).peekNextStartedActivity() != null));
        Intent picker = shadowOf(upsert).getNextStartedActivity();
        ArrayList<NamedOption> countries = picker.getParcelableArrayListExtra("selection_list");
        assertEquals("Lebanon", countries.get(0).getName());
        assertEquals("France", countries.get(1).getName());
        // from Lebanon: 100 pays the policy's 1.5% and 0.5%
        shadowOf(upsert).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("selection_data", countries.get(0)));
        upsert.amountInput.setText("100");
        assertTrue(upsert.amountToPayText.getText().toString(), upsert.amountToPayText.getText().toString().startsWith("102"));

        // Save, with no to country, marks it; the other pickers open at a finger's tap on their fields, scrolled to as a finger does
        TestSetup.tapInSight(upsert.saveButton);
        assertEquals(upsert.getString(R.string.err_empty_field), String.valueOf(upsert.toCountryText.getError()));
        TextView[] fields = {upsert.toCountryText, upsert.currencyText, upsert.escrowBankText, upsert.toleranceCurrenciesText};
        SelectionType[] lists = {SelectionType.COUNTRY, SelectionType.CURRENCY, SelectionType.BANK, SelectionType.CURRENCY};
        for (int i = 0; i < fields.length; i++) {
            TestSetup.tapInSight(fields[i]);
            assertTrue(await(() -> shadowOf(upsert).peekNextStartedActivity() != null));
            assertEquals(lists[i].code, shadowOf(upsert).getNextStartedActivity().getIntExtra("selection_type", -1));
        }
        TestSetup.tapInSight(upsert.dueDateText);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
    }
    /** The user's offers screen from the side menu's transfer solutions case (which the first commit's menu arrays don't list). */
    private TransferSolutionMyOffersActivity myOffersFromMainScreen() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> QuadatroApplication.getInstance().isNetConnected()));
        // the shared client's token, as the app's start gives it to a registered user
        QuadatroApplication.refreshHeaderToken(RuntimeEnvironment.getApplication());
        TransferSolutionMyOffersActivity activity = Robolectric.buildActivity(TransferSolutionMyOffersActivity.class,
                openMenuCase(R.id.side_transfer_solution)).setup().get();
        assertTrue(await(() -> activity.loaded));
        return activity;
    }

    @Test
    public void aRequestMadeThroughTheFormIsListedOnMyOffers() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        VivaAppManager.setCountries(null);
        VivaAppManager.setCurrencies(null);
        synchronized (servers.state) {
            servers.state.records("api/feespolicy").add(new JsonObject());
        }
        serveRecord("api/partnercountry", "Id", 117, "Name", "Lebanon", "ISOCode2", "LB");
        serveRecord("api/partnercountry", "COUNTRY_ID", 65, "COUNTRY_NAME", "France", "ISOCode2", "FR");
        serveRecord("api/transfersolution/currencies", "CurrencyId", 1, "CurrencyName", "Dollar", "CurrencyAbreviation", "USD");
        serveRecord("api/transfersolution/banks", "bankId", 5, "bankName", "Cedar Bank", "CountryId", 117);
        TransferSolutionMyOffersActivity mine = myOffersFromMainScreen();
        TestSetup.tapInSight(mine.addButton);
        assertTrue(await(() -> shadowOf(mine).peekNextStartedActivityForResult() != null));
        org.robolectric.shadows.ShadowActivity.IntentForResult adding = shadowOf(mine).getNextStartedActivityForResult();
        TransferSolutionUpsertOfferActivity form = Robolectric.buildActivity(TransferSolutionUpsertOfferActivity.class, adding.intent).setup().visible().get();

        // from France, which turns the To country to Lebanon and shows the recipient's bank, by its word
        pick(form, form.fromCountryText, "France");
        assertEquals("Lebanon", form.toCountryText.getText().toString());
        assertEquals("Recipient's bank", form.bankText.getHint().toString());
        pick(form, form.bankText, "Cedar Bank");
        pick(form, form.currencyText, "Dollar");
        TestSetup.tapInSight(form.dueDateText);
        TestSetup.tap(((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        String[] typed = {"Rami Haddad", "LB0012345", "Hamra Street", "CEDRLBBX", "LB62099900000001", "500", "Family support", "Claire Martin",
                "claire@seine.fr", "Rami Haddad", "rami@cedar.lb", "+96170123456", "Beirut"};
        android.widget.EditText[] fields = {form.bankAccountNameInput, form.bankAccountNbInput, form.bankAddressInput, form.swiftInput, form.ibanInput,
                form.amountInput, form.transferReasonInput, form.senderBankContactNameInput, form.senderBankContactEmailInput,
                form.recipientContactNameInput, form.recipientContactEmailInput, form.recipientContactMobileInput, form.recipientAddressInput};
        // each field, blank, says what it takes
        String[] hints = {"Account name", "Account number", "Bank address", "SWIFT code", "IBAN", "Amount", "Reason for the transfer",
                "Sender's bank contact name", "Sender's bank contact email", "Recipient's name", "Recipient's email", "Recipient's mobile number",
                "Recipient's address"};
        for (int i = 0; i < fields.length; i++) {
            TestSetup.tapInSight(fields[i]);
            assertEquals(hints[i], String.valueOf(fields[i].getHint()));
            fields[i].setText(typed[i]);
        }
        TestSetup.tapInSight(form.saveButton);
        assertTrue(await(() -> shadowOf(form).getResultIntent() != null));
        assertEquals("New submission created", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the server keeps it as the user's, with its countries, currency, bank and the status of a new request
        JsonObject kept = servers.state.records("api/transfersolution").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("77", "France", "FR", "Lebanon", "LB", "USD", "Cedar Bank", "Active"), Arrays.asList(kept.get("accountId").getAsString(),
                kept.get("fromCountryName").getAsString(), kept.get("fromIsoCode2").getAsString(), kept.get("toCountryName").getAsString(),
                kept.get("toIsoCode2").getAsString(), kept.get("currencyAbreviation").getAsString(), kept.get("bankName").getAsString(),
                kept.get("ownerStatusDesc").getAsString()));

        // back on My offers, at once, and on My offers opened again from the side menu
        form.onBackPressed();
        assertTrue(form.isFinishing());
        shadowOf(mine).receiveResult(adding.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("500 USD France Lebanon Active", shownOffer(mine));
        TransferSolutionMyOffersActivity again = myOffersFromMainScreen();
        assertEquals("500 USD France Lebanon Active", shownOffer(again));
        assertEquals(kept.get("id").getAsString(), again.offers.get(0).getId());
        // its row opens its form, filled from the server
        chooseFromOfferMenu(again, R.id.menu_edit);
        TransferSolutionUpsertOfferActivity edit = next(again, TransferSolutionUpsertOfferActivity.class);
        assertTrue(await(() -> edit.bankText.getText().length() > 0));
        assertEquals("Cedar Bank", edit.bankText.getText().toString());
        assertEquals("500 USD", edit.amountInput.getText().toString());
        // saved again with another amount, it updates the same record
        TestSetup.tapInSight(edit.amountInput);
        edit.amountInput.setText("650");
        TestSetup.tapInSight(edit.saveButton);
        assertTrue(await(() -> kept.get("amount").getAsDouble() == 650));
        assertEquals(1, servers.state.records("api/transfersolution").size());
    }

    /** The one offer row that the screen shows: its amount, countries and status. */
    private static String shownOffer(TransferSolutionMyOffersActivity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.rv);
        assertTrue(await(() -> list.getChildCount() == 1 && list.isShown()));
        View row = list.getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.amount, R.id.sendedCountry, R.id.rcvCountry, R.id.tvStatus}) {
            shown.append(shown.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return shown.toString();
    }

    /** The list that the form started from this field, its row of that name tapped by a finger, its answer given back to the form. */
    private static void pick(TransferSolutionUpsertOfferActivity form, TextView field, String name) throws Exception {
        TestSetup.tapInSight(field);
        // the list, once started (what the app started before it, passed over)
        assertTrue(await(() -> {
            while (shadowOf(form).peekNextStartedActivityForResult() != null && !String.valueOf(shadowOf(form).peekNextStartedActivityForResult().intent
                    .getComponent()).endsWith(".SelectionActivity}")) {
                shadowOf(form).getNextStartedActivityForResult();
            }
            return shadowOf(form).peekNextStartedActivityForResult() != null;
        }));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        com.quadatro.viva.activities.SelectionActivity list = Robolectric.buildActivity(com.quadatro.viva.activities.SelectionActivity.class,
                started.intent).setup().visible().get();
        ListView rows = list.findViewById(R.id.list);
        assertTrue(await(() -> rows.getChildCount() > 0));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(android.R.id.text1)).getText().toString().startsWith(name)) {
                TestSetup.tapInSight(rows.getChildAt(i));
            }
        }
        assertTrue(list.isFinishing());
        shadowOf(form).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static List<String> listed(RelevantOffersFragment list) {
        List<String> ids = new ArrayList<>();
        for (Object offer : list.offers) ids.add(((MoneyTransferSolution.MyOffer) offer).getId() + " " + ((MoneyTransferSolution.MyOffer) offer).getFormalDueDate());
        return ids;
    }

    /** The user's offer from Lebanon (s1), and the others': two from Lebanon, three to it (one due a month later). */
    private void serveOffers() {
        offer("s1", 77, 900).addProperty("dueDateTime", "2032-03-09T09:30:00");
        offer("s2", 78, 900).addProperty("dueDateTime", "2032-03-10T09:30:00");
        offer("s3", 79, 700).addProperty("dueDateTime", "2032-03-11T09:30:00");
        for (String[] other : new String[][] {{"s4", "2032-03-12T10:00:00"}, {"s5", "2032-03-14T10:00:00"}, {"s6", "2032-04-20T10:00:00"}}) {
            JsonObject offer = offer(other[0], 78, 450);
            offer.addProperty("fromCountryId", 65);
            offer.addProperty("dueDateTime", other[1]);
        }
    }

    @Test
    public void thePublicOffersTabsListTheOthersOffersOfEachDirection() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        serveOffers();
        TransferSolutionMyOffersActivity activity = myOffersFromMainScreen();
        shadowOf(activity).clickMenuItem(R.id.select_offer);
        TransferSolutionRelevantOffersActivity offers = Robolectric.buildActivity(TransferSolutionRelevantOffersActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();

        assertTrue(await(() -> offers.listFragment.offers.size() > 0));
        assertEquals(Arrays.asList("s2 10/03/2032", "s3 11/03/2032"), listed(offers.listFragment));
        offers.tabLayout.getTabAt(1).select();
        assertTrue(await(() -> offers.listFragment.offers.size() > 0));
        assertEquals(Arrays.asList("s4 12/03/2032", "s5 14/03/2032", "s6 20/04/2032"), listed(offers.listFragment));
    }

    @Test
    public void anOffersRequestsListTheOthersOffersThatMeetIt() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        serveOffers();
        TransferSolutionMyOffersActivity activity = myOffersFromMainScreen();
        TransferSolutionMyFavoritesActivity requests = requests(activity);
        Intent adding = shadowOf(requests).getNextStartedActivityForResult().intent;
        TransferSolutionAddFavoriteActivity add = Robolectric.buildActivity(TransferSolutionAddFavoriteActivity.class, adding).setup().get();

        // to Lebanon, due within the week that the search allows
        assertTrue(await(() -> add.listFragment.offers.size() > 0));
        assertEquals(Arrays.asList("s4 12/03/2032", "s5 14/03/2032"), listed(add.listFragment));

        // one of them ticked by a finger on its row, the other by its box, is then listed among the offer's favourites
        RecyclerView shown = add.listFragment.getView().findViewById(R.id.recyclerView);
        assertTrue(await(() -> shown.getChildCount() > 0));
        TestSetup.tapInSight(shown.getChildAt(0).findViewById(R.id.parent));
        RecyclerView found = offersFound(add);
        assertEquals(2, found.getChildCount());
        found.getChildAt(1).findViewById(R.id.chkFav).performClick();
        // the ticked offers' total, by its title, within the window
        assertTrue(await(() -> add.findViewById(R.id.tvTotalAmount).getGlobalVisibleRect(new android.graphics.Rect())));
        assertEquals("Total amount 900 USD", titled(add, R.id.tvTotalAmount));
        shadowOf(add).clickMenuItem(R.id.btnDone);
        assertTrue(await(add::isFinishing));
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("extraWithRequestData", false));
        shadowOf(requests).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(await(() -> requests.offers.size() > 1));
        MoneyTransferSolution.MyOffer favorite = (MoneyTransferSolution.MyOffer) requests.offers.get(0);
        assertEquals("s4", favorite.getId());
        assertEquals(450, favorite.getAmount(), 0);
        // the offer's summary and the favourites' total, each value by its title
        assertEquals(Arrays.asList("From Lebanon", "To France", "Amount 900 USD", "Due date 09/03/2032", "Status Open", "Total amount 900 USD"),
                Arrays.asList(titled(requests, R.id.tvFromCountry), titled(requests, R.id.tvToCountry), titled(requests, R.id.tvAmount),
                        titled(requests, R.id.tvDueDate), titled(requests, R.id.tvStatus), titled(requests, R.id.tvTotalAmount)));

        // opened again from the offers screen, the requests list the favourite, without a new search
        TransferSolutionMyFavoritesActivity again = requests(myOffersFromMainScreen());
        assertTrue(await(() -> again.offers.size() > 0));
        assertEquals("s4", ((MoneyTransferSolution.MyOffer) again.offers.get(0)).getId());
    }

    @Test
    public void aRequestsDocumentsAreTheDocumentsUploadedForIt() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        serveOffers();
        TransferSolutionMyOffersActivity activity = myOffersFromMainScreen();
        // a favourite chosen for the offer
        TransferSolutionAddFavoriteActivity add = Robolectric.buildActivity(TransferSolutionAddFavoriteActivity.class,
                shadowOf(requests(activity)).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(await(() -> add.listFragment.offers.size() > 0));
        offersFound(add).getChildAt(0).findViewById(R.id.chkFav).performClick();
        shadowOf(add).clickMenuItem(R.id.btnDone);
        assertTrue(await(add::isFinishing));

        // two files picked on the offer's documents screen, which reads that it has none, are uploaded
        TransferSolutionDocumentsActivity documents = documents(activity);
        TextView empty = documents.findViewById(R.id.text_empty);
        assertTrue(await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("No documents found", empty.getText().toString());
        for (String name : new String[] {"passport.pdf", "visa.pdf"}) {
            documents.findViewById(R.id.fab).performClick();
            java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            java.nio.file.Files.write(picked.toPath(), ("%PDF-1.4 " + name).getBytes());
            shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(picked)));
        }
        RecyclerView list = documents.findViewById(R.id.rv);
        assertTrue(await(() -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.imgDelete).getVisibility() == View.VISIBLE));

        // opened again, the screen lists those documents only; a finger on one's name opens it, on its delete control deletes it
        TransferSolutionDocumentsActivity again = documents(activity);
        RecyclerView listed = again.findViewById(R.id.rv);
        assertTrue(await(() -> listed.getChildCount() == 2));
        View passport = listed.getChildAt(((TextView) listed.getChildAt(0).findViewById(R.id.tvDocumentTitle)).getText().toString().endsWith("passport.pdf") ? 0 : 1);
        TestSetup.tap(passport.findViewById(R.id.tvDocumentTitle));
        assertTrue(await(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 1));
        assertEquals("%PDF-1.4 passport.pdf", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(ShadowMediaScannerConnection.getSavedPaths().iterator().next()))));
        TestSetup.tap(passport.findViewById(R.id.imgDelete));
        assertTrue(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        androidx.appcompat.app.AlertDialog asked = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Delete this document?", ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> listed.getChildCount() == 1));
        assertTrue(((TextView) listed.getChildAt(0).findViewById(R.id.tvDocumentTitle)).getText().toString().endsWith("visa.pdf"));
        // the offer's favourite stays
        TransferSolutionMyFavoritesActivity favourites = requests(myOffersFromMainScreen());
        assertTrue(await(() -> favourites.offers.size() > 0));
    }

    @Test
    public void aFavouritesAgreementProcessShowsThePartnersStatus() throws Exception {
        signIn(77);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("activated", true);
        serveOffers();
        // the other offer s4, kept on the server as a favourite of the user's offer, as Add favorite saves it
        JsonObject chosen = new JsonObject();
        chosen.addProperty("submissionId", "s1");
        chosen.add("submissionsXml", com.google.gson.JsonParser.parseString("[\"s4\"]"));
        synchronized (servers.state) {
            servers.state.records("api/moneytransfer").add(chosen);
        }
        TransferSolutionMyFavoritesActivity requests = requests(myOffersFromMainScreen());
        assertTrue(await(() -> requests.offersRecyclerView.getChildCount() > 0));
        TestSetup.tapInSight(requests.offersRecyclerView.getChildAt(0).findViewById(R.id.parent));
        TransferSolutionAgreementProcessActivity process = Robolectric.buildActivity(TransferSolutionAgreementProcessActivity.class,
                shadowOf(requests).getNextStartedActivityForResult().intent).setup().get();

        assertEquals("Status Open", titled(((com.quadatro.viva.customcontrols.TransferSolutionMySubSummaryControl) process.findViewById(R.id.partnerSubSummary)).statusText));
    }

    /** The message of the dialog shown last. */
    private static String dialogMessage() {
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The offer's row tapped on the offers screen; the entries of the menu it opened. */
    private static ListView offerMenu(TransferSolutionMyOffersActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv);
        assertTrue(await(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.layoutData).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) (menu.getContentView() instanceof ListView ? menu.getContentView()
                : ((ViewGroup) menu.getContentView()).getChildAt(0));
    }

    /** The offer's row tapped on the offers screen and the entry of its menu chosen. */
    private static void chooseFromOfferMenu(TransferSolutionMyOffersActivity activity, int entry) throws Exception {
        ListView items = offerMenu(activity);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == entry) items.performItemClick(null, i, 0);
        }
    }

    /** The offer's row tapped on the offers screen and its requests entry chosen; the screen it opened. */
    private static TransferSolutionMyFavoritesActivity requests(TransferSolutionMyOffersActivity activity) throws Exception {
        chooseFromOfferMenu(activity, R.id.favorite);
        return Robolectric.buildActivity(TransferSolutionMyFavoritesActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The offer's row tapped on the offers screen and its documents entry chosen; the screen it opened. */
    private static TransferSolutionDocumentsActivity documents(TransferSolutionMyOffersActivity activity) throws Exception {
        chooseFromOfferMenu(activity, R.id.menu_documents);
        return Robolectric.buildActivity(TransferSolutionDocumentsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Add favorite's list of the offers found, laid out in a phone's window so that its rows stand. */
    private static RecyclerView offersFound(TransferSolutionAddFavoriteActivity add) {
        RecyclerView found = add.listFragment.getView().findViewById(R.id.recyclerView);
        found.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        found.layout(0, 0, 1080, 1920);
        return found;
    }
}
