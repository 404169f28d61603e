/*
 * Reformats an EditText's contents as an amount typed in minor units. On every change it keeps
 * only the digits, divides by 100 and rewrites the field with the default locale's currency
 * pattern minus the currency sign, then notifies an optional listener. The field is held weakly,
 * and the watcher detaches itself while rewriting so its own setText does not re-enter
 * afterTextChanged.
 */
package app.merchant;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CurrencyTextWatcher implements TextWatcher {
    private final WeakReference<EditText> editTextRef;
    private AmountChangeListener listener;
    private DecimalFormat thousandsFormat;
    private DecimalFormat zeroPaddedFormat;
    private NumberFormat amountFormat;
    private NumberFormat currencyFormat;
    private String currencyPattern;
    private String plainCurrencyPattern;
    private String lastFormatted = "";
    private String tag;

    public CurrencyTextWatcher(EditText editText, String tag, AmountChangeListener listener) {
        thousandsFormat = new DecimalFormat("#,###.##");
        zeroPaddedFormat = new DecimalFormat("0,000.00");

        currencyFormat = NumberFormat.getCurrencyInstance();
        currencyPattern = ((DecimalFormat) currencyFormat).toPattern();

        // For example, a pattern of ¤#,##0.00 becomes #,##0.00, which keeps grouping and two
        // decimals but no symbol.
        plainCurrencyPattern = currencyPattern.replace("¤", "").trim();

        amountFormat = new DecimalFormat(plainCurrencyPattern);

        editTextRef = new WeakReference<EditText>(editText);
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText editText = editTextRef.get();
        if (editText == null) return;
        String enteredAmount = s.toString();

        if (enteredAmount.isEmpty()) {
            return;
        }

        editText.removeTextChangedListener(this);

        // get maxlen from whatever is set in xml or dynamically
        // loop around the filters array.
        int maxlen = 0;
        // The last LengthFilter found wins. With none, maxlen stays 0 and any non-empty result
        // fails the length check below, so the field is never reformatted.
        for (InputFilter filter : editText.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                maxlen = ((InputFilter.LengthFilter) filter).getMax();
            }
        }

        String cleanString = enteredAmount.replaceAll("\\D", "");
        if (cleanString.isEmpty()) {
            editText.addTextChangedListener(this);
            return;
        }
        // Digits are read as cents: typing 123456 gives 1234.56, shown as 1,234.56 under #,##0.00.
        double parsed = Double.parseDouble(cleanString);
        String formatted = amountFormat.format((parsed / 100));

        // check if current field length is larger than maxlen no text edit allowed
        if (formatted.length() > maxlen) {
            // For example, with maxLength 10, 123456789 formats to the twelve characters
            // 1,234,567.89, so the typed text is kept unchanged.
            editText.addTextChangedListener(this);
            return;
        }

        if (!enteredAmount.equals(lastFormatted)) {
            editText.removeTextChangedListener(this);
            lastFormatted = formatted;

            editText.setText(formatted);
            // The cursor moves to the end so the next digit is appended.
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);

            if (listener != null) {
                listener.onAmountChanged();
            }
        }
    }

    public interface AmountChangeListener {
        void onAmountChanged();
    }
}
