package com.prilador.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	private ConnectivityManager cm;

	private NetworkUtil(Context context) {
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Not cached: each call builds a new wrapper around the connectivity service.
	 */
	public static NetworkUtil getInstance(Context context) {
		return new NetworkUtil(context);
	}

	public boolean isConnected() {
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isMobileConnected() {
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False on Wi-Fi or any other non-mobile active network, even when that network is
		// connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
