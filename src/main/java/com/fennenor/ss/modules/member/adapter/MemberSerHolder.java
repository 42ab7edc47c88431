/*
 * Caches the child views of one search row for MemberSerAdapter, stored as the row's tag so each
 * view is looked up once per inflation.
 */
package com.fennenor.ss.modules.member.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.component.activity.assist.SharedSearchHolder;
import com.sytevio.utils.view.CommonImageView;

public class MemberSerHolder extends SharedSearchHolder {

	// 查看更多
	public TextView tvSearchMore;

	public LinearLayout llSerachNet;
	public TextView tvMessage;
	public TextView tvCodeName;
	public CommonImageView ivLine;

	// 显示空格(头部上方)
	public TextView tvBlank;

	// 显示搜索头部布局
	public LinearLayout llSerHeader;
	// 显示搜索内容布局
	public LinearLayout llSearContent;
	public TextView tvSearchHeader;

}
