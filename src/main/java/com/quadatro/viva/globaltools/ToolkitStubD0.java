/*
 * Declares an abstract class with no fields, methods or other members.
 */
package com.quadatro.viva.globaltools;

public abstract class ToolkitStubD0 {
}
