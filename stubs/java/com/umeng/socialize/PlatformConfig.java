package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's platform keys (a share service that can't be had here):
 * keeps the app id and secret given for each platform.
 */
public class PlatformConfig {
	static final Map<String, String[]> keys = new HashMap<String, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		keys.put("weixin", new String[] { appId, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		keys.put("qq", new String[] { appId, appKey });
	}
}
