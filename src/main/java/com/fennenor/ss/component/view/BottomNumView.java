/*
 * Inflates view_bottom_num as its own children and keeps the label and count TextViews. The label
 * is set through setText, and callers fill the count through getTvBottomNum().
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;

/**
 * 底部页签（view_bottom_num）：文字 tv_bottom_text 加数量 tv_bottom_num。
 * 选中状态（setSelected）传给子视图，文字颜色随之变化。
 */
public class BottomNumView extends LinearLayout {

	private TextView tvBottomText;
	private TextView tvBottomNum;

	public BottomNumView(Context context) {
		this(context, null);
	}

	public BottomNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot set to true places the layout's views directly under this LinearLayout, so
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.view_bottom_num, this, true);
		tvBottomText = (TextView) findViewById(R.id.tv_bottom_text);
		tvBottomNum = (TextView) findViewById(R.id.tv_bottom_num);
	}

	public void setText(String text) {
		tvBottomText.setText(text);
	}

	public TextView getTvBottomNum() {
		return tvBottomNum;
	}
}
