/*
 * Reads the host app's name, package, version and install time once, into static fields and into
 * the JSONObject that ad requests send as "app".
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class AppInfo {

	/**
	 * Null until initAppInfo gets past getPackageInfo; a failure after that can leave it partly
	 * filled.
	 */
	public static JSONObject app;
	public static String appName = "";
	public static String versionName = "";
	public static String packageName = "";
	public static int versionCode = 0;
	public static long installTime = 0L;
	public static String packageCacheDir = null;
	public static String packageDataDir = null;
	private static boolean isInited = false;
	/**
	 * Init app info
	 */
	@SuppressWarnings("static-access")
	public static final boolean initAppInfo(Context context) {
		// Later calls return at once, so the values from the first context stay.
		if (isInited)
			return isInited;
		PackageManager pManager = context.getPackageManager();

		try {
			appName = context.getApplicationInfo().loadLabel(pManager).toString();
			packageName = context.getPackageName();
			PackageInfo info = pManager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			installTime = info.firstInstallTime;
			app = new JSONObject();
			app.put("an", appName);
			app.put("pkg", packageName);
			app.put("ver", versionName);
			app.put("vc", versionCode);
			app.put("ist", installTime);
			app.put(Constants.ISGDT, 1);
		} catch (Exception e) {
		}

		packageCacheDir = context.getCacheDir().getAbsolutePath();
		packageDataDir = context.getFilesDir().getAbsolutePath();

		// Set even when the try block failed, so a failed first call is never retried.
		isInited = true;
		return isInited;
	}
}
