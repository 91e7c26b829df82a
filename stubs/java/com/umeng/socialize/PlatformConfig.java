// Stand-in for the Umeng social SDK's PlatformConfig (com.umeng.socialize), which no registry serves:
// keeps the platform app ids and keys the app sets; nothing is sent anywhere.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	private static final Map<String, String[]> configs = new HashMap<String, String[]>();

	public static void setWeixin(String id, String secret) {
		configs.put("WEIXIN", new String[] { id, secret });
	}

	public static void setQQZone(String id, String key) {
		configs.put("QQ", new String[] { id, key });
	}

	public static void setSinaWeibo(String key, String secret, String redirectUrl) {
		configs.put("SINA", new String[] { key, secret, redirectUrl });
	}

}
