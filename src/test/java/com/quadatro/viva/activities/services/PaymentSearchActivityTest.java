package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** The casas of a country that could not be loaded (the server out of reach) leave the casa row opening its list, not a wait that never ends. */
    @Test
    public void aCasaListThatFailedToLoadStillOpens() throws Exception {
        signIn(77);
        serveRecord("api/partnercountry", "COUNTRY_ID", 117, "COUNTRY_NAME", "Lebanon");
        serveRecord("api/partnercasa", "CASA_ID", 3, "CASA_NAME", "Beirut");

        AddWalletsActivity add = Robolectric.buildActivity(AddWalletsActivity.class).setup().get();
        TestSetup.tap(add.findViewById(R.id.tv_partner));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(add).getNextStartedActivity();
        assertEquals(PaymentSearchActivity.class.getName(), started.getComponent().getClassName());
        PaymentSearchActivity search = Robolectric.buildActivity(PaymentSearchActivity.class, started).setup().get();
        assertTrue(await(() -> search.countries.size() == 1 && !search.processingDialog.isShowing()));

        // the server goes out of reach; the country picked, its casas fail to load
        servers.web.stop();
        TestSetup.tap(search.findViewById(R.id.rl_country));
        ListView countries = listTitled(search.getString(R.string.Country)).getListView();
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
        assertEquals("Lebanon", search.countryText.getText().toString());
        assertTrue(await(() -> !search.casaLoading));

        // the casa row, tapped, opens its list (the "All" it had) instead of a progress dialog
        TestSetup.tap(search.findViewById(R.id.rl_casa));
        ListView casas = listTitled(search.getString(R.string.Casa)).getListView();
        assertEquals(1, casas.getAdapter().getCount());
        assertEquals("All", String.valueOf(casas.getAdapter().getItem(0)));
    }
}
