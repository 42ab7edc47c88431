/*
 * Supplies the rows of a WheelView from an inclusive integer range, each row a single-line centred
 * TextView with the unit text appended. WheelView asks for the item count and then for one view
 * per index.
 */
package com.sytevio.utils.dialog.date;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenor.ss.R;

/**
 * 数字滚轮的适配器：第 index 项是 minValue + index，后面接上 setTextType 给的单位（如“年”“月”）。
 */
public class NumericWheelAdapter {

	protected Context context;
	private int minValue;
	private int maxValue;
	private String textType = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * 每一项文字后面的单位
	 */
	public void setTextType(String textType) {
		this.textType = textType == null ? "" : textType;
	}

	public int getItemsCount() {
		// The range is inclusive at both ends: min 1 and max 12 give 12 items.
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Example: minValue 2000, index 5 and unit "年" give "2005年". An index outside the
			// range gives null.
			return (minValue + index) + textType;
		}
		return null;
	}

	/**
	 * 第 index 项的视图；convertView 是可以复用的旧视图
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A TextView convertView is restyled and reused. Anything else, including null, gets a
		// fresh TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		configureTextView(view);
		view.setText(getItemText(index));
		return view;
	}

	/**
	 * 设置每一项文字的样式，子类可以再加自己的样式
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(context.getResources().getColor(R.color.util_dialog_text));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		// 8 dp of top and bottom padding, converted to pixels by screen density. Together with the
		// 16 sp text this sets the row height that WheelView measures from item 0.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
	}
}
