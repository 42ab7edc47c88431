/*
 * Lets the user pick one meeting type from a list supplied by the server and returns it to the
 * caller. The type passed in under KEY_MEET_TYPE, which may be absent, starts as the selection.
 * loadData fetches the list with type "2" and fills the grid. Each checkbox click replaces
 * meetType and redraws the grid, so only the box whose dictId matches stays checked. The title's
 * right button returns meetType under the same key with RESULT_OK.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.work.discuss.DictTypeData;
import com.fennenor.ss.modules.assist.adapterhelper.BaseAdapterHelper;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议类型选择
 */
public class MeetTypeSelectActivity extends SharedDetailTitleActivity {
	public static final String			KEY_MEET_TYPE	= "key_meet_type";
	private FastAdapter<DictTypeData>	mAdapter;
	private GridView					mGridView;
	private DictTypeData				meetType;
	private List<DictTypeData>			meetTypeList	= new ArrayList<DictTypeData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_meet_type_select);
		sharedTitleView.initTopBanner("类别", "确定");
		initData();
		initView();
	}

	private void initData() {
		meetType = (DictTypeData) getIntent().getExtras().getSerializable(
				KEY_MEET_TYPE);
		// The request starts before initView creates mAdapter, and its callback uses mAdapter, so
		// it relies on the response arriving after onCreate has finished.
		loadData();
	}

	private void initView() {
		mAdapter = new FastAdapter<DictTypeData>(this,
				R.layout.item_gv_meet_type) {

			@Override
			public void bindingData(BaseAdapterHelper helper,
					final DictTypeData item) {
				CheckBox ckbContent = (CheckBox) helper
						.findViewById(R.id.ckb_gv_meet_type_text);

				// Clears the listener left from the view's previous item before the checkbox text
				// and state are reset.
				ckbContent.setOnClickListener(null);

				ckbContent.setText(item.getDictName());

				// The selection is matched by dictId equality, not by object identity, so an
				// incoming meetType matches the corresponding entry in the freshly parsed list.
				boolean isChecked = meetType != null
						&& meetType.getDictId().equals(item.getDictId());
				ckbContent.setChecked(isChecked);

				ckbContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						meetType = item;
						// Redrawing rechecks every box from meetType and overrides the checkbox's
						// own toggle. Clicking the box that is already checked leaves it checked,
						// so the selection cannot be cleared here.
						mAdapter.notifyDataSetChanged();
					}
				});
			}

		};
		mAdapter.setItems(meetTypeList);
		mGridView = (GridView) findViewById(R.id.gv_meet_type);
		mGridView.setAdapter(mAdapter);
	}

	private void loadData() {
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.DATA_TYPE_LIST.order());
		params.put("type", "2");

		UserService.getDataFromServer(params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {
				if (!result.isSuccess()) {
					L.toastShort("服务器数据错误！");
				} else {
					List<DictTypeData> tmpArray = result
							.getDataArray(DictTypeData.class);
					if (StrUtil.listIsNull(tmpArray)) {
						L.toastShort("服务器数据错误！");
					} else {
						// Rows are appended to the existing list; this callback comes from the
						// single loadData call made in initData.
						meetTypeList.addAll(tmpArray);
						mAdapter.setItems(meetTypeList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	@Override
	protected void onClickDo(View v) {
		super.onClickDo(v);
		if (v == sharedTitleView.getButtonStringRight()) {
			confirmSelect();
		}
	}

	private void confirmSelect() {
		Intent intent = new Intent();
		// meetType can still be null when nothing was passed in or clicked, and it is returned as
		// it is.
		intent.putExtra(KEY_MEET_TYPE, meetType);
		setResult(RESULT_OK, intent);
		// setResult comes first so that the caller receives this result when onBackPressed closes
		// the screen.
		onBackPressed();
	}
}
