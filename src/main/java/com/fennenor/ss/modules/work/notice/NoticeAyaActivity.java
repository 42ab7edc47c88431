/*
 * Shows a notice's read and unread counts and a paged list of members for the active tab. onCreate
 * checks the notice, shows the counts it came with, opens the read tab and asks the server for
 * fresh counts. switchTab empties the list and loads page 1 of that tab's request. bReaded is the
 * shared state: getReaders captures it for each request and drops replies that no longer match it.
 * The SMS button shows only on the unread tab and acts only after a confirm dialog.
 */
package com.fennenor.ss.modules.work.notice;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.wq.notice.NoticeDetailData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

/**
 * Read statistics of one notice (opened with its NoticeDetailData): the counts (NOTICE_AYA), the
 * members who have read it (NOTICE_READED) and those who have not (NOTICE_UNREADED), 15 a page.
 * The unread tab can remind everyone left by SMS (NOTICE_UNREADED_SEND_SMS).
 */
public class NoticeAyaActivity extends SharedDetailTitleActivity implements AdapterView.OnItemClickListener {

	/**
	 * A reply with fewer rows than this turns load-more off for the current tab.
	 */
	private static final int PAGE_SIZE = 15;

	private NoticeAyaActivity ctx;
	/**
	 * Passed in as the data parameter. Every request uses its id as noId and its gCoId as the
	 * organisation.
	 */
	private NoticeDetailData notice;
	private TextView tvReaded, tvUnread;
	private Button btSms;
	private PullToRefreshListView plReaders;
	private ListView lvReaders;
	private ReaderAdapter adapter;
	private List<EnterpriseContact> readers = new ArrayList<EnterpriseContact>();
	/**
	 * true while the read tab is active and false on the unread tab. It chooses both the request
	 * type and whether the SMS button shows.
	 */
	private boolean bReaded = true;
	/**
	 * 1-based page of the current tab. refreshDo, and so every tab switch, resets it to 1.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_aya);
		ctx = this;
		notice = (NoticeDetailData) getDataParam();
		// Without a notice id none of the requests can be built, so the screen closes. The return
		// keeps the rest of onCreate from running on a finishing activity.
		if (notice == null || StrUtil.isEmptyOrNull(notice.getId())) {
			L.toastShort("参数错误");
			finish();
			return;
		}
		sharedTitleView.initTopBanner("阅读统计");
		tvReaded = (TextView) findViewById(R.id.tv_notice_readed);
		tvUnread = (TextView) findViewById(R.id.tv_notice_unread);
		btSms = (Button) findViewById(R.id.bt_notice_sms);
		plReaders = (PullToRefreshListView) findViewById(R.id.pl_notice_readers);
		lvReaders = plReaders.getRefreshableView();
		adapter = new ReaderAdapter();
		lvReaders.setAdapter(adapter);
		lvReaders.setOnItemClickListener(this);
		// Load-more stays off until a full page arrives.
		plReaders.setmListLoadMore(false);
		plReaders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshDo();
			}
		});
		plReaders.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only a full previous page lets this request the next one. pageIndex is raised
				// first so the reply does not take it for page 1.
				if (plReaders.ismListLoadMore()) {
					pageIndex++;
					getReaders();
				}
			}

			@Override
			public void onLastItemFast() {
			}
		});
		// The two tab labels and the SMS button get this activity as their click listener.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.tv_notice_readed, R.id.tv_notice_unread, R.id.bt_notice_sms);
		// Shows the counts the notice came with, so the labels are filled before NOTICE_AYA
		// answers.
		showCounts(notice.getReaded(), notice.getUnread());
		// Selects the read tab, and through refreshDo this also starts the first members request.
		switchTab(true);
		getCounts();
	}

	private void showCounts(Integer readed, int unread) {
		// A null read count shows as 0, so the label never reads "null".
		tvReaded.setText("已读(" + (readed != null ? readed : 0) + ")");
		tvUnread.setText("未读(" + unread + ")");
	}

	private void switchTab(boolean readed) {
		bReaded = readed;
		tvReaded.setSelected(readed);
		tvUnread.setSelected(!readed);
		if (readed) {
			ViewUtils.hideView(btSms);
		} else {
			ViewUtils.showView(btSms);
		}
		// The old tab's rows are removed at once so they are not shown under the new tab while its
		// first page loads.
		readers.clear();
		adapter.notifyDataSetChanged();
		refreshDo();
	}

	private void refreshDo() {
		pageIndex = 1;
		getReaders();
	}

	private void getCounts() {
		ServiceParams params = new ServiceParams(EnumData.RequestType.NOTICE_AYA.order());
		params.setmCoId(notice.getgCoId());
		params.put("noId", notice.getId());
		UserService.getDataFromServer(params, new ServiceRequester(ctx) {
			@Override
			public void onResult(ResultEx result) {
				// The labels change only when the request succeeds and returns an object, and
				// otherwise the earlier counts stay.
				if (result.isSuccess()) {
					NoticeDetailData counts = result.getDataObject(NoticeDetailData.class);
					if (counts != null) {
						showCounts(counts.getReaded(), counts.getUnread());
					}
				}
			}
		});
	}

	private void getReaders() {
		// Captured at send time so the reply can be checked against the tab that is active when it
		// arrives.
		final boolean forReaded = bReaded;
		ServiceParams params = new ServiceParams(forReaded ? EnumData.RequestType.NOTICE_READED.order()
				: EnumData.RequestType.NOTICE_UNREADED.order());
		params.setmCoId(notice.getgCoId());
		params.put("noId", notice.getId());
		params.put("page", String.valueOf(pageIndex));
		params.setSize(PAGE_SIZE);
		UserService.getDataFromServer(params, new ServiceRequester(ctx) {
			@Override
			public void onResult(ResultEx result) {
				// A reply for the other tab, after a switch, is dropped.
				if (forReaded != bReaded) {
					return;
				}
				if (result.isSuccess()) {
					// pageIndex is read when the reply arrives. Page 1 replaces the list and later
					// pages append to it.
					if (pageIndex == 1) {
						readers.clear();
					}
					List<EnterpriseContact> tmp = result.getDataArray(EnterpriseContact.class);
					if (StrUtil.listNotNull(tmp)) {
						readers.addAll(tmp);
					}
					adapter.notifyDataSetChanged();
					// 15 rows keep load-more on, and fewer rows or a null array turn it off.
					plReaders.setmListLoadMore(tmp != null && tmp.size() >= PAGE_SIZE);
				}
				GlobalUtil.loadComplete(plReaders, ctx, false);
			}

			@Override
			public void onError(Integer errCode) {
				super.onError(errCode);
				GlobalUtil.loadComplete(plReaders, ctx, false);
			}
		});
	}

	private void smsConfirm() {
		Dialog dialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the positive button sends the SMS request.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					sendSms();
				}
			}
		}, "确定要给未读的人发送短信提醒吗?");
		dialog.show();
	}

	private void sendSms() {
		ServiceParams params = new ServiceParams(EnumData.RequestType.NOTICE_UNREADED_SEND_SMS.order());
		params.setmCoId(notice.getgCoId());
		params.put("noId", notice.getId());
		// Nothing in the list or the counts changes after sending. The only feedback is the toast
		// on success.
		UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
			@Override
			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					L.toastShort("短信提醒已发送");
				}
			}
		});
	}

	@Override
	protected void onClickDo(View v) {
		if (v.getId() == R.id.tv_notice_readed) {
			// Tapping the tab that is already active does nothing, so it does not clear the list
			// and reload.
			if (!bReaded) {
				switchTab(true);
			}
		} else if (v.getId() == R.id.tv_notice_unread) {
			if (bReaded) {
				switchTab(false);
			}
		} else if (v.getId() == R.id.bt_notice_sms) {
			smsConfirm();
		} else {
			super.onClickDo(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted first, and a tapped member opens through XUtil.viewClickDo
		// with the notice's organisation.
		int pos = position - lvReaders.getHeaderViewsCount();
		if (pos >= 0 && pos < readers.size()) {
			XUtil.viewClickDo(ctx, readers.get(pos).getMid(), notice.getgCoId());
		}
	}

	/**
	 * Reads the activity's readers list directly. It keeps no holder, so the views are looked up
	 * again on every bind.
	 */
	private class ReaderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return readers.size();
		}

		@Override
		public Object getItem(int position) {
			return readers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against the parent without attaching, so the row layout's parameters
				// from the XML are kept.
				convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_notice_reader, parent, false);
			}
			EnterpriseContact contact = readers.get(position);
			CommonImageView ivAvatar = (CommonImageView) convertView.findViewById(R.id.iv_avatar);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(contact.getmName());
			GlobalUtil.loadAvatar(ctx, contact.getmLogo(), ivAvatar);
			return convertView;
		}
	}
}
