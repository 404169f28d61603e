package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import com.google.gson.JsonParser;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.services.catalog.BranchDisplayActivity;
import com.quadatro.viva.activities.services.catalog.PartnerPreviewListActivity;
import com.quadatro.viva.activities.services.catalog.ProductCheckoutActivity;
import com.quadatro.viva.activities.services.catalog.ProductDisplayActivity;
import com.quadatro.viva.activities.services.catalog.ProductOrderDetailsActivity;
import com.quadatro.viva.activities.services.catalog.ProductPreviewListActivity;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The drawer's restaurants: the partners searched by their name or their products' names, and a product's specs picked among its combinations. */
@RunWith(ServicesTestRunner.class)
public class RestaurantsTest extends ServicesTestBase {

    private void serve(String kind, String json) {
        synchronized (servers.state) {
            servers.state.records(kind).add(JsonParser.parseString(json));
        }
    }

    /** The main screen's restaurants item, tapped: the partner list it opens, once it shows partners. */
    private PartnerPreviewListActivity openPartners() throws Exception {
        PartnerPreviewListActivity partners = Robolectric.buildActivity(PartnerPreviewListActivity.class, openFromDrawer(R.id.restaurants)).setup().get();
        assertTrue(await(() -> partners.recyclerView.getChildCount() > 0));
        return partners;
    }

    /** The names of the partners the list shows (its loading row aside). */
    private static List<String> names(PartnerPreviewListActivity partners) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < partners.adapter.getItemCount(); i++) {
            if (partners.adapter.getPartner(i).Id != 0) {
                names.add(partners.adapter.getPartner(i).Name);
            }
        }
        return names;
    }

    @Test
    public void aSearchKeepsThePartnersWhoseNameHoldsTheWord() throws Exception {
        signIn(77);
        // the restaurants of Lebanon's mall (15), one of them a branch of another, and one of another mall
        serve("api/catalogpartner", "{\"Id\":40,\"Name\":\"Cedar Grill\",\"MallId\":15}");
        serve("api/catalogpartner", "{\"Id\":41,\"Name\":\"Harbour Fish\",\"MallId\":15}");
        serve("api/catalogpartner", "{\"Id\":44,\"Name\":\"Grill House\",\"MallId\":15,\"ParentId\":40}");
        serve("api/catalogpartner", "{\"Id\":45,\"Name\":\"Grill Palace\",\"MallId\":3}");
        PartnerPreviewListActivity partners = openPartners();
        // the list shows them and has asked for nothing more (its end reached)
        assertTrue(await(() -> names(partners).equals(Arrays.asList("Cedar Grill", "Harbour Fish")) && !partners.loading));

        partners.searchView.setQuery("grill", true);
        assertTrue(await(() -> names(partners).equals(Arrays.asList("Cedar Grill"))));
        partners.recyclerView.getChildAt(0).performClick();
        assertEquals(40, shadowOf(partners).getNextStartedActivity().getLongExtra("PartnerID", -1));
    }

    @Test
    public void aPartnerFoundAfterOneWithoutPriceOrCategoryShowsItsOwn() throws Exception {
        signIn(77);
        serve("api/catalogpartner", "{\"Id\":40,\"Name\":\"Cedar Grill\",\"MallId\":15}");
        serve("api/catalogpartner", "{\"Id\":41,\"Name\":\"Harbour Fish\",\"MallId\":15,\"AverageCost\":\"25 USD\",\"Categories\":\"Seafood\"}");
        PartnerPreviewListActivity partners = openPartners();
        assertTrue(await(() -> names(partners).equals(Arrays.asList("Cedar Grill", "Harbour Fish")) && !partners.loading));

        // the search's row is drawn in a row that showed the partner without price or category
        partners.searchView.setQuery("fish", true);
        assertTrue(await(() -> names(partners).equals(Arrays.asList("Harbour Fish")) && !partners.loading));
        View row = partners.recyclerView.getChildAt(0);
        TextView price = row.findViewById(R.id.tv_partnerAvergaePrice);
        TextView category = row.findViewById(R.id.tv_partnerCategory);
        assertEquals("Harbour Fish", ((TextView) row.findViewById(R.id.tv_partnerName)).getText().toString());
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("25 USD", price.getText().toString());
        assertEquals(View.VISIBLE, category.getVisibility());
        assertEquals("Seafood", category.getText().toString());
    }

    @Test
    public void aProductsNameFindsItsPartnerWhoseListShowsIt() throws Exception {
        signIn(77);
        serve("api/catalogpartner", "{\"Id\":40,\"Name\":\"Cedar Grill\",\"MallId\":15}");
        serve("api/catalogpartner", "{\"Id\":42,\"Name\":\"Zahle Pastry Lab\",\"MallId\":15}");
        serve("api/catalogproducts", "{\"Id\":501,\"PartnerId\":40,\"Name\":\"Grilled halloumi\",\"Currency\":\"USD\"}");
        serve("api/catalogproducts", "{\"Id\":502,\"PartnerId\":42,\"Name\":\"Butter croissant\",\"Currency\":\"USD\"}");
        serve("api/catalogproducts", "{\"Id\":503,\"PartnerId\":42,\"Name\":\"Zaatar manoushe\",\"Currency\":\"USD\"}");
        PartnerPreviewListActivity partners = openPartners();
        assertTrue(await(() -> !partners.loading));

        // a product's name finds its partner, whose list shows it; the partner's own name shows all its products
        for (String[] search : new String[][] {{"croissant", "[Butter croissant]"}, {"pastry", "[Butter croissant, Zaatar manoushe]"}}) {
            partners.searchView.setQuery(search[0], true);
            assertTrue(await(() -> names(partners).equals(Arrays.asList("Zahle Pastry Lab"))));
            partners.recyclerView.getChildAt(0).performClick();
            ProductPreviewListActivity products = Robolectric.buildActivity(ProductPreviewListActivity.class,
                    shadowOf(partners).getNextStartedActivity()).setup().get();
            assertTrue(await(() -> productNames(products).equals(search[1])));
        }
    }

    private static String productNames(ProductPreviewListActivity products) {
        List<String> names = new ArrayList<>();
        for (CatalogProduct product : products.productAdapter.products) {
            if (product != null) names.add(product.Name);
        }
        return names.toString();
    }

    /** Taps the row by finger, picks the value in the list it opens and confirms; returns the value's row as the list showed it. */
    private View pick(View row, int value, boolean confirm) {
        TestSetup.tapInSight(row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lst);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1200);
        View item = list.getChildAt(value);
        item.performClick();
        if (confirm) {
            popup.getContentView().findViewById(R.id.btnDone).performClick();
        }
        return item;
    }

    /** The spec's row: its value picked as above; the value's radio button. */
    private RadioButton pick(ProductDisplayActivity screen, String spec, int value, boolean confirm) {
        return pick(screen.specsContainer.findViewWithTag(spec).findViewById(R.id.rlSpecsType), value, confirm).findViewById(R.id.rb);
    }

    @Test
    public void aPickedColourLeavesTheSizesOfItsCombinationsAndTheirPrice() throws Exception {
        signIn(77);
        serve("api/catalogpartner", "{\"Id\":40,\"Name\":\"Cedar Grill\"}");
        serve("api/catalogproducts", "{\"Id\":42,\"Name\":\"Grill apron\",\"ServiceId\":8,\"PartnerId\":40,\"OriginalPrice\":20,\"SalesPriceDisplayCurrency\":20,\"Currency\":\"USD\"}");
        serve("api/productdetails", "{\"PRODUCT_ID\":42,\"PRODUCT_NAME\":\"Grill apron\",\"ACCOUNT_PRICE\":20,\"ACCOUNT_PRICE_DisplayCurrency\":20,"
                + "\"CURRENCY_ABBREVIATION\":\"USD\",\"MIN_Q\":1,\"MAX_Q\":5,\"STEP_Q\":1,\"UNIT_NAME\":\"pc\",\"STORE\":40,\"STORE_NAME\":\"Cedar Grill\",\"DefaultBranchId\":5}");
        serve("api/branchdetails", "{\"Id\":5,\"Name\":\"Cedar Grill Hamra\",\"city\":40,\"branch\":5}");
        serve("api/partnerbranchsearch", "{\"branch\":42,\"specsType\":\"Colour\",\"specsItems\":[{\"valueID\":1,\"valueName\":\"Red\"},{\"valueID\":2,\"valueName\":\"Blue\"}]}");
        serve("api/partnerbranchsearch", "{\"branch\":42,\"specsType\":\"Size\",\"specsItems\":[{\"valueID\":3,\"valueName\":\"M\"},{\"valueID\":4,\"valueName\":\"L\"}]}");
        serve("api/specscombination", "{\"PRODUCT_ID\":42,\"PRODUCT_STOCK_ID\":7,\"SPECS\":\"1:3\",\"ADDITIONAL_PRICE\":2.5,\"STOCK\":5}");
        serve("api/specscombination", "{\"PRODUCT_ID\":42,\"PRODUCT_STOCK_ID\":8,\"SPECS\":\"2:4\",\"ADDITIONAL_PRICE\":4,\"STOCK\":5}");
        // another product's combination, which this product's screen doesn't get
        serve("api/specscombination", "{\"PRODUCT_ID\":43,\"PRODUCT_STOCK_ID\":9,\"SPECS\":\"1:4\",\"ADDITIONAL_PRICE\":1,\"STOCK\":5}");

        PartnerPreviewListActivity partners = openPartners();
        TestSetup.tapInSight(partners.recyclerView.getChildAt(0));
        ProductPreviewListActivity products = Robolectric.buildActivity(ProductPreviewListActivity.class, shadowOf(partners).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> products.recyclerView.getChildCount() > 0));
        TestSetup.tapInSight(products.recyclerView.getChildAt(0));
        Intent opened = shadowOf(products).getNextStartedActivity();
        assertEquals(ProductDisplayActivity.class.getName(), opened.getComponent().getClassName());
        ProductDisplayActivity screen = Robolectric.buildActivity(ProductDisplayActivity.class, opened).setup().get();
        assertTrue(await(() -> screen.specsContainer.findViewWithTag("Size") != null
                && screen.findViewById(R.id.toolbar_progress_bar).getVisibility() == View.GONE));
        // no blank specifications line stands among the details
        assertFalse(screen.findViewById(R.id.etPrdSpecifications).isShown());

        pick(screen, "Colour", 0, true);
        RadioButton large = pick(screen, "Size", 1, false);
        assertFalse(large.isEnabled());
        assertEquals("L (" + screen.getString(R.string.not_available) + ")", large.getText().toString());
        pick(screen, "Size", 0, true);
        assertEquals("2.5 USD", screen.additionalPriceText.getText().toString());
        // its quantity stepper, additional price and total show in their rows; a product with no VAT has no VAT row
        assertTrue(screen.qtyText.isShown() && screen.additionalPriceText.isShown() && screen.totalText.isShown() && !screen.vatText.isShown());

        // the extras' row, tapped, lists the extras; the one picked shows under it
        pick(screen.findViewById(R.id.layoutExtras), 0, true);
        assertEquals("Gift Package", screen.extrasDescText.getText().toString());
        // the store's name, tapped, opens the store's branch
        while (shadowOf(screen).getNextStartedActivity() != null) { }
        TestSetup.tapInSight(screen.findViewById(R.id.txtStoreName));
        assertTrue(await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(BranchDisplayActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("Cedar Grill", store.getStringExtra("PartnerName"));
    }
    /** Four of the picked combination, bought at once: the checkout adds its extra price per unit, the wallet pays it and the order details show it, each value by its title. */
    // a phone's screen, where the order's rows fit below its header
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @Test
    public void aCombinationsExtraPriceIsChargedAtCheckoutAndShownInTheOrder() throws Exception {
        ServerState.Account me = signIn(77);
        me.password = "pw1234";
        // what the account upgrade keeps
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("accountupgraded", true);
        long wallet = serverWallet(me, "Main wallet", 50).get("Id").getAsLong();
        serve("api/catalogaddress", "{\"DEST_ADDRESS_ID\":5,\"USER_ID\":77,\"COUNTRY_ID\":117,\"CAPTION\":\"Home\",\"IS_DEFAULT\":\"T\"}");
        serve("api/shippingcompany", "{\"Id\":1,\"Name\":\"Fast post\",\"Rate\":1.5,\"RateCurrency\":\"USD\"}");
        serve("api/catalogpartner", "{\"Id\":40,\"Name\":\"Cedar Grill\"}");
        serve("api/catalogproducts", "{\"Id\":42,\"Name\":\"Grill apron\",\"ServiceId\":8,\"PartnerId\":40,\"OriginalPrice\":5.5,\"SalesPriceDisplayCurrency\":5.5,\"Currency\":\"USD\"}");
        serve("api/productdetails", "{\"PRODUCT_ID\":42,\"PRODUCT_NAME\":\"Grill apron\",\"ACCOUNT_PRICE\":5.5,\"ACCOUNT_PRICE_DisplayCurrency\":5.5,\"TTC\":5.5,"
                + "\"TTC_DisplayCurrency\":5.5,\"CURRENCY_ABBREVIATION\":\"USD\",\"MIN_Q\":1,\"MAX_Q\":5,\"STEP_Q\":1,\"UNIT_NAME\":\"pc\",\"AVAILABLE_STOCK\":9}");
        serve("api/partnerbranchsearch", "{\"branch\":42,\"specsType\":\"Colour\",\"specsItems\":[{\"valueID\":1,\"valueName\":\"Red\"}]}");
        serve("api/partnerbranchsearch", "{\"branch\":42,\"specsType\":\"Size\",\"specsItems\":[{\"valueID\":3,\"valueName\":\"M\"}]}");
        serve("api/specscombination", "{\"PRODUCT_ID\":42,\"PRODUCT_STOCK_ID\":7,\"SPECS\":\"1:3\",\"ADDITIONAL_PRICE\":2.25,\"STOCK\":5}");

        PartnerPreviewListActivity partners = openPartners();
        partners.recyclerView.getChildAt(0).performClick();
        ProductPreviewListActivity products = Robolectric.buildActivity(ProductPreviewListActivity.class, shadowOf(partners).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> products.recyclerView.getChildCount() > 0));
        products.recyclerView.getChildAt(0).performClick();
        ProductDisplayActivity screen = Robolectric.buildActivity(ProductDisplayActivity.class, shadowOf(products).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> screen.specsContainer.findViewWithTag("Size") != null
                && screen.findViewById(R.id.toolbar_progress_bar).getVisibility() == View.GONE));
        pick(screen, "Colour", 0, true);
        pick(screen, "Size", 0, true);
        // four units, typed into the quantity dialog
        screen.findViewById(R.id.tvQty).performClick();
        androidx.appcompat.app.AlertDialog quantity = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup input = (android.view.ViewGroup) ((android.view.ViewGroup) quantity.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((android.widget.EditText) input.getChildAt(0)).setText("4");
        quantity.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> screen.findViewById(R.id.toolbar_progress_bar).getVisibility() == View.GONE));
        screen.findViewById(R.id.btnBuyNow).performClick();
        ProductCheckoutActivity checkout = Robolectric.buildActivity(ProductCheckoutActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        android.widget.TextView subTotal = checkout.findViewById(R.id.rtvSubTotal);
        assertTrue(await(() -> checkout.walletOptions != null && checkout.getAllCartProducts().get(0).getShippingCompanies() != null
                && "31 USD".equals(subTotal.getText().toString())));

        checkout.findViewById(R.id.btnCheckout).performClick();
        Intent login = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(LocalLoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(checkout).receiveResult(login, android.app.Activity.RESULT_OK, new Intent().putExtra("password", me.password));
        // four aprons at 5.5, their extra of 2.25 each and the shipping of 1.5 each
        assertTrue(await(() -> walletBalance(wallet) == 13));
        assertTrue(await(checkout::isFinishing));
        Intent details = shadowOf(checkout).getNextStartedActivity();
        while (!ProductOrderDetailsActivity.class.getName().equals(details.getComponent().getClassName())) {
            details = shadowOf(checkout).getNextStartedActivity();
        }
        ProductOrderDetailsActivity order = Robolectric.buildActivity(ProductOrderDetailsActivity.class, details).setup().get();
        assertTrue(await(() -> order.findViewById(R.id.tv_Total) != null));
        // each value stands by its title
        assertEquals("Quantity 4 pc", titled(order, R.id.tv_Quantity));
        assertEquals("Subtotal 31 USD", titled(order, R.id.tv_SubTotal));
        assertEquals("Shipping 6 USD", titled(order, R.id.tv_shipCost));
        assertEquals("Total 37 USD", titled(order, R.id.tv_Total));
        assertEquals("Payment method Main wallet", titled(order, R.id.rtvWallet));
    }


    /** Two products of a restaurant, each added to the cart from its screen: the product list's cart counts both. */
    @Test
    public void twoProductsAddedToTheCartBothCount() throws Exception {
        signIn(77);
        serve("api/catalogpartner", "{\"Id\":40,\"Name\":\"Cedar Grill\"}");
        for (int id = 42; id <= 43; id++) {
            serve("api/catalogproducts", "{\"Id\":" + id + ",\"Name\":\"Dish " + id + "\",\"ServiceId\":8,\"PartnerId\":40,\"OriginalPrice\":20,\"SalesPriceDisplayCurrency\":20,\"Currency\":\"USD\"}");
            serve("api/productdetails", "{\"PRODUCT_ID\":" + id + ",\"PRODUCT_NAME\":\"Dish " + id + "\",\"TOTAL_PRICE\":20,\"TTC_DisplayCurrency\":20,"
                    + "\"CURRENCY_ABBREVIATION\":\"USD\",\"MIN_Q\":1,\"MAX_Q\":5,\"STEP_Q\":1,\"UNIT_NAME\":\"pc\",\"AVAILABLE_STOCK\":9,\"HighlightedCategoryId\":2}");
        }
        PartnerPreviewListActivity partners = openPartners();
        partners.recyclerView.getChildAt(0).performClick();
        org.robolectric.android.controller.ActivityController<ProductPreviewListActivity> list =
                Robolectric.buildActivity(ProductPreviewListActivity.class, shadowOf(partners).getNextStartedActivity()).setup();
        ProductPreviewListActivity products = list.get();
        assertTrue(await(() -> products.recyclerView.getChildCount() == 2));
        for (int row = 0; row < 2; row++) {
            products.recyclerView.getChildAt(row).performClick();
            ProductDisplayActivity screen = Robolectric.buildActivity(ProductDisplayActivity.class, shadowOf(products).getNextStartedActivity()).setup().get();
            assertTrue(await(() -> screen.findViewById(R.id.toolbar_progress_bar).getVisibility() == View.GONE));
            screen.findViewById(R.id.btnAddToCart).performClick();
            assertTrue(screen.isFinishing());
        }
        // back on the list, which counts the cart again as it starts
        list.pause().stop().restart().start().resume();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("2", products.cartCountView.getText().toString());
    }
}
