package com.quadatro.viva.globaltools;

/**
 * An ErrorHolder ("code:detail") under the name the basket screen uses.
 */
public class ResponseStatus extends ErrorHolder {
}
