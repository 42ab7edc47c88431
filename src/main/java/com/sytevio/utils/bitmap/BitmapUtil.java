package com.sytevio.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.sytevio.utils.BitmapInit;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's image loader: Universal Image Loader with memory and disk cache, plus
 * <ul>
 * <li>server thumbnails: a thumb type is appended to a server address as "&th=" + type (unless the
 * address already carries one), which is also the cache key;</li>
 * <li>local paths ("/...") loaded as file addresses;</li>
 * <li>addresses whose load failed are kept in BitmapInit's error list and not tried again until
 * that list is cleared;</li>
 * <li>group chat icons: a DiscussShowData key is drawn as a grid of the member logos.</li>
 * </ul>
 */
public class BitmapUtil extends ImageLoader {

	/** Start of the key of a group chat icon (DiscussShowData). */
	static final String DISCUSS_KEY_PREFIX = "discuss://";
	/** Member logos per group chat icon key, as set by DiscussShowData.setIconStrs. */
	static final Map<String, String> DISCUSS_ICONS = new ConcurrentHashMap<String, String>();

	/** Thumb type of the member logos in a group icon (EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL). */
	private static final int DISCUSS_MEMBER_THUMB = 4;
	/** Thumb types the server offers (EnumData.ImageThumbTypeEnums values). */
	private static final int[] THUMB_TYPES = { 1, 2, 3, 4 };
	private static final int DISCUSS_ICON_SIZE = 180;
	private static final int DISCUSS_ICON_GAP = 4;
	private static final int DISCUSS_ICON_MAX = 9;
	private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;
	private static final int MEMBER_PLACEHOLDER_COLOR = 0xFFB0B0B0;

	private final DisplayImageOptions options;
	private final DisplayImageOptions roundOptions;
	private final DisplayImageOptions localOptions;

	public BitmapUtil(Context ctx) {
		super();
		Drawable placeholder = new ColorDrawable(PLACEHOLDER_COLOR);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.build();
		roundOptions = new DisplayImageOptions.Builder().cloneFrom(options).displayer(new CircleBitmapDisplayer())
				.build();
		localOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false)
				.considerExifParams(true).showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx.getApplicationContext())
				.imageDownloader(new Downloader(ctx.getApplicationContext())).defaultDisplayImageOptions(options)
				.build();
		init(config);
	}

	/**
	 * Options for pictures on this device (files, videos): kept in memory only.
	 */
	public DisplayImageOptions getLocalOptions() {
		return localOptions;
	}

	/**
	 * Shows uri in view (an ImageView gets it as its image, another view as its background). With a
	 * null view the image is only loaded into the caches.
	 *
	 * @param thumbType server thumbnail type, or null for the address as it is
	 */
	public void load(View view, String uri, Integer thumbType) {
		load(view, uri, thumbType, options);
	}

	public void load(View view, String uri, Integer thumbType, DisplayImageOptions displayOptions) {
		show(view, getRealUri(uri, thumbType), displayOptions);
	}

	/**
	 * As load, cut to a circle when round is true.
	 */
	public void load(View view, String uri, Integer thumbType, boolean round) {
		show(view, getRealUri(uri, thumbType), round ? roundOptions : options);
	}

	/**
	 * As load, cut to a circle.
	 */
	public void loadRound(View view, String uri, Integer thumbType) {
		show(view, getRealUri(uri, thumbType), roundOptions);
	}

	private void show(final View view, final String realUri, DisplayImageOptions displayOptions) {
		if (realUri != null && BitmapInit.getInstance().getErrList().contains(realUri)) {
			if (view instanceof ImageView)
				((ImageView) view).setImageDrawable(displayOptions.getImageOnFail(view.getResources()));
			return;
		}
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				L.e("image load failed " + imageUri + " " + failReason.getType());
				if (imageUri != null)
					BitmapInit.getInstance().getErrList().add(imageUri);
			}

			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				if (view != null && !(view instanceof ImageView) && loadedImage != null) {
					view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), loadedImage));
				}
			}
		};
		if (view instanceof ImageView) {
			displayImage(realUri, (ImageView) view, displayOptions, listener);
		} else if (realUri != null) {
			loadImage(realUri, displayOptions, listener);
		}
	}

	/**
	 * The address to load: a local path becomes a file address, and a server address gets
	 * "&th=" + thumbType. Null for an empty uri.
	 */
	private static String getRealUri(String uri, Integer thumbType) {
		if (StrUtil.isEmptyOrNull(uri))
			return null;
		if (uri.startsWith("/"))
			return ImageDownloader.Scheme.FILE.wrap(uri);
		ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(uri);
		if (thumbType != null && (scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTPS)
				&& !uri.contains("&th=")) {
			return uri + "&th=" + thumbType;
		}
		return uri;
	}

	/**
	 * Empties the memory and disk caches.
	 */
	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}

	/**
	 * Drops key, in every size and thumb type, from the memory and disk caches, and forgets that it
	 * failed.
	 */
	public void clearCache(String key) {
		if (key == null)
			return;
		List<String> memKeys = new ArrayList<String>(getMemoryCache().keys());
		for (String memKey : memKeys) {
			if (memKey.equals(key) || memKey.startsWith(key + "_") || memKey.startsWith(key + "&th=")) {
				getMemoryCache().remove(memKey);
			}
		}
		DiskCacheUtils.removeFromCache(key, getDiskCache());
		BitmapInit.getInstance().getErrList().remove(key);
		for (int thumb : THUMB_TYPES) {
			String thumbKey = key + "&th=" + thumb;
			DiskCacheUtils.removeFromCache(thumbKey, getDiskCache());
			BitmapInit.getInstance().getErrList().remove(thumbKey);
		}
	}

	/**
	 * The bitmap held in memory for key (put under key itself, or loaded from it at any size); null
	 * when there is none.
	 */
	public Bitmap getBitmapFromCache(String key) {
		if (key == null)
			return null;
		Bitmap bitmap = getMemoryCache().get(key);
		if (bitmap == null) {
			Collection<String> keys = getMemoryCache().keys();
			for (String memKey : keys) {
				if (memKey.startsWith(key + "_")) {
					bitmap = getMemoryCache().get(memKey);
					if (bitmap != null)
						break;
				}
			}
		}
		return bitmap;
	}

	/**
	 * The image stored on disk for key, decoded at about size; null when it isn't stored.
	 */
	public Bitmap getBitmapFromDiskCache(String key, ImageSize size) {
		if (key == null)
			return null;
		File file = DiskCacheUtils.findInCache(key, getDiskCache());
		if (file == null || !file.exists())
			return null;
		return BitmapDecoder.decodeSampledBitmapFromFile(file.getAbsolutePath(), size.getWidth(), size.getHeight());
	}

	/**
	 * Draws a group chat icon: up to nine member logos in a grid (one per cell, grey where a logo
	 * is missing or fails), rows centred.
	 */
	private Bitmap drawDiscussIcon(String iconStrs) {
		String[] icons = iconStrs.split(",");
		int count = Math.min(icons.length, DISCUSS_ICON_MAX);
		int cols = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
		int rows = (count + cols - 1) / cols;
		int cell = (DISCUSS_ICON_SIZE - DISCUSS_ICON_GAP * (cols + 1)) / cols;
		Bitmap result = Bitmap.createBitmap(DISCUSS_ICON_SIZE, DISCUSS_ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(PLACEHOLDER_COLOR);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint fill = new Paint();
		fill.setColor(MEMBER_PLACEHOLDER_COLOR);
		int top = (DISCUSS_ICON_SIZE - rows * cell - (rows - 1) * DISCUSS_ICON_GAP) / 2;
		ImageSize cellSize = new ImageSize(cell, cell);
		DisplayImageOptions memberOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// The first row takes the remainder, so the rows below it are full.
		int firstRowCount = count - (rows - 1) * cols;
		for (int i = 0; i < count; i++) {
			int row;
			int inRow;
			int colIndex;
			if (i < firstRowCount) {
				row = 0;
				inRow = firstRowCount;
				colIndex = i;
			} else {
				row = 1 + (i - firstRowCount) / cols;
				inRow = cols;
				colIndex = (i - firstRowCount) % cols;
			}
			int rowWidth = inRow * cell + (inRow - 1) * DISCUSS_ICON_GAP;
			int left = (DISCUSS_ICON_SIZE - rowWidth) / 2 + colIndex * (cell + DISCUSS_ICON_GAP);
			int y = top + row * (cell + DISCUSS_ICON_GAP);
			Rect dst = new Rect(left, y, left + cell, y + cell);
			String icon = icons[i].trim();
			Bitmap member = null;
			if (icon.length() > 0 && !"-1".equals(icon)) {
				member = loadImageSync(getRealUri(icon, DISCUSS_MEMBER_THUMB), cellSize, memberOptions);
			}
			if (member != null) {
				canvas.drawBitmap(member, null, dst, paint);
			} else {
				canvas.drawRect(dst, fill);
			}
		}
		return result;
	}

	/**
	 * Adds group chat icons to the addresses the loader can fetch.
	 */
	private class Downloader extends BaseImageDownloader {

		Downloader(Context ctx) {
			super(ctx);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
			if (imageUri.startsWith(DISCUSS_KEY_PREFIX)) {
				String iconStrs = DISCUSS_ICONS.get(imageUri);
				if (StrUtil.isEmptyOrNull(iconStrs))
					throw new IOException("no member icons for " + imageUri);
				Bitmap bitmap = drawDiscussIcon(iconStrs);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				bitmap.recycle();
				return new ByteArrayInputStream(out.toByteArray());
			}
			return super.getStreamFromOtherSource(imageUri, extra);
		}
	}
}
