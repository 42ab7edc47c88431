/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.weixin.view.WXCallbackActivity): the
 * screen WeChat opens (as <package>.wxapi.WXEntryActivity) to hand back the result of a share.
 * No WeChat client exists here, so nothing is handed back: the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The incoming intent is never read here; Umeng's activity hands it to the WeChat SDK's
 * handleIntent to get the share response.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		finish();
	}
}
