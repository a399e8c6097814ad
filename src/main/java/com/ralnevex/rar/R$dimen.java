/*
 * Holds integer handles for the app's dimension resources, one public static final int per named
 * value, which code can pass to platform lookups such as Resources.getDimension or
 * getDimensionPixelSize. Each handle packs three parts: a top byte 0x7f for the app's own package,
 * a second byte 0x08 shared by every field here for this resource type, and a low 16-bit entry
 * index. The class has no methods or mutable state, only these constants.
 */
package com.ralnevex.rar;

/**
 * Declared final so it cannot be subclassed; since every initializer is a compile-time constant,
 * javac copies each value into the classes that read it, so a changed number here only reaches
 * readers that are recompiled.
 */
public final class R$dimen {
	/**
	 * Fields are sorted by name, not by ID; decoding this one, 0x7f08000c splits into package
	 * 0x7f, type 0x08 and entry 0x0c, which is 12.
	 */
	public static final int abc_action_bar_content_inset_material = 0x7f08000c;
	public static final int abc_action_bar_default_height_material = 0x7f080001;
	public static final int abc_action_bar_default_padding_material = 0x7f080002;
	public static final int abc_action_bar_icon_vertical_padding_material = 0x7f080011;
	public static final int abc_action_bar_navigation_padding_start_material = 0x7f08000d;
	public static final int abc_action_bar_overflow_padding_end_material = 0x7f08000e;
	public static final int abc_action_bar_overflow_padding_start_material = 0x7f080012;
	public static final int abc_action_bar_progress_bar_size = 0x7f080003;
	public static final int abc_action_bar_stacked_max_height = 0x7f080013;
	public static final int abc_action_bar_stacked_tab_max_width = 0x7f080014;
	public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f080015;
	public static final int abc_action_bar_subtitle_top_margin_material = 0x7f080016;
	public static final int abc_action_button_min_height_material = 0x7f080017;
	public static final int abc_action_button_min_width_material = 0x7f080018;
	public static final int abc_action_button_min_width_overflow_material = 0x7f080019;
	/**
	 * This is entry 0x00, the lowest index; the 71 fields use every index from 0x00 to 0x46 once,
	 * with no gap or repeat, so no two names share a handle. As an int it is 127 × 16777216 + 8 ×
	 * 65536 = 2131230720, and the top byte 0x7f leaves the sign bit clear, so every handle here is
	 * positive.
	 */
	public static final int abc_alert_dialog_button_bar_height = 0x7f080000;
	public static final int abc_button_inset_horizontal_material = 0x7f08001a;
	public static final int abc_button_inset_vertical_material = 0x7f08001b;
	public static final int abc_button_padding_horizontal_material = 0x7f08001c;
	public static final int abc_button_padding_vertical_material = 0x7f08001d;
	public static final int abc_config_prefDialogWidth = 0x7f080006;
	public static final int abc_control_corner_material = 0x7f08001e;
	public static final int abc_control_inset_material = 0x7f08001f;
	public static final int abc_control_padding_material = 0x7f080020;
	public static final int abc_dialog_list_padding_vertical_material = 0x7f080021;
	public static final int abc_dialog_min_width_major = 0x7f080022;
	public static final int abc_dialog_min_width_minor = 0x7f080023;
	public static final int abc_dialog_padding_material = 0x7f080024;
	public static final int abc_dialog_padding_top_material = 0x7f080025;
	/**
	 * These two alpha entries carry the same type byte 0x08 as the size entries around them, so
	 * their handles are dimension handles like every other field in this class.
	 */
	public static final int abc_disabled_alpha_material_dark = 0x7f080026;
	public static final int abc_disabled_alpha_material_light = 0x7f080027;
	public static final int abc_dropdownitem_icon_width = 0x7f080028;
	public static final int abc_dropdownitem_text_padding_left = 0x7f080029;
	public static final int abc_dropdownitem_text_padding_right = 0x7f08002a;
	public static final int abc_edit_text_inset_bottom_material = 0x7f08002b;
	public static final int abc_edit_text_inset_horizontal_material = 0x7f08002c;
	public static final int abc_edit_text_inset_top_material = 0x7f08002d;
	public static final int abc_floating_window_z = 0x7f08002e;
	public static final int abc_list_item_padding_horizontal_material = 0x7f08002f;
	public static final int abc_panel_menu_list_width = 0x7f080030;
	public static final int abc_search_view_preferred_width = 0x7f080031;
	public static final int abc_search_view_text_min_width = 0x7f080007;
	public static final int abc_switch_padding = 0x7f08000f;
	public static final int abc_text_size_body_1_material = 0x7f080032;
	public static final int abc_text_size_body_2_material = 0x7f080033;
	public static final int abc_text_size_button_material = 0x7f080034;
	public static final int abc_text_size_caption_material = 0x7f080035;
	public static final int abc_text_size_display_1_material = 0x7f080036;
	public static final int abc_text_size_display_2_material = 0x7f080037;
	public static final int abc_text_size_display_3_material = 0x7f080038;
	public static final int abc_text_size_display_4_material = 0x7f080039;
	public static final int abc_text_size_headline_material = 0x7f08003a;
	public static final int abc_text_size_large_material = 0x7f08003b;
	public static final int abc_text_size_medium_material = 0x7f08003c;
	public static final int abc_text_size_menu_material = 0x7f08003d;
	public static final int abc_text_size_small_material = 0x7f08003e;
	public static final int abc_text_size_subhead_material = 0x7f08003f;
	/**
	 * Like the entries at 0x00 to 0x0b and 0x10, this one (0x04) breaks from name order, so a
	 * field's place in the list says nothing about its number.
	 */
	public static final int abc_text_size_subtitle_material_toolbar = 0x7f080004;
	public static final int abc_text_size_title_material = 0x7f080040;
	public static final int abc_text_size_title_material_toolbar = 0x7f080005;
	/**
	 * Entry 0x10, or 16, falls inside the range the abc_ names otherwise fill, another case where
	 * the index has to be read from the value itself.
	 */
	public static final int activity_horizontal_margin = 0x7f080010;
	public static final int activity_vertical_margin = 0x7f080041;
	public static final int dialog_fixed_height_major = 0x7f080008;
	public static final int dialog_fixed_height_minor = 0x7f080009;
	public static final int dialog_fixed_width_major = 0x7f08000a;
	public static final int dialog_fixed_width_minor = 0x7f08000b;
	public static final int disabled_alpha_material_dark = 0x7f080042;
	public static final int disabled_alpha_material_light = 0x7f080043;
	public static final int notification_large_icon_height = 0x7f080044;
	public static final int notification_large_icon_width = 0x7f080045;
	/**
	 * Highest index here, 0x46 or 70; counting from zero, that accounts for all 71 fields.
	 */
	public static final int notification_subtext_size = 0x7f080046;
}
