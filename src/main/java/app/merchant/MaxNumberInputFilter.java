package app.merchant;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the field then holds a whole number no greater than the maximum,
 * e.g. with "10" the quantity can be 1 to 10. An empty field is allowed while typing.
 */
public class MaxNumberInputFilter implements InputFilter {
    private final long max;

    public MaxNumberInputFilter(String max) {
        this.max = Long.parseLong(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) return null;
        try {
            if (Long.parseLong(result) <= max) return null;
        } catch (NumberFormatException e) {
            // not a whole number
        }
        return "";
    }
}
