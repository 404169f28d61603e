package com.quadatro.viva.globaltools;

/**
 * An ErrorHolder ("code:detail") under the name the request screens use.
 */
public class ParsedResult extends ErrorHolder {

    /**
     * The text to show: the detail part of the stored error.
     */
    public String getMessage() {
        return getDetail();
    }
}
