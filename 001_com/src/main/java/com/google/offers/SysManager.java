package com.google.offers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

public class SysManager {

	public static boolean checkCardState(Context context) {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getAppVersionName() {
		Context context = GCOffers.getInstance().getContext();
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public static String getExternalDictionary() {
		Context context = GCOffers.getInstance().getContext();
		if (!checkCardState(context)) {
			return context.getFilesDir().getAbsolutePath();

		} else {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	/**
	 * 获取设备标识
	 * 
	 * @return 设备标识
	 */
	public static String getImei() {
		String imei = ((TelephonyManager) GCOffers.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (imei == null) {
			return imei;
		}
		switch (imei.length()) {
		case 0:
		case 15:
		case 17:
			return imei;
		}
		return imei;
	}

	
	/**
	 * 获取用户标识
	 * 
	 * @return 用户标识
	 */
	public static String getImsi() {
		String imsi = ((TelephonyManager) GCOffers.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();
		if (imsi == null) {
			return imsi;
		}
		if (imsi.length() == 15) {
			return imsi;
		}
		return imsi;
	}

	/**
	 * 获取网络状态
	 * 
	 * @param context
	 * @return 没网络时返回-1, 否则返回当前网络的类型
	 */
	public static int getNetState(Context context) {
		int netstate = -1;// 没网络
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = conManager.getActiveNetworkInfo();
		if (active != null) {
			netstate = active.getType();
		}
		return netstate;
	}
	
	public static void installApp(File apkFile) {
		if (apkFile.getName().contains(".apk")) {
			Context context = GCOffers.getInstance().getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 判断当前网络是否可用
	 * @param context Context
	 * @return 可用为 true
	 */
	public static boolean isNetAvaliable(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isAvailable();
	}

}
