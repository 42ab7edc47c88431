/*
 * Holds the page whose content ScrollableLayout must check. isTop asks that page for its view on
 * every call, so switching pages takes effect at once.
 */
package com.fennenor.ss.component.view.scrollablelayout;

import android.view.View;

/**
 * 记住 ScrollableLayout 当前跟随的可滚动内容（多页时随页切换），并判断它是否已滚到顶。
 */
public class ScrollableHelper {

	/**
	 * 提供可滚动内容（列表、ScrollView 等）的页面。
	 */
	public interface ScrollableContainer {
		View getScrollableView();
	}

	private ScrollableContainer currentScrollableContainer;

	public void setCurrentScrollableContainer(ScrollableContainer container) {
		this.currentScrollableContainer = container;
	}

	private View getScrollableView() {
		if (currentScrollableContainer == null) {
			return null;
		}
		return currentScrollableContainer.getScrollableView();
	}

	/**
	 * 内容已在顶部（不能再向下拉）时为 true；没有内容时也为 true。
	 */
	public boolean isTop() {
		View view = getScrollableView();
		if (view == null) {
			return true;
		}
		// canScrollVertically(-1) is true while content lies above, so its negation means the
		// content is at the top.
		return !view.canScrollVertically(-1);
	}
}
