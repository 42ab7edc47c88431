/*
 * Robolectric test of load-more paging in PullToRefreshListView. A listener counts
 * onLastItemVisible calls (loads) and onLastItemFast calls (no more pages). After each change, a
 * forced layout lets the list check whether its last row is visible. The test expects one load at
 * a time: a load stays running until onLoadMoreComplete. Once setmListLoadMore(false) is set,
 * reaching the bottom gives onLastItemFast instead of a load.
 */
package com.sytevio.utils.view.pullrefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * One-element arrays held in fields let the anonymous listener count its calls: loads counts
	 * onLastItemVisible and noMore counts onLastItemFast.
	 */
	private final int[] loads = new int[1];
	private final int[] noMore = new int[1];

	@Test
	public void loadMoreWaitsForTheRunningLoadAndStopsWithoutMorePages() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView pl = new PullToRefreshListView(activity);
		activity.setContentView(pl);
		pl.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loads[0]++;
			}

			@Override
			public void onLastItemFast() {
				noMore[0]++;
			}
		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("a", "b", "c")));
		pl.getRefreshableView().setAdapter(adapter);

		// Three rows fit in the 800-pixel height, so the last row is visible on the first layout
		// and one load starts.
		layout(pl);
		assertEquals(1, loads[0]);

		// While that load runs, the list grows past the screen and the user scrolls back to the
		// bottom: no second load.
		for (int i = 0; i < 30; i++) {
			adapter.add("d" + i);
		}
		layout(pl);
		// setSelection moves to the last of the 33 rows, and the layout after it brings the bottom
		// back into view while the first load has not been completed.
		pl.getRefreshableView().setSelection(adapter.getCount() - 1);
		layout(pl);
		assertEquals(1, loads[0]);

		// Completing the load lets the next layout, still at the bottom, start load number 2.
		pl.onLoadMoreComplete();
		layout(pl);
		assertEquals(2, loads[0]);

		// The last page arrives: at the bottom again, nothing more is loaded.
		pl.setmListLoadMore(false);
		adapter.add("e");
		pl.onLoadMoreComplete();
		pl.getRefreshableView().setSelection(adapter.getCount() - 1);
		layout(pl);
		assertEquals(2, loads[0]);
		assertEquals(1, noMore[0]);
	}

	/**
	 * The tests call this after each change so the list measures and places its rows and runs its
	 * last-item checks. The fixed 480 by 800 pixel size decides how many rows fit on screen.
	 */
	private void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}
}
