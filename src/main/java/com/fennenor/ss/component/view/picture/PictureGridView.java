/*
 * Holds a list of media paths and shows it through an inner adapter that adds an add cell while
 * fewer than max paths are present. A tap on the add cell goes to addPicture and a tap on any
 * other cell goes to viewItem. Each cell's delete button removes its path and refreshes the grid.
 * Paths may carry a numeric "type=" prefix: realPath strips it for display and opening, and
 * isVideo uses it, or else the file extension, to tell videos from pictures. getAddedPaths returns
 * the live list, so callers who change it must call refresh.
 */
package com.fennenor.ss.component.view.picture;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenor.ss.R;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytevio.utils.bitmap.BitmapUtil;
import com.sytevio.utils.view.CommonImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表页上的待发图片网格（view_reused_picture）：每格一张已加的图片（或视频），右上角的叉删除它；
 * 未满 max 张时最后一格是"添加"，点它调用 addPicture()。
 * 路径（getAddedPaths）可以是本机文件，也可以是服务器上的地址（编辑已发内容时）；
 * 以 "3=" 开头或以视频扩展名结尾的是视频。改了 getAddedPaths 之后调用 refresh()。
 * <p>
 * 默认的 addPicture() 打开图片选择：把已加的图片放进全局选择（SytevioApplication.getSelectedImgs），
 * 以 SelectMediaUtils.addPic(activity, n) 打开，n 是选择最多可含的张数
 * （setSingleAdd(true) 时为已加张数加 1，即每次只多选一张；否则为 max）。
 * 选完（请求码 311）后全局选择就是要的全部图片，由 SelectMediaUtils.onMediaResult 换进本网格。
 */
public class PictureGridView extends LinearLayout {

	public static final int DEFAULT_MAX = 9;

	/**
	 * Matched against the lowercased path, so ".MP4" also counts as a video.
	 */
	private static final String[] VIDEO_EXTS = { ".mp4", ".3gp", ".avi", ".mov", ".mkv", ".wmv", ".rmvb", ".flv" };

	private Context ctx;
	private int max;
	private boolean singleAdd = false;
	/**
	 * Shared with callers through getAddedPaths and with the adapter; it is never replaced, so the
	 * returned list stays live.
	 */
	private ArrayList<String> addedPaths = new ArrayList<String>();
	private GridView gvPicture;
	private PictureAdapter adapter;

	public PictureGridView(Context context) {
		this(context, DEFAULT_MAX);
	}

	public PictureGridView(Context context, int max) {
		super(context);
		this.ctx = context;
		this.max = max;
		LayoutInflater.from(context).inflate(R.layout.view_reused_picture, this, true);
		gvPicture = (GridView) findViewById(R.id.gv_reused_picture);
		adapter = new PictureAdapter();
		gvPicture.setAdapter(adapter);
		gvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.isAddCell(position)) {
					addPicture();
				} else {
					viewItem(position);
				}
			}
		});
	}

	public ArrayList<String> getAddedPaths() {
		return addedPaths;
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public PictureAdapter getAdapter() {
		return adapter;
	}

	public void setSingleAdd(boolean singleAdd) {
		this.singleAdd = singleAdd;
	}

	/**
	 * 点"添加"格时调用；子类可改为别的选择（如选视频）。
	 */
	public void addPicture() {
		// Does nothing when the grid is full or when the context is not an Activity, since the
		// picker is started from an Activity.
		if (!adapter.canAdd() || !(ctx instanceof Activity)) {
			return;
		}
		// The global selection is overwritten with the current paths, so the picker opens with
		// them already chosen. Example: 3 added with singleAdd true gives a limit of 4, allowing
		// one more; with singleAdd false and max 9 the limit is 9.
		ArrayList<String> selected = SytevioApplication.getInstance().getSelectedImgs();
		selected.clear();
		selected.addAll(addedPaths);
		SelectMediaUtils.addPic((Activity) ctx, singleAdd ? addedPaths.size() + 1 : max);
	}

	private void viewItem(int position) {
		// A video opens as a file on its own; a picture opens in a viewer that holds only the
		// non-video items.
		String path = realPath(addedPaths.get(position));
		if (isVideo(addedPaths.get(position))) {
			XUtil.openFile(ctx, path);
			return;
		}
		List<String> pictures = new ArrayList<String>();
		int pos = 0;
		// pos is the tapped picture's index among pictures only. Example: paths [img, video, img]
		// and position 2 give pictures [img, img] and pos 1.
		for (int i = 0; i < addedPaths.size(); i++) {
			if (isVideo(addedPaths.get(i))) {
				continue;
			}
			if (i == position) {
				pos = pictures.size();
			}
			pictures.add(realPath(addedPaths.get(i)));
		}
		XUtil.viewPicture(ctx, pictures, pos);
	}

	/** 去掉 "类型=" 前缀后的路径 */
	private static String realPath(String path) {
		// Strips only an all-digit prefix before the first '='. Example: "12=/a/b.jpg" gives
		// "/a/b.jpg", while "a=b" and "=x" come back unchanged, because idx must be past 0 and the
		// prefix must be numeric.
		int idx = path.indexOf('=');
		if (idx > 0 && path.substring(0, idx).matches("\\d+")) {
			return path.substring(idx + 1);
		}
		return path;
	}

	private static boolean isVideo(String path) {
		// The type prefix is checked first; a path without it is judged by its extension alone.
		if (path.startsWith(EnumData.AttachType.VIDEO.value() + "=")) {
			return true;
		}
		String lower = realPath(path).toLowerCase();
		for (String ext : VIDEO_EXTS) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 图片格的适配器：已加的图片加上（未满时）最后的"添加"格。
	 */
	public class PictureAdapter extends BaseAdapter {

		/** 还能再加时为 true */
		public boolean canAdd() {
			return addedPaths.size() < max;
		}

		boolean isAddCell(int position) {
			// Every position past the last path is the add cell. getCount leaves that cell out
			// once max is reached.
			return position >= addedPaths.size();
		}

		@Override
		public int getCount() {
			// Example: max 9 with 4 paths gives 5 cells, the fifth being the add cell; with 9
			// paths it gives 9 cells and no add cell.
			return addedPaths.size() + (canAdd() ? 1 : 0);
		}

		@Override
		public String getItem(int position) {
			return isAddCell(position) ? null : addedPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_img, parent, false);
			}
			CommonImageView ivImg = (CommonImageView) convertView.findViewById(R.id.ivImg);
			ImageView ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
			ImageView ivVideo = (ImageView) convertView.findViewById(R.id.iv_video_play);

			// A recycled view may come from a path cell, so the add cell hides both overlays
			// again.
			if (isAddCell(position)) {
				ivImg.setImageResource(R.drawable.image_add_button_normal);
				ivDel.setVisibility(View.GONE);
				ivVideo.setVisibility(View.GONE);
				return convertView;
			}

			String path = getItem(position);
			String real = realPath(path);
			BitmapUtil bitmapUtil = SytevioApplication.getInstance().getBitmapUtil();
			// A leading '/' marks a local file, and anything else is treated as a server address.
			// Local videos show a frame through their media URI, and remote videos show a fixed
			// icon. Local pictures load as file URIs, and remote ones load as small thumbnails.
			boolean local = real.startsWith("/");
			if (isVideo(path)) {
				ivVideo.setVisibility(View.VISIBLE);
				if (local) {
					bitmapUtil.displayImage(GlobalUtil.getVideoUriByPath(ctx, real).toString(), ivImg,
							bitmapUtil.getLocalOptions());
				} else {
					ivImg.setImageResource(R.drawable.video_icon);
				}
			} else {
				ivVideo.setVisibility(View.GONE);
				if (local) {
					bitmapUtil.displayImage(ImageDownloader.Scheme.FILE.wrap(real), ivImg, bitmapUtil.getLocalOptions());
				} else {
					bitmapUtil.load(ivImg, real, EnumData.ImageThumbTypeEnums.THUMB_SMALL.value());
				}
			}

			ivDel.setVisibility(View.VISIBLE);
			ivDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured from this getView call; the bounds check keeps a tap
					// after the list has shrunk from indexing past its end.
					if (position < addedPaths.size()) {
						addedPaths.remove(position);
						refresh();
					}
				}
			});
			return convertView;
		}
	}
}
