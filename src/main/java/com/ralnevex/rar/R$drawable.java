/*
 * Holds integer handles for the app's drawable resources, one public static final int per
 * drawable, which can be passed to platform calls such as Resources.getDrawable or view setters
 * that take a resource ID. Each handle has the top byte 0x7f for the app's package, the second
 * byte 0x02 for this resource type, and a low 16-bit entry index. Because the dimension handles in
 * the other class carry type byte 0x08 instead, a drawable handle never equals a dimension handle
 * even when the entry indices match. The class has no methods or mutable state.
 */
package com.ralnevex.rar;

/**
 * Final and made only of compile-time constants, so javac inlines each value into the code that
 * reads it; renumbering an entry takes effect only in classes recompiled against this one.
 */
public final class R$drawable {
	/**
	 * Unlike the dimension list, the IDs here rise one per line in alphabetical name order,
	 * starting at entry 0x00 with this first field; as an int it is 127 × 16777216 + 2 × 65536 =
	 * 2130837504, positive because the sign bit is clear.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f020000;
	public static final int abc_btn_borderless_material = 0x7f020001;
	public static final int abc_btn_check_material = 0x7f020002;
	/**
	 * Names that differ only in a numeric suffix still get separate consecutive entries, here 0x03
	 * and 0x04; the suffix is plain text in the name and does not feed into the ID.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020003;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020004;
	public static final int abc_btn_default_mtrl_shape = 0x7f020005;
	public static final int abc_btn_radio_material = 0x7f020006;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020007;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f020008;
	public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f020009;
	public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f02000a;
	/**
	 * Suffixes compare as text, so 00001 sorts before 00012 and the two take entries 0x0b and
	 * 0x0c.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000b;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000c;
	public static final int abc_cab_background_internal_bg = 0x7f02000d;
	public static final int abc_cab_background_top_material = 0x7f02000e;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f02000f;
	public static final int abc_dialog_material_background_dark = 0x7f020010;
	public static final int abc_dialog_material_background_light = 0x7f020011;
	public static final int abc_edit_text_material = 0x7f020012;
	public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020013;
	public static final int abc_ic_clear_mtrl_alpha = 0x7f020014;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020015;
	public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020016;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020017;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020018;
	public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f020019;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f02001a;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f02001b;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f02001c;
	public static final int abc_ic_search_api_mtrl_alpha = 0x7f02001d;
	public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f02001e;
	public static final int abc_item_background_holo_dark = 0x7f02001f;
	public static final int abc_item_background_holo_light = 0x7f020020;
	public static final int abc_list_divider_mtrl_alpha = 0x7f020021;
	public static final int abc_list_focused_holo = 0x7f020022;
	public static final int abc_list_longpressed_holo = 0x7f020023;
	public static final int abc_list_pressed_holo_dark = 0x7f020024;
	public static final int abc_list_pressed_holo_light = 0x7f020025;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f020026;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f020027;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f020028;
	public static final int abc_list_selector_disabled_holo_light = 0x7f020029;
	public static final int abc_list_selector_holo_dark = 0x7f02002a;
	public static final int abc_list_selector_holo_light = 0x7f02002b;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f02002c;
	public static final int abc_popup_background_mtrl_mult = 0x7f02002d;
	public static final int abc_ratingbar_full_material = 0x7f02002e;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f02002f;
	public static final int abc_spinner_textfield_background_material = 0x7f020030;
	public static final int abc_switch_thumb_material = 0x7f020031;
	public static final int abc_switch_track_mtrl_alpha = 0x7f020032;
	public static final int abc_tab_indicator_material = 0x7f020033;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f020034;
	public static final int abc_text_cursor_mtrl_alpha = 0x7f020035;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f020036;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f020037;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020038;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020039;
	public static final int abc_textfield_search_material = 0x7f02003a;
	/**
	 * The common_ group starts at entry 0x3b, which is 59, right after the last abc_ field at
	 * 0x3a, and its 26 fields run through 0x54.
	 */
	public static final int common_full_open_on_phone = 0x7f02003b;
	public static final int common_ic_googleplayservices = 0x7f02003c;
	public static final int common_signin_btn_icon_dark = 0x7f02003d;
	public static final int common_signin_btn_icon_disabled_dark = 0x7f02003e;
	public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02003f;
	public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020040;
	public static final int common_signin_btn_icon_disabled_light = 0x7f020041;
	public static final int common_signin_btn_icon_focus_dark = 0x7f020042;
	public static final int common_signin_btn_icon_focus_light = 0x7f020043;
	public static final int common_signin_btn_icon_light = 0x7f020044;
	public static final int common_signin_btn_icon_normal_dark = 0x7f020045;
	public static final int common_signin_btn_icon_normal_light = 0x7f020046;
	public static final int common_signin_btn_icon_pressed_dark = 0x7f020047;
	public static final int common_signin_btn_icon_pressed_light = 0x7f020048;
	public static final int common_signin_btn_text_dark = 0x7f020049;
	public static final int common_signin_btn_text_disabled_dark = 0x7f02004a;
	public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02004b;
	public static final int common_signin_btn_text_disabled_focus_light = 0x7f02004c;
	public static final int common_signin_btn_text_disabled_light = 0x7f02004d;
	public static final int common_signin_btn_text_focus_dark = 0x7f02004e;
	public static final int common_signin_btn_text_focus_light = 0x7f02004f;
	public static final int common_signin_btn_text_light = 0x7f020050;
	public static final int common_signin_btn_text_normal_dark = 0x7f020051;
	public static final int common_signin_btn_text_normal_light = 0x7f020052;
	public static final int common_signin_btn_text_pressed_dark = 0x7f020053;
	public static final int common_signin_btn_text_pressed_light = 0x7f020054;
	/**
	 * The ic_ group begins at 0x55, or 85, and its 32 fields run through 0x74, or 116, at
	 * ic_upfolder.
	 */
	public static final int ic_about = 0x7f020055;
	public static final int ic_check_all = 0x7f020056;
	public static final int ic_cmd_refresh = 0x7f020057;
	public static final int ic_cmd_up_multiple = 0x7f020058;
	public static final int ic_cmd_updir = 0x7f020059;
	public static final int ic_cmdadd = 0x7f02005a;
	public static final int ic_cmddel = 0x7f02005b;
	public static final int ic_cmdextr = 0x7f02005c;
	public static final int ic_dropdown_theme_dark = 0x7f02005d;
	public static final int ic_dropdown_theme_light = 0x7f02005e;
	public static final int ic_file = 0x7f02005f;
	/**
	 * Worked decoding: 0x7f020060 splits into package 0x7f, type 0x02 and entry 0x60, which is 96.
	 */
	public static final int ic_file_rar = 0x7f020060;
	public static final int ic_file_rev = 0x7f020061;
	public static final int ic_filecheck_off = 0x7f020062;
	public static final int ic_filecheck_on = 0x7f020063;
	public static final int ic_filecheck_pressed = 0x7f020064;
	public static final int ic_folder = 0x7f020065;
	public static final int ic_help = 0x7f020066;
	public static final int ic_plusone_medium_off_client = 0x7f020067;
	public static final int ic_plusone_small_off_client = 0x7f020068;
	public static final int ic_plusone_standard_off_client = 0x7f020069;
	public static final int ic_plusone_tall_off_client = 0x7f02006a;
	public static final int ic_rar_micro = 0x7f02006b;
	public static final int ic_small_additem = 0x7f02006c;
	public static final int ic_small_defpath = 0x7f02006d;
	public static final int ic_small_edit = 0x7f02006e;
	public static final int ic_small_folder_open = 0x7f02006f;
	public static final int ic_small_history = 0x7f020070;
	public static final int ic_small_rar = 0x7f020071;
	public static final int ic_small_sdcard = 0x7f020072;
	public static final int ic_stat_notify_rar = 0x7f020073;
	public static final int ic_upfolder = 0x7f020074;
	/**
	 * The last three fields sit outside the prefixed groups and take entries 0x75 to 0x77 in name
	 * order.
	 */
	public static final int list_checkbox = 0x7f020075;
	public static final int list_selectall = 0x7f020076;
	/**
	 * Final entry 0x77, or 119; counting from zero, that covers all 120 fields with no gap or
	 * repeat, so each name maps to its own handle.
	 */
	public static final int notification_template_icon_bg = 0x7f020077;
}
