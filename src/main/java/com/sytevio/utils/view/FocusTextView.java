package com.sytevio.utils.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯 TextView：单行，总是当作有焦点，文字过长时一直滚动。
 */
public class FocusTextView extends TextView {

	public FocusTextView(Context context) {
		super(context);
		init();
	}

	public FocusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// The marquee only runs on a focused view; in a list row no item holds focus.
		return true;
	}
}
