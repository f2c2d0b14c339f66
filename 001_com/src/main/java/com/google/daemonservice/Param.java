package com.google.daemonservice;

import android.content.Context;

/**
 * 更新下载的状态：是否在下载、是否已取消。
 */
public class Param {
	public static Context context = null;

	private static boolean isDownload = false;
	private static boolean isCancel = false;

	public static void setIsDownload(boolean download) {
		isDownload = download;
	}

	public static void setIsCancel(boolean cancel) {
		isCancel = cancel;
	}

	public static boolean isCancel() {
		return isCancel;
	}
}
