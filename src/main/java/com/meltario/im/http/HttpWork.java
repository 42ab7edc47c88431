/*
 * Sends a form-encoded UTF-8 POST body and reads the whole reply as UTF-8 text. post blocks until
 * done or timed out, and returns null after logging on any non-200 status or exception.
 * postCallBack runs post on the calling thread and routes the outcome to an HttpCallBack, using
 * the main-thread failure path for ModelHttpCallBack.
 */
package com.meltario.im.http;

import com.meltario.im.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 表单 POST 到红包服务。post 同步返回应答正文（失败时为 null），须在后台线程调用。
 */
public class HttpWork {

    /**
     * Applied separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    public static String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // body is sent exactly as given, so it must already be form-encoded.
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, other 2xx codes included, counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("post " + url + " -> " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads in 4 KB chunks until end of stream, so the whole reply is held in memory.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("post " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, early returns included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 同步请求后交给 callback：无应答时 onFail，否则 parseNetworkResponse。
     */
    public static void postCallBack(String url, String body, HttpCallBack callback) {
        String res = post(url, body);
        // A null callback still sends the request.
        if (callback == null) {
            return;
        }
        if (res == null) {
            // ModelHttpCallBack failures go through postFail so onFail runs on the main thread;
            // other callbacks get onFail on the calling thread.
            if (callback instanceof ModelHttpCallBack) {
                ((ModelHttpCallBack) callback).postFail("当前网络不佳");
            } else {
                callback.onFail("当前网络不佳");
            }
        } else {
            // Any reply text, even a server error message, goes to parseNetworkResponse.
            callback.parseNetworkResponse(res);
        }
    }
}
