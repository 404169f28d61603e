/*
 * This screen files a receipt claim. The merchant details can be typed or filled in from a scanned
 * JSON QR code, and the user enters the order amount and optionally picks an order day and time.
 * Pressing Claim validates the merchant name and amount, builds a ClaimRequest and posts it
 * asynchronously through Retrofit's InvoiceService.submitClaim. A loading dialog is shown during
 * the call, followed by a success or failure dialog. The shared state is qrData from the last
 * successful scan, which supplies the merchant ID, and orderDay and orderMinutes from the pickers,
 * which buildClaimRequest combines into the order date.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.annotations.SerializedName;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.ActivityScanQR;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.ui.binding.ReceiptClaimBinding;
import app.media.DebouncedClickListener;

import app.wallet.model.TopUpState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptClaimActivity extends BaseActivity {
    
    public ReceiptClaimBinding binding;
    public final DecimalFormat amountFormat = new DecimalFormat("#,###.##");
    /**
     * Built once per activity instance and reused on every open. showDatePicker resets its confirm
     * listener each time.
     */
    public final MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker().setTitleText("SELECT A DATE").build();

    /**
     * A new picker is built on each open, and it starts at 12:00 rather than at the previous
     * choice.
     */
    public com.google.android.material.timepicker.MaterialTimePicker timePicker;

    /**
     * The day confirmed in the date picker (its midnight UTC, as the picker gives it) and the
     * minutes of the day confirmed in the time picker; null until each is confirmed.
     */
    public Long orderDay;
    /**
     * For example, 14:30 is stored as 870.
     */
    public Integer orderMinutes;

    public ActivityResultLauncher<Intent> scanLauncher;

    /* Accessors used by the listener classes */

    public static Activity getScanActivity(ReceiptClaimActivity activity) {
        return activity.activity;
    }

    public static ActivityResultLauncher<Intent> getScanLauncher(ReceiptClaimActivity activity) {
        return activity.scanLauncher;
    }

    public static Activity getFailureActivity(ReceiptClaimActivity activity) {
        return activity.activity;
    }

    public static void clearFieldError(ReceiptClaimActivity activity, TextInputLayout layout) {
        // Called by the text watchers once a field has text again.
        activity.clearLayoutError(layout);
    }

    public static boolean checkFormValid(ReceiptClaimActivity activity) {
        // This also sets an error on each failing field, which showFieldErrors then relies on.
        return activity.validateForm();
    }

    public static void showFieldErrors(ReceiptClaimActivity activity) {
        activity.focusFirstInvalidField();
    }

    public static ClaimRequest getClaimRequest(ReceiptClaimActivity activity) {
        // Call only after checkFormValid returns true, because building the request parses the
        // amount text.
        return activity.buildClaimRequest();
    }

    public static Activity getProgressActivity(ReceiptClaimActivity activity) {
        return activity.activity;
    }

    public static Activity getLoadingActivity(ReceiptClaimActivity activity) {
        return activity.activity;
    }

    public static Activity getSuccessActivity(ReceiptClaimActivity activity) {
        return activity.activity;
    }

    public static Activity getSuccessDialogActivity(ReceiptClaimActivity activity) {
        return activity.activity;
    }

    public static Activity getProgressDismissActivity(ReceiptClaimActivity activity) {
        return activity.activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        binding = ReceiptClaimBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        setupToolbar();
        populateWalletInfo();
        // The launcher is registered in onCreate because AndroidX requires
        // registerForActivityResult to be called before the activity is started.
        registerScanLauncher();
        setupListeners();

        // Only the two validated fields get watchers that clear their errors. Phone and location
        // are never validated.
        binding.etMerchantName.addTextChangedListener(createErrorClearWatcher(binding.lyMerchantName));
        binding.etAmount.addTextChangedListener(createErrorClearWatcher(binding.lyAmount));
    }
    
    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
    
    public final void populateWalletInfo() {
        final Intent data = getIntent();
        final String walletBalance = data.getStringExtra("walletBalance");
        // The wallet extra is required, since wallet.name is read without a null check.
        final TopUpState wallet = data.getParcelableExtra("wallet");
        
        if (!TextUtils.isEmpty(wallet.name)) binding.txtWalletName.setText(wallet.name);
        if (!TextUtils.isEmpty(walletBalance)) binding.txtWalletBalance.setText(walletBalance);
    }
    
    public final void registerScanLauncher() {
        scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onScanResult
        );
    }
    
    public final void setupListeners() {
        binding.datePickerButton.setOnClickListener(this::onDateFieldClick);
        binding.timePickerButton.setOnClickListener(this::onTimeFieldClick);

        binding.btnScanMerchantDetails.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The scan result comes back through onScanResult, which may fill the merchant
                // fields and qrData.
                scanLauncher.launch(new Intent(activity, ActivityScanQR.class));
            }
        });

        binding.btnClaim.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // validateForm has already put errors on the failing fields, so this only moves
                // focus to the first of them.
                if (!checkFormValid(ReceiptClaimActivity.this)) {
                    showFieldErrors(ReceiptClaimActivity.this);
                    return;
                }

                final ClaimRequest req = getClaimRequest(ReceiptClaimActivity.this);
                // A new Retrofit instance and service are created on every claim.
                Call<ResponseBody> call = ApiClient
                        .createRetrofit()
                        .create(ApiClient.WelvoVexApi.InvoiceService.class)
                        .submitClaim(req);

                // The loading dialog is shown before the call is queued and is dismissed in both
                // callbacks, so it closes whether or not the request reaches the server.
                final androidx.appcompat.app.AlertDialog progressDialog =
                        AppUtils.showLoadingDialog(ReceiptClaimActivity.getProgressActivity(ReceiptClaimActivity.this),
                                ReceiptClaimActivity.this.getString(R.string.processing), null
                        );

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> apiCall, Throwable t) {
                        // Called when the request could not be executed (ex. the server is off or network is off)
                        AppUtils.dismissDialog(ReceiptClaimActivity.getProgressDismissActivity(ReceiptClaimActivity.this), progressDialog);
                        AppUtils.showAlertDialogWithLabel(ReceiptClaimActivity.getFailureActivity(ReceiptClaimActivity.this),
                                "Claim submission failed.",
                                "Please try again later!",
                                null, null
                        );
                    }
                    
                    // Called when the server answered, successfully or not
                    @Override
                    public void onResponse(Call<ResponseBody> apiCall, Response<ResponseBody> response) {
                        AppUtils.dismissDialog(ReceiptClaimActivity.getLoadingActivity(ReceiptClaimActivity.this), progressDialog);

                        // isSuccessful means a 2xx status. The response body is not read.
                        if (response.isSuccessful()) {
                            AppUtils.showAlertDialog(ReceiptClaimActivity.getSuccessActivity(ReceiptClaimActivity.this),
                                    "Claim submitted successfully!",
                                    "Your request is being processed.",
                                    null
                            );
                        } else {
                            // A non-2xx answer means the server rejected the claim, so the user is
                            // asked to check their details.
                            AppUtils.showAlertDialog(ReceiptClaimActivity.getSuccessDialogActivity(ReceiptClaimActivity.this),
                                    "Claim submission failed.",
                                    "Please check your details and try again.",
                                    null
                            );
                        }
                    }
                });
            }
        });

    }

    public final void onDateFieldClick(final View v) {
        showDatePicker();
    }

    public final void onTimeFieldClick(final View v) {
        showTimePicker();
    }
    
    private void showDatePicker() {
        // Clearing first keeps exactly one onDateSelected listener attached, however often the
        // shared picker is opened.
        datePicker.clearOnPositiveButtonClickListeners();
        datePicker.addOnPositiveButtonClickListener(this::onDateSelected);
        datePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
    }
    
    public final void showTimePicker() {
        final boolean is24HourMode = DateFormat.is24HourFormat(this);

        // 1 and 0 are the Material time picker's 24-hour and 12-hour clock formats, chosen to
        // match the device setting.
        timePicker = new com.google.android.material.timepicker.MaterialTimePicker.Builder()
                .setTimeFormat(is24HourMode ? 1 : 0)
                .setHour(12)
                .setMinute(00)
                .setTitleText("SELECT A TIME")
                .build();

        timePicker.show(getSupportFragmentManager(), "MATERIAL_TIME_PICKER");
        // Each new picker gets its own listener, and it receives the same clock mode that is later
        // used to format the button text.
        timePicker.addOnPositiveButtonClickListener(v -> onTimeSelected(is24HourMode, v));
    }
    
    public final void onScanResult(ActivityResult result) {
        // Cancelled scans, and scans without data, change nothing.
        if (result.getResultCode() == RESULT_OK) {
            final Intent data = result.getData();
            if (data != null) {
                populateFromQr(data.getStringExtra("result"));
            }
        }
    }
    
    public final void populateFromQr(final String qrCodeText) {
        // Empty text is ignored, which keeps the previous qrData and field contents.
        if (TextUtils.isEmpty(qrCodeText)) {
            return;
        }
        
        try {
            // All four keys are required: getString throws JSONException for any missing one.
            // qrData and the fields change only when every key is present.
            qrData = QrData.parseQrData(qrCodeText);

            binding.etMerchantName.setText(qrData.getMerchantName());
            binding.etMerchantPhoneNumber.setText(qrData.getMerchantPhone());
            binding.etMerchantLocation.setText(qrData.getMerchantLocation());
            
        } catch (JSONException e) {
            // Text that is not JSON, or that lacks a key, leaves the form and qrData as they were.
            AppUtils.showAlertDialog(activity,
                    "Invalid QR Code",
                    "The scanned QR code contains invalid or corrupted data. Please check the QR code and try again.",
                    null
            );
        }
    }
    
    /**
     * Checks only the merchant name and amount. Errors are set on failure but never cleared here;
     * the text watchers clear them as text is typed.
     */
    public final boolean validateForm() {
        final String merchantName = binding.etMerchantName.getText().toString().trim();
        final String amount = binding.etAmount.getText().toString().trim();
        
        boolean isValid = true;
        
        if (TextUtils.isEmpty(merchantName)) {
            binding.lyMerchantName.setError("Merchant name is required");
            isValid = false;
        }
        
        if (TextUtils.isEmpty(amount)) {
            binding.lyAmount.setError("Order amount is required");
            isValid = false;
        } else {
            try {
                // Parsed only as a check. For example, "12.5" passes while "12,5" fails.
                // buildClaimRequest parses the text again.
                Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                binding.lyAmount.setError(getString(R.string.receipt_claim_amount_not_number));
                isValid = false;
            }
        }
        
        return isValid;
    }
    
    public final ClaimRequest buildClaimRequest() {
        final ClaimRequest req = new ClaimRequest();
        
        // merchantId keeps the int default of 0 unless a scanned code supplied a non-empty numeric ID.
        if ((qrData != null) && !TextUtils.isEmpty(qrData.getMerchantId())) {
            try {
                // A numeric ID such as "42" sets merchantId to 42. Non-numeric IDs are ignored.
                req.setMerchantId(Integer.parseInt(qrData.getMerchantId()));
            } catch (NumberFormatException e) {
                // Left at the default of 0.
            }
        }
        // Phone and location may be sent as empty strings, because they are not validated.
        req.setMerchantName(binding.etMerchantName.getText().toString().trim());
        req.setPhoneNumber(binding.etMerchantPhoneNumber.getText().toString().trim());
        req.setLocation(binding.etMerchantLocation.getText().toString().trim());
        // Depends on validateForm having accepted this text; otherwise this line throws
        // NumberFormatException.
        req.setOrderAmount(Double.parseDouble(binding.etAmount.getText().toString().trim()));
        // The picked day and time as "yyyy-MM-dd HH:mm", the day alone while no time is picked.
        if (orderDay != null) {
            // Formatting in UTC keeps the picker's midnight-UTC day on its own date. For example,
            // orderMinutes 870 adds 52,200,000 ms and gives "HH:mm" of 14:30. A time picked
            // without a day leaves orderDate unset.
            final SimpleDateFormat orderDateFormat = new SimpleDateFormat(orderMinutes == null ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.US);
            orderDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            req.setOrderDate(orderDateFormat.format(orderDay + (orderMinutes == null ? 0 : orderMinutes * 60000L)));
        }
        
        return req;
    }
    
    private void onDateSelected(Long selection) {
        orderDay = selection;
        // The button shows the picker's own header text for the chosen day.
        binding.datePickerButton.setText(datePicker.getHeaderText());
    }
    
    public final void onTimeSelected(final boolean is24HourMode, View v) {
        final String selectedTime = formatTime(timePicker.getHour(), timePicker.getMinute(), is24HourMode);
        // getHour is 0 to 23 in either clock mode, so 2:30 PM gives 14 * 60 + 30 = 870.
        orderMinutes = timePicker.getHour() * 60 + timePicker.getMinute();
        binding.timePickerButton.setText(selectedTime);
    }
    
    public final TextWatcher createErrorClearWatcher(final TextInputLayout layout) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error only when text is present. Deleting the text does not bring the
                // error back until the next Claim press.
                if (!TextUtils.isEmpty(s)) {
                    clearFieldError(ReceiptClaimActivity.this, layout);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
    
    private void clearLayoutError(final TextInputLayout layout) {
        layout.setError(null);
        // Disabling also drops the error state that was turned on by setError.
        layout.setErrorEnabled(false);
    }
    
    private void focusFirstInvalidField() {
        // Order matters here - focus on the first field that needs attention
        final List<TextInputLayout> fields = new ArrayList<>();
        // Fields are listed in the order they should be checked, so focus goes to the merchant
        // name before the amount.
        fields.add(binding.lyMerchantName);
        fields.add(binding.lyAmount);
        
        for (TextInputLayout field : fields) {
            // A non-empty error text marks a field that validateForm rejected.
            if (!TextUtils.isEmpty(field.getError())) {
                field.requestFocus();
                
                // Show keyboard on the focused field
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                
                break; // Only focus the first invalid field
            }
        }
    }
    
    /**
     * Formats the selected time from MaterialTimePicker into a readable string.
     *
     * @param hour         The hour in 24-hour format (0-23)
     * @param minute       The minute (0-59)
     * @param is24HourMode Whether the time picker is in 24-hour format
     * @return Formatted time string (e.g., "14:30" or "02:30 PM")
     */
    public final String formatTime(int hour, int minute, boolean is24HourMode) {
        if (is24HourMode) {
            // For example, 9 and 5 give "09:05".
            return String.format("%02d:%02d", hour, minute);
        } else {
            // Convert to 12-hour format
            boolean isPM = hour >= 12;
            // For example, hour 0 gives 12 AM, hour 12 gives 12 PM and hour 13 gives 01 PM.
            int displayHour = hour % 12;
            if (displayHour == 0) {
                displayHour = 12; // 12 AM or 12 PM
            }
            String amPm = isPM ? "PM" : "AM";
            return String.format("%02d:%02d %s", displayHour, minute, amPm);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------
    // # inner classes
    
    public static class ClaimRequest {
        /**
         * The JSON body of submitClaim, with snake_case names taken from the SerializedName
         * annotations. user_id, additional_info and created_at have no setter here, so they keep
         * their defaults of 0 and null. Each setter returns the value it stored.
         */
        @SerializedName("merchant_id")
        private int merchantId;
        @SerializedName("merchant_name")
        private String merchantName;
        @SerializedName("user_id")
        private int userId;
        @SerializedName("phone_number")
        private String phoneNumber;
        @SerializedName("location")
        private String location;
        @SerializedName("order_amount")
        private Double orderAmount;
        @SerializedName("additional_info")
        private String additionalInfo;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("order_date")
        private String orderDate;
        
        public int setMerchantId(int merchantId) {
            this.merchantId = merchantId;
            return merchantId;
        }
        
        public String setMerchantName(String merchantName) {
            this.merchantName = merchantName;
            return merchantName;
        }
        
        public String setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return phoneNumber;
        }
        
        public String setLocation(String location) {
            this.location = location;
            return location;
        }
        
        public Double setOrderAmount(Double orderAmount) {
            this.orderAmount = orderAmount;
            return orderAmount;
        }

        public String setOrderDate(String orderDate) {
            this.orderDate = orderDate;
            return orderDate;
        }
    }
    
    public static class QrData {
        /**
         * Merchant details parsed from the scanned JSON, all kept as text.
         */
        public String merchantId;
        public String merchantName;
        public String merchantPhone;
        public String merchantLocation;
        
        public QrData(String merchantId, String merchantName, String merchantPhone, String merchantLocation) {
            this.merchantId = merchantId;
            this.merchantName = merchantName;
            this.merchantPhone = merchantPhone;
            this.merchantLocation = merchantLocation;
        }
        
        public static QrData parseQrData(String qrJson) throws JSONException {
            final JSONObject json = new JSONObject(qrJson);
            
            // org.json's getString also converts a numeric value to its text, so a numeric
            // merchant_id is accepted.
            final String id = json.getString("merchant_id");
            final String name = json.getString("merchant_name");
            final String phone = json.getString("merchant_phone_number");
            final String location = json.getString("merchant_location");
            
            return new QrData(id, name, phone, location);
        }
        
        public String getMerchantName() { return merchantName; }
        public String getMerchantPhone() { return merchantPhone; }
        public String getMerchantLocation() { return merchantLocation; }
        public String getMerchantId() { return merchantId; }
    }
    
    /**
     * Null until the first successful scan. A later failed scan keeps the previous value.
     */
    public QrData qrData;
}
