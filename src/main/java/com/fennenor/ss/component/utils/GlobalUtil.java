package com.fennenor.ss.component.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fennenor.ss.R;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.attach.MediaData;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytevio.utils.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide helpers: switching the current organisation, avatars, local search SQL and media
 * facts.
 */
public class GlobalUtil {

	/**
	 * Makes co the current organisation (null: none). The login user's role follows the
	 * organisation, the screens that show organisation data are flagged for a refresh, and a
	 * LOCAL_CO_CHANGE push tells open screens.
	 */
	public static void changeCoDo(CompanyInfoData co) {
		String coId = co == null ? null : co.getCoId();
		SytevioApplication.setgMCoId(coId);
		LoginUserData user = SytevioApplication.getInstance().getLoginUser();
		if (user != null) {
			user.setRoleId(co == null ? null : co.getRoleId());
			SytevioApplication.getInstance().setLoginUser(user);
		}
		SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
		SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
		SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
		SytevioApplication.addRf(WorkEnum.RefeshKey.DEPARTMENT);
		SytevioApplication.addRf(WorkEnum.RefeshKey.DISCUSS);
		SytevioApplication.addRf(WorkEnum.RefeshKey.WEBO);

		PushData pushData = new PushData();
		pushData.setMsgType(EnumData.PushType.LOCAL_CO_CHANGE.order());
		Intent newIntent = new Intent();
		newIntent.setAction(GlobalConstants.PUSH_NOTIFICATION_SERVICE_NAME);
		newIntent.putExtra("pushdata", pushData);
		SytevioApplication.ctx.sendBroadcast(newIntent);
	}

	/**
	 * The organisations the user has joined (status "1" or "3"); applications still pending
	 * ("2") are left out.
	 */
	public static List<CompanyInfoData> getJoinCoInfos() {
		List<CompanyInfoData> joined = new ArrayList<CompanyInfoData>();
		List<CompanyInfoData> cos = SytevioApplication.getInstance().getCos();
		if (StrUtil.listNotNull(cos)) {
			for (CompanyInfoData co : cos) {
				if ("1".equals(co.getStatus()) || "3".equals(co.getStatus())) {
					joined.add(co);
				}
			}
		}
		return joined;
	}

	/** The default avatar of a person. */
	public static int getPeopleRes(Context ctx) {
		return R.drawable.people;
	}

	/** The app's own icon, shown on the entry screen. */
	public static int getIconRes(Context ctx) {
		return R.drawable.icon;
	}

	/**
	 * Round avatar from a URL or local path; the default person image when there is none.
	 */
	public static void loadAvatar(Context ctx, String avatar, ImageView iv) {
		if (iv == null) {
			return;
		}
		if (StrUtil.isEmptyOrNull(avatar)) {
			iv.setImageResource(getPeopleRes(ctx));
			return;
		}
		SytevioApplication.getInstance().getBitmapUtil().loadRound(iv, toImageUri(avatar),
				EnumData.ImageThumbTypeEnums.THUMB_SMALL.value());
	}

	/**
	 * As {@link #loadAvatar} for the avatar cached in preferences before login (LoginActivity),
	 * which is loaded as it is, without a thumbnail size.
	 */
	public static void loadAvatarNoDb(Context ctx, String avatar, ImageView iv) {
		if (iv == null) {
			return;
		}
		if (StrUtil.isEmptyOrNull(avatar)) {
			iv.setImageResource(getPeopleRes(ctx));
			return;
		}
		SytevioApplication.getInstance().getBitmapUtil().loadRound(iv, toImageUri(avatar), null);
	}

	private static String toImageUri(String path) {
		if (path.startsWith("/")) {
			return ImageDownloader.Scheme.FILE.wrap(path);
		}
		return path;
	}

	/**
	 * Where-clause for the local search of the given kind (WorkEnum.SearchEnum S_CONTACT,
	 * S_MEMBER or S_TALKLIST) over the typed text. The text is quoted as an SQL literal.
	 */
	public static String getSerKey(int type, String key) {
		return getSerKey(type, key, null);
	}

	/**
	 * As {@link #getSerKey(int, String)}; for contacts a non-empty coId limits the hits to that
	 * organisation.
	 */
	public static String getSerKey(int type, String key, String coId) {
		String like = likeValue(key);
		if (type == WorkEnum.SearchEnum.S_TALKLIST.value()) {
			return "(title like " + like + " or content like " + like + ")";
		} else if (type == WorkEnum.SearchEnum.S_MEMBER.value()) {
			return "(mName like " + like + " or mobile like " + like + " or mNo like " + like + ")";
		}
		String where = "status = 1 and (mName like " + like + " or mobile like " + like + " or mNo like " + like
				+ ")";
		if (StrUtil.notEmptyOrNull(coId)) {
			where += " and coId = " + sqlValue(coId);
		}
		return where;
	}

	/** Order of contacts in lists: admins first, then by name. */
	public static String getContactOrder() {
		return "role_id+0 DESC, mName COLLATE NOCASE ASC";
	}

	/** Order of the members of one department: by name. */
	public static String getDepContactOrder() {
		return "mName COLLATE NOCASE ASC";
	}

	private static String sqlValue(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	private static String likeValue(String value) {
		String v = value == null ? "" : value.replace("'", "''");
		return "'%" + v + "%'";
	}

	/**
	 * First index at which the two texts differ, or -1 when they are equal. When one is a prefix
	 * of the other, the index is the shorter one's length.
	 */
	public static int getNotEqualIndex(String first, String second) {
		if (first == null || second == null) {
			return -1;
		}
		int len = Math.min(first.length(), second.length());
		for (int i = 0; i < len; i++) {
			if (first.charAt(i) != second.charAt(i)) {
				return i;
			}
		}
		if (first.length() != second.length()) {
			return len;
		}
		return -1;
	}

	/** The app's database directory (copied out by SettingAboutActivity). */
	public static String getDbFile(Context ctx) {
		return ctx.getDatabasePath("sytevio").getParent();
	}

	/**
	 * Content Uri of the video at path in the media store, or a file Uri when the store does not
	 * know it. A non-local path (a URL) is parsed as it is.
	 */
	public static Uri getVideoUriByPath(Context ctx, String path) {
		if (StrUtil.isEmptyOrNull(path)) {
			return null;
		}
		if (!path.startsWith("/")) {
			return Uri.parse(path);
		}
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + " = ?",
					new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Uri.fromFile(new File(path));
	}

	/**
	 * Path, name, size, duration (ms, and seconds as play time) and Uri of the video at path.
	 */
	public static MediaData getVideoInfoByPath(Context ctx, String path) {
		if (StrUtil.isEmptyOrNull(path)) {
			return null;
		}
		File file = new File(path);
		MediaData data = new MediaData(path);
		data.setName(file.getName());
		data.setSize(file.length());
		data.setFileIType(EnumData.AttachType.VIDEO.value());
		data.setContentType(EnumData.AttachType.VIDEO.value());
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (StrUtil.notEmptyOrNull(duration)) {
				long ms = Long.parseLong(duration);
				data.setDuration(ms);
				data.setPlayTime((int) (ms / 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		data.setFileUri(getVideoUriByPath(ctx, path));
		return data;
	}

	/**
	 * Width divided by height of the video's frames (rotation applied); 1 when unknown.
	 */
	public static float getVideoScale(Context ctx, String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			if (StrUtil.notEmptyOrNull(w) && StrUtil.notEmptyOrNull(h)) {
				float width = Float.parseFloat(w);
				float height = Float.parseFloat(h);
				if (StrUtil.notEmptyOrNull(r) && (r.equals("90") || r.equals("270"))) {
					float tmp = width;
					width = height;
					height = tmp;
				}
				if (width > 0 && height > 0) {
					return width / height;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1f;
	}

	/** True for attachments shown as media (pictures and videos), false for documents. */
	public static boolean isShowPic(AttachmentData data) {
		if (data == null) {
			return false;
		}
		return data.getType() == EnumData.AttachType.PICTURE.value()
				|| data.getType() == EnumData.AttachType.VIDEO.value();
	}

	/**
	 * Asks before sending a file shared in from outside; both buttons go to listener.
	 */
	public static void sendFileConfirm(Context ctx, DialogInterface.OnClickListener listener) {
		DialogUtil.initCommonDialog(ctx, listener, "确定要发送该文件吗?").show();
	}

	/**
	 * Takes (mute true) or gives back (false) the audio focus, so other players pause while a
	 * voice note is recorded. Returns true when the request was granted.
	 */
	public static boolean muteAudioFocus(Context ctx, boolean mute) {
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		if (am == null) {
			return false;
		}
		int result;
		if (mute) {
			result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			result = am.abandonAudioFocus(null);
		}
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
}
