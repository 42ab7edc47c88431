/*
 * Computes the aspect ratio of an image file without loading its pixels.
 */
package com.sytevio.utils.bitmap;

import android.graphics.BitmapFactory;

public class ImageUtil {

	/**
	 * Width divided by height of the image file at path, read from its header only. A file that
	 * can't be read as an image counts as square (1).
	 */
	public static Float getImageScale(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so no bitmap is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return 1f;
		// E.g. 1200x800 gives 1.5; the float cast keeps the fraction.
		return (float) options.outWidth / options.outHeight;
	}
}
