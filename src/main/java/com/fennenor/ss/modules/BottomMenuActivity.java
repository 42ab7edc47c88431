package com.fennenor.ss.modules;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.CoJoinData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.index.NewsActivity;
import com.fennenor.ss.modules.loginreg.LoginActivity;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.setting.SettingNewActivity;
import com.fennenor.ss.modules.wq.SyteVioActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 主界面：底部四个标签（消息、通讯录、工作、我），标签页是各自的 Activity。
 * 收到 BOTTOM_MSG_CHANGE 时按数据库重新统计未读数；收到 LOGIN_OUT_MSG（账号在其他设备登录）时回到登录页。
 */
public class BottomMenuActivity extends TabActivity implements View.OnClickListener {

	public static final int TAB_MSG = 0;
	public static final int TAB_CONTACT = 1;
	public static final int TAB_WORK = 2;
	public static final int TAB_SETTING = 3;

	private static final Class<?>[] TAB_CLASSES = new Class<?>[] { SyteVioActivity.class, MemberActivity.class,
			NewsActivity.class, SettingNewActivity.class };

	private static final int[] TAB_ICONS = new int[] { R.drawable.menu_sytevio, R.drawable.menu_contact,
			R.drawable.menu_work, R.drawable.menu_setting };

	private static BottomMenuActivity instance;

	private TabHost tabHost;
	private View[] tabViews = new View[TAB_CLASSES.length];

	public static BottomMenuActivity getInstance() {
		return instance;
	}

	private BroadcastReceiver bottomReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (GlobalConstants.BOTTOM_MSG_CHANGE.equals(intent.getAction())) {
				refreshCounts();
			} else if (GlobalConstants.LOGIN_OUT_MSG.equals(intent.getAction())) {
				loginOut();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main_tabs);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		initTabs();

		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConstants.BOTTOM_MSG_CHANGE);
		filter.addAction(GlobalConstants.LOGIN_OUT_MSG);
		registerReceiver(bottomReceiver, filter);

		// 组织和通讯录：第一次进入时全量下载，否则只刷新组织列表
		if (!ContactUtil.getFullContacts(this)) {
			ContactUtil.getCosFromNt(this);
		}
		// 取回离线期间的推送
		XUtil.getMsgUnArrived(null);

		selectTab(TAB_MSG);
	}

	private void initTabs() {
		String[] names = getResources().getStringArray(R.array.bottom_menu_items);
		LinearLayout llBottom = (LinearLayout) findViewById(R.id.llBottom);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_CLASSES.length; i++) {
			View tabView = inflater.inflate(R.layout.view_bottom_tab_small, llBottom, false);
			RadioButton rbIcon = (RadioButton) tabView.findViewById(R.id.bottom_tab_view_rb_icon);
			rbIcon.setText(names[i]);
			rbIcon.setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[i], 0, 0);
			rbIcon.setTag(i);
			rbIcon.setOnClickListener(this);
			tabView.setTag(i);
			tabView.setOnClickListener(this);
			llBottom.addView(tabView);
			tabViews[i] = tabView;

			Intent intent = new Intent(this, TAB_CLASSES[i]);
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(names[i]).setContent(intent));
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Integer) {
			selectTab((Integer) tag);
		}
	}

	/**
	 * 切换到第 index 个标签。
	 */
	public void selectTab(int index) {
		tabHost.setCurrentTab(index);
		for (int i = 0; i < tabViews.length; i++) {
			RadioButton rbIcon = (RadioButton) tabViews[i].findViewById(R.id.bottom_tab_view_rb_icon);
			rbIcon.setChecked(i == index);
		}
	}

	public int getCurrentTab() {
		return tabHost.getCurrentTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refreshCounts();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(bottomReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 按本地数据库重新统计各标签的未读：消息为会话列表各行的未读数之和，通讯录为当前组织未读的加入申请，
	 * 工作为新活动的红点。
	 */
	public void refreshCounts() {
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		if (dbUtil == null || SytevioApplication.getInstance().getLoginUser() == null) {
			for (int i = 0; i < tabViews.length; i++) {
				showCount(i, 0);
				showDot(i, false);
			}
			return;
		}
		showCount(TAB_MSG, countMsgUnread(dbUtil));
		showCount(TAB_CONTACT, countJoinUnread(dbUtil));
		showDot(TAB_WORK, WPf.getInstance().get("key_red_dot_activity", Boolean.class, false));
	}

	/**
	 * 会话列表（status = 1 and level = 1）每行的未读数之和：单聊数未读消息，其余按业务类型统计。
	 */
	private int countMsgUnread(SytevioDbUtil dbUtil) {
		List<TalkListData> talkLists = dbUtil.findAllByWhere(TalkListData.class, "status = 1 and level = 1");
		if (StrUtil.listIsNull(talkLists)) {
			return 0;
		}
		List<MsgData> unreadMsgs = null;
		int count = 0;
		for (TalkListData data : talkLists) {
			if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.TALK.value()) {
				if (unreadMsgs == null) {
					unreadMsgs = dbUtil.findAllByWhere(MsgData.class, "readed = 1");
				}
				if (unreadMsgs != null) {
					for (MsgData msg : unreadMsgs) {
						if (data.getBusiness_id() != null && data.getBusiness_id().equals(msg.getFriend_id())) {
							count++;
						}
					}
				}
			} else {
				count += BaseUtils.msgListUnReadCount(data.getBusiness_type(), data.getBusiness_id());
			}
		}
		return count;
	}

	/**
	 * 当前组织未读的加入申请数。
	 */
	private int countJoinUnread(SytevioDbUtil dbUtil) {
		String coId = SytevioApplication.getgMCoId();
		if (StrUtil.isEmptyOrNull(coId)) {
			return 0;
		}
		List<CoJoinData> joins = dbUtil.findAllByWhere(CoJoinData.class, "readed = 1");
		int count = 0;
		if (joins != null) {
			for (CoJoinData join : joins) {
				if (coId.equals(String.valueOf(join.getCoId()))) {
					count++;
				}
			}
		}
		return count;
	}

	private void showCount(int index, int count) {
		View tabView = tabViews[index];
		TextView tvCount = (TextView) tabView.findViewById(R.id.bottom_tab_view_tv_count);
		TextView tvBigCount = (TextView) tabView.findViewById(R.id.bottom_tab_view_tv_big_count);
		if (count <= 0) {
			tvCount.setVisibility(View.GONE);
			tvBigCount.setVisibility(View.GONE);
		} else if (count <= 99) {
			tvCount.setText(String.valueOf(count));
			tvCount.setVisibility(View.VISIBLE);
			tvBigCount.setVisibility(View.GONE);
		} else {
			tvBigCount.setText("99+");
			tvBigCount.setVisibility(View.VISIBLE);
			tvCount.setVisibility(View.GONE);
		}
	}

	private void showDot(int index, boolean show) {
		View tvShow = tabViews[index].findViewById(R.id.bottom_tab_view_tv_show);
		tvShow.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 账号在其他设备登录（MsgReceiver 已清空会话）：关闭各页面，回到登录页。
	 */
	private void loginOut() {
		L.toastLong("您的账号已在其他设备登录，请重新登录！");
		EventBus.getDefault().post(new RefreshEvent(EnumDataTwo.RefreshEnum.LOGIN_OTH_DEVICE.getValue()));
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("canBack", false);
		startActivity(intent);
		finish();
	}
}
