/*
 * Holds int constants for string resources as hexadecimal literals. One blank final, check_icon,
 * is assigned in a static block, so it is read at run time rather than copied into callers at
 * compile time.
 */
package app.resources;

/**
 * Abstract with only static fields, acting as a namespace that is never instantiated.
 */
public abstract class StringIds {

    /**
     * The abc_ entries run consecutively from 0x7f13007a to 0x7f130094, one value per entry in
     * name order.
     */
    public static final int abc_action_bar_home_description = 0x7f13007a;
    public static final int abc_action_bar_up_description = 0x7f13007b;
    public static final int abc_action_menu_overflow_description = 0x7f13007c;
    public static final int abc_action_mode_done = 0x7f13007d;
    public static final int abc_activity_chooser_view_see_all = 0x7f13007e;
    public static final int abc_activitychooserview_choose_application = 0x7f13007f;
    public static final int abc_capital_off = 0x7f130080;
    public static final int abc_capital_on = 0x7f130081;
    public static final int abc_menu_alt_shortcut_label = 0x7f130082;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f130083;
    public static final int abc_menu_delete_shortcut_label = 0x7f130084;
    public static final int abc_menu_enter_shortcut_label = 0x7f130085;
    public static final int abc_menu_function_shortcut_label = 0x7f130086;
    public static final int abc_menu_meta_shortcut_label = 0x7f130087;
    public static final int abc_menu_shift_shortcut_label = 0x7f130088;
    public static final int abc_menu_space_shortcut_label = 0x7f130089;
    public static final int abc_menu_sym_shortcut_label = 0x7f13008a;
    public static final int abc_prepend_shortcut_label = 0x7f13008b;
    public static final int abc_search_hint = 0x7f13008c;
    public static final int abc_searchview_description_clear = 0x7f13008d;
    public static final int abc_searchview_description_query = 0x7f13008e;
    public static final int abc_searchview_description_search = 0x7f13008f;
    public static final int abc_searchview_description_submit = 0x7f130090;
    public static final int abc_searchview_description_voice = 0x7f130091;
    public static final int abc_shareactionprovider_share_with = 0x7f130092;
    public static final int abc_shareactionprovider_share_with_application = 0x7f130093;
    public static final int abc_toolbar_collapse_description = 0x7f130094;
    public static final int app_name = 0x7f1300f2;
    public static final int search_menu_title = 0x7f1308cc;
    public static final int status_bar_notification_info_overflow = 0x7f130976;

    // assigned in the static block below, so this is not a compile-time constant
    public static final int check_icon;

    static {
        // The only assignment check_icon may receive. Since it is not a constant expression, it
        // cannot serve as a switch case label, and reading it triggers this class's
        // initialization.
        check_icon = 0x7f1301d2;
    }
}
