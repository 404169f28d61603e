package com.telsano.merchant.models;

/**
 * The body of a voucher purchase whose code is not "0000": the error code and its message.
 */
public class EVErrorInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
