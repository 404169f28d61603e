/*
 * Lists the kinds of selection list, each with an int code and a string key; fromCode maps a code
 * back to its constant.
 */
package com.quadatro.viva.objects;

public enum SelectionType {
    DEFAULT(0, "selection_list"),
    COUNTRY(1, "country"),
    CURRENCY(2, "currency"),
    SENDING_CURRENCY(3, "sending_currency"),
    BANK(4, "bank");

    public int code;
    public String key;

    SelectionType(int code, String key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Linear search over values(); an unknown code such as 9 gives DEFAULT, and 3 gives
     * SENDING_CURRENCY.
     */
    public static SelectionType fromCode(int code) {

        for (SelectionType e : SelectionType.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }

        return SelectionType.DEFAULT;
    }
}
