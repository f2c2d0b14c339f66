package com.google.daemonservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 设备与项目信息，都从 context 读取。项目号、产品号和 LSN 取自清单的 meta-data，没有时为 0。
 */
public class Util {
	public static Context context = null;

	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static int getMetaInt(String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				return metaData.getInt(name, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Util", "meta-data", e);
		}
		return 0;
	}

	// 用户标识，可能为 null
	public static String gbmcGetActiveImsi() {
		return getTelephonyManager().getSubscriberId();
	}

	// 设备标识
	public static String gbmcGetImei() {
		return getTelephonyManager().getDeviceId();
	}

	// 手机号码
	public static String gbmcGetPhoneNum() {
		return getTelephonyManager().getLine1Number();
	}

	// 本机 mac 地址
	public static String gbmcGetLocalMacAddress() {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	// 项目标识号
	public static int gbmcGetProjectId() {
		return getMetaInt("PROJECT_ID");
	}

	// 产品标识号
	public static int gbmcGetProductId() {
		return getMetaInt("PRODUCT_ID");
	}

	public static int gbmcGetSwLSN() {
		return getMetaInt("SW_LSN");
	}
}
