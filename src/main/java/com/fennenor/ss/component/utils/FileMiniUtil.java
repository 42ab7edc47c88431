/*
 * Maps a file name to an icon drawable by looking only at the text after its last dot.
 */
package com.fennenor.ss.component.utils;

import com.fennenor.ss.R;

import java.util.Locale;

/**
 * Icon of a file by the extension of its name.
 */
public class FileMiniUtil {

	public static int fileRId(String name) {
		// A null name, or a name with no dot, gets the generic icon.
		if (name == null || name.lastIndexOf('.') < 0) {
			return R.drawable.f_file;
		}
		// Locale.US keeps the lowercasing independent of the device language. For example,
		// "Report.DOCX" gives "docx" and the document icon, while "a.tar.gz" gives "gz" and the
		// generic icon.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
			return R.drawable.f_doc;
		} else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et")) {
			return R.drawable.f_xls;
		} else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
			return R.drawable.f_ppt;
		} else if (ext.equals("pdf")) {
			return R.drawable.f_pdf;
		} else if (ext.equals("txt") || ext.equals("log")) {
			return R.drawable.f_txt;
		} else if (ext.equals("zip") || ext.equals("7z")) {
			return R.drawable.f_zip;
		} else if (ext.equals("rar")) {
			return R.drawable.f_rar;
		} else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
				|| ext.equals("bmp")) {
			return R.drawable.f_img;
		} else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mov")) {
			return R.drawable.file_video;
		}
		// Unlisted extensions, and a name that ends in a dot (an empty extension), fall back to
		// the generic icon.
		return R.drawable.f_file;
	}
}
