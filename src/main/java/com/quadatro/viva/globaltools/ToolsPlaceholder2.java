/*
 * Empty abstract class; it defines no fields or methods.
 */
package com.quadatro.viva.globaltools;

public abstract class ToolsPlaceholder2 {
}
