/*
 * Shows a list of pictures as full-screen pages, each loaded through
 * SelectMediaUtils.getImgRealUrl so server paths and local paths both work. start drops empty
 * entries, clamps the start index to the filtered list and opens the screen; onCreate sets up the
 * pager at that index and keeps a "n/total" label in step with page changes. Each page is a fresh
 * ImageView that closes the screen on tap.
 */
package com.fennenor.ss.component.imageselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures full screen, one page each (extras "pic_urls", the server addresses or local
 * paths, and "pic_pos", the first one shown); a tap closes it.
 */
public class PictureViewActivity extends Activity {

	public static final String KEY_URLS = "pic_urls";
	public static final String KEY_POS = "pic_pos";

	private ArrayList<String> urls;
	private TextView tvIndex;

	/** Opens the viewer on the pictures, at pos. */
	public static void start(Context ctx, List<String> pics, int pos) {
		// Entries that are empty are dropped first, so pos counts within the remaining pictures.
		ArrayList<String> list = new ArrayList<String>();
		if (pics != null) {
			for (String pic : pics) {
				if (StrUtil.notEmptyOrNull(pic)) {
					list.add(pic);
				}
			}
		}
		// With no picture left nothing opens.
		if (list.isEmpty()) {
			return;
		}
		Intent intent = new Intent(ctx, PictureViewActivity.class);
		intent.putStringArrayListExtra(KEY_URLS, list);
		// E.g. pos 5 with three pictures opens the last one, pos -1 the first.
		intent.putExtra(KEY_POS, Math.max(0, Math.min(pos, list.size() - 1)));
		// Starting from a context that is not an activity needs a new task.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_activity_picture_view);
		// A missing list is treated as empty, which gives a pager with no pages.
		urls = getIntent().getStringArrayListExtra(KEY_URLS);
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int pos = getIntent().getIntExtra(KEY_POS, 0);
		tvIndex = (TextView) findViewById(R.id.tv_picture_index);
		ViewPager vpPicture = (ViewPager) findViewById(R.id.vp_picture);
		vpPicture.setAdapter(new PictureAdapter());
		vpPicture.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The label is set by hand for the first page, since selecting the start item is not
		// relied on to report a page change.
		vpPicture.setCurrentItem(pos);
		showIndex(pos);
	}

	private void showIndex(int position) {
		// E.g. position 0 of three shows "1/3"; a single picture shows no label.
		tvIndex.setText(urls.size() > 1 ? (position + 1) + "/" + urls.size() : "");
	}

	private class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, so a page matches only itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PictureViewActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// A null address from getImgRealUrl reaches the loader as is, for empty or "null"
			// entries.
			String uri = SelectMediaUtils.getImgRealUrl(urls.get(position));
			SytevioApplication.getInstance().getBitmapUtil().load(iv, uri, null);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
