/*
 * Shows the members expected to attend one meeting as a read-only paged list, loaded from the
 * server. setMeetData must supply the meeting before initCustomView runs, because that method
 * builds the adapter over the shared items list and then calls getData, which reads the meeting
 * id. getData requests page pageIndex with a size of 15. Its callback hides the title progress
 * bar, turns load-more on only when a full page came back, and hands the rows to addItems.
 * Pull-to-refresh and reloadContent restart at page 1, which clears the list, while onLoadMore
 * advances the page and appends.
 */
package com.fennenor.ss.modules.work.discuss;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.PushSmallCountView;
import com.fennenor.ss.component.view.TitleView;
import com.fennenor.ss.component.view.scrollablelayout.ScrollableHelper;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.fennenor.ss.modules.assist.adapterhelper.BaseAdapterHelper;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.fennenor.ss.modules.assist.ft.BaseIndexListFragment;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：开会应到人员名单，界面无编辑能力
 */
public class MeetAttendedManFt extends BaseIndexListFragment implements ScrollableHelper.ScrollableContainer {

	private SharedTitleActivity ctx;
	private FastAdapter<EnterpriseContact> adapter;
	private List<EnterpriseContact> items = new ArrayList<EnterpriseContact>();

	/**
	 * Page number sent as "page", counting from 1; on page 1 the next result replaces the list
	 * instead of being appended to it.
	 */
	private int pageIndex = 1;
	/**
	 * When false, the next getData does not show the title progress bar. getData sets it back to
	 * true, so only the one request started by a pull or a load-more runs without the bar.
	 */
	private boolean bTopProgress = true;
	private DiscussMeetData dId;

	@Override
	public void initCustomView() {

		ctx = (SharedTitleActivity) getActivity();

		ctx.sharedTitleView.getTvRight().setVisibility(View.GONE);

		adapter = new FastAdapter<EnterpriseContact>(ctx, R.layout.cell_lv_contact) {
			@Override
			public void bindingData(BaseAdapterHelper helper, final EnterpriseContact item) {

				if (null != item) {
					final PushSmallCountView ivAvatar = (PushSmallCountView) helper.findViewById(R.id.iv_contact);
					TextView tvName = (TextView) helper.findViewById(R.id.tv_contact_name);

					// The department line is hidden and the avatar badge count is fixed at "0", so
					// each row shows only the avatar and the name.
					helper.findViewById(R.id.tv_contact_dep).setVisibility(View.GONE);

					ivAvatar.setCount("0");

					String logo = item.getmLogo();
					// Rows without a logo URL fall back to the people drawable, so the icon is set
					// for every item either way.
					if (StrUtil.notEmptyOrNull(logo))
						ctx.getBitmapUtil().loadRound(ivAvatar.getIvIcon(), logo, EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
					else
						ivAvatar.getIvIcon().setImageResource(R.drawable.people);
					tvName.setText(item.getmName());
				}

			}

		};
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		getData();
	}

	private void getData() {
		if (bTopProgress)
			ctx.sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
		bTopProgress = true;

		ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_MEET_ATTEND_MAN_LIST.order());
		params.put("page", pageIndex + "");

		SytevioApplication application = SytevioApplication.getInstance();
		String loginMid = application.getLoginUser().getMid();

		params.put("mid", loginMid); // 当前用户
		params.put("meetId", dId.getMeetId()); // 会议的id
		params.put("size", "15"); // 获取的条目数

		UserService.getDataFromServer(params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {

				loadComplete();
				ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);

				if (result.isSuccess()) {

					List<EnterpriseContact> tmpArr = JSON.parseArray(result.getList(), EnterpriseContact.class);

					if (StrUtil.listNotNull(tmpArr)) {

						// A full page of 15, the requested size, means more rows may follow, so
						// load-more is enabled; a page of 7 rows, for example, turns it off.
						if (tmpArr.size() == 15) {
							plListView.setmListLoadMore(true);
						} else {
							plListView.setmListLoadMore(false);
						}

						addItems(tmpArr, pageIndex == 1 ? true : false);

					} else {
						// An empty or null page still goes through addItems, so a refresh at page
						// 1 empties the list.
						plListView.setmListLoadMore(false);
						addItems(tmpArr, pageIndex == 1 ? true : false);
					}

				}

			}

			@Override
			public void onError(Integer errCode) {
				super.onError(errCode);
				// On error, pageIndex and items stay as they were; only the loading indicators are
				// reset.
				loadComplete();
				ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
			}

		});

	}

	/**
	 * Clears the list first when isClearAll is set, appends only non-empty data, and always
	 * notifies the adapter, which shares this items list.
	 */
	private void addItems(List<EnterpriseContact> data, boolean isClearAll) {
		if (isClearAll)
			items.clear();
		if (StrUtil.listNotNull(data))
			items.addAll(data);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPullMore() {
		bTopProgress = false;
		pageIndex = 1;
		this.getData();
	}

	@Override
	public void onLoadMore() {
		bTopProgress = false;
		// The page only advances when something is already listed, so load-more on an empty list
		// sends no request.
		if (StrUtil.listNotNull(items)) {
			pageIndex++;
			this.getData();
		}
	}

	@Override
	public boolean canAdd() {
		return false;
	}

	@Override
	public View getScrollableView() {
		return listView;
	}

	public void setMeetData(DiscussMeetData dId){
		this.dId = dId;
	}

	/**
	 * Restarts at page 1 so that the result replaces the current rows.
	 */
	public void reloadContent(){
		pageIndex = 1;
		getData();
	}

}
