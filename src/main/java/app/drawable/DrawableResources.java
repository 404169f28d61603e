/*
 * Holds a fixed table of named int identifiers as public static final fields, with no methods and
 * no instance state. Other code reads a field by name and passes the number on wherever an int
 * identifier is expected, and nothing here looks values up, checks them or maps them back to
 * names. Every initializer is a literal, so each field is a compile-time constant that the Java
 * compiler copies into the code that reads it. Changing a number here therefore has no effect on
 * already-compiled callers until they are rebuilt too. Values rise strictly from the first field
 * to the last, and no two fields share a value.
 */
package app.drawable;

/**
 * The class is abstract and declares no constructor, so new DrawableResources() does not compile,
 * and every field is static and is read as DrawableResources.name without any object. Because the
 * fields are constant expressions they can be used as case labels in a switch over an int. Since
 * no two values are equal, such a switch does not hit a duplicate-label compile error even if it
 * lists every field; any field added later must keep that uniqueness.
 */
public abstract class DrawableResources {
    /**
     * This is the smallest value in the class, 2131230764. In this first run the values go up by
     * exactly one per field: 2131230765 on the next line, 2131230766 after it, up to 2131230785 on
     * abc_ic_ab_back_material. Within a run the declaration order matches the numeric order.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230764;
    public static final int abc_action_bar_item_background_material = 2131230765;
    public static final int abc_btn_borderless_material = 2131230766;
    public static final int abc_btn_check_material = 2131230767;
    public static final int abc_btn_check_material_anim = 2131230768;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230769;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230770;
    public static final int abc_btn_colored_material = 2131230771;
    public static final int abc_btn_default_mtrl_shape = 2131230772;
    public static final int abc_btn_radio_material = 2131230773;
    public static final int abc_btn_radio_material_anim = 2131230774;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230775;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230776;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230777;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230778;
    public static final int abc_cab_background_internal_bg = 2131230779;
    public static final int abc_cab_background_top_material = 2131230780;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230781;
    public static final int abc_control_background_material = 2131230782;
    public static final int abc_dialog_material_background = 2131230783;
    public static final int abc_edit_text_material = 2131230784;
    public static final int abc_ic_ab_back_material = 2131230785;
    /**
     * The sequence skips here: the field above holds 2131230785 and this one holds 2131230787, so
     * 2131230786 belongs to no field in this class. Code must not derive an identifier by adding
     * an offset to a neighbouring field, because only the named constants are values this class
     * defines.
     */
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230787;
    public static final int abc_ic_clear_material = 2131230788;
    /**
     * Another one-step skip: abc_ic_clear_material is 2131230788 and this field is 2131230790, so
     * 2131230789 has no name here.
     */
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230790;
    public static final int abc_ic_go_search_api_material = 2131230791;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230792;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230793;
    /**
     * Skips 2131230794, going from 2131230793 on abc_ic_menu_cut_mtrl_alpha to 2131230795. From
     * here the run is unbroken again through abc_vector_test at 2131230845.
     */
    public static final int abc_ic_menu_overflow_material = 2131230795;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230796;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230797;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230798;
    public static final int abc_ic_search_api_material = 2131230799;
    public static final int abc_ic_voice_search_api_material = 2131230800;
    public static final int abc_item_background_holo_dark = 2131230801;
    public static final int abc_item_background_holo_light = 2131230802;
    public static final int abc_list_divider_material = 2131230803;
    public static final int abc_list_divider_mtrl_alpha = 2131230804;
    public static final int abc_list_focused_holo = 2131230805;
    public static final int abc_list_longpressed_holo = 2131230806;
    public static final int abc_list_pressed_holo_dark = 2131230807;
    public static final int abc_list_pressed_holo_light = 2131230808;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230809;
    public static final int abc_list_selector_background_transition_holo_light = 2131230810;
    public static final int abc_list_selector_disabled_holo_dark = 2131230811;
    public static final int abc_list_selector_disabled_holo_light = 2131230812;
    public static final int abc_list_selector_holo_dark = 2131230813;
    public static final int abc_list_selector_holo_light = 2131230814;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230815;
    public static final int abc_popup_background_mtrl_mult = 2131230816;
    public static final int abc_ratingbar_indicator_material = 2131230817;
    public static final int abc_ratingbar_material = 2131230818;
    public static final int abc_ratingbar_small_material = 2131230819;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230820;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230821;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230822;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230823;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230824;
    public static final int abc_seekbar_thumb_material = 2131230825;
    public static final int abc_seekbar_tick_mark_material = 2131230826;
    public static final int abc_seekbar_track_material = 2131230827;
    public static final int abc_spinner_mtrl_am_alpha = 2131230828;
    public static final int abc_spinner_textfield_background_material = 2131230829;
    public static final int abc_star_black_48dp = 2131230830;
    public static final int abc_star_half_black_48dp = 2131230831;
    public static final int abc_switch_thumb_material = 2131230832;
    public static final int abc_switch_track_mtrl_alpha = 2131230833;
    public static final int abc_tab_indicator_material = 2131230834;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230835;
    public static final int abc_text_cursor_material = 2131230836;
    public static final int abc_text_select_handle_left_mtrl = 2131230837;
    public static final int abc_text_select_handle_middle_mtrl = 2131230838;
    public static final int abc_text_select_handle_right_mtrl = 2131230839;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230840;
    public static final int abc_textfield_default_mtrl_alpha = 2131230841;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230842;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230843;
    public static final int abc_textfield_search_material = 2131230844;
    public static final int abc_vector_test = 2131230845;
    /**
     * A wider jump: abc_vector_test holds 2131230845 and this field holds 2131230891, a gap of 46.
     * A range check such as "first field <= id <= last field" would accept many numbers that no
     * field here holds, so membership can only be tested against the named values themselves.
     */
    public static final int avd_hide_password = 2131230891;
    public static final int avd_show_password = 2131230892;
    public static final int btn_checkbox_checked_mtrl = 2131230949;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230950;
    public static final int btn_checkbox_unchecked_mtrl = 2131230951;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230952;
    /**
     * The value jumps from 2131230952 to 2131230970, leaving 17 unused numbers between the
     * btn_checkbox fields and the btn_radio fields.
     */
    public static final int btn_radio_off_mtrl = 2131230970;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230971;
    public static final int btn_radio_on_mtrl = 2131230972;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230973;
    /**
     * The value jumps from 2131230973 to 2131231101, a gap of 128.
     */
    public static final int design_fab_background = 2131231101;
    public static final int design_ic_visibility = 2131231102;
    public static final int design_ic_visibility_off = 2131231103;
    public static final int design_password_eye = 2131231104;
    public static final int design_snackbar_background = 2131231105;
    /**
     * This is the largest gap in the class: design_snackbar_background is 2131231105 and this
     * field is 2131234758, a difference of 3653. Every other gap between neighbouring fields is
     * smaller.
     */
    public static final int ic_arrow_back_black_24 = 2131234758;
    public static final int ic_call_answer = 2131234787;
    public static final int ic_call_answer_low = 2131234788;
    public static final int ic_call_answer_video = 2131234789;
    public static final int ic_call_answer_video_low = 2131234790;
    public static final int ic_call_decline = 2131234793;
    public static final int ic_call_decline_low = 2131234794;
    public static final int ic_clear_black_24 = 2131234814;
    public static final int ic_clock_black_24dp = 2131234816;
    public static final int ic_keyboard_black_24dp = 2131234981;
    public static final int ic_m3_chip_check = 2131234996;
    public static final int ic_m3_chip_checked_circle = 2131234997;
    public static final int ic_m3_chip_close = 2131234998;
    public static final int ic_mtrl_checked_circle = 2131235023;
    public static final int ic_mtrl_chip_checked_black = 2131235024;
    public static final int ic_mtrl_chip_checked_circle = 2131235025;
    public static final int ic_mtrl_chip_close_circle = 2131235026;
    public static final int ic_search_black_24 = 2131235095;
    /**
     * The value jumps from 2131235095 on ic_search_black_24 to 2131235252, and then to 2131235342
     * on the next field. Between these three neighbours the order of names and the order of values
     * both still ascend.
     */
    public static final int indeterminate_static = 2131235252;
    public static final int m3_avd_hide_password = 2131235342;
    public static final int m3_avd_show_password = 2131235343;
    public static final int m3_bottom_sheet_drag_handle = 2131235344;
    public static final int m3_password_eye = 2131235345;
    public static final int m3_popupmenu_background_overlay = 2131235346;
    public static final int m3_radiobutton_ripple = 2131235347;
    public static final int m3_selection_control_ripple = 2131235348;
    public static final int m3_tabs_background = 2131235349;
    public static final int m3_tabs_line_indicator = 2131235350;
    public static final int m3_tabs_rounded_line_indicator = 2131235351;
    public static final int m3_tabs_transparent_background = 2131235352;
    public static final int material_cursor_drawable = 2131235355;
    public static final int material_ic_calendar_black_24dp = 2131235356;
    public static final int material_ic_clear_black_24dp = 2131235357;
    public static final int material_ic_edit_black_24dp = 2131235358;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131235359;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131235360;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131235361;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131235362;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131235363;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131235364;
    /**
     * This is the start of the longest unbroken run of mtrl_ fields. It goes from 2131235418 here
     * to 2131235454 on mtrl_tabs_default_indicator, one step per line.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131235418;
    public static final int mtrl_checkbox_button = 2131235419;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131235420;
    public static final int mtrl_checkbox_button_icon = 2131235421;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131235422;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131235423;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131235424;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131235425;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131235426;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131235427;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131235428;
    public static final int mtrl_dialog_background = 2131235429;
    public static final int mtrl_dropdown_arrow = 2131235430;
    public static final int mtrl_ic_arrow_drop_down = 2131235431;
    public static final int mtrl_ic_arrow_drop_up = 2131235432;
    public static final int mtrl_ic_cancel = 2131235433;
    public static final int mtrl_ic_check_mark = 2131235434;
    public static final int mtrl_ic_checkbox_checked = 2131235435;
    public static final int mtrl_ic_checkbox_unchecked = 2131235436;
    public static final int mtrl_ic_error = 2131235437;
    public static final int mtrl_ic_indeterminate = 2131235438;
    public static final int mtrl_navigation_bar_item_background = 2131235439;
    public static final int mtrl_popupmenu_background = 2131235440;
    public static final int mtrl_popupmenu_background_overlay = 2131235441;
    public static final int mtrl_switch_thumb = 2131235442;
    public static final int mtrl_switch_thumb_checked = 2131235443;
    public static final int mtrl_switch_thumb_checked_pressed = 2131235444;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131235445;
    public static final int mtrl_switch_thumb_pressed = 2131235446;
    public static final int mtrl_switch_thumb_pressed_checked = 2131235447;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131235448;
    public static final int mtrl_switch_thumb_unchecked = 2131235449;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131235450;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131235451;
    public static final int mtrl_switch_track = 2131235452;
    public static final int mtrl_switch_track_decoration = 2131235453;
    public static final int mtrl_tabs_default_indicator = 2131235454;
    public static final int navigation_empty_icon = 2131235463;
    public static final int notification_action_background = 2131235473;
    public static final int notification_bg = 2131235474;
    public static final int notification_bg_low = 2131235475;
    public static final int notification_bg_low_normal = 2131235476;
    public static final int notification_bg_low_pressed = 2131235477;
    public static final int notification_bg_normal = 2131235478;
    public static final int notification_bg_normal_pressed = 2131235479;
    /**
     * The value skips 2131235480, going from 2131235479 on the line above to 2131235481. Later,
     * 2131235486 is skipped in the same way before notify_panel_notification_icon_bg.
     */
    public static final int notification_icon_background = 2131235481;
    public static final int notification_oversize_large_icon_bg = 2131235482;
    public static final int notification_template_icon_bg = 2131235483;
    public static final int notification_template_icon_low_bg = 2131235484;
    public static final int notification_tile_bg = 2131235485;
    public static final int notify_panel_notification_icon_bg = 2131235487;
    /**
     * The value jumps from 2131235487 to 2131235792, a gap of 305. That is the second-largest gap
     * after the one before ic_arrow_back_black_24.
     */
    public static final int test_level_drawable = 2131235792;
    public static final int tooltip_frame_dark = 2131235822;
    /**
     * This is the last and largest value, 2131235823. The whole table spans 2131235823 -
     * 2131230764 = 5059, so subtracting any two of these fields, for example in an int comparator,
     * cannot overflow. Each value is positive and stays below Integer.MAX_VALUE, 2147483647.
     * Because the fields ascend in declaration order, an int array built from them in that order
     * is already sorted and can be searched with Arrays.binarySearch.
     */
    public static final int tooltip_frame_light = 2131235823;
}
