/*
 * Adapter over a list of SettingRowData. It inflates cell_setting_row once per row view and caches
 * its five child views in an SRViewHolder stored as the view's tag. It then hands that holder to
 * the subclass's setData. When a row view is reused, all five views are set back to VISIBLE before
 * setData runs, so a view hidden for one position does not carry over to the next.
 */
package com.fennenor.ss.modules.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.data.base.SettingRowData;

import java.util.List;

/**
 * List of setting-style rows (avatar, title, title-right text, content and summary). A subclass
 * fills each row in setData; every view of the row is visible until setData hides it.
 */
public abstract class SettingRowAdapter extends BaseAdapter {

	protected Context ctx;

	private List<SettingRowData> items;

	public SettingRowAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setItems(List<SettingRowData> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setItems gives a list, the adapter shows zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// This expects setItems to have given a list, because getCount returns 0 otherwise and no
		// position is then asked for.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SRViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding the row to the parent here.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_setting_row, parent, false);
			holder = new SRViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTitleRight = (TextView) convertView.findViewById(R.id.tvTitleRight);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvSummary = (TextView) convertView.findViewById(R.id.tvSummary);
			convertView.setTag(holder);
		} else {
			holder = (SRViewHolder) convertView.getTag();
			// The reset is needed because a recycled row may come from a position whose setData
			// hid some of these views.
			holder.ivAvatar.setVisibility(View.VISIBLE);
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitleRight.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvSummary.setVisibility(View.VISIBLE);
		}
		setData(position, holder);
		return convertView;
	}

	/**
	 * Fills the row at position.
	 */
	public abstract void setData(int position, SRViewHolder holder);

	/**
	 * The views of one row.
	 */
	public static class SRViewHolder {
		public ImageView ivAvatar;
		public TextView tvTitle;
		public TextView tvTitleRight;
		public TextView tvContent;
		public TextView tvSummary;
	}
}
