package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.services.catalog.BranchDisplayActivity;
import com.quadatro.viva.activities.services.catalog.BranchPreviewListActivity;
import com.quadatro.viva.activities.services.catalog.PartnerPreviewListActivity;
import com.quadatro.viva.activities.services.catalog.PartnersCategoriesActivity;
import com.quadatro.viva.model.BranchPreview;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A catalog partner's branch screen, and another of its branches picked from its Branches row. */
@RunWith(ServicesTestRunner.class)
public class BranchDisplayActivityTest extends ServicesTestBase {

    /** A branch of Cedar Grill (partner 40) in Lebanon (117), as the server keeps its details. */
    private JsonObject branch(long id, String name) {
        JsonObject branch = new JsonObject();
        branch.addProperty("Id", id);
        branch.addProperty("Name", name);
        branch.addProperty("user", 117);
        branch.addProperty("city", 40);
        branch.addProperty("branch", id);
        synchronized (servers.state) {
            servers.state.records("api/branchdetails").add(branch);
        }
        return branch;
    }

    /** A list of items with these Names (and Ids from first on), their other fields empty. */
    private static JsonArray named(long first, String... names) {
        JsonArray items = new JsonArray();
        for (String name : names) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", first++);
            item.addProperty("Name", name);
            item.addProperty("Url", "");
            items.add(item);
        }
        return items;
    }

    private static String supportRow(RecyclerView supports, int position) {
        return ((TextView) supports.getChildAt(position).findViewById(R.id.tv_support)).getText().toString();
    }

    /**
     * Hamra, with one product preview, two support contacts, a phone, an e-mail and an address
     * but no photos, then Verdun picked: its four previews, its photo area, its one contact, and
     * no phone, e-mail or address of Hamra's.
     */
    @Test
    public void anotherBranchPickedShowsItsOwnPreviewsContactsAndDetails() throws Exception {
        signIn(77);
        serveRecord("api/highlightedcategorytype", "Id", 1, "Name", "Restaurant chains", "CategoryTypeId", 3);
        serveRecord("api/partnercountry", "Id", 117, "Name", "Lebanon", "MallId", 15);
        serveRecord("api/catalogpartner", "Id", 40, "Name", "Cedar Grill", "MallId", 15, "DefaultBranchId", 5);
        JsonObject hamra = branch(5, "Cedar Grill Hamra");
        hamra.addProperty("Phone", "01-345678");
        hamra.addProperty("EmailAddress", "hamra@cedargrill.example");
        hamra.addProperty("Address", "Hamra street");
        hamra.add("ProductsPreview", named(1, "Tabbouleh"));
        hamra.add("Supports", named(901, "Hamra desk", "Hamra manager"));
        JsonObject verdun = branch(7, "Cedar Grill Verdun");
        verdun.add("ProductsPreview", named(11, "Fattoush", "Hummus", "Kibbeh", "Falafel"));
        verdun.add("Supports", named(903, "Verdun desk"));
        JsonObject photo = new JsonObject();
        photo.addProperty("Url", "https://" + servers.web.domain() + "/verdun.jpg");
        photo.addProperty("LastModified", "1");
        JsonArray photos = new JsonArray();
        photos.add(photo);
        verdun.add("Medias", photos);

        PartnersCategoriesActivity catalog = Robolectric.buildActivity(PartnersCategoriesActivity.class, openFromDrawer(R.id.catalog)).setup().get();
        assertTrue(await(() -> catalog.gridLayout.getChildCount() > 0 && catalog.selectedCountry != null));
        TestSetup.tap(catalog.gridLayout.getChildAt(0));
        PartnerPreviewListActivity chains = next(catalog, PartnerPreviewListActivity.class);
        assertTrue(await(() -> chains.recyclerView.getChildCount() > 0));
        TestSetup.tap(chains.recyclerView.getChildAt(0));
        BranchDisplayActivity screen = next(chains, BranchDisplayActivity.class);
        RecyclerView supports = screen.findViewById(R.id.lv_support);
        assertEquals("Cedar Grill Hamra", screen.partnerNameText.getText().toString());
        assertTrue(screen.productImage4.isShown() && !screen.productImage1.isShown() && !screen.productImage3.isShown());
        assertFalse(screen.findViewById(R.id.image_layout).isShown());
        assertTrue(await(() -> supports.getChildCount() == 2));
        assertEquals("Hamra manager", supportRow(supports, 1));

        // the Branches row, shown once the partner's two branches have come, tapped: Verdun picked
        assertTrue(await(screen.branchLayout::isShown));
        TestSetup.tapInSight(screen.branchLayout);
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BranchPreviewListActivity.class.getName(), opened.getComponent().getClassName());
        BranchPreviewListActivity list = Robolectric.buildActivity(BranchPreviewListActivity.class, opened).setup().get();
        int at = ((BranchPreview) list.branches.get(0)).Id == 7 ? 0 : 1;
        list.listView.performItemClick(list.listView.getAdapter().getView(at, null, list.listView), at, at);
        assertTrue(await(list::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cedar Grill Verdun", screen.partnerNameText.getText().toString());
        assertTrue(screen.productLayout.isShown());
        for (android.view.View preview : new android.view.View[] {screen.productImage1, screen.productImage2, screen.productImage3, screen.productImage4}) {
            assertTrue(preview.isShown());
        }
        assertTrue(screen.findViewById(R.id.image_layout).isShown());
        assertTrue(await(() -> supports.getChildCount() == 1));
        assertEquals("Verdun desk", supportRow(supports, 0));
        assertEquals("", screen.phoneText.getText().toString());
        assertEquals("", screen.emailText.getText().toString());
        assertEquals("", screen.partnerAddressText.getText().toString());
    }
}
