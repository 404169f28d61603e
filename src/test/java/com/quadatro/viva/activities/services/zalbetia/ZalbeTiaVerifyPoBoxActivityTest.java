package com.quadatro.viva.activities.services.zalbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.model.ZalbeTia;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** ZalbeTia: the user picks a city from the server's list and has a PO box checked. */
@RunWith(ServicesTestRunner.class)
public class ZalbeTiaVerifyPoBoxActivityTest extends ServicesTestBase {

    @Test
    public void aPoBoxInAPickedCityIsSentForChecking() throws Exception {
        signIn(77);
        JsonObject city = new JsonObject();
        city.addProperty("Id", 3);
        city.addProperty("Name", "Riyadh");
        synchronized (servers.state) {
            servers.state.records("api/zalbetia").add(city);
        }
        ZalbeTiaVerifyPoBoxActivity activity = Robolectric.buildActivity(ZalbeTiaVerifyPoBoxActivity.class).setup().get();

        activity.findViewById(R.id.llCity).performClick();
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<ZalbeTia.IdName> cities = picker.getParcelableArrayListExtra("IdNames");
        assertEquals("Riyadh", cities.get(0).getName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SelectedItem", cities.get(0)));
        assertEquals("Riyadh", ((EditText) activity.findViewById(R.id.etCity)).getText().toString());

        ((EditText) activity.findViewById(R.id.tieMailboxNumber)).setText("1234");
        ((EditText) activity.findViewById(R.id.tiePostalCode)).setText("11564");
        activity.findViewById(R.id.acbCheck).performClick();

        assertTrue(await(() -> message() != null && message().length() > 0));
        synchronized (servers.state) {
            JsonObject sent = null;
            for (JsonElement record : servers.state.records("api/zalbetia")) {
                if (record.getAsJsonObject().has("mailboxNumber")) {
                    sent = record.getAsJsonObject();
                }
            }
            assertEquals("Riyadh", sent.get("cityName").getAsString());
            assertEquals("1234", sent.get("mailboxNumber").getAsString());
            assertEquals("11564", sent.get("postalCode").getAsString());
        }
        // the stand-in server knows no PO box there
        assertEquals(activity.getString(R.string.zalbetia_error_verify_po_box), message().toString());
    }
}
