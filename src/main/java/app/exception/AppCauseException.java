/*
 * Checked exception with a message and an optional cause; callers must catch or declare it.
 */
package app.exception;

public class AppCauseException
    extends Exception {
    // PUBLIC ------------------------------------------------------------------------------------------------------------------------------------

    public AppCauseException(
        final String message
    ) {
        super(message);
    }

    public AppCauseException(
        final String message,
        final Throwable cause
    ) {
        // Keeps the cause so getCause and stack traces show the original failure.
        super(message, cause);
    }

}
