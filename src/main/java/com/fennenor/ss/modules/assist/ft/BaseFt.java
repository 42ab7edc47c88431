/*
 * Fragment base whose onCreateView returns the protected view field. A subclass supplies the
 * fragment's layout by setting view before this runs, or by overriding onCreateView.
 */
package com.fennenor.ss.modules.assist.ft;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: view is the fragment's root, which a subclass inflates (or the
 * list bases below make) in onCreateView.
 */
public class BaseFt extends Fragment {

	protected View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return view;
	}
}
