/*
 * Shows locally recorded downloads inside UpDownActivity. When the activity is created, it loads
 * every AttachmentData row with a non-null percentStr into an AttachUtils list, with
 * pull-to-refresh and load-more turned off. Long-pressing a row offers to delete the record; after
 * confirmation the local file is deleted on a background thread, the row is removed from memory
 * and the database, and the list refreshes. clearAll does this for every record. AttachUtils'
 * download receiver is registered in onResume and unregistered in onPause.
 */
package com.fennenor.ss.modules.work.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.AttachUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.modules.work.assist.TitleFragment;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.io.File;
import java.util.List;

public class DownloadFragment extends TitleFragment implements
		AdapterView.OnItemLongClickListener {

	private UpDownActivity ctx;
	private List<AttachmentData> attachs;
	private AttachUtils attachUtils;
	private Dialog longDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be an UpDownActivity, or this cast throws.
		ctx = (UpDownActivity) getActivity();
		attachUtils = new AttachUtils(ctx, null);
		attachUtils.setNeedAdd(false);

		// Only rows with a recorded progress string are listed, which is how records of downloads
		// are picked out.
		attachs = ctx.getDbUtil().findAllByWhere(AttachmentData.class,
				"percentStr NOT NULL");
		if (StrUtil.listNotNull(attachs)) {
			attachUtils.setAttachDatas(attachs);
		}
		// Records are handed over before initData, so the list starts with them; when the query
		// finds none, initData runs with no data set.
		attachUtils.initData();
		attachUtils.getPlAttach().setPullToRefreshEnabled(false);
		attachUtils.getPlAttach().setmListLoadMore(false);
		attachUtils.getPlAttach().getRefreshableView()
				.setOnItemLongClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_project_attache, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void btRightClick() {
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The database table is cleared first, then each local file is deleted on its own thread so
	 * the UI thread does not wait on file IO. It needs onActivityCreated to have run, since
	 * attachs is null before that.
	 */
	public void clearAll() {
		ctx.getDbUtil().clear(AttachmentData.class);
		for (final AttachmentData data : attachs) {
			if (StrUtil.notEmptyOrNull(data.getLoaclUrl())) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (L.D) {
							L.e("删除" + data.getLoaclUrl());
						}
						File file = new File(data.getLoaclUrl());
						// Only regular files are deleted; a path that names a directory is left
						// alone.
						if (file.isFile() && file.exists()) {
							file.delete();
						}
					}
				}).start();
			}
		}
		attachs.clear();
		attachUtils.setAttachDatas(attachs);
		attachUtils.getLvAttachAdapter().notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		L.e("taskAttach onResume");
		super.onResume();
		// attachUtils is still null if onResume runs before onActivityCreated.
		if (attachUtils != null) {
			attachUtils.onResume();
			if (attachUtils.getDownReceive() != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.fennenor.ss.DownloadCountService");
				// Maximum priority lets this receiver get ordered download broadcasts before other
				// receivers.
				filter.setPriority(Integer.MAX_VALUE);
				ctx.registerReceiver(attachUtils.getDownReceive(), filter);
			}
		}
	}

	@Override
	public void onPause() {
		L.e("fragment onPause");
		super.onPause();
		// Uses the same condition as the registration in onResume, so a receiver that was never
		// registered is not unregistered.
		if (attachUtils != null && attachUtils.getDownReceive() != null) {
			ctx.unregisterReceiver(attachUtils.getDownReceive());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// List headers shift the positions; with one header, a long press at position 3 maps to
		// record index 2.
		int realPos = position
				- attachUtils.getPlAttach().getRefreshableView()
						.getHeaderViewsCount();
		// A press on a header or outside the records is consumed without showing a dialog.
		if (realPos < 0 || realPos > attachs.size() - 1) {
			return true;
		}
		final AttachmentData data = attachs.get(realPos);
		if (data == null) {
			return true;
		}
		String[] cDeleteOp = { "删除记录" };
		longDialog = DialogUtil.initLongClickDialog(ctx, data.getName(),
				cDeleteOp, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						longDialog.dismiss();
						// Each option view's tag is its index in cDeleteOp, and index 0 is the
						// only option.
						switch ((Integer) v.getTag()) {
						case 0:
							deleteConfirm(data);
							break;
						default:
							break;
						}
					}
				});
		longDialog.show();
		return true;
	}

	private void deleteConfirm(final AttachmentData data) {
		Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					if (L.D) {
						L.e("删除" + data.getLoaclUrl());
					}
					if (StrUtil.notEmptyOrNull(data.getLoaclUrl())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								File file = new File(data.getLoaclUrl());
								if (file.isFile() && file.exists()) {
									file.delete();
								}
							}
						}).start();
					}
					// The record is removed from memory and from the database before the adapter
					// gets the shortened list.
					attachs.remove(data);
					ctx.getDbUtil().delete(data);
					attachUtils.setAttachDatas(attachs);
					attachUtils.getLvAttachAdapter().notifyDataSetChanged();
					break;
				case Dialog.BUTTON_NEGATIVE:
					break;
				case Dialog.BUTTON_NEUTRAL:
					break;
				}
				// The dialog is dismissed for any button, including negative and neutral, which do
				// nothing else.
				dialog.dismiss();
			}
		}, "确定要删除本条记录吗，删除记录会同时清空本地已下载文件?");
		mDialog.show();
	}
}
