package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The wallets screen's partners button lists the VivaPay partners that the server has. */
@RunWith(ServicesTestRunner.class)
public class VivaPayPartnersTest extends ServicesTestBase {

    @Test
    public void partnersButtonListsThePaymentPartners() throws Exception {
        signIn(79);
        JsonObject partner = new JsonObject();
        partner.addProperty("PARTNER_ID", 305);
        partner.addProperty("PARTNER_NAME", "Cedar Pay");
        partner.addProperty("hasWallet", "T");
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
    }
}
