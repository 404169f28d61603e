/*
 * This screen performs one wallet operation: cash in, cash out or transfer, chosen by the
 * "transaction_type" intent extra. That choice sets the title, the verb used in the confirmation
 * text and the operation code. The amount field's watcher shows the amount less a 2% fee as it is
 * typed. A QR scan sets the destination wallet ID and displays the scanned text as a QR image. The
 * operation button hands off to TransferClickListener, which validates the input and opens a
 * confirmation whose ConfirmDialogListener sends the transfer. Those listener classes read this
 * activity's state through the static accessors.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.ActivityScanQR;
import com.quadatro.viva.globaltools.AmountTextWatcher;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.ui.binding.WelvoVexMoneyOperationBinding;
import app.media.DebouncedClickListener;

import app.wallet.model.TopUpState;

import java.text.DecimalFormat;

public class MoneyOperationActivity extends BaseActivity {
    public WelvoVexMoneyOperationBinding binding;
    /**
     * Groups thousands and keeps at most two decimals. For example, 1225.5 becomes "1,225.5" and
     * zero becomes "0"; the total display checks for that "0".
     */
    public final DecimalFormat amountFormat = new DecimalFormat("#,###.##");
    /**
     * Stays null until a scan returns numeric text. TransferClickListener refuses to continue
     * while it is null.
     */
    public Long otherWalletId;
    /**
     * Set in onCreate to 2, 3 or 4 according to the transaction type.
     */
    public Long operationCode;
    /**
     * Goes into the confirmation text, for example "Please confirm cashing in 100".
     */
    public String actionVerb;

    public AmountTextWatcher amountWatcher;
    public ActivityResultLauncher<Intent> scanLauncher;

    public enum TransactionType {
        CASH_IN, CASH_OUT, MONEY_TRANSFER;

        public static TransactionType[] allValues() {
            // Returns a new array of the three constants in declaration order.
            return new TransactionType[]{CASH_IN, CASH_OUT, MONEY_TRANSFER};
        }
    }

    /* Accessors used by the transfer listener classes */

    public static AmountTextWatcher getAmountWatcher(MoneyOperationActivity activity) {
        return activity.amountWatcher;
    }

    public static DecimalFormat getAmountFormat(MoneyOperationActivity activity) {
        return activity.amountFormat;
    }

    /**
     * This accessor and several others below return the same inherited activity field under
     * different names.
     */
    public static Activity getSuccessActivity(MoneyOperationActivity activity) {
        return activity.activity;
    }

    public static Activity getErrorActivity(MoneyOperationActivity activity) {
        return activity.activity;
    }

    public static Activity getNoticeActivity(MoneyOperationActivity activity) {
        return activity.activity;
    }

    public static WelvoVexMoneyOperationBinding getBinding(MoneyOperationActivity activity) {
        return activity.binding;
    }

    public static Activity getScanActivity(MoneyOperationActivity activity) {
        return activity.activity;
    }

    public static Long getOtherWalletId(MoneyOperationActivity activity) {
        return activity.otherWalletId;
    }

    public static Context getAppContext(MoneyOperationActivity activity) {
        return activity.hostContext;
    }

    public static String getActionVerb(MoneyOperationActivity activity) {
        return activity.actionVerb;
    }

    public static Context getDialogContext(MoneyOperationActivity activity) {
        return activity.hostContext;
    }

    public static Activity getTransferActivity(MoneyOperationActivity activity) {
        return activity.activity;
    }

    public static Long getOperationCode(MoneyOperationActivity activity) {
        return activity.operationCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WelvoVexMoneyOperationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.bringToFront();

        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Intent data = getIntent();
        // The intent must carry this extra. If it is missing, type is null and the switch below
        // throws a NullPointerException.
        final TransactionType type = (TransactionType) data.getSerializableExtra("transaction_type");
        final String walletBalance = data.getStringExtra("walletBalance");
        // The wallet extra is required: its name and currency are read below without a null check.
        final TopUpState wallet = data.getParcelableExtra("wallet");

        /* Initialize correct types etc */
        switch (type) {
            case CASH_IN:
                setTitle("Cash In");
                actionVerb = "cashing in";
                binding.txtOperation.setText("Cash In");
                // ConfirmDialogListener sends this as the operation code to
                // WelvoVexClient.transfer.
                operationCode = 2L;
                break;
            case CASH_OUT:
                setTitle("Cash Out");
                actionVerb = "cashing out";
                binding.txtOperation.setText("Cash Out");
                operationCode = 3L;
                break;
            case MONEY_TRANSFER:
                setTitle("Transfer");
                actionVerb = "transferring";
                binding.txtOperation.setText("Transfer");
                operationCode = 4L;
        }

        if (!TextUtils.isEmpty(wallet.name)) binding.txtWalletName.setText(wallet.name);
        if (!TextUtils.isEmpty(walletBalance)) binding.txtWalletBalance.setText(walletBalance);

        // The QR image stays hidden until a scan returns data.
        binding.ivQrCode.setVisibility(View.GONE);

        amountWatcher = new AmountTextWatcher(
                binding.etAmount, wallet.currency.trim(), wallet.currency.trim(),
                () -> {
                    // Runs on each change of the amount field and recomputes the net total from
                    // the watcher's unformatted amount.
                    final String totalString = amountWatcher.getFormattedAmount(false);
                    final double total = Double.parseDouble(totalString);
                    // fees are fixed at 2%
                    double fees = total * 0.02;
                    // Subtracting the fee leaves 98% of the amount. For example, 1250 gives fees
                    // of 25 and shows "1,225".
                    final String totalWithFees = amountFormat.format(total - fees);
                    // When the net total formats as "0", the text is cleared so the hint set below
                    // shows instead.
                    binding.totalAmount.setText(totalWithFees.equals("0") ? "" : (wallet.currency.trim()).concat(" ").concat(totalWithFees));
                }
        );
        binding.etAmount.addTextChangedListener(amountWatcher);

        // This creates a Launcher that can be called later
        scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled scan, or one without data, leaves the earlier destination wallet
                    // and QR image unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data_2 = result.getData();
                        if (data_2 != null) {
                            binding.ivQrCode.setVisibility(View.VISIBLE);
                            final String qrCodeText = data_2.getStringExtra("result");
                            // No progress bar is passed, and showQrBitmap skips a null one.
                            generateQrCode(binding.ivQrCode, null, qrCodeText);
                            // This replaces any earlier scan; text that is not a number clears
                            // the destination wallet.
                            try {
                                otherWalletId = Long.parseLong(qrCodeText);
                            } catch (NumberFormatException e) {
                                otherWalletId = null;
                            }
                        }
                    }
                }
        );

        binding.btnScanQR.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Call the launcher instead of startActivityForResult
                scanLauncher.launch(new Intent(activity, ActivityScanQR.class));
            }
        });

        // The 1000 is the debounce interval given to DebouncedClickListener. The wallet passed
        // here becomes the source of the transfer.
        binding.btnOperation.setOnClickListener(new TransferClickListener(this, 1000, wallet));

        binding.txtFees.setHint("2%");
        // Until an amount is typed, the total shows the wallet currency followed by " 0".
        binding.totalAmount.setHint(wallet.currency.trim().concat(" 0"));

    }

    /**
     * Does nothing for empty or null text. Otherwise it renders a square bitmap three quarters of
     * the screen size. Any exception during generation becomes a toast. Both results are posted
     * with runOnUiThread.
     */
    public final void generateQrCode(final ImageView ivQrCode, final ProgressBar pbQr, final String qrText) {
        try {
            if (!TextUtils.isEmpty(qrText)) {
                final int qrSize = AppUtils.getThreeQuarterScreenSize(activity);
                final Bitmap bitmap = AppUtils.generateQrBitmap(hostContext, qrText, qrSize, qrSize);

                runOnUiThread(() -> showQrBitmap(ivQrCode, bitmap, pbQr));
            }
        } catch (Exception e) {
            runOnUiThread(this::showQrError);
        }
    }

    /**
     * The progress bar is optional and is hidden only when one is given.
     */
    public static void showQrBitmap(final ImageView ivQrView, final Bitmap bitmap, final ProgressBar pbQr) {
        ivQrView.setImageBitmap(bitmap);
        if (pbQr != null) pbQr.setVisibility(View.GONE);
    }

    public final void showQrError() {
        Toast.makeText(hostContext, R.string.err_error_generating_qr_code, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
