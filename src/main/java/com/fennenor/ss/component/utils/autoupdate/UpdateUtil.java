/*
 * Checks the server for a newer release and, when one is found, offers it in a dialog that opens
 * its download address. init stores the screen, and checkAppUpdate sends APP_UPDATE with the
 * installed version name. Its callback compares the reply's versionName with the installed one
 * through compareVersion, then either calls showUpdate or, when the user asked, shows a toast.
 * init must come first: without a screen the check does nothing.
 */
package com.fennenor.ss.component.utils.autoupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

/**
 * Asks the server for the latest release of the app (APP_UPDATE; the reply object holds
 * versionName, url and content) and offers it when it is newer than the installed version.
 */
public class UpdateUtil {

	private Activity ctx;

	/** The release the server names (APP_UPDATE reply object). */
	public static class VersionData extends BaseData {

		private static final long serialVersionUID = 1L;
		private String versionName;
		private String url;
		private String content;

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	/** The screen that shows the answers. */
	public UpdateUtil init(Activity ctx) {
		this.ctx = ctx;
		return this;
	}

	/**
	 * bShowTip: the user asked, so the wait and "已是最新版本" are shown too. bForce: a newer
	 * release can only be taken, not put off.
	 */
	public void checkAppUpdate(final boolean bShowTip, final boolean bForce) {
		if (ctx == null) {
			return;
		}
		// Copied so the callback answers on the screen that started this check, even if init is
		// called again meanwhile.
		final Activity act = ctx;
		ServiceParams params = new ServiceParams(EnumData.RequestType.APP_UPDATE.order());
		// With hasCoId off and no coId given, getmCoId returns null, so no organisation is sent
		// with this request.
		params.setHasCoId(false);
		params.put("versionName", DeviceUtil.getVersionName(act));
		params.put("os", "android");
		UserService.getDataFromServer(bShowTip, params, new ServiceRequester(act) {

			@Override
			public void onResult(ResultEx result) {
				// A screen that is closing gets no dialog or toast.
				if (act.isFinishing()) {
					return;
				}
				VersionData data = result.isSuccess() ? result.getDataObject(VersionData.class) : null;
				String current = DeviceUtil.getVersionName(act);
				// For example, server 2.10 against installed 2.9 gives 10 > 9, so the dialog
				// opens. An equal, older, missing or empty version only gives the tip, and only
				// when the user asked. A null installed version compares as all zeros.
				if (data != null && StrUtil.notEmptyOrNull(data.getVersionName())
						&& compareVersion(data.getVersionName(), current) > 0) {
					showUpdate(act, data, bForce);
				} else if (bShowTip) {
					L.toastShort(act.getString(R.string.utils_update_latest, current == null ? "" : current));
				}
			}

			@Override
			public void onError(Integer errCode) {
				if (bShowTip) {
					L.toastShort(R.string.utils_update_fail);
				}
			}
		});
	}

	private void showUpdate(final Activity act, final VersionData data, final boolean bForce) {
		String msg = act.getString(R.string.utils_update_found, data.getVersionName())
				+ (StrUtil.notEmptyOrNull(data.getContent()) ? "\n" + data.getContent() : "");
		Dialog dialog = DialogUtil.initCommonDialog(act, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button with a non-empty url opens the download address; when
				// no app can handle it, the failure toast is shown.
				if (which == DialogInterface.BUTTON_POSITIVE && StrUtil.notEmptyOrNull(data.getUrl())) {
					try {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())));
					} catch (ActivityNotFoundException e) {
						L.toastShort(R.string.utils_update_fail);
					}
				}
				// A forced dialog is never dismissed here. Together with the null later-button
				// text and setCancelable(false), it cannot be put off.
				if (!bForce) {
					dialog.dismiss();
				}
			}
		}, msg, act.getString(R.string.dialog_notice), act.getString(R.string.utils_update_now),
				bForce ? null : act.getString(R.string.utils_update_later));
		dialog.setCancelable(!bForce);
		dialog.show();
	}

	/**
	 * Compares dotted version names part by part as numbers ("1.10" is newer than "1.9"); a
	 * missing part counts as 0. Positive when a is newer.
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		// Runs over the longer list, so 1.2 against 1.2.0 compares 0 with 0 in the third step and
		// gives 0.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? number(pa[i]) : 0;
			int vb = i < pb.length ? number(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Reads the leading digits of a part: 3beta gives 3, and rc1 or an empty part give 0. Digits
	 * too long for an int, such as 99999999999, make parseInt throw, and the part then counts as
	 * Integer.MAX_VALUE.
	 */
	private static int number(String part) {
		String digits = part.replaceAll("[^0-9].*$", "");
		try {
			return digits.length() == 0 ? 0 : Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}
