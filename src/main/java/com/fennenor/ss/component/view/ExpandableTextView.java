/*
 * Builds its two children in code and decides in onMeasure whether the toggle is needed. setText
 * marks relayout and requests a layout. The next onMeasure measures the full text, and only when
 * it has more lines than maxCollapsedLines does it show the toggle and, while collapsed, clip the
 * text. A click on the toggle flips collapsed, writes it back to the shared SparseBooleanArray
 * when one was given, changes the line limit and fades the text in.
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;

/**
 * 可展开/收起的正文：超过 maxCollapsedLines 行时收起，下方显示"全文"/"收起"切换。
 * 控件自己建两个子视图：正文 expandable_text（getRealTextView()）与切换 expand_collapse。
 * 在列表中用 setText(text, collapsedStatus, position)，每行的展开状态存在 collapsedStatus 里。
 * 属性（R.styleable.ExpandableTextView）：maxCollapsedLines（默认 6）、animDuration（切换时正文
 * 淡入的毫秒数，默认 300）、animAlphaStart（淡入起始透明度，默认 0.7）、expandString、collapseString。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int DEFAULT_MAX_COLLAPSED_LINES = 6;
	private static final int DEFAULT_ANIM_DURATION = 300;
	private static final float DEFAULT_ANIM_ALPHA_START = 0.7f;

	private TextView tvReal;
	private TextView tvToggle;

	private int maxCollapsedLines;
	private int animDuration;
	private float animAlphaStart;
	private String expandString;
	private String collapseString;

	/**
	 * Set by setText and cleared by the first onMeasure that handles it, so the line-count check
	 * runs once per new text rather than on every measure.
	 */
	private boolean relayout;
	/**
	 * true means clipped to maxCollapsedLines; the value carries over between texts unless the
	 * list form of setText supplies a state.
	 */
	private boolean collapsed = true;
	private SparseBooleanArray collapsedStatus;
	private int position;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		// Each attribute falls back to its constant default when it is not set in XML.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		maxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, DEFAULT_MAX_COLLAPSED_LINES);
		animDuration = a.getInt(R.styleable.ExpandableTextView_animDuration, DEFAULT_ANIM_DURATION);
		animAlphaStart = a.getFloat(R.styleable.ExpandableTextView_animAlphaStart, DEFAULT_ANIM_ALPHA_START);
		expandString = a.getString(R.styleable.ExpandableTextView_expandString);
		collapseString = a.getString(R.styleable.ExpandableTextView_collapseString);
		a.recycle();
		// Missing labels fall back to the app's string resources.
		if (expandString == null) {
			expandString = context.getString(R.string.text_expand);
		}
		if (collapseString == null) {
			collapseString = context.getString(R.string.text_collapse);
		}

		tvReal = new TextView(context);
		tvReal.setId(R.id.expandable_text);
		tvReal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvReal.setTextColor(getResources().getColor(R.color.black));
		addView(tvReal, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tvToggle = new TextView(context);
		tvToggle.setId(R.id.expand_collapse);
		tvToggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvToggle.setTextColor(getResources().getColor(R.color.title_blue));
		tvToggle.setPadding(0, 6, 0, 6);
		tvToggle.setText(expandString);
		// Hidden until onMeasure finds the text longer than maxCollapsedLines.
		tvToggle.setVisibility(GONE);
		tvToggle.setOnClickListener(this);
		addView(tvToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		if (v != tvToggle) {
			return;
		}
		// A toggle does not trigger the line-count check again: relayout stays false, so only the
		// line limit and the label change.
		collapsed = !collapsed;
		tvToggle.setText(collapsed ? expandString : collapseString);
		if (collapsedStatus != null) {
			// Stored under the row's position, so a recycled row gets this state back in setText.
			collapsedStatus.put(position, collapsed);
		}
		tvReal.setMaxLines(collapsed ? maxCollapsedLines : Integer.MAX_VALUE);
		// The text fades from animAlphaStart to fully opaque over animDuration milliseconds.
		AlphaAnimation fade = new AlphaAnimation(animAlphaStart, 1.0f);
		fade.setDuration(animDuration);
		tvReal.startAnimation(fade);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a pending setText, or while hidden, a plain measure keeps the current toggle and
		// line limit.
		if (!relayout || getVisibility() == GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;

		// 先按全文测量，看行数是否超过收起的行数
		tvToggle.setVisibility(GONE);
		// The limit is lifted first so that getLineCount reports every line of the text.
		tvReal.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For example, with the default of 6, a 4-line text keeps the toggle hidden and has no
		// limit, while a 9-line text is cut to 6 lines while collapsed and shows the toggle.
		if (tvReal.getLineCount() <= maxCollapsedLines) {
			return;
		}
		if (collapsed) {
			tvReal.setMaxLines(maxCollapsedLines);
		}
		tvToggle.setText(collapsed ? expandString : collapseString);
		tvToggle.setVisibility(VISIBLE);
		// Measured again because the line limit and the toggle's visibility changed the height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setText(CharSequence text) {
		relayout = true;
		tvReal.setText(text);
		// Null or empty text hides the whole view.
		setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
		requestLayout();
	}

	/**
	 * 列表行用：状态取自 collapsedStatus 的 position（没有时为收起），点切换时写回。
	 */
	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		this.collapsedStatus = collapsedStatus;
		this.position = position;
		// Positions that were never toggled default to collapsed.
		collapsed = collapsedStatus.get(position, true);
		setText(text);
	}

	public CharSequence getText() {
		return tvReal.getText();
	}

	public void setTextColor(int color) {
		tvReal.setTextColor(color);
	}

	public TextView getRealTextView() {
		return tvReal;
	}
}
