/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.quadatro.viva.globaltools;

public abstract class GlobalToolBase {

}
