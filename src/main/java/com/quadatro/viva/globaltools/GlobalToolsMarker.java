/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.quadatro.viva.globaltools;

public abstract class GlobalToolsMarker {
}
