/*
 * Token, expiry and confirmation flag. Confirmed is a boxed Boolean, so it can be null as well as
 * true or false.
 */
package com.quadatro.viva.model;

public class TrackingTokenFeedback {
	public long ExpiresIn;
	public String Token;
	public Boolean Confirmed;
}
