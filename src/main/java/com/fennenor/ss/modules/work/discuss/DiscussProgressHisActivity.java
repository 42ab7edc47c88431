/*
 * Reuses the discussion progress screen as a history view that can open at a chosen progress
 * entry. It loads older entries from the local database, anchored at a creation date. The right
 * button opens a search screen, and the entry picked there reloads the list around its date.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.Intent;
import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

public class DiscussProgressHisActivity extends DiscussProgressActivity {

	public static final int SEARCH_RESULTCODE = 102;
	private boolean history = false;
	
	@Override
	protected void createDo() {
		// Both flags are assigned before delegating to super.createDo, so anything it reads
		// already sees the history mode.
		history = getIntent().getBooleanExtra("history", false);
		bHis = true;
		super.createDo();
	}
	
	@Override
	protected void initHeader() {
		if (discussData != null) {
			talkTitle = key;
			if (history)
				sharedTitleView.initTopBanner(key, R.drawable.topbanner_search);
			else
				sharedTitleView.initTopBanner(key, R.drawable.selector_btn_details);
			sharedTitleView.getIvTitleIcon().setImageResource(R.drawable.discuss_remind);
		} else {
			talkTitle = "";
		}
	}
	
	@Override
	public void loadData() {
		Intent preIntent = getIntent();
		// When the caller passed a progress under "sel_progress", the list starts at that entry's
		// date; otherwise normal loading runs.
		DiscussProgress lastProgress = (DiscussProgress) preIntent.getSerializableExtra("sel_progress");
		if (lastProgress != null)
			getNearData(lastProgress);
		else
			initData();
	}
	
	@Override
	public void btRightClick() {
		Intent intent = new Intent(this, DiscussProgressSearchActivity.class);
		intent.putExtra("search_type", WorkEnum.SearchEnum.S_NET_DPROGRESS.value());
		// The discussion id goes out under "search_mid"; the choice comes back through
		// onActivityResult under SEARCH_RESULTCODE.
		intent.putExtra("search_mid", discussData.getdId());
		startActivityForResult(intent, SEARCH_RESULTCODE);
	} 
	
	/**
	 * Empties the current list, rebinds the adapter, enables load-more, and reads database entries
	 * anchored at the given entry's creation date.
	 */
	protected void getNearData(DiscussProgress lastProgress) {
		if (progresses != null) {
			clearData();
		}
		if (lvAdapter != null) {
			lvAdapter.setItems(progresses);
		}
		bUp = false;
		plTalk.setmListLoadMore(true);
		getDataFromDb(null, lastProgress.getcDate());
	}
	
	private void receiveSearchDo(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			DiscussProgress lastProgress = (DiscussProgress) bundle.getSerializable("sel_progress");
			getNearData(lastProgress);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			if(requestCode == SEARCH_RESULTCODE){
				receiveSearchDo(data);
			}
		}
	}
	
	/** 重载 拉动加载更多 */
	@Override
	protected void lastVisiable(PullToRefreshListView plList) {
		bUp = false;
		loadComplete();
		if (plList.ismListLoadMore() && progresses.size() > 0) {
			// Each further page continues from the creation date of the last entry shown.
			getDataFromDb(null, progresses.get(progresses.size() - 1).getcDate());
		}
	}
}
