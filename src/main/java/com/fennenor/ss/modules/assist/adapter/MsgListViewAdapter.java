/*
 * Keeps its item list non-null, so setItems(null) simply shows no rows. getItems returns that same
 * list object, so a caller that changes it sees the change after notifyDataSetChanged. Row views
 * are inflated only when ListView has none to recycle.
 */
package com.fennenor.ss.modules.assist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.msglist.MsgListViewUtils;
import com.fennenor.ss.data.base.CenterData;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈动态列表（cell_webo）的适配器；每行的视图由 MsgListViewUtils.getMsgHolder 找一次，内容由子类的 setDatas 填。
 */
public abstract class MsgListViewAdapter extends BaseAdapter {

	private SharedTitleActivity ctx;
	private List<CenterData> items = new ArrayList<CenterData>();

	public MsgListViewAdapter(SharedTitleActivity ctx) {
		this.ctx = ctx;
	}

	/**
	 * 用传入的列表（不复制），再刷新。
	 */
	public void setItems(List<CenterData> items) {
		this.items = items == null ? new ArrayList<CenterData>() : items;
		notifyDataSetChanged();
	}

	public List<CenterData> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list gives null instead of throwing an exception.
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgListViewHolder holder;
		if (convertView == null) {
			// A recycled view already carries its holder as its tag, so the child views are looked
			// up only for a newly inflated row.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_webo, parent, false);
			holder = MsgListViewUtils.getMsgHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MsgListViewHolder) convertView.getTag();
		}
		setDatas(position, holder);
		return convertView;
	}

	/** 填第 position 行。 */
	public abstract void setDatas(int position, MsgListViewHolder holder);
}
