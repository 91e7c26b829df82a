/*
 * Groups fixed int constants into nested classes by kind: boolean, attribute, color, dimension,
 * drawable, id, integer, layout, string, style and styleable. Every int field is static final, so
 * its value is a compile-time constant copied into each class that reads it, and changing a value
 * means recompiling those readers too. Within each nested class except Styleable, all values share
 * the same upper 16 bits, such as 0x7f06 for Dimen, and no value repeats. Styleable ties back to
 * Attr: its arrays hold Attr values, and its index constants pick positions in those arrays.
 */
package com.brabefen.framework;

/**
 * Final, so it cannot be subclassed; callers read its nested constants by qualified name, such as
 * Resources2.Dimen.notification_top_pad.
 */
public final class Resources2 {

    /**
     * Its single value, 0x7f040000, has zero low 16 bits but is still non-zero and differs from
     * every constant in the other nested classes.
     */
    public static final class BoolRes {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;
    }

    /**
     * Each value here also appears in Styleable.FontFamily or Styleable.FontFamilyFont. font,
     * fontStyle and fontWeight go to FontFamilyFont, and the six fontProvider values go to
     * FontFamily. Changing a value here without changing the matching array entry breaks the index
     * lookup described in Styleable.
     */
    public static final class Attr {
        public static final int font = 0x7f03006c;
        public static final int fontProviderAuthority = 0x7f03006d;
        public static final int fontProviderCerts = 0x7f03006e;
        public static final int fontProviderFetchStrategy = 0x7f03006f;
        public static final int fontProviderFetchTimeout = 0x7f030070;
        public static final int fontProviderPackage = 0x7f030071;
        public static final int fontProviderQuery = 0x7f030072;
        public static final int fontStyle = 0x7f030073;
        public static final int fontWeight = 0x7f030074;
    }

    /**
     * Values rise in declaration order from 0x7f0500a3 to 0x7f0500bb but are not consecutive, so
     * one constant cannot be worked out from another by adding an offset.
     */
    public static final class Color2 {
        public static final int notification_action_color_filter = 0x7f0500a3;
        public static final int notification_icon_bg_color = 0x7f0500a4;
        public static final int notification_material_background_media_default_color = 0x7f0500a5;
        public static final int primary_text_default_material_dark = 0x7f0500b2;
        public static final int ripple_material_light = 0x7f0500b9;
        public static final int secondary_text_default_material_dark = 0x7f0500ba;
        public static final int secondary_text_default_material_light = 0x7f0500bb;
    }

    /**
     * Two runs of consecutive values in declaration order: the five compat_ entries take
     * 0x7f060057 through 0x7f06005b, and the fifteen notification_ entries take 0x7f0600a9 through
     * 0x7f0600b7.
     */
    public static final class Dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f060057;
        public static final int compat_button_inset_vertical_material = 0x7f060058;
        public static final int compat_button_padding_horizontal_material = 0x7f060059;
        public static final int compat_button_padding_vertical_material = 0x7f06005a;
        public static final int compat_control_corner_material = 0x7f06005b;
        public static final int notification_action_icon_size = 0x7f0600a9;
        public static final int notification_action_text_size = 0x7f0600aa;
        public static final int notification_big_circle_margin = 0x7f0600ab;
        public static final int notification_content_margin_start = 0x7f0600ac;
        public static final int notification_large_icon_height = 0x7f0600ad;
        public static final int notification_large_icon_width = 0x7f0600ae;
        public static final int notification_main_column_padding_top = 0x7f0600af;
        public static final int notification_media_narrow_margin = 0x7f0600b0;
        public static final int notification_right_icon_size = 0x7f0600b1;
        public static final int notification_right_side_padding_top = 0x7f0600b2;
        public static final int notification_small_icon_background_padding = 0x7f0600b3;
        public static final int notification_small_icon_size_as_large = 0x7f0600b4;
        public static final int notification_subtext_size = 0x7f0600b5;
        public static final int notification_top_pad = 0x7f0600b6;
        public static final int notification_top_pad_large_text = 0x7f0600b7;
    }

    /**
     * ic_launcher stands apart at 0x7f0700b8, while the twelve entries after it run consecutively
     * from 0x7f070128 to 0x7f070133.
     */
    public static final class Drawable2 {
        public static final int ic_launcher = 0x7f0700b8;
        public static final int notification_action_background = 0x7f070128;
        public static final int notification_bg = 0x7f070129;
        public static final int notification_bg_low = 0x7f07012a;
        public static final int notification_bg_low_normal = 0x7f07012b;
        public static final int notification_bg_low_pressed = 0x7f07012c;
        public static final int notification_bg_normal = 0x7f07012d;
        public static final int notification_bg_normal_pressed = 0x7f07012e;
        public static final int notification_icon_background = 0x7f07012f;
        public static final int notification_template_icon_bg = 0x7f070130;
        public static final int notification_template_icon_low_bg = 0x7f070131;
        public static final int notification_tile_bg = 0x7f070132;
        public static final int notify_panel_notification_icon_bg = 0x7f070133;
    }

    /**
     * The largest group, thirty constants, sorted by value from 0x7f080000 to 0x7f080173. line1
     * and line3 have the adjacent values 0x7f0800c0 and 0x7f0800c1, so use the field itself rather
     * than spacing guessed from the names.
     */
    public static final class Id {
        public static final int action0 = 0x7f080000;
        public static final int action_container = 0x7f080008;
        public static final int action_divider = 0x7f08000a;
        public static final int action_image = 0x7f08000b;
        public static final int action_text = 0x7f080011;
        public static final int actions = 0x7f080012;
        public static final int async = 0x7f080018;
        public static final int blocking = 0x7f08001b;
        public static final int cancel_action = 0x7f08002d;
        public static final int chronometer = 0x7f080030;
        public static final int end_padder = 0x7f080041;
        public static final int forever = 0x7f080051;
        public static final int icon = 0x7f08005e;
        public static final int icon_group = 0x7f08005f;
        public static final int info = 0x7f080063;
        public static final int italic = 0x7f080080;
        public static final int line1 = 0x7f0800c0;
        public static final int line3 = 0x7f0800c1;
        public static final int media_actions = 0x7f0800f8;
        public static final int normal = 0x7f0800fe;
        public static final int notification_background = 0x7f0800ff;
        public static final int notification_main_column = 0x7f080100;
        public static final int notification_main_column_container = 0x7f080101;
        public static final int right_icon = 0x7f080120;
        public static final int right_side = 0x7f080121;
        public static final int status_bar_latest_event_content = 0x7f080165;
        public static final int text = 0x7f08016e;
        public static final int text2 = 0x7f08016f;
        public static final int time = 0x7f080172;
        public static final int title = 0x7f080173;
    }

    /**
     * Two consecutive values, 0x7f090002 then 0x7f090003, in declaration order.
     */
    public static final class IntegerRes {
        public static final int cancel_button_image_alpha = 0x7f090002;
        public static final int status_bar_notification_info_maxnum = 0x7f090003;
    }

    /**
     * Fifteen consecutive values from 0x7f0a008a to 0x7f0a0098, one per field in declaration
     * order.
     */
    public static final class Layout {
        public static final int notification_action = 0x7f0a008a;
        public static final int notification_action_tombstone = 0x7f0a008b;
        public static final int notification_media_action = 0x7f0a008c;
        public static final int notification_media_cancel_action = 0x7f0a008d;
        public static final int notification_template_big_media = 0x7f0a008e;
        public static final int notification_template_big_media_custom = 0x7f0a008f;
        public static final int notification_template_big_media_narrow = 0x7f0a0090;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a0091;
        public static final int notification_template_custom_big = 0x7f0a0092;
        public static final int notification_template_icon_group = 0x7f0a0093;
        public static final int notification_template_lines_media = 0x7f0a0094;
        public static final int notification_template_media = 0x7f0a0095;
        public static final int notification_template_media_custom = 0x7f0a0096;
        public static final int notification_template_part_chronometer = 0x7f0a0097;
        public static final int notification_template_part_time = 0x7f0a0098;
    }

    public static final class StringRes {
        public static final int app_name = 0x7f0b0028;
        public static final int status_bar_notification_info_overflow = 0x7f0b0146;
    }

    /**
     * AppBaseTheme and AppTheme take 0x7f0c0008 and 0x7f0c0009. The ten TextAppearance_ entries
     * run consecutively from 0x7f0c0102 to 0x7f0c010b, and the two Widget_ entries take 0x7f0c017d
     * and 0x7f0c017e.
     */
    public static final class Style {
        public static final int AppBaseTheme = 0x7f0c0008;
        public static final int AppTheme = 0x7f0c0009;
        public static final int TextAppearance_Compat_Notification = 0x7f0c0102;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0103;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c0104;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0105;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c0106;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0c0107;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c0108;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c0109;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c010a;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c010b;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c017d;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c017e;
    }

    /**
     * Pairs each int array with index constants for reading it. Index constants of different
     * arrays reuse the same numbers: FontFamilyFont_font and FontFamily_fontProviderAuthority are
     * both 0. An index therefore only has meaning against the array its prefix names.
     */
    public static final class Styleable {
        /**
         * Worked example: FontFamilyFont[FontFamilyFont_fontWeight] is FontFamilyFont[2], which is
         * 0x7f030074, the same as Attr.fontWeight.
         */
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        /**
         * Worked example: FontFamily[FontFamily_fontProviderQuery] is FontFamily[5], which is
         * 0x7f030072, equal to Attr.fontProviderQuery; indices 0 through 5 follow the array order
         * exactly.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Holds the six fontProvider attribute values in ascending order. final fixes only the
         * reference, so every reader shares this one array, and a write to an element is seen by
         * all of them.
         */
        public static final int[] FontFamily = {0x7f03006d, 0x7f03006e, 0x7f03006f, 0x7f030070, 0x7f030071, 0x7f030072};
        /**
         * Holds Attr.font, Attr.fontStyle and Attr.fontWeight in ascending order. Attr.font
         * appears here and not in FontFamily, so the two arrays share no value.
         */
        public static final int[] FontFamilyFont = {0x7f03006c, 0x7f030073, 0x7f030074};
    }
}
