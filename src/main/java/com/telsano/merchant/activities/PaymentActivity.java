/*
 * Takes a card number, typed or scanned, and an amount, then runs a two-step partner bill payment.
 * The steps are a confirmation request, a preview the user confirms, and a transfer that ends by
 * opening the ticket screen. onClick validates both fields, encrypts the card number into an
 * Identification, picks cash or points by the button pressed, parses the amount, and stores all
 * three in fields. sendTransaction, showPreview and sendTransfer read those fields, so onClick
 * must set them before the chain starts; sendTransfer also takes the bill total from the
 * confirmation feedback.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.CryptoHelper;
import app.merchant.MerchantService;
import app.transaction.filter.BaseActivity;
import app.transaction.filter2.Transaction2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.telsano.merchant.models.ClientBalance;
import com.telsano.merchant.models.ConfirmationFeedback;
import com.telsano.merchant.models.Identification;
import com.telsano.merchant.models.PaymentMethod;
import com.telsano.merchant.models.Service;
import com.telsano.merchant.models.TerminalInfo;
import com.telsano.merchant.models.Transaction;
import com.telsano.merchant.models.Transfer;

public class PaymentActivity extends BaseActivity implements View.OnClickListener
{
    public TerminalInfo terminalInfo;
    /**
     * Currency text shown after amounts; it is empty when the session has no terminal info, which
     * leaves only a trailing space after each number.
     */
    public String currencyId;

    public TextInputEditText cardNumberInput;
    public ImageView scanButton;
    public TextInputEditText amountInput;
    public AppCompatButton generateButton;
    public AppCompatButton pointsButton;

    /**
     * Set together with identification and amount on each valid button press, and read later by
     * the confirmation, preview and transfer steps.
     */
    public PaymentMethod paymentMethod;
    public Identification identification;
    public double amount;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_payment);

        terminalInfo = sessionManager.getTerminalInfo();
        currencyId = terminalInfo != null ? terminalInfo.getCurrencyId() : "";

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cardNumberInput = (TextInputEditText) findViewById(ResourceIds.etCardNb);
        scanButton = (ImageView) findViewById(ResourceIds.imgScan);
        amountInput = (TextInputEditText) findViewById(ResourceIds.etAmount);
        generateButton = (AppCompatButton) findViewById(ResourceIds.btnGenerate);
        pointsButton = (AppCompatButton) findViewById(ResourceIds.btnPoints);

        scanButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        pointsButton.setOnClickListener(this);
        // Clicks on the two inputs come back to onClick, which shows the cursor again after it was
        // hidden for a send.
        cardNumberInput.setOnClickListener(this);
        amountInput.setOnClickListener(this);
    }

    /**
     * Checks only presence and length of the trimmed text. An empty entry shows the
     * incomplete-info error, and fewer than 16 characters shows the invalid-card error, so a
     * 15-character entry fails while 16 or more pass. The error is cleared on success.
     */
    private boolean validateCardNumber()
    {
        String cardNumber;
        String errInfo = getString(MerchantStrings.tlpmerchant_err_incomplete_info);
        String errCard = getString(MerchantStrings.tlpmerchant_err_invalid_card_number);
        String enteredCard = cardNumberInput.getText().toString().trim();

        if (TextUtils.isEmpty(enteredCard))
        {
            cardNumberInput.setError(errInfo);
            return false;
        }
        else
        {
            cardNumber = enteredCard;
            if (cardNumber.length() < 16)
            {
                cardNumberInput.setError(errCard);
                return false;
            }

            cardNumberInput.setError(null);
        }
        return true;
    }

    /**
     * Checks only that the trimmed amount is not empty. A non-numeric entry such as "abc" passes
     * here, then fails when onClick parses it and ends in the generic error toast.
     */
    public final boolean validateAmount()
    {
        String errInfo = getString(MerchantStrings.tlpmerchant_err_incomplete_info);

        String amountStr = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amountStr))
        {
            amountInput.setError(errInfo);
            return false;
        }
        else
        {
            amountInput.setError(null);
        }
        return true;
    }

    private boolean validateInputs()
    {
        // The non-short-circuit & runs both checks, so both fields show their errors together
        // instead of stopping at the first failure.
        return validateCardNumber() & validateAmount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home is consumed here and returns true; any other item goes to super.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
            onBackPressed();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == ResourceIds.imgScan)
            AppUtils.startBarcodeScan(activity);
        else if (v.getId() == ResourceIds.btnGenerate || v.getId() == ResourceIds.btnPoints)
        {
            if (validateInputs())
            {
                // Cleared first so that a failure partway through leaves no values from an earlier
                // attempt for the later steps.
                identification = null;
                paymentMethod = null;
                amount = 0.0d;

                AppUtils.hideCursor(activity.getCurrentFocus());
                AppUtils.hideKeyboard(activity.getCurrentFocus());

                try
                {
                    // The card number is encrypted before use; an exception from the encryption or
                    // from parsing the amount below lands in the catch and shows the generic error
                    // toast.
                    String cardNumber = cardNumberInput.getText().toString().trim();
                    identification = new Identification();
                    identification.setAuthenticationType(2);
                    identification.setIdentity1(CryptoHelper.getInstance().encrypt(cardNumber));
                    identification.setIdentity2("0000");

                    // The button pressed decides the method: generate means cash and points means
                    // points.
                    int clickedId = v.getId();
                    if (clickedId == ResourceIds.btnGenerate)
                        paymentMethod = PaymentMethod.SALE_PAY_CASH;
                    else if (clickedId == ResourceIds.btnPoints)
                        paymentMethod = PaymentMethod.SALE_PAY_POINTS;
                    else
                        throw new Exception("");

                    // Parsed from the trimmed text, so "12.50" gives 12.5; a value that fails to
                    // parse stops the flow before sendTransaction.
                    amount = Double.parseDouble(amountInput.getText().toString().trim());
                    sendTransaction();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_error_occurred, Toast.LENGTH_LONG);
                }
            }
        }
        else if (v.getId() == ResourceIds.etCardNb || v.getId() == ResourceIds.etAmount)
        {
            // Shows the cursor again on the tapped input, undoing the hideCursor done during a
            // send.
            AppUtils.showCursor(v);
        }
    }

    /**
     * Requests confirmation for the stored identification, method and amount under the
     * partner-bill service. A successful reply opens the preview, and an error opens the error
     * dialog.
     */
    public final void sendTransaction()
    {
        Transaction transaction = new Transaction();
        transaction.setIdentification(identification);
        transaction.setPaymentMethod(paymentMethod.getId());
        transaction.setServiceId(Service.PARTNER_BILL.getId());
        transaction.setAmount(amount);

        MerchantService.loadConfirmation(activity, transaction, new MerchantService.ConfirmationCallback()
        {
            @Override
            public void onError(Exception e)
            {
                AppUtils.showErrorDialog(context, e);
            }

            @Override
            public void onConfirmed(ConfirmationFeedback response)
            {
                showPreview(response);
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    /**
     * Sends the transfer with the entered amount and the bill total taken from the confirmation;
     * the returned balance is not used, only the ticket.
     */
    public final void sendTransfer(double billTotal)
    {
        Transfer transfer = new Transfer();
        transfer.setIdentification(identification);
        transfer.setPaymentMethod(paymentMethod.getId());
        transfer.setAmount(amount);
        transfer.setBillTotal(billTotal);

        MerchantService.transferAmount(activity, transfer, new MerchantService.TransferCallback()
        {
            @Override
            public void onError(Exception e)
            {
                AppUtils.showErrorDialog(context, e);
            }

            @Override
            public void onTransferred(ClientBalance balance, Transaction2 ticket)
            {
                openTicket(ticket);
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    /**
     * Shows what the confirmation returned and asks the user to confirm; the transfer is sent only
     * on confirm, and cancel does nothing.
     */
    public final void showPreview(ConfirmationFeedback feedback)
    {
        View viewPreview = getLayoutInflater().inflate(LayoutRes.view_preview_pay_trans, null, false);

        TextView paymentMethodTextView = viewPreview.findViewById(ResourceIds.txtPaymentMethod);
        TextView amountTextView = viewPreview.findViewById(ResourceIds.txtAmount);
        TextView discountTextView = viewPreview.findViewById(ResourceIds.txtTransDiscount);
        TextView feesTextView = viewPreview.findViewById(ResourceIds.txtTransFees);
        TextView totalTextView = viewPreview.findViewById(ResourceIds.txtTransTotal);
        TextView pointsTitleTextView = viewPreview.findViewById(ResourceIds.txtTitlePoints);
        TextView pointsTextView = viewPreview.findViewById(ResourceIds.txtPoints);
        TextView totalPointsTextView = viewPreview.findViewById(ResourceIds.txtTotalPoints);

        // Only the points title depends on the method: cash shows points earned and points shows
        // points used.
        switch (paymentMethod)
        {
            case SALE_PAY_CASH:
                pointsTitleTextView.setText(MerchantStrings.tlpmerchant_txt_title_earned_points);
                break;
            case SALE_PAY_POINTS:
                pointsTitleTextView.setText(MerchantStrings.tlpmerchant_txt_title_used_points);
                break;
        }

        paymentMethodTextView.setText(paymentMethod.getName(context));

        // The entered amount and the returned discount, fees and total use two decimals followed
        // by currencyId; the two point counts use formatAmount with no decimals argument.
        amountTextView.setText(AppUtils.formatAmountWithDecimals(String.valueOf(amount), 2) + " " + currencyId);
        discountTextView.setText(AppUtils.formatAmountWithDecimals(String.valueOf(feedback.getTransDiscount()), 2) + " " + currencyId);
        feesTextView.setText(AppUtils.formatAmountWithDecimals(String.valueOf(feedback.getTransFees()), 2) + " " + currencyId);
        totalTextView.setText(AppUtils.formatAmountWithDecimals(String.valueOf(feedback.getTransTotal()), 2) + " " + currencyId);
        pointsTextView.setText(AppUtils.formatAmount(String.valueOf(feedback.getPointsAmount())));
        totalPointsTextView.setText(AppUtils.formatAmount(String.valueOf(feedback.getTotalPointsAmount())));

        AppUtils.showConfirmDialogResource(context, MerchantStrings.tlpmerchant_title_transaction_preview, viewPreview, new AppUtils.ConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                // The confirmed total becomes the transfer's bill total, while the entered amount
                // is still sent separately from its field.
                sendTransfer(feedback.getTransTotal());
            }

            @Override
            public void onCancel()
            {

            }
        });
    }

    private void openTicket(Transaction2 ticket)
    {
        // Posted to the UI thread so the start works on whatever thread the transfer callback
        // uses; if the activity is finishing, the ticket is not opened.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFinishing())
                    return;

                Intent intent = new Intent(context, TicketActivity.class);
                intent.putExtra(TicketActivity.EXTRA_TICKET, ticket);

                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // IntentIntegrator.REQUEST_CODE is the request code of the barcode scan started from the scan button
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            // A false result means no card number was filled into the input from the scan, and a
            // toast says so; a cancelled scan reaches none of this.
            boolean isScanned = AppUtils.handleScanResult(data, cardNumberInput);
            if (!isScanned)
                AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_detect_card_number, Toast.LENGTH_LONG);
        }
    }
}
