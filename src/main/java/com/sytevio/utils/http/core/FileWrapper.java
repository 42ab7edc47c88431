/*
 * Bundles one upload's stream, name, content type, optional size and optional progress listener;
 * the shorter constructors pass null for the size and listener.
 */
package com.sytevio.utils.http.core;

import java.io.InputStream;
import java.net.URLEncoder;

public class FileWrapper {
	public InputStream inputStream;
	public String fileName;
	public String contentType;
	public Long fileSize;
	public CustomMultipartEntity.ProgressListener listener;

	public FileWrapper(InputStream inputStream, String fileName,
			String contentType) {
		this(inputStream, fileName, contentType, null);
	}

	public FileWrapper(InputStream inputStream, String fileName,
			String contentType, Long fileSize) {
		this(inputStream, fileName, contentType, fileSize, null);
	}

	public FileWrapper(InputStream inputStream, String fileName,
			String contentType, Long fileSize, CustomMultipartEntity.ProgressListener listener) {
		this.inputStream = inputStream;
		// The name is URL-encoded as UTF-8, e.g. "a b.jpg" becomes "a+b.jpg"; if encoding throws,
		// as it does for a null name, the name is kept unchanged.
		try {
			this.fileName = URLEncoder.encode(fileName, "UTF-8");
		} catch (Exception e) {
			this.fileName = fileName;
		}
		this.contentType = contentType;
		this.fileSize = fileSize;
		this.listener = listener;
	}

	/**
	 * A null name, kept by the constructor, reads as "nofilename".
	 */
	public String getFileName() {
		return fileName != null ? fileName : "nofilename";
	}

	public Long getFileSize() {
		return fileSize;
	}

	public CustomMultipartEntity.ProgressListener getListener() {
		return listener;
	}

	public void setListener(CustomMultipartEntity.ProgressListener listener) {
		this.listener = listener;
	}
}
