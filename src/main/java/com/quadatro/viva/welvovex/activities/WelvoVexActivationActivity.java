/*
 * Runs one account screen that swaps between sign-in, sign-up, PIN verification, forgot-password
 * and signed-in panels, and shows exactly one at a time through showLayoutExclusive. Each form is
 * checked when its button is first pressed. From then on, a shared text watcher re-checks it on
 * every edit. Sign-up encrypts the password, sends the request through WelvoVexClient.checkEmail
 * and keeps the returned reference for the PIN step, which then returns to sign-in. Sign-in
 * authenticates and opens WelvoVexActivity. Logout either clears the session flag or, after a
 * biometric or password check, disconnects the account. Touches outside the focused field hide the
 * keyboard, and leaving needs a double back press.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.model.WelvoVexModel;

import app.base.BaseActivity;
import app.welvovex.WelvoVexClient;
import app.ui.binding.AccountActivationBinding;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

public class WelvoVexActivationActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Becomes true once checkEmail succeeds. While it is true, a back press asks whether to close
     * the verify view instead of running the double-press exit.
     */
    public boolean signUpDone = false;
    /**
     * Panel now shown. showLayoutExclusive clears the field errors inside it before switching
     * away, so it must point at the visible panel.
     */
    public ConstraintLayout currentLayout;
    public AccountActivationBinding binding;
    public InputMethodManager inputMethodManager;
    /**
     * Raw X of the last ACTION_DOWN. dispatchTouchEvent compares it on ACTION_UP to tell a tap
     * from a horizontal drag.
     */
    public int touchDownX;
    /**
     * Stays true for 2000 ms after the first back press. A second press inside that window really
     * exits.
     */
    public boolean exitPending = false;
    /**
     * Set by the first sign-up or sign-in button press. After that, the text watcher re-validates
     * that form live on each keystroke.
     */
    public boolean signUpSubmitted;
    public boolean signInSubmitted;
    /**
     * Result of the sign-up checkEmail call. Its guid is sent as Property1 in verifyIdentityPin,
     * so the PIN step can only work after a successful sign-up.
     */
    public WelvoVexModel.ReferenceWelvoVexResponse referenceResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Already signed in: navigateToWelvoVex leaves the screen, and the return skips inflating
        // the layout, so binding stays null in this path.
        if (sessionManager.isWelvoVexLoggedIn()) {
            navigateToWelvoVex();
            return;
        }

        binding = AccountActivationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Moves the toolbar last in its parent's child order so it draws above the panel views.
        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // At this point currentLayout is still null. clearAllErrors handles that by treating a
        // null root as having zero children.
        showLayoutExclusive(binding.layoutSignIn);
        currentLayout = binding.layoutSignIn;

        // Runs after the layout is inflated, because both helpers reach into binding's views.
        bindListeners();
        addTextWatchers();
    }

    /**
     * One watcher instance serves all seven fields of both forms. An edit re-runs every form whose
     * submit flag is set, so after both buttons were pressed, typing in a sign-in field also
     * re-validates the sign-up form.
     */
    private void addTextWatchers() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (signUpSubmitted) validateSignUpForm();
                if (signInSubmitted) validateSignInForm();
            }
        };

        binding.etEmail.addTextChangedListener(watcher);
        binding.etFirstName.addTextChangedListener(watcher);
        binding.etLastName.addTextChangedListener(watcher);
        binding.etPassword.addTextChangedListener(watcher);
        binding.etConfirmPassword.addTextChangedListener(watcher);
        binding.etLoginEmail.addTextChangedListener(watcher);
        binding.etLoginPassword.addTextChangedListener(watcher);
    }

    /**
     * Looks through the sign-up layouts first and then the sign-in ones. It focuses the first that
     * has a non-empty error, and the break stops it after one. Errors on a panel are cleared when
     * leaving it, so normally only the visible panel's fields can match. With no errors it does
     * nothing.
     */
    private void focusFirstInvalidField() {
        List<TextInputLayout> layouts = new ArrayList<>();
        layouts.add(binding.lyEmail);
        layouts.add(binding.lyFirstName);
        layouts.add(binding.lyLastName);
        layouts.add(binding.lyPassword);
        layouts.add(binding.lyConfirmPassword);
        layouts.add(binding.lyLoginEmail);
        layouts.add(binding.lyLoginPassword);


        for (TextInputLayout layout : layouts) {
            if (!TextUtils.isEmpty(layout.getError())) {
                layout.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is shown for whichever view took focus from requestFocus above.
                imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                break;
            }
        }
    }

    /**
     * Checks every field without stopping at the first failure, so all errors appear at once, and
     * returns true only if none failed. Example: an empty email plus a 6-character password sets
     * "Field Cannot be empty" on email and the length message on password, and returns false.
     */
    public final boolean validateSignUpForm() {
        boolean valid = true;

        // Email validation
        if (TextUtils.isEmpty(binding.etEmail.getText())) {
            binding.lyEmail.setError("Field Cannot be empty");
            valid = false;
        } else if (Pattern.matches(
                android.util.Patterns.EMAIL_ADDRESS.pattern(),
                Objects.requireNonNull(binding.etEmail.getText()))) {
            clearFieldError(binding.lyEmail);
        } else {
            binding.lyEmail.setError(getString(R.string.Registration_wrongemail));
            valid = false;
        }
        // First Name validation
        if (TextUtils.isEmpty(binding.etFirstName.getText())) {
            binding.lyFirstName.setError("Field Cannot be empty");
            valid = false;
        } else clearFieldError(binding.lyFirstName);
        // Last Name validation
        if (TextUtils.isEmpty(binding.etLastName.getText())) {
            binding.lyLastName.setError("Field Cannot be empty");
            valid = false;
        } else {
            binding.lyLastName.setError(null);
            clearFieldError(binding.lyLastName);
        }

        if (TextUtils.isEmpty(binding.etPassword.getText())) {
            binding.lyPassword.setError("Field Cannot be empty");
            valid = false;
        } else if (Objects.requireNonNull(binding.etPassword.getText()).length() < 8) {
            binding.lyPassword.setError(String.format(getString(R.string.Registration_passlengh), "8"));
            valid = false;
        } else if (AppUtils.isValidPassword(binding.etPassword.getText().toString().trim())) {
            binding.lyPassword.setError(null);
            clearFieldError(binding.lyPassword);
        } else {
            binding.lyPassword.setError(getString(R.string.Registration_PasswordError));
            valid = false;
        }

        // Confirm password validation
        if (TextUtils.isEmpty(binding.etConfirmPassword.getText())
                || !TextUtils.equals(binding.etPassword.getText(), binding.etConfirmPassword.getText())) {
            binding.lyConfirmPassword.setError(getString(R.string.Registration_passmatch));
            valid = false;
        } else clearFieldError(binding.lyConfirmPassword);
        return valid;
    }

    /**
     * Uses the same email and password rules as the sign-up form and also reports every failing
     * field in one pass.
     */
    public final boolean validateSignInForm() {
        boolean valid = true;

        // Email validation
        if (TextUtils.isEmpty(binding.etLoginEmail.getText())) {
            binding.lyLoginEmail.setError("Field Cannot be empty");
            valid = false;
        } else if (Pattern.matches(android.util.Patterns.EMAIL_ADDRESS.pattern(), Objects.requireNonNull(binding.etLoginEmail.getText()))) {
            clearFieldError(binding.lyLoginEmail);
        } else {
            binding.lyLoginEmail.setError(getString(R.string.Registration_wrongemail));
            valid = false;
        }

        if (TextUtils.isEmpty(binding.etLoginPassword.getText())) {
            binding.lyLoginPassword.setError("Field Cannot be empty");
            valid = false;
        } else if (Objects.requireNonNull(binding.etLoginPassword.getText()).length() < 8) {
            binding.lyLoginPassword.setError(String.format(getString(R.string.Registration_passlengh), "8"));
            valid = false;
        } else if (AppUtils.isValidPassword(binding.etLoginPassword.getText().toString().trim())) {
            clearFieldError(binding.lyLoginPassword);
        } else {
            binding.lyLoginPassword.setError(getString(R.string.Registration_PasswordError));
            valid = false;
        }
        return valid;
    }

    /**
     * Built as a field initializer, so buildBirthdateValidator runs while the activity object is
     * constructed, before onCreate. The initial selection is 0 ms since the epoch.
     */
    public final MaterialDatePicker<Long> datePicker =
            MaterialDatePicker.Builder.datePicker()
                    .setTitleText("SELECT A DATE")
                    .setSelection(0L)
                    .setCalendarConstraints(buildBirthdateValidator())
                    .build();

    /**
     * Ends the picker's calendar range 18 years before the moment it is called. For example, an
     * activity created on 10 June of year Y gets a range ending 10 June of Y−18.
     */
    public final com.google.android.material.datepicker.CalendarConstraints
    buildBirthdateValidator() {

        // 18 years before today
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, -18);

        long maxDateMillis = maxDate.getTimeInMillis();

        return new com.google.android.material.datepicker.CalendarConstraints.Builder()
                .setEnd(maxDateMillis)
                .build();
    }

    /**
     * Turning error display off as well as clearing the text removes the space the layout kept for
     * the error line.
     */
    public final void clearFieldError(TextInputLayout layout) {
        layout.setError(null);
        layout.setErrorEnabled(false);
    }

    /**
     * The selection argument is ignored; the button shows the picker's header text, which is the
     * picker's formatted current selection.
     */
    public final void setBirthdateText(Long selection) {
        this.binding.datePickerButton.setText(datePicker.getHeaderText());
    }

    public final void bindListeners() {
        binding.etEmail.setOnFocusChangeListener(this);
        binding.etFirstName.setOnFocusChangeListener(this);
        binding.etLastName.setOnFocusChangeListener(this);
        binding.etPassword.setOnFocusChangeListener(this);
        binding.etConfirmPassword.setOnFocusChangeListener(this);
        binding.datePickerButton.setOnClickListener(this);
        binding.btnVerify.setOnClickListener(this);
        binding.btnSignUp.setOnClickListener(this);
        binding.btnSignIn.setOnClickListener(this);
        binding.btnLogout.setOnClickListener(this);
        // LinkMovementMethod makes links inside the text clickable, alongside the view-level click
        // listener set next.
        binding.txtLinkToSignUp.setMovementMethod(LinkMovementMethod.getInstance());
        binding.txtLinkToSignUp.setOnClickListener(this);
        binding.txtLinkToSignIn.setMovementMethod(LinkMovementMethod.getInstance());
        binding.txtLinkToSignIn.setOnClickListener(this);
        binding.txtForgotPassword.setOnClickListener(this);
        binding.btnForgotPassword.setOnClickListener(this);
        binding.txtBackToLogin.setOnClickListener(this);
    }


    /**
     * Errors on the panel being left are cleared first, so it looks clean when shown again; typed
     * text is kept. The loop uses view identity through equals, and only the matching panel stays
     * visible.
     */
    public final void showLayoutExclusive(ConstraintLayout exclusiveLayout) {
        clearAllErrors(currentLayout);
        ConstraintLayout[] allLayouts = {binding.layoutSignIn, binding.layoutSignUp,
                binding.layoutSignedIn, binding.layoutVerify, binding.layoutForgotPassword};

        for (View layout : allLayouts) {
            layout.setVisibility(layout.equals(exclusiveLayout) ? View.VISIBLE : View.GONE);
        }
        currentLayout = exclusiveLayout;
    }

    /**
     * Walks the view tree breadth-first with a queue. A TextInputLayout is cleared and not
     * entered, while any other ViewGroup is queued for its children. A null root yields zero
     * children, so the loop just ends.
     */
    public final void clearAllErrors(ViewGroup rootView) {
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.offer(rootView);

        while (!queue.isEmpty()) {
            ViewGroup current = queue.poll();
            int childCount = (current != null) ? current.getChildCount() : 0;

            for (int i = 0; i < childCount; i++) {
                View child = current.getChildAt(i);

                if (child instanceof TextInputLayout) {
                    clearFieldError((TextInputLayout) child);
                } else if (child instanceof ViewGroup) {
                    queue.offer((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Static with the DialogInterface.OnClickListener shape, so it can be passed as a method
     * reference for a cancel button.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The OK button starts registration. Because setCancelable(false) is set, only the buttons
     * close the dialog; Cancel with a null listener just dismisses.
     */
    public final void showEmailConfirmationDialog() {
        String emailAddress = Objects.requireNonNull(binding.etEmail.getText()).toString().trim();

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);

        builder.setTitle("Email Verification needed!");
        builder.setMessage(getString(R.string.email_confirmation_message, emailAddress));
        builder.setPositiveButton(R.string.ok, this::resendVerificationOnConfirm);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A dialog listener cannot throw checked exceptions, so InvalidInputException from encryption
     * is rethrown wrapped in a RuntimeException.
     */
    public final void resendVerificationOnConfirm(DialogInterface dialog, int which) {
        try {
            registerWelvoVex();
        } catch (InvalidInputException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts to the UI thread, and the isFinishing check keeps a second call from starting the next
     * screen again after finish.
     */
    public final void navigateToWelvoVex() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Intent intent = new Intent(hostContext, WelvoVexActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public final void signInWelvoVex() throws InvalidInputException {
        WelvoVexModel.MessengerAccount account = new WelvoVexModel.MessengerAccount();
        account.grant_type = "password";
        account.Email = binding.etLoginEmail.getText().toString();
        // The password is encrypted before it goes into the request, and the email is sent exactly
        // as typed.
        account.Password = Encryptor.getInstance().encrypt(Objects.requireNonNull(binding.etLoginPassword.getText()).toString());
        account.MessengerID = UserSession.getMessengerId(hostContext);


        WelvoVexClient.authenticate(activity, account, new WelvoVexClient.AccountCallback() {
            @Override
            public void onSuccess(Object result) {
                Intent intent = new Intent(WelvoVexActivationActivity.this, WelvoVexActivity.class);
                startActivity(intent);

                finish();
            }


            @Override
            public void onError(Exception exception) {
                AppUtils.showError(hostContext, exception);
            }

            @Override
            public void onCancel() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Sends the account stored in the session. It is reached both after a successful biometric
     * check and as the success callback of the password check.
     */
    public final void disconnectWelvoVex() {
        WelvoVexModel.MessengerAccount account = sessionManager.getWelvoVex();

        WelvoVexClient.disconnect(activity, account, new WelvoVexClient.AccountCallback() {
            @Override
            public void onSuccess(Object data) {
                // Leaves a status text in MessengerMainActivity's static field before this screen
                // closes.
                MessengerMainActivity.pendingStatusMessage = "Live Account Disconnected!";
                finish();
            }

            @Override
            public void onError(Exception exception) {
                AppUtils.showError(hostContext, exception);
            }

            @Override
            public void onCancel() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * The email is sent as typed without going through the form validators. On success the screen
     * returns to the sign-in panel.
     */
    public final void sendPasswordReset() {
        String email = binding.etForgotPasswordEmail.getText().toString();

        WelvoVexClient.forgotPassword(activity, email, new WelvoVexClient.AccountCallback() {
            @Override
            public void onSuccess(Object response) {
                AppUtils.showSnackbar(activity, "Email sent to " + email);
                showLayoutExclusive(binding.layoutSignIn);
            }

            @Override
            public void onError(Exception exception) {
                AppUtils.showError(hostContext, exception);
            }

            @Override
            public void onCancel() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Despite the name, the request goes through checkEmail, which receives the email both on its
     * own and inside the request. Gender and birthdate are always null, so the date chosen in the
     * picker is not sent.
     */
    public void registerWelvoVex() throws InvalidInputException {
        WelvoVexModel.ReferenceWelvoVexRequest request = new WelvoVexModel.ReferenceWelvoVexRequest();

        request.accountID = UserSession.getMessengerId(hostContext);
        request.email = binding.etEmail.getText().toString();
        request.password = Encryptor.getInstance().encrypt(Objects.requireNonNull(binding.etPassword.getText()).toString());

        WelvoVexModel.AccountDetails accountDetails = new WelvoVexModel.AccountDetails();
        accountDetails.FIRST_NAME = Objects.requireNonNull(binding.etFirstName.getText()).toString();
        accountDetails.LAST_NAME = Objects.requireNonNull(binding.etLastName.getText()).toString();
        accountDetails.GENDER = null;
        accountDetails.BIRTHDATE = null;

        request.accountDetails = accountDetails;

        WelvoVexClient.checkEmail(activity, Objects.requireNonNull(binding.etEmail.getText()).toString(), request, new WelvoVexClient.AccountCallback() {
            @Override
            public void onSuccess(Object data) {
                // These steps move the user to the verify panel and keep the response whose guid
                // the PIN step needs.
                signUpDone = true;
                showLayoutExclusive(binding.layoutVerify);
                referenceResponse = (WelvoVexModel.ReferenceWelvoVexResponse) data;
            }

            @Override
            public void onError(Exception exception) {
                AppUtils.showError(hostContext, exception);
            }

            @Override
            public void onCancel() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Reads the email from the sign-up field, so that field must still hold the address used to
     * register. The PIN text is passed to validate both directly and as Property2. TypeId and
     * ValidationTypeId are fixed codes sent unchanged.
     */
    public final void verifyIdentityPin() {
        WelvoVexModel.IdentityValidation request = new WelvoVexModel.IdentityValidation();

        WelvoVexModel.Identity identity = new WelvoVexModel.Identity();
        identity.TypeId = 2;
        identity.Value = Objects.requireNonNull(binding.etEmail.getText()).toString();

        request.Identity = identity;
        request.ValidationTypeId = 1000;
        request.Property1 = referenceResponse.guid;
        request.Property2 = Objects.requireNonNull(binding.etPinCode.getText()).toString();
        WelvoVexClient.validate(activity, binding.etPinCode.getText().toString(), request, new WelvoVexClient.AccountCallback() {
            @Override
            public void onSuccess(Object data) {
                // A verified PIN leads back to sign-in, where the new credentials must be entered.
                showLayoutExclusive(binding.layoutSignIn);
            }

            @Override
            public void onError(Exception exception) {
                AppUtils.showError(hostContext, exception);
            }

            @Override
            public void onCancel() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The submit flag is set before validating so live re-validation starts even when this
        // first check fails. focusFirstInvalidField then runs whether or not the dialog opened.
        if (v.getId() == R.id.btnSignUp) {
            signUpSubmitted = true;
            if (validateSignUpForm()) showEmailConfirmationDialog();
            focusFirstInvalidField();
        } else if (v.getId() == R.id.btnVerify) {
            if (TextUtils.isEmpty(Objects.requireNonNull(binding.etPinCode.getText()).toString().trim())) {
                // The error goes on the EditText itself rather than its layout, so clearAllErrors
                // does not remove it.
                binding.etPinCode.setError(getString(R.string.pincantbeempty));
            } else {
                verifyIdentityPin();
            }
        } else if (v.getId() == R.id.btnSignIn) {
            signInSubmitted = true;
            try {
                if (validateSignInForm()) signInWelvoVex();
            } catch (InvalidInputException e) {
                throw new RuntimeException(e);
            }
            focusFirstInvalidField();
        } else if (v.getId() == R.id.btnLogout) {
            // Positive only clears the local login, negative leads to the disconnect check, and
            // neutral just closes.
            com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
            builder.setMessage("Do you also want to disconnect your Live Account or just logout?");
            builder.setPositiveButton("Log out only", this::onLogoutOnly);
            builder.setNegativeButton("Disconnect Live Account", this::onDisconnectConfirmed);
            builder.setNeutralButton(R.string.cancel, null);
            builder.show();
        } else if (v.getId() == R.id.btnForgotPassword) {
            sendPasswordReset();
        } else if (v.getId() == R.id.txtForgotPassword) {
            showLayoutExclusive(binding.layoutForgotPassword);
        } else if (v.getId() == R.id.txtBackToLogin) {
            showLayoutExclusive(binding.layoutSignIn);
        } else if (v.getId() == R.id.datePickerButton) {
            showDatePicker();
        } else if (v.getId() == R.id.txtLinkToSignIn) {
            showLayoutExclusive(binding.layoutSignIn);
        } else if (v.getId() == R.id.txtLinkToSignUp) {
            showLayoutExclusive(binding.layoutSignUp);
        }
    }

    /**
     * Old positive listeners are removed first, so opening the picker again does not pile up
     * repeated setBirthdateText calls.
     */
    private void showDatePicker() {
        datePicker.clearOnPositiveButtonClickListeners();
        datePicker.addOnPositiveButtonClickListener(this::setBirthdateText);
        datePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v instanceof EditText) {
        }
    }

    /**
     * On a tap that lands outside the focused EditText, it clears focus and hides the keyboard
     * unless the tap hits another EditText among the root view's direct children. Every event is
     * still passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchDownX = (int) event.getRawX();
        } else if (action == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                final float x = event.getRawX(), y = event.getRawY();


                // A move of more than 5 px in X counts as a drag and is passed through untouched.
                if (Math.abs(this.touchDownX - x) > 5) {
                    return super.dispatchTouchEvent(event);
                }

                Rect r = new Rect();
                // Shrinking the field's rectangle by 25 px per side treats taps near its edges as
                // outside. Example: a field spanning (0,100)-(400,200) becomes (25,125)-(375,175),
                // so a tap at (200,110) clears focus.
                int inset = 25;
                v.getGlobalVisibleRect(r);
                r.inset(inset, inset);
                if (!r.contains((int) x, (int) y)) {
                    v.clearFocus();
                    Rect outR = new Rect();
                    ViewGroup parent = (ViewGroup) v.getRootView();
                    int childCount = parent.getChildCount();
                    // Only direct children of the root view are checked, so EditTexts nested
                    // deeper do not keep the keyboard open.
                    for (int i = 0; i < childCount; ++i) {
                        View child = parent.getChildAt(i);
                        if (!(child instanceof EditText)) {
                            continue;
                        }

                        child.getGlobalVisibleRect(outR);
                        outR.inset(inset, inset);
                        if (outR.contains((int) x, (int) y)) {
                            return super.dispatchTouchEvent(event);
                        }
                    }

                    // The manager is fetched once and cached in the field for later taps.
                    InputMethodManager imm = inputMethodManager;
                    if (imm == null) {
                        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm = inputMethodManager;
                    }
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // After a sign-up, back asks for confirmation instead of leaving. Confirming clears
        // signUpDone and shows the sign-up panel again.
        if (signUpDone) {
            com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.close_view);
            builder.setPositiveButton(R.string.ok, this::onCloseViewConfirmed);
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return;
        }

        if (exitPending) {
            super.onBackPressed();
        } else {
            this.exitPending = true;
            Toast.makeText(this, getString(R.string.msg_click_again_to_exit), Toast.LENGTH_SHORT).show();
            // The no-argument Handler uses the current thread's looper, here the main one.
            // Example: a second press 1500 ms after the first exits, while one at 2500 ms starts a
            // new window.
            new Handler().postDelayed(this::resetExitFlag, 2000);
        }

    }

    public final void onCloseViewConfirmed(DialogInterface dialog, int which) {
        signUpDone = false;
        showLayoutExclusive(binding.layoutSignUp);
    }

    public final void resetExitFlag() {
        exitPending = false;
    }

    /**
     * Only the local logged-in flag is cleared; no request is sent.
     */
    public final void onLogoutOnly(DialogInterface dialog, int which) {
        sessionManager.setWelvoVexLoggedIn(false);
        MessengerMainActivity.pendingStatusMessage = "Logged out from Live Account!";
        finish();
    }


    public final void onDisconnectConfirmed(DialogInterface dialog, int which) {
        startBiometricAuth();
    }

    /**
     * Callbacks run on the main executor, so they can show toasts and dialogs directly.
     */
    private void startBiometricAuth() {
        Executor executor = ContextCompat.getMainExecutor(this);

        BiometricPrompt biometricPrompt = new BiometricPrompt(
                this,
                executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);

                        // Pressing the prompt's "Use account password" button reports
                        // ERROR_NEGATIVE_BUTTON, which opens the password dialog instead of an
                        // error toast.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            showPasscodeDialog();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        Toast.makeText(getApplicationContext(),
                                "Authentication failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);

                        disconnectWelvoVex();
                    }
                });

        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Verify to Proceed")
                .setNegativeButtonText("Use account password")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * The input field is created in code, and its text is read only when OK is pressed.
     */
    public void showPasscodeDialog() {
        TextInputEditText etPasscode = new TextInputEditText(hostContext);

        new com.google.android.material.dialog.MaterialAlertDialogBuilder(hostContext)
                .setTitle("Enter Passcode")
                .setView(etPasscode)
                .setPositiveButton("OK", (dialog, which) -> verifyPasscodeAndDisconnect(String.valueOf(etPasscode.getText())))
                .setNegativeButton("Cancel", WelvoVexActivationActivity::dismissDialog)
                .show();
    }

    private void verifyPasscodeAndDisconnect(String passcode) {
        // Checks the typed password against the stored account's email and passes
        // disconnectWelvoVex as the callback.
        WelvoVexClient.verifyPassword(activity, sessionManager.getWelvoVex().Email, passcode, this::disconnectWelvoVex);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // super.onBackPressed is called directly, so the toolbar's up arrow skips this
                // class's double-press and close-view handling. The method returns true for every
                // item.
                super.onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to every attached fragment so each can handle its own request codes.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
