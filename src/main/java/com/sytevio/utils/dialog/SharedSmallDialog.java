/*
 * Builds a dialog that holds only one caller-supplied view inside a small layout, using the common
 * dialog style. Without a view, the bare layout is shown.
 */
package com.sytevio.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennenor.ss.R;

/**
 * 小对话框：在小块深色底板上只放一个内容视图（如“请稍后...”的加载提示）。
 */
public class SharedSmallDialog extends Dialog {

	public SharedSmallDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public SharedSmallDialog create() {
			SharedSmallDialog dialog = new SharedSmallDialog(context, R.style.dialog_common);
			View layout = LayoutInflater.from(context).inflate(R.layout.util_custom_small_dialog, null);
			if (contentView != null) {
				// Detaching the view from an existing parent lets it be reused in the next dialog
				// instead of making addView throw.
				if (contentView.getParent() instanceof ViewGroup) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				FrameLayout flContent = (FrameLayout) layout.findViewById(R.id.content);
				// Wrap-content sizing keeps the panel only as large as its content.
				flContent.addView(contentView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
