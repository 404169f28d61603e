/*
 * Checked exception that carries a numeric code beside its message; the message-only constructor
 * sets the code to 0.
 */
package com.quadatro.viva.globaltools;

public class ErrorCodeException extends Exception{
    public int code;

    public ErrorCodeException(String msg) {
        super(msg);
        code = 0;
    }

    public ErrorCodeException(int code, String msg){
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
