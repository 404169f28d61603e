package app.merchant;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * Regroups the digits of an amount field with thousands separators as the user types, e.g.
 * "1234567.5" shows as "1,234,567.5". A trailing "." or decimal part is kept as typed.
 */
public class ThousandSeparatorTextWatcher implements TextWatcher {
    private final WeakReference<EditText> editTextRef;
    private final DecimalFormat groupingFormat = new DecimalFormat("#,###");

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

        String input = s.toString().replace(",", "");
        if (TextUtils.isEmpty(input)) return;

        int dot = input.indexOf('.');
        String integerPart = dot >= 0 ? input.substring(0, dot) : input;
        String decimalPart = dot >= 0 ? input.substring(dot) : "";
        if (!TextUtils.isDigitsOnly(integerPart) || !TextUtils.isDigitsOnly(decimalPart.replaceFirst("\\.", ""))) return;

        String formatted = (integerPart.isEmpty() ? "" : groupingFormat.format(Long.parseLong(integerPart))) + decimalPart;
        if (formatted.equals(s.toString())) return;

        // Detached while the text is rewritten, so setText does not come back here.
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }
}
