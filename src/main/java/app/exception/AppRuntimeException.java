/*
 * Unchecked exception carrying only a message, so methods may throw it without declaring it and it
 * holds no cause.
 */
package app.exception;

public class AppRuntimeException
    extends RuntimeException {
    // PUBLIC ------------------------------------------------------------------------------------------------------------------------------------

    public AppRuntimeException(
        final String message
    ) {
        super(message);
    }

}
