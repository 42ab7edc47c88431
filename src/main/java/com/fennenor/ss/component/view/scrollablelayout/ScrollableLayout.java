/*
 * Collapses its header by scrolling itself. onMeasure makes the content taller than the visible
 * height by the header's height, which it records as maxY, and scrollTo keeps every scroll within
 * 0..maxY. onInterceptTouchEvent decides when a vertical drag belongs to the layout rather than to
 * the content. onTouchEvent then scrolls with the finger and starts a fling on release, and
 * computeScroll drives that fling frame by frame.
 */
package com.fennenor.ss.component.view.scrollablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 头部可收起的竖直布局：第一个子视图是头部，其余子视图（页签、分页内容）在它下面，
 * 并按整个布局的高度测量，头部收起后正好占满。
 * 向上拖动时先收起头部；头部收起后，只有在当前内容（getHelper() 设定的页面）已滚到顶时，
 * 向下拖动才重新展开头部，否则拖动交给内容自己滚动。
 */
public class ScrollableLayout extends LinearLayout {

	private final ScrollableHelper helper = new ScrollableHelper();
	private final Scroller scroller;
	private final int touchSlop;
	private final int minVelocity;
	private final int maxVelocity;
	private VelocityTracker velocityTracker;

	/** 头部高度，即最大滚动距离 */
	private int maxY = 0;
	private float downX, downY, lastY;
	private boolean dragging = false;

	public ScrollableLayout(Context context) {
		this(context, null);
	}

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minVelocity = config.getScaledMinimumFlingVelocity();
		maxVelocity = config.getScaledMaximumFlingVelocity();
	}

	public ScrollableHelper getHelper() {
		return helper;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View head = getChildAt(0);
		if (head != null) {
			// The header is measured with no height limit, so maxY is its full natural height.
			measureChildWithMargins(head, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			maxY = head.getMeasuredHeight();
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Children get the visible height plus the header's height, so once the header scrolls
		// away the rest fill the view. The reported size is then set back to the given height.
		// Example: a visible height of 1000 and a header of 300 lay children out in 1300, with
		// maxY 300.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
		setMeasuredDimension(getMeasuredWidth(), height);
		// Keeps the scroll inside the new range when the header has shrunk.
		if (getScrollY() > maxY) {
			scrollTo(0, maxY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastY = downY;
			dragging = false;
			// A finger going down stops any running fling, so the touch takes over at the current
			// position.
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
				boolean up = dy < 0;
				// Upward drags are taken while any of the header remains shown. Downward drags are
				// taken only when the header is at least partly hidden and the content is at its
				// top; otherwise the content keeps the gesture.
				if ((up && getScrollY() < maxY) || (!up && getScrollY() > 0 && helper.isTop())) {
					dragging = true;
					lastY = ev.getY();
				}
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// A finger moving up makes lastY - y positive, which scrolls toward maxY; scrollTo
			// clamps the result.
			scrollBy(0, (int) (lastY - y));
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxVelocity);
			int vy = (int) velocityTracker.getYVelocity();
			if (Math.abs(vy) > minVelocity) {
				// The velocity is negated because a finger moving down means scrolling back toward
				// 0. The fling is bounded to 0..maxY.
				scroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, maxY);
				postInvalidate();
			}
			recycleVelocity();
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocity();
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	private void recycleVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, including the fling steps from computeScroll and the correction in
		// onMeasure, passes through this clamp.
		if (y > maxY) {
			y = maxY;
		}
		if (y < 0) {
			y = 0;
		}
		super.scrollTo(x, y);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

}
