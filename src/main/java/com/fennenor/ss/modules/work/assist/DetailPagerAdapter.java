/*
 * Pager adapter that hosts one fragment per page. The constructor makes one empty LinearLayout per
 * fragment with id 200000 + position, so three fragments get containers 200000, 200001 and 200002.
 * instantiateItem adds a container to the pager and commits its fragment into it. setPrimaryItem
 * stores the shown page in TitleFragment.itemPosition and hands the fragment to the subclass's
 * selectAtPosition.
 */
package com.fennenor.ss.modules.work.assist;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytevio.utils.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailPagerAdapter extends PagerAdapter {

	private final ArrayList<View> views = new ArrayList<View>();

	private FragmentActivity ctx;
	private List<Fragment> taskFragments;

	private final static int pagerViewId = 200000;

	public DetailPagerAdapter(FragmentActivity context, List<Fragment> tasks) {

		this.ctx = context;
		this.taskFragments = tasks;

		// A null list builds no containers, so getCount is 0 and no page is ever made.
		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				this.initPagerView(i);
			}
		}
	}

	public void initPagerView(int position) {

		View view = new LinearLayout(this.ctx);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackgroundDrawable(null);
		// The fragment manager finds the container by this id, so ids must not clash with other
		// views in the activity.
		view.setId(DetailPagerAdapter.pagerViewId + position);
		this.views.add(view);

	}

	public void addFragmetCommit(int rIDs, Fragment fragment) {

		FragmentTransaction ft = ((FragmentActivity) this.ctx)
				.getSupportFragmentManager().beginTransaction();

		LinearLayout layout = (LinearLayout) ((FragmentActivity) ctx)
				.findViewById(rIDs);

		if (layout != null) {
			// A fragment is added only to an empty container, so instantiating the same page again
			// doesn't add it twice.
			if (layout.getChildCount() == 0)
				ft.add(rIDs, fragment);
			// Pending transactions run at once, so the fragment is in place before the pager goes
			// on.
			ft.commitAllowingStateLoss();
			((FragmentActivity) ctx).getSupportFragmentManager()
					.executePendingTransactions();
		}

	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {

		this.setPosition(position);

		Fragment fragment = taskFragments.get(position);
		selectAtPosition(fragment, position);

	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		// The page count comes from the containers built in the constructor, not from the fragment
		// list.
		return this.views.size();
	}

	public void setPosition(int init) {
		TitleFragment.itemPosition = init;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((CustomViewPager) container).removeView(this.views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {

		View view = views.get(position);

		((CustomViewPager) container).addView(view);

		if (taskFragments != null) {

			Fragment fragment = taskFragments.get(position);
			if (fragment != null)
				addFragmetCommit(view.getId(), fragment);
		}
		return view;
	}

	@Override
	public void finishUpdate(View container) {
	}

	public abstract void selectAtPosition(Fragment fragment, Integer position);

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no page state.
		return null;
	}

}
