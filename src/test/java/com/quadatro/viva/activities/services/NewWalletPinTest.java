package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.walletactivation.ActivityNewWallet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A new VivaPay wallet's SMS PIN step: Confirm without the PIN asks for it. */
@RunWith(ServicesTestRunner.class)
public class NewWalletPinTest extends ServicesTestBase {

    @Test
    public void confirmWithoutThePinAsksForIt() throws Exception {
        signIn(80);
        ActivityNewWallet screen = Robolectric.buildActivity(ActivityNewWallet.class).setup().get();
        EditText pin = screen.findViewById(R.id.et_pincode);
        assertNull(pin.getError());

        screen.findViewById(R.id.btnConfirm).performClick();

        assertEquals(screen.getString(R.string.pincantbeempty), String.valueOf(pin.getError()));
    }
}
