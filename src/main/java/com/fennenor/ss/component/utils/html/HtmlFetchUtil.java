/*
 * Builds a link card from a web page. getHtmlLinkData starts a background thread that calls fetch
 * and posts the outcome to the main looper for the listener. fetch opens the connection, follows
 * one remaining redirect, reads about 400000 bytes at most, decodes them with decode and hands the
 * text to parse. parse takes title, description and picture from meta tags, with the title tag and
 * the first img as fallbacks. Any exception in fetch becomes fetchError; a page without a title
 * becomes fetchComplete(null).
 */
package com.fennenor.ss.component.utils.html;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.fennenor.ss.data.html.LinksData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a web page for a link card: its title, description and first picture. The page is fetched
 * on a background thread; the answer comes back on the main thread.
 */
public class HtmlFetchUtil {

	private static final int TIMEOUT_MS = 10000;
	/**
	 * Cap on decoded characters; the read loop stops near twice this many bytes.
	 */
	private static final int MAX_CHARS = 200000;

	private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern IMG = Pattern.compile("<img\\s[^>]*src\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)",
			Pattern.CASE_INSENSITIVE);

	public static void getHtmlLinkData(Context ctx, final String url, final HtmlFetchInterface listener) {
		// Bound to the main looper, so the listener always runs on the main thread, whatever
		// thread calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				LinksData data = null;
				boolean failed = false;
				try {
					// Each call uses its own thread. Every exception, a non-2xx status included,
					// goes to fetchError.
					data = fetch(url);
				} catch (Exception e) {
					L.e("读取网页失败 " + url + ": " + e);
					failed = true;
				}
				final LinksData result = data;
				final boolean error = failed;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A null listener is accepted; the fetch still runs and its outcome is
						// dropped.
						if (listener == null) {
							return;
						}
						if (error) {
							listener.fetchError();
						} else {
							listener.fetchComplete(result);
						}
					}
				});
			}
		}).start();
	}

	/** The link card of the page at url; null when the page shows no title. */
	static LinksData fetch(String url) throws Exception {
		// An address without a scheme is fetched over http. This completed address is also the
		// base for a relative image in parse.
		String address = url.contains("://") ? url : "http://" + url;
		HttpURLConnection conn = open(new URL(address));
		try {
			int status = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			// The connection already follows redirects itself. A 3xx with a Location header that
			// still arrives here is followed by hand exactly once, resolved against the current
			// URL.
			if (status >= 300 && status < 400 && location != null) {
				URL next = new URL(conn.getURL(), location);
				conn.disconnect();
				conn = open(next);
				status = conn.getResponseCode();
			}
			if (status < 200 || status >= 300) {
				throw new IllegalStateException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Stops at end of stream, or once 400000 bytes or more are held. The last write can
			// pass that mark by less than one buffer.
			while ((n = in.read(buf)) > 0 && out.size() < MAX_CHARS * 2) {
				out.write(buf, 0, n);
			}
			in.close();
			String html = decode(out.toByteArray(), conn.getContentType());
			if (html.length() > MAX_CHARS) {
				html = html.substring(0, MAX_CHARS);
			}
			return parse(html, address);
		} finally {
			conn.disconnect();
		}
	}

	/** A connection to url with the fetch's timeouts and browser User-Agent. */
	private static HttpURLConnection open(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit Mobile");
		return conn;
	}

	private static String decode(byte[] bytes, String contentType) {
		String charset = null;
		if (contentType != null) {
			Matcher m = CHARSET.matcher(contentType);
			if (m.find()) {
				charset = m.group(1);
			}
		}
		if (charset == null) {
			// ISO-8859-1 maps every byte to one char, so an ASCII charset declaration in the first
			// 4096 bytes is readable whatever the page's real encoding.
			String head = new String(bytes, 0, Math.min(bytes.length, 4096), Charset.forName("ISO-8859-1"));
			Matcher m = CHARSET.matcher(head);
			if (m.find()) {
				charset = m.group(1);
			}
		}
		// A charset from the header wins over one found in the page. No charset gives UTF-8, and a
		// name Charset.forName rejects also falls back to UTF-8.
		try {
			return new String(bytes, Charset.forName(charset == null ? "UTF-8" : charset));
		} catch (Exception e) {
			return new String(bytes, Charset.forName("UTF-8"));
		}
	}

	static LinksData parse(String html, String url) {
		String title = null;
		String description = null;
		String image = null;
		Matcher meta = META.matcher(html);
		while (meta.find()) {
			String tag = meta.group();
			// property is preferred over name, so a tag with both is read by its property.
			String name = attr(tag, "property");
			if (name == null) {
				name = attr(tag, "name");
			}
			String content = attr(tag, "content");
			if (name == null || content == null) {
				continue;
			}
			name = name.toLowerCase();
			// The first value of each kind wins; og:description and plain description share one
			// slot, whichever comes first.
			if (name.equals("og:title") && title == null) {
				title = content;
			} else if ((name.equals("og:description") || name.equals("description")) && description == null) {
				description = content;
			} else if (name.equals("og:image") && image == null) {
				image = content;
			}
		}
		if (title == null) {
			Matcher m = TITLE.matcher(html);
			if (m.find()) {
				title = m.group(1);
			}
		}
		if (image == null) {
			Matcher m = IMG.matcher(html);
			if (m.find()) {
				image = m.group(1);
			}
		}
		title = clean(title);
		if (StrUtil.isEmptyOrNull(title)) {
			return null;
		}
		description = clean(description);
		// A relative src such as ../a.png is made absolute against the page address; a value URI
		// cannot parse drops the image.
		if (image != null) {
			try {
				image = URI.create(url).resolve(image.trim()).toString();
			} catch (Exception e) {
				image = null;
			}
		}
		return new LinksData(image, title, description == null ? "" : description, url);
	}

	private static String attr(String tag, String name) {
		// A value containing either quote character does not match, and the attribute then counts
		// as missing.
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)
				.matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	private static String clean(String text) {
		if (text == null) {
			return null;
		}
		// fromHtml turns entities and inner tags into plain text; runs of whitespace become one
		// space.
		return Html.fromHtml(text).toString().replaceAll("\\s+", " ").trim();
	}
}
