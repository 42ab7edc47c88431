/*
 * Feeds a grid of person cells from a list given to setItems. getView inflates a cell once, caches
 * its avatar and name views in a holder stored as the view's tag, and refills them for each
 * position when the cell is reused.
 */
package com.fennenor.ss.component.view.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.data.SelData;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

/**
 * 人员头像网格（cell_head）：每格一个圆头像 ivHead 和名字 tvName，例如发表时 @ 到的人。
 */
public class HeadAdapter extends BaseAdapter {

	private Context ctx;
	private List<SelData> items;

	public HeadAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setItems(List<SelData> items) {
		// The list is kept by reference, so later changes to it show only after another setItems
		// or a notifyDataSetChanged call.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the grid stays blank until setItems is called.
		return items == null ? 0 : items.size();
	}

	@Override
	public SelData getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeadHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_head, parent, false);
			holder = new HeadHolder();
			holder.ivHead = (CommonImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			// Reuse relies on every convertView having been made by this adapter, since its tag is
			// cast to HeadHolder.
			holder = (HeadHolder) convertView.getTag();
		}
		SelData data = getItem(position);
		if (data != null) {
			GlobalUtil.loadAvatar(ctx, data.getmLogo(), holder.ivHead);
			holder.tvName.setText(data.getmName());
		}
		return convertView;
	}

	private static class HeadHolder {
		CommonImageView ivHead;
		TextView tvName;
	}
}
