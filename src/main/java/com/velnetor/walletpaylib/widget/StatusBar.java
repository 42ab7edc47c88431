/*
 * Provides a title bar that inflates wp_status_bar into itself and exposes its title, background
 * colour and back button. By default the back button finishes the host Activity. setBackListener
 * replaces that behaviour.
 */
package com.velnetor.walletpaylib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;

public class StatusBar extends FrameLayout {

	private View.OnClickListener mListener;
	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout rootStatusbar;

	public StatusBar(Context context) {
		super(context);
		init();
	}

	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Passing this as the root attaches the inflated layout directly to the FrameLayout.
		View statusView = View.inflate(getContext(), R.layout.wp_status_bar, StatusBar.this);
		iv_back = (ImageView) statusView.findViewById(R.id.iv_back);
		tv_title = (TextView) statusView.findViewById(R.id.tv_title);
		rootStatusbar = (RelativeLayout) statusView.findViewById(R.id.rootStatusbar);

		// mListener is still null whenever a constructor runs init, so the default finish handler
		// is always installed first.
		if (mListener == null) {
			iv_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the view's context is not an Activity, for example a wrapped context, the
					// default tap does nothing.
					if (StatusBar.this.getContext() instanceof Activity) {
						Activity currentActivity = (Activity) StatusBar.this.getContext();
						currentActivity.finish();
					}
				}
			});
		}
	}


	public void setBackGround(String color) {
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for text it cannot parse.
		rootStatusbar.setBackgroundColor(Color.parseColor(color));
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public ImageView getBack() {
		return iv_back;
	}

	public void setBackListener(View.OnClickListener listener) {
		// The new listener replaces the default finish handler on the back button.
		mListener = listener;
		iv_back.setOnClickListener(listener);
	}

}
