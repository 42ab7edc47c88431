/*
 * Lists the device's pictures, videos or non-media files from the media store in a grid, lets the
 * user tick some and hands the pick back. onCreate reads the text extras, loadItems fills items
 * once, and the grid's adapter draws items while toggle keeps selected in step with taps. The
 * right title button runs done, which returns the pick as result extras, through the application's
 * shared picture lists, or by opening the post screen. crop writes the square picture when
 * cropping was asked for. selected holds the same Item objects as items, so its contains and
 * remove calls match by reference.
 */
package com.fennenor.ss.component.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.assist.SelectAttachEnum;
import com.fennenor.ss.component.utils.FileMiniUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.setting.workcenter.WcAddActivity;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.bitmap.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures, a video or a file of the device from the media store. Text extras:
 * select_type (EnumData.AttachType value; pictures by default), select_size (how many pictures,
 * 9 at most), crop (SelectAttachEnum.CropEnum) with crop_type. On "完成" the picked pictures go to
 * SytevioApplication.getSelectedImgs() (and, cropped, to SelectMediaUtils.getCropPath(crop_type));
 * a video comes back as video_path, video_time and video_uri, a file as FILE-PATH. With to_webo
 * the new business-circle post screen opens with the pick instead.
 */
public class ImageListActivity extends SharedDetailTitleActivity {

	public static final String KEY_SELECT_TYPE = "select_type";
	public static final String KEY_SELECT_SIZE = "select_size";
	public static final String KEY_CROP = "crop";
	public static final String KEY_CROP_TYPE = "crop_type";
	public static final String KEY_TO_WEBO = "to_webo";
	public static final String KEY_WITH_SOURCE = "with_source";
	public static final String KEY_VIDEO_PATH = "video_path";
	public static final String KEY_VIDEO_TIME = "video_time";
	public static final String KEY_VIDEO_URI = "video_uri";
	public static final String KEY_FILE_PATH = "FILE-PATH";
	public static final int MAX_SELECT = 9;
	/**
	 * Edge of the square picture crop writes, in pixels; also the size the picture is first
	 * decoded towards.
	 */
	private static final int CROP_SIZE = 480;

	/**
	 * An EnumData.AttachType value; it chooses the media store table, the title, the column count,
	 * the cell look and the return path in done.
	 */
	private int selectType;
	/**
	 * Always between 1 and MAX_SELECT after onCreate; 1 makes toggle replace the pick instead of
	 * adding to it.
	 */
	private int maxSize;
	private boolean bCrop;
	private int cropType;
	private boolean bToWebo;
	private boolean bWithSource;

	/**
	 * Filled once by loadItems in media store order; the grid's positions index this list.
	 */
	private final List<Item> items = new ArrayList<Item>();
	/**
	 * In tap order, so for a crop the first ticked picture is the one cropped.
	 */
	private final List<Item> selected = new ArrayList<Item>();
	private ItemAdapter adapter;
	private CheckBox cbSource;

	/**
	 * One media store row: uri is the row's content address, duration is in milliseconds for
	 * videos and 0 otherwise, and name is the display name or, failing that, the file name.
	 */
	static class Item {
		String path;
		Uri uri;
		long duration;
		String name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_activity_image_list);
		selectType = intExtra(KEY_SELECT_TYPE, EnumData.AttachType.PICTURE.value());
		// Clamps the asked count, e.g. "20" gives 9, "0" or "-3" gives 1, and a missing or
		// unreadable value gives 9.
		maxSize = Math.max(1, Math.min(MAX_SELECT, intExtra(KEY_SELECT_SIZE, MAX_SELECT)));
		bCrop = SelectAttachEnum.CropEnum.YES.value().equals(getIntent().getStringExtra(KEY_CROP));
		// With no crop_type the crop goes to the user-avatar crop file.
		cropType = intExtra(KEY_CROP_TYPE, SelectAttachEnum.CropTypeEunm.USER_AVATAR.value());
		bToWebo = getIntent().getBooleanExtra(KEY_TO_WEBO, false);
		bWithSource = getIntent().getBooleanExtra(KEY_WITH_SOURCE, false);

		int titleRes = selectType == EnumData.AttachType.VIDEO.value() ? R.string.utils_pick_video
				: selectType == EnumData.AttachType.FILE.value() ? R.string.utils_pick_file : R.string.utils_pick_picture;
		sharedTitleView.initTopBanner(getString(titleRes), getString(R.string.utils_pick_done));

		cbSource = (CheckBox) findViewById(R.id.cb_pick_source);
		cbSource.setVisibility(bWithSource ? View.VISIBLE : View.GONE);

		GridView gvPick = (GridView) findViewById(R.id.gv_pick);
		// Files show as a one-column list with names; pictures and videos as three thumbnails a
		// row.
		gvPick.setNumColumns(selectType == EnumData.AttachType.FILE.value() ? 1 : 3);
		adapter = new ItemAdapter();
		gvPick.setAdapter(adapter);
		gvPick.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(items.get(position));
			}
		});
		// Loads on the calling thread before the empty hint is set, because the hint depends on
		// items being filled.
		loadItems();
		TextView tvEmpty = (TextView) findViewById(R.id.tv_pick_empty);
		tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads the extra as text, since SelectMediaUtils.picker puts numbers as strings; an int extra
	 * under the key is not read here and yields def, as do empty or non-numeric text.
	 */
	private int intExtra(String key, int def) {
		String value = getIntent().getStringExtra(key);
		if (StrUtil.isEmptyOrNull(value)) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * A second tap on an item unticks it; in single-pick modes a new tap swaps the pick; otherwise
	 * it adds until maxSize, e.g. the tenth tap with maxSize 9 only shows the limit toast.
	 */
	private void toggle(Item item) {
		if (selected.contains(item)) {
			selected.remove(item);
		} else if (maxSize == 1 || selectType == EnumData.AttachType.VIDEO.value()
				|| selectType == EnumData.AttachType.FILE.value()) {
			selected.clear();
			selected.add(item);
		} else if (selected.size() < maxSize) {
			selected.add(item);
		} else {
			L.toastShort(getString(R.string.utils_pick_max, maxSize));
		}
		// Redraws every cell so the checkboxes and highlights follow selected.
		adapter.notifyDataSetChanged();
	}

	/** The device's items of the asked kind, newest first. */
	private void loadItems() {
		Uri uri;
		String[] columns;
		String selection = null;
		// In each column list the order is id, path, duration or size, name; the loop reads them
		// by index, so the arrays must keep that order.
		if (selectType == EnumData.AttachType.VIDEO.value()) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			columns = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DISPLAY_NAME };
		} else if (selectType == EnumData.AttachType.FILE.value()) {
			uri = MediaStore.Files.getContentUri("external");
			columns = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DISPLAY_NAME };
			// Keeps only files the media store does not count as image, audio, video or playlist.
			selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
		} else {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME };
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, columns, selection, null,
					MediaStore.MediaColumns.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(1);
				// Rows without a path and folders listed by the files table are skipped.
				if (StrUtil.isEmptyOrNull(path) || new File(path).isDirectory()) {
					continue;
				}
				Item item = new Item();
				item.path = path;
				// The row's content address is the table address plus its id.
				item.uri = Uri.withAppendedPath(uri, String.valueOf(cursor.getLong(0)));
				item.duration = selectType == EnumData.AttachType.VIDEO.value() ? cursor.getLong(2) : 0;
				item.name = cursor.getString(3) != null ? cursor.getString(3) : new File(path).getName();
				items.add(item);
			}
		} catch (Exception e) {
			L.e("读取媒体库失败: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void onClickDo(View v) {
		// Only the right title button finishes the pick; other clicks keep the base screen's
		// handling.
		if (v == sharedTitleView.getButtonStringRight()) {
			done();
			return;
		}
		super.onClickDo(v);
	}

	private void done() {
		// With nothing ticked the screen stays open and shows a hint.
		if (selected.isEmpty()) {
			L.toastShort(R.string.utils_pick_none);
			return;
		}
		// A video pick is always one item; with to_webo the same extras go to the post screen with
		// send_type 2 instead of back as a result.
		if (selectType == EnumData.AttachType.VIDEO.value()) {
			Item item = selected.get(0);
			Intent data = new Intent();
			data.putExtra(KEY_VIDEO_PATH, item.path);
			data.putExtra(KEY_VIDEO_TIME, item.duration);
			data.putExtra(KEY_VIDEO_URI, item.uri);
			if (bToWebo) {
				data.setClass(this, WcAddActivity.class);
				data.putExtra("send_type", 2);
				startActivity(data);
			} else {
				setResult(Activity.RESULT_OK, data);
			}
			finish();
			return;
		}
		// A file pick returns only its path.
		if (selectType == EnumData.AttachType.FILE.value()) {
			Intent data = new Intent();
			data.putExtra(KEY_FILE_PATH, selected.get(0).path);
			setResult(Activity.RESULT_OK, data);
			finish();
			return;
		}
		ArrayList<String> sels = SytevioApplication.getInstance().getSelectedImgs();
		// The shared list is refilled from scratch in tap order; callers such as
		// SelectMediaUtils.onMediaResult read and then clear it.
		sels.clear();
		for (Item item : selected) {
			sels.add(item.path);
			// When the source box is ticked each picked path is also added once to the shared
			// source list, which is never cleared here.
			if (bWithSource && cbSource.isChecked()
					&& !SytevioApplication.getInstance().getSelectedSourceList().contains(item.path)) {
				SytevioApplication.getInstance().getSelectedSourceList().add(item.path);
			}
		}
		// If the crop fails the screen stays open for another try, with the shared list already
		// holding the pick.
		if (bCrop && !crop(selected.get(0).path, SelectMediaUtils.getCropPath(cropType))) {
			L.toastShort(R.string.utils_pick_crop_fail);
			return;
		}
		// Pictures reach the post screen only through the shared list; send_type 1 marks the
		// picture case.
		if (bToWebo) {
			Intent intent = new Intent(this, WcAddActivity.class);
			intent.putExtra("send_type", 1);
			startActivity(intent);
		} else {
			setResult(Activity.RESULT_OK, new Intent());
		}
		finish();
	}

	/** The middle square of the picture, CROP_SIZE wide, as JPEG at out. */
	static boolean crop(String path, String out) {
		Bitmap src = BitmapDecoder.decodeSampledBitmapFromFile(path, CROP_SIZE, CROP_SIZE);
		if (src == null || out == null) {
			return false;
		}
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side,
				side);
		Bitmap scaled = side > CROP_SIZE ? Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true) : square;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Quality 90 JPEG; the result is compress's own success flag.
			return scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (Exception e) {
			L.e("裁剪失败: " + e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					// closed anyway
				}
			}
		}
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since items never change after loading.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused, so every branch below sets the name's visibility and text again to
			// clear what the cell showed before.
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageListActivity.this).inflate(R.layout.util_cell_image_pick, parent,
						false);
			}
			Item item = items.get(position);
			ImageView ivPick = (ImageView) convertView.findViewById(R.id.iv_pick);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_pick_name);
			CheckBox cbPick = (CheckBox) convertView.findViewById(R.id.cb_pick);
			if (selectType == EnumData.AttachType.PICTURE.value()) {
				// Pictures load from their file path as a file address through the image loader.
				getBitmapUtil().displayImage(ImageDownloader.Scheme.FILE.wrap(item.path), ivPick,
						getBitmapUtil().getLocalOptions());
				tvName.setVisibility(View.GONE);
			} else if (selectType == EnumData.AttachType.VIDEO.value()) {
				// Videos load their thumbnail from the content address.
				getBitmapUtil().displayImage(item.uri.toString(), ivPick, getBitmapUtil().getLocalOptions());
				tvName.setVisibility(View.VISIBLE);
				// Shows whole seconds, e.g. 65400 ms as 65".
				tvName.setText(item.duration / 1000 + "\"");
			} else {
				// Files get an icon chosen from the name rather than a thumbnail.
				ivPick.setImageResource(FileMiniUtil.fileRId(item.name));
				tvName.setVisibility(View.VISIBLE);
				tvName.setText(item.name);
			}
			cbPick.setChecked(selected.contains(item));
			convertView.setBackgroundColor(selected.contains(item) ? Color.parseColor("#FFB3D4F5") : Color.TRANSPARENT);
			return convertView;
		}
	}
}
