/*
 * An ImageView subclass with no behaviour of its own. Its three constructors pass straight
 * through, so it can be created in code or from layout XML, with or without a style.
 */
package com.sytevio.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 项目里通用的 ImageView（头像、图标等）
 */
public class CommonImageView extends ImageView {

	public CommonImageView(Context context) {
		super(context);
	}

	public CommonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
