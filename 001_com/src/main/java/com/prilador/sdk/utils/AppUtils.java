package com.prilador.sdk.utils;

import android.content.Context;

/**
 * 应用安装判断
 */
public class AppUtils {

	public static boolean isPkgInstalled(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	// 多个包名用逗号分隔, 任一已安装即为true
	public static boolean hasPkg(Context context, String pkgs) {
		// Entries are trimmed, so "a, b" checks "a" and then "b" and stops at the first one
		// installed.
		for (String pkg : pkgs.split(",")) {
			if (isPkgInstalled(context, pkg.trim()))
				return true;
		}
		return false;
	}
}
