/*
 * Lets the user pick up to MAX_COUNT discussion groups to link to a meeting, editing the
 * DiscussMeetParams passed in the intent and returning it as the result. onResume first fills
 * discussDatas from the local database cache and then asks the server. Later pull-down and
 * scroll-to-end requests page using the ids of the first and last items. The bUp and bTopProgress
 * flags carry the kind of request from the list listeners through getData into the response
 * handler. Every row tap toggles the group in the linked list. The adapter's notifyDataSetChanged
 * override keeps the count on the title button up to date.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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
import com.fennenor.ss.component.view.PushCountView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.params.DiscussMeetParams;
import com.fennenor.ss.modules.assist.adapterhelper.BaseAdapterHelper;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DiscussSelectActivity extends SharedDetailTitleActivity implements AdapterView.OnItemClickListener{
	
	public static final String KEY_SELECTED_DISCUSSES_PARAMS = "key_selected_discusses_params";
	/**
	 * Upper bound on linked groups; onItemClick refuses to add past it and the title shows it as
	 * the denominator.
	 */
	public static final int MAX_COUNT = 10;
	private PullToRefreshListView plDiscuss;
	private ListView lvDiscuss;
	private FastAdapter<DiscussData> adapter;
	private DiscussSelectActivity ctx;
	/**
	 * Holds the selection: a default group that may be locked, plus the linked list that taps
	 * edit.
	 */
	private DiscussMeetParams meetParams = null;
	private ServiceParams params;
	/**
	 * Backs the adapter; its first item's dId is the prevId for pull-down and its last item's dId
	 * is the nextId for load-more.
	 */
	private List<DiscussData> discussDatas = new ArrayList<DiscussData>();

	/**
	 * True while a pull-down request for newer items is in flight, so the response is prepended
	 * instead of appended.
	 */
	private boolean bUp = false;
	/**
	 * Group status used to filter both the cache query and the server request.
	 */
	private Integer status = EnumData.DiscussStatusEnum.DS_STATE_NORMAL.value();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_discuss);
		EventBus.getDefault().register(this);
		this.ctx = this;

		initView();
		// initView has already called finish when the extra is missing, so the adapter is not
		// built.
		if (meetParams == null)
			return;
		initData();
	}
	
	/**
	 * When true, getData shows the title progress bar; the list listeners clear it because the
	 * list shows its own indicator, and getData sets it back.
	 */
	private boolean bTopProgress = true;

	private void initView() {
		meetParams = (DiscussMeetParams) getIntent().getSerializableExtra(KEY_SELECTED_DISCUSSES_PARAMS);
		if (meetParams == null) {
			L.toastShort("参数错误");
			finish();
		} else {
			initTitle();
			plDiscuss = (PullToRefreshListView) ctx
					.findViewById(R.id.lvDiscuss);
			lvDiscuss = plDiscuss.getRefreshableView();
			lvDiscuss.setOnItemClickListener(this);
			plDiscuss.setBusyMode(false);
			initListView(plDiscuss);
		}
	}

	private void initTitle() {
		ViewUtils.showView(sharedTitleView.getButtonStringRight());
		sharedTitleView.getTextViewTitle().setOnClickListener(this);
		sharedTitleView.initTopBanner("选择关联群", "确定(0)");
		
	}

	public void initListView(PullToRefreshListView plList) {
		if (plList != null) {
			plList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					bTopProgress = false;
					// With items loaded, asks only for groups newer than the first one; with an
					// empty list it does a full reload.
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
					// Asks for groups older than the last loaded one; an empty list has nothing to
					// page from, so the indicator is just stopped.
					if (StrUtil.listNotNull(discussDatas)) {
						getData(null, Integer.parseInt(discussDatas.get(
								discussDatas.size() - 1).getdId()));
					} else {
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

	/**
	 * Appends cached groups of the current status, narrowed to the company when getCoIdParam is
	 * set. It reads up to 100 rows offline and 15 online before rebinding.
	 */
	private void getDb() {
		bUp = false;
		if (getDbUtil() != null) {
			List<DiscussData> tmp;
			if (StrUtil.notEmptyOrNull(getCoIdParam())) {
				tmp = getDbUtil().findAllByKeyWhereNoCo(
						DiscussData.class,
						"status = " + status + " and gCoId = '"
								+ getCoIdParam() + "' ",
						0, !NetworkUtil.detect(this) ? 100 : 15);
			} else {
				tmp = getDbUtil().findAllByKeyWhereNoCo(
						DiscussData.class,
						"status = " + status,
						0, !NetworkUtil.detect(this) ? 100 : 15);
			}
			discussDatas.addAll(tmp);
		}
		adapter.setItems(discussDatas);
	}
	
	protected void initData() {
		XUtil.getMsgUnArrived(EnumData.RequestType.DISCUSS_OFLIST
				.order());

		// Each row shows icon, title and company, plus a checkbox whose state comes from
		// meetParams rather than the view.
		adapter = new FastAdapter<DiscussData>(ctx, R.layout.cell_lv_contact) {
			@Override
			public void bindingData(BaseAdapterHelper helper, DiscussData item) {
				PushCountView pushCountView = (PushCountView) helper.findViewById(R.id.iv_contact);
				pushCountView.hideCountView();
				DiscussHandle.showDiscussIcon(pushCountView.getIvIcon(), item);
				TextView tvDName = (TextView) helper.findViewById(R.id.tv_contact_name);
				TextView tvCoName = (TextView) helper.findViewById(R.id.tv_contact_dep);
				CheckBox ckbSelect = (CheckBox) helper.findViewById(R.id.cb_contact);
				ckbSelect.setVisibility(View.VISIBLE);
				tvDName.setText(DiscussHandle.getDiscussTitle(item));
					String coNameStr = "所属商会：";
					// The company label is only touched when the app has at least one company; a
					// group without a matching company hides it.
					if (SytevioApplication.getInstance().getCos() != null
							&& SytevioApplication.getInstance().getCos().size() >= 1) {
						String cold = item.getgCoId();
						CompanyInfoData coInfo = null;
						if (StrUtil.notEmptyOrNull(cold)) {
							coInfo = ContactUtil.getCoInfoByCoId(cold);
						}
						if (coInfo != null) {
							coNameStr += coInfo.getCoName();
							tvCoName.setText(coNameStr);
							tvCoName.setVisibility(View.VISIBLE);
						} else
							tvCoName.setVisibility(View.GONE);
					}
					// The default group is shown checked and disabled when it may not be
					// cancelled, matching the early return in onItemClick.
					if (meetParams.getDiscussData() != null && meetParams.getDiscussData().equals(item) && !meetParams.getDefaultDiscussCancelable()) {
						ckbSelect.setChecked(true);
						ckbSelect.setEnabled(false);
					} else {
						ckbSelect.setChecked(meetParams.getLinkedDiscussList().contains(item));
						ckbSelect.setEnabled(true);
					}
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				// Any selection redraw through notifyDataSetChanged also rewrites the title count.
				updateSelectedCount();
			}

		};
		adapter.setItems(discussDatas);
		lvDiscuss.setAdapter(adapter);
	}
	
	public ServiceParams getParams_2() {
		// Built once with the member id; each call resets hasCoId to false and mCoId to
		// getCoIdParam.
		if (params == null)
			params = new ServiceParams(
					EnumData.RequestType.DISCUSS_OFLIST.order(),
					getMid(), null, null);
		params.setHasCoId(false);
		params.setmCoId(getCoIdParam());
		return params;
	}
	
	/**
	 *  加载完毕
	 */
	public void loadComplete() {
		GlobalUtil.loadComplete(plDiscuss, ctx, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions are shifted by one to reach the adapter index, as row 0 is taken by the
		// pull-to-refresh header.
		DiscussData discuss = adapter.getItem(position - 1);
		if (discuss != null) {
			// Taps on a locked default group are ignored.
			if (meetParams.getDiscussData() != null && meetParams.getDiscussData().equals(discuss) && !meetParams.getDefaultDiscussCancelable())
				return;
			if (meetParams.getLinkedDiscussList().contains(discuss)) {
				meetParams.removeLinkedDiscuss(discuss);
			} else {
				// Removal is always allowed, but with 10 groups already linked an 11th tap only
				// shows the toast.
				if (meetParams.getLinkedDiscussList().size() >= MAX_COUNT) {
					L.toastShort("关联群组不能超过" + MAX_COUNT + "个！");
					return;
				}
				meetParams.addLinkedDiscuss(discuss);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * prevId set means newer items, nextId set means older items, and both null means a full
	 * reload.
	 */
	private void getData(final Integer prevId, final Integer nextId) {
		if (bTopProgress)
			sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
		bTopProgress = true;
		getParams_2().setPrevId(prevId);
		getParams_2().setNextId(nextId);
		getParams_2().setmCoId(null);  //限制商会操作
		getParams_2().setHasCoId(false); // 限制商会操作
		getParams_2().put("isAllList", "1");
		getParams_2().put("dstatus", String.valueOf(status));
		
		UserService.getDataFromServer(false, getParams_2(),
				new ServiceRequester(ctx) {

					@Override
					public void onResult(ResultEx result) {
						loadComplete();
						if (result.isSuccess()) {
							List<DiscussData> tmpDatas = result
									.getDataArray(DiscussData.class);

							if (StrUtil.listNotNull(tmpDatas)) {
								// On a full reload the list is emptied and cached rows matching
								// getDb's filter are deleted, so the cache is rebuilt from this
								// page.
								if (prevId == null && nextId == null)
									discussDatas.clear();

								// 无分页参数时先删除本地已存在的数据
								if (prevId == null && nextId == null) {
									String strWhere = "";
									if (StrUtil.notEmptyOrNull(getCoIdParam())) {
										strWhere = "status = "
												+ String.valueOf(status)
												+ " and gCoId = '" + getCoIdParam() + "' ";
									} else {
										strWhere = "status = "
												+ String.valueOf(status);
									}
									getDbUtil().deleteByWhere(
											DiscussData.class, strWhere);
								}
								
								// 批量保存
								ctx.getDbUtil().saveAll(tmpDatas, true);

								// Each item is inserted at index 0 in turn, so a reply [A, B] ends
								// up as [B, A, …existing].
								if (bUp) {
									for (int i = 0; i < tmpDatas.size(); i++)
										discussDatas.add(0, tmpDatas.get(i));
									bUp = false;
								} else {
									// 根据数据是否满一页设置是否有更多
									if (tmpDatas.size() == getParams_2()
											.getSize()) {
										getParams_2().setHasMore(true);
									} else {
										getParams_2().setHasMore(false);
										plDiscuss
												.setmListLoadMore(false);
									}
									discussDatas.addAll(tmpDatas);
								}
							} else {
								// An empty reply to a full reload or load-more ends paging; an
								// empty pull-down leaves paging as it was.
								if (!bUp) {
									getParams_2().setHasMore(false);
									plDiscuss
											.setmListLoadMore(false);
								}

								bUp = false;
							}
							refresh();
						}
					}

					@Override
					public void onError(Integer errCode) {
						// On error only the loading indicator stops; the list and flags are left
						// unchanged.
						loadComplete();
					}
				});
	}
	public void refresh() {
		if (adapter != null && discussDatas != null)
			adapter.setItems(discussDatas);
	}
	
	/**
	 * EventBus subscriber, active between register in onCreate and unregister in onDestroy; avatar
	 * refresh events redraw the rows.
	 */
	public void onEvent(RefreshEvent event) {
		int type = event.type;
		if (type == EnumDataTwo.RefreshEnum.DISCUSS_AVATAR.getValue()) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.topbanner_button_string_right) {
			confirmSelect();
		}
	}
	
	public void confirmSelect() {
		Intent data = new Intent();
		// The edited meetParams goes back under "key_meet_more_options".
		data.putExtra("key_meet_more_options", meetParams);
		setResult(RESULT_OK, data);
		// The result is set before leaving. onBackPressed also clears SytevioApplication.transData.
		onBackPressed();
	}

	private void updateSelectedCount() {
		// With 3 linked groups the button reads "确定(3/10)"; before the first redraw it shows the
		// "确定(0)" set in initTitle.
		sharedTitleView.getButtonStringRight().setText("确定(" + meetParams.getLinkedDiscussList().size() + "/" + MAX_COUNT + ")");
	}
	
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SytevioApplication.transData = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 列表为空时先读本地缓存再请求，否则仅在需要刷新时请求
		if (discussDatas == null || discussDatas.size() == 0) {
			getDb();
			getData(null, null);
		} else {
			// The second argument of wantRf is true here.
			if (SytevioApplication.wantRf(WorkEnum.RefeshKey.DISCUSS, true)) {
				getData(null, null);
			}
		}
		MobclickAgent.onResume(this);
	}
}
