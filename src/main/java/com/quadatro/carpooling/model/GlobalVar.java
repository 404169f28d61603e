/*
 * Process-wide static fields, starting at zero and empty strings, that any class can read or
 * overwrite.
 */
package com.quadatro.carpooling.model;

public class GlobalVar {
	
	public static long accountId = 0;
	public static String firstName = "", lastName = "", mobileNumber = "";
}
