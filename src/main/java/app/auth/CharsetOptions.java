/*
 * Holds one charset chosen at construction; the no-argument constructor stores null, and nothing
 * here substitutes a default.
 */
package app.auth;

import java.nio.charset.Charset;

import authentication.AuthSchemeFactory;
import authentication.AuthSchemeProvider;

public class CharsetOptions implements AuthSchemeProvider, AuthSchemeFactory {

    public final Charset charset;

    public CharsetOptions(final Charset charset) {
        this.charset = charset;
    }

    public CharsetOptions() {
        this(null);
    }
}
