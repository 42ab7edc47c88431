// Stand-in for the Huawei push SDK (com.huawei.android.pushagent.api.PushEventReceiver), which no
// registry serves. A broadcast with String extra "device_token" hands over a token (onToken); one
// with byte[] extra "msg_data" is a push (onPushMsg), which only wakes the app so that it pulls its
// messages from the server.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String token = intent.getStringExtra("device_token");
		if (token != null) {
			onToken(context, token, extras);
		} else {
			onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
		}
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
	}

	public void onToken(Context context, String token, Bundle extras) {
	}
}
