package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** E-government: the screen reaches the server that its setting names, here the stand-in, for its countries, and its country row lists them. */
@RunWith(ServicesTestRunner.class)
public class EGovernmentActivityTest extends ServicesTestBase {

    @Test
    public void theOnlyCountryOfTheServerIsPicked() throws Exception {
        signIn(77);
        JsonObject country = new JsonObject();
        country.addProperty("Id", 117);
        country.addProperty("Name", "Lebanon");
        country.addProperty("eGovId", 5);
        synchronized (servers.state) {
            servers.state.records("api/egovcountry").add(country);
        }
        EGovernmentActivity activity = Robolectric.buildActivity(EGovernmentActivity.class).setup().get();

        assertTrue(await(() -> activity.countryText.getText().length() > 0));
        assertEquals("Lebanon", activity.countryText.getText().toString());

        // the country row opens the list of countries
        TestSetup.tap(activity.findViewById(R.id.rl_country));
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, picker.getListView().getCount());
        assertEquals("Lebanon", String.valueOf(picker.getListView().getItemAtPosition(0)));
    }
}
