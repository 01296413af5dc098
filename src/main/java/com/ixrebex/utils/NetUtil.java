/*
 * Answers whether the device has a connected network, and turns objects into JSON request bodies
 * for OkHttp. The connectivity check reads the active network from the ConnectivityManager of the
 * application instance, so it needs no caller context. getNetWorkState reports one of two int
 * constants and isNetAvailable turns that into a boolean. createRequestBody serializes with a
 * fresh Gson per call.
 */
package com.ixrebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.ixrebex.MainApplication;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetUtil {
	/**
	 * Only these two values are ever returned by getNetWorkState, so callers can compare against
	 * NETWORK_HAVE alone.
	 */
	public static final int NETWORK_NONE = -1;// 无网络
	public static final int NETWORK_HAVE = 1;// 有网络

	/**
	 * 检测网络状况
	 *
	 * @return
	 */
	public static int getNetWorkState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication
				.getsInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network; both null and a known
		// but not yet connected network count as no network.
		if (networkInfo != null && networkInfo.isConnected()) {
			return NETWORK_HAVE;
		}
		return NETWORK_NONE;
	}

	/**
	 * 判断当前是否有网络
	 *
	 * @return
	 */
	public static boolean isNetAvailable() {
		if (getNetWorkState() == NETWORK_HAVE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建请求body
	 *
	 * @param param
	 * @return
	 */
	public static RequestBody createRequestBody(Object param) {
		// A null param yields a null body rather than a JSON "null" body, so callers must handle
		// the null.
		RequestBody body = null;
		if (param == null) {
			return body;
		}
		String strEntity = new Gson().toJson(param);
		// The content type declares UTF-8 JSON, matching the string Gson produces.
		body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
		return body;
	}
}
