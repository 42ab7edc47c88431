/*
 * Lets the user choose between the public server and a private server address, toggle a wallet
 * debug setting and set a default password, all kept in the WPfCommon store. initMain loads
 * "is_private_ip", "is_private_wallet_debug" and "private_ip" into the two paired checkboxes and
 * the address field, and the checkbox listeners keep bPrivate in step with them. The server choice
 * is written back only when leaving through backDo, from the back key or the title's left button.
 * Changing the wallet debug box saves at once, reloads the wallet config and ends the process. A
 * long press on the password label opens a dialog that sets or clears "default_pw".
 */
package com.fennenor.ss.modules.loginreg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.global.SytevioApplication;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.dialog.SharedCommonDialog;

/**
 * @Description: 私有云配置
 *
 */
public class PrivateActivity extends SharedDetailTitleActivity {
	/**
	 * Set in onCreate and used as the dialog context in the long-click handler; getInstance
	 * returns null until an onCreate has run.
	 */
	private static PrivateActivity instance;

	/**
	 * Mirrors cbPrivate and is the value backDo saves under "is_private_ip"; it changes only when
	 * a box becomes checked.
	 */
	private boolean bPrivate = false;
	private boolean bWalletDebug = false;

	private CheckBox cbPublic;
	private CheckBox cbPrivate;
	private CheckBox cbWalletDebug;
	private EditText etIp;

	private String privateIp;

	public static PrivateActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		setContentView(R.layout.activity_private);

		sharedTitleView.initTopBanner("服务器配置");

		this.cbPublic = (CheckBox) findViewById(R.id.cbPublic);
		this.cbPrivate = (CheckBox) findViewById(R.id.cbPrivate);
		this.cbWalletDebug = (CheckBox) findViewById(R.id.check_private_use_wallet_debug);
		this.etIp = (EditText) findViewById(R.id.etIp);
		this.initMain();
	}

	private void initMain() {
		ViewUtils.bindClickListenerOnViews(this, this, R.id.trPublic);
		// Each tap makes the field focusable in touch mode, gives it focus and opens the soft
		// keyboard through XUtil.
		this.etIp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etIp.setFocusable(true);
				etIp.setFocusableInTouchMode(true);
				etIp.requestFocus();
				XUtil.autoKeyBoardShow(etIp);
			}
		});

		this.bPrivate = WPfCommon.getInstance().get("is_private_ip", Boolean.class, false);
		this.bWalletDebug = WPfCommon.getInstance().get("is_private_wallet_debug", Boolean.class, false);
		this.cbPrivate.setChecked(bPrivate);
		// The public box starts as the inverse of the private box, so exactly one of the two is
		// checked after loading.
		this.cbPublic.setChecked(!bPrivate);
		this.cbWalletDebug.setChecked(bWalletDebug);

		// The two listeners mirror each other: checking one unchecks the other. The chain stops
		// because setChecked fires no listener when the state is unchanged. For example, tapping
		// public on sets private off, and the private listener's attempt to set public on changes
		// nothing. Unchecking public directly checks private, which sets bPrivate to true.
		this.cbPublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cbPrivate.setChecked(!isChecked);
				if (isChecked)
					bPrivate = false;
			}
		});
		cbPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cbPublic.setChecked(!isChecked);
				if (isChecked)
					bPrivate = true;
			}
		});
		// The listener is attached after the initial setChecked above, so loading the stored value
		// does not trigger the restart dialog.
		cbWalletDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onWalletDebugConfigChanged(isChecked);
			}
		});

		// The stored address is shown only when non-empty, so an empty store leaves the field's
		// hint visible.
		this.privateIp = WPfCommon.getInstance().get("private_ip", String.class);
		if (StrUtil.notEmptyOrNull(this.privateIp)) {
			this.etIp.setText(this.privateIp);
		}

		TextView tvView = (TextView) this.findViewById(R.id.tv_custom_pw);
		// The dialog title shows the stored password when there is one, and otherwise a prompt to
		// enter it.
		tvView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(instance);
				View view = LayoutInflater.from(instance).inflate(R.layout.view_join_input, null);
				final EditText etInput = (EditText) view.findViewById(R.id.etJoinReason);
				String pwStr = WPfCommon.getInstance().get("default_pw", String.class);
				String titleStr = "请输入默认密码";
				if (StrUtil.notEmptyOrNull(pwStr))
					titleStr = "现密码：" + pwStr;
				etInput.setHint("默认密码");
				builder.setTitle(titleStr);
				builder.showBar(false);
				builder.setTitleAttr(true, null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String str = etInput.getText().toString();
						// Empty input removes the key instead of storing an empty password.
						if (StrUtil.isEmptyOrNull(str)) {
							WPfCommon.getInstance().remove("default_pw");
						} else {
							WPfCommon.getInstance().put("default_pw", str);
						}
						dialog.dismiss();
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setContentView(view);
				builder.create().show();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	/**
	 * Saves the flag, then calls initWalletConfig, then shows a dialog whose only button ends the
	 * process with System.exit(0).
	 */
	private void onWalletDebugConfigChanged(boolean isChecked) {
		bWalletDebug = isChecked;

		WPfCommon.getInstance().put("is_private_wallet_debug", bWalletDebug);
		SytevioApplication.getInstance().initWalletConfig();

		Dialog dialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		}, "钱包配置已更改，确认重启应用后方可生效！", "提示",
				"重启应用", null);
		// Not cancelable, so the restart button is the only way to close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == sharedTitleView.getButtonLeft()) {
			backDo();
		}

		// Tapping the public row forces public mode, the same as checking cbPublic.
		if (v.getId() == R.id.trPublic) {
			this.cbPublic.setChecked(true);
			this.cbPrivate.setChecked(false);
			this.bPrivate = false;
		}
	}

	private void backDo() {
		UserService.bFlag = true;
		WPfCommon.getInstance().put("is_private_ip", bPrivate);
		String input = this.etIp.getText().toString().trim();

		this.privateIp = WPfCommon.getInstance().get("private_ip",
				String.class);
		if (StrUtil.notEmptyOrNull(input)) {
			if (!input.equals(this.privateIp)) {
				WPfCommon.getInstance().put("private_ip", input);
			}
			finish();
		} else {
			if (this.cbPrivate.isChecked()) {
				L.toastShort("请输入私有云服务器地址！");
			} else
				finish();
		}
	}

	/**
	 * Routes the back key through backDo, so the same saving and address check apply.
	 */
	@Override
	public void onBackPressed() {
		backDo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
