/*
 * Runs a two-stage wallet activation screen: a registration form with three identity pictures
 * (front, back, selfie), then a pin confirmation stage. Pressing activate checks the pictures and
 * every field and asks the user to confirm the email. It then calls startWalletUpgrade on a
 * background thread, and on success swaps layoutRegister for layoutVerify. The confirm button
 * starts RegisterTask, which encrypts the password, calls activateWallet with the same request
 * object that startWalletUpgrade received, then saves session data and leaves the screen. The
 * pristine, submitted, fromLogin and backPressedOnce flags decide how editing and back navigation
 * behave, and a form draft is kept in a static field on the application class.
 */
package com.quadatro.viva.activities.walletactivation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.PushRegistration;
import com.quadatro.viva.activities.AuthenticationActivity;
import com.quadatro.viva.activities.LoginActivity;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.PartnerUpgradeInfo;
import com.quadatro.viva.objects.Currency2;

import app.base.BaseActivity;
import app.ui.binding.NewWalletActivationBinding;

import imagepicker.ImageFragment;
import imagepicker.TabPagerAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ActivityNewWallet extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * View binding for the whole screen; every view access in this class goes through it, so it
     * must be set before any listener can fire.
     */
    public NewWalletActivationBinding binding;
    public ProgressDialog progressDialog;
    /**
     * Filled after a successful activation from the value of the messageCount holder that
     * activateWallet receives.
     */
    public ArrayList images;

    public String userId = "";
    /**
     * True until the first press of the activate button; while true, the text watcher only clears
     * errors and never validates.
     */
    public boolean pristine = true;
    /**
     * True while the verification layout is showing; onBackPressed then offers a way back to the
     * form instead of leaving.
     */
    public boolean submitted = false;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press inside that window
     * closes the screen.
     */
    public boolean backPressedOnce = false;

    /**
     * Taken from the session's partner-upgrade flag. When true, back navigation never leaves,
     * RegisterTask sends the partner code, and success returns to LoginActivity.
     */
    public boolean fromLogin;
    /**
     * Raw x of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a swipe.
     */
    public int touchDownX;
    /**
     * Passed to startWalletUpgrade, then its text is passed to activateWallet, so the upgrade call
     * must come first.
     */
    public TextSetting request = new TextSetting();
    public ParsedResult checkResponse = new ParsedResult();
    public ParsedResult registerResponse = new ParsedResult();
    public PartnerUpgradeInfo partnerInfo;
    /**
     * Replaced in onCreate by the intent extra when one is present; later passed to the
     * repository's loadIfNotLoaded.
     */
    public String environmentKey = "VIVA";


    /**
     * Counts activation attempts across RegisterTask instances; it is never reset, so three
     * attempts is the limit for the whole screen.
     */
    public int retryCount = 0;

    /**
     * Used as the TabLayoutMediator callback to label pager position 0, 1 or 2; any other position
     * leaves the tab text unset.
     */
    public static void setTabTitle(TabLayout.Tab tab, int position) {

        switch (position) {
            case 0:
                tab.setText(R.string.front);
                break;

            case 1:
                tab.setText(R.string.back);
                break;

            case 2:
                tab.setText(R.string.selfie);
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = NewWalletActivationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Toolbar actionBar = binding.toolbar;
        // bringToFront keeps the toolbar drawn above sibling views that overlap it in the layout.
        actionBar.bringToFront();
        setSupportActionBar(actionBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getWindow().setStatusBarColor(Color.parseColor("#228CDB"));

        // One fragment per required picture. The order of addFragment calls below fixes the pager
        // positions, which setTabTitle labels front, back and selfie.
        ImageFragment frontFragment = new ImageFragment();
        ImageFragment backFragment = new ImageFragment();
        ImageFragment selfieFragment = new ImageFragment();

        TabPagerAdapter adapter = new imagepicker.TabPagerAdapter(this);
        adapter.addFragment(frontFragment, "one");
        adapter.addFragment(backFragment, "two");
        adapter.addFragment(selfieFragment, "three");

        binding.viewPager.setAdapter(adapter);
        // The limit is the item count minus one, here 3 − 1 = 2. This keeps every page's fragment
        // alive, so checkImagesUploaded can read all three image views and not just the visible
        // page and its neighbours.
        binding.viewPager.setOffscreenPageLimit(adapter.getItemCount() - 1);

        new com.google.android.material.tabs.TabLayoutMediator(binding.tabLayout,binding.viewPager, (tab, position) -> {
            setTabTitle(tab, position);
        }).attach();


        // Both fields are prefilled from the session; the mobile number goes into txtUsername and
        // the dial code into txtPhoneNumber.
        binding.txtUsername.setText(UserSession.getMobileNumber(this));
        binding.txtPhoneNumber.setText(UserSession.getDialCode(this));

        binding.btnActivate.setOnClickListener(this);

        fromLogin = UserSession.getInstance(hostContext).isPartnerUpgradeRequired();
        partnerInfo = UserSession.getInstance(hostContext).getPartnerUpgradeInfo();

        // An empty or missing extra falls back to the same default the field starts with.
        environmentKey = getIntent().getStringExtra("EnvironmentKey");
        if(TextUtils.isEmpty(environmentKey))
            environmentKey = "VIVA";

        // userId holds the currency id as text. It is passed to activateWallet and to
        // applyDefaultCurrency after success.
        userId = String.valueOf(UserSession.getCurrencyId(hostContext));

        // Fallback lookup: the first currency whose code equals the session's currency code
        // supplies the id; with no match, userId keeps its earlier value.
        if (TextUtils.isEmpty(userId)) {
            ArrayList<Currency2> _currencies = AppUtils.getCurrencies(this);
            String currCode = UserSession.getCurrencyCode(this);
            for (Currency2 currency : _currencies) {
                if (currency.code.equals(currCode)) {
                    userId = String.valueOf(currency.currencyId);
                    break;
                }
            }
        }

        binding.layoutRegister.setVisibility(View.VISIBLE);


        // The focus listener shows the error banner for whichever field gains focus, if that field
        // already has an error.
        binding.etFirstName.setOnFocusChangeListener(this);
        binding.etLastName.setOnFocusChangeListener(this);
        binding.etPassword.setOnFocusChangeListener(this);
        binding.etConfirmPassword.setOnFocusChangeListener(this);
        binding.etEmail.setOnFocusChangeListener(this);

        // The draft is restored before the watchers are attached, so these setText calls do not
        // trigger watcher logic.
        restoreFormState();

        setupTextWatchers();

    }

    /**
     * Only names and email are kept in a draft; both password fields are never saved.
     */
    public static class SavedFormState {
        public String firstName;
        public String lastName;
        public String email;
    }

    /**
     * Only non-empty fields are copied, so empty ones stay null and restoreFormState skips them.
     * The new draft replaces any earlier one.
     */
    private void saveFormState() {
        SavedFormState state = new SavedFormState();
        if (!TextUtils.isEmpty(binding.etFirstName.getText())) {
            state.firstName = binding.etFirstName.getText().toString();
        }
        if (!TextUtils.isEmpty(binding.etLastName.getText())) {
            state.lastName = binding.etLastName.getText().toString();
        }
        if (!TextUtils.isEmpty(binding.etEmail.getText())) {
            state.email = binding.etEmail.getText().toString();
        }
        QuadatroApplication.newWalletDraft = state;
    }

    private void restoreFormState() {
        SavedFormState state = QuadatroApplication.newWalletDraft;
        if (state != null) {
            if (!TextUtils.isEmpty(state.firstName)) {
                binding.etFirstName.setText(state.firstName);
            }
            if (!TextUtils.isEmpty(state.lastName)) {
                binding.etLastName.setText(state.lastName);
            }
            if (!TextUtils.isEmpty(state.email)) {
                binding.etEmail.setText(state.email);
            }
        }
    }


    /**
     * Checks every field instead of stopping at the first failure, setting or clearing each
     * layout's error. Each showError call overwrites the banner, so it ends with the last failing
     * field's message: with an empty first name and a bad email, the email message shows. Returns
     * false if any check fails.
     */
    private boolean validateFields() {

        boolean isValid = true;

        if (TextUtils.isEmpty(binding.etFirstName.getText())) {
            binding.lyFirstName.setError("Field Cannot be empty");
            showError(binding.lyFirstName);
            isValid = false;
        } else {
            binding.lyFirstName.setError(null);
        }


        if (TextUtils.isEmpty(binding.etLastName.getText())) {
            binding.lyLastName.setError("Field Cannot be empty");
            showError(binding.lyLastName);
            isValid = false;
        } else {
            binding.lyLastName.setError(null);
        }


        if (TextUtils.isEmpty(binding.etPassword.getText())) {
            binding.lyPassword.setError("Field Cannot be empty");
            showError(binding.lyPassword);
            isValid = false;

        } else if (binding.etPassword.getText().length() < 4) {
            binding.lyPassword.setError(String.format(getString(R.string.Registration_passlengh), "4"));
            showError(binding.lyPassword);
            isValid = false;

        } else if (AppUtils.isValidPassword(binding.etPassword.getText().toString().trim())) {

            binding.lyPassword.setError(null);

        } else {
            binding.lyPassword.setError(getString(R.string.Registration_PasswordError));
            showError(binding.lyPassword);
            isValid = false;
        }

        // The confirmation must be non-empty and have the same characters as the password;
        // TextUtils.equals compares content, not identity.
        if (TextUtils.isEmpty(binding.etConfirmPassword.getText()) || !TextUtils.equals(binding.etPassword.getText(), binding.etConfirmPassword.getText())) {
            binding.lyConfirmPassword.setError(getString(R.string.Registration_passmatch));
            showError(binding.lyConfirmPassword);
            isValid = false;
        } else {
            binding.lyConfirmPassword.setError(null);
        }


        if (TextUtils.isEmpty(binding.etEmail.getText())) {

            binding.lyEmail.setError("Field Cannot be empty");
            showError(binding.lyEmail);
            isValid = false;

        } else if (!java.util.regex.Pattern.matches(android.util.Patterns.EMAIL_ADDRESS.pattern(), binding.etEmail.getText())) {

            binding.lyEmail.setError(getString(R.string.Registration_wrongemail));
            showError(binding.lyEmail);
            isValid = false;

        } else {
            binding.lyEmail.setError(null);
        }


        return isValid;
    }



    /**
     * Maps an edit field to its layout by identity. Any other view, such as the pin field, gives
     * null.
     */
    public final TextInputLayout findInputLayout(TextInputEditText inputEditText) {

        if (inputEditText == binding.etFirstName) return binding.lyFirstName;
        if (inputEditText == binding.etLastName) return binding.lyLastName;
        if (inputEditText == binding.etPassword) return binding.lyPassword;
        if (inputEditText == binding.etConfirmPassword) return binding.lyConfirmPassword;
        if (inputEditText == binding.etEmail) return binding.lyEmail;

        return null;
    }

    /**
     * Walks the layouts in form order and focuses the first one with a non-empty error, forcing
     * the keyboard up for it. When no layout has an error, nothing happens.
     */
    public final void focusFirstInvalidField() {


        List<TextInputLayout> inputFields = new ArrayList();

        inputFields.add(binding.lyFirstName);
        inputFields.add(binding.lyLastName);
        inputFields.add(binding.lyPassword);
        inputFields.add(binding.lyConfirmPassword);
        inputFields.add(binding.lyEmail);

        for (TextInputLayout f : inputFields) {
            if (!TextUtils.isEmpty(f.getError())) {

                f.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                break;
            }
        }
    }

    public final void showError(TextInputLayout inputLayout) {

        // The banner is only shown and updated when the layout has an error; this method never
        // hides it.
        if (inputLayout != null && !TextUtils.isEmpty(inputLayout.getError())) {
            binding.errorMessage.setVisibility(View.VISIBLE);
            binding.errorMessage.setText(inputLayout.getError());
        }

    }


    public final void setupTextWatchers() {


        // Create a reusable TextWatcher for text changes
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Before the first activate press, emptying the focused field clears its error and
                // hides the banner. After that press, every edit revalidates the whole form, and
                // the banner then reflects only the focused field.
                if (pristine) {
                    {

                        // Pattern-matching instanceof skips the clearing when focus is on anything
                        // other than a material edit field.
                        if (ActivityNewWallet.this.getCurrentFocus() != null && ActivityNewWallet.this.getCurrentFocus() instanceof TextInputEditText current) {
                            if (TextUtils.isEmpty(current.getText())) {
                                findInputLayout(current).setError(null);
                                binding.errorMessage.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                } else {
                    // validateFields sets errors on all fields; the lines below narrow the banner
                    // to the focused field's own error.
                    validateFields();

                    if (!TextUtils.isEmpty(findInputLayout((TextInputEditText) ActivityNewWallet.this.getCurrentFocus()).getError())) {
                        binding.errorMessage.setVisibility(View.VISIBLE);
                        showError(findInputLayout((TextInputEditText) ActivityNewWallet.this.getCurrentFocus()));
                    } else {

                        binding.errorMessage.setVisibility(View.INVISIBLE);

                    }

                }

            }
        };


        // Add the TextWatcher to each EditText
        binding.etFirstName.addTextChangedListener(textWatcher);
        binding.etLastName.addTextChangedListener(textWatcher);
        binding.etPassword.addTextChangedListener(textWatcher);
        binding.etConfirmPassword.addTextChangedListener(textWatcher);
        binding.etEmail.addTextChangedListener(textWatcher);

    }

    /**
     * Shows a progress dialog that cannot be cancelled, runs the upgrade call on a plain thread,
     * and applies the result through runOnUiThread, because views may only be changed on the UI
     * thread.
     */
    public void registerWallet() {

        progressDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);


        new Thread(new Runnable() {
            @Override
            public void run() {

                final boolean success = VivaAppManager.getInstance(hostContext).startWalletUpgrade(451, binding.etEmail.getText().toString().trim(), request, checkResponse);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (success) {

                            // Marking the form as submitted switches to the pin layout and changes
                            // what the back button does.
                            submitted = true;

                            binding.layoutRegister.setVisibility(View.GONE);
                            binding.layoutVerify.setVisibility(View.VISIBLE);

                        } else {

                            AlertDialog.Builder dialog = new AlertDialog.Builder(hostContext);

                            dialog.setTitle(R.string.failed);

                            // Without a detail from the server a generic retry-later message is
                            // used; otherwise the response text is shown.
                            if (TextUtils.isEmpty(checkResponse.getDetail())) {
                                dialog.setMessage(R.string.msg_try_again_later);
                            } else {
                                dialog.setMessage(checkResponse.getText());
                            }
                            dialog.setPositiveButton(R.string.ok, null);
                            dialog.show();
                        }

                    }

                });
            }

        }).start();
    }

    /**
     * When a tap ends outside the focused edit field, the field loses focus, is validated on its
     * own, and the keyboard is hidden unless the tap landed on another edit field.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) ev.getRawX();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {

            View v = getCurrentFocus();

            if (v instanceof EditText) {

                final int x = (int) ev.getRawX();
                final int y = (int) ev.getRawY();
                // Ignore the tap if the finger moved more than 5 pixels horizontally
                int touchMoveDp = Math.abs(touchDownX - x);
                // A horizontal move above 5 px counts as a swipe and is passed on untouched: a
                // down at x=100 with an up at 104 is handled as a tap, while an up at 107 is not.
                if (touchMoveDp > 5) {
                    return super.dispatchTouchEvent(ev);
                }


                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                TextInputEditText targetField = null;
                boolean containsFocused = false;

                // inset shrinks the rectangle by 25 px on each side, so a 300×80 field becomes a
                // 250×30 target and taps near its edges count as outside.
                outRect.inset(25, 25);


                if (!outRect.contains(x, y)) {

                    // Clearing focus before validateField means leaving a field shows that field's
                    // error right away.
                    v.clearFocus();

                    TextInputEditText tf = (TextInputEditText) v;
                    validateField(tf);


                    // Searches the window's touchable views for an edit field whose inset bounds
                    // contain the tap; finding one keeps the keyboard up for the move to that
                    // field.
                    List<View> touchables = v.getRootView().getTouchables();
                    for (View touchable : touchables) {
                        if (touchable instanceof EditText) {
                            targetField = (TextInputEditText) touchable;

                            Rect fieldRect = new Rect();
                            touchable.getGlobalVisibleRect(fieldRect);
                            fieldRect.inset(25, 25);
                            if (fieldRect.contains(x, y)) {
                                containsFocused = true;
                                break;
                            }

                        }
                    }


                    // targetField becomes non-null as soon as the scan meets any edit field, not
                    // only the tapped one, so in that case the banner is hidden.
                    if (targetField != null) {
                        binding.errorMessage.setVisibility(View.INVISIBLE);
                    }

                    if (!containsFocused) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                }
            }
        }
        // The event is always passed to the superclass so the tapped view still receives it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Validates one field when focus leaves it. An empty field counts as valid and has its error
     * cleared, so untouched fields stay quiet. Name fields have no rule beyond emptiness, so a
     * non-empty name returns true without changing any error.
     */
    public final boolean validateField(TextInputEditText inputEditText) {

        boolean isValid = true;

        if (TextUtils.isEmpty(inputEditText.getText())) {
            TextInputLayout layout = findInputLayout(inputEditText);
            if (layout != null) {
                layout.setError(null);
            }
            return true;

        }


        if (inputEditText == binding.etPassword) {

            if (binding.etPassword.getText().length() < 4) {
                binding.lyPassword.setError(String.format(getString(R.string.Registration_passlengh), "4"));
                showError(binding.lyPassword);
                isValid = false;
            } else if (AppUtils.isValidPassword(binding.etPassword.getText().toString().trim())) {
                binding.lyPassword.setError(null);
            } else {
                binding.lyPassword.setError(getString(R.string.Registration_PasswordError));
                showError(binding.lyPassword);
                isValid = false;
            }

        }


        // The confirmation is compared with the current password text, so editing the password
        // later does not re-check it here.
        if (inputEditText == binding.etConfirmPassword) {

            if (TextUtils.isEmpty(binding.etConfirmPassword.getText()) || !TextUtils.equals(binding.etPassword.getText(), binding.etConfirmPassword.getText())) {
                binding.lyConfirmPassword.setError(getString(R.string.Registration_passmatch));
                showError(binding.lyConfirmPassword);
                isValid = false;
            } else {
                binding.lyConfirmPassword.setError(null);
            }

        }


        if (inputEditText == binding.etEmail) {

            if (!java.util.regex.Pattern.matches(android.util.Patterns.EMAIL_ADDRESS.pattern(), binding.etEmail.getText())) {

                binding.lyEmail.setError(getString(R.string.Registration_wrongemail));
                showError(binding.lyEmail);
                // An invalid email returns at once; the result is the same false that isValid
                // would give.
                return false;

            } else {
                binding.lyEmail.setError(null);
            }

        }

        return isValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Uses the pager's current position as an index into the fragment manager's list, so an
        // image result reaches the page the user is looking at.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        fragments.get(binding.viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        // In the partner-upgrade flow back never leaves the screen; it only shows the partner
        // alert text.
        if (fromLogin) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewWallet.this);

            builder.setMessage(partnerInfo.alert);

            builder.setPositiveButton(R.string.ok, null);

            builder.show();

            return;
        }

        // From the pin stage, OK resets submitted and shows the form again, while cancel stays on
        // the pin stage.
        if (submitted) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewWallet.this);

            builder.setMessage(R.string.close_view);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    submitted = false;
                    binding.layoutRegister.setVisibility(View.VISIBLE);
                    binding.layoutVerify.setVisibility(View.GONE);

                }
            });

            builder.setNegativeButton(R.string.cancel, null);

            builder.show();
            return;
        }


        // A second press inside the 2000 ms window saves a draft when the session is not
        // registered, then closes the screen.
        if (backPressedOnce) {

            if (!UserSession.getInstance(hostContext).isRegistered()) {
                saveFormState();
            }
            super.onBackPressed();
            return;
        }

        // The first press only arms the flag and shows a hint; the delayed runnable disarms it
        // after 2 seconds.
        backPressedOnce = true;
        Toast.makeText(this, getString(R.string.msg_click_again_to_exit), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btnActivate) {
            // From now on the watcher revalidates the whole form on every edit.
            pristine = false;
            // The single & evaluates both sides, so picture and field errors are set together;
            // with && a missing picture would skip field validation.
            if ((checkImagesUploaded() & (validateFields()))) {

                String _email = binding.etEmail.getText().toString().trim();

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewWallet.this);

                builder.setMessage(getString(R.string.email_confirmation_message, _email));

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        registerWallet();
                    }
                });

                builder.setNegativeButton(R.string.cancel, null);

                builder.show();
            }

            // Runs whether or not the form passed. When all fields are valid no layout has an
            // error, so it does nothing.
            focusFirstInvalidField();


        } else if (id == R.id.btnConfirm) {

            // An empty or blank pin is refused inline and no task starts.
            if (TextUtils.isEmpty(binding.etPincode.getText().toString().trim())) {

                binding.etPincode.setError(getString(R.string.pincantbeempty));

            } else {
                new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    /**
     * Reads the views in onPreExecute on the UI thread, does the activation in the background, and
     * makes the navigation and message choices in onPostExecute.
     */
    public class RegisterTask extends AsyncTask<Void, Integer, Boolean> {

        public String dialCode;
        public String firstName;
        public String lastName;
        public String email;
        public String password;
        public String partnershipCode = "";
        public String pin;
        public String extraValue;
        public String extraCode;
        /**
         * Set only when an exception escapes the background work; onPostExecute uses it to tell a
         * crash from a rejected request.
         */
        private Exception failure;


        @Override
        public void onPreExecute() {

            progressDialog = ProgressDialog.show(hostContext, null, getString(R.string.authenticating), true, false);

            // The partner code is sent only in the partner-upgrade flow; otherwise the empty
            // default is sent.
            if (fromLogin) {
                partnershipCode = partnerInfo.partnershipCode;
            }

            pin = binding.etPincode.getText().toString();
            firstName = binding.etFirstName.getText().toString();
            lastName = binding.etLastName.getText().toString();
            email = binding.etEmail.getText().toString();
            password = binding.etPassword.getText().toString();
        }

        @Override
        public Boolean doInBackground(Void... params) {


            try {
                // Incremented at the start of each attempt: the first task makes it 1, and each
                // connection-error retry adds one more.
                retryCount++;
                dialCode = UserSession.getDialCode(hostContext);
                // The leading plus becomes an international prefix of zeros, for example "+44"
                // becomes "0044".
                dialCode = dialCode.replace("+", "00");

                String mobileNo = UserSession.getMobileNumber(hostContext);

                // The encrypted password is sent, the plain one is stored locally
                String encryptedPassword;
                // If encryption rejects the password the task returns false without setting
                // failure, so onPostExecute takes its response-based branches.
                try {
                    encryptedPassword = Encryptor.getInstance().encrypt(password);
                } catch (InvalidInputException e) {
                    return false;
                }

                // Names pass through FrameCodec as UTF-8 bytes. UTF-8 is always supported in Java,
                // so the catch branch keeps the name unchanged only in theory.
                try {
                    firstName = FrameCodec.bytesToString(firstName.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }

                try {
                    lastName = FrameCodec.bytesToString(lastName.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {

                }

                ValueHolder messageCount = new ValueHolder();
                NumericStringValue walletId = new NumericStringValue();
                NumericStringValue verificationId = new NumericStringValue();

                // The walletId, verificationId, messageCount and registerResponse holders are
                // passed in and read after the call to get the activation results.
                if (VivaAppManager.getInstance(hostContext).activateWallet(firstName, lastName, email, dialCode, userId, "-1", "-1", "", encryptedPassword, partnershipCode, request.getText(), pin, extraValue, extraCode, walletId, verificationId, messageCount, registerResponse)) {

                    images = (ArrayList) messageCount.getValue();

                    UserSession.getInstance(hostContext).setActivated(true);

                    // The plain password is saved locally after the encrypted one was sent.
                    UserSession.savePassword(hostContext,password);
                    UserSession.saveWalletId(hostContext,walletId.getNumber());
                    UserSession.getInstance(hostContext).setVerificationId(verificationId.getNumber());

                    VivaAppManager.getInstance(hostContext).reloadAccount();

                    String authToken = UserSession.getAuthToken(hostContext);

                    VivaAppManager.getInstance(hostContext).setLoggedIn(true);
                    VivaAppManager.getInstance(hostContext).startSync();
                    VivaAppManager.getInstance(hostContext).loadData(false, true);

                    UserSession.getInstance(hostContext).setActivated(true);

                    // The device registration result is written into the same registerResponse,
                    // replacing what activateWallet left there.
                    VivaAppManager.getInstance(hostContext).registerDevice(mobileNo, authToken, PushRegistration.getRegistrationId(hostContext), UserSession.getDeviceId(hostContext), "T", new NumericStringValue(), new TextSetting(), registerResponse);

                    VivaRepository.getInstance(hostContext).loadIfNotLoaded(environmentKey);

                    UserSession.getInstance(hostContext).setRegistrationPending(false);

                    // Code 100 clears the authenticated flag, opens AuthenticationActivity and
                    // finishes; the task still returns true, so onPostExecute runs its success
                    // branch as well.
                    if (registerResponse.getCode() == 100) {
                        UserSession.getInstance(hostContext).setAuthenticated(false);

                        startActivity(new Intent(hostContext, AuthenticationActivity.class));

                        finish();
                    }


                    return true;

                }

            } catch (Exception e) {
                e.getMessage();
                failure = e;
                Log.e("ActivityNewWallet", "Registration failed", e);
            }


            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // The dialog shown in onPreExecute is always dismissed, whatever the result.
            progressDialog.dismiss();

            if (result) {

                // On success the currency id found in onCreate becomes the default currency.
                VivaRepository.getInstance(hostContext).applyDefaultCurrency(userId);

                if (fromLogin) {
                    Intent intent = new Intent(hostContext, LoginActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra(Intent.ACTION_MAIN, true);
                    startActivity(intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();

            } else {

                // Exception → generic message; a server detail other than the connection-error
                // text → that detail; anything else counts as a connection error and is retried.
                if (failure != null) {
                    Toast.makeText(hostContext, getString(R.string.msg_try_again_later), Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(registerResponse.getDetail()) && !registerResponse.getDetail().equalsIgnoreCase(getString(R.string.checkconnectionerror))) {
                    Toast.makeText(hostContext, registerResponse.getDetail(), Toast.LENGTH_LONG).show();
                } else {
                    // Retry on connection errors, up to three attempts in total
                    if (retryCount < 3) {
                        new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(hostContext, getString(R.string.checkconnectionerror), Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    /**
     * Showing the banner on focus gain lets a field's earlier error reappear when the user returns
     * to it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v instanceof EditText) {
            if (hasFocus) {
                showError(findInputLayout((TextInputEditText) v));
            }
        }


    }

    /**
     * Returns true only when every pager page has a picture. Otherwise it shows the banner and
     * moves the pager to the first page without one.
     */
    public final boolean checkImagesUploaded() {

        int tag = 0;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment f : fragments) {

            // Other fragments in the manager's list are skipped and not counted.
            if (!(f instanceof ImageFragment)) continue;

            ImageFragment imageFragment = (ImageFragment) f;

            ImageView iv = imageFragment.getView().findViewById(R.id.ivPicture);

            if (iv.getDrawable() == null) {

                // Stops at the first empty image view, so tag counts only the pages with pictures
                // that come before it.
                break;
            } else {

                tag++;
                binding.errorMessage.setVisibility(View.INVISIBLE);
                
            }

        }

        // A page without an image, or one whose fragment was never created, is shown with the error.
        if (tag < binding.viewPager.getAdapter().getItemCount()) {

            binding.errorMessage.setText("Upload all the required images!");
            binding.errorMessage.setVisibility(View.VISIBLE);
            // Example: front and back set, selfie empty gives tag 2, so the pager opens the selfie
            // tab.
            binding.viewPager.setCurrentItem(tag);

            return false;
        }

        return true;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results go to every fragment, since the request may have come from any image
        // page.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment f : fragments) {

            f.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    /**
     * The toolbar's home arrow goes through onBackPressed, so the same guards apply. The method
     * returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }


}
