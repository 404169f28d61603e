package com.quadatro.viva.globaltools;

/**
 * An ErrorHolder ("code:detail") under the name the comments screen uses.
 */
public class ResultHolder extends ParsedResult {
}
