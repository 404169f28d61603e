/*
 * Checked exception with a message and, optionally, an underlying throwable; callers must catch or
 * declare it.
 */
package app.exception;

public class AppException
    extends Exception {
    // PUBLIC ------------------------------------------------------------------------------------------------------------------------------------

    public AppException(
        final String message
    ) {
        super(message);
    }

    public AppException(
        final String message,
        final Throwable throwable
    ) {
        // The throwable becomes the cause reported by getCause and in stack traces.
        super(message, throwable);
    }

}
