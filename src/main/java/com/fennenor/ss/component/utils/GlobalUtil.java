/*
 * Static helpers shared across screens, most of which read or update the shared SytevioApplication
 * state: the current organisation id, the login user, refresh keys, the database and the ids now
 * being sent. The SQL helpers build where-clauses and queries as plain strings and nest in one
 * another: getContactQuery wraps getContactWhere, which appends selFilter's fragment. Every text
 * value goes through sqlValue or likeValue, which double single quotes. The media helpers always
 * close the cursor and release the retriever they open. The view helpers fill views found by id in
 * the given activity and hook taps up to other screens.
 */
package com.fennenor.ss.component.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.view.TitleView;
import com.fennenor.ss.component.view.picture.PictureGridView;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.PartInParam;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.contact.PartInContactActivity;
import com.sytevio.utils.view.CommonImageView;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;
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
		// A null co clears the current organisation id, and the same null is also written as the
		// user's role.
		String coId = co == null ? null : co.getCoId();
		SytevioApplication.setgMCoId(coId);
		LoginUserData user = SytevioApplication.getInstance().getLoginUser();
		if (user != null) {
			user.setRoleId(co == null ? null : co.getRoleId());
			// The changed user is passed back through setLoginUser after its role has been set.
			SytevioApplication.getInstance().setLoginUser(user);
		}
		SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
		SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
		SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
		SytevioApplication.addRf(WorkEnum.RefeshKey.DEPARTMENT);
		SytevioApplication.addRf(WorkEnum.RefeshKey.DISCUSS);
		SytevioApplication.addRf(WorkEnum.RefeshKey.WEBO);

		// The broadcast carries only the LOCAL_CO_CHANGE type, not the organisation. Because
		// setgMCoId ran first, a receiver that reads the current organisation already sees the new
		// one.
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
		// A null or empty list gives an empty result, never null.
		if (StrUtil.listNotNull(cos)) {
			for (CompanyInfoData co : cos) {
				// The constant comes first in the comparison, so a null status does not throw; it
				// just counts as not joined.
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
		// Ordinary avatars are requested at the THUMB_SMALL size.
		loadAvatar(ctx, avatar, iv, EnumData.ImageThumbTypeEnums.THUMB_SMALL.value());
	}

	/**
	 * As {@link #loadAvatar} for the avatar cached in preferences before login (LoginActivity),
	 * which is loaded as it is, without a thumbnail size.
	 */
	public static void loadAvatarNoDb(Context ctx, String avatar, ImageView iv) {
		loadAvatar(ctx, avatar, iv, null);
	}

	/** Round avatar at thumbType (null: as it is); the default person image when there is none. */
	private static void loadAvatar(Context ctx, String avatar, ImageView iv, Integer thumbType) {
		// A missing image view is ignored, so callers may pass the result of a lookup that found
		// nothing.
		if (iv == null) {
			return;
		}
		// An empty avatar shows the default drawable directly and never goes to the image loader.
		if (StrUtil.isEmptyOrNull(avatar)) {
			iv.setImageResource(getPeopleRes(ctx));
			return;
		}
		// The URI and thumbType go to loadRound unchanged; thumbType is null only on the
		// loadAvatarNoDb path.
		SytevioApplication.getInstance().getBitmapUtil().loadRound(iv, toImageUri(avatar), thumbType);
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
		// The quoted pattern is built once and reused for every column. For example, key O'Neil
		// becomes '%O''Neil%', and a null key becomes '%%'.
		String like = likeValue(key);
		// Only the talk list and member types have their own clause. Every other type, S_CONTACT
		// or unknown, falls through to the contact clause, and coId is used only there.
		if (type == WorkEnum.SearchEnum.S_TALKLIST.value()) {
			return "(title like " + like + " or content like " + like + ")";
		} else if (type == WorkEnum.SearchEnum.S_MEMBER.value()) {
			return "(mName like " + like + " or mobile like " + like + " or mNo like " + like + ")";
		}
		// Contacts must also have status = 1, so contacts with any other status never match a
		// search.
		String where = "status = 1 and (mName like " + like + " or mobile like " + like + " or mNo like " + like
				+ ")";
		if (StrUtil.notEmptyOrNull(coId)) {
			where += " and coId = " + sqlValue(coId);
		}
		return where;
	}

	/** Order of contacts in lists: admins first, then by name. */
	public static String getContactOrder() {
		// Adding 0 makes SQLite compare role ids as numbers, so "10" ranks above "9" in the
		// descending order. NOCASE ignores ASCII letter case in names.
		return "role_id+0 DESC, mName COLLATE NOCASE ASC";
	}

	/** Order of the members of one department: by name. */
	public static String getDepContactOrder() {
		return "mName COLLATE NOCASE ASC";
	}

	/**
	 * Wraps the text in single quotes after doubling any inside it: it's becomes 'it''s', and null
	 * becomes the empty literal ''.
	 */
	private static String sqlValue(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	/**
	 * Quotes the text like sqlValue and puts % on both sides so it may occur anywhere in the
	 * column. A % or _ in the text itself is not escaped and keeps its wildcard meaning.
	 */
	private static String likeValue(String value) {
		String v = value == null ? "" : value.replace("'", "''");
		return "'%" + v + "%'";
	}

	/**
	 * First index at which the two texts differ, or -1 when they are equal. When one is a prefix
	 * of the other, the index is the shorter one's length.
	 */
	public static int getNotEqualIndex(String first, String second) {
		// A null on either side gives -1, the same answer as for equal texts.
		if (first == null || second == null) {
			return -1;
		}
		// Worked cases: "abc" and "abd" give 2, "ab" and "abc" give 2 from the length check, and
		// "abc" and "abc" give -1.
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
		// getDatabasePath gives the file of the database named "sytevio"; getParent turns that
		// into the directory holding it.
		return ctx.getDatabasePath("sytevio").getParent();
	}

	/**
	 * Content Uri of the video at path in the media store, or a file Uri when the store does not
	 * know it. A non-local path (a URL) is parsed as it is.
	 */
	public static Uri getVideoUriByPath(Context ctx, String path) {
		// An empty path gives null, not a Uri.
		if (StrUtil.isEmptyOrNull(path)) {
			return null;
		}
		// A path that does not start with "/" is not looked up in the media store.
		if (!path.startsWith("/")) {
			return Uri.parse(path);
		}
		Cursor cursor = null;
		try {
			// Only the _ID column is read, and the path must equal the stored DATA value exactly.
			cursor = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + " = ?",
					new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				// For example, row id 42 gives the external video content Uri with "/42" appended.
				return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every way out, including the early return of the content
			// Uri.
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
		// An empty path gives null instead of a half-filled MediaData.
		if (StrUtil.isEmptyOrNull(path)) {
			return null;
		}
		File file = new File(path);
		MediaData data = new MediaData(path);
		data.setName(file.getName());
		// File.length gives 0 for a file that does not exist, so a missing file still yields a
		// record, with size 0.
		data.setSize(file.length());
		// Both the file type and the content type get the VIDEO value.
		data.setFileIType(EnumData.AttachType.VIDEO.value());
		data.setContentType(EnumData.AttachType.VIDEO.value());
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// When the file can't be read, this throws; duration and play time stay unset, but the
			// other fields are still returned.
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (StrUtil.notEmptyOrNull(duration)) {
				long ms = Long.parseLong(duration);
				data.setDuration(ms);
				// The seconds are truncated: "65432" ms gives a duration of 65432 and a play time
				// of 65.
				data.setPlayTime((int) (ms / 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Release has its own try, so a failure here can't discard the data already
				// gathered.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The Uri is looked up after the retriever is released; a local path gets a media store
		// Uri or a file Uri.
		data.setFileUri(getVideoUriByPath(ctx, path));
		return data;
	}

	/**
	 * Width divided by height of the video's frames (rotation applied); 1 when unknown.
	 */
	public static float getVideoScale(Context ctx, String path) {
		// A null or unreadable path makes setDataSource fail; the catch below turns that into the
		// default of 1.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			if (StrUtil.notEmptyOrNull(w) && StrUtil.notEmptyOrNull(h)) {
				float width = Float.parseFloat(w);
				float height = Float.parseFloat(h);
				// Frames stored rotated a quarter turn swap their sides. For example, 1920x1080
				// with rotation 90 becomes 1080 by 1920, giving 0.5625.
				if (StrUtil.notEmptyOrNull(r) && (r.equals("90") || r.equals("270"))) {
					float tmp = width;
					width = height;
					height = tmp;
				}
				// A zero or negative side falls through to 1, so the division never sees a zero
				// height.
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
		// Without an audio service the answer is false, as if the request was refused.
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		if (am == null) {
			return false;
		}
		int result;
		if (mute) {
			// No listener is given, so this code is not told when another app takes the focus
			// back; GAIN_TRANSIENT asks for the focus only for a short time.
			result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			// abandonAudioFocus also reports GRANTED on success, so true here means the focus was
			// given back.
			result = am.abandonAudioFocus(null);
		}
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
	// ------------------------------------------------------------ lists

	/**
	 * A list load has finished: the pull and the load-more footer of pl stop. bHidePb (when not
	 * null) also hides the title's progress bar of the screen ctx.
	 */
	public static void loadComplete(PullToRefreshListView pl, Context ctx, Boolean bHidePb) {
		loadComplete(pl, ctx, bHidePb, null);
	}

	/** As the three-argument form; bLoadMore (when not null) turns loading further pages on or off. */
	public static void loadComplete(PullToRefreshListView pl, Context ctx, Boolean bHidePb, Boolean bLoadMore) {
		if (pl != null) {
			// Both the pull refresh and the load-more footer are stopped, whichever of them was
			// running.
			pl.onRefreshComplete();
			pl.onLoadMoreComplete();
			// A null bLoadMore leaves the list's load-more setting as it was.
			if (bLoadMore != null) {
				pl.setmListLoadMore(bLoadMore.booleanValue());
			}
		}
		// The progress bar is only ever hidden here, never shown, and only when ctx is a
		// SharedTitleActivity.
		if (bHidePb != null && bHidePb.booleanValue() && ctx instanceof SharedTitleActivity) {
			TitleView title = ((SharedTitleActivity) ctx).sharedTitleView;
			if (title != null && title.getPbTitle() != null) {
				title.getPbTitle().setVisibility(View.GONE);
			}
		}
	}

	// ------------------------------------------------------------ contact queries

	/** Where-clause parts for the picker's hidden people and, with nshowSelf, oneself. */
	private static String selFilter(ContactIntentData intentData, String midColumn) {
		StringBuilder where = new StringBuilder();
		// Without intent data no filter is added, so the caller's clause is used unchanged.
		if (intentData == null) {
			return "";
		}
		// The hidden ids are copied into a new list, so adding one's own mid never changes the
		// intent's list.
		List<String> hidden = new ArrayList<String>();
		if (intentData.getHiddenMids() != null) {
			hidden.addAll(intentData.getHiddenMids());
		}
		LoginUserData user = SytevioApplication.getInstance().getLoginUser();
		if (intentData.isNshowSelf() && user != null && user.getMid() != null) {
			hidden.add(user.getMid());
		}
		// The fragment starts with " and " so it can follow an existing condition. For example,
		// hidden 7 and 9 on column mid give " and mid not in ('7','9')"; with nothing hidden it is
		// "".
		if (!hidden.isEmpty()) {
			where.append(" and ").append(midColumn).append(" not in (");
			for (int i = 0; i < hidden.size(); i++) {
				where.append(i == 0 ? "" : ",").append(sqlValue(hidden.get(i)));
			}
			where.append(")");
		}
		return where.toString();
	}

	/**
	 * Where-clause for the contacts of organisation coId, with the extra condition (starting with
	 * " and ...") and the picker's filters.
	 */
	public static String getContactWhere(ContactIntentData intentData, String coId, String extraWhere) {
		// extraWhere is trimmed and given one leading space, so it must bring its own connector
		// such as "and". For example, coId 5, " and status = 1 " and hidden 7 give "coId = '5' and
		// status = 1 and mid not in ('7')".
		return "coId = " + sqlValue(coId) + (extraWhere == null ? "" : " " + extraWhere.trim())
				+ selFilter(intentData, "mid");
	}

	/**
	 * Query (columns mid, pinyin, abbName; by pinyin) of the contacts of organisation coId, with
	 * the extra condition and the picker's filters.
	 */
	public static String getContactQuery(ContactIntentData intentData, String coId, String extraWhere) {
		// Selects the same three column names that getMemQuery produces through its aliases, so
		// rows from either query have the same shape.
		return "SELECT mid, pinyin, abbName FROM enterprise_contact WHERE "
				+ getContactWhere(intentData, coId, extraWhere) + " ORDER BY pinyin COLLATE NOCASE ASC";
	}

	/** Query (columns mid, pinyin, abbName) of one's friends, for the picker's filters. */
	public static String getMemQuery(ContactIntentData intentData) {
		// "1 = 1" gives selFilter's " and ..." fragment something to attach to when it is the only
		// condition.
		return "SELECT friend_member_id AS mid, pinyin, mName AS abbName FROM member_data WHERE 1 = 1"
				+ selFilter(intentData, "friend_member_id") + " ORDER BY pinyin COLLATE NOCASE ASC";
	}

	// ------------------------------------------------------------ participants

	/** A small round avatar for a participant row; a tap opens the person. */
	public static CommonImageView getPartInImage(final Activity act, final String mid) {
		// The avatar is a 36dp square with a 6dp gap to its right, and it keeps the mid as its
		// tag.
		CommonImageView iv = new CommonImageView(act);
		int size = XUtil.dip2px(36);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = XUtil.dip2px(6);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setTag(mid);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XUtil.viewClickDo(act, mid, null);
			}
		});
		return iv;
	}

	/**
	 * Fills the participant row of the screen (R.id.tv_part_in_tile, tv_part_in_count, ll_part_in,
	 * ll_partall): the title, the count and up to five avatars; with canAdd a "+" lets the user
	 * pick more people (request code 3; partInAddClick gets the present mids first). With entity
	 * data (a group) a tap on the row opens its member list (PartInContactActivity).
	 */
	public static void setPartInView(final PartInParam param) {
		if (param == null || param.getCtx() == null) {
			return;
		}
		final SharedDetailTitleActivity ctx = param.getCtx();
		TextView tvTitle = (TextView) ctx.findViewById(R.id.tv_part_in_tile);
		TextView tvCount = (TextView) ctx.findViewById(R.id.tv_part_in_count);
		LinearLayout llPartIn = (LinearLayout) ctx.findViewById(R.id.ll_part_in);
		// Without ll_part_in nothing is filled, and the title and count are left as they were.
		if (llPartIn == null) {
			return;
		}
		// A null list counts as empty, so the count reads zero and no avatars are added.
		final List<String> mids = param.getMids() == null ? new ArrayList<String>() : param.getMids();
		if (tvTitle != null && param.getTitle() != null) {
			tvTitle.setText(param.getTitle());
		}
		if (tvCount != null) {
			tvCount.setVisibility(View.VISIBLE);
			// The count includes empty mids even though they are skipped below. For example, "1",
			// "" and "2" give a count of 3 with two avatars.
			tvCount.setText(mids.size() + "人");
		}
		// Old avatars are removed first, so calling this again replaces the row instead of adding
		// to it.
		llPartIn.removeAllViews();
		int shown = 0;
		for (String mid : mids) {
			// Only avatars actually added count toward the limit of five, so skipped empty mids do
			// not use up a place.
			if (shown >= 5) {
				break;
			}
			if (StrUtil.isEmptyOrNull(mid)) {
				continue;
			}
			CommonImageView iv = getPartInImage(ctx, mid);
			// The contact is looked up in param's organisation first, then anywhere, so a person
			// outside that organisation still gets a logo.
			EnterpriseContact contact = ContactUtil.getContactByMid(mid, param.getCoId());
			if (contact == null) {
				contact = ContactUtil.getContactByMid(mid);
			}
			// A contact that can't be found, or has no logo, gets the default person image.
			loadAvatar(ctx, contact == null ? null : contact.getmLogo(), iv);
			llPartIn.addView(iv);
			shown++;
		}
		View llPartAll = ctx.findViewById(R.id.ll_partall);
		// The listener is set only when there is entity data. Without it, a listener set by an
		// earlier call stays on the view.
		if (llPartAll != null && param.getEntityData() != null) {
			llPartAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ctx.startToActivity(PartInContactActivity.class, param.getEntityData());
				}
			});
		}
		// The "+" is added after the avatars, so it is always last in the row.
		if (param.isCanAdd()) {
			ImageView ivAdd = new ImageView(ctx);
			int size = XUtil.dip2px(36);
			ivAdd.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			ivAdd.setImageResource(R.drawable.part_in_add);
			ivAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The callback gets the mids captured when the row was built, and it runs
					// before the picker opens.
					if (param.getAddInterface() != null) {
						param.getAddInterface().partInAddClick(BaseUtils.getParamMidFromStr(mids));
					}
					ContactIntentData intentData = new ContactIntentData();
					// An empty atTitle falls back to the row title.
					intentData.setAtTitle(StrUtil.notEmptyOrNull(param.getAtTitle()) ? param.getAtTitle() : param.getTitle());
					if (param.isOnlyCo()) {
						intentData.setSelCoId(param.getCoId());
					}
					// The people already present are hidden in the picker; a copy is passed so the
					// picker can't change mids.
					intentData.setHiddenMids(new ArrayList<String>(mids));
					ContactUtil.chooseOthers(ctx, intentData, 3);
				}
			});
			llPartIn.addView(ivAdd);
		}
	}

	// ------------------------------------------------------------ files

	/**
	 * Puts the saved attachments (files: their JSON list) into the picture grid; they are
	 * remembered as uploaded, so a resend does not upload them again.
	 */
	public static void setFileView(String files, PictureGridView grid) {
		// A null grid or empty JSON leaves the grid as it is.
		if (grid == null || StrUtil.isEmptyOrNull(files)) {
			return;
		}
		// If the JSON can't be turned into a list, nothing is added and the grid is not refreshed.
		List<AttachmentData> atts = BaseData.fromList(AttachmentData.class, files);
		if (atts == null) {
			return;
		}
		for (AttachmentData att : atts) {
			// An attachment without a url is skipped entirely, neither linked nor shown.
			if (StrUtil.isEmptyOrNull(att.getUrl())) {
				continue;
			}
			if (StrUtil.notEmptyOrNull(att.getId())) {
				// Only attachments with a server id are linked; the null path makes saveAttachData
				// use the attachment's own local path.
				LnUtil.saveAttachData(att, null);
			}
			// The same url is never added twice, so loading saved files again does not duplicate
			// them.
			if (!grid.getAddedPaths().contains(att.getUrl())) {
				grid.getAddedPaths().add(att.getUrl());
			}
		}
		// The grid is refreshed once, after all the paths have been added.
		grid.refresh();
	}

	/** Opens the terms of use. */
	public static void clickToLaw(Activity act) {
		Intent intent = new Intent(act, WebViewActivity.class);
		// The page title and address both come from string resources.
		intent.putExtra("WebViewData", new WebViewData(act.getString(R.string.utils_law_title),
				act.getString(R.string.utils_law_url)));
		act.startActivity(intent);
	}

	/**
	 * The app (re)starts its sender: outbox entries left "sending" by an earlier run can no longer
	 * finish, so they are marked failed and can be sent again.
	 */
	public static void resetSendingStatus() {
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		// Without a database nothing is reset.
		if (dbUtil == null) {
			return;
		}
		// Ids still being sent by this process are left out so they aren't marked failed mid-send.
		// For example, ids 4 and 7 give "sendStatus = <SENDING> and gId not in (4,7)".
		List<Integer> sending = SytevioApplication.getInstance().getgSendingIds();
		StringBuilder where = new StringBuilder("sendStatus = " + EnumData.MsgSendStatusEnum.SENDING.value());
		if (StrUtil.listNotNull(sending)) {
			where.append(" and gId not in (");
			for (int i = 0; i < sending.size(); i++) {
				where.append(i == 0 ? "" : ",").append(sending.get(i));
			}
			where.append(")");
		}
		// Outbox rows matching the clause above are set to the ERROR status.
		dbUtil.updateWhere(WaitSendData.class, "sendStatus = " + EnumData.MsgSendStatusEnum.ERROR.value(),
				where.toString());
		// Chat messages use the column send_status and get no in-flight exclusion: every one still
		// marked SENDING becomes ERROR.
		dbUtil.updateWhere(MsgData.class, "send_status = " + EnumData.MsgSendStatusEnum.ERROR.value(),
				"send_status = " + EnumData.MsgSendStatusEnum.SENDING.value());
	}
}
