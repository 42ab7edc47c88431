/*
 * Restarts the main screen: finishes the BottomMenuActivity that getInstance returns, if there is
 * one, starts a fresh one, then finishes itself so it never stays on the back stack.
 */
package com.fennenor.ss.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 重新进入主界面：退出最后一个组织后数据已清空，关闭旧的主界面，打开一个新的 BottomMenuActivity。
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (BottomMenuActivity.getInstance() != null) {
			BottomMenuActivity.getInstance().finish();
		}
		Intent intent = new Intent(this, BottomMenuActivity.class);
		startActivity(intent);
		finish();
	}
}
