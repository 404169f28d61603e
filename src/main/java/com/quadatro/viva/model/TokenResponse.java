/*
 * Public strings and longs for the fields of a token response, including an error description.
 */
package com.quadatro.viva.model;

public class TokenResponse {

	public String access_token, error_description, token, token_type, invalid_grant;
	public long expires_in, expiresIn;
	
}
