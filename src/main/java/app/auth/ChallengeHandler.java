/*
 * Tracks the authentication state after a response. processResponse first consults the credentials
 * provider, then switches on the AuthState: SUCCESS is left unchanged, and any state other than
 * CHALLENGED, HANDSHAKE or SUCCESS is reset to UNCHALLENGED.
 */
package app.auth;

import authentication.AuthProtocolState;
import authentication.AuthState;
import client.CredentialsProvider;
import config.Config;
import config.ConfigFactory;
import http.HttpRequest;
import http.HttpResponse;
import protocol.HttpContext;

/**
 * Internal class for processing authentication handshake using
 * specific {@link authentication.AuthScheme} implementations.
 */
public class ChallengeHandler {

    public ChallengeHandler(
            final Config config) {
        super();
        if (config == null) {
            ConfigFactory.forClass(getClass());
        }
    }
    public ChallengeHandler() {
        this(null);
    }

    public boolean authenticate(
            final HttpRequest request,
            final HttpResponse response,
            final CredentialsProvider credentialsProvider,
            final AuthState authState,
            final HttpContext context) {
        throw null;
    }

    public boolean processResponse(
            final HttpRequest request,
            final HttpResponse response,
            final CredentialsProvider credentialsProvider,
            final AuthState authState,
            final HttpContext context)  {

        // A response that asks for authentication ends processing here, before the state is
        // examined.
        if (credentialsProvider.isAuthenticationRequested(request, response, context)) {
            throw null;
        }

        switch (authState.getState()) {
        case CHALLENGED:
        case HANDSHAKE:
            throw null;
        case SUCCESS:
            break;
        // Any state not listed above is reset, so after a normal return the state is either
        // SUCCESS or UNCHALLENGED.
        default:
            authState.setState(AuthProtocolState.UNCHALLENGED);
            break;
        }
        // Every normal return reports false, whatever the state was.
        return false;
    }

}
