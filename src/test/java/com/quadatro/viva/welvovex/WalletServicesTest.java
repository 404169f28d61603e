package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.DonationsActivity;
import com.quadatro.viva.welvovex.activities.GiftsActivity;
import com.quadatro.viva.welvovex.activities.StatisticsActivity;
import com.quadatro.viva.welvovex.activities.WalletDetailsActivity;
import com.quadatro.viva.welvovex.activities.WelvoVexActivity;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The services of a WelvoVex wallet, opened from its details screen as the user taps them. */
@RunWith(ServicesTestRunner.class)
public class WalletServicesTest extends ServicesTestBase {

    private WalletDetailsActivity details;

    /** The user's served account, its card tapped on the WelvoVex screen once its balance is shown. */
    @Before
    public void openWalletDetails() throws Exception {
        signIn(78);
        JsonArray balances = new JsonArray();
        JsonObject balance = new JsonObject();
        balance.addProperty("Balance", 12);
        balances.add(balance);
        JsonObject record = new JsonObject();
        record.addProperty("environmentCode", "LIVE");
        record.addProperty("environmentName", "Live");
        record.addProperty("ENVIRONMENT_CODE", "LIVE");
        record.addProperty("WALLET_ID", 601);
        record.addProperty("OWNER_STORE_ID", 12);
        record.addProperty("walletId", 601);
        record.addProperty("walletName", "Live wallet");
        record.addProperty("currency", "USD");
        record.addProperty("AvailableBalance", 80);
        record.add("AccountBalance", balances);
        synchronized (servers.state) {
            servers.state.records("api/welvovex").add(record);
        }
        WelvoVexDatabase.instance = null;
        // an activity that the manifest doesn't declare can't be started, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        WelvoVexActivity wallets = Robolectric.buildActivity(WelvoVexActivity.class).setup().get();
        assertTrue(await(() -> wallets.binding.walletList.getChildCount() == 1
                && ((TextView) wallets.binding.walletList.getChildAt(0).findViewById(R.id.txtBalance)).getText().toString().endsWith("80")));
        wallets.binding.walletList.getChildAt(0).performClick();
        details = (WalletDetailsActivity) open(wallets, WalletDetailsActivity.class);
    }

    /** Taps the service of the details grid with this title; returns the screen that it opens. */
    private Activity tapService(String title, Class<? extends Activity> type) {
        RecyclerView grid = details.binding.rvService;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (texts(cell).contains(title)) {
                cell.performClick();
                return open(details, type);
            }
        }
        throw new AssertionError("no service " + title);
    }

    private static Activity open(Activity from, Class<? extends Activity> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static java.util.List<String> texts(View view) {
        java.util.List<String> found = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void statisticsOpenForTheWallet() {
        StatisticsActivity statistics = (StatisticsActivity) tapService("Statistics", StatisticsActivity.class);
        assertFalse(statistics.isFinishing());
    }

    @Test
    public void giftsAndDonationsOpenForTheWallet() {
        GiftsActivity gifts = (GiftsActivity) tapService("Gifts", GiftsActivity.class);
        assertFalse(gifts.isFinishing());
        assertEquals(gifts.giftsAdapter, gifts.binding.recyclerView.getAdapter());
        DonationsActivity donations = (DonationsActivity) tapService("Donations", DonationsActivity.class);
        assertEquals(donations.adapter, donations.binding.recyclerView.getAdapter());
    }
}
