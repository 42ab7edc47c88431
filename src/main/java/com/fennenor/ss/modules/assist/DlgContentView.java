/*
 * Builds a vertical list of tappable text rows from two lists of ActionItem and passes each tap to
 * the subclass through doClick. initWorkOpInfo clears and rebuilds every row on each call, so
 * calling it again with new lists replaces the old rows rather than adding to them.
 */
package com.fennenor.ss.modules.assist;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.component.utils.XUtil;
import com.sytevio.utils.dialog.quickaction.ActionItem;

import java.util.List;

/**
 * 操作对话框的内容：先列出操作项（ops），再列出状态变更项（changes），两组之间有分隔线。
 * 点一项即以它的 actionId 调用 doClick。
 */
public abstract class DlgContentView extends LinearLayout {

	public DlgContentView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * 点击某一项
	 *
	 * @param id 该项的 actionId
	 */
	public abstract void doClick(int id);

	public void initWorkOpInfo(List<ActionItem> ops, List<ActionItem> changes) {
		removeAllViews();
		addItems(ops);
		// The divider appears only when both groups have at least one item. A null group adds no
		// rows and no divider, and neither does an empty one.
		if (ops != null && !ops.isEmpty() && changes != null && !changes.isEmpty()) {
			View divider = new View(getContext());
			divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
			addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, XUtil.dip2px(1)));
		}
		addItems(changes);
	}

	private void addItems(List<ActionItem> items) {
		if (items == null) {
			return;
		}
		for (final ActionItem item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item.getTitle());
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// The padding is 14dp converted to pixels. When the item has an icon, it sits left of
			// the title with half that gap between them.
			int pad = XUtil.dip2px(14);
			tv.setPadding(pad, pad, pad, pad);
			if (item.getIcon() != null) {
				tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
				tv.setCompoundDrawablePadding(pad / 2);
			}
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures this row's own item, so each row reports its own
					// actionId.
					doClick(item.getActionId());
				}
			});
			addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
