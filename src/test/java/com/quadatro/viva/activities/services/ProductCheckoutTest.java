package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.services.catalog.ProductCheckoutActivity;
import com.quadatro.viva.activities.services.catalog.ShippingAddressListActivity;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.ShippingCompany;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Checkout of a catalog product: the user's default address, its shipping quote and the wallets to pay from. */
@RunWith(ServicesTestRunner.class)
public class ProductCheckoutTest extends ServicesTestBase {

    @Test
    public void twoLampsAreQuotedForTheDefaultAddressAndTheUsersWalletsAreOffered() throws Exception {
        ServerState.Account me = signIn(77);
        serverWallet(me, "Main wallet", 50);
        serverWallet(me, "Gift wallet", 20);
        serveRecord("api/catalogproducts", "Id", 301, "PartnerId", 102, "Name", "Desk lamp", "Currency", "USD");
        serveRecord("api/shippingcompany", "Id", 1, "Name", "Fast post", "Rate", 2.5, "RateCurrency", "USD",
                "DeliveryTimeMin", 1, "DeliveryTimeMax", 3, "DeliveryTimeUnit", "Days");
        serveRecord("api/shippingcompany", "Id", 2, "Name", "Sea freight", "Rate", 1, "RateCurrency", "USD", "COUNTRY_ID", 118);
        serveRecord("api/shippingaddress", "Id", 117, "Name", "Lebanon");
        serveRecord("api/catalogaddress", "DEST_ADDRESS_ID", 6, "USER_ID", 78, "COUNTRY_ID", 118, "CAPTION", "Not mine", "IS_DEFAULT", "T");
        // two units of the lamp, as the product screen opens the checkout
        OrderItem lamp = new OrderItem();
        lamp.setId(301);
        lamp.setTitle("Desk lamp");
        lamp.setPrice(10);
        lamp.setRating(2);
        lamp.setDescription("USD");
        lamp.setLabel("pcs");
        lamp.setEnabled(true);
        AddressCountry country = new AddressCountry();
        country.Id = 117;
        ProductCheckoutActivity activity = Robolectric.buildActivity(ProductCheckoutActivity.class,
                new Intent().putExtra("CartProduct", lamp).putExtra("Country", country)).setup().get();

        // no address of the user's yet: one typed from the checkout's add-address button reads as typed
        android.widget.Button change = activity.findViewById(R.id.btnChangeAddress);
        assertTrue(await(() -> activity.getString(R.string.msg_add_new_address).equals(change.getText().toString())));
        TestSetup.tapInSight(change);
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShippingAddressListActivity list = Robolectric.buildActivity(ShippingAddressListActivity.class, opened).setup().get();
        ShippingAddressTest.addAddress(list, shadowOf(list).getNextStartedActivityForResult().intent, "Mum & Dad's house", "Main street", false);
        assertTrue(await(list::isFinishing));
        shadowOf(activity).receiveResult(opened, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TextView addressName = activity.findViewById(R.id.rtvAddressName);
        assertEquals("Mum & Dad's house", addressName.getText().toString());
        assertEquals(activity.findViewById(R.id.llDeliveryOptionsDetails), addressName.getParent());
        OrderItem quoted = activity.getAllCartProducts().get(0);
        assertTrue(await(() -> quoted.getShippingCompanies() != null));
        ArrayList<ShippingCompany> companies = quoted.getShippingCompanies();
        // the company that ships to the address's country, for two units
        assertEquals(1, companies.size());
        assertEquals("Fast post", companies.get(0).Name);
        assertEquals(5.0, companies.get(0).Rate, 0.001);
        assertTrue(await(() -> activity.walletOptions != null));
        assertEquals(2, activity.walletOptions.size());
        assertEquals("Main wallet", activity.walletOptions.get(0).WalletName);
        assertTrue(activity.walletOptions.get(0).IsMaster);
        assertEquals(20, activity.walletOptions.get(1).Balance, 0.001);
    }

    @Test
    public void aRaisedQuantityIsPricedForThatManyUnits() throws Exception {
        signIn(77);
        serveRecord("api/productdetails", "PRODUCT_ID", 301, "ACCOUNT_PRICE", 3.5, "ACCOUNT_PRICE_DisplayCurrency", 3.5, "PRODUCT_VAT", 0.5);
        serveRecord("api/productdetails", "PRODUCT_ID", 302, "ACCOUNT_PRICE", 9, "ACCOUNT_PRICE_DisplayCurrency", 9);
        OrderItem lamp = new OrderItem();
        lamp.setId(301);
        lamp.setTitle("Desk lamp");
        lamp.setRating(1);
        lamp.setHeight(1);
        lamp.setMinDistance(1);
        lamp.setMaxDistance(5);
        lamp.setDiscount(4);
        lamp.setLabel("pcs");
        lamp.setDescription("USD");
        lamp.setEnabled(true);
        AddressCountry country = new AddressCountry();
        country.Id = 117;
        ProductCheckoutActivity activity = Robolectric.buildActivity(ProductCheckoutActivity.class,
                new Intent().putExtra("CartProduct", lamp).putExtra("Country", country)).setup().get();
        android.view.View progress = activity.findViewById(R.id.toolbar_progress_bar);
        assertTrue(await(() -> progress.getVisibility() == android.view.View.GONE));

        androidx.recyclerview.widget.RecyclerView cart = activity.findViewById(R.id.rvCartProducts);
        cart.findViewById(R.id.btnIncreaseQty).performClick();
        // two lamps at 3.5 and their VAT of 0.5 each
        TextView subTotal = activity.findViewById(R.id.rtvSubTotal);
        assertTrue(await(() -> "8 USD".equals(subTotal.getText().toString())));
        // the amount stands by its label, in the totals that the screen shows or hides
        android.view.ViewGroup row = (android.view.ViewGroup) subTotal.getParent();
        assertEquals("Subtotal", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(activity.findViewById(R.id.llTotals), row.getParent());
    }

    @Test
    public void theChosenCarrierStaysChosenWhenTheQuantityRises() throws Exception {
        signIn(77);
        serveRecord("api/catalogproducts", "Id", 301, "PartnerId", 102, "Name", "Desk lamp", "Currency", "USD");
        serveRecord("api/productdetails", "PRODUCT_ID", 301, "ACCOUNT_PRICE", 3.5, "ACCOUNT_PRICE_DisplayCurrency", 3.5);
        serveRecord("api/shippingcompany", "Id", 1, "Name", "Fast post", "Rate", 2.5, "RateCurrency", "USD",
                "DeliveryTimeMin", 1, "DeliveryTimeMax", 3, "DeliveryTimeUnit", "Days");
        serveRecord("api/shippingcompany", "Id", 2, "Name", "Slow post", "Rate", 1, "RateCurrency", "USD",
                "DeliveryTimeMin", 5, "DeliveryTimeMax", 9, "DeliveryTimeUnit", "Days");
        serveRecord("api/catalogaddress", "DEST_ADDRESS_ID", 6, "USER_ID", 77, "COUNTRY_ID", 117, "CAPTION", "Home", "IS_DEFAULT", "T");
        OrderItem lamp = new OrderItem();
        lamp.setId(301);
        lamp.setTitle("Desk lamp");
        lamp.setRating(1);
        lamp.setMinDistance(1);
        lamp.setMaxDistance(5);
        lamp.setDiscount(3.5);
        lamp.setLabel("pcs");
        lamp.setDescription("USD");
        lamp.setEnabled(true);
        AddressCountry country = new AddressCountry();
        country.Id = 117;
        ProductCheckoutActivity activity = Robolectric.buildActivity(ProductCheckoutActivity.class,
                new Intent().putExtra("CartProduct", lamp).putExtra("Country", country)).setup().get();
        androidx.recyclerview.widget.RecyclerView cart = activity.findViewById(R.id.rvCartProducts);
        TextView shipCost = activity.findViewById(R.id.rtvShipCost);
        assertTrue(await(() -> "2.5 USD".equals(shipCost.getText().toString())));

        // the user picks the slow post for one lamp, then asks for two
        TestSetup.tapInSight(optionNamed(cart, "Slow post"));
        assertEquals("1 USD", shipCost.getText().toString());
        TestSetup.tapInSight(cart.findViewById(R.id.btnIncreaseQty));
        assertTrue(await(() -> "2 USD".equals(shipCost.getText().toString())));
        assertTrue(((android.widget.RadioButton) optionNamed(cart, "Slow post")).isChecked());
    }

    /** The radio button of the shipping company of that name, as the cart shows it. */
    private static android.view.View optionNamed(android.view.View view, String name) {
        if (view.getTag() instanceof ShippingCompany && name.equals(((ShippingCompany) view.getTag()).Name)) {
            return view.findViewById(R.id.rbOption);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = optionNamed(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
