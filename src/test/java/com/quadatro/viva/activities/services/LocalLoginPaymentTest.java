package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A payment confirmed on the login screen: the password typed there and its Login button pay the voucher. */
@RunWith(ServicesTestRunner.class)
public class LocalLoginPaymentTest extends ServicesTestBase {

    @Test
    public void loginButtonConfirmsThePayment() throws Exception {
        ServerState.Account me = signIn(77);
        me.password = "pw1234";
        long wallet = serverWallet(me, "Main wallet", 30).get("Id").getAsLong();
        CatalogProduct product = new CatalogProduct();
        product.Id = 501;
        product.Name = "Game card";
        product.OriginalPrice = product.SalesPriceDisplayCurrency = 12;
        product.Currency = "USD";
        product.ServiceId = 1;
        WalletBalance listed = new WalletBalance();
        listed.WalletId = wallet;
        listed.WalletName = "Main wallet";
        listed.Currency = "USD";
        listed.BehaviourId = 1;
        listed.IsMaster = true;
        listed.HasTransfer = true;
        ArrayList<WalletBalance> wallets = new ArrayList<>();
        wallets.add(listed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectWalletToPayActvity.class)
                .putExtra("Product", product).putExtra("FeaturID", 2002).putExtra("GsmNumber", "96170001234")
                .putExtra("Country", new AddressCountry()).putParcelableArrayListExtra("WalletBalance", wallets);
        SelectWalletToPayActvity payment = Robolectric.buildActivity(SelectWalletToPayActvity.class, intent).setup().get();
        payment.walletsContainer.findViewWithTag(wallet).performClick();
        payment.confirmButton.performClick();
        Intent open = shadowOf(payment).getNextStartedActivity();
        assertEquals(LocalLoginActivity.class.getName(), open.getComponent().getClassName());
        LocalLoginActivity login = Robolectric.buildActivity(LocalLoginActivity.class, open).setup().get();

        ((EditText) login.findViewById(R.id.et_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();

        assertTrue(login.isFinishing());
        ShadowActivity done = shadowOf(login);
        shadowOf(payment).receiveResult(open, done.getResultCode(), done.getResultIntent());
        assertTrue(await(() -> shadowOf(payment).peekNextStartedActivity() != null));
        assertEquals(JawalTicketActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertEquals(18, walletBalance(wallet), 0.001);
    }
}
