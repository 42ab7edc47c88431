/*
 * Hosts three fragments in a ViewPager: ChamberActFt on page 0, ActivitysFt on page 1 and NewsFt
 * on page 2. It keeps the tab row, the title search button and a shared ScrollableLayout in step
 * with the visible page. Tab clicks change the page, and each page change restyles the tabs and
 * tells the scroll layout which fragment's view to track. The chamber page's city comes either
 * from a stored preference on resume or from the city picker's result. Both routes end in
 * onChamberActLocationChanged, which stores the id, shortens the label and reloads that fragment.
 * An EventBus subscription, registered in onCreate and removed in onDestroy, updates the activity
 * red dot.
 */
package com.fennenor.ss.modules.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.picture.NoScrollViewPager;
import com.fennenor.ss.component.view.scrollablelayout.ScrollableHelper;
import com.fennenor.ss.component.view.scrollablelayout.ScrollableLayout;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.db.CityData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.modules.setting.modify.ModifyProvinceActivity;
import com.fennenor.ss.modules.wq.assist.SyteVioSearchActivity;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.db.DaoConfig;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class NewsActivity extends SharedTitleActivity implements View.OnClickListener {

	private NewsActivity ctx;
	private ImageView ivNews, ivActivity, ivChamberAct;
	private TextView tvNews, tvActivity, tvChamberAct;
	private TextView tvNewActivity;
	/**
	 * NewsFt shows this notice after a successful pull refresh and hides it again.
	 */
	public TextView tvNewMsg;
	private TextView tvLine1, tvLine2, tvLine3;
	private NoScrollViewPager mViewPager;

	/**
	 * Each page change and instantiateItem point this layout's helper at the fragment on the
	 * visible page.
	 */
	public ScrollableLayout mScrollLayout;
	/**
	 * getItem hands out these instances, and instantiateItem replaces them with whatever the
	 * FragmentManager returns for each position.
	 */
	private NewsFt newsFt = new NewsFt();
	private ActivitysFt activitysFt = new ActivitysFt();
	private ChamberActFt chamberActFt = new ChamberActFt();
	/** 各页签标题 */
	private String[] title = { "商会动态", "社群活动", "精品推荐" };
	/** 选中和为选中时的icon */
	private Integer[] resId = {
			R.drawable.icon_shouyetoutiao,
			R.drawable.icon_shouyetoutiao_x,
			R.drawable.icon_shouyehuodong,
			R.drawable.icon_shouyehuodong_x,
			R.drawable.icon_shouyehuodong,
			R.drawable.icon_shouyehuodong_x};
	/** 首页商会活动所选取的中国城市ID */
	public static final int CITY_ID_CHINA = 0;
	/** 首页商会活动所选取的城市ID */
	// 默认0表示全国，不设置具体城市
	private int chamberActCityId = CITY_ID_CHINA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with unregister in onDestroy; onEvent below is the subscriber method.
		EventBus.getDefault().register(this);

		setContentView(R.layout.ac_index);
		setbReceivePushNotification(true);
		ctx = this;
		// Shows the search icon in the shared title; onClick matches it by reference and opens
		// search.
		ViewUtils.showView(sharedTitleView.getIvSer());
		ViewUtils.bindClickListenerOnViews(this, sharedTitleView.getIvSer());

		mViewPager = (NoScrollViewPager) findViewById(R.id.vp);

		// instantiateItem reads mScrollLayout, so pages must not be created before it is assigned
		// by the findViewById further down.
		mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));

		ivNews = (ImageView) findViewById(R.id.ivNews);
		tvNews = (TextView) findViewById(R.id.tvNews);
		tvLine1 = (TextView) findViewById(R.id.tvLine1);
		tvLine2 = (TextView) findViewById(R.id.tvLine2);
		ivActivity = (ImageView) findViewById(R.id.ivActivity);
		tvActivity = (TextView) findViewById(R.id.tvActivity);
		tvNewActivity = (TextView) findViewById(R.id.tvNewActivity);
		tvNewMsg = (TextView) findViewById(R.id.tvNewMsg);
		ivChamberAct = (ImageView) findViewById(R.id.ivChamberAct);
		tvChamberAct = (TextView) findViewById(R.id.tvChamberAct);
		tvLine3 = (TextView) findViewById(R.id.tvLine3);

		ViewUtils.bindClickListenerOnViews(this, this, R.id.llNews,
				R.id.llActivity, R.id.llChamberAct, R.id.llChamberActLocation);

		// The three tab icons stay hidden, though doPagerSelected still swaps their images.
		ViewUtils.hideViews(new View[] { ivActivity, ivChamberAct, ivNews });

		mScrollLayout = (ScrollableLayout) findViewById(R.id.mScrollView);
		// doPagerSelected only runs on page changes, so until the first change the scroll layout
		// follows chamberActFt, the fragment on page 0.
		mScrollLayout.getHelper().setCurrentScrollableContainer(chamberActFt);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				doPagerSelected(position);
			}
		});

		activityNew();
	}

	/**
	 * The chosen tab's label turns newui_blue and the others turn black. The chosen icon uses an
	 * odd index of resId (1 for news, 3 for chamber, 5 for activity) and the others use even ones.
	 * Page 2 shows tvLine1, page 0 shows tvLine2 and page 1 shows tvLine3. The city selector is
	 * shown only on page 0, and positions outside 0 to 2 change nothing.
	 */
	private void doPagerSelected(int position) {
		if (position == 2) {
			mScrollLayout.getHelper()
					.setCurrentScrollableContainer(newsFt);

			ivNews.setImageResource(resId[1]);
			ivChamberAct.setImageResource(resId[2]);
			ivActivity.setImageResource(resId[4]);

			tvNews.setTextColor(getResources().getColor(R.color.newui_blue));
			tvActivity.setTextColor(getResources().getColor(R.color.black));
			tvChamberAct.setTextColor(getResources().getColor(R.color.black));
			tvLine1.setVisibility(View.VISIBLE);
			tvLine2.setVisibility(View.GONE);
			tvLine3.setVisibility(View.GONE);

			ViewUtils.hideViews(this, R.id.llChamberActLocation);
		} else if (position == 0) {
			mScrollLayout.getHelper().setCurrentScrollableContainer(
					chamberActFt);

			ivNews.setImageResource(resId[0]);
			ivChamberAct.setImageResource(resId[3]);
			ivActivity.setImageResource(resId[4]);

			tvNews.setTextColor(getResources().getColor(R.color.black));
			tvActivity.setTextColor(getResources().getColor(R.color.black));
			tvChamberAct.setTextColor(getResources().getColor(R.color.newui_blue));
			tvLine1.setVisibility(View.GONE);
			tvLine2.setVisibility(View.VISIBLE);
			tvLine3.setVisibility(View.GONE);

			ViewUtils.showViews(this, R.id.llChamberActLocation);
		} else if (position == 1) {
			mScrollLayout.getHelper().setCurrentScrollableContainer(
					activitysFt);

			ivNews.setImageResource(resId[0]);
			ivChamberAct.setImageResource(resId[2]);
			ivActivity.setImageResource(resId[5]);

			tvNews.setTextColor(getResources().getColor(R.color.black));
			tvChamberAct.setTextColor(getResources().getColor(R.color.black));
			tvActivity.setTextColor(getResources().getColor(R.color.newui_blue));

			// Opening the activity page clears the red-dot flag first, so activityNew then reads
			// false and hides the badge.
			WPf.getInstance().put("key_red_dot_activity", false);
			activityNew();
			tvLine1.setVisibility(View.GONE);
			tvLine2.setVisibility(View.GONE);
			tvLine3.setVisibility(View.VISIBLE);

			ViewUtils.hideViews(this, R.id.llChamberActLocation);
		}
	}

	/**
	 * Syncs the chamber page with the stored city id. The field takes the stored value in every
	 * case, but the label and fragment change only when that id differs from the previous one and
	 * a CityData row exists for it. For example, previous 0 and stored 12 with a row for 12 calls
	 * onChamberActLocationChanged; with no row, the field becomes 12 and nothing reloads.
	 */
	private void initChamberActCity() {
		int oriCityId = chamberActCityId;
		chamberActCityId = WPf.getInstance().get("chamber_act_city_id", Integer.class);
		if (chamberActCityId == 0)
			chamberActCityId = 0;

		// 当前地区
		CityData cityData = findCityById(chamberActCityId);
		if (cityData != null) {
			if (oriCityId != chamberActCityId) {
				onChamberActLocationChanged(cityData.getCity_name(), chamberActCityId);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on each resume, so a stored city id that changed since the last check is applied
		// here.
		initChamberActCity();
	}

	@Override
	public void receivePushNotifi(PushData pushNotifiData) {
		super.receivePushNotifi(pushNotifiData);

		XUtil.refreshBottom(ctx);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the checks below then route by view.
		super.onClick(v);
		if (v == sharedTitleView.getIvSer())
			goToSearch();
		else if (v.getId() == R.id.llNews) {
			// Tapping the news tab while already on it also scrolls the list to the top.
			if (mViewPager.getCurrentItem() == 2) {
				newsFt.scrollToTop();
			}
			mViewPager.setCurrentItem(2);
		} else if (v.getId() == R.id.llActivity)
			mViewPager.setCurrentItem(1);
		else if (v.getId() == R.id.llChamberAct)
			mViewPager.setCurrentItem(0);
		else if (v.getId() == R.id.llChamberActLocation) // 地址选择
			changeChamberActLocation();
	}

	/** 地址编辑 */
	private void changeChamberActLocation() {
		// The picker gets a title and a flag asking it to offer a nationwide choice; its result
		// returns to onActivityResult under request code 105, the same code checked there.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", "选择城市");
		// 选中需要全国选项
		map.put("is_need_select_country", "true");
		startToActivityForResult(ModifyProvinceActivity.class, map, 105);
	}

	/**
	 * Builds a DaoConfig for GlobalConstants.TALK_DB_NAME on every call and looks up the CityData
	 * row whose city_id equals cityId; it returns null when no db util is created.
	 */
	private CityData findCityById(int cityId) {
		DaoConfig config = new DaoConfig();
		config.setContext(this);
		config.setDbName(GlobalConstants.TALK_DB_NAME);
		SytevioDbUtil db = SytevioDbUtil.create(config);
		if (db != null)
			return db.findByWhere(CityData.class, "city_id=" + cityId);
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or a missing intent leaves the city unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 105:
					String cityName = data.getStringExtra("addressname");
					// 默认0表示全国
					int cityId = data.getIntExtra("cid", 0);
					onChamberActLocationChanged(cityName, cityId);
					break;
			}
		}
	}

	/** 商会活动选择的地区变化 */
	// cityId为0表示全国
	private void onChamberActLocationChanged(String cityName, int cityId) {
		// 选择的城市是围绕商会活动的选择的地区来的
		saveChamberActLocation(cityId);

		// 截取市几个字
		String str = cityName.replaceAll("(\\w+省)|市|(\\w+自治区)|(\\w+特别行政区)", "");
		// The regex above removes every 市 along with the listed suffix patterns, so 杭州市 is shown
		// as 杭州. The field takes cityId even when it is negative and saveChamberActLocation
		// declines to store it.
		chamberActCityId = cityId;
		ViewUtils.setTextView(this, R.id.tvChamberActLocation, str);

		chamberActFt.setCityId(cityId);
		// reloadContent is called only while the fragment is added; otherwise only the id is
		// handed to it.
		if (chamberActFt.isAdded()) {
			chamberActFt.reloadContent();
		}
	}

	private void saveChamberActLocation(int cityId) {
		// Negative ids leave the stored preference at its previous value; 0 for nationwide is
		// stored.
		if (cityId >= 0)
			WPf.getInstance().put("chamber_act_city_id", cityId);
	}

	private void goToSearch() {
		Intent intent = new Intent(ctx, SyteVioSearchActivity.class);
		// Tells the search screen to search everything, as from the home page.
		intent.putExtra("search_type", WorkEnum.SearchEnum.S_ALL_ON_HOME.value());
		startActivity(intent);
	}

	private void activityNew() {
		// The flag defaults to false, so the badge stays hidden until something stores true.
		boolean bRedDot = WPf.getInstance().get("key_red_dot_activity", Boolean.class, false);
		if (bRedDot) {
			tvNewActivity.setVisibility(View.VISIBLE);
		} else {
			tvNewActivity.setVisibility(View.GONE);
		}
	}

	/**
	 * EventBus calls this, by its onEvent name, for each posted RefreshEvent. REFRESH_ACTIVITY
	 * rereads the red-dot flag, and every other type is passed to logoutEvent.
	 */
	public void onEvent(RefreshEvent evt) {
		int type = evt.type;
		if (type == EnumDataTwo.RefreshEnum.REFRESH_ACTIVITY.getValue()) {
			activityNew();
		} else {
			logoutEvent(evt);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * FragmentViewPagerAdapter
	 */
	public class MyPageAdapter extends FragmentPagerAdapter {
		/**
		 * Returns the field instances, and instantiateItem points the fields at the fragments
		 * actually shown. Positions outside 0 to 2 return null. The count comes
		 * from title, which has 3 entries.
		 */
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = chamberActFt;
				break;
			case 1:
				fragment = activitysFt;
				break;
			case 2:
				fragment = newsFt;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return a fragment the FragmentManager already holds for this position, for
			// example after the activity is recreated, instead of calling getItem, so the fields
			// are pointed at what it returns.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				chamberActFt = (ChamberActFt) item;
				break;
			case 1:
				activitysFt = (ActivitysFt) item;
				break;
			case 2:
				newsFt = (NewsFt) item;
				break;
			default:
				break;
			}
			// When the page being created is the current one, the scroll layout is pointed at it,
			// which covers the first display before any page change fires.
			if (position == mViewPager.getCurrentItem()) {
				mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) item);
			}
			return item;
		}

		@Override
		public int getCount() {
			return title.length;
		}
	}
}
