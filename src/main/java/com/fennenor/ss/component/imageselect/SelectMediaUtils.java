/*
 * Starts the pickers with the extras they read and folds their results into a PictureGridView and
 * the upload and attachment data. Picture results travel through
 * SytevioApplication.getSelectedImgs, which onMediaResult drains after ImageListActivity fills it,
 * while video, file and place results come back as intent extras. The grid's added paths then feed
 * saveSendFile, which queues uploads, and picpathToAttach, which builds attachments, both sorting
 * paths into video or picture by extension. getImgRealUrl maps a stored path to the address it
 * loads from.
 */
package com.fennenor.ss.component.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fennenor.ss.component.imageselect.assist.SelectAttachEnum;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.locate.LocationActivity;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.picture.PictureGridView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.attach.MediaData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.modules.work.discuss.DiscussMeetActivity;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.datastorage.file.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the pickers (ImageListActivity for pictures, videos and files, LocationActivity for a
 * place) and takes their results. Request codes: 311 pictures (paths in
 * SytevioApplication.getSelectedImgs(); a cropped picture in getCropPath(cropType)), 201 a video
 * (extras video_path, video_time, video_uri), 313 a file (extra FILE-PATH), 119 a place (extra
 * key_loc_data).
 */
public class SelectMediaUtils {

	public static final int REQ_PICTURE = 311;
	public static final int REQ_VIDEO = 201;
	public static final int REQ_FILE = 313;
	public static final int REQ_LOCATION = 119;

	/**
	 * Type and count go in as text, because ImageListActivity reads them with getStringExtra; an
	 * int extra would be ignored and the defaults used.
	 */
	private static Intent picker(Activity ctx, int type, int size) {
		Intent intent = new Intent(ctx, ImageListActivity.class);
		intent.putExtra(ImageListActivity.KEY_SELECT_TYPE, String.valueOf(type));
		intent.putExtra(ImageListActivity.KEY_SELECT_SIZE, String.valueOf(size));
		return intent;
	}

	/** Up to count pictures (311). */
	public static void addPic(Activity ctx, int count) {
		ctx.startActivityForResult(picker(ctx, EnumData.AttachType.PICTURE.value(), count), REQ_PICTURE);
	}

	/** One picture cropped square into getCropPath(cropType) (311). */
	public static void addPicWithCrop(Activity ctx, int cropType) {
		// Count 1, so the picture cropped is the only one picked.
		Intent intent = picker(ctx, EnumData.AttachType.PICTURE.value(), 1);
		intent.putExtra(ImageListActivity.KEY_CROP, SelectAttachEnum.CropEnum.YES.value());
		intent.putExtra(ImageListActivity.KEY_CROP_TYPE, String.valueOf(cropType));
		ctx.startActivityForResult(intent, REQ_PICTURE);
	}

	/** Pictures to send as files; the user may ask for them uncompressed (311). */
	public static void addPicWithSource(Activity ctx) {
		Intent intent = picker(ctx, EnumData.AttachType.PICTURE.value(), ImageListActivity.MAX_SELECT);
		// Makes the picker show the source box; ticked picks also land in the shared source list.
		intent.putExtra(ImageListActivity.KEY_WITH_SOURCE, true);
		ctx.startActivityForResult(intent, REQ_PICTURE);
	}

	/** One video for the grid (201). */
	public static void addVideo(Activity ctx, PictureGridView grid) {
		addVideo(ctx, 1);
	}

	/** One video (201). */
	public static void addVideo(Activity ctx, int count) {
		// The picker is always asked for one video, whatever count is.
		ctx.startActivityForResult(picker(ctx, EnumData.AttachType.VIDEO.value(), 1), REQ_VIDEO);
	}

	/** One file of the device (313). */
	public static void addLocalFile(Activity ctx) {
		ctx.startActivityForResult(picker(ctx, EnumData.AttachType.FILE.value(), 1), REQ_FILE);
	}

	/** A place (119). */
	public static void addLoc(Activity ctx) {
		ctx.startActivityForResult(new Intent(ctx, LocationActivity.class), REQ_LOCATION);
	}

	/** Opens the screen that arranges a new meet, in no group chat yet. */
	public static void addDiscussMeet(Activity ctx) {
		Intent intent = new Intent(ctx, DiscussMeetActivity.class);
		intent.putExtra(DiscussMeetActivity.KEY_IS_DEFAULT_DISCUSS_CANCELABLE, true);
		ctx.startActivity(intent);
	}

	/** Pictures for a new business-circle post: the post screen opens with them. */
	public static void addPicToWebo(Activity ctx) {
		Intent intent = picker(ctx, EnumData.AttachType.PICTURE.value(), ImageListActivity.MAX_SELECT);
		intent.putExtra(ImageListActivity.KEY_TO_WEBO, true);
		// Started without a result: the picker opens the post screen itself.
		ctx.startActivity(intent);
	}

	/** A video for a new business-circle post: the post screen opens with it. */
	public static void addVideoToWebo(Activity ctx) {
		Intent intent = picker(ctx, EnumData.AttachType.VIDEO.value(), 1);
		intent.putExtra(ImageListActivity.KEY_TO_WEBO, true);
		ctx.startActivity(intent);
	}

	/** The file a picture cropped for this use is written to. */
	public static String getCropPath(int cropType) {
		// E.g. cropType 2 gives crop_2.jpg in the app's data folder; each crop type overwrites its
		// own file.
		return PathUtil.getDataPath() + File.separator + "crop_" + cropType + ".jpg";
	}

	/**
	 * The address a picture is loaded from: a local path as a file address, a server path with the
	 * server's address; null for an empty one (also "null&th=..." from a missing logo).
	 */
	public static String getImgRealUrl(String url) {
		// Any value starting with "null" is treated as missing.
		if (StrUtil.isEmptyOrNull(url) || url.startsWith("null")) {
			return null;
		}
		if (url.startsWith("/")) {
			return ImageDownloader.Scheme.FILE.wrap(url);
		}
		return UserService.getDownloadUrl(url);
	}

	/** Adds the picked video (201 result) to the grid. */
	public static void addVideoResult(Activity ctx, Intent data, PictureGridView grid) {
		if (data == null || data.getExtras() == null || grid == null) {
			return;
		}
		String path = data.getExtras().getString(ImageListActivity.KEY_VIDEO_PATH);
		if (StrUtil.isEmptyOrNull(path)) {
			return;
		}
		// A path already in the grid is not added twice, but the grid is refreshed either way.
		if (!grid.getAddedPaths().contains(path)) {
			grid.getAddedPaths().add(path);
		}
		grid.refresh();
	}

	/** Puts picked pictures (311) or a picked video (201) into the grid. */
	public static void onMediaResult(Activity ctx, PictureGridView grid, int requestCode, int resultCode,
			Intent data) {
		// Cancelled picks and other request codes leave the grid untouched.
		if (resultCode != Activity.RESULT_OK || grid == null) {
			return;
		}
		if (requestCode == REQ_PICTURE) {
			ArrayList<String> sels = SytevioApplication.getInstance().getSelectedImgs();
			// Empty and already present paths are skipped, so picking the same picture twice shows
			// it once.
			for (String path : sels) {
				if (StrUtil.notEmptyOrNull(path) && !grid.getAddedPaths().contains(path)) {
					grid.getAddedPaths().add(path);
				}
			}
			// Cleared after reading so the next pick does not bring these paths again.
			sels.clear();
			grid.refresh();
		} else if (requestCode == REQ_VIDEO) {
			addVideoResult(ctx, data, grid);
		}
	}

	/** True for a video file name. */
	static boolean isVideo(String path) {
		// Matches the extension only, ignoring case, e.g. "CLIP.MP4" is a video.
		String p = path.toLowerCase(Locale.US);
		return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov") || p.endsWith(".avi")
				|| p.endsWith(".mkv");
	}

	/**
	 * Every path that is not a known video extension, documents included, counts as a picture.
	 */
	private static int typeOf(String path) {
		return isVideo(path) ? EnumData.AttachType.VIDEO.value() : EnumData.AttachType.PICTURE.value();
	}

	/** Queues the grid's files for upload with the queued request top. */
	public static void saveSendFile(WaitSendData top, PictureGridView grid, Activity ctx) {
		if (top == null || grid == null) {
			return;
		}
		for (String path : grid.getAddedPaths()) {
			if (StrUtil.isEmptyOrNull(path)) {
				continue;
			}
			// One upload row per path, tied to the queued request through its group id and its
			// save id as business id.
			WaitUpFileData file = new WaitUpFileData(top.getgId(), path, typeOf(path));
			file.setBusiness_id(top.getSaveId());
			SytevioApplication.getInstance().getDbUtil().save(file, false);
		}
	}

	/** The grid's files as attachments (local ones with their local path). */
	public static ArrayList<AttachmentData> picpathToAttach(PictureGridView grid, Activity ctx) {
		ArrayList<AttachmentData> list = new ArrayList<AttachmentData>();
		if (grid == null) {
			return list;
		}
		List<String> paths = grid.getAddedPaths();
		for (String path : paths) {
			if (StrUtil.isEmptyOrNull(path)) {
				continue;
			}
			int type = typeOf(path);
			AttachmentData data = new AttachmentData(path, type);
			// Paths on the device become local attachments with their file name, and videos get
			// their play time when it can be read; any other path is kept as a server address.
			if (PathUtil.isPathInDisk(path)) {
				data.setLoaclUrl(path);
				data.setName(new File(path).getName());
				if (type == EnumData.AttachType.VIDEO.value()) {
					MediaData media = GlobalUtil.getVideoInfoByPath(ctx, path);
					if (media != null) {
						data.setPlayTime(media.getPlayTime());
					}
				}
			} else {
				data.setUrl(path);
			}
			list.add(data);
		}
		return list;
	}

	static Uri fileUri(String path) {
		return Uri.fromFile(new File(path));
	}
}
