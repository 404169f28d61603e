/*
 * One fixed integer id for the user settings preferences resource.
 */
package app.cache;

public abstract class PrefIds {

	public static final int preferences_user_settings = 2132213776;

}
