/*
 * Holds one public int constant per string name, laid out as an Android R.string table, so other
 * code can name a string by a compile-time number instead of by its text. The class has no state
 * and no behavior: a private constructor blocks instances, and every field is static final with a
 * literal value. Values start at 2131820544 and rise by exactly one per field in declaration
 * order, up to 2131821154. That makes 611 fields spanning 611 consecutive integers with no gaps
 * and no repeats.
 */
package com.dramenix.dragonmap;

/**
 * Final keeps subclasses from adding or shadowing constants. Together with the private
 * constructor, this makes the class a pure holder of static fields.
 */
public final class R$string {

    /**
     * Empty and private so no code outside the class can create an instance. None is needed,
     * because every member is static.
     */
    private R$string() {
    }

    /**
     * First and smallest value in the table. Each later field equals 2131820544 plus its
     * zero-based position in the list. For example, accept sits at position 27, and 2131820544 +
     * 27 = 2131820571, which is its literal below. No value here is zero or negative.
     */
    public static final int abc_action_bar_home_description = 2131820544;

    /**
     * Each field is a static final int set from a literal, so the Java compiler copies the number
     * itself into every class that reads it. Editing a value here changes nothing in callers that
     * were already compiled until they are rebuilt.
     */
    public static final int abc_action_bar_up_description = 2131820545;

    /**
     * Because these are compile-time constants, they may appear as case labels in a switch. Two
     * fields sharing a value would then clash as duplicate labels. The strict one-step sequence in
     * this file keeps every value distinct.
     */
    public static final int abc_action_menu_overflow_description = 2131820546;

    public static final int abc_action_mode_done = 2131820547;

    public static final int abc_activity_chooser_view_see_all = 2131820548;

    public static final int abc_activitychooserview_choose_application = 2131820549;

    public static final int abc_capital_off = 2131820550;

    public static final int abc_capital_on = 2131820551;

    public static final int abc_menu_alt_shortcut_label = 2131820552;

    public static final int abc_menu_ctrl_shortcut_label = 2131820553;

    public static final int abc_menu_delete_shortcut_label = 2131820554;

    public static final int abc_menu_enter_shortcut_label = 2131820555;

    public static final int abc_menu_function_shortcut_label = 2131820556;

    public static final int abc_menu_meta_shortcut_label = 2131820557;

    public static final int abc_menu_shift_shortcut_label = 2131820558;

    public static final int abc_menu_space_shortcut_label = 2131820559;

    public static final int abc_menu_sym_shortcut_label = 2131820560;

    public static final int abc_prepend_shortcut_label = 2131820561;

    public static final int abc_search_hint = 2131820562;

    public static final int abc_searchview_description_clear = 2131820563;

    public static final int abc_searchview_description_query = 2131820564;

    public static final int abc_searchview_description_search = 2131820565;

    public static final int abc_searchview_description_submit = 2131820566;

    public static final int abc_searchview_description_voice = 2131820567;

    public static final int abc_shareactionprovider_share_with = 2131820568;

    public static final int abc_shareactionprovider_share_with_application = 2131820569;

    public static final int abc_toolbar_collapse_description = 2131820570;

    /**
     * Position check: (this field's index 27) + 2131820544 = 2131820571. The arithmetic holds only
     * while every earlier field stays exactly one above its predecessor.
     */
    public static final int accept = 2131820571;

    public static final int ad = 2131820572;

    public static final int agentweb_camera = 2131820573;

    public static final int agentweb_cancel = 2131820574;

    public static final int agentweb_click_open = 2131820575;

    public static final int agentweb_coming_soon_download = 2131820576;

    public static final int agentweb_current_downloaded_length = 2131820577;

    public static final int agentweb_current_downloading_progress = 2131820578;

    public static final int agentweb_default_page_error = 2131820579;

    public static final int agentweb_download = 2131820580;

    public static final int agentweb_download_fail = 2131820581;

    public static final int agentweb_download_task_has_been_exist = 2131820582;

    public static final int agentweb_file_chooser = 2131820583;

    public static final int agentweb_file_download = 2131820584;

    public static final int agentweb_honeycomblow = 2131820585;

    public static final int agentweb_leave = 2131820586;

    public static final int agentweb_leave_app_and_go_other_page = 2131820587;

    public static final int agentweb_loading = 2131820588;

    public static final int agentweb_max_file_length_limit = 2131820589;

    public static final int agentweb_tips = 2131820590;

    public static final int agentweb_trickter = 2131820591;

    /**
     * Fields with different name prefixes share one running sequence; no prefix gets a range of
     * its own. This field and the next two take positions 48, 49 and 50, which is 2131820592 to
     * 2131820594. The neighbouring fields have unrelated prefixes but keep counting without a
     * break.
     */
    public static final int androidx_startup = 2131820592;

    public static final int app_name = 2131820593;

    public static final int appbar_scrolling_view_behavior = 2131820594;

    public static final int book_btn_1 = 2131820595;

    public static final int book_btn_2 = 2131820596;

    public static final int book_btn_3 = 2131820597;

    public static final int book_btn_4 = 2131820598;

    public static final int book_btn_tip = 2131820599;

    public static final int book_directory = 2131820600;

    public static final int book_rate = 2131820601;

    public static final int book_rate_empty = 2131820602;

    public static final int book_rate_error1 = 2131820603;

    public static final int book_rate_hint = 2131820604;

    public static final int book_rate_more = 2131820605;

    public static final int book_rate_ok = 2131820606;

    public static final int book_rate_title = 2131820607;

    public static final int book_reward = 2131820608;

    public static final int book_title = 2131820609;

    public static final int bottom_sheet_behavior = 2131820610;

    public static final int bottomsheet_action_expand_halfway = 2131820611;

    public static final int buy = 2131820612;

    public static final int buy_ok = 2131820613;

    public static final int cancel = 2131820614;

    public static final int character_counter_content_description = 2131820615;

    public static final int character_counter_overflowed_content_description = 2131820616;

    public static final int character_counter_pattern = 2131820617;

    public static final int chip_text = 2131820618;

    public static final int clear_text_end_icon_content_description = 2131820619;

    public static final int copy = 2131820620;

    /**
     * This field sits out of spelling order, between copy and
     * default_filedownloader_notification_content. Its value 2131820621 is still copy's 2131820620
     * plus one. The numbering follows declaration position, not alphabetical order, so code that
     * searches by value must not assume the names are sorted.
     */
    public static final int dramenix_bottom_sheet_behavior = 2131820621;

    public static final int default_filedownloader_notification_content = 2131820622;

    public static final int default_filedownloader_notification_title = 2131820623;

    public static final int define_roundedimageview = 2131820624;

    public static final int dialog_btn_give_gold = 2131820625;

    public static final int dialog_close = 2131820626;

    public static final int dialog_create_map_marker = 2131820627;

    public static final int dialog_create_map_marker_finish = 2131820628;

    public static final int dialog_create_map_marker_jd = 2131820629;

    public static final int dialog_create_map_marker_lost = 2131820630;

    public static final int dialog_create_map_marker_wd = 2131820631;

    public static final int dialog_delete_map_marker_finish = 2131820632;

    public static final int dialog_list_map_marker = 2131820633;

    public static final int dialog_no_video_tip = 2131820634;

    public static final int dialog_no_video_title = 2131820635;

    public static final int dialog_sp_private = 2131820636;

    public static final int dialog_sp_private_title = 2131820637;

    public static final int dialog_update_map_marker = 2131820638;

    public static final int dialog_update_map_marker_finish = 2131820639;

    public static final int discover_sygj = 2131820640;

    public static final int discover_tab_1 = 2131820641;

    public static final int discover_tab_3 = 2131820642;

    public static final int discover_tab_4 = 2131820643;

    public static final int discover_tab_5 = 2131820644;

    /**
     * Worked position: this is field index 101, and 2131820544 + 101 = 2131820645, matching the
     * literal.
     */
    public static final int disk_full = 2131820645;

    public static final int doing = 2131820646;

    public static final int download = 2131820647;

    public static final int error_icon_content_description = 2131820648;

    public static final int error_network = 2131820649;

    public static final int error_unknown = 2131820650;

    public static final int expand_button_title = 2131820651;

    public static final int exposed_dropdown_menu_content_description = 2131820652;

    public static final int fab_transformation_scrim_behavior = 2131820653;

    public static final int fab_transformation_sheet_behavior = 2131820654;

    public static final int free = 2131820655;

    public static final int get_gold = 2131820656;

    public static final int get_money = 2131820657;

    public static final int gold = 2131820658;

    public static final int gold_get_dialog_coin_buy = 2131820659;

    public static final int gold_get_dialog_cz = 2131820660;

    public static final int gold_get_dialog_cz_btn1 = 2131820661;

    public static final int gold_get_dialog_cz_btn2 = 2131820662;

    public static final int gold_get_dialog_cz_btn3 = 2131820663;

    /**
     * This field and gold_get_dialog_cz_btn2 four lines up are separate identifiers with separate
     * values, 2131820664 and 2131820662. Only the underscore tells them apart. Renaming either one
     * to the other's spelling would fail to compile as a duplicate field.
     */
    public static final int gold_get_dialog_cz_btn_2 = 2131820664;

    public static final int gold_get_dialog_qd_tip = 2131820665;

    public static final int gold_get_dialog_task_btn1 = 2131820666;

    public static final int gold_get_dialog_task_btn2 = 2131820667;

    public static final int gold_get_dialog_task_btn3 = 2131820668;

    public static final int gold_get_dialog_task_btn4 = 2131820669;

    public static final int gold_get_dialog_task_tip2 = 2131820670;

    public static final int gold_get_dialog_task_tip3 = 2131820671;

    public static final int gold_get_dialog_task_tip4 = 2131820672;

    public static final int gold_get_dialog_task_tip5 = 2131820673;

    public static final int gold_get_dialog_task_title2 = 2131820674;

    public static final int gold_get_dialog_task_title3 = 2131820675;

    public static final int gold_get_dialog_task_title4 = 2131820676;

    public static final int gold_get_dialog_task_title5 = 2131820677;

    public static final int gold_google_is_vip = 2131820678;

    public static final int gold_remaining = 2131820679;

    public static final int gold_remaining_000 = 2131820680;

    public static final int gravity_center = 2131820681;

    public static final int gravity_left = 2131820682;

    public static final int gravity_right = 2131820683;

    public static final int guide_item_baidu = 2131820684;

    public static final int guide_item_download = 2131820685;

    public static final int guide_item_look = 2131820686;

    public static final int guide_item_normal = 2131820687;

    public static final int hide_bottom_view_on_scroll_behavior = 2131820688;

    public static final int home_do_login = 2131820689;

    /**
     * Index 146 gives 2131820544 + 146 = 2131820690. The two fields around it follow the same
     * rule, at 2131820689 and 2131820691.
     */
    public static final int home_is_vip = 2131820690;

    public static final int home_not_vip = 2131820691;

    public static final int icon_content_description = 2131820692;

    public static final int identifier_hiad_str_2 = 2131820693;

    public static final int identifier_hiad_str_3 = 2131820694;

    public static final int item_view_role_description = 2131820695;

    public static final int know = 2131820696;

    public static final int knowledge_title = 2131820697;

    public static final int knowledge_title_sub = 2131820698;

    /**
     * The nine fields with this prefix run without a break from 2131820699 here to 2131820707 on
     * the last of them, one value per name.
     */
    public static final int library_roundedimageview_author = 2131820699;

    public static final int library_roundedimageview_authorWebsite = 2131820700;

    public static final int library_roundedimageview_isOpenSource = 2131820701;

    public static final int library_roundedimageview_libraryDescription = 2131820702;

    public static final int library_roundedimageview_libraryName = 2131820703;

    public static final int library_roundedimageview_libraryVersion = 2131820704;

    public static final int library_roundedimageview_libraryWebsite = 2131820705;

    public static final int library_roundedimageview_licenseId = 2131820706;

    public static final int library_roundedimageview_repositoryLink = 2131820707;

    public static final int live_in_loading = 2131820708;

    public static final int live_in_loading_failed = 2131820709;

    public static final int login_weixin = 2131820710;

    public static final int login_zfb = 2131820711;

    public static final int logo_text = 2131820712;

    public static final int logout_finish = 2131820713;

    public static final int logout_lost_tip = 2131820714;

    public static final int logout_no = 2131820715;

    public static final int logout_no_install_wx = 2131820716;

    public static final int logout_tip = 2131820717;

    public static final int logout_title = 2131820718;

    public static final int main_tab_discover = 2131820719;

    public static final int main_tab_me = 2131820720;

    public static final int main_tab_online = 2131820721;

    public static final int map_item_download = 2131820722;

    public static final int map_item_last_update_time = 2131820723;

    public static final int map_item_look = 2131820724;

    public static final int map_item_look_baidu = 2131820725;

    public static final int map_item_price = 2131820726;

    public static final int map_item_price_video = 2131820727;

    public static final int map_redownload = 2131820728;

    public static final int map_setting_mb = 2131820729;

    public static final int map_setting_qt = 2131820730;

    public static final int map_setting_qt_new = 2131820731;

    public static final int map_setting_qt_new_tip = 2131820732;

    public static final int map_setting_qt_new_tip1 = 2131820733;

    public static final int map_setting_qt_new_tip2 = 2131820734;

    public static final int map_setting_qt_new_tip3 = 2131820735;

    public static final int map_setting_qt_new_tip4 = 2131820736;

    public static final int map_setting_star = 2131820737;

    public static final int map_tag_cq = 2131820738;

    public static final int map_tag_free = 2131820739;

    /**
     * Mixed-case names are legal Java identifiers, and case matters. A reference spelled with
     * other capitals does not resolve to this value; it fails to compile. This field is index 196,
     * so its value is 2131820544 + 196 = 2131820740.
     */
    public static final int mapbox_attributionErrorNoBrowser = 2131820740;

    public static final int mapbox_attributionTelemetryMessage = 2131820741;

    public static final int mapbox_attributionTelemetryNegative = 2131820742;

    public static final int mapbox_attributionTelemetryNeutral = 2131820743;

    public static final int mapbox_attributionTelemetryPositive = 2131820744;

    public static final int mapbox_attributionTelemetryTitle = 2131820745;

    public static final int mapbox_attributionsDialogTitle = 2131820746;

    public static final int mapbox_attributionsIconContentDescription = 2131820747;

    public static final int mapbox_compassContentDescription = 2131820748;

    public static final int mapbox_mapActionDescription = 2131820749;

    public static final int mapbox_myLocationViewContentDescription = 2131820750;

    public static final int mapbox_offline_error_region_definition_invalid = 2131820751;

    public static final int mapbox_style_dark = 2131820752;

    public static final int mapbox_style_light = 2131820753;

    public static final int mapbox_style_mapbox_streets = 2131820754;

    public static final int mapbox_style_outdoors = 2131820755;

    public static final int mapbox_style_satellite = 2131820756;

    public static final int mapbox_style_satellite_streets = 2131820757;

    public static final int mapbox_style_traffic_day = 2131820758;

    public static final int mapbox_style_traffic_night = 2131820759;

    public static final int mapbox_telemetryImproveMap = 2131820760;

    public static final int mapbox_telemetryLink = 2131820761;

    public static final int mapbox_telemetrySettings = 2131820762;

    public static final int mapbox_warning_attribution_disabled = 2131820763;

    public static final int mapbox_warning_logo_disabled = 2131820764;

    public static final int material_clock_display_divider = 2131820765;

    public static final int material_clock_toggle_content_description = 2131820766;

    public static final int material_hour_selection = 2131820767;

    public static final int material_hour_suffix = 2131820768;

    public static final int material_minute_selection = 2131820769;

    public static final int material_minute_suffix = 2131820770;

    public static final int material_motion_easing_accelerated = 2131820771;

    public static final int material_motion_easing_decelerated = 2131820772;

    public static final int material_motion_easing_emphasized = 2131820773;

    public static final int material_motion_easing_linear = 2131820774;

    public static final int material_motion_easing_standard = 2131820775;

    public static final int material_slider_range_end = 2131820776;

    public static final int material_slider_range_start = 2131820777;

    public static final int material_timepicker_am = 2131820778;

    public static final int material_timepicker_clock_mode_description = 2131820779;

    public static final int material_timepicker_hour = 2131820780;

    public static final int material_timepicker_minute = 2131820781;

    public static final int material_timepicker_pm = 2131820782;

    public static final int material_timepicker_select_time = 2131820783;

    public static final int material_timepicker_text_input_mode_description = 2131820784;

    public static final int md_back_label = 2131820785;

    public static final int md_cancel_label = 2131820786;

    public static final int md_choose_label = 2131820787;

    public static final int md_custom_label = 2131820788;

    public static final int md_done_label = 2131820789;

    public static final int md_error_label = 2131820790;

    public static final int md_presets_label = 2131820791;

    public static final int md_storage_perm_error = 2131820792;

    public static final int me_coins = 2131820793;

    /**
     * Index 250 gives 2131820794. The next field, me_days_str, gets 2131820795, so a shared
     * leading part in two names says nothing about their values beyond their order.
     */
    public static final int me_days = 2131820794;

    public static final int me_days_str = 2131820795;

    public static final int me_kj = 2131820796;

    public static final int me_logout = 2131820797;

    public static final int me_pf = 2131820798;

    public static final int me_push = 2131820799;

    public static final int me_setting = 2131820800;

    public static final int me_share = 2131820801;

    public static final int me_uhxy = 2131820802;

    public static final int me_unlock_map = 2131820803;

    public static final int me_yjfk = 2131820804;

    public static final int me_ystk = 2131820805;

    public static final int menu_item_tool = 2131820806;

    public static final int menu_item_znz = 2131820807;

    public static final int menu_item_zx = 2131820808;

    public static final int mtrl_badge_numberless_content_description = 2131820809;

    public static final int mtrl_chip_close_icon_content_description = 2131820810;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131820811;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131820812;

    public static final int mtrl_picker_a11y_next_month = 2131820813;

    public static final int mtrl_picker_a11y_prev_month = 2131820814;

    public static final int mtrl_picker_announce_current_selection = 2131820815;

    public static final int mtrl_picker_cancel = 2131820816;

    public static final int mtrl_picker_confirm = 2131820817;

    public static final int mtrl_picker_date_header_selected = 2131820818;

    public static final int mtrl_picker_date_header_title = 2131820819;

    public static final int mtrl_picker_date_header_unselected = 2131820820;

    public static final int mtrl_picker_day_of_week_column_header = 2131820821;

    public static final int mtrl_picker_invalid_format = 2131820822;

    public static final int mtrl_picker_invalid_format_example = 2131820823;

    public static final int mtrl_picker_invalid_format_use = 2131820824;

    public static final int mtrl_picker_invalid_range = 2131820825;

    public static final int mtrl_picker_navigate_to_year_description = 2131820826;

    public static final int mtrl_picker_out_of_range = 2131820827;

    public static final int mtrl_picker_range_header_only_end_selected = 2131820828;

    public static final int mtrl_picker_range_header_only_start_selected = 2131820829;

    public static final int mtrl_picker_range_header_selected = 2131820830;

    public static final int mtrl_picker_range_header_title = 2131820831;

    public static final int mtrl_picker_range_header_unselected = 2131820832;

    public static final int mtrl_picker_save = 2131820833;

    public static final int mtrl_picker_text_input_date_hint = 2131820834;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820835;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820836;

    public static final int mtrl_picker_text_input_day_abbr = 2131820837;

    public static final int mtrl_picker_text_input_month_abbr = 2131820838;

    public static final int mtrl_picker_text_input_year_abbr = 2131820839;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820840;

    public static final int mtrl_picker_toggle_to_day_selection = 2131820841;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131820842;

    public static final int mtrl_picker_toggle_to_year_selection = 2131820843;

    /**
     * Index 300, so the value is 2131820544 + 300 = 2131820844. This is the midpoint check for the
     * first half of the table.
     */
    public static final int new_folder = 2131820844;

    public static final int no_accept = 2131820845;

    public static final int nofree = 2131820846;

    public static final int not_set = 2131820847;

    public static final int ok = 2131820848;

    public static final int online_map_search_error = 2131820849;

    public static final int online_map_search_hint = 2131820850;

    public static final int online_nearby_city = 2131820851;

    public static final int online_nearby_km = 2131820852;

    public static final int online_nearby_m = 2131820853;

    public static final int password_toggle_content_description = 2131820854;

    public static final int path_password_eye = 2131820855;

    public static final int path_password_eye_mask_strike_through = 2131820856;

    public static final int path_password_eye_mask_visible = 2131820857;

    public static final int path_password_strike_through = 2131820858;

    public static final int pay_finish = 2131820859;

    public static final int pay_lost = 2131820860;

    public static final int pay_lost_content = 2131820861;

    public static final int postfix_json = 2131820862;

    public static final int preference_copied = 2131820863;

    public static final int ques_coin_count = 2131820864;

    public static final int ques_cy_tip = 2131820865;

    public static final int ques_next_title = 2131820866;

    public static final int ques_no_cishu = 2131820867;

    public static final int ques_no_next_title = 2131820868;

    public static final int ques_ot_item = 2131820869;

    public static final int ques_otitle = 2131820870;

    public static final int ques_rmaining_a_count = 2131820871;

    public static final int ques_rule = 2131820872;

    public static final int question_tip_look_answer = 2131820873;

    public static final int question_tip_next = 2131820874;

    public static final int question_tip_no_answer = 2131820875;

    public static final int question_tip_pre = 2131820876;

    public static final int question_tip_progress = 2131820877;

    public static final int question_tip_progress_content = 2131820878;

    public static final int question_tip_title = 2131820879;

    public static final int question_tip_unlock = 2131820880;

    public static final int question_tip_wrong = 2131820881;

    public static final int rationale_ask = 2131820882;

    public static final int rationale_ask_again = 2131820883;

    public static final int retry = 2131820884;

    public static final int save_content = 2131820885;

    public static final int save_content2 = 2131820886;

    public static final int save_finish = 2131820887;

    public static final int save_title = 2131820888;

    public static final int search = 2131820889;

    public static final int search_menu_title = 2131820890;

    public static final int setting_gx = 2131820891;

    public static final int setting_gy = 2131820892;

    public static final int setting_lx = 2131820893;

    /**
     * Index 350 gives 2131820894. The settings fields just above it take 2131820891 through
     * 2131820894 in declaration order.
     */
    public static final int setting_zx = 2131820894;

    public static final int share = 2131820895;

    public static final int skin_not_support = 2131820896;

    public static final int skin_ready = 2131820897;

    public static final int skin_title = 2131820898;

    public static final int srl_component_falsify = 2131820899;

    public static final int srl_content_empty = 2131820900;

    public static final int srl_footer_failed = 2131820901;

    public static final int srl_footer_finish = 2131820902;

    public static final int srl_footer_loading = 2131820903;

    public static final int srl_footer_nothing = 2131820904;

    public static final int srl_footer_pulling = 2131820905;

    public static final int srl_footer_refreshing = 2131820906;

    public static final int srl_footer_release = 2131820907;

    public static final int srl_header_failed = 2131820908;

    public static final int srl_header_finish = 2131820909;

    public static final int srl_header_loading = 2131820910;

    public static final int srl_header_pulling = 2131820911;

    public static final int srl_header_refreshing = 2131820912;

    public static final int srl_header_release = 2131820913;

    public static final int srl_header_secondary = 2131820914;

    public static final int srl_header_update = 2131820915;

    public static final int status_bar_notification_info_overflow = 2131820916;

    public static final int submit = 2131820917;

    public static final int summary_collapsed_preference_list = 2131820918;

    public static final int tip = 2131820919;

    public static final int tip_activity_init_error = 2131820920;

    public static final int tip_back_again = 2131820921;

    public static final int tip_download_apk = 2131820922;

    public static final int tip_download_buy_vip = 2131820923;

    public static final int tip_download_content = 2131820924;

    public static final int tip_download_content2 = 2131820925;

    public static final int tip_download_content3 = 2131820926;

    public static final int tip_download_content4 = 2131820927;

    public static final int tip_download_doing = 2131820928;

    public static final int tip_download_no_gold = 2131820929;

    public static final int tip_download_not_gold = 2131820930;

    public static final int tip_download_ok = 2131820931;

    public static final int tip_download_title = 2131820932;

    public static final int tip_download_wait = 2131820933;

    public static final int tip_downloaded = 2131820934;

    public static final int tip_etc = 2131820935;

    public static final int tip_increment_gold = 2131820936;

    public static final int tip_login_no = 2131820937;

    public static final int tip_login_no_check = 2131820938;

    public static final int tip_login_yes = 2131820939;

    public static final int tip_no_permission = 2131820940;

    public static final int tip_no_permission_location = 2131820941;

    public static final int tip_no_permission_location_go = 2131820942;

    public static final int tip_no_video_ad = 2131820943;

    /**
     * Index 400 gives 2131820944. Everything from the first field up to here spans exactly 401
     * consecutive values.
     */
    public static final int tip_search_map = 2131820944;

    public static final int tip_undownload = 2131820945;

    public static final int tip_vip_show = 2131820946;

    public static final int title_settings_dialog = 2131820947;

    public static final int tool_cname_cxgj = 2131820948;

    public static final int tool_cname_cygj = 2131820949;

    public static final int tool_cname_qtgj = 2131820950;

    public static final int tool_cname_tpgj = 2131820951;

    public static final int tool_length_copy_clipboard = 2131820952;

    /**
     * The digits inside these names do not feed into the values. tool_tname_4001 is 2131820953 and
     * tool_tname_4004 is 2131820954, one apart, not three. Further down, tool_tname_4102 is
     * 2131820972. So a value cannot be computed from the number in a name; always read the field
     * itself.
     */
    public static final int tool_tname_4001 = 2131820953;

    public static final int tool_tname_4004 = 2131820954;

    public static final int tool_tname_4005 = 2131820955;

    public static final int tool_tname_4007 = 2131820956;

    public static final int tool_tname_4011 = 2131820957;

    public static final int tool_tname_4015 = 2131820958;

    public static final int tool_tname_4017 = 2131820959;

    public static final int tool_tname_4028 = 2131820960;

    public static final int tool_tname_4032 = 2131820961;

    public static final int tool_tname_4038 = 2131820962;

    public static final int tool_tname_4039 = 2131820963;

    public static final int tool_tname_4041 = 2131820964;

    public static final int tool_tname_4042 = 2131820965;

    public static final int tool_tname_4046 = 2131820966;

    public static final int tool_tname_4049 = 2131820967;

    public static final int tool_tname_4050 = 2131820968;

    public static final int tool_tname_4051 = 2131820969;

    public static final int tool_tname_4052 = 2131820970;

    public static final int tool_tname_4060 = 2131820971;

    public static final int tool_tname_4102 = 2131820972;

    public static final int tool_tname_4103 = 2131820973;

    public static final int tool_tname_4104 = 2131820974;

    public static final int tool_tname_4105 = 2131820975;

    public static final int tool_tname_4106 = 2131820976;

    public static final int tool_weather = 2131820977;

    public static final int tt_00_00 = 2131820978;

    public static final int tt_ad = 2131820979;

    public static final int tt_ad_logo_txt = 2131820980;

    public static final int tt_agg_page_close = 2131820981;

    public static final int tt_app_name = 2131820982;

    public static final int tt_app_privacy_dialog_title = 2131820983;

    public static final int tt_appdownloader_button_cancel_download = 2131820984;

    public static final int tt_appdownloader_button_queue_for_wifi = 2131820985;

    public static final int tt_appdownloader_button_start_now = 2131820986;

    public static final int tt_appdownloader_download_percent = 2131820987;

    public static final int tt_appdownloader_download_remaining = 2131820988;

    public static final int tt_appdownloader_download_unknown_title = 2131820989;

    public static final int tt_appdownloader_duration_hours = 2131820990;

    public static final int tt_appdownloader_duration_minutes = 2131820991;

    public static final int tt_appdownloader_duration_seconds = 2131820992;

    public static final int tt_appdownloader_jump_unknown_source = 2131820993;

    public static final int tt_appdownloader_label_cancel = 2131820994;

    public static final int tt_appdownloader_label_cancel_directly = 2131820995;

    public static final int tt_appdownloader_label_ok = 2131820996;

    public static final int tt_appdownloader_label_reserve_wifi = 2131820997;

    public static final int tt_appdownloader_notification_download = 2131820998;

    public static final int tt_appdownloader_notification_download_complete_open = 2131820999;

    /**
     * Index 456 gives 2131820544 + 456 = 2131821000. Nothing special happens at this round decimal
     * number; the sequence carries on one by one.
     */
    public static final int tt_appdownloader_notification_download_complete_with_install = 2131821000;

    public static final int tt_appdownloader_notification_download_complete_without_install = 2131821001;

    public static final int tt_appdownloader_notification_download_continue = 2131821002;

    public static final int tt_appdownloader_notification_download_delete = 2131821003;

    public static final int tt_appdownloader_notification_download_failed = 2131821004;

    public static final int tt_appdownloader_notification_download_install = 2131821005;

    public static final int tt_appdownloader_notification_download_open = 2131821006;

    public static final int tt_appdownloader_notification_download_pause = 2131821007;

    public static final int tt_appdownloader_notification_download_restart = 2131821008;

    public static final int tt_appdownloader_notification_download_resume = 2131821009;

    public static final int tt_appdownloader_notification_download_space_failed = 2131821010;

    public static final int tt_appdownloader_notification_download_waiting_net = 2131821011;

    public static final int tt_appdownloader_notification_download_waiting_wifi = 2131821012;

    public static final int tt_appdownloader_notification_downloading = 2131821013;

    public static final int tt_appdownloader_notification_install_finished_open = 2131821014;

    public static final int tt_appdownloader_notification_insufficient_space_error = 2131821015;

    public static final int tt_appdownloader_notification_need_wifi_for_size = 2131821016;

    public static final int tt_appdownloader_notification_no_internet_error = 2131821017;

    public static final int tt_appdownloader_notification_no_wifi_and_in_net = 2131821018;

    public static final int tt_appdownloader_notification_paused_in_background = 2131821019;

    public static final int tt_appdownloader_notification_pausing = 2131821020;

    public static final int tt_appdownloader_notification_prepare = 2131821021;

    public static final int tt_appdownloader_notification_request_btn_no = 2131821022;

    public static final int tt_appdownloader_notification_request_btn_yes = 2131821023;

    public static final int tt_appdownloader_notification_request_message = 2131821024;

    public static final int tt_appdownloader_notification_request_title = 2131821025;

    public static final int tt_appdownloader_notification_waiting_download_complete_handler = 2131821026;

    public static final int tt_appdownloader_resume_in_wifi = 2131821027;

    public static final int tt_appdownloader_tip = 2131821028;

    public static final int tt_appdownloader_wifi_recommended_body = 2131821029;

    public static final int tt_appdownloader_wifi_recommended_title = 2131821030;

    public static final int tt_appdownloader_wifi_required_body = 2131821031;

    public static final int tt_appdownloader_wifi_required_title = 2131821032;

    public static final int tt_application_detail = 2131821033;

    public static final int tt_auto_play_cancel_text = 2131821034;

    public static final int tt_cancel = 2131821035;

    public static final int tt_change_other = 2131821036;

    public static final int tt_click_replay = 2131821037;

    public static final int tt_comment_num = 2131821038;

    public static final int tt_comment_num_backup = 2131821039;

    public static final int tt_comment_score = 2131821040;

    public static final int tt_common_download_app_detail = 2131821041;

    public static final int tt_common_download_app_privacy = 2131821042;

    public static final int tt_common_download_cancel = 2131821043;

    /**
     * Index 500 gives 2131821044. The two download-confirm fields here differ only by a suffix but
     * get consecutive values, 2131821044 and 2131821045.
     */
    public static final int tt_confirm_download = 2131821044;

    public static final int tt_confirm_download_have_app_name = 2131821045;

    public static final int tt_dislike_comment_hint = 2131821046;

    public static final int tt_dislike_feedback_repeat = 2131821047;

    public static final int tt_dislike_feedback_success = 2131821048;

    public static final int tt_dislike_header_tv_back = 2131821049;

    public static final int tt_dislike_header_tv_title = 2131821050;

    public static final int tt_dislike_other_suggest = 2131821051;

    public static final int tt_dislike_other_suggest_out = 2131821052;

    public static final int tt_dislike_submit = 2131821053;

    public static final int tt_download = 2131821054;

    public static final int tt_download_finish = 2131821055;

    public static final int tt_ecomm_page_reward_acquire = 2131821056;

    public static final int tt_ecomm_page_reward_slide_tip = 2131821057;

    public static final int tt_ecomm_page_reward_tip = 2131821058;

    public static final int tt_ensure_exit = 2131821059;

    public static final int tt_feedback = 2131821060;

    public static final int tt_full_screen_skip_tx = 2131821061;

    public static final int tt_image_download_apk = 2131821062;

    public static final int tt_install = 2131821063;

    public static final int tt_label_cancel = 2131821064;

    public static final int tt_label_ok = 2131821065;

    public static final int tt_live_back_btn = 2131821066;

    public static final int tt_live_fans_text = 2131821067;

    public static final int tt_live_feed_btn = 2131821068;

    public static final int tt_live_feed_logo = 2131821069;

    public static final int tt_live_finish = 2131821070;

    public static final int tt_live_full_reward_btn = 2131821071;

    public static final int tt_live_loading_btn = 2131821072;

    public static final int tt_live_loading_text = 2131821073;

    public static final int tt_live_watch_text = 2131821074;

    public static final int tt_logo_cn = 2131821075;

    public static final int tt_logo_en = 2131821076;

    public static final int tt_mediation_format_adapter_name = 2131821077;

    public static final int tt_mediation_format_error_msg = 2131821078;

    public static final int tt_mediation_format_no_ad_error_msg = 2131821079;

    public static final int tt_mediation_format_setting_error_msg = 2131821080;

    public static final int tt_mediation_format_show_success_msg = 2131821081;

    public static final int tt_mediation_format_success_msg = 2131821082;

    public static final int tt_mediation_label_cancel = 2131821083;

    public static final int tt_mediation_label_ok = 2131821084;

    public static final int tt_mediation_permission_denied = 2131821085;

    public static final int tt_mediation_request_permission_descript_external_storage = 2131821086;

    public static final int tt_mediation_request_permission_descript_location = 2131821087;

    public static final int tt_mediation_request_permission_descript_read_phone_state = 2131821088;

    public static final int tt_no_network = 2131821089;

    public static final int tt_open_app_detail_developer = 2131821090;

    public static final int tt_open_app_detail_privacy = 2131821091;

    public static final int tt_open_app_detail_privacy_list = 2131821092;

    public static final int tt_open_app_name = 2131821093;

    /**
     * Index 550 gives 2131821094. The run of fields in this region keeps the same one-step spacing
     * as the start of the table.
     */
    public static final int tt_open_app_version = 2131821094;

    public static final int tt_open_landing_page_app_name = 2131821095;

    public static final int tt_permission_denied = 2131821096;

    public static final int tt_permission_list = 2131821097;

    public static final int tt_privacy_back = 2131821098;

    public static final int tt_privacy_policy = 2131821099;

    public static final int tt_privacy_start_download = 2131821100;

    public static final int tt_quit = 2131821101;

    public static final int tt_request_permission_descript_external_storage = 2131821102;

    public static final int tt_request_permission_descript_location = 2131821103;

    public static final int tt_request_permission_descript_read_phone_state = 2131821104;

    public static final int tt_retain_tips_message = 2131821105;

    public static final int tt_reward_auto_jump_live = 2131821106;

    public static final int tt_reward_empty = 2131821107;

    public static final int tt_reward_feedback = 2131821108;

    public static final int tt_reward_full_skip_count_down = 2131821109;

    public static final int tt_reward_live_dialog_btn_text = 2131821110;

    public static final int tt_reward_live_dialog_cancel_count_down_text = 2131821111;

    public static final int tt_reward_live_dialog_cancel_text = 2131821112;

    public static final int tt_reward_live_grant = 2131821113;

    public static final int tt_reward_screen_skip_tx = 2131821114;

    public static final int tt_reward_slip_up_lp_tip = 2131821115;

    public static final int tt_reward_slip_up_tip = 2131821116;

    public static final int tt_reward_slip_up_tip2 = 2131821117;

    public static final int tt_slide_up_3d = 2131821118;

    public static final int tt_splash_backup_ad_btn = 2131821119;

    public static final int tt_splash_backup_ad_title = 2131821120;

    public static final int tt_splash_brush_mask_hint = 2131821121;

    public static final int tt_splash_brush_mask_title = 2131821122;

    public static final int tt_splash_click_bar_text = 2131821123;

    public static final int tt_splash_default_click_shake = 2131821124;

    public static final int tt_splash_rock_desc = 2131821125;

    public static final int tt_splash_rock_text = 2131821126;

    public static final int tt_splash_rock_top = 2131821127;

    public static final int tt_splash_rock_top_text = 2131821128;

    public static final int tt_splash_skip_tv_text = 2131821129;

    public static final int tt_splash_wriggle_text = 2131821130;

    public static final int tt_splash_wriggle_top_text = 2131821131;

    public static final int tt_splash_wriggle_top_text_style_17 = 2131821132;

    public static final int tt_text_privacy_app_version = 2131821133;

    public static final int tt_text_privacy_development = 2131821134;

    public static final int tt_tip = 2131821135;

    public static final int tt_unlike = 2131821136;

    public static final int tt_video_bytesize = 2131821137;

    /**
     * tt_video_bytesize, tt_video_bytesize_M and tt_video_bytesize_MB are three independent
     * constants: 2131821137, 2131821138 and 2131821139. A case-sensitive suffix is enough to make
     * a new field, so picking the wrong one compiles but yields a different identifier.
     */
    public static final int tt_video_bytesize_M = 2131821138;

    public static final int tt_video_bytesize_MB = 2131821139;

    public static final int tt_video_continue_play = 2131821140;

    public static final int tt_video_dial_phone = 2131821141;

    public static final int tt_video_dial_replay = 2131821142;

    public static final int tt_video_download_apk = 2131821143;

    /**
     * Index 600 gives 2131821144. Ten more fields follow before the end of the table.
     */
    public static final int tt_video_mobile_go_detail = 2131821144;

    public static final int tt_video_retry_des_txt = 2131821145;

    public static final int tt_video_without_wifi_tips = 2131821146;

    public static final int tt_web_title_default = 2131821147;

    public static final int tt_will_play = 2131821148;

    public static final int v7_preference_off = 2131821149;

    public static final int v7_preference_on = 2131821150;

    public static final int vip = 2131821151;

    public static final int zx_finish = 2131821152;

    public static final int zx_tip = 2131821153;

    /**
     * Last and largest value: 2131820544 + 610 = 2131821154, confirming 611 fields with no gaps.
     * It sits 15662493 below Integer.MAX_VALUE (2147483647). Every value therefore fits in a
     * signed int, and so would further consecutive entries for a long way.
     */
    public static final int zx_tip2 = 2131821154;
}
