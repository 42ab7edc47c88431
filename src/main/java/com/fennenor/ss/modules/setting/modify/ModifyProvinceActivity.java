/*
 * Lists provinces from the local database sorted by province_i, opens ModifyCityActivity for the
 * tapped one with request code 105, and passes its result back to the caller. Rows with province_i
 * 0 are left out unless is_need_select_country is "true". The returned intent holds addressname,
 * pid, cid and, when present, adetail.
 */
package com.fennenor.ss.modules.setting.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.db.ProvinceData;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.modules.setting.assist.ProvinceListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.db.DaoConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyProvinceActivity extends SharedModifySettingActivity implements AdapterView.OnItemClickListener {

	private ListView lvAddress;
	private ProvinceListAdapter<ProvinceData> adapter;
	private String province;
	private ProvinceData currentProvince;
	/**
	 * Only the exact string "true" in the extra enables it.
	 */
	private boolean isNeedSelectCountry=false;//加是标识，是否支持选择国外城市
	private String wandDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_address);

		ViewUtils.hideView(sharedTitleView.getButtonStringRight());
		
		Intent intent=getIntent();
		String title = intent.getStringExtra("title");
		if (StrUtil.notEmptyOrNull(title)) {
			sharedTitleView.initTopBanner(title);
		}
		// Passed on to the city screen, where its presence turns on the detail address step.
		wandDetail = getIntent().getStringExtra("ccproject_detail_address");
		
		isNeedSelectCountry="true".equals(intent.getStringExtra("is_need_select_country"));
		
		initView();
		initData();
	}

	private void initView() {
		lvAddress = (ListView) findViewById(R.id.lv_address);
	}

	private void initData() {
		adapter = new ProvinceListAdapter<ProvinceData>(this);
		lvAddress.setAdapter(adapter);
		lvAddress.setOnItemClickListener(this);

		DaoConfig config = new DaoConfig();
		config.setContext(this);
		config.setDbName(GlobalConstants.TALK_DB_NAME);
		SytevioDbUtil db = SytevioDbUtil.create(config);
		if (db != null) {
			// An empty where clause drops the filter, so the province_i 0 row is listed too.
			String strWhere="province_i <> 0";
			if(isNeedSelectCountry){
				strWhere="";
			}
			
			List<ProvinceData> items = db.findAllByWhereOrderByAsc(ProvinceData.class, strWhere, "province_i");
			
			// On a null or empty result, XUtil.configWqDb is called and a toast asks the user to
			// retry; the list stays empty.
			if (StrUtil.listNotNull(items)) {
				adapter.setItems(items);
			} else {
				XUtil.configWqDb(ModifyProvinceActivity.this);
				L.toastShort("城市列表载入失败,请重试!");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// These entries go to startToActivityForResult for the city screen, which reads title, pid
		// and ccproject_detail_address in its onCreate.
		Map<String, String> map = new HashMap<String, String>();
		currentProvince = (ProvinceData) parent.getItemAtPosition(position);

		if (currentProvince != null) {
			province = currentProvince.getProvince_n();
			map.put("title", province);
			// The id goes as a string because ModifyCityActivity reads pid with getStringExtra.
			map.put("pid", currentProvince.getProvince_i() + "");
			//透传
			map.put("is_need_select_country", isNeedSelectCountry + "");
			if (StrUtil.notEmptyOrNull(wandDetail)) {
				map.put("ccproject_detail_address", wandDetail);
			}   
			startToActivityForResult(ModifyCityActivity.class, map, 105);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
				case 105:
					String name = data.getStringExtra("cname");
					// cid defaults to 0 when the city screen did not supply it.
					int cid = data.getIntExtra("cid", 0);
					String addressStr = data.getStringExtra("adetail");
					Intent newIntent = new Intent();
					// A city named like its province yields just the province; otherwise the two
					// are joined with a space, e.g. "P" and "C" give "P C".
					if (name.equals(province)) {
						newIntent.putExtra("addressname", province);
					} else {
						newIntent.putExtra("addressname", province + " " + name);
					}

					if (currentProvince != null) {
						String provinceId = currentProvince.getProvince_i() + "";
						if (provinceId != null) {
							newIntent.putExtra("pid", provinceId);
						}
					}
					// adetail is forwarded only when the city screen passed a non-empty detail
					// address.
					if (StrUtil.notEmptyOrNull(addressStr)) {
						newIntent.putExtra("adetail", addressStr);
					}
					newIntent.putExtra("cid", cid);
					setResult(RESULT_OK, newIntent);
					finish();
					break;

				default:
					break;
				}
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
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
