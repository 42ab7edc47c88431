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
import java.util.Locale;

/**
 * Static helpers of the app: sizes and keyboard, the server choice, roles in an organisation,
 * pulling missed pushes, badges and opening people, zones and files.
 */
public class XUtil {

	/** Pixels for a size in dp on this device. */
	public static int dip2px(float dpValue) {
		float scale = SytevioApplication.ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Cell size (px) of a picture whose width divided by height is scale: the longer side is 140
	 * dp, the shorter one follows the ratio but stays at least 60 dp. A null or non-positive scale
	 * gives a square.
	 */
	public static Point getImagePoint(Float scale) {
		int max = dip2px(140);
		int min = dip2px(60);
		float s = (scale == null || scale <= 0) ? 1f : scale;
		int width;
		int height;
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
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/** Focuses the field and opens the keyboard once the field is laid out. */
	public static void autoKeyBoardShow(final EditText et) {
		if (et == null) {
			return;
		}
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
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
		boolean bPrivate = WPfCommon.getInstance().get("is_private_ip", Boolean.class, false).booleanValue();
		ivYun.setVisibility(bPrivate ? View.VISIBLE : View.GONE);
	}

	/** True when the user belongs to no organisation (nor has applied to one). */
	public static boolean hasNoCo() {
		return StrUtil.listIsNull(SytevioApplication.getInstance().getCos());
	}

	private static int getRoleId(String coId) {
		CompanyInfoData co = ContactUtil.getCoInfoByCoId(coId);
		if (co == null || StrUtil.isEmptyOrNull(co.getRoleId())) {
			return EnumData.RoleStatusEnum.EMPLOYEE.value();
		}
		try {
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
		int roleId = getRoleId(coId);
		return roleId == EnumData.RoleStatusEnum.SUPER_ADMIN.value()
				|| roleId == EnumData.RoleStatusEnum.BUSI_ADMIN.value();
	}

	/** True when friendId is the app's team assistant (the contact with status 3). */
	public static boolean judgeWqTeam(String friendId) {
		if (StrUtil.isEmptyOrNull(friendId) || SytevioApplication.getInstance().getDbUtil() == null) {
			return false;
		}
		EnterpriseContact team = ContactUtil.getTeam();
		return team != null && friendId.equalsIgnoreCase(team.getMid());
	}

	/** True when the user has set an own password (pwdStatus "1"). */
	public static boolean isPwdSeted() {
		LoginUserData user = SytevioApplication.getInstance().getLoginUser();
		return user != null && "1".equals(user.getPwdStatus());
	}

	/**
	 * Pulls the pushes the server holds for this user (GET_MSG_UNARRIVED; itype, when given,
	 * limits them to one kind of request) and hands each to MsgReceiver as a push. The reply list
	 * is a JSON array of push payload texts "type|mid|gmsgId||message||warn".
	 */
	public static void getMsgUnArrived(Integer itype) {
		if (SytevioApplication.getInstance().getLoginUser() == null) {
			return;
		}
		ServiceParams params = new ServiceParams(EnumData.RequestType.GET_MSG_UNARRIVED.order());
		params.setHasCoId(false);
		if (itype != null) {
			params.put("itype", String.valueOf(itype));
		}
		UserService.getDataFromServer(false, params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {
				if (result.isSuccess() && StrUtil.notEmptyOrNull(result.getList())) {
					List<String> payloads = JSON.parseArray(result.getList(), String.class);
					if (payloads != null) {
						for (String payload : payloads) {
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
		intent.setPackage(SytevioApplication.ctx.getPackageName());
		intent.putExtra("payload", payload.getBytes(java.nio.charset.Charset.forName("UTF-8")));
		intent.putExtra("bLocal", bLocal);
		intent.putExtra("bReport", !bLocal);
		SytevioApplication.ctx.sendBroadcast(intent);
	}

	/** Asks the tab host to recount its badges (broadcast GlobalConstants.BOTTOM_MSG_CHANGE). */
	public static void refreshBottom(Context ctx) {
		Context c = ctx != null ? ctx : SytevioApplication.ctx;
		c.sendBroadcast(new Intent(GlobalConstants.BOTTOM_MSG_CHANGE));
	}

	/** Contacts and badges changed: the contact screens reload and the badges are recounted. */
	public static void pushChange(Context ctx) {
		ContactUtil.pushChange();
		refreshBottom(ctx);
	}

	private static String downContactKey() {
		LoginUserData user = SytevioApplication.getInstance().getLoginUser();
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
		if (StrUtil.isEmptyOrNull(busId) || isRead(busId, busType)) {
			return;
		}
		ReadData data = new ReadData();
		data.setBusId(busId);
		data.setBusType(busType);
		SytevioApplication.getInstance().getDbUtil().save(data);
	}

	/** Name of the department, or "" when it is not stored locally. */
	public static String getDepNameById(String depId) {
		DepartmentData data = ContactUtil.getDepartFromDb(depId);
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
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mime = null;
		if (StrUtil.notEmptyOrNull(ext)) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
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
		intent.putExtra("KEY_BASE_STRING", mid);
		ctx.startActivity(intent);
	}

	/** Opens the zone of a known contact. */
	public static void intoWbZone(EnterpriseContact contact, Activity act) {
		Intent intent = new Intent(act, ZoneActivity.class);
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
				detector.onTouchEvent(event);
				return false;
			}
		});
	}

	private static void showFullText(Context ctx, String text) {
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ScrollView sv = new ScrollView(ctx);
		TextView tvFull = new TextView(ctx);
		int pad = dip2px(20);
		tvFull.setPadding(pad, pad, pad, pad);
		tvFull.setTextSize(22);
		tvFull.setText(text);
		sv.addView(tvFull);
		tvFull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(sv);
		dialog.show();
	}
}
