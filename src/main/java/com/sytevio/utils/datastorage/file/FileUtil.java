package com.sytevio.utils.datastorage.file;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.math.BigDecimal;

public class FileUtil {

	/** 单位：1 字节，2 KB，3 MB，4 GB */
	private static final int SIZETYPE_B = 1;
	private static final int SIZETYPE_KB = 2;
	private static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * 文件或目录（含子目录）的大小，按 unit 换算；不存在时为 0。
	 */
	public static double getFileOrFilesSize(String filePath, int unit) {
		if (filePath == null) {
			return 0;
		}
		return formetFileSize(getSize(new File(filePath)), unit);
	}

	/**
	 * Recursive sum: a plain file gives its length and a directory gives the sum over its entries
	 * at every depth. A missing path, or a directory whose listing returns null, counts as 0.
	 */
	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	/**
	 * 字节数按 unit 换算，保留两位小数。
	 */
	public static double formetFileSize(long fileS, int unit) {
		double size;
		switch (unit) {
		case SIZETYPE_KB:
			size = fileS / 1024d;
			break;
		case SIZETYPE_MB:
			size = fileS / 1048576d;
			break;
		case SIZETYPE_GB:
			size = fileS / 1073741824d;
			break;
		default:
			size = fileS;
		}
		// Example: 1536 bytes with unit 2 gives 1536 / 1024 = 1.5, returned as 1.50. Any unit
		// outside 2 to 4 leaves the byte count unchanged.
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 本机路径转成图片加载用的 file:// 地址。
	 */
	public static String getFormatFilePath(String path) {
		if (path == null || path.startsWith("file://")) {
			return path;
		}
		return ImageDownloader.Scheme.FILE.wrap(path);
	}
}
