package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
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

        // the first picture's add image, scrolled to and tapped, asks the gallery for a picture
        View add = form.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.ivAdd);
        add.requestRectangleOnScreen(new Rect(0, 0, add.getWidth(), add.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        TestSetup.tap(add);
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
    }
}
