/*
 * Runs a paged server search and shows the results in a pull-to-refresh list. The text in etSearch
 * goes through search() into searchDo(), and searchDataFromNet then asks the subclass for a
 * request with getParam and fills selDatas, which the adapter from getAdapter shows. Reaching the
 * end of the list pages on with the id from getIdByData. selDatas is shared state: a first page
 * replaces it and each later page appends to it, and loadComplete ends the list's loading states
 * after every request, failed or not.
 */
package com.fennenor.ss.component.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.GlobalConstants;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen (layout activity_shared_search): a search bar over a result list, with the
 * shortcut panel ll_show (hidden until a subclass shows it) over the list.
 * <p>
 * The extra "search_type" picks currentSer (WorkEnum.SearchEnum, default S_ALL_ON_HOME) and the
 * hint; "search_key" fills the search text and searches at once, as does autoSearch set in a
 * subclass's onCreate. A search runs on the search button or the keyboard's search key: lastText
 * and sKey take the text, then searchDo() runs. By default searchDo() asks the server with
 * getParam(null, null) and lists the reply (items of currentSer's class); the end of the list
 * asks for more with getParam(null, id of the last item).
 */
public abstract class SharedSearchActivity<T> extends SharedDetailTitleActivity implements
		AdapterView.OnItemClickListener {

	protected EditText etSearch;

	protected PullToRefreshListView plSearch;

	protected WorkEnum.SearchEnum currentSer;

	/**
	 * The text of the last search.
	 */
	protected String lastText;

	/**
	 * The key of the last search (the same text as lastText).
	 */
	protected String sKey;

	/**
	 * Set in onCreate to search as soon as the screen opens, also with an empty text.
	 */
	protected boolean autoSearch = false;

	private List<T> selDatas = new ArrayList<T>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared_search);

		// valueOf may return null for an unknown number, so the check below falls back to
		// S_ALL_ON_HOME; a missing extra already gives S_ALL_ON_HOME's value.
		currentSer = WorkEnum.SearchEnum.valueOf(getIntent().getIntExtra(GlobalConstants.KEY_SEARCH_TYPE,
				WorkEnum.SearchEnum.S_ALL_ON_HOME.value()));
		if (currentSer == null) {
			currentSer = WorkEnum.SearchEnum.S_ALL_ON_HOME;
		}

		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setHint(currentSer.getHint());
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the IME search action and a hardware Enter key-down start a search;
				// returning true consumes the event so the editor does nothing more with it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});

		plSearch = (PullToRefreshListView) findViewById(R.id.lv_search);
		ListView listView = plSearch.getRefreshableView();
		listView.setAdapter(getAdapter());
		listView.setOnItemClickListener(this);
		plSearch.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: with 20 results whose last item gives id 57, this asks getParam(null,
				// 57); with no results, or a null id from getIdByData (the default), the load-more
				// state just ends.
				Integer lastId = null;
				if (StrUtil.listNotNull(getSelDatas())) {
					lastId = getIdByData(getSelDatas().get(getSelDatas().size() - 1));
				}
				if (lastId != null) {
					searchDataFromNet(null, lastId);
				} else {
					loadComplete();
				}
			}

			@Override
			public void onLastItemFast() {
				// A fast scroll to the end only ends the loading state, without a request.
				loadComplete();
			}
		});

		// Both buttons go to onClick below; other views fall through to SharedTitleActivity's
		// onClickDo.
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.iv_search_back).setOnClickListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// After the subclass's onCreate, so its fields and autoSearch are set
		String key = getIntent().getStringExtra(GlobalConstants.KEY_SEARCH_KEY);
		if (StrUtil.notEmptyOrNull(key)) {
			etSearch.setText(key);
			etSearch.setSelection(etSearch.getText().length());
			search();
		} else if (autoSearch) {
			search();
		}
	}

	private void search() {
		// The trimmed text is stored before searchDo runs, so getParam can read lastText or sKey;
		// an empty text still searches.
		lastText = etSearch.getText().toString().trim();
		sKey = lastText;
		hideKeyboard();
		searchDo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSearch) {
			search();
		} else if (v.getId() == R.id.iv_search_back) {
			hideKeyboard();
			finish();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Runs the search for lastText: by default searchDataFromNet(null, null).
	 */
	public void searchDo() {
		searchDataFromNet(null, null);
	}

	/**
	 * The request for a search page: prewId/nextId are both null for the first page, nextId is
	 * the id of the last item for the next page. null means no request.
	 */
	protected ServiceParams getParam(Integer prewId, Integer nextId) {
		return null;
	}

	/**
	 * The id that asks for the page after this item (see getParam); null stops loading more.
	 */
	public Integer getIdByData(T t) {
		return null;
	}

	/**
	 * Asks the server with getParam(prewId, nextId). A first page replaces the results, a later
	 * page is added to them; an empty later page ends loading more.
	 */
	@SuppressWarnings("unchecked")
	protected void searchDataFromNet(final Integer prewId, final Integer nextId) {
		// A null request (the default getParam) ends the loading state at once, so the list does
		// not stay in refresh.
		ServiceParams params = getParam(prewId, nextId);
		if (params == null) {
			loadComplete();
			return;
		}
		if (sharedTitleView != null) {
			sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
		}
		final Class<T> cls = (Class<T>) currentSer.getCls();
		UserService.getDataFromServer(false, params, new ServiceRequester(this) {

			@Override
			public void onResult(ResultEx result) {
				// loadComplete runs before the reply is checked, so the progress also ends on a
				// failed reply.
				loadComplete();
				if (result.isSuccess()) {
					List<T> datas = result.getDataArray(cls);
					// Both ids null mark a first page: old results are dropped, and loading more
					// is allowed again after an earlier page turned it off.
					if (prewId == null && nextId == null) {
						getSelDatas().clear();
						plSearch.setmListLoadMore(true);
					}
					if (StrUtil.listNotNull(datas)) {
						getSelDatas().addAll(datas);
					} else if (nextId != null) {
						plSearch.setmListLoadMore(false);
					}
					// The adapter holds the same list object as selDatas, so clear and addAll
					// change what it shows; setItems triggers the redraw.
					getAdapter().setItems(getSelDatas());
				}
			}

			@Override
			public void onError(Integer errCode) {
				loadComplete();
				super.onError(errCode);
			}
		});
	}

	/**
	 * Ends the list's refresh and load-more states and hides the title's progress.
	 */
	public void loadComplete() {
		if (sharedTitleView != null) {
			sharedTitleView.getPbTitle().setVisibility(View.GONE);
		}
		// Both states are ended because this one method closes a pull refresh as well as a
		// load-more.
		plSearch.onRefreshComplete();
		plSearch.onLoadMoreComplete();
	}

	/**
	 * Shows the results: hides the shortcut panel ll_show when there are results, shows it when
	 * there are none.
	 */
	protected void showView(List<T> datas) {
		// The panel is looked up on each call and may be missing from the layout, hence the null
		// check.
		View panel = findViewById(R.id.ll_show);
		if (panel != null) {
			panel.setVisibility(StrUtil.listNotNull(datas) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Empties the search text and the results.
	 */
	public void clearSearch() {
		etSearch.setText("");
		lastText = "";
		sKey = "";
		// The adapter is handed the emptied list so the old rows disappear at once.
		getSelDatas().clear();
		getAdapter().setItems(getSelDatas());
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		}
	}

	public PullToRefreshListView getPlSearch() {
		return plSearch;
	}

	/**
	 * The results of the search, the list the adapter shows.
	 */
	public List<T> getSelDatas() {
		return selDatas;
	}

	public void setSelDatas(List<T> selDatas) {
		// A null list becomes an empty one, so getSelDatas never returns null; the adapter keeps
		// its old list until the next setItems.
		this.selDatas = selDatas != null ? selDatas : new ArrayList<T>();
	}

	/**
	 * Must return the same adapter on every call, since onCreate binds one instance to the list
	 * and later calls feed results to whatever this returns.
	 */
	public abstract SharedSearchAdapter<T> getAdapter();
}
