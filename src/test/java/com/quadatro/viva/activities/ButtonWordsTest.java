package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The registration's buttons that no code labels (or labels only on some paths) say what they do;
 * the profile form's tap beside its fields puts the keyboard away.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ButtonWordsTest extends StartFlowTestBase {

    @Test
    public void verificationAndProfileButtonsHaveWords() throws Exception {
        VerificationActivity verification = launch(VerificationActivity.class, requestPin("linabk", "0096170171717"));
        assertEquals("Retry", ((Button) verification.findViewById(R.id.b_retry)).getText().toString());
        assertEquals("Next", ((Button) verification.findViewById(R.id.btnNext)).getText().toString());

        ((EditText) verification.findViewById(R.id.et_pinCode)).setText(servers.lastSms("0096170171717"));
        RestorChatActivity restore = launch(RestorChatActivity.class, awaitStarted(verification, RestorChatActivity.class));
        assertEquals("Skip", ((Button) restore.findViewById(R.id.btn_skip)).getText().toString());
        restore.findViewById(R.id.btn_skip).performClick();
        CreationActivity creation = launch(CreationActivity.class, awaitStarted(restore, CreationActivity.class));
        assertEquals("Register", ((Button) creation.findViewById(R.id.b_register)).getText().toString());

        // a tap beside the fields puts the keyboard away
        InputMethodManager keyboard = creation.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(creation.findViewById(R.id.displayname), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        TestSetup.tap(creation.findViewById(R.id.container));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
