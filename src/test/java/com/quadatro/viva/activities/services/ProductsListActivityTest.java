package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.model.PartnerProduct;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The shop: a branch's products come from the server, and a product of service 1 opens the buy screen. */
@RunWith(ServicesTestRunner.class)
public class ProductsListActivityTest extends ServicesTestBase {

    private void serveProduct(long branchId, long id, String name, int serviceId) {
        JsonObject product = new JsonObject();
        product.addProperty("BRANCH_ID", branchId);
        product.addProperty("PRODUCT_ID", id);
        product.addProperty("PRODUCT_NAME", name);
        product.addProperty("SALES_PRICE", 10.0);
        product.addProperty("CURRENCY", "USD");
        product.addProperty("PRODUCT_SERVICE_ID", serviceId);
        synchronized (servers.state) {
            servers.state.records("api/partnerproduct").add(product);
        }
    }

    @Test
    public void listsTheBranchProductsAndOpensTheBuyScreen() throws Exception {
        signIn(77);
        serveProduct(5, 301, "Cinema ticket", 1);
        serveProduct(6, 302, "Other branch", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
                .putExtra("BranchID", 5L).putExtra("PartnerID", 4L).putExtra("PartnerName", "Cinema")
                .putExtra("countryID", 117L);
        ProductsListActivity activity = Robolectric.buildActivity(ProductsListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        assertTrue(await(() -> list.getChildCount() == 1));
        TextView name = list.getChildAt(0).findViewById(R.id.tv_pname);
        assertEquals("Cinema ticket", name.getText().toString());

        list.getChildAt(0).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyProductActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(301, ((PartnerProduct) buy.getParcelableExtra("Product")).PRODUCT_ID);
        assertEquals(5L, buy.getLongExtra("BranchID", -1));
        assertFalse(activity.isFinishing());
    }
}
