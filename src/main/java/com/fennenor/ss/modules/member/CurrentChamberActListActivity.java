/*
 * Hosts ChamberActFt for the organization id passed in, marked as the current chamber's list. The
 * add button is shown only to an admin who is viewing their own current organization. That button
 * opens ChamberActNewActivity for a result, and any RESULT_OK return makes the fragment reload its
 * content.
 */
package com.fennenor.ss.modules.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.index.ChamberActFt;
import com.fennenor.ss.modules.work.chamberact.ChamberActNewActivity;

public class CurrentChamberActListActivity extends SharedDetailTitleActivity {
	/**
	 * Request code for the publish screen; onActivityResult checks only the result code, not this
	 * value.
	 */
	public static final int REQ_PUBLISH_NEW = 0x1111;
	private ChamberActFt mFragment = new ChamberActFt();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ft);
		// Both checks must hold: the user has admin rights on the current organization, and the
		// passed id is that same organization.
		if (XUtil.judgeCanAdmin(SytevioApplication.getgMCoId()) && SytevioApplication.getgMCoId().equals(getCoIdParam())) {
			sharedTitleView.getButtonRight().setVisibility(View.VISIBLE);
		} else {
			sharedTitleView.getButtonRight().setVisibility(View.GONE);
		}

		sharedTitleView.getButtonRight().setImageResource(R.drawable.title_btn_add);

		// The fragment is configured before the transaction is committed, so it already has its id
		// and mode when it attaches.
		mFragment.setCoId(getCoIdParam());
		mFragment.setCurrentChamber(true);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
	}

	@Override
	protected void onClickDo(View v) {
		switch (v.getId()){
			case R.id.topbanner_button_right :{
				addChamberAct();
				break;
			}
			case R.id.topbanner_button_left :{
				finish();
				break;
			}
		}
	}

	private void addChamberAct(){
		startToActivityForResult(ChamberActNewActivity.class, REQ_PUBLISH_NEW );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode){
			mFragment.reloadContent();
		}
	}
}
