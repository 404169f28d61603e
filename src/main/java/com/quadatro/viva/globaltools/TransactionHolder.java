package com.quadatro.viva.globaltools;

/**
 * A TextSetting under the name the socket and contact code use for a reply or a field of it.
 */
public class TransactionHolder extends TextSetting {

	/**
	 * The PIN field is kept as the text.
	 */
	public String getPin() {
		return getText();
	}

	/**
	 * The frame as read from the socket, before it is decoded.
	 */
	public String getRaw() {
		return getText();
	}
}
