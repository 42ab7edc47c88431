/*
 * Shows the group chat list, filtered by a status the user picks from the title-bar menu. Rows
 * come first from the local database cache and then from the server. Pull-to-refresh fetches items
 * newer than the first row, and reaching the bottom fetches items older than the last row. All
 * loads run through getData, which shares one lazily built ServiceParams and the discussDatas list
 * with the adapter. Tapping a row opens the chat; if a send-to transfer is pending in
 * SytevioApplication.transData, it is confirmed first.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.NetworkUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.tip.WsView;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.modules.work.assist.SharedWorkListAdapter;
import com.fennenor.ss.modules.work.assist.SharedWorkViewHolder;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.fennenor.ss.modules.wq.assist.LocalDiscussSearchActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.dialog.quickaction.ActionItem;
import com.sytevio.utils.dialog.quickaction.OnActionItemClickListener;
import com.sytevio.utils.dialog.quickaction.QuickAction;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表
 */
public class DiscussActivity extends SharedDetailTitleActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView lvDiscuss;
	private SharedWorkListAdapter<DiscussData> adapter;
	private List<DiscussData> discussDatas = new ArrayList<DiscussData>();
	/**
	 * Current status filter. It is used in the cache query, in the server "dstatus" parameter and
	 * in the menu's selected item, and it changes only through the title menu.
	 */
	private Integer status = EnumData.DiscussStatusEnum.DS_STATE_NORMAL.value();

	private ServiceParams params;
	private PullToRefreshListView plDiscuss;
	private WsView wsView;
	private DiscussActivity ctx;
	/**
	 * bTopProgress is true for every load except pull or scroll loads, which reset it to false
	 * just before calling getData, so that only those loads skip the title-bar progress bar.
	 */
	private boolean bUp = false, bTopProgress = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		// Registered here and unregistered in onDestroy, so onEvent receives RefreshEvent posts
		// for the whole life of the activity.
		EventBus.getDefault().register(this);
		ctx = this;
		initView();
		initData();
	}

	private void initView() {
		initTitle();

		plDiscuss = (PullToRefreshListView) ctx.findViewById(R.id.lvDiscuss);
		lvDiscuss = plDiscuss.getRefreshableView();
		lvDiscuss.setOnItemClickListener(this);
		lvDiscuss.setOnItemLongClickListener(this);
		plDiscuss.setBusyMode(false);
		wsView = new WsView(this);
		// The WsView header shifts adapter positions, which is why the click handlers check
		// positions before reading rows.
		lvDiscuss.addHeaderView(wsView);

		initListView(plDiscuss);
	}

	private void initTitle() {
		ViewUtils.showView(sharedTitleView.getButtonRight());
		ViewUtils.showView(sharedTitleView.getIvSer());
		sharedTitleView.getTextViewTitle().setOnClickListener(this);
		sharedTitleView.getButtonRight().setImageResource(R.drawable.title_btn_add);
		sharedTitleView.initTopBanner("群聊");
	}

	public void initListView(PullToRefreshListView plList) {
		if (plList != null) {

			plList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					bTopProgress = false;
					// With rows present, it asks for items newer than the first row's dId. With an
					// empty list, it does a full reload instead. dId must parse as an integer, or
					// parseInt throws NumberFormatException.
					if (StrUtil.listNotNull(discussDatas)) {
						bUp = true;
						getData(Integer.parseInt(discussDatas.get(0).getdId()),
								null);
					} else {
						bUp = false;
						getData(null, null);
					}
				}
			});

			plList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					bTopProgress = false;
					bUp = false;
					if (StrUtil.listNotNull(discussDatas)) {
						getData(null, Integer
								.parseInt(discussDatas.get(
										discussDatas.size() - 1).getdId()));
					} else {
						// Nothing to page from, so only the loading indicator is closed.
						loadComplete();
					}
				}

				@Override
				public void onLastItemFast() {
					loadComplete();
				}
			});
		}

	}

	private void getDb() {
		bUp = false;
		List<DiscussData> tmp = new ArrayList<DiscussData>();
		// Cached rows are filtered by status and, when a company id param exists, by gCoId. The
		// limit is 15 rows when NetworkUtil.detect reports a connection, since the server reload
		// follows, and 100 rows when offline.
		if (null != getDbUtil()) {
			if (StrUtil.notEmptyOrNull(getCoIdParam())) {
				tmp = getDbUtil().findAllByKeyWhereNoCo(DiscussData.class,
						"status = " + status + " and gCoId = '"
								+ getCoIdParam() + "' ", 0,
						NetworkUtil.detect(this) ? 15 : 100);
			} else {
				tmp = getDbUtil().findAllByKeyWhereNoCo(DiscussData.class,
						"status = " + status, 0,
						NetworkUtil.detect(this) ? 15 : 100);
			}
		}
		// Appends rather than replaces, so it is only called while the list is empty, from
		// onResume.
		discussDatas.addAll(tmp);
		adapter.setItems(discussDatas);
	}

	protected void initData() {

		XUtil.getMsgUnArrived(EnumData.RequestType.DISCUSS_OFLIST.order());

		adapter = new SharedWorkListAdapter<DiscussData>(ctx) {

			@Override
			public void setData(int position, SharedWorkViewHolder holder) {
				// The position here is an adapter position, already offset past the list headers
				// by the ListView.
				DiscussData discuss = (DiscussData) adapter.getItem(position);

				if (null != discuss) {
					holder.pushView.iconCanClick("");
					DiscussHandle.showDiscussIcon(holder.pushView.getIvIcon(),
							discuss);
					// The count badge is always forced to "0" in this list.
					holder.pushView.setCount("0");
					holder.tvTitle.setText(DiscussHandle
							.getDiscussTitle(discuss));
					holder.tvContent.setText(TimeUtils
							.getDateMDHMFromLong(discuss.getcDate()));

				}
			}
		};

		adapter.setItems(discussDatas);
		lvDiscuss.setAdapter(adapter);
	}

	/**
	 * The same ServiceParams object is reused for every request. The company id is reapplied on
	 * each call, so a changed getCoIdParam is picked up. getData sets both prevId and nextId each
	 * time, so no paging cursor carries over from the previous request.
	 */
	public ServiceParams getParams_2() {
		if (params == null) {
			params = new ServiceParams(EnumData.RequestType.DISCUSS_OFLIST.order(),
					getMid(), null, null);
		}
		params.setHasCoId(false);
		params.setmCoId(getCoIdParam());
		return params;
	}

	public void loadComplete() {
		GlobalUtil.loadComplete(plDiscuss, ctx, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions 2 and above are treated as discussion rows. getItemAtPosition maps them
		// past the headers to the adapter item.
		if (position >= 2) {
			final DiscussData discussData = (DiscussData) parent
					.getItemAtPosition(position);
			if (null != discussData) {
				// A non-null transData means something is waiting to be sent. The tapped
				// discussion becomes its target, and the chat opens only on the positive dialog
				// button. Either button dismisses the dialog.
				if (null != SytevioApplication.transData) {
					SytevioApplication.transData.setSendToData(discussData);
					GlobalUtil.sendFileConfirm(this,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										itemClickToProgress(discussData);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									default:
										break;
									}
									dialog.dismiss();
								}
							});
				} else {
					itemClickToProgress(discussData);
				}
			}

		}
	}

	protected void itemClickToProgress(DiscussData discussData) {
		startToProgress(discussData);
	}

	protected void startToProgress(DiscussData discussData) {
		ctx.startToActivity(DiscussProgressActivity.class,
				DiscussHandle.getDiscussTitle(discussData), discussData);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position >= lvDiscuss.getHeaderViewsCount()) {
			final DiscussData discussData = (DiscussData) parent
					.getItemAtPosition(position);
			if (null != discussData) {
				DiscussHandle.showEditPopup(ctx, discussData);
			}
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	private void getData(final Integer prevId, final Integer nextId) {
		if (bTopProgress) {
			sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
		}
		// Reset so the next load shows the title progress again, unless the caller clears it
		// first.
		bTopProgress = true;
		getParams_2().setPrevId(prevId);
		getParams_2().setNextId(nextId);
		getParams_2().put("dstatus", String.valueOf(status));
		UserService.getDataFromServer(false, getParams_2(),
				new ServiceRequester(ctx) {

					@Override
					public void onResult(ResultEx data) {
						loadComplete();

						if (data.isSuccess()) {
							List<DiscussData> tmpDatas = data
									.getDataArray(DiscussData.class);
							if (StrUtil.listNotNull(tmpDatas)) {
								// A full reload (both ids null) that returns rows replaces both
								// the in-memory list and the cached rows for this status and
								// company. An empty result leaves the current list and cache
								// untouched.
								if (prevId == null && nextId == null)
									discussDatas.clear();
								if (prevId == null && nextId == null) {
									String strWhere = "";
									if (StrUtil
											.notEmptyOrNull(getCoIdParam())) {
										strWhere = "status = "
												+ String.valueOf(status)
												+ " and gCoId = '"
												+ getCoIdParam() + "' ";
									} else {
										strWhere = "status = "
												+ String.valueOf(status);
									}
									getDbUtil().deleteByWhere(
											DiscussData.class, strWhere);
								}
								ctx.getDbUtil().saveAll(tmpDatas, true);
								// Newer items are inserted one by one at index 0, which reverses
								// their order. For example, a result of [A, B] added in front of
								// [C] gives [B, A, C].
								if (prevId != null) {
									for (int i = 0; i < tmpDatas.size(); i++) {
										discussDatas.add(0, tmpDatas.get(i));
									}
									bUp = false;
								} else {
									// A full page, with size equal to getSize(), means more may
									// exist. A shorter page switches off load-more on the list
									// view.
									if (tmpDatas.size() == getParams_2()
											.getSize()) {
										getParams_2().setHasMore(true);
									} else {
										getParams_2().setHasMore(false);
										plDiscuss.setmListLoadMore(false);
									}
									discussDatas.addAll(tmpDatas);
								}
							} else {
								// For full and older-page loads, an empty result ends paging. An
								// empty newer-items result leaves load-more as it was.
								if (prevId == null) {
									getParams_2().setHasMore(false);
									plDiscuss.setmListLoadMore(false);
								}
								bUp = false;
							}
							// Runs on every successful response, even an empty one. A failed
							// response only closes the loading indicator.
							refresh();
						}
					}

					@Override
					public void onError(Integer errorCode) {
						loadComplete();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void refresh() {
		if (adapter != null && discussDatas != null) {
			adapter.setItems(discussDatas);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super, so any pending send-to transfer is dropped when the user leaves with
		// Back.
		SytevioApplication.transData = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inDo();
		// On first show, cached rows are displayed before the network reload arrives. Later
		// resumes reload only when SytevioApplication.wantRf reports that the DISCUSS key needs a
		// refresh.
		if (discussDatas == null || discussDatas.size() == 0) {
			getDb();
			getData(null, null);
		} else if (SytevioApplication.wantRf(WorkEnum.RefeshKey.DISCUSS, true)) {
			getData(null, null);
		}
		MobclickAgent.onResume(this);
	}

	private void inDo() {
		if (null != wsView) {
			wsView.initWs(new int[] { EnumData.RequestType.PUBLISH_DISCUSS.order() });
			XUtil.inCommonDo();
		}
	}

	/**
	 * greenrobot EventBus delivers posts to methods named onEvent. Only the DISCUSS_AVATAR type
	 * redraws the rows so that icons update.
	 */
	public void onEvent(RefreshEvent event) {
		int type = event.type;
		if (type == EnumDataTwo.RefreshEnum.DISCUSS_AVATAR.getValue()) {
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void addDiscuss() {
		ContactIntentData intentData = new ContactIntentData();
		intentData.setAtTitle("发起群聊");
		intentData.setPassType("discuss");
		// The global company id is passed to the contact chooser only when the logged-in user's
		// join status is HAVE_JOIN. Otherwise no company is sent.
		if (EnumData.JoinStatusEnum.HAVE_JOIN.value().equals(
				SytevioApplication.getInstance().getLoginUser().getJoinStatus())) {
			intentData.setSendCoId(SytevioApplication.getgMCoId());
		} else {
			intentData.setSendCoId(null);
		}
		ContactUtil
				.chooseOthers(ctx, intentData,
						3, true,
						false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.topbanner_text_title:
		case R.id.topbanner_middle_icon:
			showPopList(v);
			break;
		case R.id.topbanner_button_right:
			addDiscuss();
			break;
		// The search icon opens the local discussion search, scoped to the current company id
		// param.
		case R.id.topbanner_iv_ser:
			goToDiscussSearch();
		default:
			break;
		}
	}

	private void goToDiscussSearch() {
		Intent intent = new Intent(ctx, LocalDiscussSearchActivity.class);
		intent.putExtra("search_type", WorkEnum.SearchEnum.S_NET_DISCUSS.value());
		intent.putExtra("param_coid", getCoIdParam());
		startActivity(intent);
	}

	/**
	 * Action ids 5, 6, 11 and 12 are matched in the click listener below.
	 */
	private void showPopList(View v) {
		ActionItem runAction = new ActionItem(5, EnumData.DiscussStatusEnum.DS_STATE_NORMAL.strName());
		ActionItem comAction = new ActionItem(6, EnumData.DiscussStatusEnum.DS_STATE_COMPLETE.strName());
		ActionItem serAction = new ActionItem(11, "进入审核");
		ActionItem searchAction = new ActionItem(12, "搜索群聊");

		// Marks the menu item that matches the current filter. A status matching neither value
		// leaves no item selected.
		if (status == EnumData.DiscussStatusEnum.DS_STATE_NORMAL.value()) {
			runAction.setSelected(true);
		} else if (status == EnumData.DiscussStatusEnum.DS_STATE_COMPLETE.value()) {
			comAction.setSelected(true);
		}

		QuickAction quickAction = new QuickAction(ctx, 1,
				4);
		quickAction.addActionItem(runAction);
		quickAction.addActionItem(comAction);
		quickAction.addActionItem(serAction);
		quickAction.addActionItem(searchAction);
		quickAction.setOnActionItemClickListener(new OnActionItemClickListener(
				null) {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 5:
					// Changing the filter re-enables load-more, because a previous filter may have
					// exhausted paging.
					status = EnumData.DiscussStatusEnum.DS_STATE_NORMAL.value();
					plDiscuss.setmListLoadMore(true);
					loadData(pos, source.getActionItem(pos).getTitle());
					break;
				case 6:
					status = EnumData.DiscussStatusEnum.DS_STATE_COMPLETE.value();
					plDiscuss.setmListLoadMore(true);
					loadData(pos, source.getActionItem(pos).getTitle());
					break;
				case 11:
					plDiscuss.setmListLoadMore(true);
					startToActivity(DiscussCheckActivity.class);
					break;
				// Unlike the title-bar search icon, this search does not pass a company id.
				case 12:
					Intent serIntent = new Intent(ctx, DiscussSearchActivity.class);
					serIntent.putExtra("search_type", WorkEnum.SearchEnum.S_NET_DISCUSS.value());
					startActivity(serIntent);
				default:
					break;
				}
			}
		});
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		quickAction.show(v);
	}

	private void loadData(int pos, String title) {
		// Clears the list before the request. The adapter is not refreshed until the response
		// arrives, and a failed request leaves the list empty.
		discussDatas.clear();
		if (pos < 4) {
			sharedTitleView.initTopBanner(title);
		}
		// The chosen status is saved in WPf under "discuss_status".
		WPf.getInstance().put("discuss_status", status);
		bUp = false;
		getData(null, null);
	}

	public List<DiscussData> getDiscussDatas() {
		return discussDatas;
	}

	/**
	 * Replaces the list reference. The adapter shows the new list only after the next refresh() or
	 * setItems.
	 */
	public void setDiscussDatas(List<DiscussData> discussDatas) {
		this.discussDatas = discussDatas;
	}

}
