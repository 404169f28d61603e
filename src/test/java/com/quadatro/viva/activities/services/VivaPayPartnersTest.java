package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The partners page: partners by country, their branches, sub-partners and products, branches by name; and the wallets screen's VivaPay partners. */
@RunWith(ServicesTestRunner.class)
public class VivaPayPartnersTest extends ServicesTestBase {

    private void serve(String kind, Object... fields) {
        JsonObject record = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof Boolean) record.addProperty((String) fields[i], (Boolean) fields[i + 1]);
            else record.addProperty((String) fields[i], String.valueOf(fields[i + 1]));
        }
        synchronized (servers.state) {
            servers.state.records(kind).add(record);
        }
    }

    private static List<String> rows(ListView list, int text) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(text);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The search's row tapped by a finger opens its list, titled so and offering the names given; the first is picked and the row shows it. */
    private static void pick(PartnerSearchActivity search, int row, int value, String title, String... names) throws InterruptedException {
        TestSetup.tap(search.findViewById(row));
        // (a list still loading opens once it has come)
        assertTrue(title, await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString())));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) offered.add(String.valueOf(list.getAdapter().getItem(i)));
        assertEquals(Arrays.asList(names), offered);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(names[0], ((TextView) search.findViewById(value)).getText().toString());
    }

    /** Two partners in Lebanon (one with two branches, one with two sub-partners), one in France. */
    private void servePartners() {
        serve("api/partnercountry", "COUNTRY_ID", 117, "COUNTRY_NAME", "Lebanon", "ISOCode2", "LB");
        serve("api/partnersearch", "PARTNER_ID", 401, "PARTNER_NAME", "Cedar Optics", "COUNTRY_ID", 117);
        serve("api/partnersearch", "PARTNER_ID", 402, "PARTNER_NAME", "Hamra Mall", "COUNTRY_ID", 117, "HasSubPartner", true);
        serve("api/partnersearch", "PARTNER_ID", 403, "PARTNER_NAME", "Seine Bakery", "COUNTRY_ID", 65);
        serve("api/partnersearch", "PARTNER_ID", 404, "PARTNER_NAME", "Mall Shoes", "COUNTRY_ID", 117, "ParentPartnerId", 402);
        serve("api/partnersearch", "PARTNER_ID", 405, "PARTNER_NAME", "Mall Books", "COUNTRY_ID", 117, "ParentPartnerId", 402);
        serve("api/partnerbranch", "BRANCH_ID", 501, "PARTNER_ID", 401, "BRANCH_NAME", "Hamra branch", "PARTNER_NAME", "Cedar Optics", "BRANCH_PHONE", "01-345678");
        serve("api/partnerbranch", "BRANCH_ID", 502, "PARTNER_ID", 401, "BRANCH_NAME", "Jounieh branch", "PARTNER_NAME", "Cedar Optics");
        serve("api/partnerbranch", "BRANCH_ID", 503, "PARTNER_ID", 403, "BRANCH_NAME", "Paris branch", "PARTNER_NAME", "Seine Bakery");
        serve("api/partnerproduct", "BRANCH_ID", 501, "PRODUCT_ID", 601, "PRODUCT_NAME", "Sunglasses", "CURRENCY", "USD");
        serve("api/partnerproduct", "BRANCH_ID", 501, "PRODUCT_ID", 602, "PRODUCT_NAME", "Lenses", "CURRENCY", "USD");
        serve("api/partnerproduct", "BRANCH_ID", 502, "PRODUCT_ID", 603, "PRODUCT_NAME", "Frames", "CURRENCY", "USD");
    }

    /** The partners page's entries, each reading its word and tapped by a finger: partners by country, the branch search, favourites, and nearby, which asks for the location first. */
    @Test
    public void thePartnersPagesEntriesOpenTheirSearches() throws Exception {
        signIn(79);
        MessengerMainActivity main = partnersPage();
        List<String> words = new ArrayList<>();
        for (int entry : new int[] {R.id.tv_partner, R.id.tv_nearby, R.id.tv_search, R.id.tv_favorites}) {
            words.add(((TextView) main.findViewById(entry)).getText().toString());
        }
        assertEquals(Arrays.asList("Partners", "Nearby", "Search", "Favorites"), words);
        TestSetup.tap(main.findViewById(R.id.tv_partner));
        assertEquals(1, next(main, PartnerSearchActivity.class).getIntent().getIntExtra("Partner", 0));
        TestSetup.tap(main.findViewById(R.id.tv_search));
        assertEquals(3, next(main, PartnerSearchActivity.class).getIntent().getIntExtra("Partner", 0));
        TestSetup.tap(main.findViewById(R.id.tv_favorites));
        assertTrue(next(main, PartnerListActivity.class).getIntent().getBooleanExtra("Favorites", false));
        TestSetup.tap(main.findViewById(R.id.tv_nearby));
        assertTrue(await(() -> shadowOf(main).getLastRequestedPermission() != null));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void thePartnersSearchListsTheCountrysPartnersTheirBranchesAndABranchsProducts() throws Exception {
        signIn(79);
        servePartners();
        serve("api/partnercasa", "CASA_ID", 21, "CASA_NAME", "Beirut");
        serve("api/partnertown", "TOWN_ID", 31, "TOWN_NAME", "Hamra");
        serve("api/partnercategorysearch", "CATEGORY_ID", 41, "CATEGORY_NAME", "Optics");
        serve("api/partnersubcategory", "SUB_CATEGORY_ID", 51, "SUB_CATEGORY_NAME", "Sunglasses");
        PartnerSearchActivity search = openFromPartnersPage(R.id.tv_partner, PartnerSearchActivity.class);
        TextView country = search.findViewById(R.id.tv_country);
        assertTrue(await(() -> "Lebanon".equals(country.getText().toString())));
        // each filter picked in its row's list, by finger; the search takes them
        pick(search, R.id.rl_country, R.id.tv_country, "Country", "Lebanon");
        pick(search, R.id.rl_casa, R.id.tv_casa, "Casa", "Beirut");
        pick(search, R.id.rl_town, R.id.tv_town, "Town", "Hamra");
        pick(search, R.id.rl_category, R.id.tv_category, "Category", "Optics");
        assertTrue(await(() -> search.subCategoryNames.length == 1 && "Sunglasses".equals(search.subCategoryNames[0])));
        pick(search, R.id.rl_subcategory, R.id.tv_subcategory, "Subcategory", "Sunglasses");
        search.findViewById(R.id.bt_search).performClick();

        PartnerListActivity partners = next(search, PartnerListActivity.class);
        assertEquals(Arrays.asList(21, 31, 41, 51), Arrays.asList(partners.getIntent().getIntExtra("Casa_id", 0), partners.getIntent().getIntExtra("Town_id", 0),
                partners.getIntent().getIntExtra("Category_id", 0), partners.getIntent().getIntExtra("SubCategory_id", 0)));
        ListView partnerList = partners.findViewById(R.id.listpartner);
        assertTrue(await(() -> rows(partnerList, R.id.tv_partner).size() == 2));
        assertEquals(Arrays.asList("Cedar Optics", "Hamra Mall"), rows(partnerList, R.id.tv_partner));
        partnerList.performItemClick(null, 0, 0);
        BranchListActivity branches = next(partners, BranchListActivity.class);
        ListView branchList = branches.findViewById(R.id.listpartner);
        assertTrue(await(() -> rows(branchList, R.id.tv_bname).size() == 2));
        assertEquals(Arrays.asList("Hamra branch", "Jounieh branch"), rows(branchList, R.id.tv_bname));

        branchList.performItemClick(null, 0, 0);
        BranchDetailsActivity details = next(branches, BranchDetailsActivity.class);
        // the branch's name over its phone, address and the products and map entries
        assertEquals("Hamra branch", details.getSupportActionBar().getTitle().toString());
        assertEquals("01345678", ((TextView) details.findViewById(R.id.tv_phone)).getText().toString());
        assertTrue(details.findViewById(R.id.tv_viewproducts).isShown() && details.findViewById(R.id.showmap).isShown());
        assertEquals("View products", ((TextView) details.findViewById(R.id.tv_viewproducts)).getText().toString());
        details.findViewById(R.id.tv_viewproducts).performClick();
        ProductsListActivity products = next(details, ProductsListActivity.class);
        RecyclerView productList = products.findViewById(R.id.recyclerView);
        assertTrue(await(() -> productList.getChildCount() == 2));
        assertEquals("Sunglasses", ((TextView) productList.getChildAt(0).findViewById(R.id.tv_pname)).getText().toString());
        assertEquals("Lenses", ((TextView) productList.getChildAt(1).findViewById(R.id.tv_pname)).getText().toString());
    }

    @Test
    public void aPartnerWithSubPartnersListsItsOwn() throws Exception {
        signIn(79);
        servePartners();
        PartnerSearchActivity search = openFromPartnersPage(R.id.tv_partner, PartnerSearchActivity.class);
        assertTrue(await(() -> "Lebanon".equals(((TextView) search.findViewById(R.id.tv_country)).getText().toString())));
        search.findViewById(R.id.bt_search).performClick();
        PartnerListActivity partners = next(search, PartnerListActivity.class);
        ListView partnerList = partners.findViewById(R.id.listpartner);
        assertTrue(await(() -> rows(partnerList, R.id.tv_partner).size() == 2));

        partnerList.performItemClick(null, 1, 0);
        SubPartnerListActivity subPartners = next(partners, SubPartnerListActivity.class);
        ListView subList = subPartners.findViewById(R.id.listpartner);
        assertTrue(await(() -> rows(subList, R.id.tv_partner).size() == 2));
        assertEquals(Arrays.asList("Mall Shoes", "Mall Books"), rows(subList, R.id.tv_partner));

        // a sub-partner lists its own branches
        serve("api/partnerbranch", "BRANCH_ID", 504, "PARTNER_ID", 404, "BRANCH_NAME", "Verdun shoes", "PARTNER_NAME", "Mall Shoes");
        serve("api/partnerbranch", "BRANCH_ID", 505, "PARTNER_ID", 404, "BRANCH_NAME", "Achrafieh shoes", "PARTNER_NAME", "Mall Shoes");
        subList.performItemClick(null, 0, 0);
        BranchListActivity branches = next(subPartners, BranchListActivity.class);
        ListView branchList = branches.findViewById(R.id.listpartner);
        assertTrue(await(() -> rows(branchList, R.id.tv_bname).size() == 2));
        assertEquals(Arrays.asList("Verdun shoes", "Achrafieh shoes"), rows(branchList, R.id.tv_bname));
    }

    @Test
    public void theBranchSearchFindsBranchesByTheirOrTheirPartnersName() throws Exception {
        signIn(79);
        servePartners();
        PartnerSearchActivity search = openFromPartnersPage(R.id.tv_search, PartnerSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_searchpartner)).setText("optics");
        search.findViewById(R.id.bt_search).performClick();
        NearbyBranchesActivity found = next(search, NearbyBranchesActivity.class);
        ListView list = found.findViewById(R.id.listpartner);
        assertTrue(await(() -> rows(list, R.id.tv_bname).size() == 2));
        assertEquals(Arrays.asList("Hamra branch", "Jounieh branch"), rows(list, R.id.tv_bname));

        ((EditText) search.findViewById(R.id.et_searchpartner)).setText("fish");
        search.findViewById(R.id.bt_search).performClick();
        NearbyBranchesActivity none = next(search, NearbyBranchesActivity.class);
        assertTrue(await(() -> none.getString(R.string.msg_no_branch_found).equals(String.valueOf(message()))));
    }

    @Test
    public void partnersButtonListsThePaymentPartners() throws Exception {
        signIn(79);
        JsonObject partner = new JsonObject();
        partner.addProperty("PARTNER_ID", 305);
        partner.addProperty("PARTNER_NAME", "Cedar Pay");
        partner.addProperty("hasWallet", "T");
        partner.addProperty("walletIdentificationType", 2);
        synchronized (servers.state) {
            servers.state.records("api/partnersearch").add(partner);
        }
        MainWalletsActivity wallets = Robolectric.buildActivity(MainWalletsActivity.class).setup().get();

        wallets.findViewById(R.id.btnPayPartners).performClick();

        Intent started = shadowOf(wallets).getNextStartedActivity();
        assertEquals(VivaPayListActivty.class.getName(), started.getComponent().getClassName());
        VivaPayListActivty list = Robolectric.buildActivity(VivaPayListActivty.class, started).setup().get();
        ListView partners = list.findViewById(R.id.listpartner);
        assertTrue(await(() -> partners.getAdapter() != null && partners.getAdapter().getCount() == 1));
        View row = partners.getAdapter().getView(0, null, partners);
        assertEquals("Cedar Pay", ((TextView) row.findViewById(R.id.tv_partner)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.text_empty).getVisibility());

        // an upgraded account (what the account upgrade keeps) adds the partner's wallet: the card's scan, tapped, asks for the camera
        UserSession.getInstance(RuntimeEnvironment.getApplication()).put("accountupgraded", true);
        partners.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog addWallet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.addwallet), ((TextView) addWallet.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        TestSetup.tap(addWallet.findViewById(R.id.iv_scan));
        assertTrue(await(() -> shadowOf(list).getLastRequestedPermission() != null));
        assertTrue(Arrays.asList(shadowOf(list).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        addWallet.dismiss();
        // the screen's back arrow, tapped, leaves it
        TestSetup.tap(list.findViewById(R.id.up));
        assertTrue(await(list::isFinishing));

        // Add wallets' Skip, tapped under the card's scanner, goes to the partners instead of a card
        wallets.findViewById(R.id.btnAddWallets).performClick();
        AddWalletsByScanActivity scan = Robolectric.buildActivity(AddWalletsByScanActivity.class, shadowOf(wallets).getNextStartedActivity()).setup().get();
        TestSetup.tap(scan.findViewById(R.id.skip_to_partner));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VivaPayListActivty.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());
    }
}
