// Stand-in for the Umeng analytics SDK (com.umeng.analytics.AnalyticsConfig), which no registry serves.
// getChannel reads the "UMENG_CHANNEL" meta-data of the application, where the SDK looks for it.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {

	/**
	 * The channel named by the manifest's UMENG_CHANNEL meta-data, or null when there is none.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get("UMENG_CHANNEL");
				return channel == null ? null : channel.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
