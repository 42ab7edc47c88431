/*
 * Checks connectivity in two ways. detect asks the system connectivity service whether an active
 * network is reported available. isConnServer makes a blocking HTTP request to the configured
 * server address.
 */
package com.fennenor.ss.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fennenor.ss.component.utils.request.UserService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络工具类
 * 
 */
public class NetworkUtil {

	/**
	 * 检测网络
	 * 
	 */
	public static boolean detect(Context ctx) {
		boolean isNetworkAvailable = false;
		ConnectivityManager cwjManager = (ConnectivityManager) ctx
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, or with no active network, the result stays false.
		if(cwjManager != null) {
			NetworkInfo networkinfo = cwjManager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				isNetworkAvailable = true;
			}
		}
		return isNetworkAvailable;
	}

	/**
	 * Returns true only when the server answers with status 200 within the 5 second connect
	 * timeout; any other status or any exception gives false. The call blocks, so on Android it
	 * must run off the main thread.
	 */
	public static boolean isConnServer() {
		boolean serv_state = false;
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://" + UserService.SERV_IP);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				serv_state = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
		return serv_state;
	}
}
