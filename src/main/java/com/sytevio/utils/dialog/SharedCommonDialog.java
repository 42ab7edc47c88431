/*
 * Builds a themed dialog from one fixed layout. The Builder collects the title, message, custom
 * view, button texts and listeners. create() then inflates the layout, hides every section that
 * has nothing to show, wires the buttons and makes the layout the dialog's content. Every setter
 * returns the builder so calls can be chained, and nothing is inflated before create().
 */
package com.sytevio.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.sytevio.utils.StrUtil;

/**
 * 通用对话框：可选的顶部色条、标题、文字内容或自定义内容视图，以及确定/取消两个按钮。
 * 按钮只调用传入的监听，是否关闭由监听自己决定；没有监听的按钮直接关闭对话框。
 */
public class SharedCommonDialog extends Dialog {

	/**
	 * The Builder always passes the common dialog style as the theme.
	 */
	public SharedCommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * The bar and the title row are on by default. A null titleColor keeps the text color from
		 * the layout.
		 */
		private boolean bShowBar = true;
		private boolean bShowTitle = true;
		private Integer titleColor;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		/**
		 * 是否显示顶部的色条（默认显示）
		 */
		public Builder showBar(boolean bShow) {
			this.bShowBar = bShow;
			return this;
		}

		/**
		 * 标题行的属性：是否显示标题行，以及标题文字颜色（null 保持默认颜色）
		 */
		public Builder setTitleAttr(boolean bShowTitle, Integer titleColor) {
			this.bShowTitle = bShowTitle;
			this.titleColor = titleColor;
			return this;
		}

		public SharedCommonDialog create() {
			final SharedCommonDialog dialog = new SharedCommonDialog(context, R.style.dialog_common);
			View layout = LayoutInflater.from(context).inflate(R.layout.util_custom_common_dialog, null);

			layout.findViewById(R.id.iv_dlg_dv).setVisibility(bShowBar ? View.VISIBLE : View.GONE);

			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
			// The title row hides when it is switched off or when StrUtil.notEmptyOrNull rejects
			// the title, so setTitleAttr(true, color) without a title still shows no title row.
			if (bShowTitle && StrUtil.notEmptyOrNull(title)) {
				tvTitle.setText(title);
				if (titleColor != null)
					tvTitle.setTextColor(titleColor);
			} else {
				tvTitle.setVisibility(View.GONE);
			}

			TextView tvMessage = (TextView) layout.findViewById(R.id.message);
			if (StrUtil.notEmptyOrNull(message)) {
				tvMessage.setText(message);
			} else {
				tvMessage.setVisibility(View.GONE);
			}

			FrameLayout flContent = (FrameLayout) layout.findViewById(R.id.content);
			if (contentView != null) {
				// A view that already has a parent is detached first, because addView throws
				// IllegalStateException for a view with a parent. This also lets the same view be
				// handed to a later create().
				if (contentView.getParent() != null)
					((ViewGroup) contentView.getParent()).removeView(contentView);
				flContent.addView(contentView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			} else {
				flContent.setVisibility(View.GONE);
			}

			Button btPositive = (Button) layout.findViewById(R.id.positiveButton);
			Button btNegative = (Button) layout.findViewById(R.id.negativeButton);
			// A button's visibility follows its text, not its listener. A null text hides the
			// button even if a listener was given, and a text with a null listener gives a button
			// that only dismisses.
			bindButton(dialog, btPositive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, btNegative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			boolean bPositive = positiveText != null;
			boolean bNegative = negativeText != null;
			// Example: with only a positive text, the bar shows one button and no divider. With
			// neither text, the whole button bar is hidden.
			layout.findViewById(R.id.iv_btn_dv).setVisibility(bPositive && bNegative ? View.VISIBLE : View.GONE);
			layout.findViewById(R.id.ll_op_buttons).setVisibility(bPositive || bNegative ? View.VISIBLE : View.GONE);

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * which is handed to the listener, so one listener can serve both buttons and tell them
		 * apart as BUTTON_POSITIVE or BUTTON_NEGATIVE.
		 */
		private void bindButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
