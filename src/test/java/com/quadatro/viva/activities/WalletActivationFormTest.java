package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.quadatro.viva.activities.walletactivation.ActivityNewWallet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The VivaPay wallet activation form of a user registered with a Lebanese number. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalletActivationFormTest extends StartFlowTestBase {

    @Test
    public void activationFormShowsTheDialCodeOfTheRegisteredCountry() throws Exception {
        createProfile("walid", "70121314", "Walid Test");
        // the drawer's VivaPay entry starts the activation with this intent while no wallet is activated
        ActivityNewWallet form = launch(ActivityNewWallet.class, new Intent(app, ActivityNewWallet.class));
        assertEquals("+961", form.binding.txtPhoneNumber.getText().toString());
    }
}
