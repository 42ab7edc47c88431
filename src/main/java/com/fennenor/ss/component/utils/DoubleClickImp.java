/*
 * Replaces a view's click listener with one that holds back the first tap for the double-tap
 * timeout. Each registration keeps a waiting flag and the pending single-tap task, posted on a
 * main-thread handler. A second tap inside that window cancels the task and reports a double
 * click; otherwise the task fires and reports the single click.
 */
package com.fennenor.ss.component.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a single tap on a view from a double tap: the second tap within the double-tap time makes
 * a double click, otherwise the single click is reported once that time has passed.
 */
public class DoubleClickImp {

	public interface OnDoubleClickListener {
		void OnSingleClick(View v);

		void OnDoubleClick(View v);
	}

	public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
		// A null view or listener leaves the view's current click handling untouched.
		if (view == null || listener == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		final int timeout = ViewConfiguration.getDoubleTapTimeout();
		view.setOnClickListener(new View.OnClickListener() {

			// The state lives in this listener instance, so each registered view tracks its own
			// taps.
			private boolean waiting = false;
			private Runnable single;

			@Override
			public void onClick(final View v) {
				// A third tap after a double click starts a new wait. So taps 1 and 2 make one
				// double click, and tap 3 becomes a single click unless a fourth tap follows in
				// time.
				if (waiting) {
					waiting = false;
					handler.removeCallbacks(single);
					listener.OnDoubleClick(v);
				} else {
					waiting = true;
					single = new Runnable() {

						@Override
						public void run() {
							waiting = false;
							listener.OnSingleClick(v);
						}
					};
					handler.postDelayed(single, timeout);
				}
			}
		});
	}
}
