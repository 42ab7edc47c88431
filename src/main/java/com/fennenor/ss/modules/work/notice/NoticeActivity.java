/*
 * Shows a paged list of one organisation's notices and, for admins, the publish and delete
 * actions. refreshDo resets pageIndex to 1 and getList fetches that page. Page 1 replaces the
 * contents of notices, later pages append to it, and load-more stays on only while a page comes
 * back full. The anonymous NoticeAdapter subclass binds rows straight from the activity's notices
 * list, and a delete removes the item from that list in place. A push of the publish or delete
 * type reloads from page 1.
 */
package com.fennenor.ss.modules.work.notice;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.modules.work.notice.assist.NoticeAdapter;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

/**
 * The organisation's notices, from the server (GET_NOTICE_LIST), newest first, 15 a page. A tap
 * opens the details. Admins of the organisation also publish (title "+") and delete (long press,
 * DEL_NOTICE).
 */
public class NoticeActivity extends SharedDetailTitleActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * A reply with fewer rows than this turns load-more off, so paging stops at the first short
	 * page.
	 */
	private static final int PAGE_SIZE = 15;

	private NoticeActivity ctx;
	private PullToRefreshListView plNotice;
	private ListView lvNotice;
	private NoticeAdapter lvAdapter;
	private List<NoticeData> notices = new ArrayList<NoticeData>();
	/**
	 * 1-based page number sent to the server. The last-item listener raises it before a request,
	 * and refreshDo sets it back to 1.
	 */
	private int pageIndex = 1;
	private String coId;
	/**
	 * Worked out once in onCreate from coId. It decides whether the add button shows and whether a
	 * long press opens the delete menu.
	 */
	private boolean bAdmin;
	/**
	 * Kept in a field so the menu's click listener can dismiss the dialog it was created by.
	 */
	private Dialog longDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		ctx = this;
		// The organisation comes from the launch parameter when one is given, otherwise from the
		// app's current organisation.
		coId = StrUtil.notEmptyOrNull(getCoIdParam()) ? getCoIdParam() : SytevioApplication.getgMCoId();
		bAdmin = XUtil.judgeCanAdmin(coId);
		sharedTitleView.initTopBanner(StrUtil.notEmptyOrNull(getKey()) ? getKey() : "通知");
		if (bAdmin) {
			sharedTitleView.getButtonRight().setImageResource(R.drawable.title_btn_add);
			ViewUtils.showView(sharedTitleView.getButtonRight());
		}
		initView();
		// A notice published from here comes back through AttachService's broadcast.
		setbReceivePushNotification(true);
		refreshDo();
	}

	private void initView() {
		plNotice = (PullToRefreshListView) findViewById(R.id.notice_list_lv01);
		lvNotice = plNotice.getRefreshableView();
		// Load-more starts off and is switched on only by a full first page in getList.
		plNotice.setmListLoadMore(false);
		plNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshDo();
			}
		});
		plNotice.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Paging is guarded by the load-more flag, so reaching the end after a short page
				// sends no request. pageIndex is raised before getList so the request asks for the
				// next page.
				if (plNotice.ismListLoadMore()) {
					pageIndex++;
					getList();
				}
			}

			@Override
			public void onLastItemFast() {
			}
		});
		lvAdapter = new NoticeAdapter(ctx) {
			@Override
			public void setDatas(int position, NoticeViewHolder vh) {
				// Reads from the activity's notices list by position, so that list must be the
				// same one passed to setItems.
				NoticeData notice = notices.get(position);
				if (StrUtil.notEmptyOrNull(notice.getListShowTime())) {
					vh.tv_time.setVisibility(View.VISIBLE);
					vh.tv_time.setText(notice.getListShowTime());
				} else {
					vh.tv_time.setVisibility(View.GONE);
				}
				vh.tv_title.setText(notice.getTitle());
				if (StrUtil.notEmptyOrNull(notice.getSummary())) {
					vh.tv_summary.setVisibility(View.VISIBLE);
					vh.tv_summary.setText(notice.getSummary());
				} else {
					vh.tv_summary.setVisibility(View.GONE);
				}
				vh.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A notice with an image URL loads a middle-size thumbnail, and one without gets
				// the default background, so recycled rows never keep another notice's picture.
				if (StrUtil.notEmptyOrNull(notice.getImgUrl())) {
					getBitmapUtil().load(vh.iv_icon, notice.getImgUrl(),
							EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
				} else {
					vh.iv_icon.setImageResource(R.drawable.notice_default_bg);
				}
			}
		};
		lvNotice.setAdapter(lvAdapter);
		lvNotice.setOnItemClickListener(this);
		lvNotice.setOnItemLongClickListener(this);
	}

	private void refreshDo() {
		pageIndex = 1;
		getList();
	}

	private void getList() {
		ServiceParams params = new ServiceParams(EnumData.RequestType.GET_NOTICE_LIST.order());
		params.setmCoId(coId);
		params.put("page", String.valueOf(pageIndex));
		params.setSize(PAGE_SIZE);
		UserService.getDataFromServer(params, new ServiceRequester(ctx) {
			@Override
			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					// The list is cleared only when a page-1 reply succeeds, so old rows stay
					// visible while a refresh is loading and remain if it fails.
					if (pageIndex == 1) {
						notices.clear();
					}
					List<NoticeData> tmp = result.getDataArray(NoticeData.class);
					if (StrUtil.listNotNull(tmp)) {
						notices.addAll(tmp);
					}
					lvAdapter.setItems(notices);
					// A full page of 15 keeps load-more on. A page of 9, an empty page or a null
					// array turns it off.
					plNotice.setmListLoadMore(tmp != null && tmp.size() >= PAGE_SIZE);
				}
				// loadComplete is called in both onResult and onError, so the pull-to-refresh
				// indicator stops whatever the outcome.
				GlobalUtil.loadComplete(plNotice, ctx, false);
			}

			@Override
			public void onError(Integer errCode) {
				super.onError(errCode);
				GlobalUtil.loadComplete(plNotice, ctx, false);
			}
		});
	}

	@Override
	protected void onClickDo(View v) {
		if (v == sharedTitleView.getButtonRight()) {
			// Opens the publish screen for the same organisation. The button is only made visible
			// for admins.
			startToActivity(PublishNoticeActivity.class, null, coId);
		} else {
			super.onClickDo(v);
		}
	}

	@Override
	public void receivePushNotifi(PushData data) {
		// Only the publish and delete notice types reload the list, and null data or a null type
		// is ignored.
		if (data != null && data.getMsgType() != null
				&& (data.getMsgType().intValue() == EnumData.PushType.PUBLISH_NOTICE.order()
						|| data.getMsgType().intValue() == EnumData.PushType.DELETE_NOTICE.order())) {
			refreshDo();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count header rows, so they are shifted first. With one header, position 3
		// opens notices index 2, and taps on headers or beyond the list do nothing.
		int curPosition = position - lvNotice.getHeaderViewsCount();
		if (curPosition >= 0 && curPosition < notices.size()) {
			Intent intent = new Intent(ctx, NoticeDetailsActivity.class);
			intent.putExtra("noticeId", notices.get(curPosition).getId());
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int curPosition = position - lvNotice.getHeaderViewsCount();
		// For non-admins and out-of-range positions the long press is still consumed by returning
		// true, so no menu appears and no item click follows.
		if (!bAdmin || curPosition < 0 || curPosition >= notices.size()) {
			return true;
		}
		final NoticeData notice = notices.get(curPosition);
		// A one-option menu titled with the notice. Choosing the option closes it and asks for
		// confirmation before anything is deleted.
		longDialog = DialogUtil.initLongClickDialog(ctx, notice.getTitle(), new String[] { "删除" },
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						longDialog.dismiss();
						deleteConfirm(notice);
					}
				});
		longDialog.show();
		return true;
	}

	private void deleteConfirm(final NoticeData notice) {
		Dialog dialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the positive button deletes, and any other button just closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					delNotice(notice);
				}
			}
		}, "确定要删除通知\"" + notice.getTitle() + "\"吗?");
		dialog.show();
	}

	private void delNotice(final NoticeData notice) {
		ServiceParams params = new ServiceParams(EnumData.RequestType.DEL_NOTICE.order());
		params.setmCoId(coId);
		params.put("noId", notice.getId());
		UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
			@Override
			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					L.toastShort("删除成功!");
					// Runs only after the server confirms. It removes the same object from the
					// list, deletes the cached row in the local database by id and redraws, with
					// no reload.
					notices.remove(notice);
					getDbUtil().deleteById(NoticeData.class, notice.getId());
					lvAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
