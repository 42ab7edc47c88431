/*
 * Abstract list adapter for rows of CompanyInfoData: setItems swaps in the list and asks for a
 * redraw, and getView inflates cell_lv_co only when no recycled row is passed in. The new row's
 * four child views are cached in a CoViewHolder kept as the row's tag. Each subclass fills those
 * views in setData.
 */
package com.fennenor.ss.modules.wq.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

public abstract class CoListAdapter extends BaseAdapter {

	private SharedTitleActivity ctx;
	private List<CompanyInfoData> items;

	public CoListAdapter(SharedTitleActivity ctx) {
		this.ctx = ctx;
	}

	/**
	 * A null argument empties the current list in place rather than replacing it, so the list
	 * object passed in earlier is cleared. Either way the list view is told to redraw.
	 */
	public void setItems(List<CompanyInfoData> compInfos) {
		if (compInfos == null) {
			if (items != null)
				items.clear();
		} else
			items = compInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return items != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoViewHolder coViewHolder;
		if (convertView == null) {
			coViewHolder = new CoViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_co, null);
			coViewHolder.ivCo = (CommonImageView) convertView.findViewById(R.id.iv_co);
			coViewHolder.coName = (TextView) convertView.findViewById(R.id.coName);
			coViewHolder.coCheck = (ImageView) convertView.findViewById(R.id.coCheck);
			coViewHolder.ivStatus = (Button) convertView.findViewById(R.id.iv_status);

			convertView.setTag(coViewHolder);
		} else {
			coViewHolder = (CoViewHolder) convertView.getTag();
		}

		// This runs for fresh and recycled rows alike, so setData must set every view it uses or
		// old values from a recycled row will show.
		setData(position, coViewHolder);
		return convertView;
	}

	public abstract void setData(int position, CoViewHolder coViewHolder);

	public class CoViewHolder {
		public CommonImageView ivCo;

		public Button ivStatus;

		public TextView coName;

		public ImageView coCheck;
	}

}
