/*
 * Holds fixed int identifiers as named constants, grouped into nested classes for styles, strings,
 * layouts, views, drawables, dimensions, colors and animations, and read by qualified name such as
 * StringIds.app_name. The file has no methods and no state: every member is a static final int
 * with a literal initializer, so each value is a compile-time constant. Nothing here looks a value
 * up or checks it; each one is only a number until some caller passes it on.
 */
package com.brabefen.umeng.social;

/**
 * The compiler copies each constant into every class that reads it, so changing a value here does
 * not reach callers that were already compiled until they are rebuilt. Renaming a field breaks
 * every reference to it, so names stay exactly as spelled.
 */
public final class SocialResources {
	/**
	 * Values are not in ascending order, so declaration order carries no meaning and new entries
	 * can go anywhere in a group.
	 */
	public static final class StyleIds {
		/**
		 * A few names, such as this one, lack the prefix that most entries share; the table mixes
		 * both kinds in one flat list and treats them the same.
		 */
		public static final int AppTheme = 2131492873;
		public static final int AppBaseTheme = 2131492872;
		public static final int umeng_socialize_action_bar_item_im = 2131493265;
		public static final int Theme_UMDialog = 2131493163;
		public static final int Theme_UMDefault = 2131493162;
		public static final int umeng_socialize_popup_dialog = 2131493273;
		public static final int umeng_socialize_action_bar_item_tv = 2131493266;
		/**
		 * ColorIds has a field with this same simple name and a different value; the two are
		 * unrelated constants, so always qualify the name with its nested class.
		 */
		public static final int umeng_socialize_divider = 2131493270;
		public static final int umeng_socialize_list_item = 2131493272;
		public static final int umeng_socialize_shareboard_animation = 2131493275;
		public static final int umeng_socialize_edit_padding = 2131493271;
		public static final int umeng_socialize_popup_dialog_anim = 2131493274;
		public static final int ACPLDialog = 2131492864;
		public static final int umeng_socialize_dialog_anim_fade = 2131493268;
		public static final int umeng_socialize_dialog_animations = 2131493269;
		public static final int umeng_socialize_action_bar_itemlayout = 2131493267;
	}
	/**
	 * This is the largest group. Every group has the type int, so the compiler cannot tell a
	 * string identifier from a drawable or color one; a value passed from the wrong nested class
	 * compiles without error, and the class name is the only guard.
	 */
	public static final class StringIds {
		public static final int umeng_socialize_login = 2131427738;
		public static final int umeng_socialize_text_waitting = 2131427794;
		/**
		 * The pull_to_refresh entries are mixed in with the others rather than grouped together,
		 * so find entries by name, not by position.
		 */
		public static final int pull_to_refresh_refreshing_label = 2131427622;
		public static final int umeng_socialize_content_hint = 2131427735;
		public static final int umeng_socialize_text_tumblr_key = 2131427789;
		public static final int hello_world = 2131427456;
		public static final int umeng_socialize_text_wenxin_fav = 2131427807;
		public static final int pull_to_refresh_tap_label = 2131427624;
		public static final int pull_to_refresh_release_label = 2131427623;
		public static final int umeng_socialize_sms = 2131427757;
		public static final int app_name = 2131427368;
		public static final int umeng_socialize_text_choose_account = 2131427761;
		public static final int umeng_socialize_text_tencent_no_connection = 2131427785;
		/**
		 * ColorIds also has a field with this simple name but a different value.
		 */
		public static final int umeng_socialize_text_ucenter = 2131427791;
		public static final int umeng_socialize_share_content = 2131427749;
		public static final int umeng_socialize_text_loading_message = 2131427775;
		public static final int umeng_socialize_text_pocket_key = 2131427779;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131427787;
		public static final int umeng_socialize_text_waitting_qq = 2131427796;
		public static final int umeng_socialize_tip_blacklist = 2131427812;
		public static final int umeng_socialize_text_instagram_key = 2131427770;
		public static final int umeng_socialize_text_twitter_key = 2131427790;
		public static final int umeng_socialize_near_At = 2131427744;
		public static final int umeng_socialize_msg_hor = 2131427741;
		public static final int umeng_socialize_text_alipay_key = 2131427759;
		public static final int umeng_socialize_img_des = 2131427737;
		public static final int umeng_socialize_text_waitting_weixin = 2131427800;
		public static final int umeng_socialize_text_waitting_redirect = 2131427798;
		public static final int umeng_socialize_tip_loginfailed = 2131427813;
		public static final int umeng_socialize_text_laiwangdynamic_key = 2131427772;
		public static final int umeng_socialize_text_unauthorize = 2131427792;
		public static final int umeng_socialize_text_waitting_yixin = 2131427802;
		public static final int umeng_socialize_text_line_key = 2131427773;
		public static final int umeng_socialize_text_authorize = 2131427760;
		public static final int umeng_socialize_mail = 2131427740;
		public static final int umeng_socialize_msg_min = 2131427742;
		public static final int umeng_socialize_text_facebook_key = 2131427765;
		public static final int umeng_socialize_text_douban_key = 2131427763;
		public static final int umeng_socialize_text_flickr_key = 2131427766;
		public static final int umeng_socialize_share = 2131427748;
		public static final int umeng_socialize_back = 2131427731;
		public static final int umeng_socialize_text_tencent_key = 2131427784;
		public static final int umeng_socialize_text_comment_hint = 2131427762;
		public static final int umeng_socialize_text_tencent_no_install = 2131427786;
		public static final int pull_to_refresh_pull_label = 2131427621;
		public static final int umeng_socialize_send_btn_str = 2131427747;
		public static final int umeng_socialize_text_ydnote_key = 2131427809;
		public static final int umeng_socialize_network_break_alert = 2131427745;
		public static final int umeng_example_home_btn_plus = 2131427730;
		public static final int umeng_socialize_friends = 2131427736;
		/**
		 * DrawableIds has a field with this same simple name but a different value, so a bare name
		 * does not say which constant is meant.
		 */
		public static final int umeng_socialize_sina = 2131427756;
		public static final int umeng_socialize_text_waitting_qzone = 2131427797;
		public static final int umeng_socialize_text_renren_key = 2131427782;
		public static final int umeng_socialize_text_waitting_weixin_circle = 2131427801;
		public static final int umeng_socialize_text_friend_list = 2131427768;
		public static final int umeng_socialize_text_visitor = 2131427793;
		public static final int umeng_socialize_text_weixin_key = 2131427806;
		public static final int umeng_socialize_text_googleplus_key = 2131427769;
		public static final int umeng_socialize_text_pinterest_key = 2131427778;
		public static final int umeng_socialize_text_linkedin_key = 2131427774;
		public static final int umeng_socialize_ucenter_login_title_platform = 2131427815;
		public static final int umeng_socialize_cancel_btn_str = 2131427732;
		public static final int umeng_socialize_text_waitting_yixin_circle = 2131427803;
		public static final int umeng_socialize_text_sina_key = 2131427783;
		public static final int umeng_socialize_text_waitting_message = 2131427795;
		public static final int umeng_socialize_comment_detail = 2131427734;
		public static final int umeng_socialize_text_yixin_key = 2131427810;
		public static final int umeng_socialize_msg_sec = 2131427743;
		public static final int umeng_socialize_login_qq = 2131427739;
		public static final int umeng_socialize_text_whatsapp_key = 2131427808;
		public static final int umeng_socialize_text_qq_key = 2131427780;
		public static final int umeng_socialize_text_weixin_circle_key = 2131427804;
		public static final int umeng_socialize_text_waitting_share = 2131427799;
		public static final int umeng_socialize_text_yixincircle_key = 2131427811;
		public static final int umeng_socialize_text_kakao_key = 2131427771;
		public static final int umeng_socialize_text_foursquare_key = 2131427767;
		public static final int umeng_socialize_text_more_key = 2131427777;
		public static final int umeng_socialize_send = 2131427746;
		public static final int umeng_socialize_text_add_custom_platform = 2131427758;
		public static final int umeng_socialize_comment = 2131427733;
		public static final int umeng_socialize_text_evernote_key = 2131427764;
		public static final int umeng_socialize_text_qq_zone_key = 2131427781;
		public static final int umeng_socialize_ucenter_login_title_guide = 2131427814;
		public static final int umeng_socialize_text_login_fail = 2131427776;
		public static final int umeng_socialize_text_tencent_version_no_match = 2131427788;
		public static final int umeng_socialize_text_weixin_fav_key = 2131427805;
	}
	/**
	 * Only a handful of layout identifiers are declared here, in the same arbitrary order as the
	 * other groups.
	 */
	public static final class LayoutIds {
		public static final int activity_demo = 2131361825;
		public static final int umeng_socialize_oauth_dialog = 2131361957;
		public static final int umeng_socialize_post_share = 2131361958;
		public static final int umeng_socialize_shareboard_item = 2131361960;
		public static final int umeng_socialize_titile_bar = 2131361961;
	}
	/**
	 * Most view identifiers share the common prefix; a few, like progress_bar_parent and webView,
	 * do not, and sit in the same list.
	 */
	public static final class ViewIds {
		public static final int umeng_socialize_titlebar = 2131231249;
		public static final int umeng_socialize_location_progressbar = 2131231228;
		public static final int umeng_socialize_location_ic = 2131231227;
		public static final int umeng_socialize_title_bar_leftBt = 2131231242;
		public static final int umeng_socialize_title_bar_rightBt = 2131231245;
		public static final int umeng_socialize_title_bar_rightBt_progress = 2131231246;
		public static final int umeng_socialize_share_titlebar = 2131231238;
		public static final int umeng_socialize_share_previewImg_progressbar = 2131231235;
		public static final int umeng_socialize_share_image = 2131231232;
		public static final int umeng_socialize_follow = 2131231224;
		public static final int umeng_socialize_share_previewImg = 2131231234;
		public static final int umeng_socialize_share_word_num = 2131231239;
		public static final int umeng_socialize_shareboard_pltform_name = 2131231241;
		public static final int umeng_socialize_follow_check = 2131231225;
		public static final int umeng_socialize_title_bar_middle_tab = 2131231244;
		/**
		 * Entries without the shared prefix need no special handling; they are ordinary constants
		 * like the rest.
		 */
		public static final int progress_bar_parent = 2131230981;
		public static final int webView = 2131231270;
		public static final int umeng_socialize_title_bar_middleTv = 2131231243;
		public static final int umeng_socialize_follow_layout = 2131231226;
		public static final int umeng_socialize_share_at = 2131231229;
		public static final int umeng_socialize_share_previewImg_remove = 2131231236;
		public static final int umeng_socialize_share_location = 2131231233;
		public static final int umeng_socialize_shareboard_image = 2131231240;
		public static final int umeng_socialize_share_root = 2131231237;
		public static final int umeng_socialize_share_bottom_area = 2131231230;
		public static final int umeng_socialize_share_edittext = 2131231231;
		public static final int umeng_socialize_title_middle_left = 2131231247;
		public static final int umeng_socialize_title_middle_right = 2131231248;
	}
	/**
	 * Several drawable names come as a base form plus _normal and _selected variants, for the
	 * title bar buttons; each variant is a separate constant, and nothing here ties them together.
	 */
	public static final class DrawableIds {
		public static final int umeng_socialize_title_back_bt_normal = 2131165607;
		public static final int umeng_socialize_wxcircle = 2131165614;
		public static final int umeng_socialize_more = 2131165597;
		public static final int umeng_socialize_x_button = 2131165615;
		public static final int umeng_socialize_title_right_bt_normal = 2131165610;
		public static final int umeng_socialize_shareboard_item_background = 2131165604;
		public static final int umeng_socialize_title_back_bt_selected = 2131165608;
		/**
		 * Like ic_launcher below, this entry lacks the shared prefix and is declared alongside the
		 * others.
		 */
		public static final int vip = 2131165619;
		public static final int umeng_socialize_qzone = 2131165599;
		public static final int umeng_socialize_wechat = 2131165612;
		public static final int umeng_socialize_title_right_bt = 2131165609;
		public static final int ic_launcher = 2131165368;
		public static final int umeng_socialize_fav = 2131165595;
		public static final int umeng_socialize_share_video = 2131165602;
		public static final int umeng_socialize_title_right_bt_selected = 2131165611;
		public static final int umeng_socialize_sina = 2131165605;
		public static final int umeng_socialize_share_pic = 2131165601;
		public static final int umeng_socialize_share_music = 2131165600;
		public static final int umeng_socialize_qq = 2131165598;
		public static final int umeng_socialize_title_back_bt = 2131165606;
		public static final int umeng_socialize_window_shadow_pad = 2131165613;
	}
	/**
	 * Only three dimension identifiers are declared, and alphabet_size lacks the shared prefix.
	 */
	public static final class DimenIds {
		public static final int umeng_socialize_pad_window_height = 2131099921;
		public static final int umeng_socialize_pad_window_width = 2131099922;
		public static final int alphabet_size = 2131099726;
	}
	/**
	 * The _divider and _text_ucenter entries here are separate from the fields with the same
	 * simple names in StyleIds and StringIds.
	 */
	public static final class ColorIds {
		public static final int umeng_socialize_list_item_bgcolor = 2131034353;
		public static final int umeng_socialize_text_ucenter = 2131034359;
		public static final int umeng_socialize_color_group = 2131034348;
		public static final int umeng_socialize_ucenter_bg = 2131034360;
		public static final int umeng_socialize_list_item_textcolor = 2131034354;
		public static final int umeng_socialize_comments_bg = 2131034349;
		public static final int umeng_socialize_divider = 2131034350;
		public static final int umeng_socialize_text_share_content = 2131034356;
		public static final int umeng_socialize_text_time = 2131034357;
		public static final int umeng_socialize_text_title = 2131034358;
		public static final int umeng_socialize_grid_divider_line = 2131034352;
		public static final int umeng_socialize_edit_bg = 2131034351;
		public static final int umeng_socialize_text_friends_list = 2131034355;
	}
	/**
	 * Animation names come in in and out pairs for fade, slide and shareboard animation; each is
	 * its own constant with its own value.
	 */
	public static final class AnimIds {
		public static final int umeng_socialize_fade_in = 2130772003;
		public static final int umeng_socialize_shareboard_animation_out = 2130772006;
		public static final int umeng_socialize_fade_out = 2130772004;
		public static final int umeng_socialize_slide_out_from_bottom = 2130772008;
		public static final int umeng_socialize_slide_in_from_bottom = 2130772007;
		public static final int umeng_socialize_shareboard_animation_in = 2130772005;
	}
}
