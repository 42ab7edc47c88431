/*
 * Only changes the layout that BaseListFragment inflates. Declaring initCustomView abstract again
 * forces every subclass to implement it, since the base version does nothing.
 */
package com.fennenor.ss.modules.assist.ft;

import com.fennenor.ss.R;

/**
 * The list fragment of the tabbed screens (home page, group meets, attendees): the same
 * pull-to-refresh list as BaseListFragment in its own layout; a subclass fills it in
 * initCustomView.
 */
public abstract class BaseIndexListFragment extends BaseListFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_index;
	}

	@Override
	public abstract void initCustomView();
}
