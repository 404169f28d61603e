/*
 * Reformats the amount in an EditText as the user types. After each change it strips symbols and
 * commas, re-renders the number with grouping and at most two decimals through formatAmount,
 * prefixes a symbol chosen by the field's hint, and notifies an optional listener. The field is
 * held weakly so the watcher does not keep it alive. getFormattedAmount runs the same formatAmount
 * on the current text to read the value back without symbols.
 */
package com.quadatro.viva.globaltools;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quadatro.viva.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class AmountTextWatcher implements TextWatcher {
    public final WeakReference<EditText> editTextRef;
    /**
     * With the default symbols, 1234.5 renders as "1,234.5", 1234.0 as "1,234" and 1234.567 as
     * "1,234.57"; the separators follow the default locale.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("#,###.##"); // Max 2 decimal places
    public OnAmountChangedListener changeListener;
    public String currencySymbol, alternateSymbol;

    public interface OnAmountChangedListener {
        void onAmountChanged();
    }

    public AmountTextWatcher(EditText editText, String currencySymbol, String alternateSymbol, OnAmountChangedListener changeListener) {
        this.editTextRef = new WeakReference<>(editText);
        this.currencySymbol = currencySymbol;
        this.changeListener = changeListener;
        this.alternateSymbol = alternateSymbol;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        EditText editText = editTextRef.get();
        if (editText == null) return;

        String input = s.toString();

        // Avoid formatting if input is empty
        if (input.isEmpty()) return;

        // Detaching first keeps the setText below from calling afterTextChanged again recursively.
        editText.removeTextChangedListener(this);

        String formatted = formatAmount(input, true);
        // A null hint or the merchant amount hint selects currencySymbol, any other hint
        // alternateSymbol; an amount of "0" clears the field instead.
        if (editText.getHint() == null || editText.getHint().equals(editText.getContext().getString(R.string.tlpmerchant_amount)))
            editText.setText(!formatted.equals("0") ? (currencySymbol + " " + formatted) : "");// Add currency symbol
        else
            editText.setText(!formatted.equals("0") ? (alternateSymbol + " " + formatted) : "");// Add alternate symbol

        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        editText.setSelection(editText.getText().length()); // Move cursor to end

        editText.addTextChangedListener(this);
        // The listener fires only after the watcher is attached again, so any edit it makes is
        // formatted in turn.
        if (changeListener != null) changeListener.onAmountChanged();
    }

    /**
     * Strips both symbols, spaces and commas, then returns the number grouped when
     * includeSeparators is set, or the stripped digits otherwise; empty input gives "0". A
     * trailing "." or ".0" is kept so typing can continue: "1234." gives "1,234." and "." gives
     * "0.". Leftover characters that are not part of a number make parseDouble throw
     * NumberFormatException.
     */
    public final String formatAmount(String input, boolean includeSeparators) {
        if (input.isEmpty())
            return "0";

        // Remove currency, commas, and other formatting
        input = input.replaceAll("[" + currencySymbol + " " + alternateSymbol + " ,]", "");
        if (TextUtils.isEmpty(input))
            return "0";

        if (!input.contains(".")) {
            if (includeSeparators) {
                double amount = Double.parseDouble(input);
                return decimalFormat.format(amount);
            } else
                return input;
        } else {
            int index = input.indexOf('.');
            // Only reached when decimalFormat has been replaced by a pattern without decimals;
            // without separators the fraction is then dropped, e.g. "12.5" gives "12".
            if (!decimalFormat.toPattern().contains(".")) {
                if (input.length() == 1)
                    return "0";
                return includeSeparators ? decimalFormat.format(Double.parseDouble(input)) : input.substring(0, index);
            } else {
                if (input.length() == 1)
                    return "0" + ".";
                String beforeDecimal = input.substring(0, index);
                String afterDecimal = input.substring(index);

                if (afterDecimal.equals(".") || afterDecimal.equals(".0"))
                    return (includeSeparators ? decimalFormat.format(Double.parseDouble(beforeDecimal)) : beforeDecimal) + afterDecimal;
                else
                    return includeSeparators ? decimalFormat.format(Double.parseDouble(input)) : input;
            }
        }
    }

    // Returns the current amount without symbols, optionally with grouping separators
    public String getFormattedAmount(boolean includeSeparators) {
        EditText editText = editTextRef.get();
        // Returns "" once the field is gone, and "0" when its text is empty.
        if (editText == null) return "";
        String input = editText.getText().toString();
        return formatAmount(input, includeSeparators);
    }
}
