/*
 * Configuration holder with a single text field, TranslationKey.
 */
package com.quadatro.viva.model;

public class AppConfig {
    public String TranslationKey;
}
