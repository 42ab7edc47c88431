/*
 * Gives the regular-size count avatar: it reuses all of PushSmallCountView's inflation and badge
 * logic with its own layout, and adds direct access to the badge, icon swapping, badge hiding and
 * switching the avatar's contact click on or off.
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.XUtil;
import com.sytevio.utils.StrUtil;

/**
 * 带未读数角标的头像（view_reused_count_icon），PushSmallCountView 的常规尺寸：
 * 另可取角标、换图标、隐藏角标，以及设定点头像是否打开联系人。
 * 布局里写 PushCountView 的地方也能按 PushSmallCountView 使用。
 */
public class PushCountView extends PushSmallCountView {

	public PushCountView(Context context) {
		this(context, null);
	}

	public PushCountView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_reused_count_icon);
	}

	public TextView getTvCount() {
		return tvCount;
	}

	public void setIcon(int resId) {
		ivIcon.setImageResource(resId);
	}

	public void hideCountView() {
		tvCount.setVisibility(View.GONE);
	}

	/**
	 * mid 不为空时点头像打开该联系人详情；为空时头像不响应点击，点击交给所在的行。
	 */
	public void iconCanClick(String mid) {
		// Both calls are needed because setOnClickListener(null) still leaves the view clickable,
		// so the avatar would keep swallowing taps meant for the row.
		if (StrUtil.isEmptyOrNull(mid)) {
			ivIcon.setOnClickListener(null);
			ivIcon.setClickable(false);
		} else {
			XUtil.viewContact(getContext(), ivIcon, mid, null);
		}
	}
}
