/*
 * List adapter for FileActivity that shows DocData entries as either files or folders in the
 * cell_lv_up_attach layout. A file gets a type icon from its name, a line with size, date and
 * author, and a downloaded or not-downloaded status looked up from the AttachmentData row stored
 * under the file's url. A folder shows only a folder icon and its name. Pictures, videos and fully
 * downloaded files hide the status, pictures load a small thumbnail, and choose mode hides the
 * status on every row.
 */
package com.fennenor.ss.modules.work.file;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.FileMiniUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.file.DocData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

public class DocAdapter extends BaseAdapter {

	private List<DocData> items;

	private FileActivity ctx;

	public DocAdapter(FileActivity ctx) {
		this.ctx = ctx;
	}

	public DocAdapter(FileActivity ctx, List<DocData> items) {
		this.ctx = ctx;
		// Both this assignment and setItems store the list; setItems also notifies the view.
		this.items = items;
		setItems(items);
	}

	public void setItems(List<DocData> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public List<DocData> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so getView is never called and setData can read items
		// without a null check.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when there is no list; the position is not range-checked.
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx)
					.inflate(R.layout.cell_lv_up_attach, null);
			holder = new ViewHolder();
			holder.ivIcon = (CommonImageView) convertView
					.findViewById(R.id.iv_attachment_icon);
			holder.ivOperate = (ImageView) convertView
					.findViewById(R.id.ivOperate);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_attachment_name);
			holder.tvSize = (TextView) convertView
					.findViewById(R.id.tv_attachment_size);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			holder.tvFoldName = (TextView) convertView
					.findViewById(R.id.tvFoldName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(position, holder);
		return convertView;
	}

	@SuppressLint("DefaultLocale")
	private void setData(int position, ViewHolder holder) {
		DocData data = items.get(position);
		String name = data.getDocName();
		// A docType that matches neither FILE nor DOC leaves the row's views as the recycled view
		// left them.
		if (EnumData.DocType.FILE.value() == data.getDocType()) {
			holder.ivIcon.setImageResource(FileMiniUtil.fileRId(name));
			String fileSize = StrUtil.formatFileSize(String.valueOf(data
					.getFileSize()));
			String date = TimeUtils.getTimeMD("" + data.getCdate());
			SelData contact = null;
			// The author is looked up only when the entry has a member id, and only within the
			// current company id from SytevioApplication.
			if (StrUtil.notEmptyOrNull(data.getMid()))
				contact = ContactUtil.getCMByMid(data.getMid(),
						SytevioApplication.getgMCoId());
			String author = "";
			if (contact != null && StrUtil.notEmptyOrNull(contact.getmName())) {
				author = "来自" + contact.getmName();
			}
			// A null file size blanks the whole line, including the date and the author.
			if (data.getFileSize() != null) {
				holder.tvSize.setText(fileSize + "  " + date + "  " + author);
			} else {
				holder.tvSize.setText("");
			}
			holder.tvSize.setVisibility(View.VISIBLE);
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvFoldName.setVisibility(View.GONE);
			holder.tvName.setText(name);
			boolean flag = false;
			// The download record is found by using the file's url as its key.
			AttachmentData temp = ctx.getDbUtil().findById(data.getUrl(),
					AttachmentData.class);
			if (temp != null) {
				// The file counts as downloaded only when the percent string contains "100%"; for
				// example, "45%" shows not downloaded.
				if (StrUtil.notEmptyOrNull(temp.getPercentStr())
						&& temp.getPercentStr().contains("100%")) {
					holder.tvStatus.setText(R.string.str_downloaded);
					flag = true;
				} else {
					holder.tvStatus.setText(R.string.str_not_download);
				}
			} else {
				holder.tvStatus.setText(R.string.str_not_download);
			}
			holder.tvStatus.setVisibility(View.VISIBLE);
			// The status is hidden for pictures and videos whatever their download state, and for
			// any file already downloaded.
			if (data.getType() == EnumData.AttachType.PICTURE.value()
					|| data.getType() == EnumData.AttachType.VIDEO.value() || flag) {
				holder.tvStatus.setVisibility(View.GONE);
				// Only pictures with a url get a thumbnail; every other file keeps the type icon
				// set above.
				if (data.getType() == EnumData.AttachType.PICTURE.value()
						&& StrUtil.notEmptyOrNull(data.getUrl())) {
					SytevioApplication
							.getInstance()
							.getBitmapUtil()
							.load(holder.ivIcon, data.getUrl(),
									EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
				}
				holder.ivOperate.setImageResource(R.drawable.arrow_right);
			} else {
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.ivOperate.setImageResource(R.drawable.arrow_right);
			}
		} else if (EnumData.DocType.DOC.value() == data.getDocType()) {
			// A folder hides the name and size views and shows its name in tvFoldName instead.
			holder.tvSize.setVisibility(View.GONE);
			holder.tvName.setVisibility(View.GONE);
			holder.ivIcon.setImageResource(R.drawable.f_folder);
			holder.tvFoldName.setVisibility(View.VISIBLE);
			holder.tvFoldName.setText(name);
			holder.tvStatus.setVisibility(View.GONE);
			holder.ivOperate.setImageResource(R.drawable.arrow_right);
		}
		// Choose mode is applied after the type branches, so it overrides whatever status they
		// set.
		if (ctx.bChooseMode) {
			holder.tvStatus.setVisibility(View.GONE);
			holder.ivOperate.setImageResource(R.drawable.arrow_right);
		}
	}

	/**
	 * Cached as the row view's tag so that a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		public CommonImageView ivIcon;
		public TextView tvSize;
		public TextView tvName;
		public TextView tvFoldName;
		public TextView tvStatus;
		public ImageView ivOperate;
	}
}
