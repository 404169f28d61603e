/*
 * Holds int identifiers as static final fields, with no methods or instance state. Most fields get
 * their value in the declaration. Nine are blank finals that get theirs in the static initializer
 * at the end. Declaration order is also alphabetical, and in that order the values strictly rise,
 * the static-block ones included, so no two fields share a number.
 */
package app.resources3;

/**
 * Declared abstract so it cannot be created with new; its fields are read through the class name.
 */
public abstract class ResourceIds {
    /**
     * Holds an int like every other field here, not text. It comes first because capital letters
     * sort before lowercase ones, and it holds the smallest value.
     */
    public static final int MAPS_API_KEY = 2131951664;

    /**
     * From here through abc_toolbar_collapse_description the values run without gaps, 2131951738
     * to 2131951764, which is 27 fields. Elsewhere there are gaps, such as 2131951765 to
     * 2131951767 before accept, so no ID may be derived from a neighbour by adding an offset.
     */
    public static final int abc_action_bar_home_description = 2131951738;

    public static final int abc_action_bar_up_description = 2131951739;

    public static final int abc_action_menu_overflow_description = 2131951740;

    public static final int abc_action_mode_done = 2131951741;

    public static final int abc_activity_chooser_view_see_all = 2131951742;

    public static final int abc_activitychooserview_choose_application = 2131951743;

    public static final int abc_capital_off = 2131951744;

    public static final int abc_capital_on = 2131951745;

    public static final int abc_menu_alt_shortcut_label = 2131951746;

    public static final int abc_menu_ctrl_shortcut_label = 2131951747;

    public static final int abc_menu_delete_shortcut_label = 2131951748;

    public static final int abc_menu_enter_shortcut_label = 2131951749;

    public static final int abc_menu_function_shortcut_label = 2131951750;

    public static final int abc_menu_meta_shortcut_label = 2131951751;

    public static final int abc_menu_shift_shortcut_label = 2131951752;

    public static final int abc_menu_space_shortcut_label = 2131951753;

    public static final int abc_menu_sym_shortcut_label = 2131951754;

    public static final int abc_prepend_shortcut_label = 2131951755;

    public static final int abc_search_hint = 2131951756;

    public static final int abc_searchview_description_clear = 2131951757;

    public static final int abc_searchview_description_query = 2131951758;

    public static final int abc_searchview_description_search = 2131951759;

    public static final int abc_searchview_description_submit = 2131951760;

    public static final int abc_searchview_description_voice = 2131951761;

    public static final int abc_shareactionprovider_share_with = 2131951762;

    public static final int abc_shareactionprovider_share_with_application = 2131951763;

    public static final int abc_toolbar_collapse_description = 2131951764;

    /**
     * Fields with a constant initializer, like this one, are constant variables under Java rules,
     * so they may serve as switch case labels or annotation element values. The blank finals, such
     * as an_error_has_occurred, may not.
     */
    public static final int accept = 2131951768;

    public static final int accepted_passengers = 2131951772;

    /**
     * Blank final with no initializer; it gets 2131951855 in the last assignment of the static
     * block. Java requires exactly one such assignment, so removing or repeating it is a compile
     * error. The value lies between accepted_passengers and appbar_scrolling_view_behavior,
     * keeping the rising order.
     */
    public static final int an_error_has_occurred;

    public static final int appbar_scrolling_view_behavior = 2131951859;

    public static final int as_driver = 2131951862;

    public static final int as_passenger = 2131951863;

    public static final int bottom_sheet_behavior = 2131951924;

    public static final int bottomsheet_action_expand_halfway = 2131951927;

    public static final int brand_color_model_etc = 2131951933;

    public static final int car_info = 2131952057;

    public static final int character_counter_content_description = 2131952069;

    public static final int character_counter_overflowed_content_description = 2131952070;

    public static final int character_counter_pattern = 2131952071;

    public static final int clear_text_end_icon_content_description = 2131952095;

    /**
     * The fifteen common_google_play_services fields take consecutive values from 2131952100 to
     * 2131952114. The three common_ fields after them continue the run to 2131952117.
     */
    public static final int common_google_play_services_enable_button = 2131952100;

    public static final int common_google_play_services_enable_text = 2131952101;

    public static final int common_google_play_services_enable_title = 2131952102;

    public static final int common_google_play_services_install_button = 2131952103;

    public static final int common_google_play_services_install_text = 2131952104;

    public static final int common_google_play_services_install_title = 2131952105;

    public static final int common_google_play_services_notification_channel_name = 2131952106;

    public static final int common_google_play_services_notification_ticker = 2131952107;

    public static final int common_google_play_services_unknown_issue = 2131952108;

    public static final int common_google_play_services_unsupported_text = 2131952109;

    public static final int common_google_play_services_update_button = 2131952110;

    public static final int common_google_play_services_update_text = 2131952111;

    public static final int common_google_play_services_update_title = 2131952112;

    public static final int common_google_play_services_updating_text = 2131952113;

    public static final int common_google_play_services_wear_update_text = 2131952114;

    public static final int common_open_on_phone = 2131952115;

    public static final int common_signin_button_text = 2131952116;

    public static final int common_signin_button_text_long = 2131952117;

    public static final int description = 2131952195;

    public static final int empty_seats = 2131952260;

    public static final int error_icon_content_description = 2131952440;

    /**
     * Blank final, assigned 2131952465 first in the static block. That value fits between
     * error_icon_content_description at 2131952440 and exposed_dropdown_menu_content_description
     * at 2131952523.
     */
    public static final int exception_not_found;

    public static final int exposed_dropdown_menu_content_description = 2131952523;

    public static final int fab_transformation_scrim_behavior = 2131952525;

    public static final int fab_transformation_sheet_behavior = 2131952526;

    public static final int hide_bottom_view_on_scroll_behavior = 2131952650;

    public static final int icon_content_description = 2131952666;

    public static final int item_view_role_description = 2131952686;

    public static final int license_plate_not_public = 2131952707;

    /**
     * Blank final; its static-block value 2131952718 lies between license_plate_not_public and the
     * m3_ fields.
     */
    public static final int location_permission_denied;

    /**
     * The fifteen m3_ fields run consecutively from 2131952725 to 2131952739.
     */
    public static final int m3_ref_typeface_brand_medium = 2131952725;

    public static final int m3_ref_typeface_brand_regular = 2131952726;

    public static final int m3_ref_typeface_plain_medium = 2131952727;

    public static final int m3_ref_typeface_plain_regular = 2131952728;

    public static final int m3_sys_motion_easing_emphasized = 2131952729;

    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131952730;

    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131952731;

    public static final int m3_sys_motion_easing_emphasized_path_data = 2131952732;

    public static final int m3_sys_motion_easing_legacy = 2131952733;

    public static final int m3_sys_motion_easing_legacy_accelerate = 2131952734;

    public static final int m3_sys_motion_easing_legacy_decelerate = 2131952735;

    public static final int m3_sys_motion_easing_linear = 2131952736;

    public static final int m3_sys_motion_easing_standard = 2131952737;

    public static final int m3_sys_motion_easing_standard_accelerate = 2131952738;

    public static final int m3_sys_motion_easing_standard_decelerate = 2131952739;

    /**
     * The material_ values have gaps: for example, no field here holds 2131952751 or 2131952763.
     */
    public static final int material_clock_display_divider = 2131952749;

    public static final int material_clock_toggle_content_description = 2131952750;

    public static final int material_hour_selection = 2131952752;

    public static final int material_hour_suffix = 2131952753;

    public static final int material_minute_selection = 2131952754;

    public static final int material_minute_suffix = 2131952755;

    public static final int material_motion_easing_accelerated = 2131952756;

    public static final int material_motion_easing_decelerated = 2131952757;

    public static final int material_motion_easing_emphasized = 2131952758;

    public static final int material_motion_easing_linear = 2131952759;

    public static final int material_motion_easing_standard = 2131952760;

    public static final int material_slider_range_end = 2131952761;

    public static final int material_slider_range_start = 2131952762;

    public static final int material_timepicker_am = 2131952764;

    public static final int material_timepicker_clock_mode_description = 2131952765;

    public static final int material_timepicker_hour = 2131952766;

    public static final int material_timepicker_minute = 2131952767;

    public static final int material_timepicker_pm = 2131952768;

    public static final int material_timepicker_select_time = 2131952769;

    public static final int material_timepicker_text_input_mode_description = 2131952770;

    public static final int message = 2131952883;

    public static final int mtrl_badge_numberless_content_description = 2131953393;

    public static final int mtrl_chip_close_icon_content_description = 2131953405;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131953406;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131953407;

    /**
     * Within the mtrl_picker_ run, values skip numbers such as 2131953410 and 2131953412. Sorting
     * by value still matches sorting by name, but a field's position does not give its value.
     */
    public static final int mtrl_picker_a11y_next_month = 2131953408;

    public static final int mtrl_picker_a11y_prev_month = 2131953409;

    public static final int mtrl_picker_announce_current_selection = 2131953411;

    public static final int mtrl_picker_cancel = 2131953413;

    public static final int mtrl_picker_confirm = 2131953414;

    public static final int mtrl_picker_date_header_selected = 2131953415;

    public static final int mtrl_picker_date_header_title = 2131953416;

    public static final int mtrl_picker_date_header_unselected = 2131953417;

    public static final int mtrl_picker_day_of_week_column_header = 2131953418;

    public static final int mtrl_picker_invalid_format = 2131953420;

    public static final int mtrl_picker_invalid_format_example = 2131953421;

    public static final int mtrl_picker_invalid_format_use = 2131953422;

    public static final int mtrl_picker_invalid_range = 2131953423;

    public static final int mtrl_picker_navigate_to_year_description = 2131953425;

    public static final int mtrl_picker_out_of_range = 2131953426;

    public static final int mtrl_picker_range_header_only_end_selected = 2131953427;

    public static final int mtrl_picker_range_header_only_start_selected = 2131953428;

    public static final int mtrl_picker_range_header_selected = 2131953429;

    public static final int mtrl_picker_range_header_title = 2131953430;

    public static final int mtrl_picker_range_header_unselected = 2131953431;

    public static final int mtrl_picker_save = 2131953432;

    public static final int mtrl_picker_text_input_date_hint = 2131953434;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131953435;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131953436;

    public static final int mtrl_picker_text_input_day_abbr = 2131953437;

    public static final int mtrl_picker_text_input_month_abbr = 2131953438;

    public static final int mtrl_picker_text_input_year_abbr = 2131953439;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131953441;

    public static final int mtrl_picker_toggle_to_day_selection = 2131953442;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131953443;

    public static final int mtrl_picker_toggle_to_year_selection = 2131953444;

    public static final int mtrl_timepicker_confirm = 2131953454;

    /**
     * Blank final, set to 2131953522 in the static block. Because it is not a constant variable,
     * it cannot be used as a switch case label.
     */
    public static final int ok;

    public static final int password_toggle_content_description = 2131953545;

    public static final int path_password_eye = 2131953546;

    public static final int path_password_eye_mask_strike_through = 2131953547;

    public static final int path_password_eye_mask_visible = 2131953548;

    public static final int path_password_strike_through = 2131953549;

    /**
     * This field and the next four are blank finals. Their static-block values 2131953599,
     * 2131953600, 2131953653, 2131953655 and 2131953694 keep the rising order up to request_s at
     * 2131953763.
     */
    public static final int permission_rationale_location;

    public static final int permission_required_toast;

    public static final int please_check_your_internet_connection;

    public static final int please_try_again_later;

    public static final int processing;

    public static final int request_s = 2131953763;

    public static final int requests = 2131953764;

    public static final int save_car = 2131953860;

    public static final int search_menu_title = 2131953868;

    public static final int status_bar_notification_info_overflow = 2131954038;

    public static final int trip_info = 2131954600;

    public static final int view = 2131954657;

    /**
     * The last and largest value in the class. A field added after it in name order needs a value
     * above 2131954673 to keep values rising with names.
     */
    public static final int viva_car_pooling = 2131954673;

    static {
        // Assigns the nine blank finals declared above, in a different order from their
        // declarations. That is allowed because nothing reads them inside this block.
        exception_not_found = 2131952465;

        location_permission_denied = 2131952718;

        ok = 2131953522;

        permission_rationale_location = 2131953599;

        permission_required_toast = 2131953600;

        please_check_your_internet_connection = 2131953653;

        please_try_again_later = 2131953655;

        processing = 2131953694;

        // The last assignment here, though it is for the earliest-declared of the nine. Like the
        // rest of the block, it runs once, when the class is first initialized.
        an_error_has_occurred = 2131951855;

    }
}
