// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMImage), which no registry serves.
// It only holds the picture handed to a share (a bitmap, a resource id, a file or a url).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

	private final Object source;

	public UMImage(Context context, Bitmap bitmap) {
		this.source = bitmap;
	}

	public UMImage(Context context, int resId) {
		this.source = resId;
	}

	public UMImage(Context context, File file) {
		this.source = file;
	}

	public UMImage(Context context, String url) {
		this.source = url;
	}
}
