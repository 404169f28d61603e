/*
 * Handles the result of the biometric unlock prompt that PasscodeLockCallbacks shows over a locked
 * activity. A match shows the hidden content view again. It then clears the application's
 * setup-pending flag, so the lock is not raised again on the next start, and runs the lock owner's
 * messenger foreground step. The listed errors close the app through AppUtils.exitApp instead.
 */
package com.quadatro.viva;

import android.app.Activity;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import com.quadatro.viva.globaltools.AppUtils;

public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    /**
     * Lock owner whose overlay, setup flag and messenger handling are driven on success; the
     * application is reached through its owner field.
     */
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
        // Every listed code closes the app. ERROR_NEGATIVE_BUTTON does so without the toast.
        // Unlisted codes are ignored.
        switch (errorCode) {
            case BiometricPrompt.ERROR_HW_UNAVAILABLE:
            case BiometricPrompt.ERROR_UNABLE_TO_PROCESS:
            case BiometricPrompt.ERROR_TIMEOUT:
            case BiometricPrompt.ERROR_NO_SPACE:
            case BiometricPrompt.ERROR_LOCKOUT:
            case BiometricPrompt.ERROR_VENDOR:
            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
            case BiometricPrompt.ERROR_USER_CANCELED:
            case BiometricPrompt.ERROR_NO_BIOMETRICS:
            case BiometricPrompt.ERROR_HW_NOT_PRESENT:
            case BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL:
                Toast
                        .makeText(
                                QuadatroApplication.getApplicationInstance(),
                                " Wait a while before trying again! ",
                                Toast.LENGTH_SHORT).show();
                AppUtils.exitApp(activity);
                break;
            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                AppUtils.exitApp(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // Only the superclass runs here, so a rejected biometric match neither unlocks nor closes
        // the app.
        super.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Undoes the setOverlayVisible(false) from onActivityStarted, then clears isSetupPending
        // so later starts of the main activity run stopMessengerService instead of locking again.
        PasscodeLockCallbacks.setOverlayVisibleOf(callbacks, activity, true);
        callbacks.owner.setSetupPending(false);
        PasscodeLockCallbacks.stopMessengerServiceOf(callbacks, activity);
    }
}
