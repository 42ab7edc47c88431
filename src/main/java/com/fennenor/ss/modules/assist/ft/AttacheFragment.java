/*
 * Keeps one growing list, attachs, which AttachUtils displays. getData asks the server for page
 * pageIndex of DISCUSS_FILES_LIST. On success it clears the list for page 1, appends the result
 * and refreshes the AttachUtils list adapter. The host activity must be a DiscussAttachActivity,
 * because getData casts to it to read the dId. Pulling down resets pageIndex to 1, and reaching
 * the list end raises it before loading. The download receiver is registered while the fragment is
 * resumed.
 */
package com.fennenor.ss.modules.assist.ft;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.AttachUtils;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.modules.work.discuss.DiscussAttachActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of a group chat (DISCUSS_FILES_LIST for the host DiscussAttachActivity's dId), 15 a
 * page, shown and opened through AttachUtils. Pulling reloads page 1, the list end loads the next.
 */
public class AttacheFragment extends BaseFt {

	/**
	 * This page size is sent with each request. A reply with fewer items than this turns load-more
	 * off.
	 */
	private static final int PAGE_SIZE = 15;

	private SharedTitleActivity ctx;
	private AttachUtils attachUtils;
	/**
	 * This value is read in onActivityCreated, so setNeedAdd only has an effect when it is called
	 * before then.
	 */
	private boolean needAdd = true;
	/**
	 * This is the one list kept across pages. Each successful load clears or extends it and then
	 * hands it to AttachUtils again.
	 */
	private List<AttachmentData> attachs = new ArrayList<AttachmentData>();
	private int pageIndex = 1;

	/**
	 * Whether the list offers adding a file; set before the fragment is shown.
	 */
	public void setNeedAdd(boolean needAdd) {
		this.needAdd = needAdd;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_project_attache, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ctx = (SharedTitleActivity) getActivity();
		attachUtils = new AttachUtils(ctx, null);
		attachUtils.setNeedAdd(needAdd);
		attachUtils.setAttachDatas(attachs);
		attachUtils.initData();
		attachUtils.getPlAttach().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				getData();
			}
		});
		attachUtils.getPlAttach().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// For example, after page 1 has filled the list, reaching its end sets pageIndex
				// to 2 and the reply is appended.
				pageIndex++;
				getData();
			}

			@Override
			public void onLastItemFast() {
			}
		});
		getData();
	}

	private void getData() {
		ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_FILES_LIST.order());
		params.put("dId", ((DiscussAttachActivity) ctx).getDid());
		params.put("page", pageIndex + "");
		params.setSize(PAGE_SIZE);
		UserService.getDataFromServer(params, new ServiceRequester(ctx) {

			@Override
			public void onResult(ResultEx result) {
				// Both loading indicators are ended first, whether or not the request succeeded.
				loadComplete();
				if (result.isSuccess()) {
					List<AttachmentData> tmpArr = result.getDataArray(AttachmentData.class);
					// Page 1, from the first load or a pull-down, replaces the list; later pages
					// append to it.
					if (pageIndex == 1) {
						attachs.clear();
					}
					if (StrUtil.listNotNull(tmpArr)) {
						attachs.addAll(tmpArr);
					}
					// Load-more stays on only when a full page came back: 15 items keep it on,
					// while 14 or fewer, or a null array, turn it off.
					attachUtils.getPlAttach().setmListLoadMore(tmpArr != null && tmpArr.size() >= PAGE_SIZE);
					attachUtils.setAttachDatas(attachs);
					attachUtils.getLvAttachAdapter().notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Integer errCode) {
				super.onError(errCode);
				loadComplete();
			}
		});
	}

	private void loadComplete() {
		attachUtils.getPlAttach().onRefreshComplete();
		attachUtils.getPlAttach().onLoadMoreComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// attachUtils is null until onActivityCreated has run, so a resume before that registers
		// nothing.
		if (attachUtils != null) {
			attachUtils.onResume();
			if (attachUtils.getDownReceive() != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.fennenor.ss.DownloadCountService");
				filter.setPriority(Integer.MAX_VALUE);
				ctx.registerReceiver(attachUtils.getDownReceive(), filter);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (attachUtils != null && attachUtils.getDownReceive() != null) {
			ctx.unregisterReceiver(attachUtils.getDownReceive());
		}
	}
}
