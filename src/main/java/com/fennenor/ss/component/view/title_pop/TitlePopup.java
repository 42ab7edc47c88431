/*
 * Shows a dropdown menu of TitleItem rows in a PopupWindow placed under an anchor view. Callers
 * build it with a fixed size, add rows with addAction, register a listener and then call show. The
 * actions list is shared by the adapter that draws the rows and by the click handler that reports
 * them, so a row's list index, adapter position and callback position are always the same number.
 */
package com.fennenor.ss.component.view.title_pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennenor.ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右上角弹出的菜单（view_title_popup）：每项（cell_view_popup）有左图标、文字、右图标，
 * 项之间有分隔线。show(anchor) 在 anchor 下方靠右弹出，点外面收起；
 * 点一项时先收起，再调用 OnItemOnClickListener.onItemClick(项, 位置)。
 */
public class TitlePopup extends PopupWindow {

	/**
	 * Receives the tapped item and its index, counted in the order the items were added.
	 */
	public interface OnItemOnClickListener {
		void onItemClick(TitleItem item, int position);
	}

	private Context ctx;
	/**
	 * Rows in insertion order, read by both PopAdapter and the click handler; it changes only
	 * through addAction, which also refreshes the adapter.
	 */
	private final List<TitleItem> actions = new ArrayList<TitleItem>();
	private OnItemOnClickListener itemOnClickListener;
	private PopAdapter adapter;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.ctx = context;
		setWidth(width);
		setHeight(height);
		// Focus, outside touch and the non-null background set below work together so a touch
		// outside the window dismisses it; older Android versions need a background drawable for
		// outside touches to take effect.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));

		// Inflated with a null parent, so layout params on the layout's root are ignored and the
		// size comes from setWidth and setHeight.
		View content = LayoutInflater.from(context).inflate(R.layout.view_title_popup, null);
		setContentView(content);
		ListView lvPopup = (ListView) content.findViewById(R.id.lv_title_popup);
		adapter = new PopAdapter();
		lvPopup.setAdapter(adapter);
		lvPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (itemOnClickListener != null) {
					// position indexes actions directly because the list has no header views
					// added.
					itemOnClickListener.onItemClick(actions.get(position), position);
				}
			}
		});
	}

	public void addAction(TitleItem action) {
		if (action != null) {
			actions.add(action);
			// Without this notify the ListView would keep drawing the old row count.
			adapter.notifyDataSetChanged();
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.itemOnClickListener = listener;
	}

	public void show(View anchor) {
		// With no items the call returns without showing anything, so an empty popup never
		// appears.
		if (actions.isEmpty()) {
			return;
		}
		int[] location = new int[2];
		// Screen coordinates are needed because showAtLocation positions within the window; for an
		// anchor at y=50 with height 48 the popup top lands at y=98, and its right edge sits
		// title_popup_margin_right pixels from the screen's right edge.
		anchor.getLocationOnScreen(location);
		showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, ctx.getResources().getDimensionPixelSize(
				R.dimen.title_popup_margin_right), location[1] + anchor.getHeight());
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return actions.size();
		}

		@Override
		public TitleItem getItem(int position) {
			return actions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set again on each call and a reused row
			// never keeps another item's icons or divider state.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_view_popup, parent, false);
			}
			TitleItem item = getItem(position);
			ImageView ivPopup = (ImageView) convertView.findViewById(R.id.iv_popup);
			TextView tvPopup = (TextView) convertView.findViewById(R.id.tv_popup);
			ImageView ivPopupIcon = (ImageView) convertView.findViewById(R.id.iv_popup_icon);
			View dvPopup = convertView.findViewById(R.id.dv_popup);

			tvPopup.setText(item.mTitle);
			if (item.drawableId != null) {
				ivPopup.setImageResource(item.drawableId);
				ivPopup.setVisibility(View.VISIBLE);
			} else {
				ivPopup.setVisibility(View.GONE);
			}
			if (item.drawableRightId != null) {
				ivPopupIcon.setImageResource(item.drawableRightId);
				ivPopupIcon.setVisibility(View.VISIBLE);
			} else {
				ivPopupIcon.setVisibility(View.GONE);
			}
			// The divider is hidden only on the last row: with three items, rows 0 and 1 show it
			// and row 2 does not.
			dvPopup.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
