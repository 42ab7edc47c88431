/*
 * Adapter over a list of UpAttachData. It inflates cell_lv_up_attach once per row view, keeps the
 * child views in a ViewHolder stored as the tag, and fills each row in setData. The icon is chosen
 * from the file name through FileMiniUtil, and StrUtil formats the size. The status text comes
 * from comparing sendStatus with MsgSendStatusEnum. SUCCEED and ERROR give fixed texts, and any
 * other value, including null, shows the progress.
 */
package com.fennenor.ss.modules.assist.fileupload.assist;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.FileMiniUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.assist.fileupload.UpAttachData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.CommonImageView;

/**
 * Rows of the upload records (UpAttachData): file icon, name, size and the upload state, which
 * is the progress in percent while sending, then "上传成功" or "上传失败".
 */
public class UpAttachAdapter extends BaseAdapter {

	private Context ctx;
	private List<UpAttachData> items;

	public UpAttachAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setItems(List<UpAttachData> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no list set yet, the adapter shows no rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_up_attach, null);
			holder = new ViewHolder();
			holder.ivIcon = (CommonImageView) convertView.findViewById(R.id.iv_attachment_icon);
			holder.ivOperate = (ImageView) convertView.findViewById(R.id.ivOperate);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_attachment_name);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_attachment_size);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvFoldName = (TextView) convertView.findViewById(R.id.tvFoldName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(position, holder);
		return convertView;
	}

	private void setData(int position, ViewHolder holder) {
		UpAttachData data = items.get(position);
		// The folder name and the operate icon are hidden on every bind, so a recycled row never
		// shows them.
		holder.tvFoldName.setVisibility(View.GONE);
		holder.ivOperate.setVisibility(View.GONE);
		holder.tvName.setText(data.getName());
		holder.ivIcon.setImageResource(FileMiniUtil.fileRId(data.getName()));
		// The size is turned into a string before formatting, so a size of 2048 reaches
		// formatFileSize as "2048".
		holder.tvSize.setText(StrUtil.formatFileSize(String.valueOf(data.getSize())));
		Integer status = data.getSendStatus();
		// The null check comes before intValue, so a null status is never unboxed and instead
		// falls through to the progress branch.
		if (status != null && status.intValue() == EnumData.MsgSendStatusEnum.SUCCEED.value()) {
			holder.tvStatus.setText("上传成功");
		} else if (status != null && status.intValue() == EnumData.MsgSendStatusEnum.ERROR.value()) {
			holder.tvStatus.setText("上传失败");
		} else {
			// A null progress shows as 0%, and a progress of 42 shows as 42%.
			int progress = data.getProgress() != null ? data.getProgress() : 0;
			holder.tvStatus.setText(progress + "%");
		}
	}

	public class ViewHolder {
		public CommonImageView ivIcon;
		public ImageView ivOperate;
		public TextView tvName;
		public TextView tvSize;
		public TextView tvStatus;
		public TextView tvFoldName;
	}
}
