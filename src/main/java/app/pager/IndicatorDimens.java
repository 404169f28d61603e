/*
 * Holds named int constants, grouped by prefix into indicator, compat and notification sets. The
 * class is abstract and declares only static fields, so callers read the values statically and the
 * class cannot be instantiated directly. Most fields are assigned in their declarations, and two
 * are assigned in the static initializer instead.
 */
package app.pager;

public abstract class IndicatorDimens {

    /**
     * Fields assigned in the static block are not compile-time constants, so other classes read
     * them at run time after class initialization and cannot use them as switch case labels. The
     * compiler copies the inline-assigned constants into callers.
     */
    public static final int default_circle_indicator_radius;
    public static final int default_circle_indicator_stroke_width;
    public static final int default_line_indicator_gap_width = 2131165325 ;
    public static final int default_line_indicator_line_width = 2131165326 ;
    public static final int default_line_indicator_stroke_width = 2131165327 ;
    public static final int default_title_indicator_clip_padding = 2131165329 ;
    public static final int default_title_indicator_footer_indicator_height = 2131165330 ;
    public static final int default_title_indicator_footer_indicator_underline_padding = 2131165331 ;
    public static final int default_title_indicator_footer_line_height = 2131165332 ;
    public static final int default_title_indicator_footer_padding = 2131165333 ;
    public static final int default_title_indicator_text_size = 2131165334 ;
    public static final int default_title_indicator_title_padding = 2131165335 ;
    public static final int default_title_indicator_top_padding = 2131165336 ;
    /**
     * The extra semicolons after these declarations are empty member declarations and have no
     * effect.
     */
    public static final int compat_button_inset_horizontal_material = 2131165311;;
    public static final int compat_button_inset_vertical_material = 2131165312;;
    public static final int compat_button_padding_horizontal_material = 2131165313;;
    public static final int compat_button_padding_vertical_material = 2131165314;;
    public static final int compat_control_corner_material = 2131165315;;
    public static final int compat_notification_large_icon_max_height = 2131165316;;
    public static final int compat_notification_large_icon_max_width = 2131165317;;
    public static final int notification_action_icon_size = 2131166158;;
    public static final int notification_action_text_size = 2131166159;;
    public static final int notification_big_circle_margin = 2131166160;;
    public static final int notification_content_margin_start = 2131166161;;
    public static final int notification_large_icon_height = 2131166162;;
    public static final int notification_large_icon_width = 2131166163;;
    public static final int notification_main_column_padding_top = 2131166164;;
    public static final int notification_media_narrow_margin = 2131166165;;
    public static final int notification_right_icon_size = 2131166166;;
    public static final int notification_right_side_padding_top = 2131166167;;
    public static final int notification_small_icon_background_padding = 2131166168;;
    public static final int notification_small_icon_size_as_large = 2131166169;;
    public static final int notification_subtext_size = 2131166170;;
    public static final int notification_top_pad = 2131166171;;
    public static final int notification_top_pad_large_text = 2131166172;;

    static {
        default_circle_indicator_radius = 2131165322;
        default_circle_indicator_stroke_width = 2131165323;
    }
}
