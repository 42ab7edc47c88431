/*
 * Shows a contact's posts as a dated timeline inside ZoneActivity. onCreateView adds a header,
 * seeds the adapter with one empty placeholder item and requests the first page. getData sends a
 * GET_WEBO_LIST request with optional paging ids and, on success, either replaces or extends the
 * shared items list and rebinds it. Pull-to-refresh reloads from scratch, and load-more pages
 * after the last item's id. The adapter shows a month/day label only on the first item of each
 * date, and timeSet and IDSet keep track of that across repeated binds.
 */
package com.fennenor.ss.modules.wq.webo.ft;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.tip.WeboHeadView;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.modules.assist.adapterhelper.BaseAdapterHelper;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.fennenor.ss.modules.assist.ft.BaseListFragment;
import com.fennenor.ss.modules.wq.webo.WeBoActivity;
import com.fennenor.ss.modules.wq.webo.ZoneActivity;
import com.fennenor.ss.modules.wq.webo.data.ZoneData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZoneFt extends BaseListFragment {

	/**
	 * Host activity, cast in onCreateView; it supplies the contact, mode, title progress bar and
	 * image loader used throughout this fragment.
	 */
	private ZoneActivity ctx;
	private FastAdapter<ZoneData> adapter;

	private List<ZoneData> items;

	/**
	 * When true, getData shows the title-bar spinner; the paging callbacks clear it for one call,
	 * and getData sets it back to true right after reading it.
	 */
	private boolean bTopProgress = true;
	/**
	 * timeSet holds month+day keys that have already been given a date label; IDSet holds the id
	 * of the item that first claimed each key, so that item keeps its label when the ListView
	 * rebinds it.
	 */
	private Set<String> timeSet, IDSet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ctx = (ZoneActivity) getActivity();
		timeSet = new HashSet<String>();
		IDSet = new HashSet<String>();
		listView.addHeaderView(new WeboHeadView(ctx, ctx.contact.getMid(),
				SytevioApplication.getgMCoId(), true));
		initAdapter();
		items = new ArrayList<ZoneData>();
		// A single empty item is bound until the first response arrives; a successful fresh load
		// replaces the whole list.
		items.add(new ZoneData());
		adapter.setItems(items);
		listView.setAdapter(adapter);
		// No paging before the first page: the placeholder has no id to page from.
		plListView.setmListLoadMore(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZoneData item = (ZoneData) parent.getItemAtPosition(position);
				// The header view was added without data, so clicking the header yields null here
				// and the click is ignored.
				if (item == null)
					return;
				// Only WEBO mode opens a detail screen, passing the post id and the current
				// company id.
				if (ctx.zoneMode == ZoneActivity.ZONE_MODE.WEBO) {
					Intent intent = new Intent(ctx, WeBoActivity.class);
					intent.putExtra("msId", item.getId());
					intent.putExtra("param_coid", SytevioApplication.getgMCoId());
					intent.putExtra("title", "朋友圈");
					startActivity(intent);
				}
			}
		});

		getData(null, null);

		return view;
	}


	private void initAdapter() {
		adapter = new FastAdapter<ZoneData>(ctx, R.layout.cell_myzone) {
			@Override
			public void bindingData(BaseAdapterHelper helper, ZoneData item) {
				if (item == null)
					return;

				TextView tvMonth = helper.getView(R.id.tvMonth);
				TextView tvDay = helper.getView(R.id.tvDay);
				TextView tvText = helper.getView(R.id.tvText);
				ImageView ivImg = helper.getView(R.id.ivImg);
				TextView linksTitle = helper.getView(R.id.linksTitle);
				ImageView linksIcon = helper.getView(R.id.linksIcon);
				LinearLayout llLik = helper.getView(R.id.llLik);
				LinearLayout llCell = helper.getView(R.id.llCell);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				if (StrUtil.notEmptyOrNull(item.getMonthStr())
						&& StrUtil.notEmptyOrNull(item.getDayStr())) {
					// add returns false for a key already seen. Example: A and B are both dated
					// month 3, day 5. A binds first, adds the key and records its id, so it shows
					// the date with a 20dp top margin. B finds the key taken and its id absent, so
					// its date is hidden and its margin is 10dp. Rebinding A later still shows the
					// date because its id is in IDSet.
					boolean flag = timeSet.add(item.getMonthStr() + item.getDayStr());
					if (flag || IDSet.contains(item.getId())) {
						if (flag)
							IDSet.add(item.getId());
						tvMonth.setVisibility(View.VISIBLE);
						tvDay.setVisibility(View.VISIBLE);
						tvDay.setText(item.getDayStr());
						tvMonth.setText(item.getMonthStr() + "月");
						lp.setMargins(10, XUtil.dip2px(20), 10, 0);
						llCell.setLayoutParams(lp);
					} else {
						tvDay.setVisibility(View.GONE);
						tvMonth.setVisibility(View.GONE);
						lp.setMargins(10, XUtil.dip2px(10), 10, 0);
						llCell.setLayoutParams(lp);
					}
				} else {
					// With no date parts the labels are hidden and the cell's layout params are
					// left as they were.
					tvDay.setVisibility(View.GONE);
					tvMonth.setVisibility(View.GONE);
				}
				// logo
				if (item.isLink() && StrUtil.notEmptyOrNull(item.getIcon())) {
					ctx.getBitmapUtil().load(linksIcon, item.getIcon(),
							EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value(), false);
					llLik.setVisibility(View.VISIBLE);
					linksIcon.setVisibility(View.VISIBLE);
					linksTitle.setVisibility(View.VISIBLE);
					linksTitle.setText(item.getContent());
					tvText.setVisibility(View.GONE);
					ivImg.setVisibility(View.GONE);
				} else {
					llLik.setVisibility(View.GONE);
					linksTitle.setVisibility(View.GONE);
					linksIcon.setVisibility(View.GONE);

					// A non-link item with an icon shows the thumbnail, plus the text only when
					// content is present.
					if (StrUtil.notEmptyOrNull(item.getIcon())) {
						ivImg.setVisibility(View.VISIBLE);
						ctx.getBitmapUtil()
								.load(ivImg,
										item.getIcon(),
										EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
												.value(), false);
						if (StrUtil.notEmptyOrNull(item.getContent())) {
							tvText.setVisibility(View.VISIBLE);
							tvText.setText(item.getContent());
						} else {
							tvText.setVisibility(View.GONE);
						}
					} else {
						// With no icon the link row is reused: it shows a video or generic file
						// icon when an attachment exists, and the content as its title.
						llLik.setVisibility(View.VISIBLE);
						ivImg.setVisibility(View.GONE);
						tvText.setVisibility(View.GONE);
						if (item.getAttachType() != EnumData.AttachType.NONE.value()) {
							int rId = -1;

							if (item.getAttachType() == EnumData.AttachType.VIDEO.value())
								rId = R.drawable.file_video;
							else
								rId = R.drawable.f_file;

							linksIcon.setVisibility(View.VISIBLE);
							linksIcon.setImageResource(rId);
						}
						if (StrUtil.notEmptyOrNull(item.getContent())) {
							linksTitle.setVisibility(View.VISIBLE);
							linksTitle.setText(item.getContent());
						} else {
							linksTitle.setVisibility(View.GONE);
						}
					}
				}
			}

		};
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getData(final Integer prevId, final Integer nextId) {
		if (bTopProgress)
			ctx.sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
		// Reset so that a direct call shows the spinner again unless a paging callback clears the
		// flag first.
		bTopProgress = true;
		ServiceParams params = null;
		if (ctx.zoneMode == ZoneActivity.ZONE_MODE.WEBO) {
			params = new ServiceParams(EnumData.RequestType.GET_WEBO_LIST.order(), prevId, nextId);
			params.setHasCoId(true);
			params.put("oid", ctx.contact.getMid());
		}
		// Params stay null in any mode other than WEBO; in that case the request is skipped after
		// logging.
		if (params == null) {
			L.e("错误");
			return;
		}
		UserService.getDataFromServer(params, new ServiceRequester() {
			@Override
			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					loadComplete();
					ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
					// Both ids null means a full reload, so the list is rebuilt; otherwise the new
					// rows are appended to the existing list.
					if (prevId == null && nextId == null)
						items = new ArrayList<ZoneData>();
					List<? extends BaseData> tmpArr = null;
					if (ctx.zoneMode == ZoneActivity.ZONE_MODE.WEBO) {
						tmpArr = result.getDataArray(WeBoData.class);
						if (StrUtil.listNotNull(tmpArr)) {
							for (int i = 0; i < tmpArr.size(); i++) {
								items.add(new ZoneData((WeBoData) tmpArr.get(i)));
							}
						}
					}
					if (StrUtil.listNotNull(tmpArr)) {
						// A full page of 15 rows suggests more may exist, so load-more is enabled;
						// a shorter or empty page disables it.
						if (tmpArr.size() == 15) {
							plListView.setmListLoadMore(true);
						} else {
							plListView.setmListLoadMore(false);
						}
					} else {
						plListView.setmListLoadMore(false);
					}
					adapter.setItems(items);
				}
			}

			@Override
			public void onError(Integer errCode) {
				super.onError(errCode);
				loadComplete();
				ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onPullMore() {
		bTopProgress = false;
		// Refresh requests the first page again, with no paging ids.
		getData(null, null);
	}

	@Override
	public void onLoadMore() {
		bTopProgress = false;
		if (StrUtil.listNotNull(items)) {
			// The last item's id, parsed as an int, becomes nextId so the request asks for rows
			// after it; a non-numeric id makes Integer.parseInt throw NumberFormatException.
			getData(null, Integer.parseInt(items.get(items.size() - 1).getId()));
		}
	}

	@Override
	public boolean canAdd() {
		return false;
	}

}
