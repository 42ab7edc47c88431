/*
 * Lets a screen react when the display comes on or the user unlocks, registering itself once and
 * keeping track of that in its registered flag.
 */
package com.fennenor.ss.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Calls screenOnDo when the screen is turned on again (or unlocked) while registered.
 */
public abstract class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Guards against registering twice and against unregistering when not registered.
	 */
	private boolean registered = false;

	public abstract void screenOnDo();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
				|| Intent.ACTION_USER_PRESENT.equals(intent.getAction()))) {
			// Both actions can arrive for one wake-up, so screenOnDo may run twice.
			screenOnDo();
		}
	}

	public void registerScreenReceiver(Context ctx) {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		ctx.registerReceiver(this, filter);
		registered = true;
	}

	public void unregisterScreenReceiver(Context ctx) {
		if (!registered) {
			return;
		}
		try {
			// If the system already dropped the receiver, the exception is swallowed and the flag
			// still resets, so a later register works.
			ctx.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			// already gone with its context
		}
		registered = false;
	}
}
