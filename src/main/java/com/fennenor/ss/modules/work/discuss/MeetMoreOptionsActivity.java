/*
 * Edits the extra options of a meeting (linked discussion groups, location and head count) on a
 * DiscussMeetParams object passed in under KEY_MEET_MORE_OPTIONS, and returns the possibly changed
 * object under the same key. The object lives in the params field. The people-count watcher writes
 * to it directly, while the results of the linked-group and location pickers are merged in by
 * onActivityResult before updateViewContent redraws the rows. The result is set in onBackPressed,
 * so leaving through the title's back button or through the system back key both return the
 * params.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.net.work.discuss.DictTypeData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.params.DiscussMeetParams;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议“更多选项”界面
 */
public class MeetMoreOptionsActivity extends SharedDetailTitleActivity {
	/**
	 * 会议更多选项
	 */
	public static final String			KEY_MEET_MORE_OPTIONS	= "key_meet_more_options";
	/**
	 * 开会更多选项中，关联的当前讨论组。
	 */
	public static final String			KEY_CURRENT_DID			= "key_current_did";
	/**
	 * Request code for DiscussSelectActivity; location results arrive under request code 119
	 * instead.
	 */
	public static final int				REQ_CODE_SELECT_LINKED_DISCUSS	= 0x159;		// 选择关联聊天组

	private TextView tvLinkedDiscuss, tvPosition;
	private EditText etPeople;
	private FastAdapter<DictTypeData>	mAdapter;
	private GridView					mGridView;
	private List<DictTypeData>			meetTypeList		= new ArrayList<DictTypeData>();

	private DiscussMeetParams	params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_meet_more_options);
		sharedTitleView.initTopBanner("更多");
		initData();
		// initData has already called finish when the extra was missing; returning here keeps
		// initView from using a null params.
		if (params == null) {
			return;
		}
		initView();
	}

	private void initData() {
		params = (DiscussMeetParams) getIntent().getExtras().getSerializable(
				KEY_MEET_MORE_OPTIONS);
		if (params == null) {
			L.toastShort("参数错误");
			finish();
		}
	}

	private void initView() {

		tvLinkedDiscuss = (TextView) findViewById(R.id.tv_meet_more_option_linked_discuss);
		tvPosition = (TextView) findViewById(R.id.tv_meet_more_option_position);
		etPeople = (EditText) findViewById(R.id.et_meet_more_option_people_count);

		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.tablerow_meet_more_option_position,
				R.id.tablerow_meet_more_option_linked_group);

		etPeople.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				// Empty text is skipped, so clearing the field leaves the previous count in
				// params. The watcher reads the params field on each change, so it writes to
				// whichever object the linked-group result last stored there.
				if (StrUtil.notEmptyOrNull(str)) {
					int num = Integer.parseInt(str);
					params.setPeopleCnt(num);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		updateViewContent();
	}

	private void updateViewContent() {

		List<DiscussData> linkedDiscussList = params.getLinkedDiscussList();
		// A null linked list shows "1个" instead of a count.
		String linkedDiscussListSizeText = "1个";
		if (linkedDiscussList != null) {
			int size = linkedDiscussList.size();
			linkedDiscussListSizeText = size +"个";
		}
		tvLinkedDiscuss.setText(linkedDiscussListSizeText);

		// The position is shown as the address followed by the address name, and only when both
		// are non-empty; otherwise the previous text stays.
		if (StrUtil.notEmptyOrNull(params.getAddr())
				&& StrUtil.notEmptyOrNull(params.getAdName())) {

			String locateShow = params.getAddr() + params.getAdName();

			tvPosition.setText(locateShow);
		}

		int num = params.getPeopleCnt();
		// A count of 0 shows an empty field. The resulting setText fires the watcher with empty
		// text, which it skips, so params keeps 0.
		String peopleShow = (num == 0 ? "" : num) + "";
		etPeople.setText(peopleShow);
	}

	@Override
	protected void onClickDo(View v) {

		if (v == sharedTitleView.getButtonLeft()) {
			onBackPressed();

		} else {
			switch (v.getId()) {
			case R.id.tablerow_meet_more_option_position:
				chooseMeetPositon();
				break;
			case R.id.tablerow_meet_more_option_linked_group:
				chooseLinkedDiscuss();
				break;
			default:
				break;
			}
		}

	}

	private void chooseLinkedDiscuss() {
		Intent intent = new Intent(this, DiscussSelectActivity.class);
		// The picker receives the whole params object; its result is read back under
		// KEY_MEET_MORE_OPTIONS in onLinkedDiscussChoosed.
		intent.putExtra("key_selected_discusses_params", params);
		startActivityForResult(intent, REQ_CODE_SELECT_LINKED_DISCUSS);
	}

	private void chooseMeetPositon() {
		SelectMediaUtils.addLoc(this);
	}


	@Override
	public void onBackPressed() {
		// setResult has to run before super.onBackPressed finishes the activity, or the caller
		// would not receive params.
		backDo();
		super.onBackPressed();
	}

	private void backDo() {
		Intent intent = new Intent();
		if (null != params) {
			intent.putExtra(KEY_MEET_MORE_OPTIONS, params);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, and results without data, leave params untouched.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case REQ_CODE_SELECT_LINKED_DISCUSS:
				onLinkedDiscussChoosed(data);
				break;
			case 119: // 选择位置
				onLocationChoosed(data);
				break;
			default:
				break;
			}
		}

	}

	private void onLinkedDiscussChoosed(Intent data) {
		Serializable sdata = data.getSerializableExtra(MeetMoreOptionsActivity.KEY_MEET_MORE_OPTIONS);
		if(sdata != null){
			// A returned object replaces params outright instead of being merged. Without one, the
			// view is still refreshed from the current params.
			this.params = (DiscussMeetParams) sdata;
		}
		updateViewContent();
	}

	private void onLocationChoosed(Intent data) {
		MyLocData locData = (MyLocData) data.getExtras().getSerializable(
				"key_loc_data");
		if (locData != null) {
			// All nine location values are copied from the picked location; a missing location
			// leaves both params and the display unchanged.
			params.setLocateData(locData.getAddrStr(), locData.getProvinc(),
					locData.getCity(), locData.getDistrict(),
					locData.getStreet(), locData.getStrNum(),
					locData.getLatitude(), locData.getLongitude(),
					locData.getAddrName());
			updateViewContent();
		}
	}

}
