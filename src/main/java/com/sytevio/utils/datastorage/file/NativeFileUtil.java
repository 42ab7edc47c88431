/*
 * Copies one file, or a directory tree recursively, into a destination directory and creates any
 * missing directories. copyAllFiles walks the tree and copyFile streams the bytes of each file.
 */
package com.sytevio.utils.datastorage.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeFileUtil {

	/**
	 * 把文件（或目录下的全部文件）复制到目录 dstDir 下，同名文件被覆盖。
	 */
	public static void copyAllFiles(String src, String dstDir) throws IOException {
		File source = new File(src);
		File target = new File(dstDir);
		// The destination is created first so that each nested call can write into its own new
		// subdirectory.
		if (!target.exists()) {
			target.mkdirs();
		}
		if (source.isDirectory()) {
			File[] files = source.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						// Each subdirectory recurses into a directory of the same name under
						// target, so the tree keeps its shape.
						copyAllFiles(f.getAbsolutePath(), new File(target, f.getName()).getAbsolutePath());
					} else {
						copyFile(f, new File(target, f.getName()));
					}
				}
			}
		} else {
			copyFile(source, new File(target, source.getName()));
		}
	}

	private static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read returns -1. The nested finally blocks close the
				// output and then the input even when a write throws.
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
