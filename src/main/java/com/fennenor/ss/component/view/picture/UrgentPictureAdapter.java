/*
 * Fills a grid of attachments, at most five cells, with picture thumbnails or video frames.
 * setItems stores the list and refreshes the grid. getCount caps the cells, getItemViewType picks
 * a layout per position, and getView inflates or reuses a cell and hands image cells to setData.
 * setData loads the image through the activity's BitmapUtil and sets a click that opens the
 * picture viewer or the video player. A lone attachment resizes its image and the parent to the
 * attachment's scale.
 */
package com.fennenor.ss.component.view.picture;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.modules.assist.video.VideoPlayActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.bitmap.BitmapUtil;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.CommonImageView;

import java.util.ArrayList;
import java.util.List;

public class UrgentPictureAdapter extends BaseAdapter {

	public static final int TYPE_ONLY_ONE = 0; 		// 只有一张图片或一个视频
	public static final int TYPE_NORMAL = 1;		// 普通类型，没有特殊界面处理
	public static final int TYPE_SHOW_COUNT = 2;	// 显示数量
	
	public static final int COLUMN_SPACING = 4;		// 间隔
	public static final int COLUMN_WIDTH = 50;		//每列宽度

	/**
	 * Stored as passed in; getItemViewType and getView call items.size() directly, so the list
	 * must be non-null whenever views are requested.
	 */
	private List<AttachmentData> items; // picture items
	private SharedTitleActivity ctx;
	private int oriSize;

	public UrgentPictureAdapter(SharedTitleActivity ctx) {
		this.ctx = ctx;
	}

	public void setItems(List<AttachmentData> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the grid at five cells: 3 items give 3 cells, 8 items give 5.
		int count = 0;			//计算网格数量
		if(StrUtil.listIsNull(items)){
			count = 0;			//无图片时显示为0
		}else if(items.size() < 5){
			count = items.size();		//少于5张显示图{1-4}
		}else{
			count = 5;					//不少于5张显示图{图片1-图片5}
		}
		return count;
	}

	@Override
	public AttachmentData getItem(int position) {
		if(items != null) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// Needs a non-null list; the grid asks only for positions below getCount, which is zero
		// for a null list.
		int realSize = items.size();
		if (realSize == 1) { // 只有一张
			type = TYPE_ONLY_ONE;
		} else {
			// The fifth cell becomes a count only with six or more attachments, so 7 items give
			// four images plus a cell reading 共7张, while exactly 5 shows all five as images.
			if (realSize >= 6) {
				if (position == 4) { 
					type = TYPE_SHOW_COUNT;		//触发显示图5（显示共多少张）
				} else {	//TYPE_NORMAL
					type = TYPE_NORMAL;
				}
			} else { //realSize < 6
				type = TYPE_NORMAL;
			}
		}
		return type;
	}

	@Override
	public long getItemId(int position) {
		if(items != null) {
			return position;
		}
		return 0;
	}
	
	public class PictureViewHolder {
		public CommonImageView ivIcon; // 大图标
		public CommonImageView ivVideoPlay; // 视频标志
		public TextView tvCount; // 图片数量统计
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int itemType = getItemViewType(position);
		PictureViewHolder holder = null;
        
		//设置parent容器的宽度
		ViewGroup.LayoutParams params = parent.getLayoutParams();
		params.width = XUtil.dip2px(266);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		parent.setLayoutParams(params);
		
		// ONLY_ONE and NORMAL inflate the same layout, and SHOW_COUNT has its own, so a recycled
		// convertView always carries a holder with the fields its branch reads.
		switch (itemType) {
			case TYPE_ONLY_ONE:
				if (convertView == null) {
					convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_urgent_img_show, null);
					holder = new PictureViewHolder();
					holder.ivIcon = (CommonImageView) convertView.findViewById(R.id.iv_icon);
					holder.ivVideoPlay = (CommonImageView) convertView.findViewById(R.id.iv_video_play);
					
					convertView.setTag(holder);
				}else{
					holder = (PictureViewHolder) convertView.getTag();
				}

				setData(position, holder);
				
				break;
			case TYPE_NORMAL:
				if (convertView == null) {
					convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_urgent_img_show, null);
					holder = new PictureViewHolder();
					holder.ivIcon = (CommonImageView) convertView.findViewById(R.id.iv_icon);
					holder.ivVideoPlay = (CommonImageView) convertView.findViewById(R.id.iv_video_play);
					
					convertView.setTag(holder);
				}else{
					holder = (PictureViewHolder) convertView.getTag();
				}

				setData(position, holder);

				break;
			case TYPE_SHOW_COUNT:
				if (convertView == null) {
					convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_urgent_img_count, null);
					holder = new PictureViewHolder();
					holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
					
					convertView.setTag(holder);
				}else{
					holder = (PictureViewHolder) convertView.getTag();
				}
				String str = "";
				// The unit follows the first attachment only, 张 for a picture and 个 otherwise,
				// even in a mixed list; the total is the full list size, not the five cells shown.
				if (getItem(0).getType() == EnumData.AttachType.PICTURE.value()) {
					str = "张";
				} else {
					str = "个";
				}
				str = "共" + items.size() + str;
				
				holder.tvCount.setText(str);
				
				break;
			default:
				break;
		}
		
		if (itemType == TYPE_ONLY_ONE) {	//编辑布局params
			// Sizes the icon and the parent to the point XUtil derives from the attachment's
			// picture scale, replacing the 266dp width set above.
			Point tmpPoint = XUtil.getImagePoint(getItem(position).getPicScale());
			if(holder != null && holder.ivIcon != null){
				ViewGroup.LayoutParams tmpParams = holder.ivIcon.getLayoutParams();
				tmpParams.width = tmpPoint.x;
				tmpParams.height = tmpPoint.y;
				holder.ivIcon.setLayoutParams(tmpParams);
			}
			
			ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
			parentParams.width = tmpPoint.x;
			parentParams.height = tmpPoint.y;
			parent.setLayoutParams(parentParams);
		} 
		
		return convertView;
	}
	
	public void setData(int position, PictureViewHolder holder) {
		final AttachmentData data = getItem(position);
		if (data != null) {
			BitmapUtil bitmapUtil = ctx.getBitmapUtil();
			if (data.getType() == EnumData.AttachType.PICTURE.value()) {	 //图片
				ViewUtils.hideView(holder.ivVideoPlay);
				String netPath = data.getUrl();
				// The play badge is hidden because a recycled cell may have shown it for a video.
				bitmapUtil.load(holder.ivIcon, netPath, EnumData.ImageThumbTypeEnums.THUMB_SMALL.value());
			} else if (data.getType() == EnumData.AttachType.VIDEO.value()) {//视频
				ViewUtils.showView(holder.ivVideoPlay);
				holder.ivIcon.setVisibility(View.VISIBLE);
				String netPath = data.getUrl();
				// Local video: show its frame via a content URI.
				if (PathUtil.isPathInDisk(netPath)) {		//本地路径
					ctx.getBitmapUtil().displayImage(GlobalUtil.getVideoUriByPath(ctx, netPath).toString(), holder.ivIcon, bitmapUtil.getLocalOptions());
				} else {
					// Remote video: tries LnUtil's content path first, then the preview image
					// (loaded as-is when on disk, as a very small thumbnail otherwise), and falls
					// back to the video_icon drawable.
					String path = LnUtil.getContentPath(netPath, data.getType());
					
					if (StrUtil.isEmptyOrNull(path)) {
						String prew = data.getVideoPrew();
						if (StrUtil.notEmptyOrNull(prew)) {
							if (PathUtil.isPathInDisk(prew)) {
								bitmapUtil.load(holder.ivIcon, prew, null, false);
							} else {
								bitmapUtil.load(holder.ivIcon, data.getVideoPrew(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value(), false);
							}
						} else {
							holder.ivIcon.setImageResource(R.drawable.video_icon);
						}
					} else {
						bitmapUtil.displayImage(path, holder.ivIcon, bitmapUtil.getLocalOptions());
					}
				}
			}
			
			// Holds the URLs of every picture in items, including those past the five visible
			// cells, so the viewer can page through all of them; videos are left out.
			final List<String> listPic = new ArrayList<String>();
            for (AttachmentData item : items) {
            	if (item.getType() == EnumData.AttachType.PICTURE.value()) {		// 获得图片的列表
            		listPic.add(item.getUrl());
            	}
            }
			
			holder.ivIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(data.getType() == EnumData.AttachType.PICTURE.value())	{ //图片
						String url = data.getUrl();
						// Index of the first entry equal to the tapped URL; it stays 0 if nothing
						// matches. For example, items [video, picA, picB] give listPic [picA,
						// picB], and tapping picB opens the viewer at 1.
						int pos = 0;
						if (StrUtil.listNotNull(listPic)) {
							for (int i = 0; i < listPic.size(); i++) {
								String path = listPic.get(i);
								if (path.equals(url)) {		//查找选择的图片在图片列表中的位置
									pos = i;
									break;
								}
							}
							
							XUtil.viewPicture(ctx, listPic, pos);
						}
						
					} else if (data.getType() == EnumData.AttachType.VIDEO.value()) { //视频
						ctx.startToActivity(VideoPlayActivity.class, data);
					}
				}
			});
		}
	}

}
