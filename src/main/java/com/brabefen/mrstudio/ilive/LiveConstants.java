/*
 * Shared integer and string constants for the live video chat code: chat status codes, invite
 * result codes, request and event codes, user action codes, role and quality names, and the keys
 * under which user info and settings are passed or stored. Nothing here holds state; every member
 * is a static final value, so changing one changes it for every reader.
 */
package com.brabefen.mrstudio.ilive;

public class LiveConstants {

    /**
     *  视频聊天状态
     */
    public static final int STATUS_IDLE = 1;//空闲状态
    /**
     * Status values are distinct but not in flow order: STATUS_CHATTING is 5 while
     * STATUS_CONNECTING and STATUS_HANGUP are 3 and 4, so compare statuses by equality, never by
     * range.
     */
    public static final int STATUS_REQUESTING = 2;//请求加入状态
    public static final int STATUS_CHATTING = 5;
    public static final int STATUS_CONNECTING = 3;//连接中状态
    public static final int STATUS_HANGUP = 4;

    /**
     * Fixed request text; any code that matches on it must use exactly these characters.
     */
    public static final String JOIN_REQUEST_TEXT = "申请加入";

    /**
     *  错误代码
     */
    public static final int ERROR_CODE_TIMEOUT = 10013;//超时

    /**
     *  邀请请求结果
     */
    public static final int RESULT_OK = 0;//常量表示应答
    /**
     * Invite results run 0 to 4 starting at RESULT_OK; RESULT_OK and RESULT_NONE are both 0, so a
     * bare 0 cannot tell them apart.
     */
    public static final int RESULT_FAILED = 1;//常量表示请求失败
    public static final int RESULT_CANCELLED = 2;//常量表示请求取消
    public static final int RESULT_REJECTED = 3;//常量表示请求拒绝
    public static final int RESULT_TIMEOUT = 4;//常量表示请求超时
    /**
     *  视频连接结果
     */
    public static final int RESULT_NONE = 0;
    /**
     *  文件存储目录
     */
    public static final String RECORD_DIR_PATH = "/sdcard/Suixinbo/";
    /**
     * 客户端请求码
     */
    public static final int REQUEST_CODE_2048 = 2048;
    /**
     * Each request code equals the number in its own name; REQUEST_CODE_2301 sits between 2059 and
     * 2060 in the list and is one below the lowest event code, 2302.
     */
    public static final int REQUEST_CODE_2049 = 2049;
    public static final int REQUEST_CODE_2050 = 2050;
    public static final int REQUEST_CODE_2051 = 2051;
    public static final int REQUEST_CODE_2052 = 2052;
    public static final int REQUEST_CODE_2053 = 2053;
    public static final int REQUEST_CODE_2054 = 2054;
    public static final int REQUEST_CODE_2055 = 2055;
    public static final int REQUEST_CODE_2056 = 2056;
    public static final int REQUEST_CODE_2057 = 2057;
    public static final int REQUEST_CODE_2058 = 2058;
    public static final int REQUEST_CODE_2059 = 2059;
    public static final int REQUEST_CODE_2301 = 2301;
    public static final int REQUEST_CODE_2060 = 2060;

    /**
     * 用户行为参数
     */
    public static final int NO_VALUE = -1;
    /**
     * NO_VALUE is -1, outside the 0 to 5 action range, so it can mark an absent action or
     * parameter without clashing with a real one.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_ENTER = 1;
    public static final int ACTION_LEAVE = 2;
    public static final int ACTION_MUTE = 3;
    public static final int ACTION_CAMERA = 4;
    public static final int ACTION_SHARE = 5;

    /**
     * Both keys carry the ilive_ prefix; the action and its parameter are looked up under separate
     * keys.
     */
    public static final String USER_ACTION_KEY = "ilive_userAction";
    public static final String ACTION_PARAM_KEY = "ilive_actionParam";

    /**
     * Both ids are long and use -1 to mean none, so a real id must never be negative.
     */
    public static final long NO_ROOM_ID = -1L;
    public static final long NO_USER_ID = -1L;

    public static final long CHAT_DURATION_LIMIT = 170;

    /**
     * 角色
     */
    public static final String LIVE_MASTER_ROLE = "LiveMaster";
    /**
     * Role names are compared as exact strings, so case and spelling matter.
     */
    public static final String LIVE_GUEST_ROLE = "LiveGuest";
    public static final String GUEST_ROLE = "Guest";

    /**
     * 角色视频质量
     */
    public static final String QUALITY_HD = "HD";
    public static final String QUALITY_SD = "SD";
    public static final String QUALITY_LD = "LD";

    /**
     * Guest role names per video quality pair with QUALITY_HD, QUALITY_SD and QUALITY_LD by
     * prefix.
     */
    public static final String HD_GUEST_ROLE = "HDGuest";
    public static final String SD_GUEST_ROLE = "SDGuest";
    public static final String LD_GUEST_ROLE = "LDGuest";
    /**
     * GUEST_ROLE_ALT holds the same text as GUEST_ROLE, so either constant matches the same role.
     */
    public static final String GUEST_ROLE_ALT = "Guest";
    public static final String GUEST2_ROLE = "Guest2";
    /**
     * 自定义消息类型
     */
    public static final int EVENT_CODE_2304 = 2304;
    /**
     * Seven distinct event codes, 2302 to 2308, listed out of numeric order; none equals a request
     * code.
     */
    public static final int EVENT_CODE_2305 = 2305;
    public static final int EVENT_CODE_2303 = 2303;
    public static final int EVENT_CODE_2302 = 2302;
    public static final int EVENT_CODE_2308 = 2308;
    public static final int EVENT_CODE_2307 = 2307;
    public static final int EVENT_CODE_2306 = 2306;

    /**
     * 广播标识
     */
    public static final String EXIT_BROADCAST_ACTION = "ilive_bd_sxb_exit";

    /**
     * 用户信息关键
     */
    public static final String USER_INFO_KEY = "ilive_user_info";
    /**
     * All user info keys share the ilive_user_ prefix, keeping them apart from the settings keys
     * below.
     */
    public static final String USER_ID_KEY = "ilive_user_id";
    public static final String USER_SIG_KEY = "ilive_user_sig";
    public static final String USER_TOKEN_KEY = "ilive_user_token";
    public static final String USER_NICK_KEY = "ilive_user_nick";
    public static final String USER_SIGN_KEY = "ilive_user_sign";
    public static final String USER_AVATAR_KEY = "ilive_user_avatar";
    public static final String USER_ROOM_NUM_KEY = "ilive_user_room_num";

    /**
     * 自定义设置相关
     */
    public static final String LIVE_ANIMATOR_KEY = "ilive_live_animator";
    public static final String LOG_LEVEL_KEY = "ilive_log_level";
    public static final String BEAUTY_TYPE_KEY = "ilive_beauty_type";
    /**
     * The key text is ilive_video_qulity; values written under it are found only with this exact
     * spelling, so editing it would stop matching what was saved before.
     */
    public static final String VIDEO_QUALITY_KEY = "ilive_video_qulity";
    public static final String USER_ROLE_KEY = "ilive_user_role";

    public static final int SDK_APP_ID = 0;
    public static final int APP_ACCOUNT_TYPE = 0;

    /**
     * Integer on and off flags, 1 and 0.
     */
    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_DISABLED = 0;
}
