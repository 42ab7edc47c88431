package com.sytevio.utils.http.core;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * Multipart body backed by an input stream; when built from a FileWrapper,
 * the wrapper's size is reported as the content length.
 */
public class FileBody extends InputStreamBody {
	private FileWrapper file;

	public FileBody(final InputStream in, final String filename) {
		super(in, filename);
	}

	public FileBody(final InputStream in, final String mimeType,
			final String filename) {
		super(in, mimeType, filename);
	}

	public FileBody(final FileWrapper file) {
		super(file.inputStream, file.contentType, file.fileName);
		this.file = file;
	}

	/**
	 * Reports the wrapper's size, or -1 (unknown length) for a body built from a bare stream. A
	 * wrapper whose size is null also reports -1.
	 */
	@Override
	public long getContentLength() {
		final Long size = file == null ? null : file.getFileSize();
		return size == null ? -1 : size;
	}
}
