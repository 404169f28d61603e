package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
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

    @Test
    public void listsTheServedAccounts() throws Exception {
        signIn(77);
        serveWelvoVexWallet(501, 250.5);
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
    @Test
    public void aWalletWithoutACurrencyShowsItsBalance() throws Exception {
        signIn(77);
        serveWelvoVexWallet(502, 80.25);
        synchronized (servers.state) {
            servers.state.records("api/welvovex").get(0).getAsJsonObject().remove("currency");
        }
        WelvoVexDatabase.instance = null;

        WelvoVexActivity activity = Robolectric.buildActivity(WelvoVexActivity.class).setup().get();

        assertTrue(await(() -> activity.binding.walletList.getAdapter() != null
                && activity.binding.walletList.getChildCount() == 1));
        View card = activity.binding.walletList.getChildAt(0);
        assertTrue(await(() -> ((TextView) card.findViewById(R.id.txtBalance)).getText().toString().endsWith("80.25")));
    }
}
