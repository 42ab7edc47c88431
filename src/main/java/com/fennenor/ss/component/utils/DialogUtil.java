/*
 * Assembles the app's dialogs from three building blocks. A SharedCommonDialog builder serves
 * message and content dialogs. A dlg_menu layout filled with one inflated row per item serves pick
 * lists. A dlg_confirm layout, whose confirm button takes a caller-visible id, serves
 * confirmations. The public methods only choose texts, ids and tags, then delegate to
 * initCommonDialog, initMenuDialog or initConfirmDialog. Nothing is kept between calls: each call
 * inflates fresh views and returns a new dialog.
 */
package com.fennenor.ss.component.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.data.MenuEnumData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.dialog.SharedCommonDialog;

/**
 * Builders for the app's dialogs. Every method returns the dialog unshown; callers show it.
 * <ul>
 * <li>Confirm dialogs ({@link #initCommonDialog}) report both buttons to one
 * DialogInterface.OnClickListener, with BUTTON_POSITIVE or BUTTON_NEGATIVE as "which".</li>
 * <li>Item lists ({@link #initLongClickDialog}, {@link #initLongCheckedClickDialog}) report the
 * clicked item to a View.OnClickListener as its TextView R.id.tv_dlg_title (a tap anywhere on the
 * row); its tag, and the row's, hold the Integer index of the item.</li>
 * <li>The screen confirm dialogs ({@link #initClearRecordDialog} ...) hand their confirm view to
 * the screen's View.OnClickListener; the screen tells it apart by the view id.</li>
 * </ul>
 */
public class DialogUtil {

	/** Id of the confirm view of {@link #initClearRecordDialog}, tested by SettingGeneralActivity. */
	public static final int ID_CLEAR_RECORD = 100896;
	/** Id of the confirm view of {@link #initClearDbDialog}, tested by SettingGeneralActivity. */
	public static final int ID_CLEAR_DB = 100895;
	/** Id of the confirm view of {@link #iniLogoutDialog}, tested by SettingGeneralActivity. */
	public static final int ID_LOGOUT = 10001;
	/** Id of the confirm view of {@link #exitCoDialog}, tested by SettingEnterpriseInfoActivity. */
	public static final int ID_EXIT_CO = 1007;

	/**
	 * A confirm dialog titled "提示" with "确定" and "取消".
	 */
	public static Dialog initCommonDialog(Context ctx, DialogInterface.OnClickListener listener, String msg) {
		// Fills in the default title and button texts from resources, then delegates to the
		// six-argument form.
		return initCommonDialog(ctx, listener, msg, ctx.getString(R.string.dialog_notice),
				ctx.getString(R.string.dialog_confirm), ctx.getString(R.string.dialog_cancel));
	}

	/**
	 * A confirm dialog titled "提示" with the given button texts.
	 */
	public static Dialog initCommonDialog(Context ctx, DialogInterface.OnClickListener listener, String msg,
			String okStr, String cancelStr) {
		// Only the title is defaulted here, so a null button text still drops that button.
		return initCommonDialog(ctx, listener, msg, ctx.getString(R.string.dialog_notice), okStr, cancelStr);
	}

	/**
	 * A null title leaves the dialog without one; a null button text leaves that button out, so
	 * (ok, null) gives a one-button notice.
	 */
	public static Dialog initCommonDialog(Context ctx, DialogInterface.OnClickListener listener, String msg,
			String title, String okStr, String cancelStr) {
		SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		if (okStr != null) {
			builder.setPositiveButton(okStr, listener);
		}
		if (cancelStr != null) {
			builder.setNegativeButton(cancelStr, listener);
		}
		return builder.create();
	}

	/**
	 * A notice with one "确定" button that only closes it.
	 */
	public static Dialog commonShowDialog(Context ctx, String msg) {
		SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.dialog_notice));
		builder.setMessage(msg);
		builder.setPositiveButton(ctx.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * A spinner with the message beside it (view_dialog_loading). An empty message hides the
	 * text.
	 */
	public static Dialog commonLoadingDialog(Context ctx, String msg) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.view_dialog_loading, null);
		TextView tvShow = (TextView) view.findViewById(R.id.loading_view_show);
		if (StrUtil.notEmptyOrNull(msg)) {
			tvShow.setText(msg);
		} else {
			tvShow.setVisibility(View.GONE);
		}
		Dialog dialog = new Dialog(ctx);
		// The no-title feature must be requested before setContentView, so that the window shows
		// only the inflated layout.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Only outside taps are blocked; the dialog can still be cancelled in other ways, such as
		// the back key, because setCancelable is not called.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A list of items; a click reports the row, whose tag is the Integer index in items. The
	 * listener dismisses the dialog itself. A null or empty title shows no title.
	 */
	public static Dialog initLongClickDialog(Context ctx, String title, String[] items,
			View.OnClickListener listener) {
		// No hint, no check marks and no tag array, so each row's tag is its index.
		return initMenuDialog(ctx, title, items, null, false, null, null, listener);
	}

	/**
	 * A list of chat-message actions (MenuEnumData.TalkMenuEnum values), shown by their names. A
	 * click reports the row; its tag holds the Integer action value (not the index).
	 */
	public static Dialog initLongClickDialog(Context ctx, String title, int[] menus, View.OnClickListener listener) {
		// A null menus array gives an empty list instead of failing.
		int[] values = menus == null ? new int[0] : menus;
		String[] items = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Where valueOf yields null, the row shows empty text but still carries its action
			// value as its tag.
			MenuEnumData.TalkMenuEnum menu = MenuEnumData.TalkMenuEnum.valueOf(values[i]);
			items[i] = menu == null ? "" : menu.strName();
		}
		return initMenuDialog(ctx, title, items, null, false, null, values, listener);
	}

	/**
	 * A single-choice list: the item equal to checkedStr is marked. A click reports the row; its
	 * R.id.tv_dlg_title holds the item text and the Integer index as tag.
	 */
	public static Dialog initLongCheckedClickDialog(Context ctx, String title, String[] items, String checkedStr,
			View.OnClickListener listener) {
		return initMenuDialog(ctx, title, items, checkedStr, true, null, null, listener);
	}

	/**
	 * As {@link #initLongCheckedClickDialog(Context, String, String[], String, View.OnClickListener)}
	 * with a hint line under the title.
	 */
	public static Dialog initLongCheckedClickDialog(Context ctx, String title, String[] items, String checkedStr,
			String hint, View.OnClickListener listener) {
		return initMenuDialog(ctx, title, items, checkedStr, true, hint, null, listener);
	}

	private static Dialog initMenuDialog(Context ctx, String title, String[] items, String checkedStr,
			boolean checkMode, String hint, int[] tags, View.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.dlg_menu, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_dlg_menu_title);
		View ivDv = view.findViewById(R.id.iv_dlg_dv);
		// Without a title the divider under it is hidden too, so no bare line is left at the top.
		if (StrUtil.notEmptyOrNull(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
			ivDv.setVisibility(View.GONE);
		}
		TextView tvHint = (TextView) view.findViewById(R.id.dv_tip);
		if (StrUtil.notEmptyOrNull(hint)) {
			tvHint.setText(hint);
		} else {
			tvHint.setVisibility(View.GONE);
		}
		LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_menu_content);
		// A null items array yields a dialog with only the title and the hint.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				View row = inflater.inflate(R.layout.view_menu_checked, llContent, false);
				TextView tvItem = (TextView) row.findViewById(R.id.tv_dlg_title);
				ImageView ivCheck = (ImageView) row.findViewById(R.id.iv_dlg_check);
				tvItem.setText(items[i]);
				// With a tags array the tag is tags[i], and items beyond its length fall back to
				// their index. For example, tags {5, 9} with three items give the tags 5, 9 and 2.
				Integer tag = tags != null && i < tags.length ? tags[i] : i;
				tvItem.setTag(tag);
				row.setTag(tag);
				// The checked row is chosen by text equality, so every item equal to checkedStr is
				// marked, and a null checkedStr marks none.
				boolean checked = checkMode && items[i] != null && items[i].equals(checkedStr);
				// Outside check mode the check image is removed from the layout, not only made
				// invisible.
				ivCheck.setVisibility(checkMode ? View.VISIBLE : View.GONE);
				ivCheck.setSelected(checked);
				tvItem.setSelected(checked);
				// The whole row is the target; the listener gets the item's TextView (text and tag),
				// as the callers read it (e.g. GroupActivityNew matches "上移" by its text).
				final TextView clicked = tvItem;
				// Copied to a final local so the anonymous listener can capture it; a null
				// listener makes the rows do nothing.
				final View.OnClickListener itemListener = listener;
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemListener != null) {
							itemListener.onClick(clicked);
						}
					}
				});
				llContent.addView(row);
			}
		}
		Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Unlike the loading dialog, a pick list closes on a tap outside it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Wraps a ready content view (a DlgContentView of actions, which handles its own clicks). A
	 * null title shows none; a non-null listener adds a "取消" button reported to it.
	 */
	public static Dialog initWorkOpDialog(Context ctx, DialogInterface.OnClickListener listener, View view,
			String title) {
		SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setContentView(view);
		if (listener != null) {
			// Without a listener the dialog has no button, so it closes only through its content
			// view or the usual cancel paths.
			builder.setNegativeButton(ctx.getString(R.string.dialog_cancel), listener);
		}
		return builder.create();
	}

	/**
	 * The gender chooser around the given view (a GendorView); "确定" reports to the listener.
	 */
	public static Dialog initGenderDialog(Context ctx, DialogInterface.OnClickListener listener, View view) {
		SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
		builder.setTitle("性别");
		builder.setContentView(view);
		// Only a confirm button is added, and it reports BUTTON_POSITIVE to the listener.
		builder.setPositiveButton(ctx.getString(R.string.dialog_confirm), listener);
		return builder.create();
	}

	/**
	 * Two choices for a new avatar: index 0 "拍照", index 1 "从相册选择" (row tags as in
	 * {@link #initLongClickDialog}).
	 */
	public static Dialog initAvatarDialog(Activity act, View.OnClickListener listener) {
		return initLongClickDialog(act, "设置头像",
				new String[] { act.getString(R.string.dialog_button_photo), act.getString(R.string.dialog_button_picker) },
				listener);
	}

	/** Confirm id {@link #ID_CLEAR_RECORD}. */
	public static Dialog initClearRecordDialog(Activity act, View.OnClickListener listener) {
		return initConfirmDialog(act, "确定要清空所有聊天记录吗?", "清空", listener, ID_CLEAR_RECORD);
	}

	/** Confirm id {@link #ID_CLEAR_DB}. */
	public static Dialog initClearDbDialog(Activity act, View.OnClickListener listener) {
		return initConfirmDialog(act, "数据初始化将清空本地缓存的数据，确定要初始化吗?", "初始化", listener, ID_CLEAR_DB);
	}

	/**
	 * Clears the history of one chat. Its two callers test different ids for the confirm view
	 * (DiscussDetailActivity R.id.up_ok, TalkDetailActivity R.id.btnLeft), so the confirm click is
	 * reported under both ids; each screen acts on the one it knows.
	 */
	public static Dialog initClearOneRecordDialog(Context ctx, final View.OnClickListener listener) {
		// A detached view that exists only to carry the second id; it is never added to a layout.
		final View alias = new View(ctx);
		alias.setId(R.id.btnLeft);
		return initConfirmDialog(ctx, "确定要清空聊天记录吗?", "清空", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// listener is called without a null check, so it must be non-null. It runs twice
				// per confirm tap: first with the real button (id R.id.up_ok), then with the
				// alias.
				listener.onClick(v);
				listener.onClick(alias);
			}
		}, R.id.up_ok);
	}

	/** Confirm id R.id.tv_clear. */
	public static Dialog initClearMsgCenterDialog(Activity act, View.OnClickListener listener) {
		return initConfirmDialog(act, "确定要清空所有消息吗?", "清空", listener, R.id.tv_clear);
	}

	/** Confirm id {@link #ID_LOGOUT}. */
	public static Dialog iniLogoutDialog(Activity act, View.OnClickListener listener) {
		return initConfirmDialog(act, "确定要退出登录吗?", "退出", listener, ID_LOGOUT);
	}

	/** Confirm id {@link #ID_EXIT_CO}. */
	public static Dialog exitCoDialog(Activity act, View.OnClickListener listener) {
		return initConfirmDialog(act, "退出后将不再接收该组织的信息，确定要退出该组织吗?", "退出", listener, ID_EXIT_CO);
	}

	/**
	 * Message, a confirm button carrying confirmId (its click goes to listener, which dismisses
	 * the dialog) and a "取消" button that only dismisses.
	 */
	private static Dialog initConfirmDialog(Context ctx, String msg, String okStr, View.OnClickListener listener,
			int confirmId) {
		// Inflated with no parent, so the layout parameters of the dlg_confirm root are dropped
		// and the Dialog window sizes the view.
		View view = LayoutInflater.from(ctx).inflate(R.layout.dlg_confirm, null);
		((TextView) view.findViewById(R.id.tv_dlg_msg)).setText(msg);
		Button btnOk = (Button) view.findViewById(R.id.btn_dlg_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_dlg_cancel);
		btnOk.setText(okStr);
		// Replacing the button's id lets one screen listener tell the dialogs apart. After this
		// the button can no longer be found by R.id.btn_dlg_ok.
		btnOk.setId(confirmId);
		// The confirm tap does not close the dialog here; only the cancel button is wired to
		// dismiss it.
		btnOk.setOnClickListener(listener);
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Set after the Dialog exists, because the handler captures it.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
