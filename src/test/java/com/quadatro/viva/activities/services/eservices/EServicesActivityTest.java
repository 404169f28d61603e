package com.quadatro.viva.activities.services.eservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.WelvoVexActivity;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** E-services: the countries and their catalogue come from the server into the Room cache. */
@RunWith(ServicesTestRunner.class)
public class EServicesActivityTest extends ServicesTestBase {

    private void serveCatalogue() {
        JsonObject product = new JsonObject();
        product.addProperty("PRODUCT_ID", 501);
        product.addProperty("PRODUCT_NAME", "Top-up 10");
        product.addProperty("CATEGORY_ID", 11);
        product.addProperty("CATEGORY_NAME", "Mobile");
        product.addProperty("BRAND_ID", 21);
        product.addProperty("BRAND_NAME", "Alfa");
        product.addProperty("PRICE", 10.0);
        JsonObject categories = new JsonObject();
        categories.addProperty("operatorStoreID", "7");
        categories.addProperty("updatedSinceTimestamp", "-1");
        JsonArray data = new JsonArray();
        data.add(product);
        categories.add("data", data);
        categories.add("CONFIG", new JsonObject());
        JsonObject country = new JsonObject();
        country.addProperty("COUNTRY_ID", 117);
        country.addProperty("COUNTRY_NAME", "Lebanon");
        country.addProperty("OPERATOR_STORE_ID", 7);
        synchronized (servers.state) {
            servers.state.records("api/eservices").add(categories);
            servers.state.records("api/eservices").add(country);
        }
    }

    @Test
    public void countriesAndProductsAreFetchedAndCached() throws Exception {
        serveCatalogue();
        EServicesActivity activity = Robolectric.buildActivity(EServicesActivity.class).setup().get();
        Spinner countries = activity.findViewById(R.id.spinner_countries);
        EServicesDatabase database = EServicesDatabase.getInstance(activity.getApplicationContext());

        assertTrue(await(() -> countries.getCount() == 1));
        assertEquals(117, ((EServicesModel.Country) countries.getSelectedItem()).getCountryID());
        assertTrue(await(() -> offMain(() -> database.getProductFromApiDao().countById(117)) == 1));
    }
    /**
     * From the side menu, a finger opens a brand, its product, whose + raises the quantity and whose heart adds,
     * removes and adds it again as a favourite, and the product's payment, whose Pay asks for a method; a product
     * made a favourite stands in the favourites row, which opens it again. The user's WelvoVex wallets, read while
     * the disk thread is busy, stand in the payment's wallets section, which folds and unfolds them; one chosen by
     * finger is paid with.
     */
    @Test
    public void aBrandsProductIsOpenedAndPaidByFingerAndItsFavouriteOpensIt() throws Exception {
        signIn(77);
        serveCatalogue();
        serveWelvoVexWallet(601, 250.5);
        serveWelvoVexWallet(602, 80);
        WelvoVexDatabase.instance = null;
        WelvoVexActivity welvoVex = Robolectric.buildActivity(WelvoVexActivity.class).setup().get();
        assertTrue(await(() -> welvoVex.binding.walletList.getChildCount() == 2));
        EServicesActivity activity = Robolectric.buildActivity(EServicesActivity.class, openMenuCase(R.id.e_services)).setup().get();
        RecyclerView categories = activity.findViewById(R.id.recyclerView);
        assertTrue(await(() -> categories.getChildCount() > 0
                && ((ViewGroup) categories.getChildAt(0).findViewById(R.id.lyBrands)).getChildCount() > 0));
        TestSetup.tap(categories.getChildAt(0).findViewById(R.id.lyBrand));
        ShadowLooper.idleMainLooper();
        RecyclerView items = categories.getChildAt(0).findViewById(R.id.rvItems);
        assertTrue(await(() -> items.getChildCount() == 1));
        assertEquals("Top-up 10", ((TextView) items.getChildAt(0).findViewById(R.id.txtPrd)).getText().toString());
        assertTrue(items.getChildAt(0).isShown());

        // the product's picture, which the stand-in doesn't send, is its tap area
        items.getChildAt(0).findViewById(R.id.imgPrd).performClick();
        ProductActivity product = next(activity, ProductActivity.class);
        assertTrue(await(() -> "Top-up 10".contentEquals(((TextView) product.findViewById(R.id.txtProductName)).getText())));
        TestSetup.tapInSight(product.findViewById(R.id.add));
        assertEquals("2", ((TextView) product.findViewById(R.id.edtQty)).getText().toString());
        EServicesDatabase database = EServicesDatabase.getInstance(activity.getApplicationContext());
        for (boolean favourite : new boolean[] {true, false, true}) {
            TestSetup.tapInSight(product.findViewById(R.id.lavContainer));
            assertTrue(await(() -> offMain(() -> database.getProductDao().isFavourite(database, 501)) == favourite
                    && !((com.airbnb.lottie.LottieAnimationView) product.findViewById(R.id.lavFavourite)).isAnimating()));
        }
        TestSetup.tap(product.findViewById(R.id.btnClose));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, shadowOf(product).getResultIntent());
        ViewGroup favourites = activity.findViewById(R.id.lyFavProducts);
        assertTrue(await(() -> favourites.getChildCount() == 1));
        ViewGroup favourite = (ViewGroup) favourites.getChildAt(0);
        assertTrue(favourite.isShown());
        TestSetup.tap(favourite.getChildAt(0));
        ProductActivity again = next(activity, ProductActivity.class);
        assertEquals(501, again.getIntent().getLongExtra("ProductID", 0));

        assertTrue(await(() -> "Top-up 10".contentEquals(((TextView) again.findViewById(R.id.txtProductName)).getText())));
        // the disk thread is busy a moment, so the payment reads the wallets after its first layout
        AppExecutors.getInstance().getDiskIO().execute(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        TestSetup.tap(again.findViewById(R.id.btnPurchase));
        ProductPaymentActivity payment = next(again, ProductPaymentActivity.class);
        ViewGroup wallets = payment.findViewById(R.id.walletsContainer);
        assertTrue(await(() -> wallets.getChildCount() == 2));
        View section = payment.findViewById(R.id.walletsScrollView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(wallets.getHeight() > 0);
        assertEquals(wallets.getHeight(), section.getHeight());
        TestSetup.tapInSight(payment.findViewById(R.id.headerLayout));
        assertFalse(wallets.isShown());
        TestSetup.tapInSight(payment.findViewById(R.id.headerLayout));
        assertEquals(wallets.getHeight(), section.getHeight());
        TestSetup.tapInSight(payment.findViewById(R.id.btnOperation));
        assertEquals("Please select a payment method", ShadowToast.getTextOfLatestToast());
        View wallet = wallets.getChildAt(1);
        TestSetup.tapInSight(wallet);
        assertTrue(((RadioButton) wallet.findViewById(R.id.walletRadioButton)).isChecked());
        View card = ((ViewGroup) payment.findViewById(R.id.creditCardContainer)).getChildAt(0);
        assertTrue(card.isShown());
        TestSetup.tapInSight(payment.findViewById(R.id.headerLayoutCreditCard));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(card.isShown());
        TestSetup.tapInSight(payment.findViewById(R.id.btnOperation));
        ShadowLooper.idleMainLooper();
        assertEquals("Proceeding with Wallet payment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCountriesOnTheServerShowsNoData() throws Exception {
        EServicesActivity activity = Robolectric.buildActivity(EServicesActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.txt_no_data);

        assertTrue(await(() -> activity.getString(R.string.no_data_found).contentEquals(status.getText())));
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_countries)).getCount());
    }
}
