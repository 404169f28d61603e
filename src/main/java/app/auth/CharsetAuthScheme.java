/*
 * Base for schemes that carry a parameter map and a charset; a null charset falls back to
 * Charsets.DEFAULT, and being transient, the charset is skipped by serialization.
 */
package app.auth;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import http.Charsets;

public abstract class CharsetAuthScheme extends AbstractAuthScheme implements Serializable {

    public final Map<String, String> params;
    public transient Charset charset;

    public CharsetAuthScheme(Charset charset) {
        this.params = new HashMap<String, String>();
        this.charset = charset != null ? charset : Charsets.DEFAULT;
    }

}
