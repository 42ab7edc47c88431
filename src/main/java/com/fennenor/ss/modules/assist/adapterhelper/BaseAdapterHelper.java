/*
 * Wraps one inflated row for a list adapter. get reuses the helper stored on a recycled row view,
 * or inflates a new row, and then records the row's current position. getView finds a child once
 * by id and caches it in a SparseArray.
 */
package com.fennenor.ss.modules.assist.adapterhelper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of one list row made from a layout: keeps the row view (as its tag) and the child views
 * already looked up, so a recycled row finds them again without searching.
 */
public class BaseAdapterHelper {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();
	private int position;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Storing the helper as the tag is how get finds it again when ListView hands this view
		// back for reuse.
		convertView.setTag(this);
	}

	/**
	 * The helper of a recycled row, or a new row made from layoutId.
	 */
	public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		BaseAdapterHelper helper;
		// A view whose tag is anything else, such as another kind of holder, is not reused, and a
		// new row is inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof BaseAdapterHelper)) {
			helper = new BaseAdapterHelper(context, parent, layoutId);
		} else {
			helper = (BaseAdapterHelper) convertView.getTag();
		}
		helper.position = position;
		return helper;
	}

	/**
	 * The child view of this row with the given id, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			if (view != null) {
				// Only views that were found are cached, so an id missing from the row is searched
				// for again on every call.
				views.put(viewId, view);
			}
		}
		return (T) view;
	}

	public <T extends View> T findViewById(int viewId) {
		return getView(viewId);
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}
}
