package cn.com.prinofen.mvclip;

public final class R {
	public static final class anim {
		public static final int alpha_in = 2130968576;
		public static final int alpha_out = 2130968577;
		public static final int decelerate_quint = 2130968578;
		public static final int fragment_slide_bottom_enter = 2130968579;
		public static final int fragment_slide_bottom_exit = 2130968580;
		public static final int loading = 2130968581;
		public static final int menu_alpha_in = 2130968582;
		public static final int menu_alpha_out = 2130968583;
		public static final int menu_anim_in = 2130968584;
		public static final int menu_anim_out = 2130968585;
		public static final int push_bottom_in = 2130968586;
		public static final int push_bottom_out = 2130968587;
		public static final int push_right_in = 2130968588;
		public static final int push_right_out = 2130968589;
		public static final int refresh_progress_in = 2130968590;
		public static final int refresh_progress_out = 2130968591;
		public static final int share_menu_anim_in = 2130968592;
		public static final int share_menu_anim_out = 2130968593;
		public static final int video_beautify_button_exit = 2130968594;
		public static final int video_beautify_button_reenter = 2130968595;
		public static final int video_zan_scale_big = 2130968596;
		public static final int voide_beautify_button_enter = 2130968597;
	}
	public static final class array {
		public static final int beautify_categories = 2131361792;
	}
	public static final class attr {
		public static final int above_wave_color = 2130772025;
		public static final int activeColor = 2130771990;
		public static final int activeRadius = 2130771998;
		public static final int activeType = 2130771996;
		public static final int bgColor = 2130771975;
		public static final int bgRes = 2130772010;
		public static final int breakPointWidth = 2130771970;
		public static final int centerInParent = 2130772037;
		public static final int centered = 2130771993;
		public static final int changemeasure = 2130772009;
		public static final int circleSeparation = 2130771997;
		public static final int circle_bg = 2130772027;
		public static final int deleteProgressColor = 2130771978;
		public static final int duration = 2130772022;
		public static final int fadeOut = 2130771994;
		public static final int flagVisibleInterval = 2130771973;
		public static final int flagWidth = 2130771969;
		public static final int height = 2130772024;
		public static final int hold_adjust_type = 2130771983;
		public static final int image = 2130772029;
		public static final int imageHeight = 2130772003;
		public static final int imageMargin = 2130772004;
		public static final int imageWidth = 2130772002;
		public static final int image_height = 2130772031;
		public static final int image_width = 2130772030;
		public static final int inactiveColor = 2130771991;
		public static final int inactiveType = 2130771995;
		public static final int indicatorBgColor = 2130771974;
		public static final int layout_change_size_large = 2130771988;
		public static final int layout_change_size_small = 2130771989;
		public static final int left = 2130772036;
		public static final int max = 2130772016;
		public static final int maxValue = 2130772021;
		public static final int minTime = 2130771972;
		public static final int minTimeFlagBgColor = 2130771976;
		public static final int minTimeFlagWidth = 2130771968;
		public static final int minValue = 2130772020;
		public static final int orientation = 2130772005;
		public static final int over_achieve = 2130771985;
		public static final int over_header = 2130771987;
		public static final int over_limit = 2130771984;
		public static final int over_scroll_duration = 2130771986;
		public static final int pinned_item = 2130772007;
		public static final int pinned_item_array = 2130772008;
		public static final int pinned_view = 2130772006;
		public static final int progress = 2130772026;
		public static final int progressBgColor = 2130771977;
		public static final int pull_limit = 2130771981;
		public static final int push_image = 2130772032;
		public static final int push_image_height = 2130772034;
		public static final int push_image_width = 2130772033;
		public static final int radius = 2130771992;
		public static final int roundColor = 2130772011;
		public static final int roundProgressColor = 2130772012;
		public static final int roundStokeWidth = 2130772013;
		public static final int row_cells = 2130771979;
		public static final int rows = 2130771980;
		public static final int showCount = 2130772001;
		public static final int showCounts = 2130772000;
		public static final int sidebuffer = 2130771999;
		public static final int style = 2130772019;
		public static final int support_over = 2130771982;
		public static final int textColor = 2130772014;
		public static final int textSize = 2130772015;
		public static final int top = 2130772035;
		public static final int totalTime = 2130771971;
		public static final int waterProgressColor = 2130772018;
		public static final int waterProgressMode = 2130772017;
		public static final int waterViewStyle = 2130772028;
		public static final int width = 2130772023;
	}
	public static final class bool {
		public static final int is_debug = 2131427328;
		public static final int show_test_version = 2131427330;
		public static final int third_video_filter = 2131427329;
	}
	public static final class color {
		public static final int btn_concern_cancel_normal = 2131492956;
		public static final int btn_concern_cancel_pressed = 2131492957;
		public static final int btn_concern_normal = 2131492954;
		public static final int btn_concern_pressed = 2131492955;
		public static final int btn_create_project_commit_normal = 2131492959;
		public static final int btn_create_project_commit_pressed = 2131492960;
		public static final int btn_create_project_commit_unenable = 2131492958;
		public static final int btn_find_search_radio_text = 2131493068;
		public static final int btn_image_choose_preview_text = 2131493069;
		public static final int btn_publish_tab_radio_text = 2131493070;
		public static final int btn_suggestions_comment = 2131493071;
		public static final int btn_video_publish_save_local = 2131493072;
		public static final int btn_video_record_menu_text_off = 2131493073;
		public static final int btn_video_record_menu_text_on = 2131493074;
		public static final int btn_video_record_next = 2131493075;
		public static final int button_normal_color = 2131492898;
		public static final int button_press_color = 2131492899;
		public static final int concern_fans_list_text_color = 2131492972;
		public static final int create_diary_counts_text_color = 2131493004;
		public static final int create_diary_toast_text_color = 2131493003;
		public static final int create_project_textcolor = 2131492928;
		public static final int custom_listview_head_bg_color = 2131492997;
		public static final int diary_detail_time_text_color = 2131493011;
		public static final int diary_doing_days_text_color = 2131493012;
		public static final int diary_modify_time_text_color = 2131493006;
		public static final int edit_cover_text = 2131493065;
		public static final int edit_text_get_message_color = 2131493063;
		public static final int edit_text_hint_color = 2131493062;
		public static final int edit_text_login_button_color = 2131493064;
		public static final int empty_no_data_text_color = 2131492867;
		public static final int find_art_normal = 2131492948;
		public static final int find_art_pressed = 2131492947;
		public static final int find_divider = 2131492929;
		public static final int find_fitness_normal = 2131492936;
		public static final int find_fitness_pressed = 2131492935;
		public static final int find_food_normal = 2131492946;
		public static final int find_food_pressed = 2131492945;
		public static final int find_house_normal = 2131492942;
		public static final int find_house_pressed = 2131492941;
		public static final int find_language_normal = 2131492940;
		public static final int find_language_pressed = 2131492939;
		public static final int find_music_normal = 2131492938;
		public static final int find_music_pressed = 2131492937;
		public static final int find_other_normal = 2131492952;
		public static final int find_other_pressed = 2131492951;
		public static final int find_pet_normal = 2131492944;
		public static final int find_pet_pressed = 2131492943;
		public static final int find_radio_line_color = 2131492989;
		public static final int find_radio_text_color_checked = 2131492987;
		public static final int find_radio_text_color_unchecked = 2131492988;
		public static final int find_search_bar_layout_bg = 2131492964;
		public static final int find_search_divider = 2131492933;
		public static final int find_search_hint_color = 2131492931;
		public static final int find_search_history_listview_item_background_color = 2131492992;
		public static final int find_search_history_listview_item_line_color = 2131492991;
		public static final int find_search_history_listview_line_color = 2131492990;
		public static final int find_search_item_press = 2131492967;
		public static final int find_search_layout_bg = 2131492963;
		public static final int find_search_no_result = 2131492934;
		public static final int find_search_project_text2 = 2131492966;
		public static final int find_search_result = 2131492932;
		public static final int find_search_result_delete = 2131492953;
		public static final int find_search_tab_line = 2131492965;
		public static final int find_technology_normal = 2131492950;
		public static final int find_technology_pressed = 2131492949;
		public static final int find_text_color = 2131492930;
		public static final int image_choose_button = 2131493001;
		public static final int image_choose_tab = 2131493000;
		public static final int image_choose_tab_text_color = 2131493002;
		public static final int image_crop_bg = 2131493056;
		public static final int image_crop_color = 2131493057;
		public static final int image_preview_bottom_bg = 2131493058;
		public static final int image_preview_bottom_commit_bg = 2131493059;
		public static final int image_preview_bottom_line = 2131493060;
		public static final int image_preview_text = 2131493061;
		public static final int item_project_list_background_color = 2131493010;
		public static final int item_project_list_line_color = 2131493009;
		public static final int like_share_text_color = 2131493005;
		public static final int listview_item_gray_line = 2131492906;
		public static final int main_black_color = 2131492870;
		public static final int main_orange_color = 2131492869;
		public static final int menu_bg_color = 2131492904;
		public static final int menu_divide_color = 2131492905;
		public static final int menu_item_checked_color = 2131492903;
		public static final int menu_item_normal_color = 2131492902;
		public static final int menu_text_checked_color = 2131492901;
		public static final int menu_text_color = 2131493076;
		public static final int menu_text_normal_color = 2131492900;
		public static final int message_notify_text_like_color = 2131492998;
		public static final int modify_usreinfo_text_color = 2131492917;
		public static final int options_auto_play_text_color = 2131492918;
		public static final int options_bg_color = 2131492913;
		public static final int options_divide_color = 2131492916;
		public static final int options_done_project_text_color = 2131492919;
		public static final int options_pressed_bg_color = 2131492914;
		public static final int options_text_color = 2131492915;
		public static final int page_view_radio_button_text_unchecked_color = 2131492910;
		public static final int progress_dialog_bg = 2131493007;
		public static final int progress_dialog_dialog_bg = 2131493038;
		public static final int progress_dialog_loadingmsg = 2131493039;
		public static final int project_detail_day_color = 2131492923;
		public static final int project_detail_progress_bar_bg = 2131492924;
		public static final int project_detail_progress_divider_color = 2131492927;
		public static final int project_detail_progress_mid_color = 2131492926;
		public static final int project_detail_progress_text_color = 2131492925;
		public static final int project_detial_rect_color = 2131493008;
		public static final int project_list_video_color = 2131493020;
		public static final int project_setting_divider_color = 2131492922;
		public static final int project_setting_project_number_color = 2131492921;
		public static final int project_setting_text_color = 2131492920;
		public static final int project_text_color = 2131492973;
		public static final int publish_diary_line_color = 2131492976;
		public static final int publish_diary_select_bg = 2131492974;
		public static final int publish_diary_text_color = 2131492975;
		public static final int publish_item_share_text_color = 2131492980;
		public static final int publish_item_share_tip = 2131492979;
		public static final int publish_item_text_color = 2131493077;
		public static final int publish_share_bg = 2131492977;
		public static final int publish_share_text_title_color = 2131492978;
		public static final int pull_refresh_text_color = 2131492872;
		public static final int radio_button_text_checked_color = 2131492909;
		public static final int radio_button_text_unchecked_color = 2131492908;
		public static final int radiobutton_text_color = 2131493078;
		public static final int select_diary_current_day = 2131492984;
		public static final int select_diary_finish_text = 2131492983;
		public static final int select_diary_notice = 2131492982;
		public static final int self_diary_day_text_color = 2131492995;
		public static final int self_line_color = 2131492993;
		public static final int self_text_color_checked = 2131492994;
		public static final int self_user_name_text_color = 2131492996;
		public static final int share_text = 2131492961;
		public static final int share_view_divider_color = 2131492907;
		public static final int suggestion_comment_disabled = 2131492962;
		public static final int table_bottom = 2131492985;
		public static final int text_color_black = 2131492986;
		public static final int text_color_light_gray = 2131492897;
		public static final int titlebar_titleview_bg_color = 2131492865;
		public static final int titlebar_titleview_gray_color = 2131492866;
		public static final int titlebar_titleview_text_color = 2131492864;
		public static final int transparent = 2131492871;
		public static final int transport = 2131493066;
		public static final int transport_shadow = 2131493067;
		public static final int ui_dialog_bottom_line_color = 2131493018;
		public static final int ui_dialog_button_background_pressed_color = 2131493019;
		public static final int ui_dialog_title_text_color = 2131493016;
		public static final int ui_dialog_top_line_color = 2131493017;
		public static final int user_info_concern_fans_bg = 2131492970;
		public static final int user_info_concern_fans_press_bg = 2131492971;
		public static final int user_info_line = 2131492969;
		public static final int user_info_text_color = 2131492912;
		public static final int user_info_text_hint = 2131492968;
		public static final int user_name_text_color = 2131492911;
		public static final int video_beautify_bootom_view_bg = 2131493036;
		public static final int video_beautify_bottom_bg = 2131493028;
		public static final int video_beautify_bottom_bg_selected = 2131493029;
		public static final int video_beautify_dialog_bg = 2131493032;
		public static final int video_beautify_dialog_text = 2131493033;
		public static final int video_beautify_filter_button = 2131493031;
		public static final int video_beautify_local_music_buttom_bg = 2131493044;
		public static final int video_beautify_local_music_list_item_bg = 2131493041;
		public static final int video_beautify_local_music_list_item_introduction = 2131493046;
		public static final int video_beautify_local_music_list_item_name = 2131493045;
		public static final int video_beautify_local_music_list_item_play_bg = 2131493043;
		public static final int video_beautify_local_music_list_item_playing_time = 2131493047;
		public static final int video_beautify_local_music_list_item_playpro_bg = 2131493048;
		public static final int video_beautify_local_music_list_item_playpro_bgpro = 2131493050;
		public static final int video_beautify_local_music_list_item_playpro_secondbg = 2131493049;
		public static final int video_beautify_local_music_list_item_select_bg = 2131493042;
		public static final int video_beautify_local_music_list_line = 2131493055;
		public static final int video_beautify_local_music_table_normal_text = 2131493052;
		public static final int video_beautify_local_music_table_select_text = 2131493051;
		public static final int video_beautify_local_music_table_underlined_normal = 2131493054;
		public static final int video_beautify_local_music_table_underlined_select = 2131493053;
		public static final int video_beautify_local_music_writer = 2131493040;
		public static final int video_beautify_selected_item_text_color = 2131493035;
		public static final int video_beautify_theme_button = 2131493030;
		public static final int video_beautify_video_bg = 2131493022;
		public static final int video_decoder_text_color = 2131493013;
		public static final int video_decoder_view_color = 2131493014;
		public static final int video_describe_text_color = 2131492999;
		public static final int video_edit_black = 2131493025;
		public static final int video_edit_bottom_view = 2131493026;
		public static final int video_edit_decorate_bgimage_bg = 2131493021;
		public static final int video_edit_theme_btn_bg = 2131493027;
		public static final int video_edit_theme_button = 2131493023;
		public static final int video_edit_white = 2131493024;
		public static final int video_publish_bg = 2131492883;
		public static final int video_publish_choice_project_text_color = 2131492884;
		public static final int video_publish_create_project_text_color = 2131492885;
		public static final int video_publish_fail = 2131492888;
		public static final int video_publish_introdution_text_color = 2131492981;
		public static final int video_publish_item_bg = 2131492889;
		public static final int video_publish_line_color = 2131492886;
		public static final int video_publish_merge_progress = 2131492891;
		public static final int video_publish_projects_color = 2131492887;
		public static final int video_publish_save_draft = 2131492890;
		public static final int video_publish_share_bg = 2131492892;
		public static final int video_publish_tab_checked = 2131492894;
		public static final int video_publish_tab_text_color_checked = 2131492895;
		public static final int video_publish_tab_text_color_unchecked = 2131492896;
		public static final int video_publish_tab_unchecked = 2131492893;
		public static final int video_pulish_bg = 2131493037;
		public static final int video_record_bg = 2131492873;
		public static final int video_record_delay_text_color = 2131492879;
		public static final int video_record_delete_progress = 2131492877;
		public static final int video_record_guide_notice = 2131492882;
		public static final int video_record_next_enable = 2131492881;
		public static final int video_record_next_press = 2131492880;
		public static final int video_record_progress = 2131492876;
		public static final int video_record_progress_bg = 2131492874;
		public static final int video_record_progress_min_time = 2131492875;
		public static final int video_record_tip_color1 = 2131492878;
		public static final int video_square_view_color = 2131493015;
		public static final int view_bg = 2131492868;
		public static final int white = 2131493034;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099648;
		public static final int activity_vertical_margin = 2131099649;
		public static final int login_btn_padding = 2131099654;
		public static final int progress_dialog_hight = 2131099798;
		public static final int progress_dialog_width = 2131099799;
		public static final int project_detail_progress_margin = 2131099653;
		public static final int project_detail_progress_width = 2131099652;
		public static final int px_to_dip_0 = 2131099658;
		public static final int px_to_dip_1 = 2131099659;
		public static final int px_to_dip_10 = 2131099668;
		public static final int px_to_dip_100 = 2131099735;
		public static final int px_to_dip_101 = 2131099736;
		public static final int px_to_dip_102 = 2131099737;
		public static final int px_to_dip_105 = 2131099738;
		public static final int px_to_dip_106 = 2131099739;
		public static final int px_to_dip_108 = 2131099740;
		public static final int px_to_dip_11 = 2131099669;
		public static final int px_to_dip_111 = 2131099741;
		public static final int px_to_dip_114 = 2131099742;
		public static final int px_to_dip_115 = 2131099743;
		public static final int px_to_dip_119 = 2131099744;
		public static final int px_to_dip_12 = 2131099670;
		public static final int px_to_dip_120 = 2131099745;
		public static final int px_to_dip_124 = 2131099746;
		public static final int px_to_dip_127 = 2131099747;
		public static final int px_to_dip_13 = 2131099671;
		public static final int px_to_dip_138 = 2131099748;
		public static final int px_to_dip_14 = 2131099672;
		public static final int px_to_dip_140 = 2131099749;
		public static final int px_to_dip_146 = 2131099750;
		public static final int px_to_dip_147 = 2131099751;
		public static final int px_to_dip_15 = 2131099673;
		public static final int px_to_dip_150 = 2131099752;
		public static final int px_to_dip_151 = 2131099753;
		public static final int px_to_dip_16 = 2131099674;
		public static final int px_to_dip_163 = 2131099754;
		public static final int px_to_dip_17 = 2131099675;
		public static final int px_to_dip_171 = 2131099755;
		public static final int px_to_dip_18 = 2131099676;
		public static final int px_to_dip_180 = 2131099756;
		public static final int px_to_dip_186 = 2131099757;
		public static final int px_to_dip_19 = 2131099677;
		public static final int px_to_dip_196 = 2131099758;
		public static final int px_to_dip_2 = 2131099660;
		public static final int px_to_dip_20 = 2131099678;
		public static final int px_to_dip_206 = 2131099759;
		public static final int px_to_dip_21 = 2131099679;
		public static final int px_to_dip_213 = 2131099760;
		public static final int px_to_dip_22 = 2131099680;
		public static final int px_to_dip_225 = 2131099761;
		public static final int px_to_dip_23 = 2131099681;
		public static final int px_to_dip_24 = 2131099682;
		public static final int px_to_dip_246 = 2131099762;
		public static final int px_to_dip_25 = 2131099683;
		public static final int px_to_dip_26 = 2131099684;
		public static final int px_to_dip_27 = 2131099685;
		public static final int px_to_dip_28 = 2131099686;
		public static final int px_to_dip_3 = 2131099661;
		public static final int px_to_dip_30 = 2131099687;
		public static final int px_to_dip_32 = 2131099688;
		public static final int px_to_dip_327 = 2131099763;
		public static final int px_to_dip_33 = 2131099689;
		public static final int px_to_dip_34 = 2131099690;
		public static final int px_to_dip_345 = 2131099764;
		public static final int px_to_dip_35 = 2131099691;
		public static final int px_to_dip_36 = 2131099692;
		public static final int px_to_dip_38 = 2131099693;
		public static final int px_to_dip_4 = 2131099662;
		public static final int px_to_dip_40 = 2131099694;
		public static final int px_to_dip_41 = 2131099695;
		public static final int px_to_dip_42 = 2131099696;
		public static final int px_to_dip_44 = 2131099697;
		public static final int px_to_dip_444 = 2131099765;
		public static final int px_to_dip_45 = 2131099698;
		public static final int px_to_dip_48 = 2131099699;
		public static final int px_to_dip_49 = 2131099700;
		public static final int px_to_dip_5 = 2131099663;
		public static final int px_to_dip_50 = 2131099701;
		public static final int px_to_dip_51 = 2131099702;
		public static final int px_to_dip_52 = 2131099703;
		public static final int px_to_dip_53 = 2131099704;
		public static final int px_to_dip_54 = 2131099705;
		public static final int px_to_dip_55 = 2131099706;
		public static final int px_to_dip_56 = 2131099707;
		public static final int px_to_dip_57 = 2131099708;
		public static final int px_to_dip_58 = 2131099709;
		public static final int px_to_dip_6 = 2131099664;
		public static final int px_to_dip_60 = 2131099710;
		public static final int px_to_dip_63 = 2131099711;
		public static final int px_to_dip_64 = 2131099712;
		public static final int px_to_dip_65 = 2131099713;
		public static final int px_to_dip_66 = 2131099714;
		public static final int px_to_dip_68 = 2131099715;
		public static final int px_to_dip_69 = 2131099716;
		public static final int px_to_dip_7 = 2131099665;
		public static final int px_to_dip_70 = 2131099717;
		public static final int px_to_dip_71 = 2131099718;
		public static final int px_to_dip_72 = 2131099719;
		public static final int px_to_dip_73 = 2131099720;
		public static final int px_to_dip_74 = 2131099721;
		public static final int px_to_dip_75 = 2131099722;
		public static final int px_to_dip_8 = 2131099666;
		public static final int px_to_dip_80 = 2131099723;
		public static final int px_to_dip_81 = 2131099724;
		public static final int px_to_dip_82 = 2131099725;
		public static final int px_to_dip_87 = 2131099726;
		public static final int px_to_dip_88 = 2131099727;
		public static final int px_to_dip_9 = 2131099667;
		public static final int px_to_dip_90 = 2131099728;
		public static final int px_to_dip_91 = 2131099729;
		public static final int px_to_dip_93 = 2131099730;
		public static final int px_to_dip_94 = 2131099731;
		public static final int px_to_dip_96 = 2131099732;
		public static final int px_to_dip_98 = 2131099733;
		public static final int px_to_dip_99 = 2131099734;
		public static final int px_to_sp_101 = 2131099800;
		public static final int px_to_sp_102 = 2131099801;
		public static final int px_to_sp_103 = 2131099802;
		public static final int px_to_sp_104 = 2131099803;
		public static final int px_to_sp_105 = 2131099804;
		public static final int px_to_sp_15 = 2131099768;
		public static final int px_to_sp_18 = 2131099769;
		public static final int px_to_sp_19 = 2131099770;
		public static final int px_to_sp_20 = 2131099771;
		public static final int px_to_sp_21 = 2131099772;
		public static final int px_to_sp_22 = 2131099773;
		public static final int px_to_sp_23 = 2131099774;
		public static final int px_to_sp_24 = 2131099775;
		public static final int px_to_sp_25 = 2131099776;
		public static final int px_to_sp_26 = 2131099777;
		public static final int px_to_sp_27 = 2131099778;
		public static final int px_to_sp_28 = 2131099779;
		public static final int px_to_sp_30 = 2131099780;
		public static final int px_to_sp_33 = 2131099781;
		public static final int px_to_sp_36 = 2131099782;
		public static final int reply_post_heigt = 2131099766;
		public static final int square_header_height = 2131099767;
		public static final int tab_btn_margin = 2131099656;
		public static final int tab_layout_margin = 2131099655;
		public static final int tab_right_btn_margin = 2131099657;
		public static final int video_beautify_local_music_list_item = 2131099805;
		public static final int video_beautify_local_music_list_item_addbtn_right = 2131099817;
		public static final int video_beautify_local_music_list_item_addbtn_top = 2131099816;
		public static final int video_beautify_local_music_list_item_introduction_by_bottom = 2131099814;
		public static final int video_beautify_local_music_list_item_introduction_by_name = 2131099813;
		public static final int video_beautify_local_music_list_item_introduction_size = 2131099815;
		public static final int video_beautify_local_music_list_item_name = 2131099809;
		public static final int video_beautify_local_music_list_item_name_left = 2131099808;
		public static final int video_beautify_local_music_list_item_name_top = 2131099807;
		public static final int video_beautify_local_music_list_item_play = 2131099806;
		public static final int video_beautify_local_music_list_item_play_time_right = 2131099811;
		public static final int video_beautify_local_music_list_item_play_time_size = 2131099812;
		public static final int video_beautify_local_music_list_item_play_time_top = 2131099810;
		public static final int video_beautify_local_music_list_item_playbtn_left = 2131099818;
		public static final int video_beautify_local_music_list_item_playing_size = 2131099820;
		public static final int video_beautify_local_music_list_item_playing_time = 2131099819;
		public static final int video_beautify_local_music_list_item_playpro_height = 2131099825;
		public static final int video_beautify_local_music_list_item_playpro_left = 2131099822;
		public static final int video_beautify_local_music_list_item_playpro_right = 2131099824;
		public static final int video_beautify_local_music_list_item_playpro_time_left = 2131099821;
		public static final int video_beautify_local_music_list_line_height = 2131099828;
		public static final int video_beautify_local_music_play_edit_time_bottom_right = 2131099823;
		public static final int video_beautify_local_music_table_text_size = 2131099826;
		public static final int video_beautify_local_music_table_underlined = 2131099827;
		public static final int video_deocrate_list_item_down_width = 2131099796;
		public static final int video_deocrate_list_item_width = 2131099795;
		public static final int video_edit_bottom_length = 2131099783;
		public static final int video_edit_decorate_cartoon_heigh = 2131099789;
		public static final int video_edit_decorate_cartoon_img_heigh = 2131099792;
		public static final int video_edit_decorate_cartoon_img_width = 2131099791;
		public static final int video_edit_decorate_cartoon_pushimg_heigh = 2131099794;
		public static final int video_edit_decorate_cartoon_pushimg_width = 2131099793;
		public static final int video_edit_decorate_cartoon_width = 2131099788;
		public static final int video_edit_decorate_image_padding = 2131099790;
		public static final int video_record_progress_h = 2131099651;
		public static final int video_record_title_finish_btn_textsize = 2131099650;
		public static final int video_theme_btn_heigh = 2131099786;
		public static final int video_theme_btn_left = 2131099784;
		public static final int video_theme_btn_right = 2131099785;
		public static final int video_theme_btn_text_size = 2131099787;
		public static final int vidoe_decorate_top = 2131099797;
	}
	public static final class drawable {
		public static final int about_prinofen_icon = 2130837504;
		public static final int activity_default_bg = 2130837505;
		public static final int add_diary = 2130837506;
		public static final int ams_brower_back = 2130837507;
		public static final int ams_brower_back_honer = 2130837508;
		public static final int ams_brower_forward = 2130837509;
		public static final int ams_brower_forward_hover = 2130837510;
		public static final int ams_brower_refresh = 2130837511;
		public static final int ams_brower_refresh_hover = 2130837512;
		public static final int app_guide_01 = 2130837513;
		public static final int app_guide_02 = 2130837514;
		public static final int app_guide_03 = 2130837515;
		public static final int app_guide_04 = 2130837516;
		public static final int app_guide_05 = 2130837517;
		public static final int back_normal = 2130837518;
		public static final int back_press = 2130837519;
		public static final int background_bg = 2130837520;
		public static final int beside_arrow = 2130837521;
		public static final int beside_logo = 2130837522;
		public static final int beside_progressbar = 2130837523;
		public static final int bottom_bar = 2130837524;
		public static final int btn_100d = 2130837525;
		public static final int btn_21d = 2130837526;
		public static final int btn_365d = 2130837527;
		public static final int btn_activity_join = 2130837528;
		public static final int btn_back = 2130837529;
		public static final int btn_back_normal = 2130837530;
		public static final int btn_back_pressed = 2130837531;
		public static final int btn_begin_normal = 2130837532;
		public static final int btn_begin_pressed = 2130837533;
		public static final int btn_blue_normal = 2130837534;
		public static final int btn_blue_press = 2130837535;
		public static final int btn_common_circle = 2130837536;
		public static final int btn_concern = 2130837537;
		public static final int btn_concern_cancel = 2130837538;
		public static final int btn_concern_cancel_pressed = 2130837539;
		public static final int btn_concern_enable = 2130837540;
		public static final int btn_concern_normal = 2130837541;
		public static final int btn_concern_pressed = 2130837542;
		public static final int btn_create_project_commit = 2130837543;
		public static final int btn_decorate_sel = 2130837544;
		public static final int btn_disable = 2130837545;
		public static final int btn_end_normal = 2130837546;
		public static final int btn_end_pressed = 2130837547;
		public static final int btn_exit = 2130837548;
		public static final int btn_find_normal = 2130837549;
		public static final int btn_find_search_radio = 2130837550;
		public static final int btn_find_selected = 2130837551;
		public static final int btn_finish_disabled = 2130837552;
		public static final int btn_finish_normal = 2130837553;
		public static final int btn_free_login = 2130837554;
		public static final int btn_freed = 2130837555;
		public static final int btn_gray = 2130837556;
		public static final int btn_gray_on = 2130837557;
		public static final int btn_home_normal = 2130837558;
		public static final int btn_home_page_button_selector = 2130837559;
		public static final int btn_home_page_normal = 2130837560;
		public static final int btn_home_page_pressed = 2130837561;
		public static final int btn_home_selected = 2130837562;
		public static final int btn_image_checked = 2130837563;
		public static final int btn_image_choose_finish = 2130837564;
		public static final int btn_image_unchecked = 2130837565;
		public static final int btn_login = 2130837566;
		public static final int btn_main_shape = 2130837567;
		public static final int btn_message_clear = 2130837568;
		public static final int btn_message_normal = 2130837569;
		public static final int btn_message_pressed = 2130837570;
		public static final int btn_mobile_activity_edit_text_background = 2130837571;
		public static final int btn_mobile_activity_message_background = 2130837572;
		public static final int btn_mobile_normal = 2130837573;
		public static final int btn_more_normal = 2130837574;
		public static final int btn_more_pressed = 2130837575;
		public static final int btn_music_sel = 2130837576;
		public static final int btn_options_item = 2130837577;
		public static final int btn_photomovie_next = 2130837578;
		public static final int btn_photomovie_next_normal = 2130837579;
		public static final int btn_photomovie_next_presssed = 2130837580;
		public static final int btn_public = 2130837581;
		public static final int btn_publish_cancel = 2130837582;
		public static final int btn_publish_finish = 2130837583;
		public static final int btn_refrush_icon = 2130837584;
		public static final int btn_save_local_normal = 2130837585;
		public static final int btn_save_local_pressed = 2130837586;
		public static final int btn_self_normal = 2130837587;
		public static final int btn_self_selected = 2130837588;
		public static final int btn_send_prinofen_normal = 2130837589;
		public static final int btn_send_prinofen_pressed = 2130837590;
		public static final int btn_send_qq_normal = 2130837591;
		public static final int btn_send_qq_pressed = 2130837592;
		public static final int btn_send_qzone_normal = 2130837593;
		public static final int btn_send_qzone_pressed = 2130837594;
		public static final int btn_send_weixin_normal = 2130837595;
		public static final int btn_send_weixin_space_normal = 2130837596;
		public static final int btn_send_weixin_space_pressed = 2130837597;
		public static final int btn_send_wexin_pressed = 2130837598;
		public static final int btn_share_prinofen = 2130837599;
		public static final int btn_share_fetionbeside = 2130837600;
		public static final int btn_share_friendspace = 2130837601;
		public static final int btn_share_publish_feinno = 2130837602;
		public static final int btn_share_publish_friendcircle = 2130837603;
		public static final int btn_share_publish_qqzone = 2130837604;
		public static final int btn_share_publish_weixin = 2130837605;
		public static final int btn_share_weibo = 2130837606;
		public static final int btn_share_weixin = 2130837607;
		public static final int btn_video_decoder_left_selector = 2130837608;
		public static final int btn_video_decoder_right_selector = 2130837609;
		public static final int btn_video_detail_send_comment = 2130837610;
		public static final int btn_video_detail_send_comment_normal = 2130837611;
		public static final int btn_video_detail_send_comment_pressed = 2130837612;
		public static final int btn_video_detail_send_comment_unable = 2130837613;
		public static final int btn_video_info = 2130837614;
		public static final int btn_video_play = 2130837615;
		public static final int btn_video_publish_cancel = 2130837616;
		public static final int btn_video_publish_delete = 2130837617;
		public static final int btn_video_publish_publish = 2130837618;
		public static final int btn_video_publish_radio = 2130837619;
		public static final int btn_video_publish_retry = 2130837620;
		public static final int btn_video_publish_save = 2130837621;
		public static final int btn_video_publish_save_draf = 2130837622;
		public static final int btn_video_publish_save_local = 2130837623;
		public static final int btn_video_publish_send_prinofen = 2130837624;
		public static final int btn_video_publish_send_qq = 2130837625;
		public static final int btn_video_publish_send_qq_qzone = 2130837626;
		public static final int btn_video_publish_send_save_local = 2130837627;
		public static final int btn_video_publish_send_weixin = 2130837628;
		public static final int btn_video_publish_send_weixin_space = 2130837629;
		public static final int btn_video_record = 2130837630;
		public static final int btn_video_record_back_delete = 2130837631;
		public static final int btn_video_record_camera_change = 2130837632;
		public static final int btn_video_record_cancel = 2130837633;
		public static final int btn_video_record_delay_off = 2130837634;
		public static final int btn_video_record_delay_on = 2130837635;
		public static final int btn_video_record_delete = 2130837636;
		public static final int btn_video_record_finish = 2130837637;
		public static final int btn_video_record_guid_off = 2130837638;
		public static final int btn_video_record_guid_on = 2130837639;
		public static final int btn_video_record_light_off = 2130837640;
		public static final int btn_video_record_light_on = 2130837641;
		public static final int btn_video_record_save = 2130837642;
		public static final int btn_video_record_set_off = 2130837643;
		public static final int btn_video_record_set_on = 2130837644;
		public static final int button_amsbrower_back = 2130837645;
		public static final int button_amsbrower_forward = 2130837646;
		public static final int button_amsbrower_refresh = 2130837647;
		public static final int button_mobile_get_message = 2130837648;
		public static final int button_mobile_login = 2130837649;
		public static final int button_title_view_back = 2130837650;
		public static final int chat_detail_popup_bg_down = 2130837651;
		public static final int checkbox_publish_share_beside = 2130837652;
		public static final int checkbox_publish_share_weibo = 2130837653;
		public static final int checkbox_selector = 2130837654;
		public static final int circle_bg = 2130837655;
		public static final int cover_edit_yes = 2130837656;
		public static final int create_video_right_now = 2130837657;
		public static final int dark_dot = 2130837658;
		public static final int deliver_list = 2130837659;
		public static final int dialog_alert_bottombar = 2130837660;
		public static final int dialog_alert_bottombar_press = 2130837661;
		public static final int dialog_alert_titlebar = 2130837662;
		public static final int dialog_bg_bottom = 2130837663;
		public static final int dialog_bg_content_top = 2130837664;
		public static final int dialog_bg_top = 2130837665;
		public static final int dialog_btn_bg_selector = 2130837666;
		public static final int dialog_btn_hover = 2130837667;
		public static final int dialog_btn_normal = 2130837668;
		public static final int dialog_list_bottom_bg = 2130837669;
		public static final int dialog_list_item_bg = 2130837670;
		public static final int dialog_list_item_no_title_bg = 2130837671;
		public static final int diary_delete = 2130837672;
		public static final int diary_finish = 2130837673;
		public static final int diary_finish_perfect = 2130837674;
		public static final int diary_icon = 2130837675;
		public static final int diary_icon_private = 2130837676;
		public static final int diary_no_data = 2130837677;
		public static final int diary_title = 2130837678;
		public static final int dot_selected_bg = 2130837679;
		public static final int download_bg = 2130837680;
		public static final int download_default = 2130837681;
		public static final int download_icon = 2130837682;
		public static final int error_no_data = 2130837683;
		public static final int find_art_bg = 2130837684;
		public static final int find_fitness_bg = 2130837685;
		public static final int find_food_bg = 2130837686;
		public static final int find_house_bg = 2130837687;
		public static final int find_language_bg = 2130837688;
		public static final int find_music_bg = 2130837689;
		public static final int find_other_bg = 2130837690;
		public static final int find_pet_bg = 2130837691;
		public static final int find_search_delete = 2130837692;
		public static final int find_search_project_video_num = 2130837693;
		public static final int find_search_radio_checked = 2130837694;
		public static final int find_search_radio_group_bg = 2130837695;
		public static final int find_technology_bg = 2130837696;
		public static final int guide_button_pressed = 2130837697;
		public static final int guide_button_unpress = 2130837698;
		public static final int guide_dot = 2130837699;
		public static final int home_page_prinofen_logo = 2130837700;
		public static final int home_page_video_album = 2130837701;
		public static final int home_page_video_modify = 2130837702;
		public static final int home_page_video_record = 2130837703;
		public static final int hundred_100d_focus = 2130837704;
		public static final int hundred_100d_normal = 2130837705;
		public static final int hundred_100d_unchecked = 2130837706;
		public static final int hundred_21d_focus = 2130837707;
		public static final int hundred_21d_normal = 2130837708;
		public static final int hundred_21d_unchecked = 2130837709;
		public static final int hundred_365d_focus = 2130837710;
		public static final int hundred_365d_normal = 2130837711;
		public static final int hundred_365d_unchecked = 2130837712;
		public static final int hundred_alert_dialog_bottom = 2130837713;
		public static final int hundred_alert_dialog_top = 2130837714;
		public static final int hundred_alertdialog_button_left = 2130837715;
		public static final int hundred_alertdialog_button_left_hover = 2130837716;
		public static final int hundred_alertdialog_button_right = 2130837717;
		public static final int hundred_alertdialog_button_right_hover = 2130837718;
		public static final int hundred_back_normal = 2130837719;
		public static final int hundred_back_pressed = 2130837720;
		public static final int hundred_base_header_more_drawable = 2130837721;
		public static final int hundred_base_header_more_hover = 2130837722;
		public static final int hundred_base_header_more_normal = 2130837723;
		public static final int hundred_delate = 2130837724;
		public static final int hundred_dialog_bg = 2130837725;
		public static final int hundred_discover_fitness_icon = 2130837726;
		public static final int hundred_discovery_divide_bg = 2130837727;
		public static final int hundred_discovery_icon_clear = 2130837728;
		public static final int hundred_find_checked = 2130837729;
		public static final int hundred_find_unchecked = 2130837730;
		public static final int hundred_fragment_set_textcolor_selector = 2130837731;
		public static final int hundred_home_page_checked = 2130837732;
		public static final int hundred_home_page_unchecked = 2130837733;
		public static final int hundred_modify_project_close_bg = 2130837734;
		public static final int hundred_nolimite_focus = 2130837735;
		public static final int hundred_nolimite_normal = 2130837736;
		public static final int hundred_nolimite_unchecked = 2130837737;
		public static final int hundred_selector_alertdialog_button_left = 2130837738;
		public static final int hundred_selector_alertdialog_button_mid = 2130837739;
		public static final int hundred_self_checked = 2130837740;
		public static final int hundred_self_unchecked = 2130837741;
		public static final int ic_action_search = 2130837742;
		public static final int ic_launcher = 2130837743;
		public static final int icon_attention = 2130837744;
		public static final int icon_comment_normal = 2130837745;
		public static final int icon_comment_pressed = 2130837746;
		public static final int icon_comment_selector = 2130837747;
		public static final int icon_diary_setting = 2130837748;
		public static final int icon_down = 2130837749;
		public static final int icon_draft = 2130837750;
		public static final int icon_fans = 2130837751;
		public static final int icon_like = 2130837752;
		public static final int icon_like_normal = 2130837753;
		public static final int icon_like_pressed = 2130837754;
		public static final int icon_like_selector = 2130837755;
		public static final int icon_liked = 2130837756;
		public static final int icon_more = 2130837757;
		public static final int icon_more_normal = 2130837758;
		public static final int icon_more_pressed = 2130837759;
		public static final int icon_more_selector = 2130837760;
		public static final int icon_save_locad = 2130837761;
		public static final int icon_save_locad_unpressed = 2130837762;
		public static final int icon_setting = 2130837763;
		public static final int icon_share = 2130837764;
		public static final int icon_share_normal = 2130837765;
		public static final int icon_share_pressed = 2130837766;
		public static final int icon_share_selector = 2130837767;
		public static final int icon_time = 2130837768;
		public static final int icon_up = 2130837769;
		public static final int image_check_selector = 2130837770;
		public static final int image_crop_tip = 2130837771;
		public static final int image_download_default = 2130837772;
		public static final int image_empty = 2130837773;
		public static final int image_focus = 2130837774;
		public static final int image_listview_selector = 2130837775;
		public static final int image_listview_text_selector = 2130837776;
		public static final int image_no_data = 2130837777;
		public static final int image_selector_choice_box = 2130837778;
		public static final int image_selector_layerlist = 2130837779;
		public static final int image_selector_out_frame_white = 2130837780;
		public static final int internet_error = 2130837781;
		public static final int item_find_search_portrait_bg_selector = 2130837782;
		public static final int item_find_search_selector = 2130837783;
		public static final int item_options_text_color_selector = 2130837784;
		public static final int label_big = 2130837785;
		public static final int label_small = 2130837786;
		public static final int load_video_bg = 2130837787;
		public static final int loading1 = 2130837788;
		public static final int login_btn_bg = 2130837789;
		public static final int login_btn_bg_pressed = 2130837790;
		public static final int login_btn_scan_bg = 2130837791;
		public static final int login_btn_scan_bg_pressed = 2130837792;
		public static final int logo = 2130837793;
		public static final int lookup_amatorka = 2130837794;
		public static final int main_bg = 2130837795;
		public static final int main_bottom_bg = 2130837796;
		public static final int main_image_album = 2130837797;
		public static final int main_video_album = 2130837798;
		public static final int main_video_record = 2130837799;
		public static final int menu_find_selector = 2130837800;
		public static final int menu_home_page_selector = 2130837801;
		public static final int menu_item_bg = 2130837802;
		public static final int menu_message_mark_icon = 2130837803;
		public static final int menu_self_selector = 2130837804;
		public static final int message_new_flag_bg = 2130837805;
		public static final int modify_project_close_normal = 2130837806;
		public static final int modify_project_close_pressed = 2130837807;
		public static final int my_concern_empty = 2130837808;
		public static final int my_video_empty = 2130837809;
		public static final int myself_message_normal = 2130837810;
		public static final int myself_message_pressed = 2130837811;
		public static final int myself_message_selector = 2130837812;
		public static final int myself_more_normal = 2130837813;
		public static final int myself_more_pressed = 2130837814;
		public static final int myself_more_selector = 2130837815;
		public static final int new_message = 2130837816;
		public static final int no_diary = 2130837817;
		public static final int no_draft = 2130837818;
		public static final int no_fans = 2130837819;
		public static final int no_message = 2130837820;
		public static final int nodata_icon = 2130837821;
		public static final int option_layout_bg = 2130837822;
		public static final int page_view_textcolor_selector = 2130837823;
		public static final int potrait = 2130837824;
		public static final int progress_bar_gray = 2130837825;
		public static final int progress_bar_gray_end = 2130837826;
		public static final int progress_bar_green_start = 2130837827;
		public static final int progress_bar_image = 2130837828;
		public static final int progress_bar_layer = 2130837829;
		public static final int progress_bar_red_mid = 2130837830;
		public static final int progress_bar_red_start = 2130837831;
		public static final int progress_bar_time_green = 2130837832;
		public static final int progress_bg = 2130837833;
		public static final int progressbar_merge_video = 2130837834;
		public static final int project_complete = 2130837835;
		public static final int project_complete_perfect = 2130837836;
		public static final int project_detail_currect_day = 2130837837;
		public static final int project_detail_item_title_bg = 2130837838;
		public static final int project_doing = 2130837839;
		public static final int project_finished = 2130837840;
		public static final int project_private_no_open = 2130837841;
		public static final int project_private_open = 2130837842;
		public static final int project_progress_flag_bg = 2130837843;
		public static final int project_seekbar_progress_drawable = 2130837844;
		public static final int project_select_video_flag = 2130837845;
		public static final int publish_back = 2130837846;
		public static final int publish_cancel_normal = 2130837847;
		public static final int publish_cancel_press = 2130837848;
		public static final int publish_default = 2130837849;
		public static final int publish_diary_add_icon = 2130837850;
		public static final int publish_diary_select_clear = 2130837851;
		public static final int publish_diary_select_go = 2130837852;
		public static final int publish_diary_thumbnail_play = 2130837853;
		public static final int publish_finish_normal = 2130837854;
		public static final int publish_finish_press = 2130837855;
		public static final int publish_share_beside_check = 2130837856;
		public static final int publish_share_beside_uncheck = 2130837857;
		public static final int publish_share_weibo_check = 2130837858;
		public static final int publish_share_weibo_uncheck = 2130837859;
		public static final int publish_video_cancel_normal = 2130837860;
		public static final int publish_video_cancel_press = 2130837861;
		public static final int save_local_complete = 2130837862;
		public static final int search = 2130837863;
		public static final int search_bg_pink = 2130837864;
		public static final int search_big = 2130837865;
		public static final int search_box = 2130837866;
		public static final int search_btn = 2130837867;
		public static final int search_button = 2130837868;
		public static final int search_delete = 2130837869;
		public static final int search_no_data = 2130837870;
		public static final int seekbarpressure_bg_normal = 2130837871;
		public static final int seekbarpressure_bg_progress = 2130837872;
		public static final int select_diary_finish = 2130837873;
		public static final int select_diary_unfinish = 2130837874;
		public static final int select_local_album_go_press = 2130837875;
		public static final int select_local_image_default = 2130837876;
		public static final int select_ok = 2130837877;
		public static final int selected = 2130837878;
		public static final int self_no_project = 2130837879;
		public static final int setting_enter = 2130837880;
		public static final int share_prinofen = 2130837881;
		public static final int share_prinofen_normal = 2130837882;
		public static final int share_prinofen_pressed = 2130837883;
		public static final int share_fetionbeside_normal = 2130837884;
		public static final int share_fetionbeside_pressed = 2130837885;
		public static final int share_friendspace_normal = 2130837886;
		public static final int share_friendspace_pressed = 2130837887;
		public static final int share_publish_feinno_disable = 2130837888;
		public static final int share_publish_feinno_enable = 2130837889;
		public static final int share_publish_friendcircle_disable = 2130837890;
		public static final int share_publish_friendcircle_enable = 2130837891;
		public static final int share_publish_qqzone_disable = 2130837892;
		public static final int share_publish_qqzone_enable = 2130837893;
		public static final int share_publish_success = 2130837894;
		public static final int share_publish_weixin_disable = 2130837895;
		public static final int share_publish_weixin_enable = 2130837896;
		public static final int share_to_qq = 2130837897;
		public static final int share_to_qzone = 2130837898;
		public static final int share_weibo_normal = 2130837899;
		public static final int share_weibo_pressed = 2130837900;
		public static final int share_weixin_disable = 2130837901;
		public static final int share_weixin_normal = 2130837902;
		public static final int share_weixin_pressed = 2130837903;
		public static final int start = 2130837904;
		public static final int theme_list_item_bg_sek = 2130837905;
		public static final int timeline_dot = 2130837906;
		public static final int title_bg = 2130837907;
		public static final int title_left_menu_back_bg = 2130837908;
		public static final int titlebar = 2130837909;
		public static final int toast_bg = 2130837910;
		public static final int toast_fail = 2130837911;
		public static final int toast_success = 2130837912;
		public static final int transparent = 2130837913;
		public static final int ui_dialog_button_selector = 2130837914;
		public static final int unfold = 2130837915;
		public static final int unselected = 2130837916;
		public static final int user_info_concern_fan_bg = 2130837917;
		public static final int user_info_edit = 2130837918;
		public static final int user_no_video = 2130837919;
		public static final int user_portrait_bg = 2130837920;
		public static final int user_portrait_img = 2130837921;
		public static final int user_portrait_img_big = 2130837922;
		public static final int user_potrait_big_bg = 2130837923;
		public static final int user_protrait_tv = 2130837924;
		public static final int user_protrait_tv_pressed = 2130837925;
		public static final int user_space_header_bg = 2130837926;
		public static final int video_bar = 2130837927;
		public static final int video_beautify_add_local_music_normal = 2130837928;
		public static final int video_beautify_bottom_btn_bg_sel = 2130837929;
		public static final int video_beautify_bottom_divide_line = 2130837930;
		public static final int video_beautify_btn_bg_color_selector = 2130837931;
		public static final int video_beautify_btn_decorate_drag = 2130837932;
		public static final int video_beautify_btn_text_color_selector = 2130837933;
		public static final int video_beautify_cartoon_drag_down = 2130837934;
		public static final int video_beautify_cartoon_drag_normal = 2130837935;
		public static final int video_beautify_choice_box = 2130837936;
		public static final int video_beautify_dialog_boder = 2130837937;
		public static final int video_beautify_dialog_btn_bg_selector = 2130837938;
		public static final int video_beautify_dialog_text_color_selector = 2130837939;
		public static final int video_beautify_float_layer_bg = 2130837940;
		public static final int video_beautify_library_item_download = 2130837941;
		public static final int video_beautify_listview_item_selector = 2130837942;
		public static final int video_beautify_listview_selector = 2130837943;
		public static final int video_beautify_lisview_layerlist = 2130837944;
		public static final int video_beautify_local_add_music_down = 2130837945;
		public static final int video_beautify_local_add_music_normal = 2130837946;
		public static final int video_beautify_local_back_music_down = 2130837947;
		public static final int video_beautify_local_back_music_normal = 2130837948;
		public static final int video_beautify_local_music = 2130837949;
		public static final int video_beautify_local_music_add_music_selector = 2130837950;
		public static final int video_beautify_local_music_back_down = 2130837951;
		public static final int video_beautify_local_music_back_normal = 2130837952;
		public static final int video_beautify_local_music_play_music_selector = 2130837953;
		public static final int video_beautify_local_music_play_progress_style = 2130837954;
		public static final int video_beautify_local_music_speed_music_selector = 2130837955;
		public static final int video_beautify_local_music_stop_music_selector = 2130837956;
		public static final int video_beautify_local_music_switch_bg = 2130837957;
		public static final int video_beautify_local_music_table_text_selector = 2130837958;
		public static final int video_beautify_local_no_music = 2130837959;
		public static final int video_beautify_local_nusic_back_selector = 2130837960;
		public static final int video_beautify_local_play_music_down = 2130837961;
		public static final int video_beautify_local_play_music_normal = 2130837962;
		public static final int video_beautify_local_speed_music_down = 2130837963;
		public static final int video_beautify_local_speed_music_normal = 2130837964;
		public static final int video_beautify_local_stop_music__normal = 2130837965;
		public static final int video_beautify_local_stop_music_down = 2130837966;
		public static final int video_beautify_local_stop_music_normal = 2130837967;
		public static final int video_beautify_local_switch_line = 2130837968;
		public static final int video_beautify_no_theme_filter = 2130837969;
		public static final int video_beautify_nodata_icon = 2130837970;
		public static final int video_beautify_ok_button_down = 2130837971;
		public static final int video_beautify_ok_button_normal = 2130837972;
		public static final int video_beautify_out_frame_black = 2130837973;
		public static final int video_beautify_out_frame_selected = 2130837974;
		public static final int video_beautify_out_frame_white = 2130837975;
		public static final int video_beautify_play = 2130837976;
		public static final int video_beautify_play_click = 2130837977;
		public static final int video_beautify_play_control = 2130837978;
		public static final int video_beautify_selceted_text_color_selector = 2130837979;
		public static final int video_beautify_silencer_normal = 2130837980;
		public static final int video_beautify_silencer_selected = 2130837981;
		public static final int video_beautify_subtitle_add_btn_disabled = 2130837982;
		public static final int video_beautify_title_ok_button = 2130837983;
		public static final int video_cover_big_img = 2130837984;
		public static final int video_cover_sel = 2130837985;
		public static final int video_cover_small_img = 2130837986;
		public static final int video_cover_small_img_4 = 2130837987;
		public static final int video_create_project = 2130837988;
		public static final int video_decorate_no_icon = 2130837989;
		public static final int video_deocrate_no_icon = 2130837990;
		public static final int video_deocrate_select_box = 2130837991;
		public static final int video_detail_edit_bg = 2130837992;
		public static final int video_edit_btn_text_color_sel = 2130837993;
		public static final int video_edit_decorate_normal = 2130837994;
		public static final int video_edit_decorate_pressed = 2130837995;
		public static final int video_edit_music_normal = 2130837996;
		public static final int video_edit_music_pressed = 2130837997;
		public static final int video_edit_soundtrack_choose_icon = 2130837998;
		public static final int video_edit_soundtrack_icon = 2130837999;
		public static final int video_edit_toast_bg = 2130838000;
		public static final int video_eidt_music_normal = 2130838001;
		public static final int video_grid = 2130838002;
		public static final int video_icon = 2130838003;
		public static final int video_item_bg = 2130838004;
		public static final int video_item_shape_bg = 2130838005;
		public static final int video_play_normal = 2130838006;
		public static final int video_play_press = 2130838007;
		public static final int video_play_retry = 2130838008;
		public static final int video_play_retry_bg = 2130838009;
		public static final int video_play_title_btn = 2130838010;
		public static final int video_project_publish_finished = 2130838011;
		public static final int video_publish_cancel_normal = 2130838012;
		public static final int video_publish_cancel_press = 2130838013;
		public static final int video_publish_checkbox = 2130838014;
		public static final int video_publish_checkbox_select = 2130838015;
		public static final int video_publish_checkbox_unselect = 2130838016;
		public static final int video_publish_delete_normal = 2130838017;
		public static final int video_publish_delete_press = 2130838018;
		public static final int video_publish_disable = 2130838019;
		public static final int video_publish_edit_cover = 2130838020;
		public static final int video_publish_progress_bg = 2130838021;
		public static final int video_publish_publish_enable = 2130838022;
		public static final int video_publish_radio_checked = 2130838023;
		public static final int video_publish_retry_normal = 2130838024;
		public static final int video_publish_retry_press = 2130838025;
		public static final int video_publish_savedraf_enable = 2130838026;
		public static final int video_publish_tab_flag_left = 2130838027;
		public static final int video_publish_tab_flag_right = 2130838028;
		public static final int video_record_back_delete_disabled = 2130838029;
		public static final int video_record_back_delete_normal = 2130838030;
		public static final int video_record_back_delete_press = 2130838031;
		public static final int video_record_camera_change_disable = 2130838032;
		public static final int video_record_camera_change_normal = 2130838033;
		public static final int video_record_camera_change_press = 2130838034;
		public static final int video_record_cancel_normal = 2130838035;
		public static final int video_record_cancel_press = 2130838036;
		public static final int video_record_delay_off_normal = 2130838037;
		public static final int video_record_delay_off_press = 2130838038;
		public static final int video_record_delay_on_normal = 2130838039;
		public static final int video_record_delay_on_press = 2130838040;
		public static final int video_record_delete_normal = 2130838041;
		public static final int video_record_delete_press = 2130838042;
		public static final int video_record_finish_disabled = 2130838043;
		public static final int video_record_finish_normal = 2130838044;
		public static final int video_record_finish_press = 2130838045;
		public static final int video_record_focus_center = 2130838046;
		public static final int video_record_guid_off_normal = 2130838047;
		public static final int video_record_guid_off_press = 2130838048;
		public static final int video_record_guid_on_normal = 2130838049;
		public static final int video_record_guid_on_press = 2130838050;
		public static final int video_record_light_off_normal = 2130838051;
		public static final int video_record_light_off_press = 2130838052;
		public static final int video_record_light_on_normal = 2130838053;
		public static final int video_record_light_on_press = 2130838054;
		public static final int video_record_menu_popw_bg = 2130838055;
		public static final int video_record_normal = 2130838056;
		public static final int video_record_notice_save_bg = 2130838057;
		public static final int video_record_press = 2130838058;
		public static final int video_record_progress = 2130838059;
		public static final int video_record_progress_indicator = 2130838060;
		public static final int video_record_save_disable = 2130838061;
		public static final int video_record_save_normal = 2130838062;
		public static final int video_record_save_press = 2130838063;
		public static final int video_record_set_disable = 2130838064;
		public static final int video_record_set_off_normal = 2130838065;
		public static final int video_record_set_off_press = 2130838066;
		public static final int video_record_set_on_normal = 2130838067;
		public static final int video_record_set_on_press = 2130838068;
		public static final int video_record_tip_bg = 2130838069;
		public static final int video_small_bg = 2130838070;
		public static final int video_small_normal_bg = 2130838071;
		public static final int video_upload_progress_bg = 2130838072;
		public static final int whats_new_start_btn = 2130838073;
		public static final int white_dot = 2130838074;
	}
	public static final class id {
		public static final int Button_fragment_set_quit_login_btn = 2131296568;
		public static final int CheckBox_activity_image_preview_checkBox = 2131296287;
		public static final int FILL = 2131296264;
		public static final int LinearLayout_hundred_fragment_more_draft = 2131296480;
		public static final int LinearLayout_hundred_fragment_more_fans = 2131296486;
		public static final int LinearLayout_hundred_fragment_more_interest = 2131296484;
		public static final int LinearLayout_hundred_fragment_more_project_setting = 2131296482;
		public static final int LinearLayout_hundred_fragment_more_set = 2131296488;
		public static final int LinearLayout_hundred_fragment_set_about = 2131296567;
		public static final int LinearLayout_hundred_fragment_set_remove_cach = 2131296565;
		public static final int LinearLayout_hundred_fragment_set_suggestion = 2131296564;
		public static final int MyViewPager_activity_image_preview_VP = 2131296286;
		public static final int RadioButton_hundred_fragment_set_auto_play = 2131296561;
		public static final int RadioButton_hundred_fragment_set_no_auto_play = 2131296562;
		public static final int RadioButton_hundred_fragment_set_wifi_play = 2131296560;
		public static final int RadioGroup_hundred_fragment_set_RadioGroup = 2131296559;
		public static final int RadioGroup_switch_view_page_RG = 2131296762;
		public static final int RelativeLayout_activity_image_preview_bottom = 2131296272;
		public static final int RelativeLayout_hundred_fragment_more_RelativeLayout = 2131296478;
		public static final int RelativeLayout_hundred_fragment_more_rl = 2131296479;
		public static final int STROKE = 2131296263;
		public static final int TextView_hundred_fragment_more_draftcount = 2131296481;
		public static final int TextView_hundred_fragment_more_fansNum = 2131296487;
		public static final int TextView_hundred_fragment_more_interestNum = 2131296485;
		public static final int TextView_hundred_fragment_set_cach = 2131296566;
		public static final int about_version_tv = 2131296269;
		public static final int action_settings = 2131296895;
		public static final int activity_mobile_login_button = 2131296311;
		public static final int activity_mobile_login_get_password = 2131296308;
		public static final int activity_mobile_login_message = 2131296309;
		public static final int activity_mobile_login_num = 2131296306;
		public static final int activity_video_cover_listview = 2131296323;
		public static final int activity_video_decoder_double_seekbar = 2131296339;
		public static final int activity_video_decoder_horizontal_scrollview = 2131296328;
		public static final int activity_video_decoder_left_view = 2131296336;
		public static final int activity_video_decoder_linearLayout = 2131296330;
		public static final int activity_video_decoder_listview = 2131296335;
		public static final int activity_video_decoder_move_flag = 2131296337;
		public static final int activity_video_decoder_relativelayout = 2131296334;
		public static final int activity_video_decoder_rigth_view = 2131296338;
		public static final int activity_video_decoder_square_views = 2131296340;
		public static final int activity_video_decoder_vertical_scrollview = 2131296327;
		public static final int activity_video_decoder_videoview = 2131296326;
		public static final int activity_video_decoder_views = 2131296329;
		public static final int adjust_content = 2131296257;
		public static final int alert_dialog_notice = 2131296771;
		public static final int attention_empty_icon = 2131296377;
		public static final int attention_empty_layout = 2131296375;
		public static final int attention_empty_text = 2131296376;
		public static final int audio_selector = 2131296316;
		public static final int audiolistview = 2131296317;
		public static final int button3 = 2131296789;
		public static final int button4 = 2131296790;
		public static final int button5 = 2131296791;
		public static final int button_left = 2131296821;
		public static final int button_right = 2131296822;
		public static final int camera_delay_count_down = 2131296355;
		public static final int camera_indicator = 2131296356;
		public static final int camera_preview = 2131296353;
		public static final int center_title = 2131296811;
		public static final int checkbox_item = 2131296451;
		public static final int common_title_left_btn = 2131296861;
		public static final int common_title_name = 2131296862;
		public static final int common_title_right_btn = 2131296863;
		public static final int common_title_view = 2131296268;
		public static final int concern_btn_progressBar = 2131296773;
		public static final int concern_btn_text = 2131296772;
		public static final int concern_fans_listview = 2131296378;
		public static final int content = 2131296304;
		public static final int content_tab = 2131296305;
		public static final int cover_layout = 2131296498;
		public static final int cover_slider = 2131296324;
		public static final int create_project_cycle_radiogroup = 2131296382;
		public static final int create_project_edit_info = 2131296379;
		public static final int create_project_edit_info_count = 2131296380;
		public static final int create_project_edit_info_delete = 2131296381;
		public static final int create_project_private_layout = 2131296387;
		public static final int create_project_private_tv = 2131296388;
		public static final int decorate_header = 2131296393;
		public static final int decorate_item_image = 2131296390;
		public static final int deliver = 2131296585;
		public static final int dialog_bottombar = 2131296781;
		public static final int dialog_bottombaricon = 2131296788;
		public static final int dialog_bottomdivider = 2131296786;
		public static final int dialog_content = 2131296779;
		public static final int dialog_content_top = 2131296777;
		public static final int dialog_content_txt = 2131296780;
		public static final int dialog_title = 2131296776;
		public static final int dialog_topbar = 2131296775;
		public static final int dialog_view = 2131296394;
		public static final int discovery_content = 2131296415;
		public static final int discovery_search = 2131296414;
		public static final int distory_hot_flag = 2131296410;
		public static final int distory_hot_layout = 2131296408;
		public static final int distory_hot_tv = 2131296409;
		public static final int distory_newest_flag = 2131296413;
		public static final int distory_newest_layout = 2131296411;
		public static final int distory_newest_tv = 2131296412;
		public static final int divider_text = 2131296787;
		public static final int draft_count = 2131296743;
		public static final int draft_more = 2131296742;
		public static final int elasticity_adjust = 2131296258;
		public static final int empty_icon = 2131296868;
		public static final int empty_layout = 2131296867;
		public static final int empty_text = 2131296869;
		public static final int empty_view = 2131296270;
		public static final int empty_view_linearLayout = 2131296555;
		public static final int empty_view_text = 2131296557;
		public static final int empty_view_textview = 2131296556;
		public static final int et_video_publish_description = 2131296509;
		public static final int prinofen_id_edit = 2131296290;
		public static final int fill = 2131296260;
		public static final int fill_parent = 2131296265;
		public static final int filterlistview = 2131296372;
		public static final int find_search_bar_layout = 2131296398;
		public static final int find_search_btn = 2131296399;
		public static final int find_search_clear = 2131296401;
		public static final int find_search_edit = 2131296400;
		public static final int find_search_layer = 2131296406;
		public static final int find_search_layout2 = 2131296397;
		public static final int find_search_radiobtn_project = 2131296403;
		public static final int find_search_radiobtn_user = 2131296404;
		public static final int find_search_radiogroup = 2131296402;
		public static final int find_search_viewpager = 2131296405;
		public static final int fragment_acthistory_list_listview = 2131296407;
		public static final int fragment_home_page_background = 2131296416;
		public static final int fragment_label_list_listview = 2131296420;
		public static final int fragment_video_detail_comment_btn = 2131296431;
		public static final int fragment_video_detail_edit = 2131296430;
		public static final int fragment_video_detail_edit_layout = 2131296429;
		public static final int fragment_video_detail_listview = 2131296432;
		public static final int frame = 2131296427;
		public static final int framelayout = 2131296322;
		public static final int fullscreen_webview_content = 2131296296;
		public static final int head_arrowImageView = 2131296435;
		public static final int head_contentLayout = 2131296434;
		public static final int head_lastUpdatedTextView = 2131296438;
		public static final int head_progressBar = 2131296436;
		public static final int head_tipsTextView = 2131296437;
		public static final int home_page_logo = 2131296417;
		public static final int horizontal = 2131296261;
		public static final int hunderd_no_search_result_ll = 2131296539;
		public static final int hunderd_search_result_listview = 2131296540;
		public static final int hundred_100d_iv = 2131296384;
		public static final int hundred_21d_iv = 2131296383;
		public static final int hundred_365d_iv = 2131296385;
		public static final int hundred_cancel_share_btn = 2131296761;
		public static final int hundred_clear_feedback_iv = 2131296454;
		public static final int hundred_clear_modify_introduction_iv = 2131296457;
		public static final int hundred_clear_modify_project_name_iv = 2131296470;
		public static final int hundred_dialog_button_left = 2131296447;
		public static final int hundred_dialog_button_middle = 2131296448;
		public static final int hundred_dialog_button_right = 2131296449;
		public static final int hundred_dialog_imageview_title_icon = 2131296440;
		public static final int hundred_dialog_linearlayout_bottom = 2131296446;
		public static final int hundred_dialog_linearlayout_middle = 2131296443;
		public static final int hundred_dialog_linearlayout_top = 2131296439;
		public static final int hundred_dialog_listview_middle = 2131296445;
		public static final int hundred_dialog_textview_middle = 2131296444;
		public static final int hundred_dialog_textview_title = 2131296441;
		public static final int hundred_dialog_view_divider = 2131296442;
		public static final int hundred_feedback_et = 2131296453;
		public static final int hundred_feedback_nums_tv = 2131296455;
		public static final int hundred_fragment_publish_bottom_btn = 2131296527;
		public static final int hundred_fragment_publish_video_back = 2131296526;
		public static final int hundred_fragment_publish_video_publish = 2131296508;
		public static final int hundred_fragment_publish_video_send = 2131296519;
		public static final int hundred_imageview_left = 2131296577;
		public static final int hundred_item_finished_project_iv = 2131296573;
		public static final int hundred_item_project_derection_iv = 2131296462;
		public static final int hundred_item_project_name_tv = 2131296574;
		public static final int hundred_item_search_history_view = 2131296575;
		public static final int hundred_linearlayout_base = 2131296433;
		public static final int hundred_linearlayout_left = 2131296576;
		public static final int hundred_linearlayout_middle = 2131296578;
		public static final int hundred_modify_introduction_et = 2131296456;
		public static final int hundred_modify_introduction_nums_tv = 2131296458;
		public static final int hundred_modify_project_create_time_rl = 2131296466;
		public static final int hundred_modify_project_create_time_tv = 2131296467;
		public static final int hundred_modify_project_name_et = 2131296460;
		public static final int hundred_modify_project_name_iv = 2131296461;
		public static final int hundred_modify_project_name_nums_tv = 2131296471;
		public static final int hundred_modify_project_name_rl = 2131296459;
		public static final int hundred_modify_project_privacy_iv = 2131296464;
		public static final int hundred_modify_project_privacy_rl = 2131296463;
		public static final int hundred_modify_project_privacy_tv = 2131296465;
		public static final int hundred_modify_project_stauts = 2131296468;
		public static final int hundred_modify_project_time_tv = 2131296469;
		public static final int hundred_modify_user_portrait_tv = 2131296475;
		public static final int hundred_modify_userinfo_introduction_et = 2131296477;
		public static final int hundred_modify_userinfo_introduction_rl = 2131296474;
		public static final int hundred_modify_userinfo_iv = 2131296476;
		public static final int hundred_modify_userinfo_portrait_view = 2131296472;
		public static final int hundred_modify_username_tv = 2131296473;
		public static final int hundred_nolimite_iv = 2131296386;
		public static final int hundred_progress_bar_time_gray_iv = 2131296714;
		public static final int hundred_progress_bar_time_green_iv = 2131296710;
		public static final int hundred_progress_end_tv = 2131296716;
		public static final int hundred_progress_mid_ll = 2131296711;
		public static final int hundred_progress_mid_tv = 2131296712;
		public static final int hundred_progress_start_ll = 2131296707;
		public static final int hundred_progress_start_tv = 2131296708;
		public static final int hundred_progressbar_gray_end = 2131296715;
		public static final int hundred_progressbar_green_start = 2131296709;
		public static final int hundred_progressbar_red_mid = 2131296713;
		public static final int hundred_projcet_setting_doing = 2131296490;
		public static final int hundred_projcet_setting_doing_empty_view = 2131296491;
		public static final int hundred_projcet_setting_done = 2131296493;
		public static final int hundred_projcet_setting_done_empty_view = 2131296494;
		public static final int hundred_project_detail_listview = 2131296428;
		public static final int hundred_project_detail_portrait_iv = 2131296871;
		public static final int hundred_project_detail_project_name_tv = 2131296874;
		public static final int hundred_project_detail_userinfo_ll = 2131296872;
		public static final int hundred_project_detail_username_tv = 2131296873;
		public static final int hundred_project_setting_doing_tv = 2131296489;
		public static final int hundred_project_setting_done_tv = 2131296492;
		public static final int hundred_recommend_base = 2131296426;
		public static final int hundred_search_box_ll = 2131296534;
		public static final int hundred_search_button_clear_search = 2131296538;
		public static final int hundred_search_button_search = 2131296536;
		public static final int hundred_search_et = 2131296537;
		public static final int hundred_search_input_search_layoutroot = 2131296535;
		public static final int hundred_search_radiogroup = 2131296722;
		public static final int hundred_search_result_base = 2131296541;
		public static final int hundred_search_result_box_ll = 2131296546;
		public static final int hundred_search_result_button_clear_search = 2131296550;
		public static final int hundred_search_result_button_search = 2131296548;
		public static final int hundred_search_result_et = 2131296549;
		public static final int hundred_search_result_input_search_result_layoutroot = 2131296547;
		public static final int hundred_search_result_listview = 2131296551;
		public static final int hundred_search_result_title_rl = 2131296542;
		public static final int hundred_search_title_rl = 2131296530;
		public static final int hundred_setting_about_rl = 2131296753;
		public static final int hundred_setting_auto_play_rb = 2131296747;
		public static final int hundred_setting_auto_play_rg = 2131296745;
		public static final int hundred_setting_cache_size_tv = 2131296751;
		public static final int hundred_setting_clear_cache_rl = 2131296750;
		public static final int hundred_setting_draft_layout = 2131296741;
		public static final int hundred_setting_feedback_rl = 2131296749;
		public static final int hundred_setting_guide_rl = 2131296752;
		public static final int hundred_setting_never_auto_play_rb = 2131296748;
		public static final int hundred_setting_play_in_wifi_rb = 2131296746;
		public static final int hundred_setting_portrait_iv = 2131296739;
		public static final int hundred_setting_portrait_iv_layout = 2131296738;
		public static final int hundred_setting_project_set_rl = 2131296744;
		public static final int hundred_setting_quit_login_btn = 2131296754;
		public static final int hundred_setting_user_rl = 2131296737;
		public static final int hundred_setting_username_tv = 2131296740;
		public static final int hundred_share_prinofen_iv = 2131296756;
		public static final int hundred_share_fetionbeside_iv = 2131296757;
		public static final int hundred_share_friendspace_iv = 2131296758;
		public static final int hundred_share_weibo_iv = 2131296760;
		public static final int hundred_share_weixin_iv = 2131296759;
		public static final int hundred_textview_title = 2131296579;
		public static final int hundred_video_shared_ll = 2131296755;
		public static final int hundred_view_title_right_id = 2131296580;
		public static final int hundred_view_title_right_item_id = 2131296581;
		public static final int image_crop_common_title_view = 2131296279;
		public static final int image_crop_photoview = 2131296280;
		public static final int image_crop_preview_bottom = 2131296283;
		public static final int image_crop_preview_ok = 2131296284;
		public static final int image_crop_preview_viewpager = 2131296281;
		public static final int image_crop_priview_common_title_view = 2131296282;
		public static final int image_selector_list_item_down_roundprogressbar = 2131296392;
		public static final int imageview_create_project_private = 2131296389;
		public static final int imageview_new_item_project_list_diary_icon = 2131296617;
		public static final int imageview_new_item_project_list_isfinish = 2131296620;
		public static final int imgview_ams_browser_back = 2131296299;
		public static final int imgview_ams_browser_forward = 2131296300;
		public static final int imgview_ams_browser_refresh = 2131296301;
		public static final int item_activity_history_list_imageview = 2131296584;
		public static final int item_album_img = 2131296586;
		public static final int item_album_name = 2131296587;
		public static final int item_attention_fans_layout = 2131296590;
		public static final int item_attention_fans_potrait = 2131296588;
		public static final int item_attention_fans_progress = 2131296592;
		public static final int item_attention_fans_status = 2131296591;
		public static final int item_attention_fans_username = 2131296589;
		public static final int item_comment_list_comment_content_tv = 2131296596;
		public static final int item_comment_list_delete = 2131296597;
		public static final int item_comment_list_personal_name = 2131296594;
		public static final int item_comment_list_personal_potrait = 2131296593;
		public static final int item_comment_list_time = 2131296595;
		public static final int item_drafts_video_create_time = 2131296600;
		public static final int item_drafts_video_potrait = 2131296598;
		public static final int item_drafts_video_project = 2131296599;
		public static final int item_empty_text = 2131296645;
		public static final int item_image_checkbox = 2131296604;
		public static final int item_image_thumbnail = 2131296603;
		public static final int item_label_list_tv = 2131296601;
		public static final int item_label_list_tv1 = 2131296602;
		public static final int item_menu_count = 2131296608;
		public static final int item_menu_icon = 2131296607;
		public static final int item_menu_text = 2131296609;
		public static final int item_options_comment = 2131296856;
		public static final int item_options_layout = 2131296572;
		public static final int item_options_like = 2131296854;
		public static final int item_options_more = 2131296860;
		public static final int item_options_share = 2131296858;
		public static final int item_personal_concern = 2131296815;
		public static final int item_personal_info_layout = 2131296622;
		public static final int item_personal_name = 2131296625;
		public static final int item_personal_name_layout = 2131296624;
		public static final int item_personal_potrait = 2131296623;
		public static final int item_personal_project_name = 2131296618;
		public static final int item_play_times = 2131296853;
		public static final int item_player_view = 2131296571;
		public static final int item_prject_info_layout = 2131296616;
		public static final int item_project_concern_layout = 2131296626;
		public static final int item_project_concern_progressBar = 2131296628;
		public static final int item_project_concern_text = 2131296627;
		public static final int item_project_duration_day = 2131296569;
		public static final int item_project_list_line_one = 2131296615;
		public static final int item_project_list_line_two = 2131296644;
		public static final int item_project_update_day = 2131296621;
		public static final int item_project_update_time = 2131296570;
		public static final int item_project_update_time1 = 2131296619;
		public static final int item_video_4_list_01 = 2131296632;
		public static final int item_video_4_list_01_flag = 2131296630;
		public static final int item_video_4_list_01_info = 2131296633;
		public static final int item_video_4_list_01_layout = 2131296631;
		public static final int item_video_4_list_02 = 2131296636;
		public static final int item_video_4_list_02_flag = 2131296634;
		public static final int item_video_4_list_02_info = 2131296637;
		public static final int item_video_4_list_02_layout = 2131296635;
		public static final int item_video_4_list_03 = 2131296640;
		public static final int item_video_4_list_03_flag = 2131296638;
		public static final int item_video_4_list_03_info = 2131296641;
		public static final int item_video_4_list_03_layout = 2131296639;
		public static final int item_video_4_list_04 = 2131296643;
		public static final int item_video_4_list_04_layout = 2131296642;
		public static final int item_video_4_list_layout = 2131296629;
		public static final int item_video_cover_layout = 2131296319;
		public static final int item_video_decoder_imageview = 2131296657;
		public static final int item_video_decoder_layout = 2131296658;
		public static final int item_video_duration = 2131296606;
		public static final int item_video_list_concern = 2131296659;
		public static final int item_video_list_videoview = 2131296660;
		public static final int item_video_publish_cancel = 2131296670;
		public static final int item_video_publish_delete = 2131296673;
		public static final int item_video_publish_fail_layout = 2131296666;
		public static final int item_video_publish_progress = 2131296668;
		public static final int item_video_publish_retry = 2131296671;
		public static final int item_video_publish_share_cancel = 2131296680;
		public static final int item_video_publish_share_feinno = 2131296676;
		public static final int item_video_publish_share_friendcircle = 2131296677;
		public static final int item_video_publish_share_layout = 2131296674;
		public static final int item_video_publish_share_qqzone = 2131296679;
		public static final int item_video_publish_share_weixin = 2131296678;
		public static final int item_video_publish_success_thumb = 2131296675;
		public static final int item_video_publish_thumb = 2131296667;
		public static final int item_video_publish_tip = 2131296669;
		public static final int item_video_publish_wait_progressbar = 2131296672;
		public static final int item_video_thumbnail = 2131296605;
		public static final int iv_image_selector_list_item_down = 2131296391;
		public static final int iv_message_potrait = 2131296610;
		public static final int iv_message_video_thumb = 2131296614;
		public static final int iv_start_action = 2131296373;
		public static final int layout_item = 2131296823;
		public static final int left_image_btn = 2131296810;
		public static final int left_text_btn = 2131296809;
		public static final int line_video_item_options_line1 = 2131296855;
		public static final int line_video_item_options_line2 = 2131296857;
		public static final int line_video_item_options_line3 = 2131296859;
		public static final int linearLayout1 = 2131296483;
		public static final int linearLayout2 = 2131296563;
		public static final int linearlayout_activity_album_listview_tab = 2131296273;
		public static final int linearlayout_middle = 2131296819;
		public static final int list_item_down = 2131296849;
		public static final int list_item_down_roundprogressbar = 2131296850;
		public static final int list_video = 2131296374;
		public static final int list_video_drafts = 2131296396;
		public static final int ll = 2131296278;
		public static final int ll_switch_view_page_find = 2131296768;
		public static final int ll_switch_view_page_find_image = 2131296769;
		public static final int ll_switch_view_page_find_text = 2131296770;
		public static final int ll_switch_view_page_homepage = 2131296766;
		public static final int ll_switch_view_page_homepage_image = 2131296767;
		public static final int ll_switch_view_page_self = 2131296763;
		public static final int ll_switch_view_page_self_image = 2131296764;
		public static final int ll_switch_view_page_self_text = 2131296765;
		public static final int llayout = 2131296824;
		public static final int load_data_view = 2131296293;
		public static final int loading_bar = 2131296865;
		public static final int loading_image = 2131296395;
		public static final int loading_layout = 2131296864;
		public static final int loading_txt = 2131296866;
		public static final int loadingimage = 2131296700;
		public static final int local_album_listview = 2131296271;
		public static final int local_image_complete_btn = 2131296276;
		public static final int local_image_gridview = 2131296285;
		public static final int local_image_preview_btn = 2131296274;
		public static final int local_image_selectdnum_text = 2131296275;
		public static final int local_library = 2131296841;
		public static final int local_library_underlined = 2131296842;
		public static final int local_music_hostory_list = 2131296825;
		public static final int local_music_introduction = 2131296832;
		public static final int local_music_list = 2131296827;
		public static final int local_music_list_item = 2131296829;
		public static final int local_music_list_item_play = 2131296833;
		public static final int local_music_name = 2131296830;
		public static final int local_music_play = 2131296834;
		public static final int local_music_play_time = 2131296831;
		public static final int local_music_play_time_bottom = 2131296835;
		public static final int local_music_playpro = 2131296837;
		public static final int local_music_playpro_time = 2131296836;
		public static final int local_video_gridview = 2131296345;
		public static final int login_btn = 2131296291;
		public static final int match_parent = 2131296266;
		public static final int menu_attention = 2131296691;
		public static final int menu_find = 2131296690;
		public static final int menu_message = 2131296692;
		public static final int menu_recommend = 2131296689;
		public static final int menu_self = 2131296688;
		public static final int menu_settings = 2131296693;
		public static final int message_content = 2131296425;
		public static final int message_listview = 2131296694;
		public static final int mobile_number_delete = 2131296307;
		public static final int mobile_password_delete = 2131296310;
		public static final int music_history = 2131296839;
		public static final int music_history_underlined = 2131296840;
		public static final int my_concern_textview = 2131296806;
		public static final int my_video_textview = 2131296803;
		public static final int not_adjust = 2131296256;
		public static final int piclayout = 2131296321;
		public static final int progress_dialog_loadingimage = 2131296843;
		public static final int progress_dialog_loadingmsg = 2131296844;
		public static final int progress_dialog_loadingmsg_num = 2131296845;
		public static final int progress_dialog_loadingmsg_percent = 2131296846;
		public static final int progress_msg = 2131296701;
		public static final int progress_msg_num = 2131296702;
		public static final int progress_msg_percent = 2131296703;
		public static final int project_detail_progress_bar = 2131296875;
		public static final int project_detail_title_complete = 2131296880;
		public static final int project_detail_title_concern_layout = 2131296881;
		public static final int project_detail_title_concern_progressbar = 2131296883;
		public static final int project_detail_title_concern_text = 2131296882;
		public static final int project_detail_title_crescent_view = 2131296877;
		public static final int project_detail_title_user_name = 2131296879;
		public static final int project_detail_title_user_photo = 2131296878;
		public static final int project_list_search_btn = 2131296719;
		public static final int project_list_search_clear = 2131296721;
		public static final int project_list_search_edit = 2131296720;
		public static final int project_list_search_layout = 2131296718;
		public static final int project_progress_currentDay = 2131296884;
		public static final int project_progress_seekbar = 2131296885;
		public static final int publish_cover_title = 2131296318;
		public static final int pull_footer_layout = 2131296685;
		public static final int pull_footer_progress = 2131296686;
		public static final int pull_footer_txt = 2131296687;
		public static final int push_view = 2131296848;
		public static final int radiobutton_item = 2131296452;
		public static final int right_image_btn = 2131296812;
		public static final int right_text_btn = 2131296813;
		public static final int rl_name = 2131296792;
		public static final int rl_notice = 2131296794;
		public static final int rl_radiobutton = 2131296795;
		public static final int rl_schedule = 2131296793;
		public static final int scan_btn = 2131296292;
		public static final int scroll_title_view_concern = 2131296805;
		public static final int scroll_title_view_concern_flag = 2131296807;
		public static final int scroll_title_view_message = 2131296798;
		public static final int scroll_title_view_middle = 2131296801;
		public static final int scroll_title_view_more = 2131296808;
		public static final int scroll_title_view_new_message_tip = 2131296800;
		public static final int scroll_title_view_self = 2131296802;
		public static final int scroll_title_view_self_flag = 2131296804;
		public static final int search_project_author = 2131296649;
		public static final int search_project_create_time = 2131296650;
		public static final int search_project_duration = 2131296651;
		public static final int search_project_portrait = 2131296646;
		public static final int search_project_video_num = 2131296647;
		public static final int search_project_video_title = 2131296648;
		public static final int search_result_title_left_btn = 2131296543;
		public static final int search_result_title_name = 2131296544;
		public static final int search_result_title_right_btn = 2131296545;
		public static final int search_tab_listview = 2131296723;
		public static final int search_title_left_btn = 2131296531;
		public static final int search_title_name = 2131296532;
		public static final int search_title_right_btn = 2131296533;
		public static final int search_user_concern_num = 2131296654;
		public static final int search_user_name = 2131296653;
		public static final int search_user_portrait = 2131296652;
		public static final int search_user_project_num = 2131296655;
		public static final int search_user_video_num = 2131296656;
		public static final int select_project_list = 2131296554;
		public static final int select_project_title = 2131296552;
		public static final int selected_item_image = 2131296582;
		public static final int selected_item_text = 2131296583;
		public static final int self_header_view_create_project = 2131296730;
		public static final int send_friends_QQ = 2131296521;
		public static final int send_friends_QZone = 2131296524;
		public static final int send_friends_prinofen = 2131296520;
		public static final int send_friends_friends_space = 2131296523;
		public static final int send_friends_save_local = 2131296525;
		public static final int send_friends_weixin = 2131296522;
		public static final int stroke = 2131296259;
		public static final int surface = 2131296303;
		public static final int tab_comment = 2131296421;
		public static final int tab_comment_flag = 2131296422;
		public static final int tab_notify = 2131296423;
		public static final int tab_notify_flag = 2131296424;
		public static final int tablelayout = 2131296838;
		public static final int text = 2131296289;
		public static final int textview = 2131296558;
		public static final int textview_activity_image_preview_selected = 2131296288;
		public static final int textview_activity_video_listview_tv = 2131296346;
		public static final int textview_hundred_fragment_select_project_tv = 2131296553;
		public static final int textview_item = 2131296450;
		public static final int textview_middle = 2131296820;
		public static final int textview_view_popuwindow_tv = 2131296876;
		public static final int themelistview = 2131296371;
		public static final int title = 2131296312;
		public static final int title_back = 2131296295;
		public static final int title_bar = 2131296294;
		public static final int title_view = 2131296717;
		public static final int toast_layout = 2131296851;
		public static final int toast_text = 2131296852;
		public static final int tv_activity_video_decoder_duration = 2131296332;
		public static final int tv_activity_video_decoder_end = 2131296333;
		public static final int tv_activity_video_decoder_start = 2131296331;
		public static final int tv_message_time = 2131296613;
		public static final int tv_message_type = 2131296612;
		public static final int tv_message_username = 2131296611;
		public static final int ui_dialog = 2131296774;
		public static final int ui_dialog_top_line = 2131296778;
		public static final int ui_label_videos_header_des_layout = 2131296784;
		public static final int ui_label_videos_header_des_tv = 2131296785;
		public static final int ui_label_videos_header_imageview = 2131296782;
		public static final int ui_label_videos_header_join = 2131296783;
		public static final int ui_recommend_activity_radiolayout = 2131296797;
		public static final int ui_recommend_activity_viewpager = 2131296796;
		public static final int ui_toast_cat = 2131296814;
		public static final int ui_water_view_imageview = 2131296818;
		public static final int user_face_drawable = 2131296894;
		public static final int user_faceback_drawable = 2131296893;
		public static final int user_name = 2131296887;
		public static final int user_photo = 2131296886;
		public static final int user_space_header_concern = 2131296733;
		public static final int user_space_header_fans = 2131296735;
		public static final int user_space_header_interest_layout = 2131296727;
		public static final int user_space_header_interest_progress = 2131296729;
		public static final int user_space_header_interest_status = 2131296728;
		public static final int user_space_header_user_councerncounter = 2131296734;
		public static final int user_space_header_user_fanscounter = 2131296736;
		public static final int user_space_header_user_info = 2131296732;
		public static final int user_space_header_user_info1 = 2131296731;
		public static final int user_space_header_user_medal = 2131296726;
		public static final int user_space_header_user_name = 2131296725;
		public static final int user_space_header_user_portait = 2131296724;
		public static final int user_space_title_view_back = 2131296888;
		public static final int user_space_title_view_concern_layout = 2131296890;
		public static final int user_space_title_view_concern_progressbar = 2131296892;
		public static final int user_space_title_view_concern_text = 2131296891;
		public static final int user_space_title_view_name = 2131296889;
		public static final int vertical = 2131296262;
		public static final int video_album_btn = 2131296418;
		public static final int video_beautify_btn = 2131296419;
		public static final int video_beautify_no_history_music = 2131296826;
		public static final int video_beautify_no_music = 2131296828;
		public static final int video_cover_videoview = 2131296320;
		public static final int video_decorate_btn = 2131296369;
		public static final int video_decorate_choose_icon = 2131296343;
		public static final int video_decorate_list = 2131296344;
		public static final int video_decorate_title = 2131296341;
		public static final int video_delay = 2131296706;
		public static final int video_deocrate_nolabel = 2131296342;
		public static final int video_detail_header_optionsview = 2131296817;
		public static final int video_detail_header_playerview = 2131296816;
		public static final int video_edit_bgImage = 2131296363;
		public static final int video_edit_cartoonview = 2131296364;
		public static final int video_edit_play_area = 2131296361;
		public static final int video_edit_preview_play = 2131296365;
		public static final int video_edit_preview_videoview = 2131296362;
		public static final int video_edit_silencer = 2131296366;
		public static final int video_edit_title = 2131296360;
		public static final int video_filter_btn = 2131296368;
		public static final int video_focus_view = 2131296354;
		public static final int video_grid = 2131296704;
		public static final int video_info_cb = 2131296684;
		public static final int video_info_des_layout = 2131296682;
		public static final int video_info_label_tv = 2131296681;
		public static final int video_info_tv = 2131296683;
		public static final int video_light = 2131296705;
		public static final int video_menu = 2131296351;
		public static final int video_music_btn = 2131296370;
		public static final int video_play_area = 2131296313;
		public static final int video_play_title = 2131296325;
		public static final int video_player_loadbar = 2131296698;
		public static final int video_player_play_btn = 2131296697;
		public static final int video_player_video_info = 2131296699;
		public static final int video_player_video_thumb = 2131296696;
		public static final int video_player_view = 2131296695;
		public static final int video_preview_layout = 2131296348;
		public static final int video_preview_play = 2131296315;
		public static final int video_preview_progress = 2131296347;
		public static final int video_preview_videoview = 2131296314;
		public static final int video_publish_button = 2131296529;
		public static final int video_publish_choose_project = 2131296514;
		public static final int video_publish_choose_project_go = 2131296516;
		public static final int video_publish_choose_project_text = 2131296515;
		public static final int video_publish_description_count = 2131296512;
		public static final int video_publish_description_delete_icon = 2131296513;
		public static final int video_publish_description_layout = 2131296510;
		public static final int video_publish_icon = 2131296662;
		public static final int video_publish_layout = 2131296661;
		public static final int video_publish_merge_progress_layout = 2131296500;
		public static final int video_publish_merge_progress_text = 2131296501;
		public static final int video_publish_name = 2131296663;
		public static final int video_publish_progress = 2131296665;
		public static final int video_publish_progress_current = 2131296664;
		public static final int video_publish_radiobtn_publich = 2131296504;
		public static final int video_publish_radiobtn_publich_flag = 2131296506;
		public static final int video_publish_radiobtn_send_msg = 2131296505;
		public static final int video_publish_radiobtn_send_msg_flag = 2131296507;
		public static final int video_publish_radiogroup = 2131296503;
		public static final int video_publish_save_draft = 2131296528;
		public static final int video_publish_screenshot_layout = 2131296496;
		public static final int video_publish_scrollview = 2131296495;
		public static final int video_publish_share_beside = 2131296517;
		public static final int video_publish_share_sina = 2131296518;
		public static final int video_publish_small_image = 2131296502;
		public static final int video_publish_video_label = 2131296511;
		public static final int video_publish_video_screenshot = 2131296497;
		public static final int video_pulish_cover = 2131296499;
		public static final int video_record_back_delete = 2131296357;
		public static final int video_record_btn = 2131296358;
		public static final int video_record_camera_change = 2131296352;
		public static final int video_record_cancel = 2131296349;
		public static final int video_record_next = 2131296359;
		public static final int video_save = 2131296350;
		public static final int video_theme_btn = 2131296367;
		public static final int view = 2131296847;
		public static final int view1 = 2131296799;
		public static final int view_footer_search_history_clear = 2131296870;
		public static final int viewpager = 2131296277;
		public static final int webview_ams_browser = 2131296297;
		public static final int webview_navigate = 2131296298;
		public static final int webview_progressbar = 2131296302;
		public static final int wrap_content = 2131296267;
	}
	public static final class layout {
		public static final int about_fragment = 2130903040;
		public static final int activity_album_listview = 2130903041;
		public static final int activity_guid = 2130903042;
		public static final int activity_image_crop = 2130903043;
		public static final int activity_image_crop_preview = 2130903044;
		public static final int activity_image_listview = 2130903045;
		public static final int activity_image_preview = 2130903046;
		public static final int activity_launch = 2130903047;
		public static final int activity_login = 2130903048;
		public static final int activity_loginpage = 2130903049;
		public static final int activity_main = 2130903050;
		public static final int activity_mobile_login = 2130903051;
		public static final int activity_photomovie = 2130903052;
		public static final int activity_set_cover = 2130903053;
		public static final int activity_userspace = 2130903054;
		public static final int activity_video_decoder = 2130903055;
		public static final int activity_video_decoder_square = 2130903056;
		public static final int activity_video_decorate_library = 2130903057;
		public static final int activity_video_listview = 2130903058;
		public static final int activity_video_play = 2130903059;
		public static final int activity_video_record = 2130903060;
		public static final int activity_videoedit = 2130903061;
		public static final int app_guide_five = 2130903062;
		public static final int app_guide_four = 2130903063;
		public static final int app_guide_one = 2130903064;
		public static final int app_guide_three = 2130903065;
		public static final int app_guide_two = 2130903066;
		public static final int attention_menu_fragment = 2130903067;
		public static final int concern_fans_list_fragment = 2130903068;
		public static final int create_project_fragment = 2130903069;
		public static final int decorate_list_item = 2130903070;
		public static final int decorate_list_item_header = 2130903071;
		public static final int dialog_loading = 2130903072;
		public static final int drafts_box_fragment = 2130903073;
		public static final int find_search_layout = 2130903074;
		public static final int fragment_activity_history_list = 2130903075;
		public static final int fragment_discovery = 2130903076;
		public static final int fragment_home_page = 2130903077;
		public static final int fragment_label_list = 2130903078;
		public static final int fragment_message_notification = 2130903079;
		public static final int fragment_newest = 2130903080;
		public static final int fragment_underway_activity = 2130903081;
		public static final int fragment_video_detail = 2130903082;
		public static final int hundred_activity_base = 2130903083;
		public static final int hundred_customlistview_head = 2130903084;
		public static final int hundred_dialog_alert = 2130903085;
		public static final int hundred_dialog_alert_select_dialog_item = 2130903086;
		public static final int hundred_dialog_alert_select_dialog_multichoice = 2130903087;
		public static final int hundred_dialog_alert_select_dialog_singlechoice = 2130903088;
		public static final int hundred_fragment_feedback = 2130903089;
		public static final int hundred_fragment_modify_introduction = 2130903090;
		public static final int hundred_fragment_modify_project = 2130903091;
		public static final int hundred_fragment_modify_project_name = 2130903092;
		public static final int hundred_fragment_modify_userinfo = 2130903093;
		public static final int hundred_fragment_more = 2130903094;
		public static final int hundred_fragment_project_detail = 2130903095;
		public static final int hundred_fragment_project_setting = 2130903096;
		public static final int hundred_fragment_publish_video = 2130903097;
		public static final int hundred_fragment_search = 2130903098;
		public static final int hundred_fragment_search_result = 2130903099;
		public static final int hundred_fragment_select_project = 2130903100;
		public static final int hundred_fragment_set = 2130903101;
		public static final int hundred_item_project_detail = 2130903102;
		public static final int hundred_item_project_setting = 2130903103;
		public static final int hundred_item_search_history = 2130903104;
		public static final int hundred_widget_title_bar = 2130903105;
		public static final int image_selector_list_item = 2130903106;
		public static final int item_activity_history_list = 2130903107;
		public static final int item_album = 2130903108;
		public static final int item_attention_fans = 2130903109;
		public static final int item_comment_list = 2130903110;
		public static final int item_drafts_list = 2130903111;
		public static final int item_label_list_activity = 2130903112;
		public static final int item_label_list_empty = 2130903113;
		public static final int item_label_list_label = 2130903114;
		public static final int item_local_image = 2130903115;
		public static final int item_local_video = 2130903116;
		public static final int item_menu = 2130903117;
		public static final int item_message = 2130903118;
		public static final int item_project_list = 2130903119;
		public static final int item_project_list_no_videos = 2130903120;
		public static final int item_search_project = 2130903121;
		public static final int item_search_user = 2130903122;
		public static final int item_video_decoder = 2130903123;
		public static final int item_video_decoder_videoview = 2130903124;
		public static final int item_video_list = 2130903125;
		public static final int item_video_project = 2130903126;
		public static final int item_video_publish = 2130903127;
		public static final int layout_video_info_foldable = 2130903128;
		public static final int listview_pull_footer = 2130903129;
		public static final int menu_list_view = 2130903130;
		public static final int message_menu_fragment = 2130903131;
		public static final int new_attention_menu_fragment = 2130903132;
		public static final int new_recommend_menu_fragment = 2130903133;
		public static final int new_user_space_menu_fragment = 2130903134;
		public static final int palyer_view = 2130903135;
		public static final int photomovie_progress_dialog = 2130903136;
		public static final int popupw_video_record_menu = 2130903137;
		public static final int project_detail_progress_layout = 2130903138;
		public static final int recommend_menu_fragment = 2130903139;
		public static final int search_history_list_view = 2130903140;
		public static final int search_tab_fragment = 2130903141;
		public static final int self_menu_fragment = 2130903142;
		public static final int self_user_info_header_view = 2130903143;
		public static final int settings_menu_fragment = 2130903144;
		public static final int share_popup_layout = 2130903145;
		public static final int switch_view_page = 2130903146;
		public static final int ui_alert_dialog = 2130903147;
		public static final int ui_concern_layout = 2130903148;
		public static final int ui_dialog = 2130903149;
		public static final int ui_label_videos_header = 2130903150;
		public static final int ui_login_dialog = 2130903151;
		public static final int ui_radio_button_layout = 2130903152;
		public static final int ui_recommend_activity = 2130903153;
		public static final int ui_scroll_title_view = 2130903154;
		public static final int ui_title_view = 2130903155;
		public static final int ui_toast = 2130903156;
		public static final int ui_video_detail_header = 2130903157;
		public static final int ui_water_view = 2130903158;
		public static final int video_beautify_dialog_alert = 2130903159;
		public static final int video_beautify_dialog_item = 2130903160;
		public static final int video_beautify_head_title = 2130903161;
		public static final int video_beautify_local_music_activity = 2130903162;
		public static final int video_beautify_local_music_hostory_list = 2130903163;
		public static final int video_beautify_local_music_list = 2130903164;
		public static final int video_beautify_local_music_list_item = 2130903165;
		public static final int video_beautify_local_music_play_edit = 2130903166;
		public static final int video_beautify_local_music_table_content = 2130903167;
		public static final int video_beautify_progress_dialog = 2130903168;
		public static final int video_beautify_single_image_view = 2130903169;
		public static final int video_beautify_ui_dialog = 2130903170;
		public static final int video_edit_list_item = 2130903171;
		public static final int video_edit_music_recommend_top = 2130903172;
		public static final int video_edit_recommend_music = 2130903173;
		public static final int video_edit_toast = 2130903174;
		public static final int video_item_options = 2130903175;
		public static final int view_common_title = 2130903176;
		public static final int view_footer_load_data = 2130903177;
		public static final int view_footer_search_history = 2130903178;
		public static final int view_header_project_detail = 2130903179;
		public static final int view_load_data = 2130903180;
		public static final int view_popuwindow = 2130903181;
		public static final int view_project_detail_title = 2130903182;
		public static final int view_seekbar = 2130903183;
		public static final int view_user_info = 2130903184;
		public static final int view_user_space_title = 2130903185;
	}
	public static final class menu {
		public static final int main = 2131558400;
	}
	public static final class raw {
		public static final int tone_cuver_sample = 2131034112;
	}
	public static final class string {
		public static final int about_version = 2131165516;
		public static final int action_settings = 2131165185;
		public static final int activity_history_empty = 2131165592;
		public static final int activity_history_title = 2131165590;
		public static final int activity_image_preview_select = 2131165371;
		public static final int activity_join_title = 2131165591;
		public static final int activity_video_empty = 2131165593;
		public static final int album_name_and_num = 2131165527;
		public static final int alert_dialog_delete_video_title = 2131165544;
		public static final int alert_dialog_share_title = 2131165542;
		public static final int alert_dialog_title = 2131165541;
		public static final int app_name = 2131165184;
		public static final int app_start_action_text = 2131165196;
		public static final int call_id = 2131165434;
		public static final int camera_record_nocamera = 2131165215;
		public static final int camera_record_preview_error = 2131165216;
		public static final int camera_record_sdcard_storage_fail = 2131165219;
		public static final int camera_record_sdcard_storage_low = 2131165218;
		public static final int camera_record_sdcard_storage_none = 2131165217;
		public static final int camera_record_size_beyond = 2131165221;
		public static final int camera_record_time_beyond = 2131165220;
		public static final int choose_login_methods = 2131165594;
		public static final int choose_login_methods_prinofen = 2131165596;
		public static final int choose_login_methods_mobile = 2131165597;
		public static final int choose_login_methods_qq = 2131165599;
		public static final int choose_login_methods_weibo = 2131165600;
		public static final int choose_login_methods_weixin = 2131165598;
		public static final int choose_login_other_methods = 2131165595;
		public static final int close_ori_voice = 2131165567;
		public static final int concern_add = 2131165201;
		public static final int concern_both = 2131165504;
		public static final int concern_cancle_benfailed = 2131165205;
		public static final int concern_cancle_successed = 2131165204;
		public static final int concern_failed = 2131165203;
		public static final int concern_not = 2131165502;
		public static final int concern_null = 2131165505;
		public static final int concern_single = 2131165503;
		public static final int concern_successed = 2131165202;
		public static final int contain_forbid_word = 2131165308;
		public static final int crop_video_fail = 2131165552;
		public static final int custom_listview_header_down = 2131165428;
		public static final int custom_listview_header_refresh_time = 2131165431;
		public static final int custom_listview_header_refreshing = 2131165430;
		public static final int custom_listview_header_up = 2131165429;
		public static final int download_fail = 2131165556;
		public static final int draft_box_delete = 2131165519;
		public static final int draft_box_empty = 2131165518;
		public static final int edit_video_btn_decorate = 2131165560;
		public static final int edit_video_btn_filter = 2131165559;
		public static final int edit_video_btn_theme = 2131165558;
		public static final int edit_video_decorate = 2131165562;
		public static final int edit_video_decorate_frame = 2131165564;
		public static final int edit_video_decorate_watermark = 2131165565;
		public static final int edit_video_no_decorate = 2131165563;
		public static final int edit_video_text = 2131165557;
		public static final int edit_video_topview_right_text = 2131165561;
		public static final int error_get_data = 2131165443;
		public static final int error_get_data_fail = 2131165444;
		public static final int error_no_net = 2131165446;
		public static final int error_no_net_normal = 2131165447;
		public static final int error_no_sdcard = 2131165445;
		public static final int error_status_message_200 = 2131165454;
		public static final int error_status_message_201 = 2131165455;
		public static final int error_status_message_202 = 2131165456;
		public static final int error_status_message_203 = 2131165457;
		public static final int error_status_message_206 = 2131165458;
		public static final int error_status_message_207 = 2131165459;
		public static final int error_status_message_208 = 2131165460;
		public static final int error_status_message_209 = 2131165461;
		public static final int error_status_message_210 = 2131165462;
		public static final int error_status_message_211 = 2131165463;
		public static final int error_status_message_212 = 2131165464;
		public static final int error_status_message_213 = 2131165465;
		public static final int error_status_message_214 = 2131165466;
		public static final int error_status_message_215 = 2131165467;
		public static final int error_status_message_216 = 2131165468;
		public static final int error_status_message_217 = 2131165469;
		public static final int error_status_message_218 = 2131165470;
		public static final int error_status_message_50x = 2131165471;
		public static final int error_status_message_net_unusual = 2131165453;
		public static final int exit_app_dialog_cancel = 2131165438;
		public static final int exit_app_dialog_content = 2131165437;
		public static final int exit_app_dialog_title = 2131165436;
		public static final int exit_loading = 2131165485;
		public static final int fans_null = 2131165506;
		public static final int hello = 2131165187;
		public static final int hello_world = 2131165186;
		public static final int home_page_name_album = 2131165535;
		public static final int home_page_name_video_album = 2131165531;
		public static final int home_page_name_video_modify = 2131165530;
		public static final int home_page_name_video_record = 2131165532;
		public static final int hundred_cancel = 2131165319;
		public static final int hundred_capture_nocamera = 2131165385;
		public static final int hundred_check_image_num = 2131165335;
		public static final int hundred_close = 2131165413;
		public static final int hundred_comment = 2131165310;
		public static final int hundred_comments_or_suggestions = 2131165415;
		public static final int hundred_common_cancel = 2131165200;
		public static final int hundred_common_ok = 2131165199;
		public static final int hundred_create_project_category_null = 2131165411;
		public static final int hundred_create_project_name_hint = 2131165409;
		public static final int hundred_create_project_name_null = 2131165410;
		public static final int hundred_current_day = 2131165313;
		public static final int hundred_delete_project = 2131165316;
		public static final int hundred_delete_project_cancle = 2131165408;
		public static final int hundred_delete_project_failed = 2131165401;
		public static final int hundred_delete_project_success = 2131165400;
		public static final int hundred_delete_project_sure = 2131165407;
		public static final int hundred_delete_project_text = 2131165406;
		public static final int hundred_delete_project_title = 2131165405;
		public static final int hundred_delete_video = 2131165317;
		public static final int hundred_delete_video_confirm = 2131165318;
		public static final int hundred_delete_video_failed = 2131165338;
		public static final int hundred_delete_video_success = 2131165337;
		public static final int hundred_feedback_report_failed = 2131165426;
		public static final int hundred_feedback_report_hint = 2131165424;
		public static final int hundred_feedback_report_sucess = 2131165425;
		public static final int hundred_feedback_suggest_failed = 2131165419;
		public static final int hundred_feedback_suggest_hint = 2131165417;
		public static final int hundred_feedback_suggest_sucess = 2131165418;
		public static final int hundred_feedback_words_report_limit = 2131165423;
		public static final int hundred_feedback_words_suggest_limit = 2131165416;
		public static final int hundred_find_art = 2131165330;
		public static final int hundred_find_channel = 2131165323;
		public static final int hundred_find_fitness = 2131165324;
		public static final int hundred_find_food = 2131165329;
		public static final int hundred_find_hint_search = 2131165212;
		public static final int hundred_find_hottest_projcet = 2131165322;
		public static final int hundred_find_house = 2131165327;
		public static final int hundred_find_language = 2131165326;
		public static final int hundred_find_music = 2131165325;
		public static final int hundred_find_newest_projcet = 2131165321;
		public static final int hundred_find_other = 2131165332;
		public static final int hundred_find_pet = 2131165328;
		public static final int hundred_find_search = 2131165333;
		public static final int hundred_find_technology = 2131165331;
		public static final int hundred_get_project_list_fail = 2131165387;
		public static final int hundred_local_no = 2131165198;
		public static final int hundred_local_yes = 2131165197;
		public static final int hundred_modify_capture = 2131165369;
		public static final int hundred_modify_introduction = 2131165368;
		public static final int hundred_modify_introduction_hint = 2131165376;
		public static final int hundred_modify_portrait_fail = 2131165386;
		public static final int hundred_modify_project_create_time = 2131165393;
		public static final int hundred_modify_project_doing = 2131165396;
		public static final int hundred_modify_project_done = 2131165394;
		public static final int hundred_modify_project_done_perfect = 2131165395;
		public static final int hundred_modify_project_failed = 2131165399;
		public static final int hundred_modify_project_finish = 2131165397;
		public static final int hundred_modify_project_is_private = 2131165404;
		public static final int hundred_modify_project_is_public = 2131165403;
		public static final int hundred_modify_project_name_title = 2131165388;
		public static final int hundred_modify_project_period = 2131165392;
		public static final int hundred_modify_project_privacy = 2131165391;
		public static final int hundred_modify_project_success = 2131165398;
		public static final int hundred_modify_project_title = 2131165389;
		public static final int hundred_modify_project_type = 2131165390;
		public static final int hundred_modify_select_photos = 2131165370;
		public static final int hundred_modify_user_introduction_limit = 2131165373;
		public static final int hundred_modify_userinfo = 2131165367;
		public static final int hundred_modify_userinfo_confirm = 2131165366;
		public static final int hundred_modify_userinfo_failed = 2131165375;
		public static final int hundred_modify_userinfo_introduction = 2131165364;
		public static final int hundred_modify_userinfo_name = 2131165363;
		public static final int hundred_modify_userinfo_portrait = 2131165362;
		public static final int hundred_modify_userinfo_save = 2131165365;
		public static final int hundred_modify_userinfo_sucess = 2131165374;
		public static final int hundred_modify_username_limit = 2131165372;
		public static final int hundred_more = 2131165312;
		public static final int hundred_no_diary = 2131165380;
		public static final int hundred_praise = 2131165309;
		public static final int hundred_praise_video = 2131165343;
		public static final int hundred_project_name = 2131165384;
		public static final int hundred_project_name_words_limit = 2131165402;
		public static final int hundred_project_setting_doing = 2131165378;
		public static final int hundred_project_setting_doing_none = 2131165379;
		public static final int hundred_project_setting_done = 2131165381;
		public static final int hundred_project_setting_done_none = 2131165382;
		public static final int hundred_project_setting_item = 2131165383;
		public static final int hundred_project_setting_title = 2131165377;
		public static final int hundred_report_empty_toast = 2131165427;
		public static final int hundred_report_project = 2131165314;
		public static final int hundred_report_project_failed = 2131165342;
		public static final int hundred_report_project_success = 2131165341;
		public static final int hundred_report_text = 2131165422;
		public static final int hundred_report_video = 2131165315;
		public static final int hundred_report_video_failed = 2131165340;
		public static final int hundred_report_video_success = 2131165339;
		public static final int hundred_search_maybe_interest = 2131165214;
		public static final int hundred_search_no_result = 2131165213;
		public static final int hundred_search_null = 2131165336;
		public static final int hundred_search_words_limit = 2131165334;
		public static final int hundred_setting_about = 2131165353;
		public static final int hundred_setting_auto_play = 2131165348;
		public static final int hundred_setting_auto_play_set = 2131165346;
		public static final int hundred_setting_clear_cache = 2131165351;
		public static final int hundred_setting_clear_chache_sd_memory = 2131165360;
		public static final int hundred_setting_clear_chache_success = 2131165361;
		public static final int hundred_setting_clear_chache_title = 2131165359;
		public static final int hundred_setting_confirm = 2131165358;
		public static final int hundred_setting_draft = 2131165344;
		public static final int hundred_setting_exit_fail = 2131165356;
		public static final int hundred_setting_exit_login = 2131165354;
		public static final int hundred_setting_feedback = 2131165350;
		public static final int hundred_setting_guide = 2131165352;
		public static final int hundred_setting_login = 2131165355;
		public static final int hundred_setting_logout_title = 2131165357;
		public static final int hundred_setting_never_auto_play = 2131165349;
		public static final int hundred_setting_play_in_wifi = 2131165347;
		public static final int hundred_setting_projcet_set = 2131165345;
		public static final int hundred_share = 2131165311;
		public static final int hundred_submit = 2131165414;
		public static final int hundred_suggest_empty_toast = 2131165420;
		public static final int hundred_suggest_sensitive_toast = 2131165421;
		public static final int hundred_user_space_introduction_hint = 2131165474;
		public static final int hundred_user_space_self_no_projects = 2131165475;
		public static final int hundred_without_description = 2131165320;
		public static final int image_crop_preview_back = 2131165521;
		public static final int image_crop_preview_back_ok = 2131165522;
		public static final int image_crop_preview_crop = 2131165520;
		public static final int image_crop_preview_ok = 2131165523;
		public static final int image_list_empty = 2131165549;
		public static final int image_preview_ok_disable = 2131165524;
		public static final int image_select_num = 2131165528;
		public static final int interest_text = 2131165439;
		public static final int interested_text = 2131165440;
		public static final int label_add = 2131165589;
		public static final int label_title = 2131165588;
		public static final int load_more = 2131165432;
		public static final int loading = 2131165433;
		public static final int loading_data = 2131165448;
		public static final int login_dialog_content = 2131165480;
		public static final int login_dialog_title = 2131165479;
		public static final int login_fail = 2131165484;
		public static final int login_free_text = 2131165477;
		public static final int login_loading = 2131165478;
		public static final int login_no = 2131165482;
		public static final int login_success = 2131165483;
		public static final int login_text = 2131165476;
		public static final int login_yes = 2131165481;
		public static final int menu_name_attention = 2131165208;
		public static final int menu_name_find = 2131165207;
		public static final int menu_name_home_page = 2131165525;
		public static final int menu_name_message = 2131165210;
		public static final int menu_name_myself = 2131165526;
		public static final int menu_name_recommend = 2131165206;
		public static final int menu_name_self = 2131165209;
		public static final int menu_name_settings = 2131165211;
		public static final int menu_settings = 2131165194;
		public static final int message_comment_clear_content = 2131165299;
		public static final int message_comment_clear_title = 2131165297;
		public static final int message_comment_no = 2131165292;
		public static final int message_delete_failed = 2131165296;
		public static final int message_delete_message = 2131165294;
		public static final int message_delete_successed = 2131165295;
		public static final int message_no = 2131165290;
		public static final int message_not_has_more = 2131165293;
		public static final int message_notify_clear_content = 2131165300;
		public static final int message_notify_clear_title = 2131165298;
		public static final int message_notify_no = 2131165291;
		public static final int message_tab_comment = 2131165284;
		public static final int message_tab_notify = 2131165285;
		public static final int message_type_1 = 2131165286;
		public static final int message_type_2 = 2131165287;
		public static final int message_type_3 = 2131165288;
		public static final int message_type_4 = 2131165289;
		public static final int mobile_login_get_message_limit = 2131165610;
		public static final int mobile_login_get_password = 2131165603;
		public static final int mobile_login_get_password_continue = 2131165606;
		public static final int mobile_login_get_password_sending = 2131165604;
		public static final int mobile_login_message_lose_efficacy = 2131165612;
		public static final int mobile_login_message_no_china_mobile = 2131165609;
		public static final int mobile_login_message_no_prinofen_num = 2131165608;
		public static final int mobile_login_mobile_num = 2131165601;
		public static final int mobile_login_mobile_password = 2131165602;
		public static final int mobile_login_regist_faile = 2131165611;
		public static final int mobile_login_send_message_toast = 2131165607;
		public static final int mobile_login_toast_num_length = 2131165605;
		public static final int music_file_loss = 2131165623;
		public static final int my_concern_no_project_data = 2131165452;
		public static final int my_video_no_project_data = 2131165451;
		public static final int no_more_data = 2131165449;
		public static final int no_project = 2131165472;
		public static final int no_project_data = 2131165450;
		public static final int no_project_from_search = 2131165473;
		public static final int nundred_create_project_success_record = 2131165412;
		public static final int open_ori_voice = 2131165566;
		public static final int photomovie_progress_msg = 2131165545;
		public static final int photomovie_progress_msg_num = 2131165546;
		public static final int photomovie_progress_msg_percent = 2131165547;
		public static final int praise_text = 2131165441;
		public static final int progress_dialog_loadingmsg = 2131165568;
		public static final int progress_dialog_loadingmsg_num = 2131165570;
		public static final int progress_dialog_loadingmsg_percent = 2131165571;
		public static final int progress_dialog_waitingmsg = 2131165569;
		public static final int project_create = 2131165304;
		public static final int project_create_limit = 2131165307;
		public static final int project_info = 2131165306;
		public static final int project_name = 2131165305;
		public static final int search_history_clear = 2131165517;
		public static final int search_project_author = 2131165510;
		public static final int search_project_createtime = 2131165511;
		public static final int search_project_duration = 2131165512;
		public static final int search_project_video_num = 2131165509;
		public static final int search_radio_project = 2131165507;
		public static final int search_radio_user = 2131165508;
		public static final int search_user_concern_num = 2131165513;
		public static final int search_user_project_num = 2131165514;
		public static final int search_user_video_num = 2131165515;
		public static final int select_diary_create = 2131165540;
		public static final int select_diary_notice = 2131165538;
		public static final int select_diary_title = 2131165539;
		public static final int self_name_my_interest = 2131165537;
		public static final int self_name_my_video = 2131165536;
		public static final int send_to_friends_QQ_unknown_error = 2131165618;
		public static final int send_to_friends_chang = 2131165617;
		public static final int send_to_friends_failed = 2131165613;
		public static final int send_to_friends_failed_content_text = 2131165614;
		public static final int send_to_friends_push = 2131165615;
		public static final int send_to_friends_push_again = 2131165616;
		public static final int send_to_friends_self_video_description = 2131165621;
		public static final int send_to_friends_video_description = 2131165620;
		public static final int send_to_friends_video_title = 2131165619;
		public static final int share_content = 2131165486;
		public static final int share_source = 2131165487;
		public static final int share_to = 2131165488;
		public static final int share_to_QQ = 2131165497;
		public static final int share_to_QZone = 2131165495;
		public static final int share_to_feition = 2131165489;
		public static final int share_to_feitionbeside = 2131165490;
		public static final int share_to_friendspace = 2131165492;
		public static final int share_to_weibo = 2131165493;
		public static final int share_to_weibo_default_text1 = 2131165498;
		public static final int share_to_weibo_default_text2 = 2131165499;
		public static final int share_to_weibo_version_low = 2131165494;
		public static final int share_to_weixin = 2131165491;
		public static final int share_to_zone = 2131165496;
		public static final int sys_api_host = 2131165189;
		public static final int sys_channel = 2131165190;
		public static final int sys_platform = 2131165191;
		public static final int sys_resource_dir = 2131165188;
		public static final int sys_version = 2131165192;
		public static final int template_file_loss = 2131165551;
		public static final int template_loading = 2131165550;
		public static final int test_version = 2131165193;
		public static final int title_activity_main = 2131165195;
		public static final int title_image_select_chang_num = 2131165529;
		public static final int user_cancel_interest = 2131165302;
		public static final int user_concern = 2131165500;
		public static final int user_fans = 2131165501;
		public static final int user_interest = 2131165301;
		public static final int user_name = 2131165303;
		public static final int video_beautify_local_music_list_item_introduction = 2131165584;
		public static final int video_beautify_local_music_list_item_name = 2131165581;
		public static final int video_beautify_local_music_list_item_play_time = 2131165583;
		public static final int video_beautify_local_music_local_library = 2131165578;
		public static final int video_beautify_local_music_msg_when_quite = 2131165585;
		public static final int video_beautify_local_music_recommend = 2131165580;
		public static final int video_beautify_local_music_title_text = 2131165579;
		public static final int video_beautify_msg_when_album = 2131165577;
		public static final int video_beautify_msg_when_localvideo = 2131165576;
		public static final int video_beautify_msg_when_quite = 2131165575;
		public static final int video_beautify_no_local_music_history_text = 2131165587;
		public static final int video_beautify_no_local_music_text = 2131165586;
		public static final int video_beautify_prompt_msg = 2131165574;
		public static final int video_beautify_silencer_mute = 2131165572;
		public static final int video_beautify_silencer_unmute = 2131165573;
		public static final int video_beautify_sounds_title_name = 2131165622;
		public static final int video_choose_toast = 2131165543;
		public static final int video_cover_edit_text = 2131165625;
		public static final int video_cover_text = 2131165624;
		public static final int video_decoder_fail = 2131165555;
		public static final int video_decoder_name = 2131165533;
		public static final int video_decoder_square_name = 2131165534;
		public static final int video_detail_comment = 2131165626;
		public static final int video_detail_delete_content = 2131165628;
		public static final int video_detail_delete_title = 2131165627;
		public static final int video_edit_no_music = 2131165582;
		public static final int video_list_empty = 2131165548;
		public static final int video_preview_drop_content = 2131165243;
		public static final int video_preview_drop_title = 2131165242;
		public static final int video_preview_ok = 2131165241;
		public static final int video_preview_previous = 2131165240;
		public static final int video_preview_title = 2131165239;
		public static final int video_publish = 2131165244;
		public static final int video_publish_back_home_page = 2131165276;
		public static final int video_publish_choose_project = 2131165257;
		public static final int video_publish_create_new_project = 2131165248;
		public static final int video_publish_create_project = 2131165247;
		public static final int video_publish_diary_select = 2131165267;
		public static final int video_publish_draft_content = 2131165266;
		public static final int video_publish_fail = 2131165250;
		public static final int video_publish_fail_1 = 2131165251;
		public static final int video_publish_fail_2 = 2131165252;
		public static final int video_publish_fail_3 = 2131165253;
		public static final int video_publish_file_exist = 2131165258;
		public static final int video_publish_finish = 2131165249;
		public static final int video_publish_item_project = 2131165260;
		public static final int video_publish_item_share_btn = 2131165272;
		public static final int video_publish_menu_cancel = 2131165265;
		public static final int video_publish_menu_giveup_video = 2131165264;
		public static final int video_publish_menu_modify = 2131165263;
		public static final int video_publish_merge_progress = 2131165278;
		public static final int video_publish_merge_progress_zero = 2131165279;
		public static final int video_publish_mergeing = 2131165277;
		public static final int video_publish_project_item_name = 2131165255;
		public static final int video_publish_project_item_progress = 2131165256;
		public static final int video_publish_project_refresh = 2131165246;
		public static final int video_publish_radiobtn_publish = 2131165282;
		public static final int video_publish_radiobtn_send_msg = 2131165283;
		public static final int video_publish_save_draft = 2131165245;
		public static final int video_publish_save_local = 2131165273;
		public static final int video_publish_save_local_fail = 2131165275;
		public static final int video_publish_save_local_success = 2131165274;
		public static final int video_publish_share_beside = 2131165269;
		public static final int video_publish_share_error = 2131165280;
		public static final int video_publish_share_finish_title = 2131165281;
		public static final int video_publish_share_title = 2131165268;
		public static final int video_publish_share_weibo = 2131165270;
		public static final int video_publish_success = 2131165254;
		public static final int video_publish_video_info_hint = 2131165262;
		public static final int video_publish_video_info_limit = 2131165259;
		public static final int video_publish_video_info_num = 2131165261;
		public static final int video_publish_weibo_sso_fail = 2131165271;
		public static final int video_record_data_error = 2131165228;
		public static final int video_record_drop_content = 2131165225;
		public static final int video_record_drop_title = 2131165224;
		public static final int video_record_error = 2131165226;
		public static final int video_record_fail = 2131165223;
		public static final int video_record_finish = 2131165222;
		public static final int video_record_guide_notice1 = 2131165232;
		public static final int video_record_guide_notice2 = 2131165233;
		public static final int video_record_guide_notice3 = 2131165234;
		public static final int video_record_guide_save = 2131165230;
		public static final int video_record_guide_save1 = 2131165231;
		public static final int video_record_menu_delay = 2131165237;
		public static final int video_record_menu_grid = 2131165235;
		public static final int video_record_menu_light = 2131165236;
		public static final int video_record_merge_error = 2131165227;
		public static final int video_record_reach_max = 2131165229;
		public static final int video_record_save_draft_success = 2131165238;
		public static final int videoeffect_unzip_fail = 2131165554;
		public static final int videoeffect_video_fail = 2131165553;
		public static final int view_holder = 2131165435;
		public static final int waiting_text = 2131165442;
	}
	public static final class style {
		public static final int AlphaAnimStyle = 2131230726;
		public static final int AppBaseTheme = 2131230720;
		public static final int AppTheme = 2131230721;
		public static final int HundredTheme_Dialog = 2131230728;
		public static final int MainWinTheme = 2131230723;
		public static final int MenuAnimStyle = 2131230725;
		public static final int PhotoMovieProgressDialogTheme = 2131230730;
		public static final int ShareMenuAnimStyle = 2131230727;
		public static final int StartWinTheme = 2131230722;
		public static final int Theme_AppStartLoadTranslucent = 2131230729;
		public static final int WinDialog = 2131230724;
		public static final int video_progress_dialog = 2131230732;
		public static final int videobeautifyTheme_Dialog = 2131230731;
	}
	public static final class styleable {
		public static final int[] CellLayout = { 2130771979, 2130771980 };
		/**<br>Attributes that can be used with a CellLayout<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #CellLayout_row_cells cn.com.prinofen.mvclip:row_cells}</code></td><td></td></tr>
  <tr><td><code>{@link #CellLayout_rows cn.com.prinofen.mvclip:rows}</code></td><td></td></tr>
  </table>
  @see #CellLayout_row_cells
  @see #CellLayout_rows
   */
		public static final int CellLayout_row_cells = 0;
		public static final int CellLayout_rows = 1;
		public static final int[] CircleFlowIndicator = { 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998 };
		/**<br>Attributes that can be used with a CircleFlowIndicator<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #CircleFlowIndicator_activeColor cn.com.prinofen.mvclip:activeColor}</code></td><td></td></tr>
  <tr><td><code>{@link #CircleFlowIndicator_inactiveColor cn.com.prinofen.mvclip:inactiveColor}</code></td><td></td></tr>
  <tr><td><code>{@link #CircleFlowIndicator_radius cn.com.prinofen.mvclip:radius}</code></td><td></td></tr>
  <tr><td><code>{@link #CircleFlowIndicator_centered cn.com.prinofen.mvclip:centered}</code></td><td></td></tr>
  <tr><td><code>{@link #CircleFlowIndicator_fadeOut cn.com.prinofen.mvclip:fadeOut}</code></td><td></td></tr>
  <tr><td><code>{@link #CircleFlowIndicator_inactiveType cn.com.prinofen.mvclip:inactiveType}</code></td><td></td></tr>
  <tr><td><code>{@link #CircleFlowIndicator_activeType cn.com.prinofen.mvclip:activeType}</code></td><td></td></tr>
  <tr><td><code>{@link #CircleFlowIndicator_circleSeparation cn.com.prinofen.mvclip:circleSeparation}</code></td><td></td></tr>
  <tr><td><code>{@link #CircleFlowIndicator_activeRadius cn.com.prinofen.mvclip:activeRadius}</code></td><td></td></tr>
  </table>
  @see #CircleFlowIndicator_activeColor
  @see #CircleFlowIndicator_inactiveColor
  @see #CircleFlowIndicator_radius
  @see #CircleFlowIndicator_centered
  @see #CircleFlowIndicator_fadeOut
  @see #CircleFlowIndicator_inactiveType
  @see #CircleFlowIndicator_activeType
  @see #CircleFlowIndicator_circleSeparation
  @see #CircleFlowIndicator_activeRadius
   */
		public static final int CircleFlowIndicator_activeColor = 0;
		public static final int CircleFlowIndicator_inactiveColor = 1;
		public static final int CircleFlowIndicator_radius = 2;
		public static final int CircleFlowIndicator_centered = 3;
		public static final int CircleFlowIndicator_fadeOut = 4;
		public static final int CircleFlowIndicator_inactiveType = 5;
		public static final int CircleFlowIndicator_activeType = 6;
		public static final int CircleFlowIndicator_circleSeparation = 7;
		public static final int CircleFlowIndicator_activeRadius = 8;
		public static final int[] DoubleSeekBar = { 2130772020, 2130772021, 2130772022, 2130772023, 2130772024 };
		/**<br>Attributes that can be used with a DoubleSeekBar<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #DoubleSeekBar_minValue cn.com.prinofen.mvclip:minValue}</code></td><td></td></tr>
  <tr><td><code>{@link #DoubleSeekBar_maxValue cn.com.prinofen.mvclip:maxValue}</code></td><td></td></tr>
  <tr><td><code>{@link #DoubleSeekBar_duration cn.com.prinofen.mvclip:duration}</code></td><td></td></tr>
  <tr><td><code>{@link #DoubleSeekBar_width cn.com.prinofen.mvclip:width}</code></td><td></td></tr>
  <tr><td><code>{@link #DoubleSeekBar_height cn.com.prinofen.mvclip:height}</code></td><td></td></tr>
  </table>
  @see #DoubleSeekBar_minValue
  @see #DoubleSeekBar_maxValue
  @see #DoubleSeekBar_duration
  @see #DoubleSeekBar_width
  @see #DoubleSeekBar_height
   */
		public static final int DoubleSeekBar_minValue = 0;
		public static final int DoubleSeekBar_maxValue = 1;
		public static final int DoubleSeekBar_duration = 2;
		public static final int DoubleSeekBar_width = 3;
		public static final int DoubleSeekBar_height = 4;
		public static final int[] ImageAlbumView = { 2130772000 };
		/**<br>Attributes that can be used with a ImageAlbumView<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #ImageAlbumView_showCounts cn.com.prinofen.mvclip:showCounts}</code></td><td></td></tr>
  </table>
  @see #ImageAlbumView_showCounts
   */
		public static final int ImageAlbumView_showCounts = 0;
		public static final int[] ImagesView = { 2130772001, 2130772002, 2130772003, 2130772004 };
		/**<br>Attributes that can be used with a ImagesView<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #ImagesView_showCount cn.com.prinofen.mvclip:showCount}</code></td><td></td></tr>
  <tr><td><code>{@link #ImagesView_imageWidth cn.com.prinofen.mvclip:imageWidth}</code></td><td></td></tr>
  <tr><td><code>{@link #ImagesView_imageHeight cn.com.prinofen.mvclip:imageHeight}</code></td><td></td></tr>
  <tr><td><code>{@link #ImagesView_imageMargin cn.com.prinofen.mvclip:imageMargin}</code></td><td></td></tr>
  </table>
  @see #ImagesView_showCount
  @see #ImagesView_imageWidth
  @see #ImagesView_imageHeight
  @see #ImagesView_imageMargin
   */
		public static final int ImagesView_showCount = 0;
		public static final int ImagesView_imageWidth = 1;
		public static final int ImagesView_imageHeight = 2;
		public static final int ImagesView_imageMargin = 3;
		public static final int[] PullLayout = { 2130771981, 2130771982, 2130771983 };
		/**<br>Attributes that can be used with a PullLayout<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #PullLayout_pull_limit cn.com.prinofen.mvclip:pull_limit}</code></td><td></td></tr>
  <tr><td><code>{@link #PullLayout_support_over cn.com.prinofen.mvclip:support_over}</code></td><td></td></tr>
  <tr><td><code>{@link #PullLayout_hold_adjust_type cn.com.prinofen.mvclip:hold_adjust_type}</code></td><td></td></tr>
  </table>
  @see #PullLayout_pull_limit
  @see #PullLayout_support_over
  @see #PullLayout_hold_adjust_type
   */
		public static final int PullLayout_pull_limit = 0;
		public static final int PullLayout_support_over = 1;
		public static final int PullLayout_hold_adjust_type = 2;
		public static final int[] PullListView = { 2130771984, 2130771985, 2130771986, 2130771987 };
		/**<br>Attributes that can be used with a PullListView<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #PullListView_over_limit cn.com.prinofen.mvclip:over_limit}</code></td><td></td></tr>
  <tr><td><code>{@link #PullListView_over_achieve cn.com.prinofen.mvclip:over_achieve}</code></td><td></td></tr>
  <tr><td><code>{@link #PullListView_over_scroll_duration cn.com.prinofen.mvclip:over_scroll_duration}</code></td><td></td></tr>
  <tr><td><code>{@link #PullListView_over_header cn.com.prinofen.mvclip:over_header}</code></td><td></td></tr>
  </table>
  @see #PullListView_over_limit
  @see #PullListView_over_achieve
  @see #PullListView_over_scroll_duration
  @see #PullListView_over_header
   */
		public static final int PullListView_over_limit = 0;
		public static final int PullListView_over_achieve = 1;
		public static final int PullListView_over_scroll_duration = 2;
		public static final int PullListView_over_header = 3;
		public static final int[] RoundProgressBar = { 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019 };
		/**<br>Attributes that can be used with a RoundProgressBar<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #RoundProgressBar_bgRes cn.com.prinofen.mvclip:bgRes}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_roundColor cn.com.prinofen.mvclip:roundColor}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_roundProgressColor cn.com.prinofen.mvclip:roundProgressColor}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_roundStokeWidth cn.com.prinofen.mvclip:roundStokeWidth}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_textColor cn.com.prinofen.mvclip:textColor}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_textSize cn.com.prinofen.mvclip:textSize}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_max cn.com.prinofen.mvclip:max}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_waterProgressMode cn.com.prinofen.mvclip:waterProgressMode}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_waterProgressColor cn.com.prinofen.mvclip:waterProgressColor}</code></td><td></td></tr>
  <tr><td><code>{@link #RoundProgressBar_style cn.com.prinofen.mvclip:style}</code></td><td></td></tr>
  </table>
  @see #RoundProgressBar_bgRes
  @see #RoundProgressBar_roundColor
  @see #RoundProgressBar_roundProgressColor
  @see #RoundProgressBar_roundStokeWidth
  @see #RoundProgressBar_textColor
  @see #RoundProgressBar_textSize
  @see #RoundProgressBar_max
  @see #RoundProgressBar_waterProgressMode
  @see #RoundProgressBar_waterProgressColor
  @see #RoundProgressBar_style
   */
		public static final int RoundProgressBar_bgRes = 0;
		public static final int RoundProgressBar_roundColor = 1;
		public static final int RoundProgressBar_roundProgressColor = 2;
		public static final int RoundProgressBar_roundStokeWidth = 3;
		public static final int RoundProgressBar_textColor = 4;
		public static final int RoundProgressBar_textSize = 5;
		public static final int RoundProgressBar_max = 6;
		public static final int RoundProgressBar_waterProgressMode = 7;
		public static final int RoundProgressBar_waterProgressColor = 8;
		public static final int RoundProgressBar_style = 9;
		public static final int[] SingleFingerView = { 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037 };
		/**<br>Attributes that can be used with a SingleFingerView<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #SingleFingerView_image cn.com.prinofen.mvclip:image}</code></td><td></td></tr>
  <tr><td><code>{@link #SingleFingerView_image_width cn.com.prinofen.mvclip:image_width}</code></td><td></td></tr>
  <tr><td><code>{@link #SingleFingerView_image_height cn.com.prinofen.mvclip:image_height}</code></td><td></td></tr>
  <tr><td><code>{@link #SingleFingerView_push_image cn.com.prinofen.mvclip:push_image}</code></td><td></td></tr>
  <tr><td><code>{@link #SingleFingerView_push_image_width cn.com.prinofen.mvclip:push_image_width}</code></td><td></td></tr>
  <tr><td><code>{@link #SingleFingerView_push_image_height cn.com.prinofen.mvclip:push_image_height}</code></td><td></td></tr>
  <tr><td><code>{@link #SingleFingerView_top cn.com.prinofen.mvclip:top}</code></td><td></td></tr>
  <tr><td><code>{@link #SingleFingerView_left cn.com.prinofen.mvclip:left}</code></td><td></td></tr>
  <tr><td><code>{@link #SingleFingerView_centerInParent cn.com.prinofen.mvclip:centerInParent}</code></td><td></td></tr>
  </table>
  @see #SingleFingerView_image
  @see #SingleFingerView_image_width
  @see #SingleFingerView_image_height
  @see #SingleFingerView_push_image
  @see #SingleFingerView_push_image_width
  @see #SingleFingerView_push_image_height
  @see #SingleFingerView_top
  @see #SingleFingerView_left
  @see #SingleFingerView_centerInParent
   */
		public static final int SingleFingerView_image = 0;
		public static final int SingleFingerView_image_width = 1;
		public static final int SingleFingerView_image_height = 2;
		public static final int SingleFingerView_push_image = 3;
		public static final int SingleFingerView_push_image_width = 4;
		public static final int SingleFingerView_push_image_height = 5;
		public static final int SingleFingerView_top = 6;
		public static final int SingleFingerView_left = 7;
		public static final int SingleFingerView_centerInParent = 8;
		public static final int[] SizeChangeLayout = { 2130771988, 2130771989 };
		/**<br>Attributes that can be used with a SizeChangeLayout<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #SizeChangeLayout_layout_change_size_large cn.com.prinofen.mvclip:layout_change_size_large}</code></td><td></td></tr>
  <tr><td><code>{@link #SizeChangeLayout_layout_change_size_small cn.com.prinofen.mvclip:layout_change_size_small}</code></td><td></td></tr>
  </table>
  @see #SizeChangeLayout_layout_change_size_large
  @see #SizeChangeLayout_layout_change_size_small
   */
		public static final int SizeChangeLayout_layout_change_size_large = 0;
		public static final int SizeChangeLayout_layout_change_size_small = 1;
		public static final int[] SwitchGroup = { 2130772005, 2130772006, 2130772007, 2130772008 };
		/**<br>Attributes that can be used with a SwitchGroup<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #SwitchGroup_orientation cn.com.prinofen.mvclip:orientation}</code></td><td></td></tr>
  <tr><td><code>{@link #SwitchGroup_pinned_view cn.com.prinofen.mvclip:pinned_view}</code></td><td></td></tr>
  <tr><td><code>{@link #SwitchGroup_pinned_item cn.com.prinofen.mvclip:pinned_item}</code></td><td></td></tr>
  <tr><td><code>{@link #SwitchGroup_pinned_item_array cn.com.prinofen.mvclip:pinned_item_array}</code></td><td></td></tr>
  </table>
  @see #SwitchGroup_orientation
  @see #SwitchGroup_pinned_view
  @see #SwitchGroup_pinned_item
  @see #SwitchGroup_pinned_item_array
   */
		public static final int SwitchGroup_orientation = 0;
		public static final int SwitchGroup_pinned_view = 1;
		public static final int SwitchGroup_pinned_item = 2;
		public static final int SwitchGroup_pinned_item_array = 3;
		public static final int[] Themes = { 2130772028 };
		/**<br>Attributes that can be used with a Themes<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #Themes_waterViewStyle cn.com.prinofen.mvclip:waterViewStyle}</code></td><td></td></tr>
  </table>
  @see #Themes_waterViewStyle
   */
		public static final int Themes_waterViewStyle = 0;
		public static final int[] VideoRecordProgress = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978 };
		/**<br>Attributes that can be used with a VideoRecordProgress<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #VideoRecordProgress_minTimeFlagWidth cn.com.prinofen.mvclip:minTimeFlagWidth}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_flagWidth cn.com.prinofen.mvclip:flagWidth}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_breakPointWidth cn.com.prinofen.mvclip:breakPointWidth}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_totalTime cn.com.prinofen.mvclip:totalTime}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_minTime cn.com.prinofen.mvclip:minTime}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_flagVisibleInterval cn.com.prinofen.mvclip:flagVisibleInterval}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_indicatorBgColor cn.com.prinofen.mvclip:indicatorBgColor}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_bgColor cn.com.prinofen.mvclip:bgColor}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_minTimeFlagBgColor cn.com.prinofen.mvclip:minTimeFlagBgColor}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_progressBgColor cn.com.prinofen.mvclip:progressBgColor}</code></td><td></td></tr>
  <tr><td><code>{@link #VideoRecordProgress_deleteProgressColor cn.com.prinofen.mvclip:deleteProgressColor}</code></td><td></td></tr>
  </table>
  @see #VideoRecordProgress_minTimeFlagWidth
  @see #VideoRecordProgress_flagWidth
  @see #VideoRecordProgress_breakPointWidth
  @see #VideoRecordProgress_totalTime
  @see #VideoRecordProgress_minTime
  @see #VideoRecordProgress_flagVisibleInterval
  @see #VideoRecordProgress_indicatorBgColor
  @see #VideoRecordProgress_bgColor
  @see #VideoRecordProgress_minTimeFlagBgColor
  @see #VideoRecordProgress_progressBgColor
  @see #VideoRecordProgress_deleteProgressColor
   */
		public static final int VideoRecordProgress_minTimeFlagWidth = 0;
		public static final int VideoRecordProgress_flagWidth = 1;
		public static final int VideoRecordProgress_breakPointWidth = 2;
		public static final int VideoRecordProgress_totalTime = 3;
		public static final int VideoRecordProgress_minTime = 4;
		public static final int VideoRecordProgress_flagVisibleInterval = 5;
		public static final int VideoRecordProgress_indicatorBgColor = 6;
		public static final int VideoRecordProgress_bgColor = 7;
		public static final int VideoRecordProgress_minTimeFlagBgColor = 8;
		public static final int VideoRecordProgress_progressBgColor = 9;
		public static final int VideoRecordProgress_deleteProgressColor = 10;
		public static final int[] ViewFlow = { 2130771999 };
		/**<br>Attributes that can be used with a ViewFlow<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #ViewFlow_sidebuffer cn.com.prinofen.mvclip:sidebuffer}</code></td><td></td></tr>
  </table>
  @see #ViewFlow_sidebuffer
   */
		public static final int ViewFlow_sidebuffer = 0;
		public static final int[] WaterView = { 2130772025, 2130772026, 2130772027 };
		/**<br>Attributes that can be used with a WaterView<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #WaterView_above_wave_color cn.com.prinofen.mvclip:above_wave_color}</code></td><td></td></tr>
  <tr><td><code>{@link #WaterView_progress cn.com.prinofen.mvclip:progress}</code></td><td></td></tr>
  <tr><td><code>{@link #WaterView_circle_bg cn.com.prinofen.mvclip:circle_bg}</code></td><td></td></tr>
  </table>
  @see #WaterView_above_wave_color
  @see #WaterView_progress
  @see #WaterView_circle_bg
   */
		public static final int WaterView_above_wave_color = 0;
		public static final int WaterView_progress = 1;
		public static final int WaterView_circle_bg = 2;
		public static final int[] asycimageview = { 2130772009 };
		/**<br>Attributes that can be used with a asycimageview<br>
  
  <p>Includes the following attributes:</p>
  <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #asycimageview_changemeasure cn.com.prinofen.mvclip:changemeasure}</code></td><td></td></tr>
  </table>
  @see #asycimageview_changemeasure
   */
		public static final int asycimageview_changemeasure = 0;
	}
}
