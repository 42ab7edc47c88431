/*
 * onCreateView inflates the layout from getLayoutId and finds the PullToRefreshListView with id
 * plListView. It wires that view's refresh and last-item listeners to onPullMore and onLoadMore,
 * then calls initCustomView. Any layout returned by getLayoutId must contain a
 * PullToRefreshListView with the id plListView.
 */
package com.fennenor.ss.modules.assist.ft;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

/**
 * A fragment that is one pull-to-refresh list: pulling down calls onPullMore, reaching the end
 * of the list (while load-more is on) calls onLoadMore. A subclass either overrides onCreateView
 * (calling super first, which makes view, plListView and listView) or fills the list in
 * initCustomView. loadComplete ends both kinds of loading.
 */
public abstract class BaseListFragment extends BaseFt {

	protected PullToRefreshListView plListView;

	protected ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(getLayoutId(), container, false);
		plListView = (PullToRefreshListView) view.findViewById(R.id.plListView);
		// This is the ListView inside the pull-to-refresh view, which subclasses use directly.
		listView = plListView.getRefreshableView();
		plListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullMore();
			}
		});
		plListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				onLoadMore();
			}

			@Override
			public void onLastItemFast() {
			}
		});
		// This runs after both listeners are set, so a subclass may start loading here and its
		// callbacks will find the list ready.
		initCustomView();
		return view;
	}

	protected int getLayoutId() {
		return R.layout.fragment_base;
	}

	/**
	 * Called at the end of onCreateView, once the list exists.
	 */
	public void initCustomView() {
	}

	/**
	 * Ends a pull-down refresh and a load-more.
	 */
	public void loadComplete() {
		// Both are ended so that one call works after either a refresh or a load-more has
		// finished.
		plListView.onRefreshComplete();
		plListView.onLoadMoreComplete();
	}

	/**
	 * The list was pulled down: reload from the first page.
	 */
	public abstract void onPullMore();

	/**
	 * The end of the list was reached while load-more is on: load the next page.
	 */
	public abstract void onLoadMore();

	/**
	 * Whether the screen offers adding an item.
	 */
	public abstract boolean canAdd();
}
