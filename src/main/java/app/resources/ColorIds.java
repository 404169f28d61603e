/*
 * Holds int constants for color resources, each a plain hexadecimal literal rather than a
 * reference to a generated resource class, so the values change only when edited here. Most fields
 * are static final with literal initializers. Four are blank finals assigned once in the static
 * block at the end, which makes them static fields read at run time instead of constants copied
 * into callers at compile time. The class is abstract and has no methods.
 */
package app.resources;

/**
 * Abstract with only static fields, so it serves as a namespace and is never instantiated.
 */
public abstract class ColorIds {
   
    /**
     * Values in this group rise from top to bottom. Each _dark and _light pair differs by one,
     * with light being dark plus one, for example 0x7f060046 and 0x7f060047.
     */
    public static final int accent_material_dark = 0x7f060046;
    public static final int accent_material_light = 0x7f060047;
    public static final int background_floating_material_dark = 0x7f060051;
    public static final int background_floating_material_light = 0x7f060052;
    public static final int background_material_dark = 0x7f060053;
    public static final int background_material_light = 0x7f060054;
    public static final int bright_foreground_disabled_material_dark = 0x7f060061;
    public static final int bright_foreground_disabled_material_light = 0x7f060062;
    public static final int bright_foreground_inverse_material_dark = 0x7f060063;
    public static final int bright_foreground_inverse_material_light = 0x7f060064;
    public static final int bright_foreground_material_dark = 0x7f060065;
    public static final int bright_foreground_material_light = 0x7f060066;
    public static final int button_material_dark = 0x7f060067;
    public static final int button_material_light = 0x7f060068;
    public static final int dim_foreground_disabled_material_dark = 0x7f0600e4;
    public static final int dim_foreground_disabled_material_light = 0x7f0600e5;
    public static final int dim_foreground_material_dark = 0x7f0600e6;
    public static final int dim_foreground_material_light = 0x7f0600e7;
    public static final int error_color_material_dark = 0x7f0600f3;
    public static final int error_color_material_light = 0x7f0600f4;
    public static final int foreground_material_dark = 0x7f060108;
    public static final int foreground_material_light = 0x7f060109;
    public static final int highlighted_text_material_dark = 0x7f06013b;
    public static final int highlighted_text_material_light = 0x7f06013c;
    /**
     * The material_grey_ entries follow name order, not shade order: grey_100, grey_300 and
     * grey_50 take the consecutive values 0x7f060367 to 0x7f060369.
     */
    public static final int material_blue_grey_800 = 0x7f060316;
    public static final int material_blue_grey_900 = 0x7f060317;
    public static final int material_blue_grey_950 = 0x7f060318;
    public static final int material_deep_teal_200 = 0x7f06031b;
    public static final int material_deep_teal_500 = 0x7f06031c;
    public static final int material_grey_100 = 0x7f060367;
    public static final int material_grey_300 = 0x7f060368;
    public static final int material_grey_50 = 0x7f060369;
    public static final int material_grey_600 = 0x7f06036a;
    public static final int material_grey_800 = 0x7f06036b;
    public static final int material_grey_850 = 0x7f06036c;
    public static final int material_grey_900 = 0x7f06036d;
    public static final int primary_dark_material_dark = 0x7f06040d;
    public static final int primary_dark_material_light = 0x7f06040e;
    public static final int primary_material_dark = 0x7f06040f;
    public static final int primary_material_light = 0x7f060410;
    public static final int primary_text_default_material_dark = 0x7f060412;
    public static final int primary_text_default_material_light = 0x7f060413;
    public static final int primary_text_disabled_material_dark = 0x7f060414;
    public static final int primary_text_disabled_material_light = 0x7f060415;
    public static final int ripple_material_dark = 0x7f060428;
    public static final int ripple_material_light = 0x7f060429;
    public static final int secondary_text_default_material_dark = 0x7f060435;
    public static final int secondary_text_default_material_light = 0x7f060436;
    public static final int secondary_text_disabled_material_dark = 0x7f060437;
    public static final int secondary_text_disabled_material_light = 0x7f060438;
    public static final int switch_thumb_disabled_material_dark = 0x7f06044d;
    public static final int switch_thumb_disabled_material_light = 0x7f06044e;
    public static final int switch_thumb_material_dark = 0x7f06044f;
    public static final int switch_thumb_material_light = 0x7f060450;
    public static final int switch_thumb_normal_material_dark = 0x7f060451;
    public static final int switch_thumb_normal_material_light = 0x7f060452;
    public static final int tooltip_background_dark = 0x7f06046d;
    public static final int tooltip_background_light = 0x7f06046e;

    // assigned in the static block below, so these are not compile-time constants
    public static final int background_color;
    /**
     * These four are declared without initializers. The compiler requires each to be assigned
     * exactly once in the static initializer, which the block at the end does.
     */
    public static final int background_text_color;
    public static final int foreground_color;
    public static final int foreground_text_color;
    
    /**
     * This group runs from 0x7f06002c to 0x7f060044, below every value in the first group, so the
     * file is not ordered by value overall.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f06002c;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f06002d;
    public static final int abc_btn_colored_borderless_text_material = 0x7f06002e;
    public static final int abc_btn_colored_text_material = 0x7f06002f;
    public static final int abc_color_highlight_material = 0x7f060030;
    public static final int abc_decor_view_status_guard = 0x7f060031;    
    public static final int abc_decor_view_status_guard_light = 0x7f060032;  
    public static final int abc_hint_foreground_material_dark = 0x7f060033;
    public static final int abc_hint_foreground_material_light = 0x7f060034;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f060035;
    public static final int abc_primary_text_disable_only_material_light = 0x7f060036;
    public static final int abc_primary_text_material_dark = 0x7f060037;
    public static final int abc_primary_text_material_light = 0x7f060038;    
    public static final int abc_search_url_text = 0x7f060039;
    public static final int abc_search_url_text_normal = 0x7f06003a;
    public static final int abc_search_url_text_pressed = 0x7f06003b;
    public static final int abc_search_url_text_selected = 0x7f06003c;
    public static final int abc_secondary_text_material_dark = 0x7f06003d;
    public static final int abc_secondary_text_material_light = 0x7f06003e;
    public static final int abc_tint_btn_checkable = 0x7f06003f;
    public static final int abc_tint_default = 0x7f060040;
    public static final int abc_tint_edittext = 0x7f060041;
    public static final int abc_tint_seek_thumb = 0x7f060042;
    public static final int abc_tint_spinner = 0x7f060043;
    public static final int abc_tint_switch_track = 0x7f060044;
    
    /**
     * Two more literal constants, placed between the abc_ group and the notification pair.
     */
    public static final int androidx_core_ripple_material_light = 0x7f06004c;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f06004d;
    
    /**
     * Literal constants like the ones above, so other classes compile their values in directly and
     * need recompiling to see a change made here.
     */
    public static final int notification_action_color_filter = 0x7f0603f9;
    public static final int notification_icon_bg_color = 0x7f0603fa;

    static {
        // Because these four are not constant expressions, they cannot be case labels in a switch
        // and are not inlined into other classes. Readers get the value this block stored when the
        // class was initialized, which happens on first access to one of them.
        background_color = 0x7f06004e;
        background_text_color = 0x7f060055;
        foreground_color = 0x7f060107;
        foreground_text_color = 0x7f06010a;
    }
}
