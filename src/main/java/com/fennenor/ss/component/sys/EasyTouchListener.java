/*
 * Turns the raw touch events of one view into either a long press or a tap. The events of one
 * gesture share the down position and two flags (longPressed, moved), plus a delayed task on a
 * main-thread handler. ACTION_DOWN records the point and arms the task. Leaving the slop square,
 * lifting the finger or a cancel disarms it. ACTION_UP reports a tap only when neither flag is set
 * and the finger is not over a ClickableSpan.
 */
package com.fennenor.ss.component.sys;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 触摸监听：按住超过长按时间调用 longPress()，轻点（未移动、未长按）抬起时调用 clickPress()。
 * 触摸落在 TextView 的可点击文字（ClickableSpan）上时不算轻点，交给文字自己处理；
 * 事件不消费，视图本身照常收到。
 */
public abstract class EasyTouchListener implements View.OnTouchListener {

	/**
	 * The handler is bound to the main looper, so longPress() always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private float downX, downY;
	private boolean longPressed;
	private boolean moved;

	private final Runnable longPressTask = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			longPress();
		}
	};

	public abstract void longPress();

	public abstract void clickPress();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Both flags are reset on every down, so the state of the previous gesture never
			// carries over.
			longPressed = false;
			moved = false;
			handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the finger leaves the slop square, moved stays true until the next down, even
			// if the finger comes back. For example, with a slop of 8 px, a drift of 9 px in x
			// cancels both the long press and the tap.
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				moved = true;
				handler.removeCallbacks(longPressTask);
			}
			break;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPressTask);
			if (!longPressed && !moved && !onClickableSpan(v, event)) {
				clickPress();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPressTask);
			break;
		default:
			break;
		}
		return false;
	}

	private boolean onClickableSpan(View v, MotionEvent event) {
		if (!(v instanceof TextView)) {
			return false;
		}
		TextView tv = (TextView) v;
		if (!(tv.getText() instanceof Spanned) || tv.getLayout() == null) {
			return false;
		}
		Layout layout = tv.getLayout();
		// Converts view coordinates into layout coordinates. For example, a touch at x 50 with 10
		// px of total left padding and no scroll lands at layout x 40.
		int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
		int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
		int line = layout.getLineForVertical(y);
		// Without this test, a tap in the blank space to the right of a line's last character
		// would map to that last offset and count as a hit on a span.
		if (x > layout.getLineRight(line)) {
			return false;
		}
		int off = layout.getOffsetForHorizontal(line, x);
		// A zero-length range returns every ClickableSpan that covers or touches that offset.
		ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(off, off, ClickableSpan.class);
		return spans.length > 0;
	}
}
