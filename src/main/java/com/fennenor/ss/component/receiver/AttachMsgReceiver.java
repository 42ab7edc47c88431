/*
 * Receives AttachService's transfer progress broadcasts and passes each to the hook for its
 * action, which a subclass overrides. Both hooks do nothing by default, and other actions are
 * ignored.
 */
package com.fennenor.ss.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Progress of AttachService's transfers: uploads come as "com.fennenor.ss.UploadCountService"
 * (extra "upload_data", a PercentData), downloads as "com.fennenor.ss.DownloadCountService"
 * (extras download_id, download_percent, download_complete, download_file). A screen overrides
 * the hook of the kind it registers for.
 */
public abstract class AttachMsgReceiver extends BroadcastReceiver {

	public static final String ACTION_UPLOAD = "com.fennenor.ss.UploadCountService";
	public static final String ACTION_DOWNLOAD = "com.fennenor.ss.DownloadCountService";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (ACTION_UPLOAD.equals(intent.getAction())) {
			uploadCountReceived(intent);
		} else if (ACTION_DOWNLOAD.equals(intent.getAction())) {
			downloadCountReceived(intent);
		}
	}

	public void uploadCountReceived(Intent intent) {
	}

	public void downloadCountReceived(Intent intent) {
	}
}
