/*
 * Top-up form for the wallet held in TopUpActivity.wallet: the amount field is wrapped by an
 * AmountTextWatcher in the wallet's currency, and the operation button checks the amount, asks for
 * confirmation and then sends a transfer through WelvoVexClient. The month and year dropdowns get
 * fixed option lists in setupForm. All amount parsing goes through the watcher's
 * getFormattedAmount(false), while the confirmation text quotes the field as displayed.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AmountTextWatcher;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;

import app.media.DebouncedClickListener;

import java.text.DecimalFormat;

import app.welvovex.WelvoVexClient;

public class CreditCardTopUpFragment extends Fragment {

    public AmountTextWatcher amountWatcher;

    /**
     * Up to two decimals with no minimum integer digits, so 1234.5 formats as "1,234.5", 98.0 as
     * "98" and 0.5 as ".5".
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_account_top_up_creditcard_fragment, container, false);
        setupForm(view);
        return view;
    }

    public static AmountTextWatcher getAmountWatcher(CreditCardTopUpFragment fragment) {
        return fragment.amountWatcher;
    }

    public static DecimalFormat getDecimalFormat(CreditCardTopUpFragment fragment) {
        return fragment.decimalFormat;
    }

    private void setupForm(View view) {
        MaterialAutoCompleteTextView spMonth = view.findViewById(R.id.edtMonth);
        MaterialAutoCompleteTextView spYear = view.findViewById(R.id.edtYear);
        CircularRevealCardView btnAddCard = view.findViewById(R.id.btnOperation);
        final TextInputEditText etAmount = view.findViewById(R.id.etAmount);

        String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        String[] years = {"2024", "2025", "2026", "2027", "2028", "2029", "2030", "2031", "2032", "2033"};
        spMonth.setSimpleItems(months);
        spYear.setSimpleItems(years);

        // Reads the static TopUpActivity.wallet, which must be set before this view is created; a
        // null wallet or currency throws here.
        final String currency = TopUpActivity.wallet.currency.trim();
        amountWatcher = new AmountTextWatcher(etAmount, currency, "", new AmountTextWatcher.OnAmountChangedListener() {
            @Override
            public void onAmountChanged() {
                String amountText = getAmountWatcher(CreditCardTopUpFragment.this).getFormattedAmount(false);
                double amount = Double.parseDouble(amountText);
                double vatPercentage = (double) 2 / 100;
                // Subtracts 2 percent of the amount: 100 gives 100 - 2 = 98, which decimalFormat
                // renders as "98"; parseDouble above throws NumberFormatException if the watcher's
                // text is not a number.
                double vatValue = amount - (amount * vatPercentage);
                getDecimalFormat(CreditCardTopUpFragment.this).format(vatValue);
            }
        });

        etAmount.addTextChangedListener(amountWatcher);

        btnAddCard.setOnClickListener(new DebouncedClickListener(1000L) {
            @Override
            public void onSafeClick(View v) {
                String amount = etAmount.getText().toString().trim();
                // Raw text is checked first, then the parsed value: an empty field gets "Empty
                // Field!", and a parsed value of 0 or less gets "Invalid amount!".
                if (TextUtils.isEmpty(amount)) {
                    etAmount.setError("Empty Field!");
                } else if (Double.parseDouble(getAmountWatcher(CreditCardTopUpFragment.this).getFormattedAmount(false)) <= 0) {
                    etAmount.setError("Invalid amount!");
                } else {
                    // Clears any earlier error before the confirmation dialog, whose message
                    // quotes the trimmed field text as displayed rather than the parsed number.
                    etAmount.setError(null);
                    String text = "Please confirm top up " + amount;
                    AppUtils.showAlertDialogWithLabel(getContext(), "Confirmation", text, "Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            WelvoVexModel.WalletTransferRequest request = new WelvoVexModel.WalletTransferRequest();
                            // The request carries the watcher's parsed amount and the wallet id as
                            // primaryWalletID; the other two arguments to transfer are null and
                            // 1L.
                            request.amount = Double.parseDouble(getAmountWatcher(CreditCardTopUpFragment.this).getFormattedAmount(false));
                            request.primaryWalletID = TopUpActivity.wallet.id;
                            WelvoVexClient.transfer(getActivity(), null, 1L, request, new WelvoVexClient.WalletCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // Success shows a dialog with no button handler, so the
                                    // fragment stays on screen; errors go to AppUtils.showError
                                    // and onDone shows msg_operation_already_in_task as a long
                                    // toast.
                                    AppUtils.showAlertDialog(getContext(), "Top Up Success!", null, null);
                                }

                                @Override
                                public void onError(Exception e) {
                                    AppUtils.showError(getContext(), e);
                                }

                                @Override
                                public void onDone() {
                                    AppUtils.showToastRes(getContext(), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
