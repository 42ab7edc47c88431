package com.sytevio.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide image bookkeeping: the addresses whose load failed (BitmapUtil does not retry them
 * until the set is cleared), masked (bubble-shaped) chat images, and the cell size worked out for
 * each chat image.
 */
public class BitmapInit {

	private static BitmapInit instance;

	private final Set<String> errList = Collections.synchronizedSet(new LinkedHashSet<String>());
	private final Map<String, Bitmap> maskImages = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<String, Point> cellPoint = Collections.synchronizedMap(new HashMap<String, Point>());

	public static BitmapInit getInstance() {
		if (instance == null)
			instance = new BitmapInit();
		return instance;
	}

	private BitmapInit() {
	}

	public Set<String> getErrList() {
		return errList;
	}

	public Map<String, Bitmap> getMaskImages() {
		return maskImages;
	}

	public Map<String, Point> getCellPoint() {
		return cellPoint;
	}
}
