/*
 * Holds int constants for indicator settings. Three are set in the static initializer, so unlike
 * the two inline ones they are not compile-time constants and are read at run time.
 */
package app.pager;

public abstract class IndicatorIntegers {
    public static final int default_circle_indicator_centered;
    public static final int default_circle_indicator_snap;
    public static final int default_line_indicator_centered = 2131034118 ;
    public static final int default_title_indicator_selected_bold = 2131034119 ;
    public static final int default_underline_indicator_fades;

    static {
        default_circle_indicator_centered = 2131034116;
        default_circle_indicator_snap = 2131034117;
        default_underline_indicator_fades = 2131034120;
    }
}
