/*
 * Lists upload records read from the local database, opens a record's file on tap, deletes one
 * record after a long press and confirmation, and updates rows from upload progress broadcasts.
 * onActivityCreated sets ctx and then builds views and loads data, which must precede onResume
 * because registering the receiver uses ctx. attachDatas is the list all paths share, and every
 * change ends in refreshList, which hands it to the adapter. The receiver is registered in
 * onResume and unregistered in onPause, so broadcasts change rows only while the fragment is
 * resumed.
 */
package com.fennenor.ss.modules.work.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.receiver.AttachMsgReceiver;
import com.fennenor.ss.component.utils.AttachUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.PercentData;
import com.fennenor.ss.data.net.assist.fileupload.UpAttachData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.modules.assist.fileupload.assist.UpAttachAdapter;
import com.fennenor.ss.modules.work.assist.TitleFragment;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.exception.CheckedExceptionHandler;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends TitleFragment implements AdapterView.OnItemLongClickListener {

	private UpDownActivity ctx;

	private PullToRefreshListView plAttach;
	private ListView lvAttach;

	private List<UpAttachData> attachDatas = null;

	private SytevioDbUtil dbUtil;
	private UpAttachAdapter lvUpAttachAdapter;

	private Dialog longDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ctx = (UpDownActivity) getActivity();
		initView();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_upload, container, false);
	}

	private void initData() {
		initListView();
		initAttachData();
		getAttach();
	}

	private void initView() {
		plAttach = (PullToRefreshListView) ctx.findViewById(R.id.pl_upload_attach);
		lvAttach = plAttach.getRefreshableView();
		attachDatas = new ArrayList<UpAttachData>();
		lvAttach.setOnItemLongClickListener(this);
	}

	private void initListView() {
		// Pull-to-refresh and load-more are off; the whole table is loaded once in getAttach.
		plAttach.setPullToRefreshEnabled(false);
		plAttach.setmListLoadMore(false);
	}

	private void initAttachData() {
		plAttach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position > attachDatas.size())
					return;

				// Adapter positions include header rows, so the header count is subtracted to get
				// the data index; with one header, position 1 is record 0.
				int i = position - lvAttach.getHeaderViewsCount();
				// header rows and rows past the data have no record
				if (i < 0 || i >= attachDatas.size())
					return;
				
				UpAttachData data = attachDatas.get(i);
				if (data == null || !StrUtil.notEmptyOrNull(data.getPath())
						|| !StrUtil.notEmptyOrNull(data.getPath()))
					return;
				AttachUtils.openFile(ctx, data.getPath());
			}
		});
		lvUpAttachAdapter = new UpAttachAdapter(ctx);
		lvAttach.setAdapter(lvUpAttachAdapter);
	}

	private void getAttach() {
		// A fresh list replaces the old one on each load. With no db util nothing is shown; with
		// no rows only the loading state is ended.
		attachDatas = new ArrayList<UpAttachData>();
		dbUtil = ctx.getDbUtil();
		if(dbUtil!=null){
			List<UpAttachData> tmp = dbUtil.findAll(UpAttachData.class);
			if (StrUtil.listNotNull(tmp)) {
				attachDatas.addAll(tmp);
				refreshList();
			} else {
				GlobalUtil.loadComplete(plAttach, ctx, false);
			}
		}
	}

	private void refreshList() {
		lvUpAttachAdapter.setItems(attachDatas);
		GlobalUtil.loadComplete(plAttach, ctx, false);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void btRightClick() {

	}

	/**
	 * isSuccess has three states: null with a percent means in progress, true means sent, false
	 * means failed. Each branch maps the broadcast id to a WaitUpFileData row, then maps its
	 * business_id to the shown record with the same global id, and updates that record in place.
	 */
	private AttachMsgReceiver attachReceive = new AttachMsgReceiver() {
		@Override
		public void uploadCountReceived(Intent intent) {
			if (intent != null) {
				L.e("进度广播");
				PercentData percentData = (PercentData) intent
						.getSerializableExtra("upload_data");
				if (percentData != null) {
					if (percentData.isSuccess() == null) {
						if (percentData.getPercent() != null) {
							L.e("id percent = " + percentData.getId() + " == "
									+ percentData.getPercent());
							WaitUpFileData data = ctx.getDbUtil().findById(
									percentData.getId(), WaitUpFileData.class);
							if (data == null || data.getBusiness_id() == null) {
							} else {
								int position = findPositionById(data
										.getBusiness_id());
								if (StrUtil.listNotNull(attachDatas)) {
									UpAttachData upAttachData = attachDatas
											.get(position);
									upAttachData.setProgress(percentData
											.getPercent());
									attachDatas.set(position, upAttachData);
									refreshList();
								}
							}
						}
					} else if (percentData.isSuccess()) {
						L.e("id  = " + percentData.getId() + "发送成功");
						WaitUpFileData data = ctx.getDbUtil().findById(
								percentData.getId(), WaitUpFileData.class);
						if (data == null || data.getBusiness_id() == null) {
						} else {
							int position = findPositionById(data
									.getBusiness_id());
							if (StrUtil.listNotNull(attachDatas)) {
								UpAttachData upAttachData = attachDatas
										.get(position);
								// A successful send sets progress to 100 even if the last percent
								// broadcast was lower.
								upAttachData.setProgress(100);
								upAttachData
										.setSendStatus(EnumData.MsgSendStatusEnum.SUCCEED
												.value());
								attachDatas.set(position, upAttachData);
								refreshList();
							}
						}
					} else {
						L.e("id  = " + percentData.getId() + "发送失败");
						WaitUpFileData data = ctx.getDbUtil().findById(
								percentData.getId(), WaitUpFileData.class);
						if (data == null || data.getBusiness_id() == null) {
						} else {
							int position = findPositionById(data
									.getBusiness_id());
							if (StrUtil.listNotNull(attachDatas)) {
								UpAttachData upAttachData = attachDatas
										.get(position);
								// On failure only the status changes; the last progress value
								// stays on the row.
								upAttachData
										.setSendStatus(EnumData.MsgSendStatusEnum.ERROR
												.value());
								attachDatas.set(position, upAttachData);
								refreshList();
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		if (attachReceive != null) {
			ctx.unregisterReceiver(attachReceive);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (attachReceive != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennenor.ss.UploadCountService");
			// Highest priority puts this receiver first if the broadcast is sent ordered.
			filter.setPriority(Integer.MAX_VALUE);
			ctx.registerReceiver(attachReceive, filter);
		}
	}

	/**
	 * Linear search by global id. Position 0 is returned for a match in the first row and also
	 * when nothing matches or an exception is caught, so in those cases the first row receives the
	 * update.
	 */
	private int findPositionById(Integer _id) {
		int position = 0;
		try {
			if (StrUtil.listNotNull(attachDatas)) {
				for (int i = 0; i < attachDatas.size(); i++) {
					if ((attachDatas.get(i) != null)
							&& (attachDatas.get(i).getGlobalId().intValue() == _id.intValue())) {
						position = i;
						break;
					}
				}
			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
		return position;
	}
	
	public void clearAll() {
		// Empties the database table before the in-memory list, using the db util set by
		// getAttach, then redraws the now empty list.
		dbUtil.clear(UpAttachData.class);
		attachDatas.clear();
		refreshList();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Header rows and positions beyond the data consume the long press without showing a
		// dialog.
		int realPos = position - lvAttach.getHeaderViewsCount();
		if (realPos < 0 || realPos > attachDatas.size() - 1)
			return true;

		final UpAttachData data = attachDatas.get(realPos);
		if (data != null) {
			String[] cDeleteOp = new String[1];
			cDeleteOp[0] = "删除记录";
			longDialog = DialogUtil.initLongClickDialog(ctx,
					data.getName(),
					cDeleteOp, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							longDialog.dismiss();
							// Each option button carries its index as tag; index 0, delete, is the
							// only option.
							int index = (Integer) v.getTag();
							switch (index) {
							case 0:
								deleteConfirm(data);
								break;
							}
						}
					});
			longDialog.show();
		}
		// Returning true consumes the long press so the item click handler does not also open the
		// file.
		return true;
	}

	private void deleteConfirm(final UpAttachData data) {
		Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					// The record is removed from the shown list (matched by equals) and its
					// database row is deleted before the list is redrawn; cancelling only
					// dismisses.
					attachDatas.remove(data);
					ctx.getDbUtil().delete(data);
					refreshList();
					break;
				}
				dialog.dismiss();
			}
		}, "确定要删除本条文件记录吗?");
		mDialog.show();
	}

}
