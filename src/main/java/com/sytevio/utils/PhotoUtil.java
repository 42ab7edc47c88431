package com.sytevio.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sytevio.utils.http.core.RequestCallBack;

/**
 * Uploads a picture taken or picked on a screen; the app supplies the upload.
 */
public abstract class PhotoUtil {

	protected Activity ctx;

	public PhotoUtil(Activity ctx) {
		this.ctx = ctx;
	}

	/**
	 * Sends bitmap to the server as a file of type iType; requester gets the reply.
	 */
	public abstract void upLoadBitmap(boolean showDlg, Bitmap bitmap, Integer iType, RequestCallBack<?> requester);
}
