/*
 * Buffers the whole entity in memory and reports a running byte count after every chunk. It
 * decodes the text only after the stream ends.
 */
package com.sytevio.utils.http.core.entityhandler;

import com.sytevio.utils.http.core.RequestCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads a response body as text, in the charset the response names (UTF-8 when it names none),
 * reporting progress to the callback when one is given.
 */
public class StringEntityHandler {

	/**
	 * @return the body text, or null when there is no body
	 */
	public Object handleEntity(HttpEntity entity, RequestCallBack<?> callback) throws IOException {
		if (entity == null)
			return null;
		// getContentLength is negative when the length is unknown, and that value is passed to
		// onLoading unchanged.
		long total = entity.getContentLength();
		long current = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = entity.getContent();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				current += len;
				if (callback != null)
					callback.onLoading(total, current);
			}
		} finally {
			in.close();
		}
		// The charset is resolved after reading, since decoding needs the complete byte array. A
		// missing Content-Type and one without a charset parameter both fall back to UTF-8.
		Charset charset = null;
		ContentType type = ContentType.get(entity);
		if (type != null)
			charset = type.getCharset();
		if (charset == null)
			charset = Charset.forName("UTF-8");
		return new String(out.toByteArray(), charset);
	}
}
