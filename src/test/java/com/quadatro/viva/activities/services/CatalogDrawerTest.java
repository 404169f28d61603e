package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.stubs.server.ServerState;
import com.quadatro.viva.activities.services.catalog.BranchDisplayActivity;
import com.quadatro.viva.activities.services.catalog.BranchPreviewListActivity;
import com.quadatro.viva.activities.services.catalog.PartnerPreviewListActivity;
import com.quadatro.viva.activities.services.catalog.PartnersCategoriesActivity;
import com.quadatro.viva.activities.services.catalog.ProductElectronicActivity;
import com.quadatro.viva.activities.services.catalog.ProductPreviewListActivity;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.PreviewPartner;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.objects.NamedItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer's shop items: restaurants lists the partners and a partner's products, e-commerce the products and a product's wallets. */
@RunWith(ServicesTestRunner.class)
public class CatalogDrawerTest extends ServicesTestBase {

    private void serve(String kind, Object... fields) {
        JsonObject record = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof Number) record.addProperty((String) fields[i], (Number) fields[i + 1]);
            else record.addProperty((String) fields[i], String.valueOf(fields[i + 1]));
        }
        synchronized (servers.state) {
            servers.state.records(kind).add(record);
        }
    }

    /** The list's filter drawer slides as its frames are drawn. */
    private static void slide(ProductPreviewListActivity list) {
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            list.drawerLayout.computeScroll();
        }
    }

    /** The main screen binds these services, as the app does; the binder is the service's own. */
    @Test
    public void restaurantsListsThePartnersAndAPartnersProducts() throws Exception {
        signIn(77);
        serve("api/catalogpartner", "Id", 40, "Name", "Cedar Grill", "Categories", "Grill");
        serve("api/catalogproducts", "Id", 42, "Name", "Mezze plate", "ServiceId", 5, "OriginalPrice", 12);

        Intent partners = openFromDrawer(R.id.restaurants);
        assertEquals(PartnerPreviewListActivity.class.getName(), partners.getComponent().getClassName());
        PartnerPreviewListActivity partnerList = Robolectric.buildActivity(PartnerPreviewListActivity.class, partners).setup().get();
        assertTrue(await(() -> partnerList.recyclerView.getChildCount() > 0));
        PreviewPartner partner = partnerList.adapter.getPartner(0);
        partnerList.recyclerView.getChildAt(0).performClick();

        Intent products = shadowOf(partnerList).getNextStartedActivity();
        assertEquals(ProductPreviewListActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(partner.Id, products.getLongExtra("PartnerID", -1));
        ProductPreviewListActivity productList = Robolectric.buildActivity(ProductPreviewListActivity.class, products).setup().get();
        assertTrue(await(() -> productList.recyclerView.getChildCount() > 0));
        CatalogProduct product = productList.productAdapter.getItem(0);
        productList.recyclerView.getChildAt(0).performClick();
        Intent opened = shadowOf(productList).getNextStartedActivity();
        assertEquals(product.Id, ((CatalogProduct) opened.getParcelableExtra("Product")).Id);
    }

    @Test
    public void eCommerceListsTheProductsAndAProductLoadsTheWalletsToPayWith() throws Exception {
        serverWallet(signIn(77), "Main wallet", 80);
        serve("api/catalogproducts", "Id", 43, "Name", "Phone card", "ServiceId", 5, "OriginalPrice", 10);

        Intent products = openFromDrawer(R.id.e_commerce);
        assertEquals(ProductPreviewListActivity.class.getName(), products.getComponent().getClassName());
        ProductPreviewListActivity productList = Robolectric.buildActivity(ProductPreviewListActivity.class, products).setup().get();
        assertTrue(await(() -> productList.recyclerView.getChildCount() > 0));
        // the toolbar's filters, tapped, open the filter list; its price row, tapped, shows the price range in the list's place
        TestSetup.tapInSight(productList.findViewById(101));
        slide(productList);
        TestSetup.tapInSight(productList.filterManager.listView.getChildAt(2));
        assertTrue(productList.filterManager.priceFromInput.isShown() && !productList.filterManager.listView.isShown());
        // Done brings the list back, and the menu's title closes it
        TestSetup.tapInSight(productList.filterManager.actionButton);
        assertTrue(productList.filterManager.listView.isShown() && !productList.filterManager.priceFromInput.isShown());
        TestSetup.tapInSight(productList.filterManager.title);
        slide(productList);
        assertTrue(!productList.drawerLayout.isDrawerVisible(androidx.core.view.GravityCompat.END));
        CatalogProduct product = productList.productAdapter.getItem(0);
        productList.recyclerView.getChildAt(0).performClick();

        Intent opened = shadowOf(productList).getNextStartedActivity();
        assertEquals(ProductElectronicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(product.Id, ((CatalogProduct) opened.getParcelableExtra("Product")).Id);
        ProductElectronicActivity pay = Robolectric.buildActivity(ProductElectronicActivity.class, opened).setup().get();
        assertTrue(await(() -> pay.wallets != null && pay.wallets.size() == 1));
        assertEquals("Main wallet", ((WalletBalance) pay.wallets.get(0)).WalletName);
        assertTrue(((NamedItem) pay.walletOptions.get(0)).toString(), ((NamedItem) pay.walletOptions.get(0)).getItemName().startsWith("Main wallet (80"));
    }

    /** A product paid from the e-commerce list: the wallet picker names each wallet's balance and amount to pay, in the wallet's own currency, and holds no radio button but its rows'. */
    @Test
    public void aWalletInAnotherCurrencyShowsTheAmountToPayInItsOwn() throws Exception {
        ServerState.Account me = signIn(77);
        // what the account upgrade keeps
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("accountupgraded", true);
        serverWallet(me, "Main wallet", 80);
        JsonObject lira = serverWallet(me, "Lira wallet", 2000000);
        synchronized (servers.state) {
            lira.addProperty("Currency", "LBP");
            lira.addProperty("currencyId", 3);
        }
        serve("api/catalogproducts", "Id", 43, "Name", "Phone card", "ServiceId", 5, "OriginalPrice", 10, "SalesPriceDisplayCurrency", 10, "CurrencyId", 1, "Currency", "USD");
        serve("api/currencyrate", "fromCurrencyId", 1, "currencyId", 3, "Value", 89500);

        ProductPreviewListActivity productList = Robolectric.buildActivity(ProductPreviewListActivity.class, openFromDrawer(R.id.e_commerce)).setup().get();
        assertTrue(await(() -> productList.recyclerView.getChildCount() > 0));
        productList.recyclerView.getChildAt(0).performClick();
        ProductElectronicActivity pay = Robolectric.buildActivity(ProductElectronicActivity.class, shadowOf(productList).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> pay.wallets != null && pay.wallets.size() == 2));
        assertTrue(pay.etPhone.isShown());
        ((EditText) pay.findViewById(R.id.etPhone)).setText("70123456");
        pay.findViewById(R.id.btnConfirm).performClick();

        Intent picker = shadowOf(pay).getNextStartedActivity();
        assertEquals(SelectWalletToPayActvity.class.getName(), picker.getComponent().getClassName());
        SelectWalletToPayActvity wallets = Robolectric.buildActivity(SelectWalletToPayActvity.class, picker).setup().get();
        // each row names its wallet's balance and the amount to pay in its currency: 10 USD at 89500 LBP each
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < wallets.walletsContainer.getChildCount(); i++) {
            View row = wallets.walletsContainer.getChildAt(i);
            if (row.getTag() instanceof WalletBalance) {
                amounts.add(((TextView) row.findViewById(R.id.tv_Wallet)).getText() + ", " + ((TextView) row.findViewById(R.id.tv_Balance)).getText()
                        + ", " + ((TextView) row.findViewById(R.id.tv_Amount)).getText());
            }
        }
        assertEquals(Arrays.asList("Main wallet, Balance: 80 USD, Amount to pay: 10 USD",
                "Lira wallet, Balance: 2000000 LBP, Amount to pay: 895000 LBP"), amounts);
        // the only radio buttons are the rows' own
        android.view.ViewGroup screen = (android.view.ViewGroup) wallets.walletsContainer.getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            assertTrue(screen.getChildAt(i).getId() != R.id.rb_wallet);
        }
    }

    /** With the server out of reach, e-commerce's product list says in words that it couldn't load. */
    @Test
    public void eCommercesListSaysWhenItCouldNotLoad() throws Exception {
        signIn(77);
        serve("api/catalogproducts", "Id", 43, "Name", "Phone card", "ServiceId", 5, "OriginalPrice", 10);
        serve("api/catalogproducts", "Id", 44, "Name", "Game card", "ServiceId", 5, "OriginalPrice", 20);

        Intent products = openFromDrawer(R.id.e_commerce);
        servers.web.stop();
        ProductPreviewListActivity productList = Robolectric.buildActivity(ProductPreviewListActivity.class, products).setup().get();

        assertTrue(await(() -> productList.emptyText.isShown()));
        assertEquals(productList.getString(R.string.catalog_list_not_loaded), productList.emptyText.getText().toString());
    }

    /** Among several countries, the catalog opens at the user's own, not at the default one. */
    @Test
    public void theCatalogOpensAtTheUsersCountry() throws Exception {
        signIn(77);
        // the country that the registration chose
        UserSession.saveCountryCode(RuntimeEnvironment.getApplication(), 65);
        serve("api/partnercountry", "Id", 117, "Name", "Lebanon", "MallId", 15);
        serve("api/partnercountry", "Id", 65, "Name", "Cyprus", "MallId", 16);

        PartnersCategoriesActivity catalog = Robolectric.buildActivity(PartnersCategoriesActivity.class, openFromDrawer(R.id.catalog)).setup().get();
        assertTrue(await(() -> catalog.selectedCountry != null));
        assertEquals("Cyprus", catalog.selectedCountryText.getText().toString());
    }

    /** The catalog's restaurant chains: a chain opens at its default branch, a chain of sub-partners lists them and a sub-partner opens at its own. */
    @Test
    public void aChainsBranchAndASubPartnersBranchOpenWithTheirDetails() throws Exception {
        signIn(77);
        serve("api/highlightedcategorytype", "Id", 1, "Name", "Restaurant chains", "CategoryTypeId", 3);
        serve("api/partnercountry", "Id", 117, "Name", "Lebanon", "MallId", 15);
        serve("api/catalogpartner", "Id", 40, "Name", "Cedar Grill", "MallId", 15, "DefaultBranchId", 5);
        serve("api/catalogpartner", "Id", 50, "Name", "Sea Chain", "MallId", 15, "HasSubPartner", "true");
        serve("api/catalogpartner", "Id", 51, "Name", "Sea Chain Byblos", "MallId", 15, "ParentId", 50, "DefaultBranchId", 6);
        // each branch as the server finds it for its country (user), partner (city) and number
        serve("api/branchdetails", "Id", 5, "Name", "Cedar Grill Hamra", "user", 117, "city", 40, "branch", 5,
                "Phone", "01-345678", "EmailAddress", "hamra@cedargrill.example", "Categories", "Grill");
        serve("api/branchdetails", "Id", 6, "Name", "Sea Chain Byblos port", "user", 117, "city", 51, "branch", 6);

        PartnersCategoriesActivity catalog = Robolectric.buildActivity(PartnersCategoriesActivity.class, openFromDrawer(R.id.catalog)).setup().get();
        assertTrue(await(() -> catalog.gridLayout.getChildCount() > 0 && catalog.selectedCountry != null));
        catalog.gridLayout.getChildAt(0).performClick();
        PartnerPreviewListActivity chains = Robolectric.buildActivity(PartnerPreviewListActivity.class, shadowOf(catalog).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> chains.recyclerView.getChildCount() > 1));

        chains.recyclerView.getChildAt(0).performClick();
        assertTrue(await(() -> shadowOf(chains).peekNextStartedActivity() != null));
        BranchDisplayActivity branch = Robolectric.buildActivity(BranchDisplayActivity.class, shadowOf(chains).getNextStartedActivity()).setup().get();
        assertEquals("Cedar Grill Hamra", branch.partnerNameText.getText().toString());
        assertEquals("01345678", ((TextView) branch.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("hamra@cedargrill.example", ((TextView) branch.findViewById(R.id.tv_email)).getText().toString());
        // its categories show in their row; a branch that names no other branches has no such row
        assertTrue(branch.categoriesText.isShown() && !branch.branchesText.isShown());
        // tapped by a finger, Benefits says it comes soon, the directions row and the map open the branch on the map
        TestSetup.tapInSight(branch.findViewById(R.id.ly_benefit));
        assertTrue(await(() -> branch.getString(R.string.msg_this_feature_will_be_available_soon).equals(ShadowToast.getTextOfLatestToast())));
        for (int map : new int[] {R.id.ly_addressdirection, R.id.iv_location}) {
            TestSetup.tapInSight(branch.findViewById(map));
            assertTrue(await(() -> shadowOf(branch).peekNextStartedActivity() != null));
            assertEquals("Cedar Grill Hamra", shadowOf(branch).getNextStartedActivity().getStringExtra("DisplayName"));
        }

        chains.recyclerView.getChildAt(1).performClick();
        assertTrue(await(() -> shadowOf(chains).peekNextStartedActivity() != null));
        BranchPreviewListActivity subPartners = Robolectric.buildActivity(BranchPreviewListActivity.class, shadowOf(chains).getNextStartedActivity()).setup().get();
        // the chain itself comes first, then its sub-partner
        subPartners.listView.performItemClick(null, 1, 1);
        assertTrue(await(() -> shadowOf(subPartners).peekNextStartedActivity() != null));
        BranchDisplayActivity subBranch = Robolectric.buildActivity(BranchDisplayActivity.class, shadowOf(subPartners).getNextStartedActivity()).setup().get();
        assertEquals("Sea Chain Byblos port", subBranch.partnerNameText.getText().toString());

        // the catalog's back arrow, tapped, leaves it
        TestSetup.tap(catalog.findViewById(R.id.up));
        assertTrue(await(catalog::isFinishing));
    }
}
