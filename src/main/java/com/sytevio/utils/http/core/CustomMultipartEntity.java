/*
 * Multipart HTTP entity that reports upload progress: writeTo wraps the target stream in a
 * CountingOutputStream, which adds up the bytes of each write and then passes the listener the
 * share of fileSize sent so far. Listener and size are read when writeTo starts, so set them
 * before the entity is written.
 */
package com.sytevio.utils.http.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

	public static interface ProgressListener {
		void transferred(float num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;
		private Long fileSize;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener, final Long fileSize) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			this.fileSize = fileSize;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			sendPercent();
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			sendPercent();
		}

		/**
		 * Reports 0 when the size is unknown, 1 once the count passes fileSize, else the fraction,
		 * e.g. 512 of 2048 bytes gives 0.25. The count includes the multipart boundaries and
		 * headers, so it can run past fileSize.
		 */
		protected void sendPercent() {
			if (this.listener != null) {
				if (fileSize == null) {
					this.listener.transferred(0);
					return;
				}
				if (transferred > fileSize) {
					this.listener.transferred(1);
				} else {
					float num = (float)transferred / (float)fileSize;
					this.listener.transferred(num);
				}
			}
		}

	}

	private ProgressListener listener;

	public CustomMultipartEntity() {
		super();
	}

	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener, fileSize));
	}
	
	private Long fileSize;

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
}
