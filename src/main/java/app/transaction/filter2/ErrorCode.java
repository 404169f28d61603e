/*
 * Maps numeric error codes to named constants: fromCode scans every constant and returns the first
 * whose code matches, or null for an unknown number, and isKnownCode reports whether that lookup
 * found one.
 */
package app.transaction.filter2;

public enum ErrorCode
{
    ERR_SOFTWARE_VERSION_OUTDATED( 182 ),

    ERR_UNAUTHORIZED(401);

    public final int code;

    ErrorCode(int code)
    {
        this.code = code;
    }

    public static ErrorCode[] all()
    {
        return new ErrorCode[]{
            ERR_SOFTWARE_VERSION_OUTDATED,
            ERR_UNAUTHORIZED,
        };
    }

    public static ErrorCode fromCode(int code)
    {
        for (ErrorCode error : values())
        {
            if (error.getCode() == code)
            {
                return error;
            }
        }
        return null;
    }

    public static boolean isKnownCode(int code)
    {
        return fromCode(code) != null;
    }

    public int getCode()
    {
        return code;
    }
}
