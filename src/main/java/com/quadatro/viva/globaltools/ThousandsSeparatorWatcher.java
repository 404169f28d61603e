/*
 * Inserts a comma every three integer digits while the user types, turns a leading "." into "0."
 * and clears input that starts with 0 but not "0.". The static helpers add and strip the
 * separators and can be used on their own. The watcher detaches itself around its own setText
 * calls and re-attaches even when an exception occurs.
 */
package com.quadatro.viva.globaltools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class ThousandsSeparatorWatcher implements TextWatcher {
    public EditText editText;

    public ThousandsSeparatorWatcher(EditText editText) {
        this.editText = editText;
    }

    public static String addThousandsSeparators(String value) {
        String ret = "";
        String num;
        // StringTokenizer skips empty tokens, so "1234." is a single token; with three or more
        // parts, as in "1.2.3", only the first two are kept, giving "1.2".
        StringTokenizer tokens = new StringTokenizer(value, ".");
        int count = tokens.countTokens();

        String decimal = "";
        if (count > 1) {
            num = tokens.nextToken();
            decimal = tokens.nextToken();
        } else {
            num = value;
        }

        int range = 1;
        // A trailing dot survives: for "1234." the dot is set aside and the digits give "1,234.".
        // An empty value throws StringIndexOutOfBoundsException here.
        if (num.charAt(num.length() - 1) == '.') {
            ret = ".";
            range++;
        }

        int len = 0;

        for (int i = num.length() - range; i >= 0; i--) {
            ret = num.charAt(i) + (len == 3 ? "," : "") + ret;
            // len counts digits in the current group, so a comma goes before every fourth digit
            // from the right: "12345" becomes "12,345".
            len = len == 3 ? 1 : len + 1;
        }
        if (decimal.length() > 0)
            ret += ("." + decimal);
        return ret;
    }

    public static String removeSeparators(String value) {
        if (value.contains(",")) {
            return value.replace(",", "");
        } else {
            return value;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();
            if (value != null && !value.equals("")) {
                // Both checks test the original text: "." becomes "0.", while "0", "05" and the
                // like are cleared.
                if (value.startsWith("."))
                    editText.setText("0.");
                if (value.startsWith("0") && !value.startsWith("0."))
                    editText.setText("");

                // Reads the field again because the setText calls above may have replaced its
                // text; commas are stripped so grouping is rebuilt from scratch.
                String str = editText.getText().toString().replaceAll(",", "");
                if (!str.equals("")) {
                    editText.setText(addThousandsSeparators(str));
                }
                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Re-attaching here keeps formatting active after a failure.
            editText.addTextChangedListener(this);
        }
    }
}
