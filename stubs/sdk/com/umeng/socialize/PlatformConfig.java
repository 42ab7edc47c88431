// Stand-in for the Umeng share SDK (com.umeng.socialize.PlatformConfig), which no registry serves.
// The platform keys are only kept; nothing is registered anywhere.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	private static final Map<String, String[]> keys = new HashMap<String, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		keys.put("weixin", new String[] { appId, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		keys.put("qq", new String[] { appId, appKey });
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		keys.put("sina", new String[] { appKey, appSecret });
	}
}
