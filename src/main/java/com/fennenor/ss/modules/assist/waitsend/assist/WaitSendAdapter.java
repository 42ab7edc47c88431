/*
 * A list adapter for pending-send rows that handles only view creation and reuse. Each
 * cell_waitsend row is inflated once and its views are looked up into a WaitSendViewHolder kept as
 * the row's tag. Filling the row is left to the subclass's setDatas, which is called for new and
 * recycled rows alike.
 */
package com.fennenor.ss.modules.assist.waitsend.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.modules.assist.waitsend.WaitSendViewHolder;
import com.sytevio.utils.view.CommonImageView;

/**
 * Rows of the pending-send list (cell_waitsend). The screen binds each row in setDatas.
 */
public abstract class WaitSendAdapter extends SharedSearchAdapter<WaitSendData> {

	/**
	 * Kept for the LayoutInflater; the same activity is also passed to the superclass.
	 */
	private SharedTitleActivity ctx;

	public WaitSendAdapter(SharedTitleActivity ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	/**
	 * Called on every getView, including for recycled rows, so an implementation must set every
	 * view it touches or old values will show.
	 */
	public abstract void setDatas(int position, WaitSendViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WaitSendViewHolder holder;
		// findViewById runs only when a row is first inflated; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_waitsend, null);
			holder = new WaitSendViewHolder();
			holder.ivIcon = (CommonImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.rlAttach = convertView.findViewById(R.id.rlAttach);
			holder.ivAttach = (CommonImageView) convertView.findViewById(R.id.ivAttach);
			holder.tvAttachCount = (TextView) convertView.findViewById(R.id.tvAttachCount);
			holder.gvPicture = (GridView) convertView.findViewById(R.id.gvPicture);
			holder.tvSend = (TextView) convertView.findViewById(R.id.tvSend);
			holder.tvDel = (TextView) convertView.findViewById(R.id.tvDel);
			convertView.setTag(holder);
		} else {
			holder = (WaitSendViewHolder) convertView.getTag();
		}
		// Binding happens after the holder is ready for both new and reused rows.
		setDatas(position, holder);
		return convertView;
	}
}
