package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.walletactivation.ActivityNewWallet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The VivaPay wallet activation form of a user registered with a Lebanese number. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalletActivationFormTest extends StartFlowTestBase {

    /**
     * The form shows the number's dial code and its details with the ID pictures alone; once the
     * three pictures are picked and the details sent, the SMS PIN step stands in their place, and
     * its Confirm without the PIN asks for it.
     */
    @Test
    public void activationFormShowsTheDialCodeThenTheDetailsThenThePin() throws Exception {
        createProfile("walid", "70121314", "Walid Test");
        // the drawer's VivaPay entry starts the activation with this intent while no wallet is activated
        ActivityNewWallet form = launch(ActivityNewWallet.class, new Intent(app, ActivityNewWallet.class));
        assertEquals("+961", form.binding.txtPhoneNumber.getText().toString());
        assertTrue(form.binding.etFirstName.isShown());
        assertFalse(form.binding.etPincode.isShown());

        Uri picture = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.ic_compose_action_dismiss_media);
        for (int page = 0; page < 3; page++) {
            TestSetup.tapInSight(form.binding.tabLayout.getTabAt(page).view);
            // each page's add image, scrolled to and tapped, asks the gallery for a picture
            View add = form.getSupportFragmentManager().findFragmentByTag("f" + page).getView().findViewById(R.id.ivAdd);
            // the pager keeps its pages from scrolling the form, so the finger scrolls to the pager
            form.binding.viewPager.requestRectangleOnScreen(new Rect(0, 0, form.binding.viewPager.getWidth(), form.binding.viewPager.getHeight()), true);
            TestSetup.tapInSight(add);
            Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            assertEquals("image/*", gallery.getType());
            shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        }
        form.binding.etFirstName.setText("Walid");
        form.binding.etLastName.setText("Test");
        form.binding.etEmail.setText("walid@example.com");
        form.binding.etPassword.setText("cedars2026");
        form.binding.etConfirmPassword.setText("cedars2026");
        TestSetup.tapInSight(form.binding.btnActivate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> form.binding.etPincode.isShown());
        assertTrue(form.binding.etPincode.isShown());
        assertFalse(form.binding.etFirstName.isShown());
        TestSetup.tapInSight(form.binding.btnConfirm);
        assertEquals(form.getString(R.string.pincantbeempty), String.valueOf(form.binding.etPincode.getError()));
    }
}
