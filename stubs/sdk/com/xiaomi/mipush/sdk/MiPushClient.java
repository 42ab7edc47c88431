// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves.
// There is no Xiaomi push service here: clearing removes the app's own notifications.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

/**
 * cancelAll removes every notification the app has posted, whereas the Xiaomi SDK's
 * clearNotification clears only the push notifications it showed.
 */
public class MiPushClient {

	public static void clearNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}
}
