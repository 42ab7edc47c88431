/*
 * Lays out adapter views in a row and scrolls them by moving a target offset, nextX, then
 * rebuilding the visible row in onLayout. Touches go through a GestureDetector: drags add to
 * nextX, flings drive a Scroller, and both request a layout. onLayout clamps nextX to the range 0
 * to maxX, drops children that have left the view, adds new ones at either edge from the per-type
 * recycle lists, places them from displayOffset, and stores nextX as currentX. setAdapter and
 * adapter changes call reset(), which recycles all children and rebuilds from the left.
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表：按适配器的顺序从左到右排列各项，手指左右拖动或甩动滚动，点击一项时调用
 * OnItemClickListener。只建可见的项，移出的项按类型回收复用。setSelection(pos) 滚到使该项可见。
 * 高度为 wrap_content 时取第一项的高度。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** 第一个已建子视图对应的位置 */
	private int firstPosition = 0;
	/** 当前滚动距离（像素，0 为最左） */
	private int currentX = 0;
	/**
	 * Target scroll offset for the next layout; currentX catches up to it in onLayout.
	 */
	private int nextX = 0;
	/** 最大滚动距离；未知时为 Integer.MAX_VALUE */
	private int maxX = Integer.MAX_VALUE;
	/** 第一个子视图左边相对可见区左边的位置 */
	private int displayOffset = 0;
	/**
	 * Position requested through setSelection; it is applied and cleared in the next onLayout, and
	 * -1 means none.
	 */
	private int pendingSelection = -1;

	private final Scroller scroller;
	private final GestureDetector gesture;
	@SuppressWarnings("unchecked")
	private LinkedList<View>[] recycled = new LinkedList[0];

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change rebuilds the row but keeps the scroll offset; invalidation also
			// returns to the left edge.
			reset(false);
		}

		@Override
		public void onInvalidated() {
			reset(true);
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once a horizontal drag starts, the parent may no longer take the touch stream
				// away.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, so nextX grows and later items
				// come into view.
				nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling, which has negative velocity,
				// must raise the offset. The Scroller is bounded to the range 0 to maxX, and maxX
				// stays Integer.MAX_VALUE until the last item has been laid out.
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Hit test against each child's bounds; the child index plus firstPosition gives
				// the adapter position.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// There is at least one list even when the adapter reports zero view types, and none
		// without an adapter.
		recycled = new LinkedList[adapter == null ? 0 : Math.max(1, adapter.getViewTypeCount())];
		for (int i = 0; i < recycled.length; i++) {
			recycled[i] = new LinkedList<View>();
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter always starts at the left edge.
		reset(true);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚动到使 position 项可见（位于右端或更靠左）。
	 */
	@Override
	public void setSelection(int position) {
		pendingSelection = position;
		requestLayout();
	}

	private synchronized void reset(boolean toStart) {
		// Children go back to the recycle lists before removal, so the rebuild can reuse them.
		for (int i = 0; i < getChildCount(); i++) {
			recycle(firstPosition + i, getChildAt(i));
		}
		removeAllViewsInLayout();
		firstPosition = 0;
		displayOffset = 0;
		maxX = Integer.MAX_VALUE;
		if (toStart) {
			currentX = 0;
			nextX = 0;
			scroller.forceFinished(true);
		}
		// 按原滚动距离从头重建
		nextX = Math.max(0, currentX);
		currentX = 0;
		requestLayout();
	}

	private void recycle(int position, View child) {
		// Positions outside the adapter, which occur after the data has shrunk, are dropped
		// instead of queued.
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		int type = adapter.getItemViewType(position);
		// Types outside the recycle array, such as IGNORE_ITEM_VIEW_TYPE, are never reused.
		if (type >= 0 && type < recycled.length) {
			recycled[type].offer(child);
		}
	}

	private View obtain(int position) {
		int type = adapter.getItemViewType(position);
		View convert = null;
		if (type >= 0 && type < recycled.length) {
			convert = recycled[type].poll();
		}
		return adapter.getView(position, convert, this);
	}

	private int measureChild(View child) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// Children get the exact inner height once this view has one; before the first layout they
		// are measured freely.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int hSpec = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Only a fixed positive width is forced; wrap_content and match_parent widths are measured
		// unconstrained.
		int wSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(wSpec, hSpec);
		return child.getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height, the first item is measured unconstrained, and its height plus
		// padding becomes this view's height, capped by an AT_MOST limit.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
				&& adapter.getCount() > 0) {
			View first = obtain(0);
			if (first.getLayoutParams() == null) {
				first.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The measuring view goes back to the recycle list, so layout can reuse it for
			// position 0.
			recycle(0, first);
			int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// A pending selection replaces the drag target; a running fling can still override it just
		// below.
		if (pendingSelection >= 0) {
			nextX = offsetToShow(pendingSelection);
			pendingSelection = -1;
		}
		// computeScrollOffset advances a running fling, and its position becomes the target.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		if (nextX < 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX > maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}

		// dx is how far the children move on screen: scrolling from 100 to 130 gives dx = -30, so
		// every child shifts 30 pixels left.
		int dx = currentX - nextX;
		removeNonVisible(dx);
		fill(dx);
		positionChildren(dx);
		currentX = nextX;

		// A running fling schedules another layout for its next frame.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/** 让 position 项的右边对齐可见区右边时的滚动距离（不超出最左）。 */
	private int offsetToShow(int position) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int count = adapter.getCount();
		// Each item up to position is built and measured only to sum the widths, then recycled.
		for (int i = 0; i <= position && i < count; i++) {
			View child = obtain(i);
			x += measureChild(child);
			recycle(i, child);
		}
		// For example, with an inner width of 300 and items 100 wide, position 4 sums to 500 and
		// gives offset 200, so item 4 ends at the right edge; position 1 sums to 200 and gives 0.
		return Math.max(0, x - width);
	}

	private void removeNonVisible(int dx) {
		View child = getChildAt(0);
		// Children whose right edge will be at or left of the left padding are removed from the
		// front; displayOffset moves right by their width so the remaining first child keeps its
		// place.
		while (child != null && child.getRight() + dx <= getPaddingLeft()) {
			displayOffset += child.getMeasuredWidth();
			recycle(firstPosition, child);
			removeViewInLayout(child);
			firstPosition++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Children that will start at or beyond the right padding edge are removed from the end.
		while (child != null && child.getLeft() + dx >= getWidth() - getPaddingRight()) {
			recycle(firstPosition + getChildCount() - 1, child);
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fill(int dx) {
		int count = adapter.getCount();
		// 右侧补足
		View last = getChildAt(getChildCount() - 1);
		// Edges are in current coordinates; adding dx tests where they will be after this scroll.
		int rightEdge = last != null ? last.getRight() : getPaddingLeft();
		int nextPos = firstPosition + getChildCount();
		while (rightEdge + dx < getWidth() - getPaddingRight() && nextPos < count) {
			View child = obtain(nextPos);
			addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			rightEdge += measureChild(child);
			nextPos++;
		}
		if (nextPos >= count) {
			// 最后一项已建出：可得到最大滚动距离
			maxX = Math.max(0, currentX + rightEdge - (getWidth() - getPaddingRight()));
		}
		// 左侧补足
		View first = getChildAt(0);
		int leftEdge = first != null ? first.getLeft() : getPaddingLeft();
		// Earlier items are added at index 0 as long as the leftmost edge would leave a gap after
		// this scroll.
		while (leftEdge + dx > getPaddingLeft() && firstPosition > 0) {
			firstPosition--;
			View child = obtain(firstPosition);
			addViewInLayout(child, 0, child.getLayoutParams() != null ? child.getLayoutParams()
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			int w = measureChild(child);
			leftEdge -= w;
			// displayOffset moves left by the new child's width, so the child lands just before
			// the old first one.
			displayOffset -= w;
		}
	}

	private void positionChildren(int dx) {
		if (getChildCount() == 0) {
			return;
		}
		// The scroll shift is applied once to the offset, and the children are then laid side by
		// side from it.
		displayOffset += dx;
		int left = getPaddingLeft() + displayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
			left += w;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The gesture detector sees every event even when a child has handled it, so a drag that
		// starts on an item still scrolls.
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}
}
