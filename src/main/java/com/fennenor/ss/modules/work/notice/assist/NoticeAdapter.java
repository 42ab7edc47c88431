/*
 * Feeds a list of NoticeData into a ListView, inflating cell_notice rows and reusing them through
 * a NoticeViewHolder kept as each row's tag. The caller hands the list in through setItems, and
 * getView leaves filling each row to the subclass's setDatas, which receives the position and a
 * holder whose four views are already looked up. An empty or never-set list gives a count of zero.
 */
package com.fennenor.ss.modules.work.notice.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

public abstract class NoticeAdapter extends BaseAdapter {

	/**
	 * Stays null until setItems receives a non-null list, which is why the count, item and id
	 * methods each check it.
	 */
	private List<NoticeData> items;
	
	private Context ctx;
	
	public NoticeAdapter(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * A null argument is ignored, so the previous list stays shown and no refresh is requested; a
	 * non-null list is kept by reference.
	 */
	public void setItems(List<NoticeData> items) {
		if(items != null){
			this.items = items;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return items!=null?items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an id stays tied to a row only while the list
		// order does not change.
		return items!=null?position:0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		NoticeViewHolder holder;
		// A null convertView means there is no row to recycle: inflate one, look up its views once
		// and park them in the tag; a recycled row reuses that holder.
		if(v == null){
			v = LayoutInflater.from(ctx).inflate(R.layout.cell_notice, null);
			holder = new NoticeViewHolder();
			holder.tv_time = (TextView) v.findViewById(R.id.notice_item_tv_show_time);
			holder.iv_icon = (CommonImageView) v.findViewById(R.id.notice_item_iv_pic);
			holder.tv_title = (TextView) v.findViewById(R.id.notice_item_tv_title);
			holder.tv_summary = (TextView) v.findViewById(R.id.notice_item_tv_summary);
			v.setTag(holder);
			
		}else{
			holder = (NoticeViewHolder) v.getTag();
		}
		setDatas(position, holder);
		return v;
	}
	
	private void setData(int position, NoticeViewHolder holder) {
		NoticeData data = items.get(position);
		if(data != null){
			if(StrUtil.notEmptyOrNull(data.getListShowTime())){
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(data.getListShowTime());
			}else{
				holder.tv_time.setVisibility(View.GONE);
			}
			
			if(StrUtil.notEmptyOrNull(data.getTitle())){
				holder.tv_title.setVisibility(View.VISIBLE);
				holder.tv_title.setText(data.getTitle());
			}else{
				holder.tv_title.setVisibility(View.GONE);
			}
			
			if(StrUtil.notEmptyOrNull(data.getSummary())){
				holder.tv_summary.setVisibility(View.VISIBLE);
				holder.tv_summary.setText(data.getSummary());
			}else{
				holder.tv_summary.setVisibility(View.GONE);
			}
			
			if(!StrUtil.isEmptyOrNull(data.getImgUrl())) {
				holder.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				SytevioApplication.getInstance().getBitmapUtil().load(holder.iv_icon,
						data.getImgUrl(),EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
			}else{
				holder.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.iv_icon.setImageResource(R.drawable.notice_default_bg);
			}
		}
	}
	
	/**
	 * Subclasses write the row content here; getView calls it for every row, new or recycled, so
	 * it has to reset each view it may have changed for an earlier position.
	 */
	public abstract void setDatas(int position, NoticeViewHolder holder);
	
	public class NoticeViewHolder {

		public TextView tv_time;
		public CommonImageView iv_icon;
		public TextView tv_title;
		public TextView tv_summary;
	}

}
