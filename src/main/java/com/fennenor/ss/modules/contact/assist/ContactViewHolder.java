/*
 * Row view holder for contact list cells, with public fields that an adapter fills once and reads
 * back from the view tag.
 */
package com.fennenor.ss.modules.contact.assist;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennenor.ss.component.view.PushCountView;
import com.sytevio.utils.view.CommonImageView;

public class ContactViewHolder {
	public PushCountView ivIcon; // 联系人头像
	public TextView tvContactName; // 名字
	public TextView tvContactDep; // 描述
	public CheckBox cbContact; // 是否选中做操作
	public CommonImageView ivArrow; // 右边的箭头
	public Button btnAdd; // 列表外面的加好友按钮
	public TextView tvBanner;
	public TextView tvNewCount;
	public View vDv;
}
