/*
 * A ViewPager subclass that adds nothing; its two constructors let it be created in code or
 * inflated from XML.
 */
package com.sytevio.utils.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 项目里通用的 ViewPager（上传/下载等分页界面）
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
