/*
 * Holds one string field, Username, named the same as the class.
 */
package com.quadatro.viva.model;

public class Username {

	public String Username;
}
