package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.catalog.ProductPreviewListActivity;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.CatalogProduct;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The shop's catalog: a partner's own products, page by page. */
@RunWith(ServicesTestRunner.class)
public class CatalogSearchTest extends ServicesTestBase {

    private static List<String> products(ProductPreviewListActivity activity) {
        List<String> names = new ArrayList<>();
        for (CatalogProduct product : activity.productAdapter.products) {
            if (product != null) names.add(product.Name);
        }
        return names;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
    }

    @Test
    public void aPartnersProductsComePageByPage() throws Exception {
        signIn(77);
        for (int i = 1; i <= 25; i++) {
            serveRecord("api/catalogproducts", "Id", 300 + i, "PartnerId", 102, "Name", String.format("Lamp %02d", i), "Currency", "USD");
        }
        serveRecord("api/catalogproducts", "Id", 400, "PartnerId", 103, "Name", "Table", "Currency", "USD");
        AddressCountry mall = new AddressCountry();
        mall.Id = 117;
        mall.MallId = 3;
        // as a partner's row in the mall's partner list opens its products
        Intent intent = new Intent().putExtra("Country", mall).putExtra("HighlightedCategoryType", 2).putExtra("PartnerID", 102L);
        ProductPreviewListActivity activity = Robolectric.buildActivity(ProductPreviewListActivity.class, intent).setup().get();

        // the first page, then the rest as the user scrolls to its end
        assertTrue(await(() -> products(activity).size() == 20));
        assertEquals("Lamp 01", products(activity).get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // the toolbar, with its search, at the top; the products under it
        View toolbar = activity.findViewById(R.id.toolbar);
        int[] bar = new int[2];
        int[] search = new int[2];
        int[] rows = new int[2];
        toolbar.getLocationInWindow(bar);
        activity.findViewById(R.id.search_view).getLocationInWindow(search);
        activity.recyclerView.getLocationInWindow(rows);
        assertTrue(toolbar.isShown() && toolbar.getHeight() > 0 && search[1] < bar[1] + toolbar.getHeight()
                && rows[1] >= bar[1] + toolbar.getHeight());
        layout(activity.recyclerView);
        activity.recyclerView.scrollBy(0, 100000);
        assertTrue(await(() -> products(activity).size() == 25));
        assertEquals("Lamp 25", products(activity).get(24));
    }
}
