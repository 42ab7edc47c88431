/*
 * Base receiver that reads a serialized PushData from the "pushdata" extra and passes it to the
 * subclass.
 */
package com.fennenor.ss.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennenor.ss.data.net.assist.push.PushData;

public abstract class PushNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			// A null intent still reaches the subclass, as a null argument.
			receivePushNotification(null);
		} else {
			PushData datas = (PushData) intent
					.getSerializableExtra("pushdata");
			receivePushNotification(datas);
		}
	}

	/**
	 * datas is null when the intent or its "pushdata" extra is absent.
	 */
	public abstract void receivePushNotification(PushData datas);

}
