package app.auth;

import java.nio.charset.Charset;

import http.Charsets;

/**
 * Basic authentication scheme.
 */
public class BasicAuthScheme extends CharsetAuthScheme {

    /** Whether basic authorization has been processed. */
    public boolean complete;

    public BasicAuthScheme(final Charset charset) {
        super(charset);
        // Starts false and no method here sets it, so only outside code writing the public field
        // changes isComplete.
        this.complete = false;
    }

    /**
     * Charsets.DEFAULT is also what the base class substitutes for a null charset.
     */
    public BasicAuthScheme() {
        this(Charsets.DEFAULT);
    }

    /**
     * Returns textual designation of the basic authentication scheme.
     *
     * @return <code>basic</code>
     */
    @Override
    public String getSchemeName() {
        return "basic";
    }
    
    /**
     * Returns {@code false}. Basic authentication scheme is request based.
     *
     * @return {@code false}.
     */
    @Override
    public boolean isConnectionBased() {
        return false;
    }
    
    /**
     * Tests if the Basic authentication process has been completed.
     *
     * @return {@code true} if Basic authorization has been processed,
     *   {@code false} otherwise.
     */
    @Override
    public boolean isComplete() {
        return this.complete;
    }
    
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Prints e.g. "BASIC [complete=false]", while getSchemeName returns lowercase "basic".
        builder.append("BASIC [complete=")
            .append(complete)
            .append("]");
        return builder.toString();
    }
    
}
