/*
 * Static helpers that ask ConnectivityManager for the active network and report whether it is
 * connected and what kind it is.
 */
package com.welleno.wawuworkers.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class BaseNetworkUtils {

	public enum NetType {
		WIFI, MOBILE, OTHER
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network can be present but not connected, so both checks must pass for true.
		return info != null && info.isConnected();
	}

	/** Kind of the active connection; null when there is none. */
	public static NetType getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return null;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetType.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NetType.MOBILE;
		// Any other type, such as ethernet or bluetooth, is reported as OTHER.
		default:
			return NetType.OTHER;
		}
	}
}
