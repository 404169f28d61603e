/*
 * Converts strings to and from an encoded form. Encoding passes the string's bytes in a named
 * charset to Encoder.bytesToString, and decoding reverses this through Encoder.toBytes and the
 * charset. The Utf8 helpers fix the charset to UTF-8.
 */
package com.quadatro.viva.globaltools;

import java.nio.charset.StandardCharsets;

import logging.Logger;

public abstract class StringCodec {

	public static String encodeString(String value, String charsetName) {
		// Null, empty or whitespace-only input gives an empty string.
		if (value == null || value.trim().isEmpty()) {
			return "";
		}
		try {
			value = Encoder.bytesToString(value.getBytes(charsetName));
		} catch (Exception ex) {
			// On failure, for example an unknown charset name, the error is logged and the input
			// is returned unchanged.
			Logger.error(ex, "An exception occurred");
		}
		return value;

	}

	public static String decodeString(String value, String charsetName) {
		if (value == null || value.trim().isEmpty()) {
			return "";
		}
		try {
			byte[] bytes= Encoder.toBytes(value);
			
			value = new String(bytes,charsetName);
		} catch (Exception ex) {
			Logger.error(ex, "An exception occurred");
		}
		return value;

	}

	public static String decodeUtf8(String value) {
		String charsetName = StandardCharsets.UTF_8.name();
		return StringCodec.decodeString(value, charsetName);
		
	}

	public static String encodeUtf8(String value) {
		String charsetName = StandardCharsets.UTF_8.name();
		return StringCodec.encodeString(value, charsetName);
		
	}

}
