/*
 * Lists the cities of one province from the local database and returns the tapped city to the
 * caller. The pid extra selects rows by province_i, and title gives the province name for the
 * banner and the address prefix. Without a ccproject_detail_address extra, a tap returns cname and
 * cid at once. With it, the tap opens ModifyDetailAddressActivity with request code 303, and its
 * result is returned together with the city.
 */
package com.fennenor.ss.modules.setting.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.data.db.CityData;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.modules.setting.assist.ProvinceListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.db.DaoConfig;

import java.util.List;

public class ModifyCityActivity extends SharedModifySettingActivity implements AdapterView.OnItemClickListener {

	private ListView lvAddress;
	private String pId;
	private ProvinceListAdapter<CityData> adapter;
	private String province;
	/**
	 * Kept from the tap so onActivityResult can still return the city after the detail screen
	 * closes.
	 */
	private CityData clickedCityData;
	private String wandDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_address);

		pId = getIntent().getStringExtra("pid");
		// Hidden because a selection is made by tapping a row, not by a save button.
		ViewUtils.hideView(sharedTitleView.getButtonStringRight());

		province = getIntent().getStringExtra("title");
		wandDetail = getIntent().getStringExtra("ccproject_detail_address");
		if (StrUtil.notEmptyOrNull(province)) {
			sharedTitleView.initTopBanner(province);
		} else {
			sharedTitleView.initTopBanner("选择城市");
		}
		initView();
		initData();
	}

	private void initView() {
		lvAddress = (ListView) findViewById(R.id.lv_address);
	}

	private void initData() {
		adapter = new ProvinceListAdapter<CityData>(this);
		lvAddress.setAdapter(adapter);
		lvAddress.setOnItemClickListener(this);

		// With an empty pid no query runs, and the list stays empty.
		if (StrUtil.notEmptyOrNull(pId)) {
			DaoConfig config = new DaoConfig();
			config.setContext(this);
			config.setDbName(GlobalConstants.TALK_DB_NAME);
			SytevioDbUtil db = SytevioDbUtil.create(config);
			// If the database cannot be opened the list stays empty.
			if (db != null) {
				// 转义单引号，防止拼接进查询条件时出错
				List<CityData> items = db.findAllByWhereNoCo(CityData.class, "province_i ='" + pId.replace("'", "''") + "'");
				adapter.setItems(items);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedCityData = (CityData) parent.getItemAtPosition(position);

		// The ccproject_detail_address extra switches between returning at once and asking for a
		// detail address.
		if (StrUtil.isEmptyOrNull(wandDetail)) {
			if (clickedCityData != null) {
				Intent newIntent = new Intent();
				newIntent.putExtra("cname", clickedCityData.getCity_name());
				newIntent.putExtra("cid", clickedCityData.getCity_id());
				setResult(RESULT_OK, newIntent);
				finish();
			}
		} else {
			String addressStr;
			if (StrUtil.notEmptyOrNull(province)) {
				// Province and city are joined with no separator, e.g. "P" and "C" give "PC", and
				// this string is passed to the detail screen as its key.
				addressStr = province + clickedCityData.getCity_name();
			} else {
				addressStr = clickedCityData.getCity_name();
			}
			startToActivityForResult(ModifyDetailAddressActivity.class, addressStr, 303);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent, as when the child screen was left with back, is ignored and this
		// screen stays open.
		if (data != null) {
			switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
				case 303:
					Intent newIntent = new Intent();
					if (clickedCityData != null) {
						newIntent.putExtra("cname", clickedCityData.getCity_name());
						newIntent.putExtra("cid", clickedCityData.getCity_id());
					}
					String strDetail = data.getStringExtra("adetail");
					// adetail is forwarded only when the detail screen supplied it.
					if (strDetail != null) {
						newIntent.putExtra("adetail", strDetail);
					}
					setResult(RESULT_OK, newIntent);
					finish();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
