package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.WelvoVexActivity;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** WelvoVex: with no wallets stored, the screen loads the accounts from the server and lists them. */
@RunWith(ServicesTestRunner.class)
public class WelvoVexActivityTest extends ServicesTestBase {

    /** One record that reads as an environment, a wallet of the account, its details and its balance. */
    private void serveAccount() {
        JsonObject balance = new JsonObject();
        balance.addProperty("Balance", 40);
        JsonArray balances = new JsonArray();
        balances.add(balance);
        JsonObject record = new JsonObject();
        record.addProperty("environmentCode", "LIVE");
        record.addProperty("environmentName", "Live");
        record.addProperty("ENVIRONMENT_CODE", "LIVE");
        record.addProperty("WALLET_ID", 501);
        record.addProperty("OWNER_STORE_ID", 11);
        record.addProperty("walletId", 501);
        record.addProperty("walletName", "Live wallet");
        record.addProperty("currency", "USD");
        record.addProperty("AvailableBalance", 250.5);
        record.add("AccountBalance", balances);
        synchronized (servers.state) {
            servers.state.records("api/welvovex").add(record);
        }
    }

    @Test
    public void listsTheServedAccounts() throws Exception {
        signIn(77);
        serveAccount();
        WelvoVexDatabase.instance = null;

        WelvoVexActivity activity = Robolectric.buildActivity(WelvoVexActivity.class).setup().get();

        assertTrue(await(() -> activity.binding.walletsLayout.getVisibility() == View.VISIBLE
                && activity.binding.walletList.getAdapter() != null
                && activity.binding.walletList.getChildCount() == 1));
        assertEquals(View.GONE, activity.binding.noWalletsLayout.getVisibility());
        View card = activity.binding.walletList.getChildAt(0);
        assertTrue(await(() -> ((TextView) card.findViewById(R.id.txtBalance)).getText().toString().endsWith("250.5")));
        assertEquals(1, offMain(() -> WelvoVexDatabase.getInstance(activity).getWalletDao().getAll().size()).intValue());
    }
}
