package com.sytevio.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View helpers. Views are shown with VISIBLE and hidden with GONE; missing (null) views and ids
 * that are not found are skipped.
 */
public class ViewUtils {

	public static void showView(View view) {
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	public static void hideView(View view) {
		if (view != null)
			view.setVisibility(View.GONE);
	}

	public static void showViews(View... views) {
		for (View view : views) {
			showView(view);
		}
	}

	public static void hideViews(View... views) {
		for (View view : views) {
			hideView(view);
		}
	}

	public static void showViews(Activity ctx, int... ids) {
		for (int id : ids) {
			showView(ctx.findViewById(id));
		}
	}

	public static void hideViews(Activity ctx, int... ids) {
		for (int id : ids) {
			hideView(ctx.findViewById(id));
		}
	}

	public static void showViews(View root, int... ids) {
		for (int id : ids) {
			showView(root.findViewById(id));
		}
	}

	public static void hideViews(View root, int... ids) {
		for (int id : ids) {
			hideView(root.findViewById(id));
		}
	}

	public static void setTextView(TextView tv, CharSequence text) {
		if (tv != null)
			tv.setText(text);
	}

	public static void setTextView(Activity ctx, int id, CharSequence text) {
		setTextView((TextView) ctx.findViewById(id), text);
	}

	public static void setTextView(View root, int id, CharSequence text) {
		setTextView((TextView) root.findViewById(id), text);
	}

	/**
	 * The text shown by the TextView with this id; "" when it isn't there.
	 */
	public static String getTextView(Activity ctx, int id) {
		TextView tv = (TextView) ctx.findViewById(id);
		if (tv == null || tv.getText() == null)
			return "";
		return tv.getText().toString();
	}

	public static void bindClickListenerOnViews(OnClickListener listener, View... views) {
		for (View view : views) {
			if (view != null)
				view.setOnClickListener(listener);
		}
	}

	public static void bindClickListenerOnViews(Activity ctx, OnClickListener listener, int... ids) {
		for (int id : ids) {
			View view = ctx.findViewById(id);
			if (view != null)
				view.setOnClickListener(listener);
		}
	}

	public static void bindClickListenerOnViews(View root, OnClickListener listener, int... ids) {
		for (int id : ids) {
			View view = root.findViewById(id);
			if (view != null)
				view.setOnClickListener(listener);
		}
	}

	public static void enableIds(Activity ctx, int... ids) {
		for (int id : ids) {
			setEnabled(ctx.findViewById(id), true);
		}
	}

	public static void disableIds(Activity ctx, int... ids) {
		for (int id : ids) {
			setEnabled(ctx.findViewById(id), false);
		}
	}

	public static void enableIds(View root, int... ids) {
		for (int id : ids) {
			setEnabled(root.findViewById(id), true);
		}
	}

	public static void disableIds(View root, int... ids) {
		for (int id : ids) {
			setEnabled(root.findViewById(id), false);
		}
	}

	private static void setEnabled(View view, boolean enabled) {
		if (view != null)
			view.setEnabled(enabled);
	}

	public static void bindCheckedChangeListener(OnCheckedChangeListener listener, CompoundButton... buttons) {
		for (CompoundButton button : buttons) {
			if (button != null)
				button.setOnCheckedChangeListener(listener);
		}
	}

	public static void setImageRes(ImageView iv, int resId) {
		if (iv != null)
			iv.setImageResource(resId);
	}

	/**
	 * Width in pixels of text drawn at textSize (pixels).
	 */
	public static float getTextLength(float textSize, String text) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return text == null ? 0 : paint.measureText(text);
	}

	/**
	 * Height in pixels of one line of text at textSize (pixels).
	 */
	public static int getFontHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
}
