/*
 * Draws up to five rows of adapter views around a centred selection band and turns vertical drags
 * into a change of the current index. During a drag only scrollOffset changes, and onDraw shifts
 * the rows by it. On release the offset is rounded to whole rows and applied through
 * setCurrentItem, which clamps the index and notifies listeners. Row views are built once per
 * index and cached in itemViews. The row height is measured from item 0 and cached until the
 * adapter changes.
 */
package com.sytevio.utils.dialog.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.fennenor.ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直显示适配器的若干项，中间一行是当前项。手指上下拖动，松手时停在最近的一项，
 * 当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 同时显示的项数，当前项在正中 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter viewAdapter;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/** 已经生成的项视图，按下标缓存；换适配器时清空 */
	private SparseArray<View> itemViews = new SparseArray<View>();
	/**
	 * 0 means not yet measured; getItemHeight fills it in lazily from the first item.
	 */
	private int itemHeight = 0;

	/**
	 * Y of the previous touch event, so each move adds only the distance since the last event.
	 */
	private float lastY;
	/** 拖动中的位移（像素），向下为正 */
	private float scrollOffset = 0;

	private Paint linePaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		linePaint = new Paint();
		linePaint.setColor(context.getResources().getColor(R.color.dialog_bar_color));
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 换适配器；原来的当前项超出新适配器的范围时停在最后一项（不通知监听）
	 */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.viewAdapter = adapter;
		// The cached views and row height belong to the old adapter, so they are dropped, and any
		// drag offset is reset too.
		itemViews.clear();
		itemHeight = 0;
		scrollOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			// Example: current item 30 with a new adapter of 28 items becomes 27. With an empty
			// adapter it becomes 0.
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 设置当前项；超出范围的下标取最近的一端。当前项改变时通知监听。
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Example: with 12 items, -3 becomes 0 and 20 becomes 11. Listeners are told only when the
		// clamped index differs from the current one.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			// Built with no convertView, so each index keeps its own view until the adapter
			// changes.
			view = viewAdapter.getItem(index, null, null);
			itemViews.put(index, view);
		}
		return view;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = getItemView(0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		// Falls back to 40 dp when there are no items or the first item measures zero height.
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (getItemsCount() > 0) {
			// The width comes from the last item's natural width alone, and the height is five
			// rows.
			View view = getItemView(getItemsCount() - 1);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = view.getMeasuredWidth();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		// Top of the centre row; the two divider lines are drawn at this edge and one row height
		// below it.
		float centerTop = (getHeight() - h) / 2f;
		if (count > 0) {
			// While dragging, whole steps move the centred index and the rest shifts the rows.
			int steps = (int) (scrollOffset / h);
			float rest = scrollOffset - steps * h;
			// Example: with h 40 and offset 95, steps is 2 and rest is 15. The row two above the
			// current item is centred, and every row sits 15 px lower.
			int centerIndex = currentItem - steps;
			// One extra row on each side, seven in all, so rows that are partly shifted still fill
			// the edges during a drag.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = centerIndex + i;
				if (index < 0 || index >= count) {
					continue;
				}
				View view = getItemView(index);
				// Each view is measured and laid out to the full width and row height before
				// drawing, because it is painted straight onto the canvas rather than added as a
				// child.
				view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, getWidth(), h);
				canvas.save();
				canvas.translate(0, centerTop + i * h + rest);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the gesture away once the drag starts.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Not past the first item downwards, nor past the last one upwards.
			float maxOffset = currentItem * h;
			// Example: with 12 items, current item 3 and h 40, the offset is held between -320 and
			// 120.
			float minOffset = -(getItemsCount() - 1 - currentItem) * h;
			scrollOffset = Math.max(minOffset, Math.min(maxOffset, scrollOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Rounds to the nearest row. An offset of 65 with h 40 is 1.625 and rounds to 2, which
			// moves the current item back by two.
			int steps = Math.round(scrollOffset / h);
			scrollOffset = 0;
			setCurrentItem(currentItem - steps);
			invalidate();
			break;
		default:
			break;
		}
		// Returns true for every action so the view keeps receiving the rest of the gesture.
		return true;
	}
}
