/*
 * Shows a list of NoticeReadData rows in the cell_lv_item_cowork layout, caching each row's title,
 * push-count and count views in a CoWorkHolder kept in the view tag. Rows are filled by the
 * subclass's setData(holder, position), whose argument order is the reverse of NoticeAdapter's
 * setDatas.
 */
package com.fennenor.ss.modules.work.notice.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.view.PushCountView;
import com.fennenor.ss.modules.work.assist.ItemViewHolder;

import java.util.List;

public abstract class ReadListAdapter extends BaseAdapter {

	private List<NoticeReadData> items;
	
	private Context ctx;
	
	public ReadListAdapter(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Same null rule as NoticeAdapter.setItems: null leaves the current list in place and skips
	 * the refresh.
	 */
	public void setItems(List<NoticeReadData> ids) {
		if(ids != null){
			this.items = ids;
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
		return items!=null?position:0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		CoWorkHolder holder = null;
		if (v != null) {
			holder = (CoWorkHolder) v.getTag();
		} else {
			v = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_item_cowork, null);
			holder = new CoWorkHolder();
			holder.tvTitle = (TextView) v.findViewById(R.id.item_title_tv);
			holder.pushView = (PushCountView) v.findViewById(R.id.v_push_count);
			holder.tvCount = (TextView) v.findViewById(R.id.tv_count);
			v.setTag(holder);
		}
		setData(holder, position);
		return v;
	}
	
	public abstract void setData(CoWorkHolder holder, int position);
	
	/**
	 * tvTitle and pushView come from ItemViewHolder, and getView assigns them; this subclass only
	 * adds the count text.
	 */
	public class CoWorkHolder extends ItemViewHolder<NoticeReadData> {
		public TextView tvCount;
	}
	
}
