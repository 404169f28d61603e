package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;
import com.quadatro.viva.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The registration's buttons that no code labels (or labels only on some paths) say what they do. */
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
    }
}
