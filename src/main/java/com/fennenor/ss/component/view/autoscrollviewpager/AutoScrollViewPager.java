/*
 * Turns pages on a timer by posting a delayed message to a main-looper handler. Each message
 * advances one page and posts the next, so the loop runs until stopAutoScroll or detachment
 * removes the pending message. The pager's private scroller is swapped by reflection for a
 * DurationScroller. Its multiplier is set to the auto factor only around the timed page change and
 * set back to the swipe factor afterwards. Touch pauses the loop on finger down and restarts it on
 * up or cancel, but only if the loop was running when the finger went down.
 */
package com.fennenor.ss.component.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动翻页的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页。
 * 手指按下时暂停，抬起后继续。翻页动画的时长可按倍数放慢：自动翻页用 autoScrollDurationFactor，
 * 手指滑动后的滚动用 swipeScrollDurationFactor。
 */
public class AutoScrollViewPager extends ViewPager {

	public static final long DEFAULT_INTERVAL = 1500;
	private static final int MSG_SCROLL = 0;

	private long interval = DEFAULT_INTERVAL;
	private double autoScrollDurationFactor = 1.0;
	private double swipeScrollDurationFactor = 1.0;
	private boolean isAutoScroll = false;
	private boolean stopByTouch = false;
	private DurationScroller scroller;

	/**
	 * The factor is switched only for scrollOnce, so only animations started inside it are
	 * stretched by the auto factor. The next delay adds the animation length, so the pause after a
	 * page settles is about interval. Example: interval 1500 with a 600 ms stretched animation
	 * posts the next turn after 2100 ms.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL && isAutoScroll) {
				scroller.setFactor(autoScrollDurationFactor);
				scrollOnce();
				scroller.setFactor(swipeScrollDurationFactor);
				sendScrollMessage(interval + scroller.getLastDuration());
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller();
	}

	/**
	 * 把 ViewPager 内部的 Scroller 换成可放慢时长的 DurationScroller。
	 */
	private void setScroller() {
		try {
			// Both names are ViewPager's private fields. mScroller is replaced, and the static
			// sInterpolator is reused so that swipes keep their easing.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			// If reflection fails, the pager keeps its own scroller and this one is never started.
			// The factors then only change this unused object, and getLastDuration stays 0.
			scroller = new DurationScroller(getContext(), null);
		}
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// sendScrollMessage first removes any pending message, so calling start twice never runs
		// two loops.
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(MSG_SCROLL);
	}

	public boolean isAutoScroll() {
		return isAutoScroll;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		this.autoScrollDurationFactor = factor;
	}

	public void setSwipeScrollDurationFactor(double factor) {
		this.swipeScrollDurationFactor = factor;
		scroller.setFactor(factor);
	}

	private void sendScrollMessage(long delay) {
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, delay);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With zero or one page there is nothing to turn. The handler still reposts, so each tick
		// does nothing.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// Returning to the first page is not animated. Example: with 3 pages, item 2 jumps
			// straight to 0.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// stopByTouch records that the pause came from a touch, so lifting a finger never restarts
		// a loop that the caller had stopped.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			stopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stopByTouch) {
			stopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// isAutoScroll stays true here; only the pending turn is dropped, and startAutoScroll must
		// be called again to resume.
		handler.removeMessages(MSG_SCROLL);
		super.onDetachedFromWindow();
	}

	/**
	 * 滚动时长乘以 factor 的 Scroller。
	 */
	private static class DurationScroller extends Scroller {

		private double factor = 1.0;
		private int lastDuration = 0;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		void setFactor(double factor) {
			this.factor = factor;
		}

		int getLastDuration() {
			return lastDuration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: ViewPager asks for 400 ms with factor 2.5, so the scroll runs 1000 ms and
			// 1000 is kept for the handler's next delay.
			lastDuration = (int) (duration * factor);
			super.startScroll(startX, startY, dx, dy, lastDuration);
		}
	}
}
