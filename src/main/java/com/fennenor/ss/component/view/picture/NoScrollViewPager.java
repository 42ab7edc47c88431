/*
 * Blocks swiping by refusing all touch. It never intercepts events, so children still receive
 * them, and it reports them unhandled, so pages change only through setCurrentItem.
 */
package com.fennenor.ss.component.view.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sytevio.utils.view.CustomViewPager;

/**
 * 不能用手指左右滑动翻页的 ViewPager：只随页签等代码调用 setCurrentItem 翻页，
 * 触摸交给各页里的内容。
 */
public class NoScrollViewPager extends CustomViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
