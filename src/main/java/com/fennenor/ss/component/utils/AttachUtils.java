/*
 * Binds a list of attachment records to a pull-to-refresh list. It keeps each record's progress
 * text and local path current from download broadcasts, and turns taps into opening the local
 * file, starting a download, or picking a local file. initData() must run first, because until
 * then the adapter is null, so setAttachDatas(), onResume() and the receiver change only the data.
 * The adapter, the click handler and the receiver all read the same attachDatas list, and every
 * change reaches the screen through notifyDataSetChanged().
 */
package com.fennenor.ss.component.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.receiver.AttachMsgReceiver;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of attachments (R.id.pl_attach in the screen) with their download progress: a tap opens
 * a downloaded file or offers to download it through AttachService. The screen registers
 * getDownReceive() for "com.fennenor.ss.DownloadCountService" while it shows.
 */
public class AttachUtils {

	private final Activity ctx;
	private final View root;
	/**
	 * Defaults to true. getCount() and the click handler read it each time, so a change takes
	 * effect on the next redraw.
	 */
	private boolean needAdd = true;
	private List<AttachmentData> attachDatas = new ArrayList<AttachmentData>();
	private PullToRefreshListView plAttach;
	private AttachAdapter lvAttachAdapter;

	private final AttachMsgReceiver downReceive = new AttachMsgReceiver() {

		@Override
		public void downloadCountReceived(Intent intent) {
			// The URL is the key: every record with an equal URL is updated, so duplicate records
			// move together. A broadcast with an empty key is ignored.
			String url = intent.getStringExtra("download_id");
			String percent = intent.getStringExtra("download_percent");
			boolean complete = intent.getBooleanExtra("download_complete", false);
			File file = (File) intent.getSerializableExtra("download_file");
			if (StrUtil.isEmptyOrNull(url)) {
				return;
			}
			for (AttachmentData data : attachDatas) {
				if (url.equals(data.getUrl())) {
					// A null percent is stored as well, and getView() then shows it as an empty
					// string.
					data.setPercentStr(percent);
					// The local path is set only by a completed broadcast that carries a file;
					// earlier broadcasts update only the progress text.
					if (complete && file != null) {
						data.setLoaclUrl(file.getAbsolutePath());
					}
				}
			}
			if (lvAttachAdapter != null) {
				lvAttachAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * root holds the list; null means the screen itself.
	 */
	public AttachUtils(Activity ctx, View root) {
		this.ctx = ctx;
		this.root = root;
	}

	/** Whether the list ends with a row that adds a local file. */
	public void setNeedAdd(boolean needAdd) {
		this.needAdd = needAdd;
	}

	public void setAttachDatas(List<AttachmentData> attachDatas) {
		// The given list is kept, not copied, so the caller's later changes show on the next
		// redraw. Null becomes an empty list so that size() calls stay valid.
		this.attachDatas = attachDatas == null ? new ArrayList<AttachmentData>() : attachDatas;
		if (lvAttachAdapter != null) {
			lvAttachAdapter.notifyDataSetChanged();
		}
	}

	/** Finds the list and fills it. */
	public void initData() {
		// A null root searches the activity's own layout. The view found must be a
		// PullToRefreshListView with id pl_attach.
		plAttach = (PullToRefreshListView) (root != null ? root.findViewById(R.id.pl_attach)
				: ctx.findViewById(R.id.pl_attach));
		lvAttachAdapter = new AttachAdapter();
		plAttach.getRefreshableView().setAdapter(lvAttachAdapter);
		plAttach.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item positions include the list's header views. For example, with one header,
				// position 1 is attachment 0 and position 0 is ignored.
				int index = position - plAttach.getRefreshableView().getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				// Positions past the data belong to the add row, which reacts only when needAdd is
				// set.
				if (index >= attachDatas.size()) {
					if (needAdd) {
						SelectMediaUtils.addLocalFile(ctx);
					}
					return;
				}
				AttachmentData data = attachDatas.get(index);
				// A recorded path whose file has since been deleted counts as not downloaded, so
				// the user is offered the download again.
				boolean bLocal = StrUtil.notEmptyOrNull(data.getLoaclUrl()) && new File(data.getLoaclUrl()).exists();
				clickDialog(ctx, data, bLocal);
			}
		});
	}

	/** Redraws the rows (local copies may have appeared or gone). */
	public void onResume() {
		if (lvAttachAdapter != null) {
			lvAttachAdapter.notifyDataSetChanged();
		}
	}

	public PullToRefreshListView getPlAttach() {
		return plAttach;
	}

	public BaseAdapter getLvAttachAdapter() {
		return lvAttachAdapter;
	}

	public AttachMsgReceiver getDownReceive() {
		return downReceive;
	}

	private class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one row for adding a file when needAdd is set; for example, three attachments
			// give a count of four.
			return attachDatas.size() + (needAdd ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// The add row has no data item, so it returns null.
			return position < attachDatas.size() ? attachDatas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_attach, parent, false);
			}
			// Every field is set on every call, because a recycled row still holds the values of
			// the row it last showed.
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_attach);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_attach_name);
			TextView tvSize = (TextView) convertView.findViewById(R.id.tv_attach_size);
			TextView tvPercent = (TextView) convertView.findViewById(R.id.tv_attach_percent);
			if (position >= attachDatas.size()) {
				ivIcon.setImageResource(R.drawable.f_file);
				tvName.setText(R.string.utils_attach_add);
				tvSize.setText("");
				tvPercent.setText("");
				return convertView;
			}
			AttachmentData data = attachDatas.get(position);
			ivIcon.setImageResource(FileMiniUtil.fileRId(data.getName()));
			tvName.setText(data.getName());
			tvSize.setText(StrUtil.notEmptyOrNull(data.getFileSize()) ? StrUtil.formatFileSize(data.getFileSize()) : "");
			tvPercent.setText(data.getPercentStr() == null ? "" : data.getPercentStr());
			return convertView;
		}
	}

	/** Opens the file at path with an app that views its type. */
	public static void openFile(Context ctx, String path) {
		XUtil.openFile(ctx, path);
	}

	/**
	 * The tapped attachment: a downloaded one (bLocal, its local path set) is opened, otherwise
	 * the user is asked to download it into the app's file folder.
	 */
	public static void clickDialog(final Context ctx, final AttachmentData data, boolean bLocal) {
		if (data == null) {
			return;
		}
		if (bLocal) {
			openFile(ctx, data.getLoaclUrl());
			return;
		}
		Dialog dialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// A target folder is filled in only when the record has none of its own.
					if (StrUtil.isEmptyOrNull(data.getPathRoot())) {
						data.setPathRoot(PathUtil.getFilePath());
					}
					// The percent is set on the record in the list before the record goes into the
					// intent, so the row shows 0% on its next redraw.
					data.setPercentStr("0%");
					Intent intent = new Intent(ctx, AttachService.class);
					intent.putExtra("key_attach_op", data);
					ctx.startService(intent);
				}
				// Both buttons close the dialog; only the positive one starts the download.
				dialog.dismiss();
			}
		}, ctx.getString(R.string.utils_attach_download_ask, data.getName() == null ? "" : data.getName()));
		dialog.show();
	}

	/** A finished download: offers to open the file. */
	public static void downloadFinishDialog(final Context ctx, final File file) {
		if (file == null) {
			return;
		}
		// Uses the five-argument form, so the dialog keeps the default notice title and takes open
		// and cancel as its button texts.
		Dialog dialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					openFile(ctx, file.getAbsolutePath());
				}
				dialog.dismiss();
			}
		}, ctx.getString(R.string.utils_attach_download_done, file.getAbsolutePath()),
				ctx.getString(R.string.utils_open), ctx.getString(R.string.dialog_cancel));
		dialog.show();
	}
}
