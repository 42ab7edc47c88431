/*
 * Abstract grid adapter for chat-background names. Thumbnails are chosen by position, not by name:
 * positions 0, 1 and 2 map to fixed drawables, and later positions load no image. The subclass's
 * setChecked decides on each bind whether a cell shows its selected marker.
 */
package com.fennenor.ss.modules.setting.assist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;
import com.sytevio.utils.exception.CheckedExceptionHandler;
import com.sytevio.utils.view.CommonImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class TalkBackgroundAdapter extends BaseAdapter {

	/**
	 * Never null; setDatas appends to it, so calling setDatas twice lists each name twice.
	 */
	List<String> datas = new ArrayList<String>();
	
	private Context ctx;

	public TalkBackgroundAdapter(Context ctx) {
		super();
		this.ctx = ctx;
	}

	public void setDatas(List<String> datas) {
		if (datas != null) {
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public List<String> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TalkBackgroundViewHolder holder = null;

		if (convertView != null) {
			holder = (TalkBackgroundViewHolder) convertView.getTag();
		} else {
			holder = new TalkBackgroundViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_gv_talk_bg, null);
			holder.ivTalkBg = (CommonImageView)convertView.findViewById(R.id.iv_talk_bg);
			holder.llSelected = (LinearLayout)convertView.findViewById(R.id.ll_selected);
			convertView.setTag(holder);
		}

		// Image and marker are set on every bind because convertView may belong to another
		// position.
		setDatas(position, holder);

		return convertView;
	}

	private void setDatas(int position, TalkBackgroundViewHolder holder) {
		if (datas != null) {
			final String data = datas.get(position);
			if (data != null) {

				try {
					// Thumbnails follow position, so the caller's list order must match these
					// drawables.
					if (position == 0) {
						// The bitmap is decoded from the application's resources on every bind.
						Bitmap bitmap = BitmapFactory.decodeResource(SytevioApplication.ctx.getResources(), R.drawable.chat_bg_thumb_default);
						try {
							holder.ivTalkBg.setImageBitmap(bitmap);
						} catch (Exception e) {
							CheckedExceptionHandler.handleException(e);
						}
					} else if (position == 1){
						Bitmap bitmap = BitmapFactory.decodeResource(SytevioApplication.ctx.getResources(), R.drawable.chat_bg_thumb_01);
						holder.ivTalkBg.setImageBitmap(bitmap);
					} else if (position == 2){
						Bitmap bitmap = BitmapFactory.decodeResource(SytevioApplication.ctx.getResources(), R.drawable.chat_bg_thumb_02);
						holder.ivTalkBg.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					CheckedExceptionHandler.handleException(e);
				}
				setChecked(holder, data);
			}
		}
	}

	/**
	 * Called on every bind with the cell's name; implementations set holder.llSelected visibility.
	 */
	public abstract void setChecked(TalkBackgroundViewHolder holder, String data);

	/**
	 * Stored as the row view's tag so recycled rows skip findViewById.
	 */
	public class TalkBackgroundViewHolder {
		public CommonImageView ivTalkBg;
		public LinearLayout llSelected;

	}

}
