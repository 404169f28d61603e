/*
 * Holds two boolean options that are fixed once constructed and read directly from the public
 * final fields.
 */
package app.auth;

import authentication.AuthSchemeFactory;
import authentication.AuthSchemeProvider;

/**
 * Implementation of authentication options that uses two boolean flags.
 */
public class BooleanOptions implements AuthSchemeProvider, AuthSchemeFactory {

    public final boolean flagOne;
    public final boolean flagTwo;

    public BooleanOptions(final boolean flagOne, final boolean flagTwo) {
        super();
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }
    /**
     * Defaults both flags to true by delegating to the two-argument constructor.
     */
    public BooleanOptions() {
        this(true, true);
    }

}
