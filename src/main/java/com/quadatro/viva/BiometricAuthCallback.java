package com.quadatro.viva;

import android.app.Activity;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import com.quadatro.viva.globaltools.AppUtils;

/**
 * Unlock through the biometric prompt. Success mirrors a correct passcode.
 */
public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final PasscodeLockCallbacks callbacks;
    public final Activity activity;

    public BiometricAuthCallback(PasscodeLockCallbacks passcodeLockCallbacks, Activity activity) {
        this.callbacks =
                passcodeLockCallbacks;
        this.activity = activity;
    }


    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // Every listed code closes the app. Code 13 does so without the toast. Unlisted codes are
        // ignored.
        switch (errorCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
                Toast
                        .makeText(
                                QuadatroApplication.getApplicationInstance(),
                                " Wait a while before trying again! ",
                                Toast.LENGTH_SHORT).show();
                AppUtils.exitApp(activity);
                break;
            case 13:
                AppUtils.exitApp(activity);
                break;
            default:
                break;
        }
    }

    /**
     * A single rejected attempt is left to the prompt. Nothing here unlocks or exits.
     */
    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        PasscodeLockCallbacks.setOverlayVisibleOf(callbacks, activity, true);
        callbacks.owner.setSetupPending(false);
        PasscodeLockCallbacks.stopMessengerServiceOf(callbacks, activity);
    }
}
