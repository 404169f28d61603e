/*
 * Acts as both provider and factory while declaring no fields or methods of its own.
 */
package app.auth;

import authentication.AuthSchemeFactory;
import authentication.AuthSchemeProvider;

public class DefaultOptions implements AuthSchemeProvider, AuthSchemeFactory {

}
