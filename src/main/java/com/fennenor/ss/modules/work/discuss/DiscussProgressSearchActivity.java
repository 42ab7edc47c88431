/*
 * Searches locally stored discussion progress entries whose content contains the typed text and
 * lists each match with its author, time and content. Picking a row finishes the screen with
 * RESULT_OK and the chosen entry under "sel_progress", the key the history screen reads back.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.component.activity.SharedSearchActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.modules.work.assist.SharedWorkListAdapter;
import com.fennenor.ss.modules.work.assist.SharedWorkViewHolder;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;

import java.util.List;

public class DiscussProgressSearchActivity extends
		SharedSearchActivity<DiscussProgress> {

	private SharedWorkListAdapter<DiscussProgress> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void searchDo() {
		super.searchDo();
		// Earlier results are cleared so each search shows only the current matches.
		getSelDatas().clear();
		
		// 转义单引号，避免拼接 SQL 出错
		String keyword = lastText == null ? null : lastText.replace("'", "''");
		List<DiscussProgress> list = getDbUtil().findAllByWhere(
				DiscussProgress.class, "content like '%" + keyword + "%'");
		// An empty result only shows a toast; the adapter is still rebound to the now empty
		// selection list.
		if (!StrUtil.listNotNull(list)) {
			L.toastShort("无搜索结果");
		} 
		else {
				for (DiscussProgress data : list) {
					// Null rows from the query are skipped.
					if (data != null)
						getSelDatas().add(data);
				}
			}
		getAdapter().setItems(getSelDatas());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		DiscussProgress progress = (DiscussProgress) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		// The whole entry is returned serialized, so the caller can read its creation date without
		// another lookup.
		intent.putExtra("sel_progress", progress);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public SharedSearchAdapter<DiscussProgress> getAdapter() {
		// The adapter is created on the first call and reused after that.
		if (adapter == null) {
			adapter = new SharedWorkListAdapter<DiscussProgress>(this) {
				@Override
				public void setData(int position, SharedWorkViewHolder holder) {
					DiscussProgress data = (DiscussProgress) getItem(position);
					String mid = data.getMid();
					holder.tvContent.setText(ExpressionUtil.getExpressionString(
							ctx, data.getContent()));
					// The creation date is passed to getChineseShow as its decimal string.
					holder.tvTime.setText(TimeUtils.getChineseShow(
							data.getcDate() + "", false));
					
					// The count badge is always hidden in search results.
					holder.pushView.getTvCount().setVisibility(View.GONE);
					// The contact is looked up within the current company. With no match, a fixed
					// drawable avatar is loaded and the title is cleared.
					SelData contact = ContactUtil.getCMByMid(mid,
							SytevioApplication.getgMCoId());
					if (contact != null) {
						holder.tvTitle.setText(contact.getmName());
						ctx.getBitmapUtil().loadRound(holder.pushView.getIvIcon(),
								contact.getmLogo(),
								EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
										.value());
					} else {
						holder.tvTitle.setText("");
						ctx.getBitmapUtil().loadRound(
							holder.pushView.getIvIcon(),
							ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
					}
				}
			};
		}
		return adapter;
	}
}
