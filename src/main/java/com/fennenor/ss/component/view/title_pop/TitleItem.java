package com.fennenor.ss.component.view.title_pop;

import android.content.Context;

/**
 * 自定义TitlePopup内容类
 * 
 *
 */
public class TitleItem {
	/** 内容 */
	public CharSequence mTitle;
	/** 图标 */
	public Integer drawableId;

	public Integer drawableRightId;
	/** 菜单项ID */
	public Integer id;
	public Context ctx;
	
	/**
	 * 自定义内容项
	 * 
	 * @param title
	 *            内容
	 * @param drawableId
	 *            图标
	 */
	public TitleItem(Context ctx, CharSequence title, Integer drawableId) {
		// Leaves id and drawableRightId null.
		this.ctx = ctx;
		mTitle = title;
		this.drawableId = drawableId;
	}

	/**
	 * 自定义内容项
	 * 
	 * @param id
	 *            菜单项ID
	 * @param title
	 *            内容
	 * @param drawableId
	 *            图标
	 */
	public TitleItem(Context ctx, Integer id, CharSequence title, Integer drawableId) {
		// Leaves drawableRightId null.
		this.ctx = ctx;
		this.id = id;
		mTitle = title;
		this.drawableId = drawableId;
	}

	// 增加一个拓展的参数,左边图标, 右边图标
	public TitleItem(Context ctx, CharSequence title, Integer drawableId, Integer drawableRightId) {
		// Leaves id null; drawableId is the left icon and drawableRightId the right one.
		this.ctx = ctx;
		mTitle = title;
		this.drawableId = drawableId;
		this.drawableRightId = drawableRightId;
	}

}
