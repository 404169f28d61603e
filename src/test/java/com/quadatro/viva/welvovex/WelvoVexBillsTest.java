package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.messenger.MessengerTestBase;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.BillsActivity;
import com.quadatro.viva.welvovex.activities.WalletDetailsActivity;
import com.quadatro.viva.welvovex.activities.WelvoVexActivity;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** WelvoVex bills: from a listed wallet's details, a bill typed in the Add dialog can be added. */
@RunWith(ServicesTestRunner.class)
public class WelvoVexBillsTest extends ServicesTestBase {

    @Test
    public void typedBillEnablesAddAndIsListed() throws Exception {
        signIn(78);
        serveWelvoVexWallet(502, 90);
        WelvoVexDatabase.instance = null;
        WelvoVexActivity wallets = Robolectric.buildActivity(WelvoVexActivity.class).setup().get();
        assertTrue(await(() -> wallets.binding.walletList.getChildCount() == 1
                && shadowOf(wallets).peekNextStartedActivity() == null
                && click(wallets.binding.walletList.getChildAt(0)) && shadowOf(wallets).peekNextStartedActivity() != null));
        Intent details = shadowOf(wallets).getNextStartedActivity();
        assertEquals(WalletDetailsActivity.class.getName(), details.getComponent().getClassName());
        WalletDetailsActivity walletDetails = Robolectric.buildActivity(WalletDetailsActivity.class, details).setup().get();
        RecyclerView services = walletDetails.findViewById(R.id.rvService);
        assertTrue(await(() -> itemWithText(services, "Bills") != null));
        itemWithText(services, "Bills").performClick();
        Intent bills = shadowOf(walletDetails).getNextStartedActivity();
        assertEquals(BillsActivity.class.getName(), bills.getComponent().getClassName());
        BillsActivity screen = Robolectric.buildActivity(BillsActivity.class, bills).setup().get();

        TestSetup.tapInSight(screen.findViewById(R.id.btnOperation));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View add = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(add.isEnabled());
        ((EditText) dialog.findViewById(R.id.edtBillType)).setText("Water");
        assertFalse(add.isEnabled());
        ((EditText) dialog.findViewById(R.id.etReference)).setText("W-1207");
        assertTrue(add.isEnabled());

        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(await(() -> MessengerTestBase.texts(list).contains("W-1207")));
    }

    private static boolean click(View view) {
        view.performClick();
        return true;
    }

    /** The row of the list that shows this text. */
    private static View itemWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MessengerTestBase.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
