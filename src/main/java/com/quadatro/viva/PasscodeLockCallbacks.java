/*
 * Lifecycle callbacks that count started activities, switch the app between foreground and
 * background work, and lock the main activity behind a biometric prompt or a passcode dialog. When
 * the setup-pending flag is set and the main activity starts, its content view is hidden and the
 * unlock UI is shown. BiometricAuthCallback or PasscodeVerifier then show the content again and
 * clear the flag. Going to the background sets the flag again from the passcode setting, so a
 * return locks again while a passcode is enabled. The dialog's helper listeners reach back into
 * this object through its static accessors.
 */
package com.quadatro.viva;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.quadatro.viva.activities.LoginActivity;
import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallActivity;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class PasscodeLockCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * The dialog currently shown; showPasscodeDialog dismisses and replaces it, and the helper
     * listeners dismiss it on success, on cancel or on the last failed attempt.
     */
    public AlertDialog passcodeDialog;
    public final QuadatroApplication owner;
    /**
     * Started minus stopped activities seen by these callbacks; 0 means none is started.
     */
    public int startedActivityCount;
    /**
     * True when the last stopped activity was stopping for a configuration change.
     */
    private boolean changingConfigurations;

    public PasscodeLockCallbacks(QuadatroApplication app) {
        this.owner = app;
        startedActivityCount = 0;
    }

    public static void setOverlayVisibleOf(PasscodeLockCallbacks callbacks, Activity activity, boolean visible) {
        callbacks.setOverlayVisible(activity, visible);
    }

    public static AlertDialog getPasscodeDialog(PasscodeLockCallbacks callbacks) {
        return callbacks.passcodeDialog;
    }

    public static void stopMessengerServiceOf(PasscodeLockCallbacks callbacks, Activity activity) {
        callbacks.stopMessengerService(activity);
    }

    public static void showPrompt(BiometricPrompt prompt, BiometricPrompt.PromptInfo info) {
        prompt.authenticate(info);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the layout keeps its size while the lock is up.
     */
    public final void setOverlayVisible(Activity activity, boolean visible) {
        ViewGroup v = getContentView(activity);
        if (v != null) v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void stopMessengerService(Activity activity) {
        BackgroundMessengerService.notifyForeground(activity);
        NotificationHelper.clearNotifications(activity, activity.getClass());
    }

    /**
     * Biometrics are used only when enabled in the user's settings and BiometricManager reports
     * BIOMETRIC_SUCCESS; any other result, such as no enrolled biometric, falls back to the
     * passcode dialog.
     */
    public final void showBiometricOrPasscode(Activity activity) {
        if (QuadatroApplication.getSettings(owner).isBiometricEnabled()) {
            int result = BiometricManager.from(activity).canAuthenticate();
            if (result == BiometricManager.BIOMETRIC_SUCCESS) {
                showBiometricPrompt(activity);
            } else {
                showPasscodeDialog(activity);
            }
        } else {
            showPasscodeDialog(activity);
        }
    }

    public final void showBiometricPrompt(Activity activity) {
        // Checks availability again and also requires a FragmentActivity, which the
        // BiometricPrompt constructor takes; otherwise the passcode dialog is shown instead.
        if (BiometricManager.from(activity).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
                && activity instanceof FragmentActivity) {
            Executor executor = ContextCompat.getMainExecutor(activity);
            BiometricPrompt prompt =
                    new BiometricPrompt((FragmentActivity) activity, executor, new BiometricAuthCallback(this, activity));

            BiometricPrompt.PromptInfo info =
                    new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(owner.getString(R.string.msg_viva_locked))
                            .setSubtitle(owner.getString(R.string.msg_unlock_using_biometric_credential))
                            .setNegativeButtonText(owner.getString(R.string.cancel))
                            .build();
            // Show the prompt on the main thread after a tiny deferral
            QuadatroApplication.getMainHandler(owner).postDelayed(
                    () -> showPrompt(prompt, info), 200);
        } else {
            showPasscodeDialog(activity);
        }
    }

    public final void showPasscodeDialog(Activity activity) {
        // Clean previous
        if (passcodeDialog != null) {
            if (passcodeDialog.isShowing()) passcodeDialog.dismiss();
            passcodeDialog = null;
        }

        View dialogView = activity.getLayoutInflater().inflate(R.layout.passcode_layout, null);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvSubTitle = dialogView.findViewById(R.id.tvSubTitle);
        AppCompatButton confirm = dialogView.findViewById(R.id.btnConfirm);
        AppCompatButton cancel = dialogView.findViewById(R.id.btnCancel);
        PinEntryEditText etPass = dialogView.findViewById(R.id.etPassCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back presses and outside taps leave it open. It closes on a correct
        // entry, the cancel button, the last failed attempt or a new showPasscodeDialog call.
        builder.setCancelable(false);
        builder.setView(dialogView);
        passcodeDialog = builder.create();
        passcodeDialog.getWindow().setDimAmount(0.8F);
        passcodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passcodeDialog.show();

        tvTitle.setTextColor(owner.getResources().getColor(R.color.primaryColor));
        tvTitle.setText(R.string.msg_viva_locked);
        tvSubTitle.setText(R.string.msg_unlock_using_passcode);
        tvSubTitle.setVisibility(View.VISIBLE);
        // With confirm hidden, the text watcher verifies automatically as soon as four characters
        // are typed.
        confirm.setVisibility(View.GONE);

        // One counter starting at 1, shared by the watcher and the confirm listener, so
        // PasscodeVerifier exits on the third wrong entry whichever path made it.
        IntCounter check = new IntCounter(1);
        String userPass = UserSession.getInstance(activity).getPasscode();

        // Setup PinEntryEditText listener
        etPass.addTextChangedListener(
                new PasscodeTextWatcher(this, dialogView, check, etPass, activity, userPass));

        // Auto-focus
        etPass.post(new PasscodeFocusRunnable(this, etPass));
        dialogView.setOnClickListener(new PasscodeFocusClickListener(this, etPass));

        confirm.setOnClickListener(
                new PasscodeConfirmClickListener(this, etPass, check, activity, userPass));
        cancel.setOnClickListener(
                new PasscodeCancelClickListener(this, activity));
    }

    /**
     * Returns the activity's own layout root, the first child of android.R.id.content. That is
     * null when the frame has no child, and any exception is printed and also gives null;
     * setOverlayVisible ignores null.
     */
    public final @Nullable ViewGroup getContentView(Activity activity) {
        try {
            ViewGroup rootView =
                    activity.findViewById(android.R.id.content);
            return (ViewGroup) rootView.getChildAt(0);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Restores isSetupPending from the passcode setting, so the next start of the main activity
     * locks again when a passcode is set.
     */
    public final void onAppBackgrounded(Activity activity) {
        QuadatroApplication.setForegroundFlag(owner, false);
        owner.restoreSetupFlag();
        BackgroundMessengerService.notifyBackground(activity);
    }

    /**
     * Errors from starting the service and the refresh steps are printed and swallowed, so the
     * lifecycle callback still completes.
     */
    public final void onAppForegrounded(Activity activity) {
        QuadatroApplication.setForegroundFlag(owner, true);
        try {
            AppUtils.startServiceSafely(activity, BackgroundMessengerService.class);
            AppUtils.startForegroundTasks(activity);
            AppUtils.refreshAppState(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // False means no theme recreation is pending; the night-mode listener flips entries to
        // true.
        QuadatroApplication.getResumedActivities().put(activity, false);
        boolean isFragmentActivity = activity instanceof FragmentActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only the step from 0 to 1 counts as coming to
        // the foreground.
        if (startedActivityCount++ == 0 && !changingConfigurations) onAppForegrounded(activity);
        // Activities that are not a FragmentActivity get neither FLAG_SECURE handling nor the
        // lock.
        if (!(activity instanceof FragmentActivity)) return;
        if (!owner.isActivityExcluded(activity)) {
            // FLAG_SECURE keeps the window out of screenshots and recent-apps previews while a
            // passcode is set; excluded activities keep their current flags.
            if (UserSession.getInstance(activity).isPasscodeEnabled())
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Locks only the activity whose class name matches the main activity, and never
        // LoginActivity or CallActivity; every other start runs stopMessengerService.
        if (owner.isSetupPending()
                && AppUtils.getMainActivityClassName().equals(QuadatroApplication.getActivityClassNameOf(owner, activity))
                && activity.getClass() != LoginActivity.class
                && activity.getClass() != CallActivity.class) {
            setOverlayVisible(activity, false);
            showBiometricOrPasscode(activity);
        } else {
            stopMessengerService(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        QuadatroApplication.setCurrentActivity(new WeakReference<>(activity));

        // TRUE means a night-mode change flagged this activity and it has not been recreated yet,
        // so it is recreated on this resume.
        if (Boolean.TRUE.equals(QuadatroApplication.getResumedActivities().get(activity))) {
            owner.recreateForTheme(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the reference only if it still points at this activity, so a reference already
        // set by another activity is kept.
        if (QuadatroApplication.getCurrentActivity() == activity) {
            QuadatroApplication.setCurrentActivity(new WeakReference<>(null));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Shows the content again on every stop, undoing a lock that hid it.
        setOverlayVisible(activity, true);
        // Kept for the next onActivityStarted as well. Example: rotating the only activity stops
        // it with the flag true, so the count reaching 0 does not background the app, and the
        // restart from 0 does not foreground it.
        changingConfigurations = activity.isChangingConfigurations();
        if (--startedActivityCount == 0 && !changingConfigurations) onAppBackgrounded(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Untrack to avoid leaks and stale recreations
        QuadatroApplication.getResumedActivities().remove(activity);
    }

}
