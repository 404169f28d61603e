package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.stubs.server.ServerState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** The wallets screen's Balance item lists the user's wallets with their balances (the list that checkout pays from). */
@RunWith(ServicesTestRunner.class)
public class BalanceListActivityTest extends ServicesTestBase {

    @Test
    public void balanceListsTheUsersWallets() throws Exception {
        ServerState.Account me = signIn(77);
        long id = openWallet(me, "Main wallet", 80);
        JsonObject balance = new JsonObject();
        balance.addProperty("WalletId", id);
        balance.addProperty("WalletName", "Main wallet");
        balance.addProperty("AvailableBalance", 80);
        balance.addProperty("Currency", "USD");
        synchronized (servers.state) {
            servers.state.records("api/walletbalance").add(balance);
        }

        DisplayWalletsActivity wallets = Robolectric.buildActivity(DisplayWalletsActivity.class).setup().get();
        wallets.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 1));
        Intent intent = shadowOf(wallets).getNextStartedActivity();
        assertEquals(BalanceListActivity.class.getName(), intent.getComponent().getClassName());

        BalanceListActivity list = Robolectric.buildActivity(BalanceListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(await(() -> rows.getChildCount() == 1));
        assertEquals("Main wallet", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_walletName)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_walletBalance)).getText().toString().endsWith(" USD"));
    }
}
