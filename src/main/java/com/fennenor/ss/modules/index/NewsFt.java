/*
 * Shows the news headline list on one NewsActivity page, with a banner as the list header. Rows
 * stored in the local database are shown first, then page 1 is requested from the server. Pull
 * refresh resets to page 1, load-more asks for the next page, and each successful reply saves the
 * whole list back to the database. A returned page of exactly 15 rows turns load-more on. The list
 * view is handed to the activity's ScrollableLayout through getScrollableView, and this class also
 * drives the activity's title progress bar and tvNewMsg notice.
 */
package com.fennenor.ss.modules.index;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.scrollablelayout.ScrollableHelper;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.fennenor.ss.modules.assist.adapterhelper.BaseAdapterHelper;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.fennenor.ss.modules.assist.ft.BaseIndexListFragment;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.index.banner.BannerView;
import com.fennenor.ss.modules.index.data.ReadData;
import com.fennenor.ss.modules.index.data.ToutiaoData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.bitmap.BitmapUtil;
import com.sytevio.utils.bitmap.LoadErrData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsFt extends BaseIndexListFragment implements
		ScrollableHelper.ScrollableContainer, BannerView.BannerLoadListener {

	/**
	 * Set in initCustomView; the cast requires the host to be NewsActivity, whose tvNewMsg and
	 * title view are used below.
	 */
	private NewsActivity ctx;
	/**
	 * A 1-based server page. onLoadMore raises it before a request, and a failed request lowers it
	 * again so the next attempt asks for the same page.
	 */
	private int pageIndex = 1;
	private List<ToutiaoData> items;
	private FastAdapter<ToutiaoData> adapter;
	private BannerView mBannerView;
	/**
	 * True only for the first load: onPullMore and onLoadMore clear it so the title progress bar
	 * stays hidden, and getData sets it back after reading it.
	 */
	private boolean bTopProgress = true;
	/**
	 * Set by onPullMore so that a successful refresh shows the activity's tvNewMsg; cleared once
	 * that notice has been shown.
	 */
	private boolean bOnPullMore = false;

	@Override
	public void initCustomView() {
		ctx = (NewsActivity) getActivity();

		adapter = new FastAdapter<ToutiaoData>(ctx, R.layout.cell_toutiao) {
			@Override
			public void bindingData(BaseAdapterHelper helper,
					final ToutiaoData item) {
				if (item == null)
					return;
				TextView tvTitle = (TextView) helper.getView(R.id.tvTitle);
				TextView tvTime = (TextView) helper.getView(R.id.tvTime);
				ImageView ivImg = (ImageView) helper.getView(R.id.ivImg);

				if (StrUtil.notEmptyOrNull(item.getTitle())) {
					tvTitle.setVisibility(View.VISIBLE);
					tvTitle.setText(item.getTitle());
				} else {
					tvTitle.setVisibility(View.GONE);
				}

				// Headlines already opened are drawn grey and others black; the click handler
				// below adds the read mark.
				if (XUtil.isRead(item.getMsgId(), ReadData.BusType.TOUTIAO.value()))
					tvTitle.setTextColor(getResources().getColor(
							R.color.content_grey));
				else
					tvTitle.setTextColor(getResources().getColor(R.color.black));
				if (item.getGmtCreate() != null) {
					tvTime.setVisibility(View.VISIBLE);
					String source = item.getSite();
					String show = NewsFt.formatFriendlyForSS(new Date(
							item.getGmtCreate()));
					if (StrUtil.notEmptyOrNull(source)) {
						// When a site is present, it precedes the friendly time, separated by four
						// spaces.
						show = source + "    " + show;
					}
					tvTime.setText(show);
				} else {
					tvTime.setVisibility(View.GONE);
				}

				final IndexFileData imgFile = item.getFile();
				if (imgFile != null) {
					// Images are cached in memory and on disk and decoded with an integer sample
					// size; the banner background shows while loading and on failure.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.showImageOnLoading(R.drawable.bg_banner_background)
							.showImageOnFail(R.drawable.bg_banner_background)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.build();

					BitmapUtil bitmapUtil = ctx.getBitmapUtil();
					String imgFileUrl = imgFile.getUrl();
					SytevioDbUtil dbUtil = ctx.getDbUtil();
					// 单引号转义，避免拼接SQL出错
					String safeUrl = imgFileUrl == null ? null : imgFileUrl.replace("'", "''");
					// Before loading, any LoadErrData row for this URL whose mtime equals today's
					// start is deleted.
					LoadErrData loadErrData = dbUtil.findByWhere(LoadErrData.class, "localPath='" + safeUrl + "' and " + "mtime=" + TimeUtils.getDayStart());
					if (loadErrData != null)
						// 清除
						dbUtil.delete(loadErrData);
					bitmapUtil.load(ivImg, imgFileUrl, EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value(), options);
				} else {
					ivImg.setImageResource(R.drawable.bg_banner_background);
				}
			}
		};
		items = new ArrayList<ToutiaoData>();
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition is used rather than items.get, because the banner header
				// shifts list positions.
				ToutiaoData item = (ToutiaoData) parent
						.getItemAtPosition(position);
				if (item != null && StrUtil.notEmptyOrNull(item.getShareUrl())) {
					// 标记已读
					XUtil.addRead(item.getMsgId(), ReadData.BusType.TOUTIAO.value());
					// Refreshing the adapter at once greys the title before the web view opens.
					adapter.notifyDataSetChanged();
					Intent intent = new Intent(ctx, WebViewActivity.class);
					intent.putExtra("WebViewData", new WebViewData("头条详情",
							item.getShareUrl(), item.getIsAvoidLogin()));
					startActivity(intent);
				} else {
					L.toastShort("数据错误");
				}
			}
		});
		// Cached rows fill the list first; the page 1 reply then clears and replaces them.
		getDb();
		getData();
		initBanner();
	}

	private void initBanner() {
		mBannerView = new BannerView(ctx, this);
		mBannerView.init();
	}

	@Override
	public void onBannerLoaded() {
		// The parent check keeps the header from being added again when the banner reloads after a
		// pull refresh.
		if (mBannerView.getParent() == null) {
			int bannerHeight = (int) getResources().getDimension(
					R.dimen.index_banner_height);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, bannerHeight);
			mBannerView.setLayoutParams(layoutParams);
			listView.removeHeaderView(mBannerView);
			listView.addHeaderView(mBannerView);

			// Scrolls back so that the new header is visible.
			scrollToTop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mBannerView != null) {
			mBannerView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mBannerView != null) {
			mBannerView.onPause();
		}
	}

	private void getDb() {
		SytevioDbUtil dbUtil = ctx.getDbUtil();
		if (dbUtil != null) {
			// The 1=1 clause matches every stored row; the 0 and 100 arguments bound how many are
			// read.
			List<ToutiaoData> tmp = dbUtil.findAllByKeyWhere(ToutiaoData.class, "1=1", 0, 100);
			if (StrUtil.listNotNull(tmp))
				addItems(tmp, true);
		}
	}

	private void getData() {
		if (bTopProgress)
			ctx.sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
		// Reset after use, so only a call preceded by clearing this flag hides the progress bar.
		bTopProgress = true;

		ServiceParams params = new ServiceParams(
				EnumData.RequestType.TOP_LIST.order());
		params.put("page", String.valueOf(pageIndex));

		UserService.getDataFromServer(params, new ServiceRequester() {
			@Override
			public void onResult(ResultEx result) {
				loadComplete();
				ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
				if (result.isSuccess()) {
					List<ToutiaoData> tmpArr = JSON.parseArray(
							result.getList(), ToutiaoData.class);
					if (StrUtil.listNotNull(tmpArr)) {
						// A full page of 15 rows means more may follow. For example, page 2
						// returning 7 rows turns load-more off and appends those 7.
						if (tmpArr.size() == 15) {
							plListView.setmListLoadMore(true);
						} else {
							plListView.setmListLoadMore(false);
						}
						addItems(tmpArr, (pageIndex == 1) ? true : false);
					} else {
						plListView.setmListLoadMore(false);
					}

					// 保存到DB
					ctx.getDbUtil().saveAll(items);
					
					if (bOnPullMore) {
						bOnPullMore = false;
						ctx.tvNewMsg.setVisibility(View.VISIBLE);
					}
					// The notice is hidden 2000 ms after every successful reply, whether or not it
					// was shown.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ctx.tvNewMsg.setVisibility(View.GONE);
						}
					}, 2000);
				} else if (pageIndex > 1) {
					// Undoes the increment from onLoadMore so the same page is requested next
					// time; page 1 is never lowered.
					pageIndex--;
				}
			}

			@Override
			public void onError(Integer errCode) {
				super.onError(errCode);
				loadComplete();
				ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
				if (pageIndex > 1)
					pageIndex--;
			}
		});
	}

	/**
	 * Replaces the contents when isClearAll is true and appends otherwise; items is the list the
	 * adapter was given, so it is changed in place.
	 */
	private void addItems(List<ToutiaoData> data, boolean isClearAll) {
		if (isClearAll)
			items.clear();
		items.addAll(data);
		adapter.notifyDataSetChanged();
	}

	public void scrollToTop() {
		listView.smoothScrollToPosition(0);
	}

	@Override
	public boolean canAdd() {
		return false;
	}

	@Override
	public void onPullMore() {
		bTopProgress = false;
		// A refresh restarts at page 1, so the reply clears the list; the banner is reloaded as
		// well.
		pageIndex = 1;
		bOnPullMore = true;
		getData();

		mBannerView.init();
	}

	@Override
	public void onLoadMore() {
		bTopProgress = false;
		// Nothing is requested while the list is empty, so pageIndex stays where it is.
		if (StrUtil.listNotNull(items)) {
			pageIndex++;
			getData();
		}
	}

	@Override
	public View getScrollableView() {
		// The activity's ScrollableLayout tracks this list view while this page is visible.
		return listView;
	}

	/**
	 * Turns a past time into Chinese relative text, based on its age in ms. Over 86,400,000 gives
	 * a month-day date, over 3,600,000 gives whole hours, over 60,000 gives whole minutes, and
	 * anything else gives 刚刚. For example, 9,000,000 ms gives 2个小时前, exactly 3,600,000 gives
	 * 60分钟前, and a future time has a negative age and gives 刚刚.
	 */
	public static String formatFriendlyForSS(Date date) {
		if (date == null)
			return null;

		String friendlyTime;

		long diff = new Date().getTime() - date.getTime();
		long hourDiff = 0;
		long minuteDiff = 0;
		if (diff > (24 * 60 * 60 * 1000)) {
			friendlyTime = TimeUtils.getDateMDChineseFromLong(date.getTime());
		} else if (diff > (60 * 60 * 1000)) {
			hourDiff = diff / (60 * 60 * 1000);
			friendlyTime = hourDiff + "个小时前";
		} else if (diff > (60 * 1000)) {
			minuteDiff = diff / (60 * 1000);
			friendlyTime = minuteDiff + "分钟前";
		} else {
			friendlyTime = "刚刚";
		}

		return friendlyTime;
	}
}
