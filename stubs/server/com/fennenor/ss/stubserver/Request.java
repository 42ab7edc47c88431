/*
 * Stand-in for the app's missing backend server (see StubServer): one request as the app's
 * UserService sends it, a form (application/x-www-form-urlencoded) or a multipart upload.
 */
package com.fennenor.ss.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** An uploaded file part. */
	public static class UpFile {
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		UpFile(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, UpFile> files = new LinkedHashMap<String, UpFile>();

	public static Request parse(String contentType, InputStream in) throws IOException {
		Request req = new Request();
		byte[] body = LocalServer.readAll(in);
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			req.parseMultipart(body, boundaryOf(contentType));
		} else {
			req.parseForm(new String(body, UTF_8));
		}
		return req;
	}

	/** The request code (EnumData.RequestType), or -1 when missing. */
	public int itype() {
		try {
			return Integer.parseInt(get("itype"));
		} catch (Exception e) {
			return -1;
		}
	}

	public String get(String key) {
		return fields.get(key);
	}

	/** The sender: the logged-in user's mid, empty or null before login. */
	public String mid() {
		return get("mid");
	}

	/** The organisation the request is about. */
	public String coId() {
		return get("mCoId");
	}

	private void parseForm(String body) throws IOException {
		if (body.isEmpty()) {
			return;
		}
		decodeForm(body, fields);
	}

	/** Puts the pairs of a URL-encoded form ("k=v&k=v", as a query string too) into map. */
	static void decodeForm(String form, Map<String, String> map) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String boundary) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
			String headers = new String(body, start, headerEnd - start, UTF_8);
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
			System.arraycopy(body, headerEnd + 4, data, 0, data.length);
			String name = headerParam(headers, "name");
			String fileName = headerParam(headers, "filename");
			if (fileName != null) {
				files.put(name, new UpFile(URLDecoder.decode(fileName, "UTF-8"), header(headers, "Content-Type"), data));
			} else if (name != null) {
				fields.put(name, new String(data, UTF_8));
			}
			pos = next;
		}
	}

	private static String boundaryOf(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				return part.substring("boundary=".length()).replace("\"", "");
			}
		}
		throw new IllegalArgumentException("no boundary in " + contentType);
	}

	private static String headerParam(String headers, String param) {
		String key = " " + param + "=\"";
		int i = headers.indexOf(key);
		if (i < 0) {
			key = ";" + param + "=\"";
			i = headers.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static String header(String headers, String name) {
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith(name.toLowerCase() + ":")) {
				return line.substring(name.length() + 1).trim();
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
