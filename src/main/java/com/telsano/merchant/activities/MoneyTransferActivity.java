/*
 * Runs a screen that sends money from the merchant's store balance to a phone number. The transfer
 * button checks the phone and amount, asks for confirmation and then opens a local authentication
 * screen. Only when that screen returns a positive password flag does submitTransfer send the
 * request through the back-office API. The store balance stays masked until authentication
 * succeeds, unless the "checkBalanceAuth" preference is false. The balanceUnlocked flag is shared
 * by the refresh menu, updateBalanceDisplay and onActivityResult, which also routes picked
 * contacts into the phone and country fields.
 */
package com.telsano.merchant.activities;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.cache.StyleRes;
import com.quadatro.viva.globaltools.AmountTextWatcher;
import app.merchant.ApiFactory;
import app.merchant.AppUtils;
import app.merchant.DebouncedClickListener;
import com.quadatro.viva.globaltools.ErrorCodeException;
import app.merchant.MerchantService;
import app.transaction.filter.BaseActivity;

import com.telsano.merchant.models.Balance;
import com.telsano.merchant.models.TerminalInfo;

import databinding.MoneyTransferBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;

public class MoneyTransferActivity extends BaseActivity {

    /**
     * These codes tell the three sub-activities apart in onActivityResult. Both authentication
     * codes open the same screen, so only the code decides whether a success unlocks the balance
     * or submits the transfer.
     */
    private static final int REQUEST_PICK_CONTACT = 0;
    private static final int REQUEST_UNLOCK_BALANCE = 100;
    private static final int REQUEST_AUTHENTICATE_TRANSFER = 101;

    public MoneyTransferBinding binding;
    public TerminalInfo terminalInfo;
    public String currency;
    public ProgressDialog progressDialog;
    /**
     * Starts true only when "checkBalanceAuth" is stored as false, and becomes true after a
     * successful REQUEST_UNLOCK_BALANCE; nothing in this class sets it back to false.
     */
    public boolean balanceUnlocked;

    /**
     * Groups thousands and keeps at most two decimals, dropping trailing zeros: 1234.5 becomes
     * "1,234.5" and 0 becomes "0".
     */
    public DecimalFormat amountFormat = new DecimalFormat("#,###.##");
    public AmountTextWatcher balanceWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MoneyTransferBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        terminalInfo = sessionManager.getTerminalInfo();
        currency = terminalInfo.getCurrency();

        // Check if balance requires auth
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference counts as true, so the balance is hidden by default.
        boolean alwaysRequireAuth = prefs.getBoolean("checkBalanceAuth", true);
        balanceUnlocked = !alwaysRequireAuth;

        // Country picker setup
        binding.countryCodePicker.setCountryForNameCode("LB");
        // The picker is disabled, so the country comes either from this default or from a picked
        // contact in onActivityResult.
        binding.countryCodePicker.setEnabled(false);

        // Phone input type
        binding.phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Toolbar
        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Pick contact
        binding.pickContactButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { pickContact(); } });

        // Loading animation setup
        binding.loadingAnimation.setRepeatCount(0);
        binding.loadingAnimation.setSpeed(1f);
        binding.loadingAnimation.hasMatte();

        // Resetting progress to 0 at the end lets the next resumeAnimation after a successful
        // transfer play again from the start; a repeat count of 0 plays it once.
        binding.loadingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                binding.loadingAnimation.hasMatte();
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                binding.loadingAnimation.setProgress(0f);
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        // Amount watcher
        balanceWatcher = new AmountTextWatcher(binding.amountInput, currency, currency, new AmountTextWatcher.OnAmountChangedListener() {
            @Override
            public void onAmountChanged() {
                // The watcher's unformatted amount is parsed and reformatted for the preview line.
                // When it formats as "0", the text is cleared so the "currency 0" hint shows
                // instead.
                String raw = balanceWatcher.getFormattedAmount(false);
                String formatted = amountFormat.format(Double.parseDouble(raw));
                binding.amountBalanceText.setText(formatted.equals("0") ? "" : currency.concat(" ").concat(formatted));
            }
        });
        binding.amountInput.addTextChangedListener(balanceWatcher);

        // Transfer button
        binding.transferButton.setOnClickListener(new DebouncedClickListener(1000L) {
            @Override
            public void onDebouncedClick(View v) {
                String phone = binding.phoneInput.getText().toString().trim();
                String amount = binding.amountInput.getText().toString().trim();
                boolean invalid = false;

                // The phone check runs first: empty input, then the AppUtils.isPhoneNumber format
                // check. A valid phone clears any earlier error.
                if (TextUtils.isEmpty(phone)) {
                    binding.phoneInput.setError(getString(MerchantStrings.tlpmerchant_err_empty_field));
                    invalid = true;
                } else if (!AppUtils.isPhoneNumber(phone)) {
                    binding.phoneInput.setError(getString(MerchantStrings.tlpmerchant_err_invalid_phone_number));
                    invalid = true;
                } else {
                    binding.phoneInput.setError(null);
                }

                if (invalid) binding.phoneInput.requestFocus();
                boolean amountInvalid = false;

                // The amount is checked on the watcher's parsed value, so text that parses to zero
                // or less, such as "0.00", is rejected even though it is not empty.
                if (TextUtils.isEmpty(amount)) {
                    binding.amountInput.setError(getString(MerchantStrings.tlpmerchant_err_empty_field));
                    amountInvalid = true;
                } else if (Double.parseDouble(balanceWatcher.getFormattedAmount(false)) <= 0) {
                    binding.amountInput.setError(getString(MerchantStrings.tlpmerchant_err_invalid_amount));
                    amountInvalid = true;
                } else {
                    binding.amountInput.setError(null);
                }

                if (invalid || amountInvalid) {
                    // The phone field takes focus when it is wrong; otherwise the amount field
                    // does.
                    if (!invalid) binding.amountInput.requestFocus();
                    return;
                }

                // The values are wrapped in bold tags and passed into the confirmation string,
                // which fromHtml then renders as styled text.
                String amt = "<b>" + amount + "</b>";
                String ph = "<b>" + phone + "</b>";
                Spanned msg = AppUtils.fromHtml(getString(MerchantStrings.tlpmerchant_msg_transfer_money_confirmation_x, amt, ph));

                // Confirming does not send anything yet. It only asks for authentication, and the
                // transfer starts in onActivityResult after a correct password.
                AppUtils.showConfirmationDialog(context, msg, new AppUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        requestAuthentication(REQUEST_AUTHENTICATE_TRANSFER);
                    }
                    @Override
                    public void onCancel() {}
                });
            }
        });

        // Label hints
        String label = currency.concat(" 0");
        binding.amountInput.setHint(label);
        binding.amountBalanceText.setHint(label);

        binding.phoneInput.requestFocus();
        // Shows either the mask or a freshly loaded balance, depending on the preference read
        // above.
        updateBalanceDisplay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The refresh item is added in code with ResourceIds.action_refresh, the id that
        // onOptionsItemSelected matches.
        MenuItem refresh = menu.add(0, ResourceIds.action_refresh, 1, getString(MerchantStrings.tlpmerchant_refresh_balance));
        refresh.setIcon(android.R.drawable.stat_notify_sync);
        // SHOW_AS_ACTION_ALWAYS, so the refresh icon always sits in the toolbar.
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // While the balance is locked, refresh asks for authentication instead of loading. A
        // success then unlocks the balance and loads it in onActivityResult.
        if (item.getItemId() == ResourceIds.action_refresh) {
            if (!balanceUnlocked) {
                requestAuthentication(REQUEST_UNLOCK_BALANCE);
            } else {
               updateBalanceDisplay();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When locked, shows ten dots. When unlocked, loads the balance asynchronously and shows
     * currency plus the formatted StoreBalance, e.g. "USD 1,234.5". A load error falls back to the
     * mask rather than keeping an old value.
     */
    private void updateBalanceDisplay() {
        if (!balanceUnlocked) {
            binding.storeBalanceText.setText("●●●●●●●●●●");
        } else {
            MerchantService.loadBalance(activity, false, new MerchantService.BalanceCallback() {
                @Override
                public void onLoaded(Balance balance) {
                    String display = currency.concat(" ").concat(amountFormat.format(balance.StoreBalance));
                    binding.storeBalanceText.setText(display);
                }
                @Override
                public void onError(Exception e) {
                    binding.storeBalanceText.setText("●●●●●●●●●●");
                }
                @Override
                public void onComplete() {}
            });
        }
    }

    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }

    /**
     * The dialog is created once and reused. It is not cancelable, so the user cannot dismiss it
     * while the request runs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, StyleRes.CustomAlertDialogStyleDefault);
        }
        progressDialog.setMessage(getString(MerchantStrings.tlpmerchant_processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        AppUtils.dismissProgressDialog(this, progressDialog);
    }

    public final void submitTransfer() {
        showProgress();
        String countryCode = binding.countryCodePicker.getSelectedCountryCode();
        String phone = binding.phoneInput.getText().toString();
        // Example: country code "961" with input "03123456" (8 digits, leading 0) drops the 0 to
        // give "9613123456", and the next line makes it "009613123456". Other countries or lengths
        // keep the input as typed.
        phone = countryCode + (countryCode.equals("961") && phone.length() == 8 && phone.startsWith("0") ? phone.substring(1) : phone);
        String fullPhone = "00" + phone;
        String amount = balanceWatcher.getFormattedAmount(false);

        ApiFactory.createBackofficeService(getApplicationContext())
                .create(ApiFactory.MoneyTransferApi.class)
                .transfer(fullPhone, Double.parseDouble(amount))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        dismissProgress();
                        AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_error_occurred, Toast.LENGTH_LONG);
                        resetFields();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Any status other than 200, including other 2xx codes, is treated as an
                        // error, parsed into an ErrorCodeException and shown in a dialog. The
                        // fields are reset on every outcome.
                        if (response.code() != 200) {
                            dismissProgress();
                            ErrorCodeException error = AppUtils.parseErrorResponse(response);
                            AppUtils.showErrorDialog(context, error);
                            resetFields();
                            return;
                        }

                        dismissProgress();
                        // After a successful transfer, updateBalanceDisplay only reloads if
                        // balanceUnlocked is already true. A transfer authenticated while the
                        // balance is locked leaves the balance masked.
                        binding.loadingAnimation.resumeAnimation();
                        updateBalanceDisplay();
                        resetFields();
                    }
                });
    }

    /**
     * Clears both inputs, hides the keyboard and moves focus back to the phone field. The one-shot
     * focus listener hides the keyboard again when the phone field gains focus, then removes
     * itself.
     */
    public final void resetFields() {
        binding.phoneInput.setText("");
        binding.amountInput.setText("");
        AppUtils.hideKeyboard(getCurrentFocus());

        if (getCurrentFocus().getId() != binding.phoneInput.getId()) {
            binding.phoneInput.requestFocus();
            binding.phoneInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    AppUtils.hideKeyboard(v);
                    binding.phoneInput.setOnFocusChangeListener(null);
                }
            });
        }
    }

    /**
     * The launch is posted to the UI thread and skipped if the activity is finishing. requestCode
     * decides what a successful result does.
     */
    public final void requestAuthentication(int requestCode) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MoneyTransferActivity.this.isFinishing()) return;
                Intent intent = new Intent(context, LocalUserAuthenticationActivity.class);
                MoneyTransferActivity.this.startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the phone number of the chosen contact row. The finally block closes the cursor
        // even on the early return when the cursor is empty.
        if (requestCode == REQUEST_PICK_CONTACT) {
            if (resultCode != RESULT_OK) return;
            Uri uri = data.getData();

            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) return;

            try {
                if (!cursor.moveToFirst()) return;
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // parts[0] is used as the country code and parts[1] as the national number. An
                // empty code falls back to 961.
                String[] parts = AppUtils.splitPhoneCountryCode(context, number);
                int ccode = 961;

                if (!TextUtils.isEmpty(parts[0])) {
                    ccode = Integer.parseInt(parts[0]);
                }

                binding.countryCodePicker.setCountryForPhoneCode(ccode);
                String phone = parts[1];

                // A 7-digit Lebanese number such as "3123456" becomes "03123456", the same 8-digit
                // form that submitTransfer strips back to 7 digits.
                if (ccode == 961 && phone.length() == 7) {
                    phone = "0" + phone;
                }

                binding.phoneInput.setText(phone);
            } finally {
                cursor.close();
            }

        } else if ((requestCode == REQUEST_UNLOCK_BALANCE || requestCode == REQUEST_AUTHENTICATE_TRANSFER) && resultCode == RESULT_OK) {
            boolean authorized = false;
            // Success needs both RESULT_OK and the "extraIsCorrectPassword" extra set to true. A
            // null intent counts as failure.
            if (data != null && data.getBooleanExtra("extraIsCorrectPassword", false)) {
                authorized = true;
            }

            if (authorized) {
                if (requestCode == REQUEST_UNLOCK_BALANCE) {
                    balanceUnlocked = true;
                    updateBalanceDisplay();
                } else {
                    submitTransfer();
                }
            } else {
                // On a wrong password, a processing dialog stays up for 1500 ms before it is
                // dismissed and the invalid-password toast appears.
                final ProgressDialog pd = AppUtils.showProgressDialog(context, null, getString(MerchantStrings.tlpmerchant_processing), true, false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_invalid_password, Toast.LENGTH_LONG);
                    }
                }, 1500L);
            }
        }
    }

}
