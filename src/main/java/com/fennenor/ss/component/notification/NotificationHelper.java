/*
 * Posts and clears the app's status bar notification for new messages, following the user's
 * notification settings. talkNotification turns a message or notice plus its warning into title
 * and text and calls tipNotify, which checks the settings, builds the notification with a tap
 * intent from pendingIntent and posts it under an id. Messages all share one id, so each new one
 * replaces the previous, and clearNotificationById removes it.
 */
package com.fennenor.ss.component.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fennenor.ss.R;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.tips.MsgWarnData;
import com.fennenor.ss.modules.setting.notify.SettingNewNotifyActivity;
import com.sytevio.utils.StrUtil;

/**
 * The app's entries in the status bar: new chat, group and notice messages and the message
 * centre's reminder. A tap opens the app.
 */
public class NotificationHelper {

	/** Id of the message notification (also the message centre's, GlobalConstants.G_NOTIFICATION_ID). */
	public static final int TALK_NOTIFICATION_ID = GlobalConstants.G_NOTIFICATION_ID;

	/** Where a tap on the notification leads. */
	public enum PendingIntentEnum {
		/** The app's start screen (the main screen once logged in). */
		MAIN(1);

		private int value;

		PendingIntentEnum(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Opens the app's launch screen, or, if the package has none, an intent only naming the
	 * package; the target's value is both the request code and the notification_target extra, and
	 * FLAG_UPDATE_CURRENT makes a later call for the same target replace the extras.
	 */
	private static PendingIntent pendingIntent(Context ctx, PendingIntentEnum target) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (intent == null) {
			intent = new Intent();
			intent.setPackage(ctx.getPackageName());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("notification_target", target.value());
		return PendingIntent.getActivity(ctx, target.value(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Shows a notification (unless the user turned them off): title and text, with sound and
	 * vibration when bRing and the user keeps them on, as id (a new one
	 * replaces the old one of the same id). bOngoing keeps it until it is cleared in the app.
	 */
	public static void tipNotify(Context ctx, String title, String text, boolean bRing, int id, boolean bOngoing,
			PendingIntentEnum target) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The user's choices in SettingNewNotifyActivity (kept in WPf, default on).
		WPf wpf = WPf.getInstance();
		// Turning off receiving stops every notification, ongoing ones included.
		if (nm == null || !wpf.get(SettingNewNotifyActivity.KEY_NOTIFY_RECEIVE, Boolean.class, true)) {
			return;
		}
		Notification.Builder builder = new Notification.Builder(ctx).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(text == null ? "" : text).setTicker(text)
				.setWhen(System.currentTimeMillis()).setAutoCancel(!bOngoing).setOngoing(bOngoing)
				.setContentIntent(pendingIntent(ctx, target == null ? PendingIntentEnum.MAIN : target));
		// Without bRing no defaults are set, so the notification comes without sound or vibration;
		// each of the two needs both the app constant and the user's setting.
		if (bRing) {
			int defaults = 0;
			if (GlobalConstants.NOTIFICATION_NEED_SOUND
					&& wpf.get(SettingNewNotifyActivity.KEY_NOTIFY_SOUND, Boolean.class, true)) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (GlobalConstants.NOTIFICATION_NEED_VIBRATE
					&& wpf.get(SettingNewNotifyActivity.KEY_NOTIFY_VIBRATE, Boolean.class, true)) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			builder.setDefaults(defaults);
		}
		nm.notify(id, builder.build());
	}

	/**
	 * A new chat, group or notice message while the app is in the background: the warning text
	 * (who sent what) and the message; silent when the sender is muted (voiceType SILENCE).
	 */
	public static void talkNotification(Context ctx, BaseData data, MsgWarnData warnData) {
		if (data == null || warnData == null || StrUtil.isEmptyOrNull(warnData.getWarn())) {
			return;
		}
		// Chat messages notify only while the app is in the background; notices notify in the
		// foreground as well.
		if (!SytevioApplication.getInstance().isBackground && data instanceof MsgData) {
			return;
		}
		// A missing voice type counts as ringing.
		boolean bRing = warnData.getVoiceType() == null
				|| warnData.getVoiceType().intValue() != EnumData.VoiceTypeEnum.SILENCE.value().intValue();
		String text = null;
		if (data instanceof MsgData) {
			MsgData msg = (MsgData) data;
			// Only text messages show their content; other message kinds and empty titles fall
			// back to the generic new-message text.
			text = msg.getType() == EnumData.MsgTypeEnum.TEXT.value() ? msg.getContent()
					: ctx.getString(R.string.utils_notify_new_msg);
		} else if (data instanceof NoticeData) {
			text = ((NoticeData) data).getTitle();
		}
		if (StrUtil.isEmptyOrNull(text)) {
			text = ctx.getString(R.string.utils_notify_new_msg);
		}
		tipNotify(ctx, warnData.getWarn(), text, bRing, TALK_NOTIFICATION_ID, false, PendingIntentEnum.MAIN);
	}

	/** Takes the message notification away (the user is reading the messages). */
	public static void clearNotificationById() {
		// Does nothing before the application context is set.
		Context ctx = SytevioApplication.ctx;
		if (ctx == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(TALK_NOTIFICATION_ID);
		}
	}
}
