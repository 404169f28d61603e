/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.quadatro.viva;

public abstract class PlaceholderTypeO {
}
