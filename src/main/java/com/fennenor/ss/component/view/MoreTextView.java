/*
 * Binds to a row's body TextView. initTv resets to collapsed, lifts the line limit and, once the
 * text has been laid out, checks the line count to decide whether to clip the body and show
 * itself. A click flips expanded and switches the body between MAX_LINES and no limit; collapsing
 * also makes the pull-to-refresh list's inner ListView jump to this row when the row's top may be
 * out of view.
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

/**
 * 列表行正文下方的"全文"/"收起"切换。initTv 绑定正文：正文超过 MAX_LINES 行时先收起并显示本控件，
 * 否则隐藏本控件。收起时若该行顶部已移出列表，列表滚回到该行。
 */
public class MoreTextView extends TextView implements View.OnClickListener {

	public static final int MAX_LINES = 6;

	private TextView tvContent;
	private PullToRefreshListView plList;
	private boolean expanded = false;

	public MoreTextView(Context context) {
		this(context, null);
	}

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * 每次绑定行数据后调用：行被复用时回到收起状态。
	 */
	public void initTv(TextView content, PullToRefreshListView list) {
		this.tvContent = content;
		this.plList = list;
		// Rows are recycled, so the state from the previous data is cleared.
		expanded = false;
		setVisibility(GONE);
		if (content == null || content.getVisibility() != VISIBLE) {
			return;
		}
		// The limit is lifted first, so getLineCount below counts every line of the new text.
		content.setMaxLines(Integer.MAX_VALUE);
		// Posted because getLineCount is known only after the TextView has laid out the new text;
		// the posted check reads tvContent, so it follows the latest binding.
		content.post(new Runnable() {
			@Override
			public void run() {
				if (tvContent != null && tvContent.getLineCount() > MAX_LINES) {
					tvContent.setMaxLines(MAX_LINES);
					setText(R.string.text_expand);
					setVisibility(VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (tvContent == null) {
			return;
		}
		expanded = !expanded;
		if (expanded) {
			tvContent.setMaxLines(Integer.MAX_VALUE);
			setText(R.string.text_collapse);
		} else {
			tvContent.setMaxLines(MAX_LINES);
			setText(R.string.text_expand);
			keepRowInView();
		}
	}

	private void keepRowInView() {
		if (plList == null) {
			return;
		}
		ListView listView = plList.getRefreshableView();
		int pos = listView.getPositionForView(this);
		// Jumps only when this row is the first visible one or above it, where its top may be
		// scrolled off; rows further down stay in place.
		if (pos != ListView.INVALID_POSITION && pos < listView.getFirstVisiblePosition() + 1) {
			listView.setSelection(pos);
		}
	}
}
