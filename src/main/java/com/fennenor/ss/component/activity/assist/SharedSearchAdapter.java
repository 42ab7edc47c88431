/*
 * Base list adapter that holds a list of items by reference and answers the count, item and id
 * queries from it; subclasses only draw the rows.
 */
package com.fennenor.ss.component.activity.assist;

import android.widget.BaseAdapter;

import com.fennenor.ss.component.activity.SharedTitleActivity;

import java.util.List;

/**
 * List adapter over a list of items; subclasses draw the rows in getView. setItems replaces the
 * list and redraws.
 */
public abstract class SharedSearchAdapter<T> extends BaseAdapter {

	protected List<T> items;

	/**
	 * ctx is the screen that shows the list; subclasses keep it to inflate rows and load images.
	 */
	public SharedSearchAdapter(SharedTitleActivity ctx) {
	}

	public void setItems(List<T> items) {
		// The list is kept, not copied, so the caller's later changes to it show after the next
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// Until setItems is first called the list is null, and the adapter shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
