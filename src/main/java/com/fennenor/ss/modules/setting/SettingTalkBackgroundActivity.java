/*
 * Shows a grid of built-in chat backgrounds and saves the one the user taps. If a friend_id extra
 * is present, the choice goes into that friend's TalkBgData database row. Otherwise it goes into
 * the global "talk_background" preference. The adapter's setChecked override reads the same
 * storage to mark the current choice. After saving, the activity finishes itself and any live
 * SettingTalkBgActivity, DiscussDetailActivity and TalkDetailActivity held by their static
 * getInstance().
 */
package com.fennenor.ss.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.base.TalkBgData;
import com.fennenor.ss.modules.setting.assist.TalkBackgroundAdapter;
import com.fennenor.ss.modules.work.discuss.DiscussDetailActivity;
import com.fennenor.ss.modules.wq.talk.TalkDetailActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingTalkBackgroundActivity extends SharedDetailTitleActivity implements AdapterView.OnItemClickListener{

	/**
	 * Holds this activity so the anonymous adapter subclass below gets it as its Context.
	 */
	SharedTitleActivity ctx; 
	private GridView gridViewTalkBackground;
	private TalkBackgroundAdapter adapterTalkBackground;
    private String friendId;
    /**
     * Loaded as a side effect of setChecked while the grid is drawn, then reused by onItemClick;
     * stays null in global mode or when the friend has no row yet.
     */
    private TalkBgData talkBgData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_talk_background);
		ctx = this;
		initView();
		initData();
	}

	private void initView() {
		sharedTitleView.initTopBanner("选择背景图");
		gridViewTalkBackground = (GridView) findViewById(R.id.gridview_talk_background);
	}

	private void initData() {
		// getExtras() must not be null here; a missing or null friend_id puts the screen into
		// global-preference mode.
		friendId = getIntent().getExtras().getString("friend_id");
		adapterTalkBackground = new TalkBackgroundAdapter(ctx) {
			
			@Override
			public void setChecked(TalkBackgroundViewHolder holder, String data) {
				String imgPath = "";
				if (StrUtil.notEmptyOrNull(friendId)) {
					// Doubling single quotes keeps the id inside the SQL string literal, e.g. a'b
					// becomes friendId='a''b'.
					talkBgData = getDbUtil().findByWhere(TalkBgData.class, "friendId='" + friendId.replace("'", "''") + "'");
					// Only a drawable-type row counts, so a friend using an album image gets no
					// cell marked.
					if (talkBgData != null && talkBgData.getImgType().intValue() == EnumData.TalkBgImgType.DRAWABLE.value().intValue()) {
						imgPath = talkBgData.getImgPath();
					}
				} else {
					imgPath = WPf.getInstance().get("talk_background", String.class);
				}
				// data comes from the list and is checked non-null by the caller; imgPath may be
				// null from the preference, and equals then returns false.
				if (data.equals(imgPath)) {
					holder.llSelected.setVisibility(View.VISIBLE);
				} else {
					holder.llSelected.setVisibility(View.GONE);
				}
			}
		};
		gridViewTalkBackground.setAdapter(adapterTalkBackground);
		gridViewTalkBackground.setOnItemClickListener(this);
		// Order matters: the adapter picks thumbnails by position, so index 0, 1 and 2 must stay
		// paired with these names.
		List<String> bitmaps = new ArrayList<String>();
		bitmaps.add("chat_bg_default");
		bitmaps.add("chat_bg_01");
		bitmaps.add("chat_bg_02");
		
		adapterTalkBackground.setDatas(bitmaps);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the resource name itself, e.g. position 1 gives "chat_bg_01", which is what
		// gets stored.
		String imgPath = (String) adapterTalkBackground.getItem(position);
		if (StrUtil.notEmptyOrNull(friendId)) {
			// 保存背景
			if (talkBgData != null) {
				// Reuses the row found by setChecked; only when none was found is a new one built
				// with the current member id from getMid().
				talkBgData.setImgPath(imgPath);
				talkBgData.setImgType(EnumData.TalkBgImgType.DRAWABLE.value());
			} else {
				talkBgData = new TalkBgData(EnumData.TalkBgImgType.DRAWABLE.value(), getMid(), friendId, imgPath);
			}
			getDbUtil().save(talkBgData);
		} else {
			WPf.getInstance().put("talk_background", imgPath);
		}
		adapterTalkBackground.notifyDataSetChanged();
		finish();

		// Each screen is finished only if its static instance is set; a null instance is skipped.
		if (SettingTalkBgActivity.getInstance() != null) {
			SettingTalkBgActivity.getInstance().finish();
		}

		if (DiscussDetailActivity.getInstance() != null) {
			DiscussDetailActivity.getInstance().finish();
		}

		if (TalkDetailActivity.getInstance() != null) {
			TalkDetailActivity.getInstance().finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports page visibility to the analytics library; paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
    }
	
}
