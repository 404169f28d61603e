/*
 * Seven fixed integer ids for menu resources, held as compile-time constants.
 */
package app.cache;

public abstract class MenuIds {

	public static final int history_menu = 2131689481;

	public static final int main_menu = 2131689484;

	public static final int products_menu = 2131689488;

	public static final int providers_menu = 2131689489;

	public static final int search_menu = 2131689490;

	public static final int services_menu = 2131689493;

	public static final int ticket_menu = 2131689495;

}
