/*
 * Holds a single numeric Value as a double, with no logic.
 */
package com.quadatro.viva.model;

public class Rate {
	public double Value;

}
