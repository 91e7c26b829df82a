/*
 * Renders a list of chat Option entries, capped at 200, as rows of sender name and message text
 * styled with HTML font tags. An Option's value may hold a JSON extra, which parseExtra turns into
 * a JSONObject. The extra's type field then picks a branch in getView that sets the colours, the
 * level badge and the gift image. An Option without a usable extra is drawn as a plain
 * sender-and-text line. addMessage feeds the list, and releaseImages reaches every gift image view
 * the adapter has inflated.
 */
package com.brabefen.mrstudio.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Option;
import com.brabefen.mrstudio.widget.LevelView;
import com.brabefen.mrstudio.widget.UrlImageView;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {

	public static final String KEY_ANIMATION_URL = "animationUrl";
	public static final String KEY_GIFT_ID = "giftId";
	
	// 消息类型
	public static final String TYPE_CHAT = "1";
	public static final String TYPE_WHISPER = "2";
	public static final String TYPE_GIFT = "5";
	public static final String TYPE_COLORED_CHAT = "6";
	public static final String TYPE_NOTICE = "8";
	public static final String TYPE_COLORED_GIFT = "11";
	public static final String TYPE_ANNOUNCEMENT = "12";

	public static final String FLAG_OFF = "0";
	public static final String FLAG_ON = "1";

	public static final String ACTION_JOIN = "1";
	public static final String ACTION_QUIT = "2";

	public static final String PRIVATE_YES = "1";
	public static final String PRIVATE_NO = "0";

	public static final String KEY_TYPE = "type";
	public static final String KEY_USER_LEVEL = "userLevel";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_NICK_NAME = "nickName";
	public static final String KEY_TITLE = "title";
	public static final String KEY_IMAGE_URL = "imageUrl";
	public static final String KEY_GIFT_NAME = "giftName";
	public static final String KEY_HEADER_URL = "headerUrl";
	public static final String KEY_COUNT = "count";
	public static final String KEY_ACTION = "action";
	public static final String KEY_IS_PRIVATE = "isPrivate";
	public static final String KEY_RECEIVER = "receiver";
	public static final String KEY_IS_HOST = "isHost";

	/**
	 * Backing list, oldest first; addMessage keeps it at 200 entries at most, and getMessages
	 * hands out this same list.
	 */
	private List<Option> messages = new ArrayList<Option>();
	/**
	 * Every gift image view inflated by getView, kept so releaseImages can reach them; entries are
	 * only ever added, and clear() does not touch this list.
	 */
	private List<UrlImageView> giftImageViews = new ArrayList<UrlImageView>();
	/**
	 * Text colour that levelColor returns for missing, zero, low or unparseable levels, and that
	 * announcement rows use; setDefaultColor replaces it.
	 */
	private String defaultColor = "#000000";
	/**
	 * Colour of the sender-name prefix in most typed rows.
	 */
	private String nameColor = "#00ffea";
	private String levelIndent = "\u3000\u3000\u3000 ";

	@Override
	public int getCount() {
		return messages.size();
	}

	/**
	 * Rows expose no item object; the data is reachable through getMessages.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	/**
	 * Every row is disabled, so list rows cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Option option = messages.get(position);

		// Only a freshly inflated row registers its gift view, so each row view enters
		// giftImageViews once, however often it is recycled.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.lv_chat_item, null);
			UrlImageView giftView = (UrlImageView) convertView.findViewById(R.id.uiv_gift);
			giftImageViews.add(giftView);
		}
		
		// Views are looked up on every call, for new and recycled rows alike.
		LevelView levelView = (LevelView) convertView.findViewById(R.id.lv_level);
		TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);
		UrlImageView giftView = (UrlImageView) convertView.findViewById(R.id.uiv_gift);

		// 解析Extra
		JSONObject json = parseExtra(option);
		// 纯文本
		if (json == null) {
			// Without an extra, the key is the sender and the label is the text; both are
			// HTML-encoded before they go into font tags. Two fixed system sender names get orange
			// text, and any other sender gets light text.
			String key = option.getKey();
			String value = htmlText(option.getLabel());
			// html
			String prefix = "<font color='#ff8000'>" + htmlText(key) + ": </font>";
			if (key.contentEquals("系统消息") || key.contentEquals("系统管理员")) {
				contentView.setText(Html.fromHtml(prefix + "<font color='" + "#ff8000" + "'>" + value + "</font>"));
			} else {
				contentView.setText(Html.fromHtml(prefix + "<font color='" + "#fefefe" + "'>" + value + "</font>"));
			}
			// Plain rows never show a gift image or a level badge, and this also hides any left
			// over from a recycled row.
			giftView.setVisibility(View.GONE);
			levelView.setVisibility(View.GONE);
		} else {
			// A type that matches none of the seven branches leaves the row's views as they were;
			// isKnownType tests the same seven values.
			String type = JsonUtils.getString(json, KEY_TYPE, (String) null);
			// 普通聊天
			if (TYPE_CHAT.equals(type)) {
				// A missing or "0" level hides the badge; any other value is parsed as an int for
				// the LevelView.
				String userLevel = JsonUtils.getString(json, KEY_USER_LEVEL, (String) null);

				if (userLevel == null || "0".equals(userLevel)) {
					levelView.setVisibility(View.GONE);
				} else {
					String key = levelIndent;
					levelView.setLevel(Integer.parseInt(userLevel));
					levelView.setVisibility(View.VISIBLE);
				}

				String key = htmlText(option.getKey());
				String value = htmlText(option.getLabel());
				// html
				String prefix = "<font color='" + nameColor + "'>" + key + ": </font>";
				contentView.setText(Html.fromHtml(prefix + "<font color='" + "#fefefe" + "'>" + value + "</font>"));
				giftView.setVisibility(View.GONE);
			}
			
			else if (TYPE_WHISPER.equals(type)) {
				String userLevel = JsonUtils.getString(json, KEY_USER_LEVEL, (String) null);

				if (userLevel == null || userLevel.equals("0")) {
					levelView.setVisibility(View.GONE);
				} else {
					String key = levelIndent;
					levelView.setLevel(Integer.parseInt(userLevel));
					levelView.setVisibility(View.VISIBLE);
				}

				// The name carries a level tag, so sender Ann at level "5" becomes "Ann[Lv5]". The
				// label stays raw until the prefixes below are added, and then the whole text is
				// HTML-encoded once.
				String key = htmlText(option.getKey() + formatLevelTag(userLevel));
				String value = option.getLabel();
				String isPrivate = JsonUtils.getString(json, KEY_IS_PRIVATE, (String) null);

				// isPrivate "0" prefixes the receiver, giving "@Bob hi"; "1" prefixes the
				// private-message string in parentheses; any other value leaves the label
				// unchanged.
				if ("0".equals(isPrivate)) {
					String receiver = JsonUtils.getString(json, KEY_RECEIVER, (String) null);
					value = "@" + receiver + " " + value;
				} else if ("1".equals(isPrivate)) {
					value = "(" + parent.getContext().getString(R.string.qiao_qiao_hua) + ")" + value;
				}
				
				String prefix = "<font color='" + nameColor + "'>" + key + ": </font>";
				contentView.setText(Html.fromHtml(prefix + "<font color='" + "blue" + "'>" + htmlText(value) + "</font>"));
				giftView.setVisibility(View.GONE);
			}
			// 送礼
			else if (TYPE_GIFT.equals(type)) {
				// 设置级别图片
				String userLevel = JsonUtils.getString(json, KEY_USER_LEVEL, (String) null);

				if (userLevel == null || userLevel.equals("0")) {
					levelView.setVisibility(View.GONE);
				} else {
					String key = levelIndent;
					levelView.setLevel(Integer.parseInt(userLevel));
					levelView.setVisibility(View.VISIBLE);
				}

				String key = option.getKey();
				String value = option.getLabel();
				// The count defaults to "1"; label "Rose" with count "3" is shown as "Rose x3".
				String giftCount = JsonUtils.getString(json, KEY_COUNT, "1");
				value = htmlText(value + " x" + giftCount);
				String prefix = "<font color='" + "#e1af4a" + "'>" + htmlText(key) + ": </font>";
				contentView.setText(Html.fromHtml(prefix + "<font color='" + "#fefefe" + "'>" + value + "</font>"));
				String giftUrl = JsonUtils.getString(json, KEY_IMAGE_URL, (String) null);
				// The gift image URL comes from the imageUrl field, and the gift view is made
				// visible for this row.
				giftView.setImageUrl(giftUrl);
				giftView.setVisibility(View.VISIBLE);
			}
			// 彩色消息
			else if (TYPE_COLORED_CHAT.equals(type)) {
				String userLevel = JsonUtils.getString(json, KEY_USER_LEVEL, (String) null);

				if (userLevel == null || userLevel.equals("0")) {
					levelView.setVisibility(View.GONE);
				} else {
					String key = levelIndent;
					levelView.setLevel(Integer.parseInt(userLevel));
					levelView.setVisibility(View.VISIBLE);
				}

				String key = htmlText(option.getKey());
				String value = htmlText(option.getLabel());
				String prefix = "<font color='" + nameColor + "'>" + key + ": </font>";
				// The text colour follows the sender's level through levelColor, so level "50"
				// gives purple.
				contentView.setText(Html.fromHtml(prefix + "<font color='" + levelColor(userLevel) + "'>" + value + "</font>"));
				giftView.setVisibility(View.GONE);
			}
			// 系统通知
			else if (TYPE_NOTICE.equals(type)) {
				levelView.setVisibility(View.GONE);
				// The text is the nickname plus the join or quit string. Any other action leaves
				// value empty.
				String key = parent.getContext().getString(R.string.system_notice);
				String nickName = htmlText(JsonUtils.getString(json, KEY_NICK_NAME, (String) null));
				String action = JsonUtils.getString(json, KEY_ACTION, (String) null);
				String value = "";

				if (ACTION_JOIN.equals(action)) {
					value = nickName + parent.getContext().getString(R.string.group_join);
				} else if (ACTION_QUIT.equals(action)) {
					value = nickName + parent.getContext().getString(R.string.group_quit);
				}

				// html
				String prefix = "<font color='#ff8000'>" + key + ": </font>";
				contentView.setText(Html.fromHtml(prefix + "<font color='#ff8000'>" + value + "</font>"));
				giftView.setVisibility(View.GONE);
			}
			// 彩色礼物
			else if (TYPE_COLORED_GIFT.equals(type)) {
				// 设置级别图片
				String userLevel = JsonUtils.getString(json, KEY_USER_LEVEL, (String) null);

				if (userLevel == null || userLevel.equals("0")) {
					levelView.setVisibility(View.GONE);
				} else {
					String key = levelIndent;
					levelView.setLevel(Integer.parseInt(userLevel));
					levelView.setVisibility(View.VISIBLE);
				}

				String key = option.getKey();
				String value = option.getLabel();
				String giftCount = JsonUtils.getString(json, KEY_COUNT, "1");
				value = htmlText(value + " x" + giftCount);
				String prefix = "<font color='" + nameColor + "'>" + htmlText(key) + ": </font>";
				// Works like the gift row, except that the name uses nameColor and the gift text
				// takes the level colour.
				contentView.setText(Html.fromHtml(prefix + "<font color='" + levelColor(userLevel) + "'>" + value + "</font>"));
				String giftUrl = JsonUtils.getString(json, KEY_IMAGE_URL, (String) null);
				giftView.setImageUrl(giftUrl);
				giftView.setVisibility(View.VISIBLE);
			}
			// 公告
			else if (TYPE_ANNOUNCEMENT.equals(type)) {
				levelView.setVisibility(View.GONE);
				String key = option.getKey();
				String value = option.getLabel();
				String prefix = "<font color='" + nameColor + "'>" + htmlText(key) + ": </font>";
				// The label is passed to Html.fromHtml unencoded, so markup inside it is rendered;
				// setTextColor colours the parts that sit outside font tags.
				contentView.setText(Html.fromHtml(prefix + value));
				contentView.setTextColor(Color.parseColor(defaultColor));
				giftView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Escapes HTML special characters, so "a<b" becomes "a&lt;b"; null passes through as null.
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Builds the suffix for whisper names: null or "0" gives an empty string, and "12" gives
	 * "[Lv12]"; the value is not checked to be numeric.
	 */
	public static String formatLevelTag(String level) {
		if (level == null) {
			return "";
		}
		
		if ("0".equals(level)) {
			return "";
		}
		
		return "[Lv" + level + "]";
	}
	
	/**
	 * Maps a level to a text colour by thresholds: 93 and up is yellow, 73 to 92 orange, 43 to 72
	 * purple, 17 to 42 blue, and anything below 17 gets the default. Null, "0", or a non-numeric
	 * value such as "abc" (whose parse error is logged) also gives defaultColor.
	 */
	private String levelColor(String level) {
		String color = null;

		if (level == null) {
			color = defaultColor;
		} else if ("0".equals(level)) {
			color = defaultColor;
		} else {
			try {
				int levelNumber = Integer.parseInt(level);

				if (levelNumber >= 93) {
					color = "#F1C40F"; // 黄
				} else if (levelNumber >= 73) {
					color = "#E67E22"; // 橙
				} else if (levelNumber >= 43) {
					color = "#9B59B6"; // 紫
				} else if (levelNumber >= 17) {
					color = "#3498DB"; // 蓝
				} else {
					color = defaultColor; // 默认色
				}
			} catch (Exception e) {
				Logger.error(e.getMessage());
				color = defaultColor;
			}
		}

		return color;
	}
	
	/**
	 * Notifies so that visible rows are redrawn with the new colour.
	 */
	public void setDefaultColor(String color) {
		defaultColor = color;
		notifyDataSetChanged();
	}

	/**
	 * Appends the message, and once the list passes 200 it drops the oldest entry, so at most 200
	 * remain. It does not notify; the list shows the change only after notifyDataSetChanged.
	 */
	public void addMessage(Option option) {
		messages.add(option);
		if (messages.size() > 200) {
			messages.remove(0);
		}
	}

	/**
	 * Returns the live backing list, not a copy, so changes made through it affect the rows.
	 */
	public List<Option> getMessages() {
		return messages;
	}

	/**
	 * Reads the Option's value as JSON. A null or empty value returns null, and text that fails to
	 * parse is logged and also returns null, so getView draws it as a plain row.
	 */
	public static JSONObject parseExtra(Option option) {
		String extra = option.getValue();
		if (StringUtils.isNotEmpty(extra)) {
			try {
				JSONObject json = new JSONObject(extra);
				return json;
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * An Option with no parseable extra counts as known, since getView draws it as plain text.
	 * With an extra, only the seven handled type values count as known, and a missing type is
	 * unknown.
	 */
	public static boolean isKnownType(Option option) {
		boolean known = true;
		JSONObject json = parseExtra(option);
		if (json != null) {
			String type = JsonUtils.getString(json, KEY_TYPE, (String) null);
			if (!TYPE_CHAT.equals(type) && !TYPE_WHISPER.equals(type)
					&& !TYPE_GIFT.equals(type) && !TYPE_COLORED_CHAT.equals(type)
					&& !TYPE_NOTICE.equals(type) && !TYPE_COLORED_GIFT.equals(type)
					&& !TYPE_ANNOUNCEMENT.equals(type)) {
				known = false;
			}
		}
		return known;
	}

	/**
	 * Empties the messages and notifies; the gift views stay in giftImageViews.
	 */
	public void clear() {
		messages.clear();
		notifyDataSetChanged();
	}

	/**
	 * Calls sizeChanged on every gift view ever inflated, whether or not its row is on screen.
	 */
	public void releaseImages() {
		for (int i = 0; i < giftImageViews.size(); i++) {
			giftImageViews.get(i).sizeChanged();
		}
	}

	/**
	 * The room owner's id, as HostLiveActivity hands it over before it attaches the adapter. No row
	 * reads it yet.
	 */
	private String ownerId = null;

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
}
