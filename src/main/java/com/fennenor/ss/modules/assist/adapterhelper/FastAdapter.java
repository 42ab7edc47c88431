/*
 * getView gets a BaseAdapterHelper for the row, either taken from the recycled view or freshly
 * inflated from layoutResId. It passes that helper and the item at the position to the subclass's
 * bindingData. setItems(null) stores an empty list, so items is never null.
 */
package com.fennenor.ss.modules.assist.adapterhelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows all use one layout; a subclass fills a row in bindingData. The list
 * given to setItems is used as it is, so a caller may change it and call notifyDataSetChanged.
 */
public abstract class FastAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final int layoutResId;
	protected List<T> items = new ArrayList<T>();

	public FastAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
	}

	public void setItems(List<T> items) {
		this.items = items == null ? new ArrayList<T>() : items;
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// There is no range check here, because ListView asks only for positions below getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
		bindingData(helper, getItem(position));
		// The helper's row view is returned so ListView can recycle it and pass it back later as
		// convertView.
		return helper.getConvertView();
	}

	/**
	 * Fills the row of helper with item.
	 */
	public abstract void bindingData(BaseAdapterHelper helper, T item);
}
