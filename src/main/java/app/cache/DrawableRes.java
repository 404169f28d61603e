/*
 * Holds a fixed table of named int constants and nothing else: no methods, no instances and no
 * mutable state. Most fields get their value in the declaration, while 24 blank finals get theirs
 * in the static initializer at the end of the class. In declaration order, with each blank final
 * counted where it is declared, the values rise strictly from 2131230764 to 2131235823. So no two
 * fields hold the same number, and a field's position shows where its value falls among the rest.
 */
package app.cache;

/**
 * Every member is static, so fields are read as DrawableRes.name. Reading one of the blank finals
 * from another class first runs this class's initialization, which includes the static block.
 * Reading a field initialized in its declaration does not, because the compiler copies that
 * constant into the reading class.
 */
public abstract class DrawableRes
{
    /**
     * This first run climbs by exactly one per field, from 2131230764 here to 2131230785 at
     * abc_ic_ab_back_material: 22 fields over 22 consecutive values. Fields like these are
     * constant variables, so javac inlines them into each class that uses them. A changed number
     * here reaches a caller only after that caller is recompiled.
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
     * The run resumes at 2131230787, one past the skipped 2131230786, and skips again after
     * 2131230788. Because the values strictly ascend, no field in this class holds 2131230786 or
     * 2131230789.
     */
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230787;
    public static final int abc_ic_clear_material = 2131230788;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230790;
    public static final int abc_ic_go_search_api_material = 2131230791;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230792;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230793;

    /**
     * After abc_ic_menu_cut_mtrl_alpha at 2131230793, this field takes 2131230795. From here to
     * abc_vector_test at 2131230845 the values step by one: 51 fields over 51 values.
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
     * The value jumps from 2131230845 to 2131230868. The small groups that follow each start well
     * above the previous one, and inside a group the values are consecutive, as with
     * avd_hide_password 2131230891 and avd_show_password 2131230892.
     */
    public static final int arrow_right_black = 2131230868;

    public static final int avd_hide_password = 2131230891;
    public static final int avd_show_password = 2131230892;
    /**
     * bg_spinner and bgd_request_payment hold the adjacent values 2131230925 and 2131230926.
     */
    public static final int bg_spinner = 2131230925;
    public static final int bgd_request_payment = 2131230926;

    /**
     * These four take 2131230949 through 2131230952 in declaration order. Each animation field
     * sits in value between the two state fields it is declared between.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230949;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230950;
    public static final int btn_checkbox_unchecked_mtrl = 2131230951;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230952;

    /**
     * Same pattern as the checkbox group: four consecutive values from 2131230970 to 2131230973.
     */
    public static final int btn_radio_off_mtrl = 2131230970;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230971;
    public static final int btn_radio_on_mtrl = 2131230972;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230973;

    /**
     * These two are 46 apart (2131231032 and 2131231078), and the design group that follows starts
     * at 2131231101.
     */
    public static final int ccp_ic_arrow_drop_down = 2131231032;
    public static final int contacts_64px = 2131231078;

    /**
     * Five consecutive values, 2131231101 to 2131231105, one per field in declaration order.
     */
    public static final int design_fab_background = 2131231101;
    public static final int design_ic_visibility = 2131231102;
    public static final int design_ic_visibility_off = 2131231103;
    public static final int design_password_eye = 2131231104;
    public static final int design_snackbar_background = 2131231105;

    /**
     * drw_bord_arc is 2131231116 and drw_shadow_menu is 2131231119. The difference of three means
     * 2131231117 and 2131231118 belong to no field here.
     */
    public static final int drw_bord_arc = 2131231116;

    public static final int drw_shadow_menu = 2131231119;

    /**
     * This is the largest step in the table, 3189, from drw_shadow_menu at 2131231119 to
     * 2131234308. The two fastscroll fields then take 2131234308 and 2131234309.
     */
    public static final int fastscroll__default_bubble = 2131234308;
    public static final int fastscroll__default_handle = 2131234309;

    /**
     * The flag run has no holes. It goes from 2131234320 here to 2131234566 at flag_zimbabwe, a
     * difference of 246, across 247 fields. A flag field's offset in the run is its value minus
     * 2131234320. For example, flag_albania at 2131234322 has offset 2 and is the third field.
     * Adding or removing a field inside the run would break this one-per-step relation.
     */
    public static final int flag_afghanistan = 2131234320;
    public static final int flag_aland = 2131234321;
    public static final int flag_albania = 2131234322;
    public static final int flag_algeria = 2131234323;
    public static final int flag_american_samoa = 2131234324;
    public static final int flag_andorra = 2131234325;
    public static final int flag_angola = 2131234326;
    public static final int flag_anguilla = 2131234327;
    public static final int flag_antarctica = 2131234328;
    public static final int flag_antigua_and_barbuda = 2131234329;
    public static final int flag_argentina = 2131234330;
    public static final int flag_armenia = 2131234331;
    public static final int flag_aruba = 2131234332;
    public static final int flag_australia = 2131234333;
    public static final int flag_austria = 2131234334;
    public static final int flag_azerbaijan = 2131234335;
    public static final int flag_bahamas = 2131234336;
    public static final int flag_bahrain = 2131234337;
    public static final int flag_bangladesh = 2131234338;
    public static final int flag_barbados = 2131234339;
    public static final int flag_belarus = 2131234340;
    public static final int flag_belgium = 2131234341;
    public static final int flag_belize = 2131234342;
    public static final int flag_benin = 2131234343;
    public static final int flag_bermuda = 2131234344;
    public static final int flag_bhutan = 2131234345;
    public static final int flag_bolivia = 2131234346;
    public static final int flag_bosnia = 2131234347;
    public static final int flag_botswana = 2131234348;
    public static final int flag_brazil = 2131234349;
    public static final int flag_british_indian_ocean_territory = 2131234350;
    public static final int flag_british_virgin_islands = 2131234351;
    public static final int flag_brunei = 2131234352;
    public static final int flag_bulgaria = 2131234353;
    public static final int flag_burkina_faso = 2131234354;
    public static final int flag_burundi = 2131234355;
    public static final int flag_cambodia = 2131234356;
    public static final int flag_cameroon = 2131234357;
    public static final int flag_canada = 2131234358;
    public static final int flag_cape_verde = 2131234359;
    public static final int flag_cayman_islands = 2131234360;
    public static final int flag_central_african_republic = 2131234361;
    public static final int flag_chad = 2131234362;
    public static final int flag_chile = 2131234363;
    public static final int flag_china = 2131234364;
    public static final int flag_christmas_island = 2131234365;
    public static final int flag_cocos = 2131234366;
    public static final int flag_colombia = 2131234367;
    public static final int flag_comoros = 2131234368;
    public static final int flag_cook_islands = 2131234369;
    public static final int flag_costa_rica = 2131234370;
    public static final int flag_cote_divoire = 2131234371;
    public static final int flag_croatia = 2131234372;
    public static final int flag_cuba = 2131234373;
    public static final int flag_curacao = 2131234374;
    public static final int flag_cyprus = 2131234375;
    public static final int flag_czech_republic = 2131234376;
    public static final int flag_democratic_republic_of_the_congo = 2131234377;
    public static final int flag_denmark = 2131234378;
    public static final int flag_djibouti = 2131234379;
    public static final int flag_dominica = 2131234380;
    public static final int flag_dominican_republic = 2131234381;
    public static final int flag_ecuador = 2131234382;
    public static final int flag_egypt = 2131234383;
    public static final int flag_el_salvador = 2131234384;
    public static final int flag_equatorial_guinea = 2131234385;
    public static final int flag_eritrea = 2131234386;
    public static final int flag_estonia = 2131234387;
    public static final int flag_ethiopia = 2131234388;
    public static final int flag_falkland_islands = 2131234389;
    public static final int flag_faroe_islands = 2131234390;
    public static final int flag_fiji = 2131234391;
    public static final int flag_finland = 2131234392;
    public static final int flag_france = 2131234393;
    public static final int flag_french_polynesia = 2131234394;
    public static final int flag_gabon = 2131234395;
    public static final int flag_gambia = 2131234396;
    public static final int flag_georgia = 2131234397;
    public static final int flag_germany = 2131234398;
    public static final int flag_ghana = 2131234399;
    public static final int flag_gibraltar = 2131234400;
    public static final int flag_greece = 2131234401;
    public static final int flag_greenland = 2131234402;
    public static final int flag_grenada = 2131234403;
    public static final int flag_guadeloupe = 2131234404;
    public static final int flag_guam = 2131234405;
    public static final int flag_guatemala = 2131234406;
    public static final int flag_guernsey = 2131234407;
    public static final int flag_guinea = 2131234408;
    public static final int flag_guinea_bissau = 2131234409;
    public static final int flag_guyana = 2131234410;
    public static final int flag_guyane = 2131234411;
    public static final int flag_haiti = 2131234412;
    public static final int flag_honduras = 2131234413;
    public static final int flag_hong_kong = 2131234414;
    public static final int flag_hungary = 2131234415;
    public static final int flag_iceland = 2131234416;
    public static final int flag_india = 2131234417;
    public static final int flag_indonesia = 2131234418;
    public static final int flag_iran = 2131234419;
    public static final int flag_iraq = 2131234420;
    public static final int flag_iraq_new = 2131234421;
    public static final int flag_ireland = 2131234422;
    public static final int flag_isleof_man = 2131234423;
    public static final int flag_israel = 2131234424;
    public static final int flag_italy = 2131234425;
    public static final int flag_jamaica = 2131234426;
    public static final int flag_japan = 2131234427;
    public static final int flag_jersey = 2131234428;
    public static final int flag_jordan = 2131234429;
    public static final int flag_kazakhstan = 2131234430;
    public static final int flag_kenya = 2131234431;
    public static final int flag_kiribati = 2131234432;
    public static final int flag_kosovo = 2131234433;
    public static final int flag_kuwait = 2131234434;
    public static final int flag_kyrgyzstan = 2131234435;
    public static final int flag_laos = 2131234436;
    public static final int flag_latvia = 2131234437;
    public static final int flag_lebanon = 2131234438;
    public static final int flag_lesotho = 2131234439;
    public static final int flag_liberia = 2131234440;
    public static final int flag_libya = 2131234441;
    public static final int flag_liechtenstein = 2131234442;
    public static final int flag_lithuania = 2131234443;
    public static final int flag_luxembourg = 2131234444;
    public static final int flag_macao = 2131234445;
    public static final int flag_macedonia = 2131234446;
    public static final int flag_madagascar = 2131234447;
    public static final int flag_malawi = 2131234448;
    public static final int flag_malaysia = 2131234449;
    public static final int flag_maldives = 2131234450;
    public static final int flag_mali = 2131234451;
    public static final int flag_malta = 2131234452;
    public static final int flag_marshall_islands = 2131234453;
    public static final int flag_martinique = 2131234454;
    public static final int flag_mauritania = 2131234455;
    public static final int flag_mauritius = 2131234456;
    public static final int flag_mexico = 2131234457;
    public static final int flag_micronesia = 2131234458;
    public static final int flag_moldova = 2131234459;
    public static final int flag_monaco = 2131234460;
    public static final int flag_mongolia = 2131234461;
    public static final int flag_montserrat = 2131234462;
    public static final int flag_morocco = 2131234463;
    public static final int flag_mozambique = 2131234464;
    public static final int flag_myanmar = 2131234465;
    public static final int flag_namibia = 2131234466;
    public static final int flag_nauru = 2131234467;
    public static final int flag_nepal = 2131234468;
    public static final int flag_netherlands = 2131234469;
    public static final int flag_netherlands_antilles = 2131234470;
    public static final int flag_new_caledonia = 2131234471;
    public static final int flag_new_zealand = 2131234472;
    public static final int flag_nicaragua = 2131234473;
    public static final int flag_niger = 2131234474;
    public static final int flag_nigeria = 2131234475;
    public static final int flag_niue = 2131234476;
    public static final int flag_norfolk_island = 2131234477;
    public static final int flag_north_korea = 2131234478;
    public static final int flag_northern_mariana_islands = 2131234479;
    public static final int flag_norway = 2131234480;
    public static final int flag_of_montenegro = 2131234481;
    public static final int flag_oman = 2131234482;
    public static final int flag_pakistan = 2131234483;
    public static final int flag_palau = 2131234484;
    public static final int flag_palestine = 2131234485;
    public static final int flag_panama = 2131234486;
    public static final int flag_papua_new_guinea = 2131234487;
    public static final int flag_paraguay = 2131234488;
    public static final int flag_peru = 2131234489;
    public static final int flag_philippines = 2131234490;
    public static final int flag_pitcairn_islands = 2131234491;
    public static final int flag_poland = 2131234492;
    public static final int flag_portugal = 2131234493;
    public static final int flag_puerto_rico = 2131234494;
    public static final int flag_qatar = 2131234495;
    public static final int flag_republic_of_the_congo = 2131234496;
    public static final int flag_romania = 2131234497;
    public static final int flag_russian_federation = 2131234498;
    public static final int flag_rwanda = 2131234499;
    public static final int flag_saint_barthelemy = 2131234500;
    public static final int flag_saint_helena = 2131234501;
    public static final int flag_saint_kitts_and_nevis = 2131234502;
    public static final int flag_saint_lucia = 2131234503;
    public static final int flag_saint_martin = 2131234504;
    public static final int flag_saint_pierre = 2131234505;
    public static final int flag_saint_vicent_and_the_grenadines = 2131234506;
    public static final int flag_samoa = 2131234507;
    public static final int flag_san_marino = 2131234508;
    public static final int flag_sao_tome_and_principe = 2131234509;
    public static final int flag_saudi_arabia = 2131234510;
    public static final int flag_senegal = 2131234511;
    public static final int flag_serbia = 2131234512;
    public static final int flag_serbia_and_montenegro = 2131234513;
    public static final int flag_seychelles = 2131234514;
    public static final int flag_sierra_leone = 2131234515;
    public static final int flag_singapore = 2131234516;
    public static final int flag_sint_maarten = 2131234517;
    public static final int flag_slovakia = 2131234518;
    public static final int flag_slovenia = 2131234519;
    public static final int flag_soloman_islands = 2131234520;
    public static final int flag_somalia = 2131234521;
    public static final int flag_south_africa = 2131234522;
    public static final int flag_south_georgia = 2131234523;
    public static final int flag_south_korea = 2131234524;
    public static final int flag_south_sudan = 2131234525;
    public static final int flag_soviet_union = 2131234526;
    public static final int flag_spain = 2131234527;
    public static final int flag_sri_lanka = 2131234528;
    public static final int flag_sudan = 2131234529;
    public static final int flag_suriname = 2131234530;
    public static final int flag_swaziland = 2131234531;
    public static final int flag_sweden = 2131234532;
    public static final int flag_switzerland = 2131234533;
    public static final int flag_syria = 2131234534;
    public static final int flag_taiwan = 2131234535;
    public static final int flag_tajikistan = 2131234536;
    public static final int flag_tanzania = 2131234537;
    public static final int flag_thailand = 2131234538;
    public static final int flag_tibet = 2131234539;
    public static final int flag_timor_leste = 2131234540;
    public static final int flag_togo = 2131234541;
    public static final int flag_tokelau = 2131234542;
    public static final int flag_tonga = 2131234543;
    /**
     * flag_transparent takes 2131234544 inside the flag run like its neighbours: offset 224 from
     * flag_afghanistan, which makes it the 225th field of the run.
     */
    public static final int flag_transparent = 2131234544;
    public static final int flag_trinidad_and_tobago = 2131234545;
    public static final int flag_tunisia = 2131234546;
    public static final int flag_turkey = 2131234547;
    public static final int flag_turkmenistan = 2131234548;
    public static final int flag_turks_and_caicos_islands = 2131234549;
    public static final int flag_tuvalu = 2131234550;
    public static final int flag_uae = 2131234551;
    public static final int flag_uganda = 2131234552;
    public static final int flag_ukraine = 2131234553;
    public static final int flag_united_kingdom = 2131234554;
    public static final int flag_united_states_of_america = 2131234555;
    public static final int flag_uruguay = 2131234556;
    public static final int flag_us_virgin_islands = 2131234557;
    public static final int flag_uzbekistan = 2131234558;
    public static final int flag_vanuatu = 2131234559;
    public static final int flag_vatican_city = 2131234560;
    public static final int flag_venezuela = 2131234561;
    public static final int flag_vietnam = 2131234562;
    public static final int flag_wallis_and_futuna = 2131234563;
    public static final int flag_yemen = 2131234564;
    public static final int flag_zambia = 2131234565;
    public static final int flag_zimbabwe = 2131234566;

    /**
     * A blank final: declared without a value and assigned 2131234570 in the static block. It is
     * therefore not a constant variable. It cannot label a switch case, and other classes read its
     * value at run time instead of a compiled-in copy. Its value lies between flag_zimbabwe
     * 2131234566 and ic_action_filter 2131234683, so the ascending order holds.
     */
    public static final int footer;

    /**
     * ic_action_filter is a blank final set to 2131234683, five below the declared constant
     * ic_action_history at 2131234688. Blank finals and declared constants thus share one
     * ascending sequence.
     */
    public static final int ic_action_filter;
    public static final int ic_action_history = 2131234688;
    public static final int ic_action_person = 2131234707;
    public static final int ic_action_search_dark = 2131234723;

    public static final int ic_action_share = 2131234726;

    /**
     * The three blank finals ic_activate_card, ic_add_white and ic_back_material are set to
     * 2131234748, 2131234753 and 2131234773. That keeps them between ic_action_share at 2131234726
     * and ic_backspace_black_24dp at 2131234776.
     */
    public static final int ic_activate_card;

    public static final int ic_add_white;

    public static final int ic_back_material;

    public static final int ic_backspace_black_24dp = 2131234776;

    public static final int ic_bill_payment = 2131234781;

    /**
     * ic_cancel_transaction is 2131234801 and ic_check_balance is 2131234810. Both fall between
     * ic_bill_payment at 2131234781 and ic_clear_black_24dp at 2131234815.
     */
    public static final int ic_cancel_transaction;

    public static final int ic_check_balance;

    public static final int ic_clear_black_24dp = 2131234815;
    public static final int ic_clock_black_24dp = 2131234816;

    public static final int ic_dollar_transfer = 2131234867;

    /**
     * ic_e_recharge is 2131234873 and ic_e_voucher is 2131234875, between ic_dollar_transfer at
     * 2131234867 and ic_expand at 2131234892.
     */
    public static final int ic_e_recharge;

    public static final int ic_e_voucher;

    public static final int ic_expand = 2131234892;
    public static final int ic_financial = 2131234900;

    public static final int ic_keyboard_black_24dp = 2131234981;
    /**
     * ic_last_ticket is 2131234982 and ic_last_transaction is 2131234983. With
     * ic_keyboard_black_24dp at 2131234981 they make three consecutive values, even though the
     * first is a declared constant and the other two are blank finals.
     */
    public static final int ic_last_ticket;
    public static final int ic_last_transaction;

    public static final int ic_launcher_background = 2131234986;

    public static final int ic_m3_chip_check = 2131234996;
    public static final int ic_m3_chip_checked_circle = 2131234997;
    public static final int ic_m3_chip_close = 2131234998;

    /**
     * ic_mini_statement is 2131235009 and ic_money_transfer is 2131235011, between
     * ic_m3_chip_close at 2131234998 and ic_mtrl_checked_circle at 2131235023.
     */
    public static final int ic_mini_statement;

    public static final int ic_money_transfer;

    public static final int ic_mtrl_checked_circle = 2131235023;
    public static final int ic_mtrl_chip_checked_black = 2131235024;
    public static final int ic_mtrl_chip_checked_circle = 2131235025;
    public static final int ic_mtrl_chip_close_circle = 2131235026;

    /**
     * ic_payment is 2131235051, ic_payment_colored 2131235052, ic_payments 2131235053 and
     * ic_payments_request 2131235054. These four consecutive values mix a declared constant with
     * blank finals. Only the declaration, not the value, shows whether a field is a compile-time
     * constant.
     */
    public static final int ic_payment;

    public static final int ic_payment_colored = 2131235052;

    public static final int ic_payments;
    public static final int ic_payments_request;

    public static final int ic_plus = 2131235062;

    public static final int ic_print_white = 2131235068;

    /**
     * ic_reports is 2131235086, then ic_salesman 2131235088, ic_scan_payment_code 2131235089 and
     * ic_screen_rotation 2131235093. Together they fill the space up to
     * ic_search_filters_people_default at 2131235097.
     */
    public static final int ic_reports;

    public static final int ic_salesman = 2131235088;
    public static final int ic_scan_payment_code;

    public static final int ic_screen_rotation;

    public static final int ic_search_filters_people_default = 2131235097;

    public static final int ic_sms_white = 2131235113;

    public static final int ic_star = 2131235129;

    /**
     * ic_stock_out is 2131235134 and ic_ticket_restaurant is 2131235138, between ic_star at
     * 2131235129 and ic_top_up_transfer at 2131235153.
     */
    public static final int ic_stock_out;

    public static final int ic_ticket_restaurant;

    public static final int ic_top_up_transfer = 2131235153;

    public static final int ic_transaction_claim = 2131235174;

    public static final int ic_viva_about = 2131235204;
    public static final int ic_viva_card = 2131235205;

    public static final int ic_viva_merchant_about = 2131235208;
    public static final int ic_viva_merchant_logo = 2131235209;

    /**
     * ic_vrt_balance is 2131235220 and ic_vrt_payment is 2131235221, followed by image_overlay at
     * 2131235249. All three sit above ic_viva_merchant_logo at 2131235209 and below logo at
     * 2131235334.
     */
    public static final int ic_vrt_balance;
    public static final int ic_vrt_payment;

    public static final int image_overlay;

    public static final int logo = 2131235334;

    public static final int m3_popupmenu_background_overlay = 2131235346;
    public static final int m3_radiobutton_ripple = 2131235347;
    public static final int m3_selection_control_ripple = 2131235348;
    public static final int m3_tabs_background = 2131235349;
    public static final int m3_tabs_line_indicator = 2131235350;
    public static final int m3_tabs_rounded_line_indicator = 2131235351;
    public static final int m3_tabs_transparent_background = 2131235352;

    /**
     * Ten consecutive values, 2131235355 to 2131235364, one per field in declaration order.
     */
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

    public static final int merchant_logo = 2131235371;

    /**
     * mtrl_dialog_background through mtrl_ic_cancel take 2131235429 to 2131235433. mtrl_ic_error
     * jumps to 2131235437, and the next group resumes at 2131235439.
     */
    public static final int mtrl_dialog_background = 2131235429;
    public static final int mtrl_dropdown_arrow = 2131235430;
    public static final int mtrl_ic_arrow_drop_down = 2131235431;
    public static final int mtrl_ic_arrow_drop_up = 2131235432;
    public static final int mtrl_ic_cancel = 2131235433;

    public static final int mtrl_ic_error = 2131235437;

    public static final int mtrl_navigation_bar_item_background = 2131235439;
    public static final int mtrl_popupmenu_background = 2131235440;
    public static final int mtrl_popupmenu_background_overlay = 2131235441;

    public static final int mtrl_tabs_default_indicator = 2131235454;

    public static final int navigation_empty_icon = 2131235463;

    public static final int notification_action_background = 2131235473;

    /**
     * The six notification_bg fields take 2131235474 to 2131235479 consecutively, one above
     * notification_action_background at 2131235473.
     */
    public static final int notification_bg = 2131235474;
    public static final int notification_bg_low = 2131235475;
    public static final int notification_bg_low_normal = 2131235476;
    public static final int notification_bg_low_pressed = 2131235477;
    public static final int notification_bg_normal = 2131235478;
    public static final int notification_bg_normal_pressed = 2131235479;

    public static final int notification_icon_background = 2131235481;

    public static final int notification_template_icon_bg = 2131235483;
    public static final int notification_template_icon_low_bg = 2131235484;
    public static final int notification_tile_bg = 2131235485;
    public static final int notify_panel_notification_icon_bg = 2131235487;

    public static final int panel = 2131235495;

    public static final int scan_pan = 2131235652;

    public static final int shape_selection_disabled = 2131235717;
    public static final int shape_selection_enabled = 2131235718;

    public static final int test_level_drawable = 2131235792;

    /**
     * These five fields take 2131235813 to 2131235817 consecutively.
     */
    public static final int tlp_recharge_segment_selector_tab = 2131235813;
    public static final int tlp_recharge_segment_shape = 2131235814;
    public static final int tlp_recharge_segment_shape_tab_selected = 2131235815;
    public static final int tlp_recharge_segment_shape_tab_unselected = 2131235816;
    public static final int tlp_recharge_segment_text_selector = 2131235817;

    public static final int tooltip_frame_dark = 2131235822;
    /**
     * tooltip_frame_light holds the largest value in the class, 2131235823. That is 16247824 below
     * Integer.MAX_VALUE (2147483647), so every value fits in a signed int and none is negative.
     */
    public static final int tooltip_frame_light = 2131235823;

    // Set at class initialization, so these are not compile-time constants.
    static
    {
        // Each blank final declared above must be assigned exactly once in this block. Leaving one
        // out or assigning one twice is a compile error. The assignments run in textual order when
        // the class is initialized, and they follow the same ascending value order as the
        // declarations.
        footer = 2131234570;
        ic_action_filter = 2131234683;
        ic_activate_card = 2131234748;
        ic_add_white = 2131234753;
        ic_back_material = 2131234773;
        ic_cancel_transaction = 2131234801;
        ic_check_balance = 2131234810;
        ic_e_recharge = 2131234873;
        ic_e_voucher = 2131234875;
        ic_last_ticket = 2131234982;
        ic_last_transaction = 2131234983;
        ic_mini_statement = 2131235009;
        ic_money_transfer = 2131235011;
        ic_payment = 2131235051;
        ic_payments = 2131235053;
        ic_payments_request = 2131235054;
        ic_reports = 2131235086;
        ic_scan_payment_code = 2131235089;
        ic_screen_rotation = 2131235093;
        ic_stock_out = 2131235134;
        ic_ticket_restaurant = 2131235138;
        ic_vrt_balance = 2131235220;
        ic_vrt_payment = 2131235221;
        // This is the last of the 24 assignments, one per blank final, ending at image_overlay
        // with 2131235249.
        image_overlay = 2131235249;
    }
}
