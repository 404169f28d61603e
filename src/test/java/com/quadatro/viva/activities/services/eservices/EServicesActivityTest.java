package com.quadatro.viva.activities.services.eservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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

    @Test
    public void noCountriesOnTheServerShowsNoData() throws Exception {
        EServicesActivity activity = Robolectric.buildActivity(EServicesActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.txt_no_data);

        assertTrue(await(() -> activity.getString(R.string.no_data_found).contentEquals(status.getText())));
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_countries)).getCount());
    }
}
