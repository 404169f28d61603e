package app.auth;

import authentication.AuthScheme;

/**
 * Abstract authentication scheme class that lays foundation for all
 * specific {@link AuthScheme} implementations.
 */
public abstract class AbstractAuthScheme implements AuthScheme {

}
