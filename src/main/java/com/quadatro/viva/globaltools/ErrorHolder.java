/*
 * Holds an error as a string of the form code:detail and splits it on demand: getCode parses the
 * part before the first colon and getDetail returns the rest. It starts as an empty string and is
 * replaced through setText.
 */
package com.quadatro.viva.globaltools;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;

public class ErrorHolder extends ValueHolder {

    public ErrorHolder() {
        value = "";
    }

    public String getText() {
        String s = "";
        try {
            // A null value throws here and is returned as an empty string.
            s = value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    public int getCode() {
        int code = -1;
        try {
            // Returns -1 when the text before the first colon is not an integer, e.g. for
            // "Timeout".
            code = Integer.parseInt(value.toString().split(":")[0]);
        } catch (Exception e) { }
        return code;
    }
    public String getDetail() {
        String s = "";
        try {
            // The limit of 2 keeps later colons in the detail: "404:Not found: x" gives detail
            // "Not found: x".
            String[] composed = value.toString().split(":", 2);
            if(composed.length > 1)
                s = composed[1];
            else {
                // Text without a colon is returned whole, except that text containing this phrase
                // is replaced by the localized generic error message.
                if (composed[0].contains("println needs a message"))
                    composed[0] = QuadatroApplication.getInstance().getString(R.string.msg_error_occurred_try_again_later);
                s = composed[0];
            }
        } catch (Exception e) { }
        return s;
    }
    public void setText(String error) {
        super.setValue(error);
    }
}
