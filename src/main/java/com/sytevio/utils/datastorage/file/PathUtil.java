/*
 * Resolves the app's storage root and its data, file and voice subdirectories, creating each one
 * on demand. The root is cached in rootPath after the first successful lookup. initUtil changes
 * the root folder name and clears the cache, so the next lookup rebuilds the path under the new
 * name.
 */
package com.sytevio.utils.datastorage.file;

import android.content.Context;
import android.os.Environment;

import com.sytevio.BaseInit;

import java.io.File;

/**
 * 应用文件目录：外部存储可用时在应用的外部目录下，否则在内部目录下，以 appCode 为根。
 */
public class PathUtil {

	private static String appCode = "sytevio";
	private static String rootPath;

	public static void initUtil(String code) {
		if (code != null && code.length() > 0) {
			appCode = code;
		}
		rootPath = null;
	}

	/**
	 * 根目录；上下文尚未设置时为 null。
	 */
	public static String getWQPath() {
		if (rootPath == null) {
			Context ctx = BaseInit.ctx;
			if (ctx == null) {
				return null;
			}
			File base = null;
			// External storage is tried only when it is mounted. getExternalFilesDir can still
			// return null, and the null check below then falls back to the internal files
			// directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				base = ctx.getExternalFilesDir(null);
			}
			if (base == null) {
				base = ctx.getFilesDir();
			}
			// The root is cached only when a context exists; while BaseInit.ctx is null, every
			// call returns null and retries later.
			rootPath = mkdirs(new File(base, appCode));
		}
		return rootPath;
	}

	public static String getDataPath() {
		return subPath("data");
	}

	public static String getFilePath() {
		return subPath("file");
	}

	public static String getVoicePath() {
		return subPath("voice");
	}

	/**
	 * 是本机文件路径（而不是网址）。
	 */
	public static boolean isPathInDisk(String path) {
		return path != null && (path.startsWith("/") || path.startsWith("file://"));
	}

	private static String subPath(String name) {
		String root = getWQPath();
		// A null root passes through, so every subdirectory getter also returns null until a
		// context is set.
		return root == null ? null : mkdirs(new File(root, name));
	}

	private static String mkdirs(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
