package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Transfer solutions: the user's own offers, and the fees policy that a new offer is priced with. */
@RunWith(ServicesTestRunner.class)
public class TransferSolutionMyOffersTest extends ServicesTestBase {

    /** An open offer of the account on the server, as a submitted offer is kept. */
    private void offer(String id, long account, double amount) {
        JsonObject offer = new JsonObject();
        offer.addProperty("id", id);
        offer.addProperty("accountId", account);
        offer.addProperty("amount", amount);
        offer.addProperty("fromCountryId", 117);
        offer.addProperty("fromCountryName", "Lebanon");
        offer.addProperty("toCountryName", "France");
        offer.addProperty("ownerStatusDesc", "Open");
        synchronized (servers.state) {
            servers.state.records("api/transfersolution").add(offer);
        }
    }

    @Test
    public void theScreenListsOnlyTheUsersOffersAndReadsTheFeesPolicy() throws Exception {
        signIn(77);
        // what the wallet upgrade keeps
        UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
        session.put("activated", true);
        VivaAppManager.setFeesPolicy(null);
        offer("s1", 77, 500);
        offer("s2", 78, 900);
        JsonObject policy = new JsonObject();
        policy.addProperty("fromLebMTEFeesPercent", 1.5);
        policy.addProperty("toLebMTEFeesPercent", 2.0);
        synchronized (servers.state) {
            servers.state.records("api/feespolicy").add(policy);
        }

        // the device's connection comes up, and the app sees it online
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> QuadatroApplication.getInstance().isNetConnected()));
        TransferSolutionMyOffersActivity activity = Robolectric.buildActivity(TransferSolutionMyOffersActivity.class).setup().get();

        assertTrue(await(() -> activity.offers.size() > 0 && VivaAppManager.getFeesPolicy() != null));
        assertEquals(1, activity.offers.size());
        assertEquals("s1", activity.offers.get(0).getId());
        assertEquals(1.5, VivaAppManager.getFeesPolicy().getFromLebMTEFeesPercent(), 0);
        assertEquals(2.0, VivaAppManager.getFeesPolicy().getToLebMTEFeesPercent(), 0);

        // a tap on the offer opens its menu, anchored at the row's arrow
        RecyclerView list = activity.findViewById(R.id.rv);
        assertTrue(await(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.layoutData).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) (menu.getContentView() instanceof ListView ? menu.getContentView()
                : ((ViewGroup) menu.getContentView()).getChildAt(0));
        assertEquals(activity.getString(R.string.menu_edit), ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        assertTrue(menu.isShowing());
    }
}
