/*
 * Entry screen for chat backgrounds with three actions: open the built-in picker, pick an album
 * image, or apply a background to all chats. Storage follows the same split as the picker: a
 * per-friend TalkBgData row when friend_id is given, else the global "talk_background" preference.
 * Album picks come back through onActivityResult with request code 311. There the first image from
 * the application-wide selection list is confirmed in a dialog and saved. A static instance lets
 * the built-in picker finish this screen after a choice.
 */
package com.fennenor.ss.modules.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.base.TalkBgData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.work.discuss.DiscussDetailActivity;
import com.fennenor.ss.modules.wq.talk.TalkDetailActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;

public class SettingTalkBgActivity extends SharedDetailTitleActivity {

	/**
	 * Set in onCreate to the most recently created screen; other screens call
	 * getInstance().finish() on it.
	 */
	private static SettingTalkBgActivity instance;
	
	public static SettingTalkBgActivity getInstance() {
		return instance;
	}
	
	/**
	 * Album path the user confirmed on this screen; the apply-to-all action writes it to the
	 * preference last so it wins.
	 */
	String curPath;
	String friendId;
	TalkBgData talkBgData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_setting_talkbg);
		sharedTitleView.initTopBanner("聊天背景");
		initView();
		// Without extras friendId stays null, and every action works on the global preference
		// instead of a database row.
		if(getIntent() != null && getIntent().getExtras() != null)
			friendId = getIntent().getExtras().getString("friend_id");

		if(StrUtil.notEmptyOrNull(friendId)) {
			if (getDbUtil() != null) {
				// Quotes are doubled to keep friendId inside the SQL literal; the row found here
				// is reused when an album image is saved.
				talkBgData = getDbUtil().findByWhere(TalkBgData.class, "friendId='" + friendId.replace("'", "''") + "'");
			}
			if (talkBgData != null && talkBgData.getImgType().intValue() == EnumData.TalkBgImgType.DRAWABLE.value().intValue()) {
				imgPath = talkBgData.getImgPath();
			}
		}
	}

	String imgPath;
	
	private void initView() {
		// All three rows report to this activity's onClick.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.talkBgFromApp, R.id.talkBgFromAlbum, R.id.talkBgButton);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.talkBgFromApp) {
			// 从应用选择背景
			Intent intent = new Intent(this, SettingTalkBackgroundActivity.class);
			// friendId is forwarded even when null so the picker writes to the same storage this
			// screen uses.
			intent.putExtra("friend_id", friendId);
			startActivity(intent);
		} else if (v.getId() == R.id.talkBgFromAlbum) {
			// 从相册选择背景
			SelectMediaUtils.addPic(instance, 1);
		} else if (v.getId() == R.id.talkBgButton) {
			Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						TalkBgData talkBgData = null;
						if (getDbUtil() != null) {
							// String.valueOf turns a null friendId into the text "null", so the
							// query then matches friendId='null'.
							talkBgData = getDbUtil().findByWhere(TalkBgData.class, "friendId='" + String.valueOf(friendId).replace("'", "''") + "'");
						}
						if (talkBgData != null) {
							String tmpPath = talkBgData.getImgPath();
							// Order matters. This friend's background is first promoted to the
							// global preference. Then every TalkBgData row, for all friends, is
							// deleted. Finally a confirmed album image, if any, overwrites the
							// preference last.
							WPf.getInstance().put("talk_background", tmpPath);
						}
						getDbUtil().clear(TalkBgData.class);
						// curPath is set only after an album image was confirmed in this activity
						// instance.
						if (StrUtil.notEmptyOrNull(curPath)) {
							WPf.getInstance().put("talk_background", curPath);
						}
						break;
					default:
						break;
					}
					// Runs for every button, so a negative answer just closes the dialog.
					dialog.dismiss();
				}
			}, getString(R.string.talk_bg_all) + "?");
			mDialog.show();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and the shared selection list is cleared only on
		// this path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 311:
				// The picker leaves its result on the application object; only the first entry is
				// used.
				ArrayList<String> selectImgStrs = SytevioApplication.getInstance().getSelectedImgs();
				if (StrUtil.listNotNull(selectImgStrs)) {
					// Declared final so the dialog listener can capture it after the shared list
					// is cleared below.
					final String path = selectImgStrs.get(0);
					if (StrUtil.notEmptyOrNull(path)) {
						Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									curPath = path;
									if (StrUtil.notEmptyOrNull(friendId)) {
										// talkBgData was loaded in onCreate; switching its type to
										// PATH means the built-in grid then marks no cell as
										// selected.
										if (talkBgData != null) {
											talkBgData.setImgPath(path);
											talkBgData.setImgType(EnumData.TalkBgImgType.PATH.value());
										} else {
											talkBgData = new TalkBgData(EnumData.TalkBgImgType.PATH.value(), getMid(), friendId, path);
										}
										getDbUtil().save(talkBgData);
									} else {
										WPf.getInstance().put("talk_background", path);
									}
									// Finishes this screen and any live chat screens, mirroring
									// the built-in picker.
									finish();

									if (TalkDetailActivity.getInstance() != null) {
										TalkDetailActivity.getInstance().finish();
									}

									if (DiscussDetailActivity.getInstance() != null) {
										DiscussDetailActivity.getInstance().finish();
									}
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}, "确定要使用这张图吗?");
						mDialog.show();
					}
				}
				// This runs as soon as the dialog is shown, before the user answers, which is why
				// path was copied into a local first.
				SytevioApplication.getInstance().getSelectedImgs().clear();
				break;
			}
		}
	}

}
