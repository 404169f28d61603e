/*
 * Holds int constants for indicator and notification settings. Three are assigned in the static
 * initializer rather than inline, so they are not compile-time constants: callers read them at run
 * time and cannot use them as switch labels.
 */
package app.pager;

public abstract class IndicatorValues {

    public static final int cancel_button_image_alpha = 2131427333 ;
    public static final int default_circle_indicator_orientation;
    public static final int default_title_indicator_footer_indicator_style = 2131427338 ;
    public static final int default_title_indicator_line_position = 2131427339 ;
    public static final int default_underline_indicator_fade_delay;
    public static final int default_underline_indicator_fade_length;
    public static final int status_bar_notification_info_maxnum = 2131427412 ;

    static {
        default_circle_indicator_orientation = 2131427337;
        default_underline_indicator_fade_delay = 2131427340;
        default_underline_indicator_fade_length = 2131427341;
    }
}
