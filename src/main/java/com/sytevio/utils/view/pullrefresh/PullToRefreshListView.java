package com.sytevio.utils.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 可下拉刷新、滑到底部加载更多的 ListView。
 * <ul>
 * <li>ListView 的第一个 header 是刷新头（列表位置因此比数据下标大 1）；它里面还有可选的“顶部加载”条，
 * 见 setmListHeadView。</li>
 * <li>最后一项出现时：mListLoadMore（还有更多，默认 true）且没有正在加载时，显示底部“正在加载…”并回调
 * onLastItemVisible；加载中再滑到底部不会再次回调，直到 onLoadMoreComplete。没有更多时回调 onLastItemFast。</li>
 * <li>busy 模式（默认开）下，列表快速滑动时暂停图片加载，停下后恢复。</li>
 * </ul>
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public interface OnTopViewListener {
		void onRefresh(PullToRefreshListView refreshView);
	}

	private View mTopView;
	private View mFooterLoading;

	private boolean mListLoadMore;
	private boolean mLoadingMore;
	private boolean mLastItemVisible;

	private boolean mTopViewEnabled;
	private boolean mLoadingTop;
	private OnTopViewListener mOnTopViewListener;

	private boolean mBusyMode;
	private int mScrollState;

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private AbsListView.OnScrollListener mOnScrollListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListLoadMore = true;
		mBusyMode = true;
		mScrollState = SCROLL_STATE_IDLE;

		LinearLayout headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.addView(mHeaderLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTopView = LayoutInflater.from(context).inflate(R.layout.util_view_list_topview, headerContainer, false);
		mTopView.setVisibility(View.GONE);
		headerContainer.addView(mTopView);
		mRefreshableView.addHeaderView(headerContainer, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.util_view_loading_bottom, mRefreshableView, false);
		mFooterLoading = footer.findViewById(R.id.loading_view_bottom_layout);
		mRefreshableView.addFooterView(footer, null, false);

		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// The wrapper keeps the id from the layout.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = mRefreshableView;
		if (lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	/**
	 * 是否还有更多数据可加载
	 */
	public void setmListLoadMore(boolean bLoadMore) {
		mListLoadMore = bLoadMore;
	}

	public boolean ismListLoadMore() {
		return mListLoadMore;
	}

	public void setBusyMode(boolean bBusyMode) {
		mBusyMode = bBusyMode;
	}

	/**
	 * 加载更多结束：收起底部“正在加载…”，以后滑到底部可以再次加载
	 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mLastItemVisible = false;
		mFooterLoading.setVisibility(View.GONE);
	}

	/**
	 * 顶部加载结束：收起顶部加载条
	 */
	public void onLoadTopComplete() {
		mLoadingTop = false;
		mTopView.setVisibility(View.GONE);
	}

	/**
	 * 打开（或关闭）顶部加载：用户把列表滑到最顶端时显示加载条并回调 listener（如加载更早的聊天记录）
	 */
	public void setmListHeadView(boolean bShow, OnTopViewListener listener) {
		mTopViewEnabled = bShow;
		mOnTopViewListener = listener;
		if (!bShow) {
			onLoadTopComplete();
		}
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mBusyMode && ImageLoader.getInstance().isInited()) {
			if (scrollState == SCROLL_STATE_FLING) {
				ImageLoader.getInstance().pause();
			} else {
				ImageLoader.getInstance().resume();
			}
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		ListView lv = mRefreshableView;
		boolean bHasItems = totalItemCount > lv.getHeaderViewsCount() + lv.getFooterViewsCount();

		// The last data row is visible once the visible rows reach the footer.
		boolean lastVisible = bHasItems
				&& firstVisibleItem + visibleItemCount >= totalItemCount - lv.getFooterViewsCount();
		if (lastVisible && !mLastItemVisible) {
			onLastItemShown();
		}
		mLastItemVisible = lastVisible;

		// Top loading follows the user's own scrolling only, not the first layout.
		if (mTopViewEnabled && !mLoadingTop && bHasItems && firstVisibleItem == 0
				&& mScrollState != SCROLL_STATE_IDLE && mOnTopViewListener != null) {
			mLoadingTop = true;
			mTopView.setVisibility(View.VISIBLE);
			mOnTopViewListener.onRefresh(this);
		}

		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void onLastItemShown() {
		if (mOnLastItemVisibleListener == null) {
			return;
		}
		if (mListLoadMore) {
			if (!mLoadingMore) {
				mLoadingMore = true;
				mFooterLoading.setVisibility(View.VISIBLE);
				mOnLastItemVisibleListener.onLastItemVisible();
			}
		} else {
			mOnLastItemVisibleListener.onLastItemFast();
		}
	}
}
