package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.DownLoadUtil;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.Utils;

/**
 * 下载服务: 下载广告apk, 上报下载完成并启动安装; 安装完成后上报安装和激活
 */
public class DownloadService extends Service {

	// 下载目录
	public static String DL_PATH = Environment.getExternalStorageDirectory() + "/Uniplay/Download/";

	private Handler mHandler = new Handler();

	// 监听应用安装, 按包名找到下载记录并上报
	private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Record record = DatabaseUtils.getRecordByPkg(context, intent.getData().getSchemeSpecificPart());
			if (record != null) {
				sendTrack(record.getInstallsucc());
				sendTrack(record.getAppactive());
			}
		}
	};

	public class DownloadBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(mInstallReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mInstallReceiver);
		super.onDestroy();
	}

	// action=b: 下载记录id对应的apk, dtimes为下载尝试次数, isdown=false时不下载
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "b".equals(intent.getStringExtra("action")) && intent.getBooleanExtra("isdown", true)) {
			final long id = intent.getLongExtra("id", -1);
			final int dtimes = Math.max(1, intent.getIntExtra("dtimes", 1));
			final Record record = DatabaseUtils.getRecordById(this, id);
			if (record != null) {
				final String name = MD5.getMD5(record.getUrl()) + ".apk";
				showNotification(id, record, Constants.MSG_DOWNLOADING, null);
				new Thread() {
					@Override
					public void run() {
						boolean ok = false;
						for (int i = 0; i < dtimes && !ok; i++) {
							ok = DownLoadUtil.downloadAd(name, record.getApkmd5(), record.getUrl());
						}
						final boolean done = ok;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (done) {
									onDownloaded(id, record, DL_PATH + name);
								} else {
									((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel((int) id);
								}
							}
						});
					}
				}.start();
			}
		}
		return START_NOT_STICKY;
	}

	// 保存文件路径, 上报下载完成, 启动安装
	private void onDownloaded(long id, Record record, String path) {
		record.setFilePath(path);
		if (TextUtils.isEmpty(record.getPkgName())) {
			record.setPkgName(Utils.isValidApk(path, this));
		}
		DatabaseUtils.updateRecord(this, record, id);
		sendTrack(record.getDownsucc());
		Intent install = Utils.getIntent(this, path, new Intent(Intent.ACTION_VIEW));
		showNotification(id, record, Constants.MSG_DOWNLOADED,
				PendingIntent.getActivity(this, (int) id, install, PendingIntent.FLAG_UPDATE_CURRENT));
		startActivity(install);
	}

	private void showNotification(long id, Record record, String text, PendingIntent pendingIntent) {
		String title = TextUtils.isEmpty(record.getAppname()) ? Uri.parse(record.getUrl()).getLastPathSegment() : record.getAppname();
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(pendingIntent == null ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
		if (pendingIntent != null) {
			builder.setContentIntent(pendingIntent);
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify((int) id, builder.build());
	}

	private void sendTrack(String urls) {
		for (String url : Utils.string2List(urls)) {
			HttpUtil.AddTaskToQueueHead(url, Constants.MSG_TRACK, new ClickParser(), null);
		}
	}
}
