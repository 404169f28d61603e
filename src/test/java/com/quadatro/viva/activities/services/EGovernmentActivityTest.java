package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** E-government: the screen reaches the server that its setting names, here the stand-in, for its countries. */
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
    }
}
