/*
 * Handles Xiaomi push callbacks. Pass-through messages and arrived notifications both fetch
 * undelivered messages when PushConfig.xiaomi is set. An arrived notification also clears the
 * posted notifications. Clicks, command results and registration results are ignored.
 */
package com.fennenor.ss.component.receiver;

import android.content.Context;

import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.global.PushConfig;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiMsgReceiver extends PushMessageReceiver {
	
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		if (L.D && StrUtil.notEmptyOrNull(message.toString())) {
			L.i("XIAOMI_PUSH=>" + message.toString());
		}
		if (PushConfig.xiaomi) {
			XUtil.getMsgUnArrived(null);
		}
		
	}
	
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		if (L.D && StrUtil.notEmptyOrNull(message.toString())) {
			L.i("onNotificationMessageArrived=>" + message.toString());
		}
		if (PushConfig.xiaomi) {
			XUtil.getMsgUnArrived(null);
		}
		// This runs regardless of PushConfig.xiaomi, so notifications are cleared even when no
		// fetch happens.
		MiPushClient.clearNotification(context);
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
	
	
}
