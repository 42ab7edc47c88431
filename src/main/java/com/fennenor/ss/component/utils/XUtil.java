/*
 * Gathers the app's static helpers: converting sizes, sizing picture cells, showing and hiding the
 * keyboard, role checks per organisation, fetching missed pushes, read marks, and the conversation
 * list and message centre kept in the local database. Most helpers read shared state from
 * SytevioApplication, its database (through db() or getDbUtil()) and WPfCommon preferences. When
 * there is no database they do nothing or return a zero, false or null default. Changes to badges
 * go out as broadcasts through refreshBottom, and server reports go through UserService. Where
 * clauses are built as strings, and text values are wrapped by sqlQuote.
 */
package com.fennenor.ss.component.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.PushConfig;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.modules.contact.ContactDetailActivity;
import com.fennenor.ss.modules.index.data.ReadData;
import com.fennenor.ss.modules.loginreg.PrivateActivity;
import com.fennenor.ss.modules.wq.webo.ZoneActivity;
import com.fennenor.ss.R;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.io.File;
import java.util.List;
import android.widget.GridView;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.imageselect.PictureViewActivity;
import com.fennenor.ss.component.view.picture.UrgentPictureAdapter;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.member.CoAddActivity;
import com.fennenor.ss.modules.member.CoQRActivity;
import com.fennenor.ss.modules.member.QRScanActivity;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.datastorage.db.DaoConfig;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;
import java.util.ArrayList;
import android.database.SQLException;
import com.fennenor.ss.data.db.ProvinceData;
import java.util.Locale;

/**
 * Static helpers of the app: sizes and keyboard, the server choice, roles in an organisation,
 * pulling missed pushes, badges and opening people, zones and files.
 */
public class XUtil {

	/** Pixels for a size in dp on this device. */
	public static int dip2px(float dpValue) {
		// Density is the ratio of device pixels to dp, for example 2.0 on a screen of 320 dpi.
		float scale = SytevioApplication.ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 33 dp at
		// density 1.5 gives 49.5 + 0.5, which is 50 rather than 49.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Cell size (px) of a picture whose width divided by height is scale: the longer side is 140
	 * dp, the shorter one follows the ratio but stays at least 60 dp. A null or non-positive scale
	 * gives a square.
	 */
	public static Point getImagePoint(Float scale) {
		// With density 2, max is 280 px and min is 120 px. Scale 2 gives 280 x 140, scale 4 gives
		// 280 x 120 because of the floor, and scale 0.5 gives 140 x 280.
		int max = dip2px(140);
		int min = dip2px(60);
		// A missing or non-positive ratio is treated as 1, so the cell is max x max and the
		// divisions below never use zero.
		float s = (scale == null || scale <= 0) ? 1f : scale;
		int width;
		int height;
		// Wide or square pictures keep the full width and shrink the height; tall pictures keep
		// the full height and shrink the width. The minimum stops very thin cells.
		if (s >= 1) {
			width = max;
			height = Math.max(min, (int) (max / s));
		} else {
			height = max;
			width = Math.max(min, (int) (max * s));
		}
		return new Point(width, height);
	}

	public static void hideKeyBoard(EditText et) {
		if (et == null) {
			return;
		}
		// The keyboard is hidden for the field's window token, so the call only affects the window
		// that holds et.
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/** Focuses the field and opens the keyboard once the field is laid out. */
	public static void autoKeyBoardShow(final EditText et) {
		if (et == null) {
			return;
		}
		// Focus is taken before the delayed call, so the input method has a focused view to open
		// on.
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		// The keyboard request runs 300 ms later, after the field has been laid out, instead of
		// straight away.
		et.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) et.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/** Opens the server settings (PrivateActivity). */
	public static void changeServer(Activity act) {
		act.startActivity(new Intent(act, PrivateActivity.class));
	}

	/**
	 * Shows the private-cloud mark (R.id.ivYun) of a login screen while the app talks to a private
	 * server (WPfCommon is_private_ip), hides it otherwise.
	 */
	public static void initYun(Activity act) {
		View ivYun = act.findViewById(R.id.ivYun);
		if (ivYun == null) {
			return;
		}
		// When the preference was never written, the default of false counts as a public server
		// and the mark stays hidden.
		boolean bPrivate = WPfCommon.getInstance().get("is_private_ip", Boolean.class, false).booleanValue();
		ivYun.setVisibility(bPrivate ? View.VISIBLE : View.GONE);
	}

	/** True when the user belongs to no organisation (nor has applied to one). */
	public static boolean hasNoCo() {
		// Only the local list of organisations is checked: both null and empty count as none.
		return StrUtil.listIsNull(SytevioApplication.getInstance().getCos());
	}

	private static int getRoleId(String coId) {
		CompanyInfoData co = ContactUtil.getCoInfoByCoId(coId);
		// When there is no stored organisation or no role, the user is treated as an ordinary
		// employee, so none of the admin checks below pass.
		if (co == null || StrUtil.isEmptyOrNull(co.getRoleId())) {
			return EnumData.RoleStatusEnum.EMPLOYEE.value();
		}
		try {
			// A role that is not a number, for example "abc", also falls back to employee and does
			// not throw.
			return Integer.parseInt(co.getRoleId());
		} catch (NumberFormatException e) {
			return EnumData.RoleStatusEnum.EMPLOYEE.value();
		}
	}

	/** True when the user is an administrator (super or organisation admin) of coId. */
	public static boolean judgeCanAdmin(String coId) {
		return EnumData.RoleStatusEnum.isAdmin(getRoleId(coId));
	}

	/** True only for the super administrator of coId, not for an organisation admin. */
	public static boolean judgeSuperAdminNoBusi(String coId) {
		return EnumData.RoleStatusEnum.isSuperAdmin(getRoleId(coId));
	}

	/** True for the super administrator and for an organisation admin of coId. */
	public static boolean judgeSuperAdminAndBus(String coId) {
		// Both kinds of admin are matched by value, so an organisation admin passes here but fails
		// judgeSuperAdminNoBusi.
		int roleId = getRoleId(coId);
		return roleId == EnumData.RoleStatusEnum.SUPER_ADMIN.value()
				|| roleId == EnumData.RoleStatusEnum.BUSI_ADMIN.value();
	}

	/** True when friendId is the app's team assistant (the contact with status 3). */
	public static boolean judgeWqTeam(String friendId) {
		// The database check comes before ContactUtil.getTeam, which reads contacts from it.
		if (StrUtil.isEmptyOrNull(friendId) || SytevioApplication.getInstance().getDbUtil() == null) {
			return false;
		}
		EnterpriseContact team = ContactUtil.getTeam();
		// The ids are compared case-insensitively, so "ABC" matches a stored "abc".
		return team != null && friendId.equalsIgnoreCase(team.getMid());
	}

	/** True when the user has set an own password (pwdStatus "1"). */
	public static boolean isPwdSeted() {
		LoginUserData user = SytevioApplication.getInstance().getLoginUser();
		// Any other pwdStatus, and a logged-out state, count as not set.
		return user != null && "1".equals(user.getPwdStatus());
	}

	/**
	 * Pulls the pushes the server holds for this user (GET_MSG_UNARRIVED; itype, when given,
	 * limits them to one kind of request) and hands each to MsgReceiver as a push. The reply list
	 * is a JSON array of push payload texts "type|mid|gmsgId||message||warn".
	 */
	public static void getMsgUnArrived(Integer itype) {
		// The request needs a logged-in user, so before login nothing is sent.
		if (SytevioApplication.getInstance().getLoginUser() == null) {
			return;
		}
		ServiceParams params = new ServiceParams(EnumData.RequestType.GET_MSG_UNARRIVED.order());
		// The push list belongs to the user, not to an organisation, so no organisation id is
		// added to the request.
		params.setHasCoId(false);
		if (itype != null) {
			// Without itype no msgType is sent, and every kind of pending push is returned.
			params.put("msgType", String.valueOf(itype));
		}
		UserService.getDataFromServer(false, params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {
				// A failed reply or an empty list is ignored, and no payload is delivered.
				if (result.isSuccess() && StrUtil.notEmptyOrNull(result.getList())) {
					List<String> payloads = JSON.parseArray(result.getList(), String.class);
					if (payloads != null) {
						for (String payload : payloads) {
							// bLocal is false, so each pulled push is reported to the server as it
							// arrives, the same as a live push.
							pushMsg(payload, false);
						}
					}
				}
			}

			@Override
			public void onError(Integer errCode) {
				// A background pull; a failure waits for the next push.
			}
		});
	}

	/**
	 * Delivers a push payload to MsgReceiver. bLocal marks a payload made on the device, whose
	 * arrival is not reported to the server.
	 */
	public static void pushMsg(String payload, boolean bLocal) {
		if (StrUtil.isEmptyOrNull(payload)) {
			return;
		}
		Intent intent = new Intent(PushConfig.ACTION_GET_MSG_DATA);
		// Setting the package keeps the broadcast inside this app.
		intent.setPackage(SytevioApplication.ctx.getPackageName());
		// The payload travels as UTF-8 bytes under the key "payload".
		intent.putExtra("payload", payload.getBytes(java.nio.charset.Charset.forName("UTF-8")));
		intent.putExtra("bLocal", bLocal);
		// bReport is always the opposite of bLocal: pushes made on the device are never reported.
		intent.putExtra("bReport", !bLocal);
		SytevioApplication.ctx.sendBroadcast(intent);
	}

	/** Asks the tab host to recount its badges (broadcast GlobalConstants.BOTTOM_MSG_CHANGE). */
	public static void refreshBottom(Context ctx) {
		// A null ctx falls back to the application context, so callers without a screen can still
		// ask for a recount.
		Context c = ctx != null ? ctx : SytevioApplication.ctx;
		c.sendBroadcast(new Intent(GlobalConstants.BOTTOM_MSG_CHANGE));
	}

	/** Contacts and badges changed: the contact screens reload and the badges are recounted. */
	public static void pushChange(Context ctx) {
		// The contacts are notified first, and the badges are recounted after them.
		ContactUtil.pushChange();
		refreshBottom(ctx);
	}

	private static String downContactKey() {
		LoginUserData user = SytevioApplication.getInstance().getLoginUser();
		// The key carries the user's mid, so every account on the device keeps its own download
		// mark.
		return "key_co_download_contact_" + (user == null ? "" : user.getMid());
	}

	/** True once the full contact download of the logged-in user has finished. */
	public static boolean isCoDownloadContact() {
		return WPfCommon.getInstance().get(downContactKey(), Boolean.class, false).booleanValue();
	}

	public static void markCoDownloadContact() {
		WPfCommon.getInstance().put(downContactKey(), true);
	}

	/** Forgets the download mark, so the contacts are downloaded in full again. */
	public static void removeDownContact() {
		WPfCommon.getInstance().remove(downContactKey());
	}

	public static void debug(String msg) {
		L.e(msg);
	}

	/** True when the item busId of kind busType (ReadData.BusType) was opened before. */
	public static boolean isRead(String busId, int busType) {
		if (StrUtil.isEmptyOrNull(busId) || SytevioApplication.getInstance().getDbUtil() == null) {
			return false;
		}
		ReadData data = SytevioApplication.getInstance().getDbUtil().findByWhere(ReadData.class,
				"busType = " + busType + " and busId = '" + busId.replace("'", "''") + "'");
		return data != null;
	}

	/** Marks the item as opened. */
	public static void addRead(String busId, int busType) {
		// An empty id or an item already marked is skipped, so there is at most one ReadData row
		// for each id and type.
		if (StrUtil.isEmptyOrNull(busId) || isRead(busId, busType)) {
			return;
		}
		ReadData data = new ReadData();
		data.setBusId(busId);
		data.setBusType(busType);
		// isRead has already confirmed that the database exists, so getDbUtil() is not null here.
		SytevioApplication.getInstance().getDbUtil().save(data);
	}

	/** Name of the department, or "" when it is not stored locally. */
	public static String getDepNameById(String depId) {
		DepartmentData data = ContactUtil.getDepartFromDb(depId);
		// A stored department without a name also gives "", so callers never get null.
		return data == null || data.getDepartmentName() == null ? "" : data.getDepartmentName();
	}

	/** Name of the contact, or "" when it is not stored locally. */
	public static String getContactNameById(String mid) {
		EnterpriseContact contact = ContactUtil.getContactByMid(mid);
		return contact == null || contact.getmName() == null ? "" : contact.getmName();
	}

	/** Opens the file at path with an app that views its type. */
	public static void openFile(Context ctx, String path) {
		if (StrUtil.isEmptyOrNull(path)) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			L.toastShort("文件不存在!");
			return;
		}
		// The extension is taken from the file URI, for example "pdf" for a path ending in ".PDF"
		// once it is lower-cased below.
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mime = null;
		if (StrUtil.notEmptyOrNull(ext)) {
			// Locale.US keeps the lower-casing independent of the device language, so letters such
			// as "I" map the same way everywhere.
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows ctx to be a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.toastShort("没有可以打开该文件的应用!");
		}
	}

	/** Opens the business-circle zone of the person mid. */
	public static void intoZone(Context ctx, String mid) {
		if (StrUtil.isEmptyOrNull(mid)) {
			return;
		}
		Intent intent = new Intent(ctx, ZoneActivity.class);
		// Only the mid is passed; intoWbZone also passes the whole contact under "contact".
		intent.putExtra("KEY_BASE_STRING", mid);
		ctx.startActivity(intent);
	}

	/** Opens the zone of a known contact. */
	public static void intoWbZone(EnterpriseContact contact, Activity act) {
		Intent intent = new Intent(act, ZoneActivity.class);
		// contact must not be null, because its mid is read on the next line.
		intent.putExtra("contact", contact);
		intent.putExtra("KEY_BASE_STRING", contact.getMid());
		act.startActivity(intent);
	}

	/** Makes the avatar iv open the person's details. */
	public static void viewContact(final Context ctx, ImageView iv, final String mid, final String coId) {
		if (iv == null) {
			return;
		}
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mid and coId are captured when the listener is set, so a click always opens the
				// person who was bound at that time.
				viewClickDo(ctx, mid, coId);
			}
		});
	}

	/** Makes the icon iv open the person's zone. */
	public static void iconClickZone(final Context ctx, ImageView iv, final String mid, String coId) {
		if (iv == null) {
			return;
		}
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intoZone(ctx, mid);
			}
		});
	}

	/**
	 * Opens the details of the person mid in organisation coId; nothing when the person is not a
	 * stored contact.
	 */
	public static void viewClickDo(Context ctx, String mid, String coId) {
		if (StrUtil.isEmptyOrNull(mid)) {
			return;
		}
		// The contact is first looked up in the given organisation; if that fails, the lookup is
		// repeated without the organisation.
		EnterpriseContact contact = ContactUtil.getContactByMid(mid, coId);
		if (contact == null) {
			contact = ContactUtil.getContactByMid(mid);
		}
		if (contact == null) {
			return;
		}
		Intent intent = new Intent(ctx, ContactDetailActivity.class);
		intent.putExtra("contact", contact);
		intent.putExtra("param_coid", coId);
		ctx.startActivity(intent);
	}

	/** A long press on tv copies content. */
	public static void copyTextView(Context ctx, TextView tv, final String content) {
		if (tv == null) {
			return;
		}
		tv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// content is captured when the listener is set, not read from tv at the time of
				// the press.
				StrUtil.copyText(content);
				L.toastShort("已复制到剪切板");
				return true;
			}
		});
	}

	/** A double tap on tv shows text alone, full screen; a tap there closes it. */
	public static void doubleTextPre(final Context ctx, TextView tv, final String text) {
		if (tv == null) {
			return;
		}
		final GestureDetector detector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				showFullText(ctx, text);
				return true;
			}
		});
		tv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is fed to the detector, so it can recognise the double tap.
				detector.onTouchEvent(event);
				// Returning false leaves the event to tv, so its own clicks, long presses and
				// scrolling keep working.
				return false;
			}
		});
	}

	private static void showFullText(Context ctx, String text) {
		// A full-screen theme without a title bar makes the dialog cover the whole screen. The
		// ScrollView lets long text scroll.
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ScrollView sv = new ScrollView(ctx);
		TextView tvFull = new TextView(ctx);
		int pad = dip2px(20);
		tvFull.setPadding(pad, pad, pad, pad);
		tvFull.setTextSize(22);
		tvFull.setText(text);
		sv.addView(tvFull);
		// Only a tap on the text closes the dialog; the padding around it does not.
		tvFull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(sv);
		dialog.show();
	}
	// ------------------------------------------------------------ title menus

	/**
	 * The "+" menu of the main screens: 1 加入组织, 2 发起群聊, 3 扫一扫, 4 组织二维码. The screen
	 * handles the clicks (item.id).
	 */
	public static void initFriendPopData(Activity act, TitlePopup titlePopup,
			TitlePopup.OnItemOnClickListener listener) {
		// The ids 1 to 4 are what the listener receives as item.id, so they must stay in step with
		// the screens' click handling.
		titlePopup.addAction(new TitleItem(act, 1, act.getString(R.string.utils_pop_co_add), R.drawable.pop_co_add));
		titlePopup.addAction(new TitleItem(act, 2, act.getString(R.string.utils_pop_discuss), R.drawable.pop_discuss));
		titlePopup.addAction(new TitleItem(act, 3, act.getString(R.string.utils_pop_scan), R.drawable.pop_scan));
		titlePopup.addAction(new TitleItem(act, 4, act.getString(R.string.utils_pop_co_qr), R.drawable.pop_co_qr));
		titlePopup.setItemOnClickListener(listener);
	}

	/**
	 * The "+" menu of the "me" screen, which takes no results: 加入组织, 扫一扫 and 组织二维码,
	 * opened here.
	 */
	public static void initTitlePopData(final Activity act, TitlePopup titlePopup) {
		titlePopup.addAction(new TitleItem(act, 1, act.getString(R.string.utils_pop_co_add), R.drawable.pop_co_add));
		titlePopup.addAction(new TitleItem(act, 3, act.getString(R.string.utils_pop_scan), R.drawable.pop_scan));
		titlePopup.addAction(new TitleItem(act, 4, act.getString(R.string.utils_pop_co_qr), R.drawable.pop_co_qr));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(TitleItem item, int position) {
				// item.id is checked for null first, because the switch below unboxes it and a
				// null would throw.
				if (item.id == null) {
					return;
				}
				switch (item.id) {
				case 1:
					act.startActivity(new Intent(act, CoAddActivity.class));
					break;
				case 3:
					act.startActivity(new Intent(act, QRScanActivity.class));
					break;
				case 4:
					act.startActivity(new Intent(act, CoQRActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}

	/** The menu of one's own work item: 1 编辑, 2 删除. */
	public static void initWorkWebPopData(Context ctx, TitlePopup titlePopup,
			TitlePopup.OnItemOnClickListener listener) {
		titlePopup.addAction(new TitleItem(ctx, 1, ctx.getString(R.string.utils_pop_edit), R.drawable.pop_edit));
		titlePopup.addAction(new TitleItem(ctx, 2, ctx.getString(R.string.utils_pop_delete), R.drawable.pop_delete));
		titlePopup.setItemOnClickListener(listener);
	}

	/**
	 * The menu of a shown link, by position: 0 在应用中打开, 1 发到商圈, 2 分享, 3 用浏览器打开,
	 * 4 复制链接.
	 */
	public static void initWebViewPopData(Activity act, TitlePopup titlePopup,
			TitlePopup.OnItemOnClickListener listener) {
		titlePopup.addAction(new TitleItem(act, 0, act.getString(R.string.utils_pop_open), R.drawable.pop_open));
		titlePopup.addAction(new TitleItem(act, 1, act.getString(R.string.utils_pop_to_webo), R.drawable.pop_to_webo));
		titlePopup.addAction(new TitleItem(act, 2, act.getString(R.string.utils_pop_share), R.drawable.pop_share));
		titlePopup.addAction(new TitleItem(act, 3, act.getString(R.string.utils_pop_browser), R.drawable.pop_browser));
		titlePopup.addAction(new TitleItem(act, 4, act.getString(R.string.utils_pop_copy), R.drawable.pop_copy));
		titlePopup.setItemOnClickListener(listener);
	}

	// ------------------------------------------------------------ pictures

	/** Shows one picture (server address or local path) full screen. */
	public static void viewPicture(Context ctx, String url) {
		if (StrUtil.isEmptyOrNull(url)) {
			return;
		}
		List<String> list = new ArrayList<String>();
		list.add(url);
		PictureViewActivity.start(ctx, list, 0);
	}

	/** Shows the pictures full screen, starting at pos. */
	public static void viewPicture(Context ctx, List<String> urls, int pos) {
		PictureViewActivity.start(ctx, urls, pos);
	}

	/** Shows the pictures of a conversation full screen, starting at pos. */
	public static void viewMorePicture(Activity act, List<String> urls, int pos) {
		PictureViewActivity.start(act, urls, pos);
	}

	/** Fills the grid with the attachments (pictures, videos, files); a tap opens them. */
	public static void setPicView(SharedTitleActivity ctx, GridView gvPicture, List<AttachmentData> files) {
		if (gvPicture == null) {
			return;
		}
		UrgentPictureAdapter adapter = new UrgentPictureAdapter(ctx);
		gvPicture.setNumColumns(files != null && files.size() == 1 ? 1 : 3);
		gvPicture.setAdapter(adapter);
		adapter.setItems(files == null ? new ArrayList<AttachmentData>() : files);
	}

	// ------------------------------------------------------------ conversation list

	private static SytevioDbUtil db() {
		SytevioApplication app = SytevioApplication.getInstance();
		// A missing application instance or database both give null, and every caller checks for
		// that.
		return app == null ? null : app.getDbUtil();
	}

	private static String sqlQuote(String value) {
		// The value is quoted and its quotes are doubled: O'Neil becomes 'O''Neil'. A null value
		// becomes an empty literal.
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	/**
	 * Puts the conversation at the top of the list with its newest content and time: the row of
	 * the same business id and type is updated (and shown again if it was removed), otherwise a
	 * new row is saved.
	 */
	public static void upadteTalkList(TalkListData data) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || data == null) {
			return;
		}
		// A row with no time gets the current time, so it sorts as the newest one.
		if (StrUtil.isEmptyOrNull(data.getTime())) {
			data.setTime(TimeUtils.getLongTime());
		}
		// With a business id, the row is matched by id and type. Without one, it is matched by
		// type and level, and a missing level counts as 1.
		TalkListData old = StrUtil.notEmptyOrNull(data.getBusiness_id())
				? findTalkListByBId(data.getBusiness_id(), data.getBusiness_type())
				: dbUtil.findByWhere(TalkListData.class, "business_type = " + data.getBusiness_type()
						+ " and level = " + (data.getLevel() == null ? 1 : data.getLevel()));
		// A new conversation is saved with status 1, which puts it on the list.
		if (old == null) {
			data.setStatus(1);
			dbUtil.save(data, false);
			return;
		}
		// Content, time and status always replace the stored values. The other fields are copied
		// only when the new data has them, so a partial update keeps the stored title, avatar and
		// count.
		old.setContent(data.getContent());
		old.setTime(data.getTime());
		old.setStatus(1);
		if (data.getType() != null) {
			old.setType(data.getType());
		}
		if (StrUtil.notEmptyOrNull(data.getTitle())) {
			old.setTitle(data.getTitle());
		}
		if (StrUtil.notEmptyOrNull(data.getAvatar())) {
			old.setAvatar(data.getAvatar());
		}
		if (StrUtil.notEmptyOrNull(data.getCoId())) {
			old.setCoId(data.getCoId());
		}
		if (StrUtil.notEmptyOrNull(data.getgCoId())) {
			old.setgCoId(data.getgCoId());
		}
		if (data.getCount() != null) {
			old.setCount(data.getCount());
		}
		dbUtil.update(old);
	}

	/** The conversation row of the business id and type, or null. */
	public static TalkListData findTalkListByBId(String bId, int businessType) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || StrUtil.isEmptyOrNull(bId)) {
			return null;
		}
		return dbUtil.findByWhere(TalkListData.class, "business_id = " + sqlQuote(bId) + " and business_type = "
				+ businessType);
	}

	/** Deletes the conversation rows of the business id (a deleted group chat). */
	public static void deleteTalkList(String bId) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || StrUtil.isEmptyOrNull(bId)) {
			return;
		}
		dbUtil.deleteByWhere(TalkListData.class, "business_id = " + sqlQuote(bId));
	}

	/** Takes the conversation off the list (status 0) until a new message comes. */
	public static void removeTalkList(TalkListData data) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || data == null || data.getId() == null) {
			return;
		}
		// Setting sort_number to 0 along with status 0 also unpins the conversation, so it does
		// not come back pinned.
		dbUtil.updateWhere(TalkListData.class, "status = 0, sort_number = 0", "id = " + data.getId());
	}

	/** Pins the conversation above the others (the last pinned first), or unpins it. */
	public static void topList(Integer id, boolean bTop) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || id == null) {
			return;
		}
		int sortNumber = 0;
		if (bTop) {
			// The new pin takes the highest sort number plus one. If the highest is 3, this row
			// gets 4, and with no pins at all it gets 1. Unpinning writes 0.
			DbModel model = dbUtil.findDbModelBySQL("SELECT ifnull(max(sort_number),0) AS max_no FROM talk_list");
			sortNumber = (model == null ? 0 : model.getInt("max_no")) + 1;
		}
		dbUtil.updateWhere(TalkListData.class, "sort_number = " + sortNumber, "id = " + id);
	}

	/**
	 * isReaded true (all read now): the newest message of the conversation is marked unread;
	 * false: all its messages are marked read (and reported to the server where they are
	 * message-centre entries).
	 */
	public static void readAllList(TalkListData data, boolean isReaded) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || data == null) {
			return;
		}
		int type = data.getBusiness_type();
		if (type == EnumDataTwo.MsgBusinessType.TALK.value()) {
			// For a one-to-one chat, the business id is the friend whose messages are changed.
			String where = "friend_id = " + sqlQuote(data.getBusiness_id());
			if (isReaded) {
				MsgData last = dbUtil.findTopWhereWithKey(MsgData.class, where, "id");
				if (last != null) {
					dbUtil.updateWhere(MsgData.class, "readed = 1", "id = " + last.getId());
				}
			} else {
				// All messages of the friend are marked read locally; unlike the message-centre
				// branch, nothing is reported to the server.
				dbUtil.readAll(MsgData.class, where);
			}
		} else {
			// The message-centre conversation covers every entry, so its where clause is null.
			// Other types are limited to their business type, and to their business id when there
			// is one.
			String where = type == EnumDataTwo.MsgBusinessType.MSG_CENTER.value() ? null
					: "business_type = " + type
							+ (StrUtil.notEmptyOrNull(data.getBusiness_id()) ? " and supId = " + sqlQuote(data.getBusiness_id()) : "");
			if (isReaded) {
				MsgCenterData last = dbUtil.findTopWhereWithKey(MsgCenterData.class, where, "gId");
				if (last != null) {
					dbUtil.updateWhere(MsgCenterData.class, "readed = 1", "gId = " + last.getgId());
				}
			} else {
				readMsgCenter(where);
			}
		}
		// The badges are recounted in both branches, with the application context.
		refreshBottom(null);
	}

	// ------------------------------------------------------------ chat messages

	/** The highest global number of the stored chat messages, 0 when there are none. */
	public static Integer getMaxSendNo() {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null) {
			return 0;
		}
		// The "+0" turns the stored text into a number inside SQLite, so max compares numerically.
		// As text, '9' would beat '10'.
		DbModel model = dbUtil.findDbModelBySQL("SELECT ifnull(max(globalMsgId+0),0) AS max_no FROM tb_talk");
		return model == null ? 0 : model.getInt("max_no");
	}

	/** The latest send time of the chat messages matching where (a where clause), 0 when none. */
	public static Long getLastSendTime(String where) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null) {
			return 0L;
		}
		// The caller's clause goes in as given after WHERE. With none, all messages are searched.
		DbModel model = dbUtil.findDbModelBySQL("SELECT ifnull(max(sendTime+0),0) AS last_time FROM tb_talk"
				+ (StrUtil.isEmptyOrNull(where) ? "" : " WHERE " + where));
		// Anything missing or not a number gives 0 instead of throwing.
		if (model == null || model.getString("last_time") == null) {
			return 0L;
		}
		try {
			return Long.valueOf(model.getString("last_time"));
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** Sends the queued read receipts (REQUEST_MSG_SEND_TYPE entries of the outbox). */
	public static void sendMsgRead() {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null) {
			return;
		}
		List<WaitSendData> receipts = dbUtil.findAllByWhereNoCo(WaitSendData.class,
				"itype = " + EnumData.RequestType.REQUEST_MSG_SEND_TYPE.order());
		if (StrUtil.listIsNull(receipts)) {
			return;
		}
		// The list of ids being sent is shared through the application. An id is added before the
		// send starts, so a second call does not send the same receipt twice.
		List<Integer> sending = SytevioApplication.getInstance().getgSendingIds();
		for (WaitSendData receipt : receipts) {
			if (!sending.contains(receipt.getgId())) {
				sending.add(receipt.getgId());
				WaitSendUtils.sendReadReceipt(receipt);
			}
		}
	}

	/** A delivery or read receipt for a sent chat message: its state becomes sendType. */
	public static void modifyMsg(String globalMsgId, String sendType) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || StrUtil.isEmptyOrNull(globalMsgId) || StrUtil.isEmptyOrNull(sendType)) {
			return;
		}
		int status;
		try {
			// sendType is trimmed and parsed, so " 2 " gives 2. A value that is not a number
			// leaves the message unchanged.
			status = Integer.parseInt(sendType.trim());
		} catch (NumberFormatException e) {
			return;
		}
		// Every stored message with this global id takes the status; then the TALK_STATE key is
		// added through SytevioApplication.addRf.
		dbUtil.updateWhere(MsgData.class, "send_status = " + status, "globalMsgId = " + sqlQuote(globalMsgId));
		SytevioApplication.addRf(WorkEnum.RefeshKey.TALK_STATE);
	}

	/** True when the message-centre entry of this push (its send number) is stored already. */
	public static boolean msgBSaved(int sendNo) {
		SytevioDbUtil dbUtil = db();
		// The entries are counted by sendNo, so a caller can skip a push whose entry is already
		// stored. There is no database, so the answer is false.
		return dbUtil != null && dbUtil.findCountBySql(MsgCenterData.class, "sendNo = " + sendNo) > 0;
	}

	/** True when no file of the queued request is still to be uploaded. */
	public static boolean checkFileSendStutus(Integer sendId) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || sendId == null) {
			return true;
		}
		// A file with no status counts as still pending, just like one with any status other than
		// SUCCEED. With no database or no sendId, the answer is true.
		return dbUtil.findCountBySql(WaitUpFileData.class, "sendId = " + sendId + " and (sendStatus is null or sendStatus != "
				+ EnumData.MsgSendStatusEnum.SUCCEED.value() + ")") == 0;
	}

	// ------------------------------------------------------------ message centre

	private static String inList(String column, int[] values) {
		// A null or empty array gives a clause that is always true, so " and (...)" can still
		// follow it and no type filter applies.
		if (values == null || values.length == 0) {
			return "1 = 1";
		}
		// The values are numbers and go in unquoted: {401, 402} gives "itype in (401,402)".
		StringBuilder sb = new StringBuilder(column).append(" in (");
		for (int i = 0; i < values.length; i++) {
			sb.append(i == 0 ? "" : ",").append(values[i]);
		}
		return sb.append(")").toString();
	}

	/** Unread message-centre entries in all. */
	public static Integer mcCount() {
		SytevioDbUtil dbUtil = db();
		return dbUtil == null ? 0 : dbUtil.findNoReadByWhereN(MsgCenterData.class, null);
	}

	/**
	 * Message-centre entries of the business types (all types for null) and the extra where
	 * clause; bUnread counts only unread ones.
	 */
	public static int mcCountBusinessType(boolean bUnread, int[] businessTypes, String where) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null) {
			return 0;
		}
		// The extra clause is wrapped in brackets, so an OR inside it cannot escape the type
		// filter.
		String sql = inList("business_type", businessTypes) + (StrUtil.isEmptyOrNull(where) ? "" : " and (" + where + ")");
		// bUnread goes through findNoReadByWhereN; otherwise every matching entry is counted.
		return bUnread ? dbUtil.findNoReadByWhereN(MsgCenterData.class, sql) : dbUtil.findCountBySql(MsgCenterData.class, sql);
	}

	/** Unread message-centre entries of the push types and the extra where clause. */
	public static Integer mcWhereCount(int[] itypes, String where) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null) {
			return 0;
		}
		return dbUtil.findNoReadByWhereN(MsgCenterData.class,
				inList("itype", itypes) + (StrUtil.isEmptyOrNull(where) ? "" : " and (" + where + ")"));
	}

	/**
	 * Marks read the message-centre entries about the business id supId ("readAll": all of them)
	 * and reports them to the server.
	 */
	public static void mcRead(String supId) {
		if (StrUtil.isEmptyOrNull(supId)) {
			return;
		}
		// The word "readAll" clears every entry; any other value limits the update to that supId.
		readMsgCenter("readAll".equals(supId) ? null : "supId = " + sqlQuote(supId));
		refreshBottom(null);
	}

	/**
	 * Marks read the message-centre entries of the business ids (their id column); supId, when
	 * given, also limits them to that business.
	 */
	public static void mcRead(String supId, List<String> ids) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || StrUtil.listIsNull(ids)) {
			return;
		}
		// The ids are quoted one by one: ids a and b with supId s give "id in ('a','b') and supId
		// = 's'".
		StringBuilder where = new StringBuilder("id in (");
		for (int i = 0; i < ids.size(); i++) {
			where.append(i == 0 ? "" : ",").append(sqlQuote(ids.get(i)));
		}
		where.append(")");
		// This overload marks the entries locally only and does not call netRead.
		if (StrUtil.notEmptyOrNull(supId)) {
			where.append(" and supId = ").append(sqlQuote(supId));
		}
		dbUtil.readAll(MsgCenterData.class, where.toString());
		refreshBottom(null);
	}

	/** Marks the unread entries of where read, locally and on the server. */
	private static void readMsgCenter(String where) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null) {
			return;
		}
		// The same clause selects the rows before and after, so the reported send numbers belong
		// exactly to the rows that readAll changes.
		String unread = "readed = 1" + (StrUtil.isEmptyOrNull(where) ? "" : " and (" + where + ")");
		List<MsgCenterData> list = dbUtil.findAllByWhereNoCo(MsgCenterData.class, unread);
		if (StrUtil.listIsNull(list)) {
			return;
		}
		// The send numbers are joined with commas, for example "12,15". An entry with no send
		// number is marked but not reported.
		StringBuilder sendNos = new StringBuilder();
		for (MsgCenterData data : list) {
			if (data.getSendNo() != null) {
				sendNos.append(sendNos.length() == 0 ? "" : ",").append(data.getSendNo());
			}
		}
		// The rows are read into the list before this update, so the send numbers still come from
		// the rows being changed.
		dbUtil.readAll(MsgCenterData.class, unread);
		netRead(sendNos.toString());
	}

	/** Tells the server the pushes with these send numbers (comma-joined) were read. */
	public static void netRead(String sendNos) {
		if (StrUtil.isEmptyOrNull(sendNos) || SytevioApplication.getInstance().getLoginUser() == null) {
			return;
		}
		ServiceParams params = new ServiceParams(EnumData.RequestType.REPORT_MSG_READ.order());
		// Read reports belong to the user, so no organisation id is sent; the server's reply is
		// not used.
		params.setHasCoId(false);
		params.put("sendNo", sendNos);
		UserService.getDataFromServer(false, params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {
			}

			@Override
			public void onError(Integer errCode) {
				// The marks stay local; the server sends the pushes again as unarrived at worst.
			}
		});
	}

	/** Outbox entries of the request types that failed to send. */
	public static Integer wsCount(int[] itypes) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null) {
			return 0;
		}
		// Only entries with the ERROR status are counted. Pending and sent ones are left out.
		return dbUtil.findCountBySql(WaitSendData.class, inList("itype", itypes) + " and sendStatus = "
				+ EnumData.MsgSendStatusEnum.ERROR.value());
	}

	/** Group-chat request or push types (9xx). */
	public static boolean isDiscussType(int itype) {
		// The range check takes the hundreds group: 905 is a group-chat type, and 1000 is not.
		return itype >= 900 && itype < 1000;
	}

	/** Business-circle request or push types (5xx). */
	public static boolean isWeBoType(int itype) {
		return itype >= 500 && itype < 600;
	}

	/** Notice request or push types (4xx). */
	public static boolean isNoticeType(int itype) {
		return itype >= 400 && itype < 500;
	}

	// ------------------------------------------------------------ misc

	/**
	 * Refills the province and city tables of the city database (GlobalConstants.TALK_DB_NAME)
	 * from raw/util_data when they are empty.
	 */
	public static void configWqDb(Context ctx) {
		DaoConfig config = new DaoConfig();
		config.setContext(ctx.getApplicationContext());
		config.setDbName(GlobalConstants.TALK_DB_NAME);
		SytevioDbUtil dbUtil = SytevioDbUtil.create(config);
		// The tables are filled only when the province table is empty. A database that could not
		// be opened is skipped.
		if (dbUtil == null || dbUtil.findCountBySql(ProvinceData.class, null) > 0) {
			return;
		}
		try {
			// The script comes from the raw resource util_data. An SQLException is logged, so
			// startup goes on without the city data.
			dbUtil.execScript(StrUtil.getFromRaw(ctx, R.raw.util_data), true);
		} catch (SQLException e) {
			L.e("城市表载入失败: " + e.getMessage());
		}
	}

	/** On entering a list screen: queued read receipts go out and missed pushes are fetched. */
	public static void inCommonDo() {
		// The receipts go out first, and then every kind of missed push is fetched (itype null).
		sendMsgRead();
		getMsgUnArrived(null);
	}
}
