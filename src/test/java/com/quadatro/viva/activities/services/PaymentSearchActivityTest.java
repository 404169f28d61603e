package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Add wallets' partner search by country: its country, casa and category lists. */
@RunWith(ServicesTestRunner.class)
public class PaymentSearchActivityTest extends ServicesTestBase {

    /** The dialog last shown, once it is a list titled so. */
    private static AlertDialog listTitled(String title) throws InterruptedException {
        assertTrue(title, await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Add wallets' partner search by country, opened from its button (its countries loading). */
    private static ActivityController<PaymentSearchActivity> openSearch() {
        AddWalletsActivity add = Robolectric.buildActivity(AddWalletsActivity.class).setup().get();
        TestSetup.tap(add.findViewById(R.id.tv_partner));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(add).getNextStartedActivity();
        assertEquals(PaymentSearchActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentSearchActivity.class, started).setup();
    }

    /** The partner search opened, with the server's countries loaded. */
    private static PaymentSearchActivity openLoadedSearch() throws InterruptedException {
        PaymentSearchActivity search = openSearch().get();
        assertTrue(await(() -> search.countries.size() > 0 && !search.processingDialog.isShowing()));
        return search;
    }

    /** The screen's row tapped, and the entry at that position of the list it opens, titled so, picked. */
    private static void pick(PaymentSearchActivity search, int row, int title, int position) throws InterruptedException {
        TestSetup.tap(search.findViewById(row));
        ListView list = listTitled(search.getString(title)).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The search button tapped: the country, casa, category and subcategory ids that the partner list was opened with. */
    private static String searched(PaymentSearchActivity search) {
        TestSetup.tap(search.findViewById(R.id.bt_search));
        shadowOf(Looper.getMainLooper()).idle();
        Bundle ids = shadowOf(search).getNextStartedActivity().getExtras();
        return ids.getInt("id") + " " + ids.getInt("Casa_id") + " " + ids.getInt("Category_id") + " " + ids.getInt("SubCategory_id");
    }

    /** The casas of a country that could not be loaded (the server out of reach) leave the casa row opening its list, not a wait that never ends. */
    @Test
    public void aCasaListThatFailedToLoadStillOpens() throws Exception {
        signIn(77);
        serveRecord("api/partnercountry", "COUNTRY_ID", 117, "COUNTRY_NAME", "Lebanon");
        serveRecord("api/partnercasa", "CASA_ID", 3, "CASA_NAME", "Beirut");
        PaymentSearchActivity search = openLoadedSearch();

        // the server goes out of reach; the country picked, its casas fail to load
        servers.web.stop();
        pick(search, R.id.rl_country, R.string.Country, 0);
        assertEquals("Lebanon", search.countryText.getText().toString());
        assertTrue(await(() -> !search.casaLoading));

        // the casa row, tapped, opens its list (the "All" it had) instead of a progress dialog
        TestSetup.tap(search.findViewById(R.id.rl_casa));
        ListView casas = listTitled(search.getString(R.string.Casa)).getListView();
        assertEquals(1, casas.getAdapter().getCount());
        assertEquals("All", String.valueOf(casas.getAdapter().getItem(0)));
    }

    /** Another category drops the subcategory picked under the old one, and another country the casa, category and subcategory picked under the old. */
    @Test
    public void anotherCategoryOrCountryDropsTheChoicesMadeUnderTheOld() throws Exception {
        signIn(78);
        serveRecord("api/partnercountry", "COUNTRY_ID", 117, "COUNTRY_NAME", "Lebanon");
        serveRecord("api/partnercountry", "COUNTRY_ID", 196, "COUNTRY_NAME", "Cyprus");
        serveRecord("api/partnercasa", "CASA_ID", 3, "CASA_NAME", "Beirut", "countryId", 117);
        serveRecord("api/partnercategorysearch", "CATEGORY_ID", 5, "CATEGORY_NAME", "Food");
        serveRecord("api/partnercategorysearch", "CATEGORY_ID", 6, "CATEGORY_NAME", "Travel");
        serveRecord("api/partnersubcategory", "SUB_CATEGORY_ID", 50, "SUB_CATEGORY_NAME", "Bakery", "categoryId", 5);
        PaymentSearchActivity search = openLoadedSearch();

        // Lebanon, Beirut, Food and its Bakery picked
        pick(search, R.id.rl_country, R.string.Country, 0);
        assertTrue(await(() -> !search.casaLoading && search.categories.size() == 2));
        pick(search, R.id.rl_casa, R.string.Casa, 0);
        pick(search, R.id.rl_category, R.string.category, 0);
        assertTrue(await(() -> search.subCategories.size() == 1));
        pick(search, R.id.rl_subcategory, R.string.subcategory, 0);
        assertEquals("117 3 5 50", searched(search));

        // Travel picked instead: Food's Bakery is no longer asked for
        pick(search, R.id.rl_category, R.string.category, 1);
        assertEquals("", search.subCategoryText.getText().toString());
        assertEquals("117 3 6 -1", searched(search));

        // Cyprus picked instead: Lebanon's Beirut and the category are no longer asked for
        pick(search, R.id.rl_country, R.string.Country, 1);
        assertEquals("Cyprus", search.countryText.getText().toString());
        assertEquals(" ", search.casaText.getText() + " " + search.categoryText.getText());
        assertEquals("196 -1 -1 -1", searched(search));
    }

    /** The screen left by its up arrow while its countries load: their answer, come after, starts no casa and category loads. */
    @Test
    public void aScreenLeftWhileItsCountriesLoadLoadsNothingMore() throws Exception {
        signIn(79);
        // the country chosen at registration, which the search starts from
        UserSession.saveCountryCode(RuntimeEnvironment.getApplication(), 117);
        serveRecord("api/partnercountry", "COUNTRY_ID", 117, "COUNTRY_NAME", "Lebanon");
        ActivityController<PaymentSearchActivity> opened = openSearch();
        PaymentSearchActivity search = opened.get();

        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
        opened.pause().stop().destroy();
        assertTrue(await(() -> search.countryNames != null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(search.casaLoading);
    }
}
