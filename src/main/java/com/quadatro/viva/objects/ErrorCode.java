/*
 * Gives the numeric error codes 182 and 401 named constants, with fromCode for the reverse lookup.
 */
package com.quadatro.viva.objects;

public enum ErrorCode {

    ERR_SOFTWARE_VERSION_OUTDATED (182),
    ERR_UNAUTHORIZED (401)
    ;

    public final int code;

    ErrorCode(int errCode) {
        code = errCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns a new array on each call, listing the same two constants as values().
     */
    public static ErrorCode[] all() {
        return new ErrorCode[] {
                ERR_SOFTWARE_VERSION_OUTDATED, ERR_UNAUTHORIZED
        };
    }

    /**
     * Scans values() in order; an unknown code returns null, so callers must check for it.
     */
    public static ErrorCode fromCode(int errCode) {
        ErrorCode[] errCodes = ErrorCode.values();
        for (ErrorCode enumCode : errCodes)
            if (enumCode.getCode() == errCode)
                return enumCode;
        return null;
    }

}
