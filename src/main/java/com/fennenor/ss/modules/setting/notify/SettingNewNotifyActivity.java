/*
 * Loads the three alert switches from WPf into checkboxes. A tap on each table row flips its
 * checkbox and writes the new value back at once. The receive switch also drives showSubRows, so
 * the sound and vibration rows and their separator lines appear only while it is on.
 */
package com.fennenor.ss.modules.setting.notify;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.data.WPf;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.ViewUtils;

/**
 * New-message alerts: whether to be notified at all, and with sound and with vibration. Each
 * switch is kept in WPf (default on); the sound and vibration rows show only while
 * notifications are on.
 */
public class SettingNewNotifyActivity extends SharedDetailTitleActivity {

	/** WPf key: show a notification for new messages (Boolean, default true). */
	public static final String KEY_NOTIFY_RECEIVE = "notify_receive";
	/** WPf key: the notification plays a sound (Boolean, default true). */
	public static final String KEY_NOTIFY_SOUND = "notify_sound";
	/** WPf key: the notification vibrates (Boolean, default true). */
	public static final String KEY_NOTIFY_VIBRATE = "notify_vibrate";

	private CheckBox cbReceive;
	private CheckBox cbSound;
	private CheckBox cbVibrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notify);
		cbReceive = (CheckBox) findViewById(R.id.check_notify_receiver);
		cbSound = (CheckBox) findViewById(R.id.check_notify_sound);
		cbVibrate = (CheckBox) findViewById(R.id.check_notify_vibrate);
		// Clicks are bound to the whole rows, and onClick flips the checkbox itself, so the stored
		// value follows every row tap.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.tablerow_notify_receiver, R.id.tablerow_notify_sound,
				R.id.tablerow_notify_vibrate);
		WPf wpf = WPf.getInstance();
		cbReceive.setChecked(wpf.get(KEY_NOTIFY_RECEIVE, Boolean.class, true));
		cbSound.setChecked(wpf.get(KEY_NOTIFY_SOUND, Boolean.class, true));
		cbVibrate.setChecked(wpf.get(KEY_NOTIFY_VIBRATE, Boolean.class, true));
		// Called after the checkboxes are set, so the first layout matches the stored receive
		// value.
		showSubRows();
	}

	/** The sound and vibration rows only matter while notifications are on. */
	private void showSubRows() {
		if (cbReceive.isChecked()) {
			ViewUtils.showViews(this, R.id.tablerow_notify_sound, R.id.tablerow_notify_vibrate, R.id.line_second1,
					R.id.line_second2);
		} else {
			ViewUtils.hideViews(this, R.id.tablerow_notify_sound, R.id.tablerow_notify_vibrate, R.id.line_second1,
					R.id.line_second2);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tablerow_notify_receiver) {
			// The new state is read back from the checkbox after flipping, so the stored value is
			// exactly what is shown.
			cbReceive.setChecked(!cbReceive.isChecked());
			WPf.getInstance().put(KEY_NOTIFY_RECEIVE, cbReceive.isChecked());
			// Turning receive off only hides the sound and vibration rows; their stored values
			// stay as they were and show again when it is turned back on.
			showSubRows();
		} else if (v.getId() == R.id.tablerow_notify_sound) {
			cbSound.setChecked(!cbSound.isChecked());
			WPf.getInstance().put(KEY_NOTIFY_SOUND, cbSound.isChecked());
		} else if (v.getId() == R.id.tablerow_notify_vibrate) {
			cbVibrate.setChecked(!cbVibrate.isChecked());
			WPf.getInstance().put(KEY_NOTIFY_VIBRATE, cbVibrate.isChecked());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent for usage statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
