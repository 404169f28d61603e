package app.merchant;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Regroups the digits of an amount field with thousands separators as the user types, e.g.
 * "1234567.5" shows as "1,234,567.5". A trailing "." or decimal part is kept as typed.
 */
public class ThousandSeparatorTextWatcher implements TextWatcher {
    private final WeakReference<EditText> editTextRef;
    private final DecimalFormat groupingFormat = new DecimalFormat("#,###");
    // The default locale's separators, as the grouping above writes them and as the amount is
    // parsed when it is sent.
    private final DecimalFormatSymbols symbols = groupingFormat.getDecimalFormatSymbols();

    public ThousandSeparatorTextWatcher(EditText editText) {
        this.editTextRef = new WeakReference<>(editText);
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

        String input = s.toString().replace(String.valueOf(symbols.getGroupingSeparator()), "");
        if (TextUtils.isEmpty(input)) return;

        int dot = input.indexOf(symbols.getDecimalSeparator());
        String integerPart = dot >= 0 ? input.substring(0, dot) : input;
        String decimalPart = dot >= 0 ? input.substring(dot) : "";
        if (!TextUtils.isDigitsOnly(integerPart) || !TextUtils.isDigitsOnly(decimalPart.isEmpty() ? "" : decimalPart.substring(1))) return;

        String formatted = (integerPart.isEmpty() ? "" : groupingFormat.format(Long.parseLong(integerPart))) + decimalPart;
        if (formatted.equals(s.toString())) return;

        // Detached while the text is rewritten, so setText does not come back here.
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }
}
