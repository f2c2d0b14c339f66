package com.prilador.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

/**
 * 下载服务
 */
public class DownloadService extends Service {

	// 下载目录
	public static String DL_PATH = Environment.getExternalStorageDirectory() + "/Uniplay/Download/";

	public class DownloadBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder();
	}
}
