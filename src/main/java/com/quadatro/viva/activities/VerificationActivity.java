/*
 * Runs the phone-number verification screen. It shows the number from the launching intent and
 * runs a 300-second countdown that survives re-entry through a start time kept in AppPreferences.
 * It accepts a 4-digit PIN typed by the user or delivered by the SMS Retriever receiver, and
 * either source ends in submitPin, which runs VerifyPinTask. That task's background step calls the
 * session's verifyCode and stores the number, username and encryption key returned, and its UI
 * step either opens RestorChatActivity or re-enables the retry button. The retry button fetches a
 * reCAPTCHA token when Play services are present, runs a DialogTask to resend, and on success
 * restarts the countdown and SMS retrieval. Inner classes reach the activity's fields through
 * static helpers that take the activity as an argument.
 */
package com.quadatro.viva.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.ProgressDialogs;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.DialogTask;
import com.quadatro.viva.objects.RecaptchaVerifier;
import com.quadatro.viva.receivers.SMSListenerReceiver;

import androidx.core.content.ContextCompat;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.view.MenuItemCompat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen where the user enters a 4-digit PIN, either typed or read from an incoming SMS, under a
 * 300-second countdown. The PIN is checked on a background thread, and on success the screen moves
 * on to RestorChatActivity (restore a chat backup or skip), which then opens CreationActivity.
 */
public class VerificationActivity extends AppCompatActivity {

    // =========================================================
    // Fields
    // =========================================================

    public static VerificationActivity instance;

    /**
     * Filled from the launching intent in onCreate and passed unchanged to verifyCode; if an extra
     * is absent the field becomes null, replacing the empty default.
     */
    public String latitude = "";
    public String longitude = "";
    /**
     * Number the PIN was sent to; onCreate finishes the activity when it is null or empty, so
     * later code can call startsWith on it.
     */
    public String mobile;
    public String username = "";

    public Button retryButton;
    public Button nextButton;
    /**
     * Ticks counted by CountdownTask since the countdown (re)started; values above 300 stop the
     * timer, and updateCountdownText only redraws while it is below 300.
     */
    public int elapsedSeconds = 0;
    /**
     * Seconds left as shown in the label; set to 300 in onCreate before startCountdown, which
     * recomputes it from the stored start time when a countdown is resumed.
     */
    public int remainingSeconds;
    /**
     * Both come from AppPreferences so that a countdown begun earlier continues from its real
     * start instead of restarting at 300 when the screen is recreated.
     */
    public boolean hasStartedTimer = false;
    public long startTime = 0;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted by
     * CountdownTask from the Timer thread run on the UI thread where views may be touched.
     */
    public Handler handler = new Handler();
    public TextView phoneText;

    /**
     * Set true by submitPin and onPreExecute and back to false when a check fails.
     */
    public boolean verifying = false;
    /**
     * Result of the last resend request, written by the DialogTask worker and read by its
     * UI-thread handler.
     */
    public boolean verificationSucceeded = false;
    /**
     * Set when the server returns a username that differs, ignoring case, from the one this screen
     * was opened with; forwarded to RestorChatActivity as ShowUsername.
     */
    public boolean showUsername = false;

    /**
     * Progress dialog for the resend request only; VerifyPinTask keeps its own.
     */
    public ProgressDialog progressDialog;

    public PinEntryEditText pinEntry;
    public TextView timeText;
    /**
     * Drives CountdownTask once a second; it stays null when startCountdown finds the countdown
     * already expired, which is why calls on it elsewhere are wrapped in try blocks.
     */
    public Timer timer;

    public VivaAppManager session;
    public SMSListenerReceiver smsReceiver;
    public SmsRetrieverClient smsRetrieverClient;

    /**
     * Output holders handed to the resend request built in the retry handler; resultHolder's text
     * is saved with saveResendResult after a successful resend.
     */
    public ParsedResult errorHolder = new ParsedResult();
    public TransactionHolder resultHolder = new TransactionHolder();
    public ValueHolder stateHolder = new ValueHolder();

    // =========================================================
    // Class
    // =========================================================

    public class VerifyPinTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Dialog shown between onPreExecute and handleResult; stays null if showing it throws.
         */
        public ProgressDialog progressDialog;
        /**
         * Filled by verifyCode on failure; it shadows the activity's errorHolder field, so
         * handleResult reads the detail written for this task.
         */
        public ErrorHolder errorHolder = new ErrorHolder();

        public VerifyPinTask() {
        }

        @Override
        public Boolean doInBackground(String... params) {
            // Runs on the AsyncTask worker thread; the Boolean is delivered to onPostExecute on
            // the UI thread.
            return verifyPin(params);
        }

        @Override
        public void onPostExecute(Boolean x) {
            handleResult(x);
        }

        @Override
        public void onPreExecute() {

            // Hides the keyboard before the progress dialog appears; these steps run on the UI
            // thread before doInBackground starts.
            AppUtils.hideSoftKeyboard(pinEntry);

            try {
                progressDialog = ProgressDialogs.showProgressCancelable(getInstance(), null, getString(R.string.Verification_verifying), true, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            setVerifying(VerificationActivity.this, true);
        }

        public void handleResult(Boolean verified) {

            try {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                // The countdown is stopped on both outcomes; cancel and purge throw on a null
                // timer, which the catch absorbs.
                getTimer(VerificationActivity.this).cancel();
                getTimer(VerificationActivity.this).purge();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (verified) {

                // On success the number and the ShowUsername flag travel to RestorChatActivity,
                // and finish removes this screen from the back stack.
                Intent intentNext = new Intent(getInstance(), RestorChatActivity.class);
                intentNext.putExtra("ShowUsername", isShowUsername(VerificationActivity.this));
                intentNext.putExtra("mobile", getMobile(VerificationActivity.this));
                startActivity(intentNext);
                finish();
            } else {

                // On failure the message comes from the task's own ErrorHolder as filled by
                // verifyCode, the label is forced to 0:00 and retry is enabled so a new code can
                // be requested.
                String errorMessage = errorHolder.getDetail();

                Toast.makeText(getInstance(), errorMessage, Toast.LENGTH_LONG).show();

                getRetryButton(VerificationActivity.this).setEnabled(true);
                getTimeText(VerificationActivity.this).setText("0:00");
                setVerifying(VerificationActivity.this, false);
            }
        }

        public Boolean verifyPin(String... params) {

            // params[0] is the 4-digit PIN passed to execute by submitPin.
            String pin = params[0];
            boolean verified = false;

            final MessageOptions messageOptions = new MessageOptions();

            // Output parameters: verifyCode fills the username and encryption key the server
            // returns, while messageOptions carries the number.
            TransactionHolder newUsernameHolder = new TransactionHolder();
            TransactionHolder encryptionKeyHolder = new TransactionHolder();

            String deviceId = AppPreferences.getDeviceId(getInstance());
            int version = AppPreferences.getAppVersion(getInstance());
            String token = AppPreferences.getToken(getInstance());

            // Only a true result from verifyCode stores anything; on false nothing is saved and
            // the error detail sits in errorHolder.
            if (session.verifyCode(getUsername(VerificationActivity.this), token, pin, "", "", deviceId, version, getLatitude(VerificationActivity.this), getLongitude(VerificationActivity.this), messageOptions, newUsernameHolder, encryptionKeyHolder, errorHolder)) {

                // For example, opened with abc and returned ABC, the flag stays false; returned
                // xyz sets it true.
                if (!getUsername(VerificationActivity.this).equalsIgnoreCase(newUsernameHolder.getText())) {
                    setShowUsername(VerificationActivity.this, true);
                }

                AppPreferences.saveNumber(getInstance(), messageOptions.getNumber());

                AppPreferences.saveUsername(getInstance(), newUsernameHolder.getText());

                String secret = encryptionKeyHolder.getText();

                try {
                    // The key is run through Encryptor before it is written to preferences.
                    secret = Encryptor.getInstance().encrypt(secret);
                } catch (InvalidInputException ex) {
                    ex.printStackTrace();
                }

                AppPreferences.saveEncryptionKey(getInstance(), secret);

                verified = true;
            }

            return verified;
        }
    }

    /**
     * Ticks once per second on the Timer's background thread and posts each tick to the UI
     * handler, so the counters and views are only changed on the UI thread.
     */
    public class CountdownTask extends TimerTask {

        public CountdownTask() {

        }

        @Override
        public void run() {
            getHandler(VerificationActivity.this).post(new Runnable() {

                @Override
                public void run() {

                    // Both counters move together, so elapsed plus remaining stays at 300 from a
                    // fresh start; e.g. after 75 ticks elapsed is 75 and remaining 225, shown as
                    // 3:45.
                    elapsedSeconds++;
                    remainingSeconds--;

                    updateCountdownText();

                    // The label only redraws while elapsed is below 300; the tick that takes
                    // elapsed to 301 cancels the timer, sets 0:00 and enables retry.
                    if (elapsedSeconds > 300) {

                        try {
                            getTimer(VerificationActivity.this).cancel();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        getRetryButton(VerificationActivity.this).setEnabled(true);
                        getTimeText(VerificationActivity.this).setText("0:00");
                    }
                }
            });
        }
    }

    // =========================================================
    // Helper
    // =========================================================

    public static boolean isVerificationSucceeded(VerificationActivity instance) {
        return instance.verificationSucceeded;
    }

    public static boolean setVerificationSucceeded(VerificationActivity instance, boolean verificationSucceeded) {
        instance.verificationSucceeded = verificationSucceeded;
        // Returns the value passed in, not a re-read of the field.
        return verificationSucceeded;
    }

    public static ProgressDialog getProgressDialog(VerificationActivity instance) {
        return instance.progressDialog;
    }

    public static int getElapsedSeconds(VerificationActivity instance) {
        return instance.elapsedSeconds;
    }

    public static int setElapsedSeconds(VerificationActivity instance, int instanceelapsedSeconds) {
        instance.elapsedSeconds = instanceelapsedSeconds;
        return instanceelapsedSeconds;
    }

    public static int addElapsedSeconds(VerificationActivity instance, int instanceElapsedSeconds) {
        // Adds to the field and returns the new total, e.g. 10 plus 5 gives 15.
        instance.elapsedSeconds += instanceElapsedSeconds;
        return instance.elapsedSeconds;
    }

    public static ProgressDialog setProgressDialog(VerificationActivity instance, ProgressDialog progressDialog) {
        instance.progressDialog = progressDialog;
        return progressDialog;
    }

    public static int setRemainingSeconds(VerificationActivity instance, int remainingSeconds) {
        instance.remainingSeconds = remainingSeconds;
        return remainingSeconds;
    }

    public static int decrementRemainingSeconds(VerificationActivity instance, int instanceremainingSeconds) {
        // Subtracts the argument rather than one, e.g. 300 minus 1 leaves 299.
        instance.remainingSeconds -= instanceremainingSeconds;
        return instance.remainingSeconds;
    }

    public static void refreshCountdown(VerificationActivity instance) {
        instance.updateCountdownText();
    }

    public static Button getRetryButton(VerificationActivity instance) {
        return instance.retryButton;
    }

    public static void startSmsRetrieval(VerificationActivity instance) {
        instance.beginSmsRetrieval();
    }

    public static PinEntryEditText getPinEntry(VerificationActivity instance) {
        return instance.pinEntry;
    }

    public static TextView getTimeText(VerificationActivity instance) {
        return instance.timeText;
    }

    public static Handler getHandler(VerificationActivity instance) {
        return instance.handler;
    }

    public static boolean setVerifying(VerificationActivity instance, boolean verifying) {
        instance.verifying = verifying;
        return instance.verifying;
    }

    public static VerificationActivity getInstance() {
        // Returns the activity most recently created, as set in onCreate.
        return instance;
    }

    public static String getLatitude(VerificationActivity instance) {
        return instance.latitude;
    }

    public static String getLongitude(VerificationActivity instance) {
        return instance.longitude;
    }

    public static VivaAppManager getSession(VerificationActivity instance) {
        return instance.session;
    }

    public static boolean isShowUsername(VerificationActivity instance) {
        return instance.showUsername;
    }

    public static boolean setShowUsername(VerificationActivity instance, boolean instanceShowUsername) {
        instance.showUsername = instanceShowUsername;
        return instance.showUsername;
    }

    public static String getMobile(VerificationActivity instance) {
        return instance.mobile;
    }

    public static String getUsername(VerificationActivity instance) {
        return instance.username;
    }

    public static TransactionHolder getResultHolder(VerificationActivity instance) {
        return instance.resultHolder;
    }

    public static ValueHolder getStateHolder(VerificationActivity instance) {
        return instance.stateHolder;
    }

    public static ParsedResult getErrorHolder(VerificationActivity instance) {
        return instance.errorHolder;
    }

    public static Timer getTimer(VerificationActivity instance) {
        return instance.timer;
    }

    public static Timer setTimer(VerificationActivity instance, Timer timer) {
        instance.timer = timer;
        return instance.timer;
    }

    // =========================================================
    // OnCreate
    // =========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_layout_new);

        session = VivaAppManager.getInstance(this);
        // Set before any listener or task calls getInstance for a Context.
        instance = this;

        smsReceiver = new SMSListenerReceiver();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(instance, android.R.color.transparent)));
        }
        pinEntry = (PinEntryEditText) findViewById(R.id.et_pinCode);
        timeText = (TextView) findViewById(R.id.tv_time);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        retryButton = (Button) findViewById(R.id.b_retry);
        nextButton = (Button) findViewById(R.id.btnNext);

        mobile = getIntent().getStringExtra("mobile");
        username = getIntent().getStringExtra("username");

        // Location values are read from the extras latittude and longitude and forwarded to
        // verifyCode.
        latitude = getIntent().getStringExtra("latittude");
        longitude = getIntent().getStringExtra("longitude");

        if (TextUtils.isEmpty(mobile)) {
            // Clearing the receiver before finishing makes onDestroy skip unregisterReceiver,
            // since the receiver was never registered on this path.
            smsReceiver = null;
            finish();
            return;
        }

        // Shows a leading "00" as "+", e.g. "0049123" becomes "+49123". Shorter numbers are shown
        // as they are.
        String val = mobile;
        // A leading 00 is shown as +, e.g. 0049123 becomes +49123; the stored number keeps its 00.
        if (mobile.startsWith("00")) {
            val = "+" + mobile.substring(2);
        }

        phoneText.setText(getString(R.string.msg_we_have_sent_pin_to_x, val));

        // Read before startCountdown, which decides from these whether to resume or start fresh.
        hasStartedTimer = AppPreferences.getInstance(this).isVerificationTimerStarted();
        startTime = AppPreferences.getInstance(this).getVerificationStartTime();

        // Default for a fresh countdown; startCountdown overwrites it only when resuming.
        remainingSeconds = 300;

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cleared first so a success left from an earlier resend is not read for this one.
                setVerificationSucceeded(VerificationActivity.this, false);
                String message = getString(R.string.Verification_verifyingmessage);
                setProgressDialog(VerificationActivity.this, ProgressDialogs.showProgress(getInstance(), null, message, true));

                // The worker calls verifyRemotely, inherited from DialogTask, and the result is
                // passed back to the UI thread.
                DialogTask dialogTask = new DialogTask(instance, getProgressDialog(VerificationActivity.this)) {

                    public RequestData requestData = null;

                    @Override
                    public Runnable createWorker() {
                        return () -> runResend();
                    }

                    @Override
                    public Runnable createPreTask() {
                        return null;
                    }

                    @Override
                    public DialogTask.RequestData buildRequest() {
                        // Built once on first use and reused afterwards, so repeated calls share
                        // the same holders.
                        if (requestData == null) {
                            requestData = new DialogTask.RequestData(
                                    getMobile(VerificationActivity.this),
                                    getUsername(VerificationActivity.this),
                                    getResultHolder(VerificationActivity.this),
                                    getStateHolder(VerificationActivity.this),
                                    getErrorHolder(VerificationActivity.this)
                            );
                        }
                        return requestData;
                    }

                    private void runResend() {
                        // The result is stored in the activity field before handing over to the UI
                        // thread, where handleResendResult reads it.
                        setVerificationSucceeded(VerificationActivity.this, verifyRemotely());
                        runOnUiThread(this::handleResendResult);
                    }

                    public final void handleResendResult() {

                        AppUtils.dismissSafely(getProgressDialog(VerificationActivity.this));

                        if (isVerificationSucceeded(VerificationActivity.this)) {

                            try {
                                // Any running countdown is replaced by a fresh Timer, since a
                                // cancelled Timer cannot schedule new tasks.
                                getTimer(VerificationActivity.this).cancel();
                                getTimer(VerificationActivity.this).purge();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            setTimer(VerificationActivity.this, new Timer());
                            getTimer(VerificationActivity.this).schedule(new CountdownTask(), new Date(), 1000);

                            StringBuilder answer = new StringBuilder();
                            AppPreferences.saveResendResult(getInstance(), getResultHolder(VerificationActivity.this).getText());

                            String shownNumber = getMobile(VerificationActivity.this);
                            // Same 00 to + display rule as onCreate, e.g. 0049123 is shown as
                            // +49123.
                            if (shownNumber.startsWith("00")) {
                                shownNumber = "+" + shownNumber.substring(2);
                            }
                            answer.append(getString(R.string.your_number)).append(" ").append(shownNumber);

                            Toast.makeText(getInstance(), answer, Toast.LENGTH_LONG).show();

                            // The new start time is persisted so a recreated screen resumes this
                            // countdown rather than the old one; elapsed and remaining are reset
                            // to 0 and 300 to match.
                            AppPreferences.getInstance(getInstance()).setVerificationStartTime(new Date().getTime());

                            setElapsedSeconds(VerificationActivity.this, 0);
                            setRemainingSeconds(VerificationActivity.this, 300);
                            refreshCountdown(VerificationActivity.this);

                            getRetryButton(VerificationActivity.this).setEnabled(false);
                            startSmsRetrieval(VerificationActivity.this);

                        } else {
                            Toast.makeText(getInstance(), getString(R.string.Verification_error_occured), Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                // With Play services a reCAPTCHA LOGIN token is fetched first and passed to
                // execute; otherwise the request runs with an empty token.
                if (AppUtils.isGmsAvailable(getInstance())) {
                    RecaptchaVerifier.getInstance().verify(RecaptchaAction.LOGIN, new RecaptchaVerifier.VerificationCallback() {
                        @Override
                        public void onToken(String token) {
                            dialogTask.execute(token);
                        }

                        @Override
                        public void onVerified() {
                            dialogTask.showErrorRes(R.string.msg_processing_try_again_after_few_moments);
                        }

                        @Override
                        public void onError(Exception e) {
                            // UnknownHostException, raised when a host name cannot be resolved,
                            // gets the connection message; other errors get a generic retry
                            // message.
                            if (e instanceof UnknownHostException) {
                                dialogTask.showErrorRes(R.string.checkconnectionerror);
                            } else {
                                dialogTask.showErrorRes(R.string.msg_try_again);
                            }
                        }
                    });
                } else {
                    dialogTask.execute("");
                }
            }
        });

        pinEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submits whenever the text reaches exactly 4 characters, so each edit that brings
                // it back to 4 sends another check.
                if (s.toString().length() == 4) {
                    submitPin(s.toString());
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports short input; a full PIN has already been submitted by the text
                // watcher, so nothing else happens here.
                if (getPinEntry(VerificationActivity.this).length() < 4) {
                    int message = R.string.err_incorrect_pin_code_length;

                    if (getPinEntry(VerificationActivity.this).length() == 0) {
                        message = R.string.emptypin;
                    }

                    Toast.makeText(getInstance(), message, Toast.LENGTH_LONG).show();
                    getPinEntry(VerificationActivity.this).requestFocus();
                }
            }
        });
        // Started after the counters are initialised and the views found, because it writes
        // timeText and enables or disables retryButton.
        startCountdown();

        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftKeyboard(v);
            }
        });

        // SMS retrieval and its receiver are set up only with Play services; onDestroy checks the
        // same condition before unregistering.
        if (AppUtils.isGmsAvailable(instance)) {

            smsRetrieverClient = SmsRetriever.getClient(instance);

            beginSmsRetrieval();

            smsReceiver.setListener(new SMSListenerReceiver.SmsCodeListener() {
                @Override
                public void onCodeReceived(String code) {

                    // Stops the countdown before submitting the received code, so the label does
                    // not keep ticking during the check.
                    if (getTimer(VerificationActivity.this) != null) {
                        try {
                            getTimer(VerificationActivity.this).cancel();
                            getTimer(VerificationActivity.this).purge();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    submitPin(code);
                }

                @Override
                public void onTimeout() {
                    Toast.makeText(getInstance(), R.string.msg_read_time_out, Toast.LENGTH_SHORT).show();
                }
            });

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Registered after its listener is set, so a broadcast delivered right away already
            // has a listener.
            AppUtils.registerReceiverCompat(instance, smsReceiver, intentFilter, false);
        }
        pinEntry.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 1 is what onOptionsItemSelected matches to open the edit-number dialog.
        MenuItem menuItem = menu.add(0, 1, 1, R.string.menu_edit).setIcon(R.drawable.ic_edit);

        final Drawable itemIcon = menuItem.getIcon();
        if (null != itemIcon) {
            // mutate gives this item its own drawable state, so the tint does not change other
            // uses of the same icon.
            itemIcon.mutate();
            itemIcon.setColorFilter(ContextCompat.getColor(instance, R.color.viva_default_color), PorterDuff.Mode.SRC_ATOP);
        }

        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onDestroy() {

        // timer is null when onCreate finished early or found the countdown expired, hence the
        // check.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        // Mirrors the registration condition in onCreate; smsReceiver is null when onCreate
        // returned without a number.
        if (smsReceiver != null && AppUtils.isGmsAvailable(instance)) {

            unregisterReceiver(smsReceiver);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
                builder.setTitle(R.string.alert);
                builder.setMessage(R.string.registration_edit);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            getTimer(VerificationActivity.this).cancel();
                            getTimer(VerificationActivity.this).purge();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Clearing both stored timer values means the next verification starts a
                        // fresh 300-second countdown.
                        AppPreferences.getInstance(getInstance()).setVerificationTimerStarted(false);
                        AppPreferences.getInstance(getInstance()).setVerificationStartTime(0);
                        Intent intent = new Intent(getInstance(), LoginActivity.class);
                        // LoginActivity is opened in edit mode and this screen closes.
                        intent.putExtra("edit_registration", true);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void beginSmsRetrieval() {

        // smsRetrieverClient is only set when Play services are present, so without them this does
        // nothing.
        if (smsRetrieverClient != null) {

            // Each call asks Play services to listen for the next verification SMS; a match is
            // broadcast to smsReceiver.
            Task<Void> mTask = smsRetrieverClient.startSmsRetriever();

            mTask.addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {

                }
            });

            mTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }

    public final void updateCountdownText() {
        if (elapsedSeconds < 300) {

            // Worked example: remaining 125 gives 2 minutes and 5 seconds, padded to 2:05; minutes
            // are not padded.
            int minutes = remainingSeconds / 60;

            int seconds = remainingSeconds % 60;

            String minutesString = String.valueOf(minutes);
            String secondsString = String.valueOf(seconds);

            if (seconds < 10)
                secondsString = "0" + secondsString;

            timeText.setText(TextUtils.concat(minutesString, ":", secondsString));
        }
    }

    public final void startCountdown() {

        if (hasStartedTimer) {
            long currentTime = new Date().getTime();
            // 300000 ms is the 300-second window; once it has passed the screen shows 0:00 with
            // retry enabled and no Timer is created.
            if (currentTime - startTime >= 300000) {
                timeText.setText("0:00");
                retryButton.setEnabled(true);
                return;
            }
            // Resumes from wall-clock time, e.g. a start 120500 ms ago gives elapsed 120 and
            // remaining 180, shown as 3:00.
            elapsedSeconds = (int) ((currentTime - startTime) / 1000);
            remainingSeconds = 300 - elapsedSeconds;
        } else {

            // A first run stores the start time so later resumes can compute elapsed time;
            // remainingSeconds keeps the 300 set in onCreate.
            AppPreferences.getInstance(this).setVerificationTimerStarted(true);
            AppPreferences.getInstance(this).setVerificationStartTime(new Date().getTime());

            elapsedSeconds = 0;
        }

        timer = new Timer();
        // The first tick runs immediately and then every 1000 ms, so the first posted tick already
        // counts one second.
        timer.schedule(new CountdownTask(), new Date(), 1000);
        updateCountdownText();
        // Retry stays disabled while the countdown runs; CountdownTask, a failed check or an
        // expired resume re-enable it.
        retryButton.setEnabled(false);
    }

    public void submitPin(String pin) {
        setVerifying(this, true);
        VerifyPinTask verifyPinTask = new VerifyPinTask();
        // The PIN becomes params[0] in verifyPin.
        verifyPinTask.execute(pin);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
