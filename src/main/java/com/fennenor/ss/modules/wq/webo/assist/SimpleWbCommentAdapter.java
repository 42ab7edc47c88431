/*
 * Generic list adapter for one post's comments. It holds any list of BaseData, inflates
 * cell_wb_comment rows with a one-TextView holder, and leaves binding to the subclass's setDatas,
 * which receives the whole list and the position.
 */
package com.fennenor.ss.modules.wq.webo.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.data.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条动态下的评论列表（cell_wb_comment，每行一个文字）；每行的内容由子类的 setDatas 填。
 */
public abstract class SimpleWbCommentAdapter extends BaseAdapter {

	public static class CellWbCommentViewHolder {
		public TextView tvContent;
	}

	private SharedTitleActivity ctx;
	/**
	 * Never null after construction, because a null list becomes an empty one and getCount returns
	 * 0.
	 */
	private List<? extends BaseData> items;

	public SimpleWbCommentAdapter(SharedTitleActivity ctx, List<? extends BaseData> items) {
		this.ctx = ctx;
		// The given list is kept as is, so later changes by the caller show up once the adapter is
		// told the data changed.
		this.items = items == null ? new ArrayList<BaseData>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellWbCommentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_wb_comment, parent, false);
			holder = new CellWbCommentViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (CellWbCommentViewHolder) convertView.getTag();
		}
		// Called for fresh and recycled rows alike, so setDatas must set every view state it
		// relies on.
		setDatas(items, position, holder);
		return convertView;
	}

	/** 填第 position 条评论。 */
	public abstract void setDatas(List<? extends BaseData> items, int position, CellWbCommentViewHolder holder);
}
