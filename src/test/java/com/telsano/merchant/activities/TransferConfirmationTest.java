package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.merchant.CryptoHelper;
import app.merchant.SessionPrefs;
import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.telsano.merchant.MerchantTestBase;
import com.telsano.merchant.models.TerminalInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The confirmation that a merchant-to-merchant transfer asks for names the amount and the number typed. */
@RunWith(RobolectricTestRunner.class)
public class TransferConfirmationTest extends MerchantTestBase {

    @Test
    public void theConfirmationShowsTheAmountAndTheNumber() throws Exception {
        SessionPrefs session = SessionPrefs.getInstance(app);
        session.setUser("shop1");
        session.setEncryptedPassword(CryptoHelper.getInstance().encrypt("secret"));
        session.setTerminalInfo(new Gson().fromJson("{\"Currency\":\"USD\",\"StoreID\":7}", TerminalInfo.class));
        MoneyTransferActivity screen = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();

        ((EditText) screen.findViewById(R.id.phoneInput)).setText("03123456");
        ((EditText) screen.findViewById(R.id.amountInput)).setText("25");
        screen.findViewById(R.id.transferButton).performClick();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Transfer USD 25 to 03123456?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    }
}
