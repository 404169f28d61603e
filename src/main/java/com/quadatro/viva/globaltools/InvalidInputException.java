package com.quadatro.viva.globaltools;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;

/**
 * Always carries the same localized message, and building one needs the application instance to
 * exist.
 */
public class InvalidInputException extends Exception {
    /**
     * Constructs a new {@code InvalidInputException} that includes the current
     * stack trace.
     */
    public InvalidInputException() {
        super(QuadatroApplication.getInstance().getString(R.string.msg_only_characters_numbers_allowed));
    }

    /**
     * The message is looked up again on each call instead of reusing the one passed to super.
     */
    @Override
    public String getMessage() {
        return QuadatroApplication.getInstance().getString(R.string.msg_only_characters_numbers_allowed);
    }
}
