/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.media.WBShareCallBackActivity): the
 * screen the Weibo client opens to hand back the result of a share. No Weibo client exists here,
 * so nothing is handed back: the screen closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The intent, which onNewIntent keeps with setIntent, is never read here; Umeng's activity passes
 * it to the Weibo SDK to get the share result.
 */
public class WBShareCallBackActivity extends Activity {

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
