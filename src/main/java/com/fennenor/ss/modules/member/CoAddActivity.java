/*
 * Shows the join-organization screen, with three ways out: a search box that cannot be typed into
 * and opens the organization search, a scan icon that opens the QR scanner, and the right title
 * button that opens organization creation. The most recently created instance is kept in a static
 * field and returned by getInstance.
 */
package com.fennenor.ss.modules.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.RoundSearchView;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.modules.loginreg.ChooseEnterpriseActivity;
import com.fennenor.ss.modules.loginreg.CoNewActivity;

public class CoAddActivity extends SharedDetailTitleActivity {
	private RoundSearchView rsView;
	private ImageView imageView;
	private LinearLayout llSearch;
	/**
	 * Assigned only in onCreate; nothing in this class resets it, so it keeps pointing at the last
	 * created screen.
	 */
	private static CoAddActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_co_add);
		instance = this;
		initView();
	}

	public static CoAddActivity getInstance() {
		return instance;
	}

	private void initView() {
		sharedTitleView.initTopBanner("加入组织", "创建组织");

		rsView = new RoundSearchView(this);
		rsView.setPadding(0, XUtil.dip2px(20), 0, XUtil.dip2px(15));
		rsView.setOnClickListener(this);

		// With focus turned off the keyboard never opens. A tap on the text field reaches the
		// click listener set on the next lines and is routed to the search screen instead of
		// editing text.
		rsView.getEtReused().setFocusable(false);
		rsView.getEtReused().setFocusableInTouchMode(false);
		rsView.getEtReused().setOnClickListener(this);
		rsView.getEtReused().setHint("搜索组织名称/组织号");

		imageView = (ImageView) findViewById(R.id.imageView);

		llSearch = (LinearLayout) findViewById(R.id.llSearch);

		llSearch.addView(rsView);

		/***进入扫描页面***/

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentQRScan = new Intent(CoAddActivity.this,QRScanActivity.class);
				startActivity(intentQRScan);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		//  点击搜索框进入搜索组织页面，点击右上角按钮创建组织
		if (v == rsView || v == rsView.getEtReused()) {
			Intent intent = new Intent(this, ChooseEnterpriseActivity.class);
			intent.putExtra("search_type", WorkEnum.SearchEnum.S_NET_COMPANY.value());
			startActivity(intent);
		}
		else if (v.getId() == R.id.topbanner_button_string_right) {
			startToActivity(CoNewActivity.class);
		}
	}


}
