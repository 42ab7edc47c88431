/*
 * Shows upload and download record lists as two pages of a pager, with two bottom tab views kept
 * in step with the current page. A tab tap selects the tab and moves the pager. A swipe reaches
 * setSelectView through onPageSelected, so both paths leave exactly one tab selected. The adapter
 * calls btRightClick on a page the first time it becomes selected after another page was. The
 * title's right button asks for confirmation and then clears only the page currently shown.
 */
package com.fennenor.ss.modules.work.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.view.BottomNumView;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.modules.work.assist.DetailPagerAdapter;
import com.fennenor.ss.modules.work.assist.TitleFragment;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class UpDownActivity extends SharedDetailTitleActivity{
	
	private BottomNumView bnUpload, bnDownload;
	private List<BottomNumView> numViews;

	private CustomViewPager detailPager;
	private DetailPagerAdapter mPagerAdapter;
	private List<Fragment> fragments;
	
	private TitleFragment uploadFragment,downloadFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_updownload);
		sharedTitleView.initTopBanner("文件管理", "清空");
		this.setbReceivePushNotification(true);
		
		initView();
		initData();
	}
	
	private void initView() {
		detailPager = (CustomViewPager) findViewById(R.id.mViewpager);

		// fragments
		fragments = new ArrayList<Fragment>();

		uploadFragment = new UploadFragment();
		downloadFragment = new DownloadFragment();
		
		fragments.add(uploadFragment);
		fragments.add(downloadFragment);

		// Runs when a page is selected: a page already flagged loaded is skipped, otherwise its
		// btRightClick runs and it becomes the only page flagged loaded. Example: selecting page 1
		// flags download loaded and upload not loaded, so returning to page 0 runs upload's
		// btRightClick again.
		mPagerAdapter = new DetailPagerAdapter(this, fragments) {
			@Override
			public void selectAtPosition(Fragment fragment, Integer position) {
				TitleFragment fg = (TitleFragment) fragment;
				if (fg.isbLoaded())
					return;
				
				fg.btRightClick();

				for (int i = 0; i < fragments.size(); i++) {
					TitleFragment tmpFragment = (TitleFragment) fragments.get(i);
					if (tmpFragment == null)
						continue;
					if (i != position)
						tmpFragment.setbLoaded(false);
					else
						tmpFragment.setbLoaded(true);
				}

			}
		};

		// 设置View
		detailPager.setAdapter(mPagerAdapter);
		detailPager.setCurrentItem(0);
		detailPager.setPageMargin(1);
		detailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelectView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		bnUpload = (BottomNumView) findViewById(R.id.bnUpload);
		bnDownload = (BottomNumView) findViewById(R.id.bnDownload);

		bnUpload.setText("上传列表");
		bnDownload.setText("下载列表");
		
		bnUpload.getTvBottomNum().setVisibility(View.GONE);
		bnDownload.getTvBottomNum().setVisibility(View.GONE);
		
		numViews = new ArrayList<BottomNumView>();
		numViews.add(bnUpload);
		numViews.add(bnDownload);

		// Page 0 is shown first, so its tab starts selected to match the pager.
		bnUpload.setSelected(true);

		ViewUtils.bindClickListenerOnViews(this, bnDownload, bnUpload);
	}
	
	private void initData(){
		
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing, so the page is not set again.
		if(v==(bnUpload)){
			if(bnUpload.isSelected())
				return;
			setSelectView(0);
			detailPager.setCurrentItem(0);
		} else if(v==(bnDownload)){
			if(bnDownload.isSelected())
				return;
			setSelectView(1);
			detailPager.setCurrentItem(1);
		} else if(v == sharedTitleView.getButtonStringRight()){
			// The pager's current item decides which list is cleared: 0 is upload, 1 is download.
			final int index = detailPager.getCurrentItem();
			deleteConfirm(index);
		}
		super.onClick(v);
	}
	
	private void deleteConfirm(final int index) {
		Dialog mDialog = DialogUtil.initCommonDialog(UpDownActivity.this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any button other than positive only dismisses the dialog; the casts are needed
				// because the fields are typed as TitleFragment.
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					if(index==0){
						((UploadFragment)uploadFragment).clearAll();
					} else if(index==1){
						((DownloadFragment)downloadFragment).clearAll();
					}
					break;
				}
				dialog.dismiss();
			}
		}, index==1?"确定要清空已下载文件吗，清空已下载会同时清空本地已下载文件?":"确定要清空已上传的文件记录吗?");
		mDialog.show();
	}
	
	/**
	 * Selects the tab whose index equals position and deselects the rest; an index outside the
	 * list deselects every tab.
	 */
	private void setSelectView(Integer position) {
		for (int i = 0; i < numViews.size(); i++) {
			BottomNumView bottomNumView = numViews.get(i);
			if (position == i) {
				bottomNumView.setSelected(true);
			} else {
				bottomNumView.setSelected(false);
			}
		}
	}
	
	@Override
	public void receivePushNotifi(PushData data) {
		super.receivePushNotifi(data);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so analytics records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
