/*
 * Shows whether the user's mobile number or email is public and sends the chosen visibility to the
 * server, along with the address when the key is email. onCreate reads a UserInfoData from the
 * data param, sets type from the key, and fills the field and checkbox from its isShowMobile or
 * isShowEmail flag. Leaving through back or the left title button runs backDo, which either just
 * closes or calls modifyToNet; the right title button runs modifyEmail. Completed requests post a
 * sticky REFRESH_USER_INFO RefreshEvent and close the screen through the static instance.
 */
package com.fennenor.ss.modules.setting.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SSBusEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.modules.loginreg.RegActivity;
import com.fennenor.ss.modules.setting.data.UserInfoData;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * 公开电话界面
 * 
 * @ClassName: BindPhoneActivity
 */
public class BindPhoneActivity extends SharedDetailTitleActivity {

	private TextView tvBind;
	private EditText etContent;
	private View trOpen;
	private CheckBox cbOpen;
	/**
	 * User record from getDataParam; its stored flags and email are the baseline that backDo and
	 * modifyEmail compare against to detect a change.
	 */
	private UserInfoData contact;

	/**
	 * Points at the most recently created screen; the server callbacks finish the screen through
	 * it rather than through their enclosing instance.
	 */
	private static BindPhoneActivity instance;

	public static BindPhoneActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bind);
		// Set before any request can start, so callbacks can reach this screen.
		instance = this;

		contact = (UserInfoData) getDataParam();
		// 3=手机号修改，4=邮箱修改
		if (this.getKey().equalsIgnoreCase("手机号")) {
			type = 3;
		} else if (this.getKey().equalsIgnoreCase("邮箱")) {
			type = 4;
		}

		// Banner title is "公开" followed by the key, so it reads the same text that selected type.
		ViewUtils.setTextView(this, R.id.tv_show_title, "公开" + this.getKey());

		etContent = (EditText) this.findViewById(R.id.tvBindTitle);
		tvBind = (TextView) this.findViewById(R.id.btnBind);
		trOpen = this.findViewById(R.id.tr_phone_open);
		cbOpen = (CheckBox) this.findViewById(R.id.cb_phone_open);

		ViewUtils.bindClickListenerOnViews(this, tvBind, trOpen);

		// Phone mode: the number is read-only here, and changing it goes through the tvBind
		// button, which opens RegActivity.
		if (type == 3) {
			etContent.setText(contact.getMobile());
			tvBind.setText("更换手机号");
			ViewUtils.showView(tvBind);
			etContent.setEnabled(false);

			if (contact.getIsShowMobile() == SSBusEnum.OpenEnum.OPEN.order()) {
				cbOpen.setChecked(true);
			} else {
				cbOpen.setChecked(false);
			}
		} else if (type == 4) {
			// Email mode: the field is editable, and a hint is shown when there is no stored
			// address.
			if (StrUtil.notEmptyOrNull(contact.getEmail())) {
				etContent.setText(contact.getEmail());
			} else {
				etContent.setHint("请输入邮箱");
			}
			// Adds a "保存" right title button, which onClick routes to modifyEmail.
			this.sharedTitleView.initTopBanner("邮箱", "保存");
			etContent.setEnabled(true);
			ViewUtils.hideView(tvBind);
			if (contact.getIsShowEmail() == SSBusEnum.OpenEnum.OPEN.order()) {
				cbOpen.setChecked(true);
			} else {
				cbOpen.setChecked(false);
			}
		}

	}

	/**
	 * Stays 1 when the key matches neither phone nor email; backDo then always calls modifyToNet,
	 * which sends OPEN_PHONE with an empty parameter name.
	 */
	private int type = 1;

	/**
	 * Sends a request only when the checkbox differs from the stored flag. Example: isShowMobile
	 * equals OPEN and the box is still checked, so the screen closes with no request; if the box
	 * was unchecked, modifyToNet runs.
	 */
	private void backDo() {
		boolean isCheck = cbOpen.isChecked();

		if (type == 3) {
			if (isCheck && contact.getIsShowMobile() == SSBusEnum.OpenEnum.OPEN.order()) {
				if (L.D)
					L.i("没有修改");
				finish();
			} else if (!isCheck && contact.getIsShowMobile() == SSBusEnum.OpenEnum.CLOSE.order()) {
				if (L.D)
					L.i("没有修改");
				finish();
			} else {
				modifyToNet();
			}
		} else if (type == 4) {
			if (isCheck && contact.getIsShowEmail() == SSBusEnum.OpenEnum.OPEN.order()) {
				if (L.D)
					L.i("没有修改");
				finish();
			} else if (!isCheck && contact.getIsShowEmail() == SSBusEnum.OpenEnum.CLOSE.order()) {
				if (L.D)
					L.i("没有修改");
				finish();
			} else {
				modifyToNet();
			}
		} else {
			modifyToNet();
		}
	}

	/**
	 * Builds one visibility request: type picks the request type and parameter name, the value is
	 * the OPEN or CLOSE order of the checkbox, and memberId comes from getMid.
	 */
	private void modifyToNet() {

		int itype = EnumData.RequestType.OPEN_PHONE.order();
		String putKey = "";
		if (type == 3) {
			itype = EnumData.RequestType.OPEN_PHONE.order();
			putKey = "isShowMobile";
		} else if (type == 4) {
			itype = EnumData.RequestType.OPEN_EMAIL.order();
			putKey = "isShowEmail";
		}
		int putValue;
		if (cbOpen.isChecked()) {
			putValue = SSBusEnum.OpenEnum.OPEN.order();
		} else {
			putValue = SSBusEnum.OpenEnum.CLOSE.order();
		}
		ServiceParams p = new ServiceParams(itype);
		// The int order is sent as a string by concatenation, e.g. an order of 1 becomes "1".
		p.put(putKey, putValue + "");
		p.put("memberId", this.getMid());
		UserService.getDataFromServer(p, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {
				// On failure nothing is posted and the screen stays open.
				if (result.isSuccess()) {
					EventBus.getDefault().postSticky(new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_USER_INFO.getValue()));
					BindPhoneActivity.getInstance().finish();
				}
			}

		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backDo();
	}

	@Override
	public void onClick(View v) {
		// Title bar buttons are compared by reference to the views held by sharedTitleView.
		if (v == sharedTitleView.getButtonLeft()) {
			backDo();
			finish();
		} else if (v == tvBind) {
			// Opens RegActivity with the string extra type "3" to change the number.
			Intent intent = new Intent(this, RegActivity.class);
			intent.putExtra("type", "3");
			startActivity(intent);
		} else if (v == trOpen) {
			// Tapping the whole row toggles the checkbox, so the row and the box share one state.
			cbOpen.setChecked(!cbOpen.isChecked());
		} else if (v == sharedTitleView.getButtonStringRight()) {
			// modifyEmail closes the screen itself when nothing changed or the request succeeds.
			modifyEmail();
		}
	}

	/**
	 * 修改邮箱
	 */
	private void modifyEmail() {
		boolean isCheck = cbOpen.isChecked();
		ServiceParams serviceParams;
		// Replaces a null stored email with "" so the comparison below cannot throw; an empty
		// field with no stored address then counts as unchanged.
		if (contact.getEmail() == null)
			contact.setEmail("");
		if (contact.getEmail().equalsIgnoreCase(etContent.getText().toString())) {
			if (isCheck && contact.getIsShowEmail() == SSBusEnum.OpenEnum.OPEN.order()) {
				if (L.D)
					L.i("没有修改");
				finish();
			} else if (!isCheck && contact.getIsShowEmail() == SSBusEnum.OpenEnum.CLOSE.order()) {
				if (L.D)
					L.i("没有修改");
				finish();
			} else {
				serviceParams = new ServiceParams(EnumData.RequestType.MODIFY_EMAIL.order());
				serviceParams.put("email", etContent.getText().toString());

				int putValue;
				if (cbOpen.isChecked()) {
					putValue = SSBusEnum.OpenEnum.OPEN.order();
				} else {
					putValue = SSBusEnum.OpenEnum.CLOSE.order();
				}
				serviceParams.put("isShowEmail", putValue + "");
				UserService.getDataFromServer(serviceParams, new ServiceRequester() {

					@Override
					public void onResult(ResultEx result) {
						EventBus.getDefault().postSticky(new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_USER_INFO.getValue()));
						BindPhoneActivity.getInstance().finish();
					}

				});
			}
		} else {
			// The address differs, so the request goes out whatever the checkbox says.
			serviceParams = new ServiceParams(EnumData.RequestType.MODIFY_EMAIL.order());
			serviceParams.put("email", etContent.getText().toString());
			int putValue;
			if (cbOpen.isChecked()) {
				putValue = SSBusEnum.OpenEnum.OPEN.order();
			} else {
				putValue = SSBusEnum.OpenEnum.CLOSE.order();
			}
			serviceParams.put("isShowEmail", putValue + "");
			UserService.getDataFromServer(serviceParams, new ServiceRequester() {

				@Override
				public void onResult(ResultEx result) {
					EventBus.getDefault().postSticky(new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_USER_INFO.getValue()));
					BindPhoneActivity.getInstance().finish();
				}

			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}
}
