/*
 * Shows a list of action entries in a focusable PopupWindow placed next to an anchor view. The
 * constructor inflates a horizontal or vertical container and configures the window. addActionItem
 * inflates one entry view per item and appends it in order. show measures the content and
 * positions the window, and every dismissal of the window is forwarded to an optional
 * OnDismissListener.
 */
package com.sytevio.utils.dialog.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennenor.ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 依附在某个视图旁边的弹出菜单。项按加入的顺序排列（VERTICAL 竖排，HORIZONTAL 横排），
 * 点击一项时回调 OnActionItemClickListener 并关闭菜单。
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	/**
	 * Any orientation value other than HORIZONTAL selects the vertical layouts.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Separate from PopupWindow.OnDismissListener, which this class implements itself in order to
	 * relay the event.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}

	private Context context;
	private int orientation;
	private PopupWindow window;
	private View rootView;
	private LinearLayout tracks;
	/**
	 * Kept parallel to the child views of tracks, because entry views are appended in the same
	 * order, so a list position is also the view position.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public QuickAction(Context context, int orientation) {
		this(context, orientation, 0);
	}

	/**
	 * @param animStyle 0 表示弹出时没有动画，其余值使用系统对话框的缩放动画
	 */
	public QuickAction(Context context, int orientation, int animStyle) {
		this.context = context;
		this.orientation = orientation;
		rootView = LayoutInflater.from(context).inflate(
				orientation == HORIZONTAL ? R.layout.util_popup_horizontal : R.layout.util_popup_vertical, null);
		tracks = (LinearLayout) rootView.findViewById(R.id.tracks);

		window = new PopupWindow(context);
		window.setContentView(rootView);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for touches outside to dismiss the window.
		window.setBackgroundDrawable(new ColorDrawable(0));
		// Together with the background, these settings let the popup close on a tap outside while
		// still taking input and accepting taps on its entries.
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setTouchable(true);
		if (animStyle != 0) {
			window.setAnimationStyle(android.R.style.Animation_Dialog);
		}
		window.setOnDismissListener(this);
	}

	public void addActionItem(ActionItem action) {
		// The position is captured before the add, so the first item is 0. The click handler
		// reports this position and looks the id up again at click time.
		final int pos = actionItems.size();
		actionItems.add(action);

		View item = LayoutInflater.from(context).inflate(orientation == HORIZONTAL
				? R.layout.util_action_item_horizontal : R.layout.util_action_item_vertical, tracks, false);
		ImageView ivIcon = (ImageView) item.findViewById(R.id.iv_icon);
		TextView tvTitle = (TextView) item.findViewById(R.id.tv_title);
		if (action.getIcon() != null) {
			ivIcon.setImageDrawable(action.getIcon());
		} else {
			ivIcon.setVisibility(View.GONE);
		}
		tvTitle.setText(action.getTitle());
		if (action.isSelected()) {
			item.setBackgroundResource(R.drawable.util_action_item_selected);
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, actionItems.get(pos).getActionId());
				}
				// The window closes after every tap, whether or not a listener is set, and only
				// after the listener has run.
				window.dismiss();
			}
		});
		tracks.addView(item);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * 显示在 anchor 下方并与它水平居中；下方放不下时显示在它上方
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		// Measured without constraints because the window wraps its content and its size is needed
		// before it is shown.
		rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = rootView.getMeasuredWidth();
		int rootHeight = rootView.getMeasuredHeight();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		// Example: anchor centre 100, popup width 300 and screen width 1080 give 100 - 150 = -50,
		// which is clamped to 0. A popup wider than the screen also starts at 0.
		int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
		int y = anchorRect.bottom;
		// Moves above the anchor only when it would overflow below and also fits above. Otherwise
		// it stays below even if it is cut off.
		if (y + rootHeight > screenHeight && anchorRect.top - rootHeight >= 0) {
			y = anchorRect.top - rootHeight;
		}
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	public void onDismiss() {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}
}
