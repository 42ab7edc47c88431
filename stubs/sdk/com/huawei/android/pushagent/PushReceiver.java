// Stand-in for the Huawei push SDK (com.huawei.android.pushagent.PushReceiver), which no registry
// serves. Only the event kinds the app tells apart.
package com.huawei.android.pushagent;

public class PushReceiver {

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}
}
