/*
 * Searches locally stored DiscussData by title and lists the matches; tapping a match opens its
 * progress screen and closes this search. searchDo queries the database with a LIKE filter on the
 * typed text, hands the rows to both the shared selection list and the adapter, then signals that
 * loading is done. getAdapter lazily builds the single adapter that draws each row.
 */
package com.fennenor.ss.modules.wq.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedSearchActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.modules.work.assist.SharedWorkListAdapter;
import com.fennenor.ss.modules.work.assist.SharedWorkViewHolder;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;

import java.util.List;

public class LocalDiscussSearchActivity extends SharedSearchActivity<DiscussData> {

	private SharedWorkListAdapter<DiscussData> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the ll_show view for this search screen.
		ViewUtils.hideViews(this, R.id.ll_show);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DiscussData mDiscuss = (DiscussData) parent.getItemAtPosition(position);
		startToActivity(DiscussProgressActivity.class, DiscussHandle.getDiscussTitle(mDiscuss), mDiscuss);
		finish();
	}

	@Override
	public void searchDo() {
		// escape single quotes so the search text stays inside the SQL literal
		String keyword = lastText == null ? null : lastText.replace("'", "''");
		// For the input Bob's the filter becomes title like '%Bob''s%', which matches any title
		// containing that text.
		String strWhere = "title like '%" + keyword + "%'";
		List<DiscussData> ldata = getDbUtil().findAllByWhere(DiscussData.class,
				strWhere);
		setSelDatas(ldata);
		getAdapter().setItems(ldata);
		loadComplete();
	}

	@Override
	public SharedSearchAdapter<DiscussData> getAdapter() {
		if (adapter == null) {
			adapter = new SharedWorkListAdapter<DiscussData>(this) {

				@Override
				public void setData(int position, SharedWorkViewHolder holder) {
					// This reads through the outer adapter field, which is already set by the time
					// rows are drawn. The count badge always shows 0, and the second line shows
					// the creation date.
					DiscussData mDiscuss = (DiscussData) LocalDiscussSearchActivity.this.adapter.getItem(position);
					if (null != mDiscuss) {
						holder.pushView.iconCanClick("");
						DiscussHandle.showDiscussIcon(holder.pushView.getIvIcon(), mDiscuss);
						holder.pushView.setCount(0 + "");
						holder.tvTitle.setText(DiscussHandle.getDiscussTitle(mDiscuss));
						holder.tvContent.setText(TimeUtils.getDateMDHMFromLong(mDiscuss.getcDate()));
					}
				}
			};
		}
		return adapter;
	}
}
