/*
 * Shows the About screen: version text, plus a test label and user id when manifest metadata
 * supplies one, and buttons for store rating, update check, legal page and guide. Hidden
 * diagnostics sit behind other gestures. Long-pressing the icon toasts the analytics channel.
 * Long-pressing the title, or pressing menu twice within a second, copies the database files into
 * the data path and passes the crash log to StrUtil.copyText. The double press relies on a static
 * flag that a handler clears one second after the first press. onResume and onPause report the
 * analytics session.
 */
package com.fennenor.ss.modules.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.autoupdate.UpdateUtil;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.assist.GuideViewPager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.file.NativeFileUtil;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.exception.UnCheckedExceptiondHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SettingAboutActivity extends SharedDetailTitleActivity {

	private UpdateUtil mUpdateUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		// The update helper comes from the application singleton and is bound to this activity
		// through init.
		mUpdateUtil = SytevioApplication.getInstance().getUpdateUtil().init(this);

		initView();
		

	}

	private void initView() {

		// Stays null when the metadata is missing; the exception from a null metaData bundle is
		// swallowed.
		String testVersionName = null;
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			testVersionName = appInfo.metaData.getString("TEST_VERSION_NAME");
		} catch (Exception e) {
		}

		String fullVersionName = getString(R.string.app_name) + " " + getVersionName();
		if (StrUtil.notEmptyOrNull(testVersionName)) {
			// Example: with test label T the text reads app name, space, version, space, T, then
			// the user's mid on a new line.
			fullVersionName = fullVersionName + " " + testVersionName + "\n" + getLoginUser().getMid();
		}
		ViewUtils.setTextView(this, R.id.tv_version, fullVersionName);

		// All four buttons share this activity as listener and are told apart by id in onClick.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.bt_safe_tip, R.id.about_go_mark, R.id.about_guide,
				R.id.about_update);
		this.findViewById(R.id.ivIcon).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				getChannelInfo();
				return true;
			}
		});
		sharedTitleView.getTextViewTitle().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyDb();
				StrUtil.copyText(UnCheckedExceptiondHandler.readLog());
				return true;
			}
		});
	}

	// 菜单键是否已按过一次
	private static boolean copyLog = false;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Any message clears the flag, ending the double-press window.
			copyLog = false;
		}

	};

	/**
	 * The menu key goes to exit and returns false; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			exit();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private void exit() {

		// The first press arms the flag and schedules its reset in 1000 ms. A press before then
		// cancels the reset and copies. The flag then stays set, so later presses copy straight
		// away.
		if (!copyLog) {

			copyLog = true;
			// 1000毫秒复位
			this.mHandler.sendEmptyMessageDelayed(0, 1000);

		} else {
			mHandler.removeMessages(0);
			copyDb();
			StrUtil.copyText(UnCheckedExceptiondHandler.readLog());
		}

	}

	private void goMark() {
		try {
			// Uses the market scheme. With no app to handle it, startActivity throws, and the
			// catch shows a toast.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "很抱歉没能找着匹配的Android市场!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		if (v.getId() == R.id.about_go_mark) {

			goMark();

		} else if (v.getId() == R.id.about_update) {
			goUpdate();
		} else if (v.getId() == R.id.bt_safe_tip) {

			GlobalUtil.clickToLaw(this);
		} else if (v.getId() == R.id.about_guide) {
			Intent intent = new Intent(this, GuideViewPager.class);
			intent.putExtra("is_from_about", true);
			startActivity(intent);
		}
	}

	private void getChannelInfo() {

		try {
			String dataName = AnalyticsConfig.getChannel(this);
			// Empty or null channels show nothing.
			if (StrUtil.notEmptyOrNull(dataName)) {
				L.toastShort(dataName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void goUpdate() {
		this.mUpdateUtil.checkAppUpdate(true, false);
	}

	private void copyDb() {

		try {
			// 复制数据文件
			NativeFileUtil.copyAllFiles(GlobalUtil.getDbFile(this), PathUtil.getDataPath() + "/db");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 * @return 成功返回0，失败返回-1
	 */
	public int copyFile(String oldPath, String newPath) {
		try {
			InputStream inStream = new FileInputStream(oldPath); // 读入原文件
			OutputStream fs = new FileOutputStream(newPath);
			// Copies in 1024-byte chunks until read returns 0 or -1.
			byte[] buffer = new byte[1024];
			int byteread = 0;
			while ((byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	private String getVersionName() {
		// Returned empty when package info cannot be read.
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}

		return versionName;
	}

	protected void onResume() {

		super.onResume();

		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

	}

}
