/*
 * Chat settings screen with one stored switch, "msg_enterbtn_sendmsg" in WPf, that the row or its
 * checkbox toggles, plus a row that opens the chat background screen. initView attaches the
 * listener before initData loads the switch, with false when unset.
 */
package com.fennenor.ss.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.data.WPf;
import com.sytevio.utils.ViewUtils;

public class SettingTalkActivity extends SharedDetailTitleActivity {

	private CheckBox cbSendNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_talksetting);
		initView();
		initData();
	}
	
	private void initView(){
		cbSendNow = (CheckBox)findViewById(R.id.cbSendNow);
		
		ViewUtils.bindClickListenerOnViews(this, this, R.id.talkBg,R.id.sendNow);
		
		cbSendNow.setOnCheckedChangeListener(new CheckBoxCheckChangeLoistener());
	}
	
	private void initData(){
		WPf wpf = WPf.getInstance();
		// The listener is already attached, so a state change here writes the same value back.
		if (wpf.get("msg_enterbtn_sendmsg", Boolean.class, false))
			cbSendNow.setChecked(true);
		else
			cbSendNow.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The row flips the checkbox; setChecked in cbSendNowChange then fires the listener, which
		// stores the value again.
		if (v.getId() == R.id.sendNow)
			cbSendNowChange(!cbSendNow.isChecked());
		else if(v.getId() == R.id.talkBg){
			startToActivity(SettingTalkBgActivity.class, "聊天背景");
		}
	}
	
	
	private void cbSendNowChange(boolean isChecked){
		if(isChecked){
			cbSendNow.setChecked(true);
			WPf.getInstance().put("msg_enterbtn_sendmsg", true);
		}else{
			cbSendNow.setChecked(false);
			WPf.getInstance().put("msg_enterbtn_sendmsg", false);
		}
	}
	
	//CheckBox的监听
	private class CheckBoxCheckChangeLoistener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.cbSendNow) {
				cbSendNowChange(isChecked);
			}
		}
		
	}
}
