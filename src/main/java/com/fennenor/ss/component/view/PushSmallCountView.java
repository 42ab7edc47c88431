/*
 * Shows an avatar with a numeric badge. The constructor inflates a layout into this RelativeLayout
 * and keeps its image and badge views, which subclasses reach through the protected fields.
 * setCount then turns a count string into the badge text or hides the badge.
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.CommonImageView;

/**
 * 带未读数角标的小头像（view_reused_small_count_icon）：头像 iv_reused_icon，右上角数字 tv_reused_count。
 * 数量为空或不大于 0 时隐藏角标，超过 99 显示 "99+"。
 */
public class PushSmallCountView extends RelativeLayout {

	protected CommonImageView ivIcon;
	protected TextView tvCount;

	public PushSmallCountView(Context context) {
		this(context, null);
	}

	public PushSmallCountView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.view_reused_small_count_icon);
	}

	/**
	 * 子类用自己的布局（须含 iv_reused_icon 与 tv_reused_count）。
	 */
	protected PushSmallCountView(Context context, AttributeSet attrs, int layoutRes) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layoutRes, this, true);
		ivIcon = (CommonImageView) findViewById(R.id.iv_reused_icon);
		tvCount = (TextView) findViewById(R.id.tv_reused_count);
		// The badge starts hidden, so a view that is never given a count shows no number.
		tvCount.setVisibility(View.GONE);
	}

	public void setCount(String count) {
		int num = 0;
		if (StrUtil.notEmptyOrNull(count)) {
			try {
				// Text that is not an int, such as "abc", "1.5" or a value too large for int,
				// falls to 0 and hides the badge. Example: " 120 " trims to 120, which is over 99,
				// so "99+" shows, while "7" shows "7".
				num = Integer.parseInt(count.trim());
			} catch (NumberFormatException e) {
				num = 0;
			}
		}
		if (num <= 0) {
			tvCount.setVisibility(View.GONE);
			return;
		}
		tvCount.setText(num > 99 ? "99+" : String.valueOf(num));
		tvCount.setVisibility(View.VISIBLE);
	}

	public CommonImageView getIvIcon() {
		return ivIcon;
	}
}
