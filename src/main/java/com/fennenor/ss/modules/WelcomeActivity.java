/*
 * Shows the welcome image, then picks the next screen from the application's saved login user and
 * finishes. The switch runs from a runnable posted to this screen's handler. onDestroy removes
 * that runnable, so a welcome screen destroyed before the runnable runs never starts another
 * screen. onResume and onPause report the screen to MobclickAgent.
 */
package com.fennenor.ss.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.loginreg.RegLoginActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页：已保存登录用户的进入主界面（BottomMenuActivity），否则进入注册登录选择（RegLoginActivity）。
 * 登录、注册成功后也回到这里。
 */
public class WelcomeActivity extends Activity {

	private Handler handler = new Handler();

	private Runnable enterRunnable = new Runnable() {

		@Override
		public void run() {
			enter();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		ImageView ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
		ivWelcome.setImageResource(R.drawable.welcome);

		// Posting instead of calling enter directly delays the switch until onCreate has returned,
		// and it still runs on the main thread.
		handler.post(enterRunnable);
	}

	private void enter() {
		Intent intent;
		if (SytevioApplication.getInstance().getLoginUser() != null) {
			intent = new Intent(this, BottomMenuActivity.class);
		} else {
			intent = new Intent(this, RegLoginActivity.class);
		}
		startActivity(intent);
		// Finishing keeps Back from returning to the welcome screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(enterRunnable);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
