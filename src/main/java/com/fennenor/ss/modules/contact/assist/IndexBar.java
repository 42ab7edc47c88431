/*
 * A custom view that draws 27 index characters, "#" then A to Z, evenly spaced down its height. A
 * touch y position is mapped to one of these characters; while the finger is down or moving, the
 * character is shown in the optional hint view and the list jumps to that section's first row. Any
 * other touch action hides the hint. setListView, setAdapter and setTextView are all optional; any
 * that is missing just skips its part.
 */
package com.fennenor.ss.modules.contact.assist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：按下或滑动到某个字母时，在提示框中显示该字母，
 * 并让列表跳到该字母开头的第一行（位置由 SectionIndexer.getPositionForSection(字母的 char 值) 给出，-1 表示没有）。
 */
public class IndexBar extends View {

	/**
	 * The order here fixes both the drawing order and which character a touch height selects.
	 */
	private static final char[] LETTERS = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private ListView listView;
	private SectionIndexer sectionIndexer;
	private TextView tvDialog;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexBar(Context context) {
		super(context);
		init();
	}

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
		// 11 scaled pixels converted to pixels, so the text follows the user's font size setting.
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setAdapter(SectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	/**
	 * 显示当前字母的提示框
	 */
	public void setTextView(TextView tvDialog) {
		this.tvDialog = tvDialog;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight();
		// Before layout the height is 0; returning early avoids dividing by zero while still
		// consuming the touch.
		if (height <= 0) {
			return true;
		}
		// Example: with a height of 540 and a touch at y = 100, 100 / 540 * 27 = 5.0, so index 5
		// is chosen, which is 'E'.
		int idx = (int) (event.getY() / height * LETTERS.length);
		// Touches above or below the bar while dragging are clamped to the first or last
		// character.
		if (idx < 0) {
			idx = 0;
		} else if (idx >= LETTERS.length) {
			idx = LETTERS.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			char letter = LETTERS[idx];
			if (tvDialog != null) {
				tvDialog.setVisibility(View.VISIBLE);
				tvDialog.setText(String.valueOf(letter));
			}
			if (sectionIndexer != null && listView != null) {
				// The char goes in as its int code, so the indexer's sections must be keyed the
				// same way.
				int position = sectionIndexer.getPositionForSection(letter);
				if (position != -1) {
					listView.setSelection(position);
				}
			}
			break;
		// Covers ACTION_UP and ACTION_CANCEL among others, so the hint disappears when the finger
		// lifts or the gesture is taken away.
		default:
			if (tvDialog != null) {
				tvDialog.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Every event is consumed; without this, the view would not receive the MOVE and UP events
		// that follow DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each character gets a slot of height / 27. The baseline sits at the bottom of the slot,
		// raised by half the gap between the slot and the text size. Example: with a slot of 20
		// and a text size of 11, the first baseline is 20 - 4.5 = 15.5.
		float itemHeight = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), x, itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2,
					paint);
		}
	}
}
