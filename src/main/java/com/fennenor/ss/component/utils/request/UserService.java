/*
 * Sends form requests to the service endpoint and hands the reply text back on the main thread.
 * Each async call reads the server URL and the form values on the caller's thread, optionally
 * shows a loading dialog, then runs the HTTP work on a shared cached thread pool. deliver()
 * dismisses the dialog and calls the requester's onSuccess or onFailure through a main-looper
 * Handler. getServiceUrl() refreshes the static SERV_IP whenever bFlag is set, so every URL
 * builder calls it first. HttpUtil uses the same pool to stream downloads into files, with
 * optional resume.
 */
package com.fennenor.ss.component.utils.request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPfCommon;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.http.core.CustomMultipartEntity;
import com.sytevio.utils.http.core.FileBody;
import com.sytevio.utils.http.core.FileWrapper;
import com.sytevio.utils.http.core.RequestCallBack;

/**
 * 与服务器通信。每个请求是一次 POST 到 http://SERV_IP/service，表单字段是 ServiceParams 的
 * getFormValues()（itype、mid、mCoId、子类字段和 put 的值）；上传文件时是 multipart，文件在
 * fileParams 里。回复是 Result 的 JSON。请求在后台线程执行，回调在主线程。
 * 服务器是设置里的私有云地址（WPfCommon is_private_ip / private_ip），否则是默认服务器。
 */
public class UserService {

	/**
	 * 请求的路径
	 */
	private static final String SERVICE_PATH = "service";
	/**
	 * Used for both the connect timeout and the read timeout: 30 seconds each, in milliseconds.
	 */
	private static final int TIME_OUT = 30 * 1000;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 当前服务器地址（主机名，可带端口），不含 http://。
	 */
	public static String SERV_IP = EnumData.HttpServer.SERV_FORMAL.strName();
	/**
	 * 服务器设置改了：下一个请求前重新读取地址。
	 */
	public static boolean bFlag = true;

	/**
	 * Cached pool: every request and download runs on a pooled thread, and a new thread is made
	 * when none is idle, so concurrent requests do not wait behind each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static HttpUtil httpUtil;

	public static void getDataFromServer(ServiceParams params, ServiceRequester requester) {
		getDataFromServer(false, params, requester);
	}

	/**
	 * showDlg 为 true 且回调带着 Activity 时，请求期间显示“请稍后...”。
	 */
	public static void getDataFromServer(Boolean showDlg, ServiceParams params, ServiceRequester requester) {
		getDataFromServer(showDlg, params, true, requester);
	}

	/**
	 * cancelable: whether the loading dialog may be closed with Back.
	 */
	public static void getDataFromServer(Boolean showDlg, final ServiceParams params, Boolean cancelable,
			final ServiceRequester requester) {
		// The URL and the form values are both taken here on the calling thread, so changes made
		// to params after this call do not reach the request.
		final String url = getServiceUrl();
		final Map<String, String> values = params.getFormValues();
		// The dialog is created and shown on the calling thread, so with showDlg set this method
		// has to be called on the main thread.
		final Dialog dialog = showDialog(showDlg, cancelable, requester);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The body is the URL-encoded form sent as UTF-8 bytes; for example, values
					// a=1 and b="x y" give a=1&b=x+y.
					byte[] body = formBody(values).getBytes(UTF_8);
					HttpURLConnection conn = open(url);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// The byte length is known up front, so the body is streamed with a
					// Content-Length instead of being buffered by the connection.
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					// readReply throws on any status other than 200, which lands in the catch
					// below and reaches the requester as onFailure.
					deliver(dialog, requester, readReply(conn), null);
				} catch (IOException e) {
					deliver(dialog, requester, null, e);
				}
			}
		});
	}

	/**
	 * 上传 fileParams 里的文件（multipart），其余参数作为文本部分一起发送；文件的
	 * ProgressListener 收到上传进度。
	 */
	public static void getDataFromServerForUpFile(boolean showDlg, final ServiceParams params,
			final ServiceRequester requester) {
		final String url = getServiceUrl();
		final CustomMultipartEntity entity = new CustomMultipartEntity();
		// Every form value becomes a text/plain UTF-8 part, added before the file parts.
		for (Map.Entry<String, String> entry : params.getFormValues().entrySet()) {
			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), ContentType.create("text/plain", UTF_8)));
		}
		for (Map.Entry<String, FileWrapper> entry : params.fileParams.entrySet()) {
			FileWrapper file = entry.getValue();
			// With a known size the wrapper itself is given to FileBody; otherwise the part is
			// built from its input stream, content type and file name.
			if (file.getFileSize() != null) {
				entity.addPart(entry.getKey(), new FileBody(file));
			} else {
				entity.addPart(entry.getKey(), new FileBody(file.inputStream, file.contentType, file.getFileName()));
			}
			// The entity keeps only one listener and one size, so when several files carry
			// listeners, the last one in iteration order receives the progress.
			if (file.getListener() != null) {
				entity.setListener(file.getListener());
				entity.setFileSize(file.getFileSize());
			}
		}
		final Dialog dialog = showDialog(showDlg, true, requester);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					// Chunked mode with 8 KB chunks, because the multipart length is not computed
					// before writing.
					conn.setChunkedStreamingMode(8 * 1024);
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
					deliver(dialog, requester, readReply(conn), null);
				} catch (IOException e) {
					deliver(dialog, requester, null, e);
				}
			}
		});
	}

	/**
	 * 在当前线程上请求并等待回复（不能在主线程调用）。连不上或回复不是 JSON 时返回 null。
	 */
	public static ResultEx getSyncInfo(ServiceParams params) {
		try {
			byte[] body = formBody(params.getFormValues()).getBytes(UTF_8);
			HttpURLConnection conn = open(getServiceUrl());
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Parse errors are caught below along with IO errors, so the caller gets null for
			// both.
			return JSON.parseObject(readReply(conn), ResultEx.class);
		} catch (Exception e) {
			L.w("getSyncInfo", e);
			return null;
		}
	}

	/**
	 * 文件地址：服务器给的相对路径加上服务器地址，完整的 http 地址原样返回。
	 */
	public static String getDownloadUrl(String url) {
		if (StrUtil.isEmptyOrNull(url)) {
			return null;
		}
		// An absolute http or https address is returned unchanged.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		getServiceUrl();
		return "http://" + SERV_IP + (url.startsWith("/") ? "" : "/") + url;
	}

	/**
	 * Creates the HttpUtil on first use and returns that same instance afterwards.
	 */
	public static HttpUtil getHttpUtil() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}

	/**
	 * 下载文件。
	 */
	public static class HttpUtil {

		/**
		 * Downloads url into the file at path. With resume, an existing partial file is continued
		 * (when the server answers the range). The callback runs on the main thread: onLoading
		 * while bytes arrive, then onSuccess with the file or onFailure.
		 */
		public void download(final String url, final String path, final boolean resume,
				final RequestCallBack<File> callBack) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final File file = new File(path);
					try {
						// Resume starts from the current file length; without resume, or when
						// there is no file, the download begins at byte 0.
						long have = resume && file.exists() ? file.length() : 0;
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(TIME_OUT);
						conn.setReadTimeout(TIME_OUT);
						if (have > 0) {
							// An open-ended range asks for everything from byte have onward.
							conn.setRequestProperty("Range", "bytes=" + have + "-");
						}
						int code = conn.getResponseCode();
						// Only 200 and 206 are accepted; any other status reaches onFailure
						// through the catch.
						if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
							throw new IOException("HTTP " + code);
						}
						// Only a 206 reply appends. A 200 reply carries the whole file, so the
						// file is rewritten from the start even when resume was asked for.
						boolean append = code == HttpURLConnection.HTTP_PARTIAL;
						// When appending, total includes the bytes already on disk: with have =
						// 1000 and a 206 Content-Length of 500, total is 1500. It is -1 when the
						// server gives no length.
						final long total = conn.getContentLength() < 0 ? -1
								: conn.getContentLength() + (append ? have : 0);
						long current = append ? have : 0;
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file, append);
						byte[] buf = new byte[8 * 1024];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							final long done = current;
							// One onLoading post per buffer read, each adding at most 8 KB; done
							// is copied into a final local because current keeps changing.
							post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, done);
								}
							});
						}
						out.close();
						in.close();
						post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(file);
							}
						});
					} catch (final IOException e) {
						post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(e, e.getMessage());
							}
						});
					}
				}
			});
		}
	}

	private static String getServiceUrl() {
		// The settings are read only while bFlag is true; after that the cached SERV_IP is reused
		// until bFlag is set again.
		if (bFlag) {
			Boolean bPrivate = WPfCommon.getInstance().get("is_private_ip", Boolean.class, false);
			String privateIp = WPfCommon.getInstance().get("private_ip", String.class);
			// The private address is used only when the flag is true and the address is non-empty;
			// otherwise the default server is restored.
			if (bPrivate != null && bPrivate && StrUtil.notEmptyOrNull(privateIp)) {
				SERV_IP = privateIp.trim();
			} else {
				SERV_IP = EnumData.HttpServer.SERV_FORMAL.strName();
			}
			bFlag = false;
		}
		return "http://" + SERV_IP + "/" + SERVICE_PATH;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		// Output is enabled and POST is set before the caller writes the body; every service
		// request is opened here.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		return conn;
	}

	private static String formBody(Map<String, String> values) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// A separator goes before every pair except the first.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		// getResponseCode waits for the reply. Any status other than 200, including other 2xx
		// codes, is thrown as an IOException that carries the code.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		String reply = StrUtil.readText(in);
		in.close();
		// The connection is disconnected only after the body has been read in full.
		conn.disconnect();
		return reply;
	}

	private static Dialog showDialog(Boolean showDlg, Boolean cancelable, ServiceRequester requester) {
		// No dialog is shown when showDlg is null or false, or when there is no requester to
		// supply a Context.
		if (showDlg == null || !showDlg || requester == null) {
			return null;
		}
		Context ctx = requester.getContext();
		// A dialog needs a live Activity. An application Context or a finishing Activity gets no
		// dialog, and deliver() then skips the dismiss step.
		if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
			return null;
		}
		Dialog dialog = DialogUtil.commonLoadingDialog(ctx, "请稍后...");
		// A null cancelable counts as true.
		dialog.setCancelable(cancelable == null || cancelable);
		dialog.show();
		return dialog;
	}

	private static void deliver(final Dialog dialog, final ServiceRequester requester, final String body,
			final IOException error) {
		post(new Runnable() {
			@Override
			public void run() {
				// The dialog is dismissed before the callback, and only while it is still showing.
				// An exception from dismiss is swallowed so that the callback still runs.
				if (dialog != null && dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
				// With no requester the request still runs; only the dialog is handled.
				if (requester == null) {
					return;
				}
				if (error != null) {
					requester.onFailure(error, error.getMessage());
				} else {
					requester.onSuccess(body);
				}
			}
		});
	}

	private static void post(Runnable runnable) {
		// A new Handler on the main looper is made for each post; every callback in this class
		// reaches the main thread this way.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
