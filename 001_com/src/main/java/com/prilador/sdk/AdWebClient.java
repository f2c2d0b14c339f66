/*
 * Watches page events in the ad web views and treats navigation as a click. A finished page calls
 * back into the view so it can switch ads. A page start for any URL other than about:blank
 * notifies the callback and queues the ad's click-tracking URLs. Then, for http(s) URLs, it either
 * records an APK download and starts DownloadService, or opens AdActivity with the URL and the
 * ad's tracking lists. setAdEntity must be called with the ad being loaded, since all tracking
 * data comes from it.
 */
package com.prilador.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

public class AdWebClient extends WebViewClient {

	public AdWebClient(Context context) {
		super();
		this.context = context;
	}

	private AdEntity adEntity;
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAdEntity(AdEntity adEntity) {
		this.adEntity = adEntity;
	}
	/**
	 * Set by AdView; while it is null, neither load-finish nor page-start is passed on.
	 */
	public WZAdWebViewCallback callback;
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(callback!=null){
			callback.onWebViewLoadFinish(view);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load every URL itself, so each navigation reaches
		// onPageStarted, where clicks are handled.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		SDKLog.e("AdWebClient onPageStarted", " "+url);
		// about:blank is skipped so it does not count as a click.
		if (!url.equals("about:blank")) {
			if (callback != null) {
				callback.onPageStarted();
			}
			try {
				sendTrack(adEntity.click);
				// The click list is also kept in the static Constants.click_send.
				Constants.click_send=adEntity.click;
				Uri uri = Uri.parse(url);
				SDKLog.e("AdWebClient onPageStarted "+uri.getPath(), uri.getScheme()+" "+url);
				// A URL without a scheme makes getScheme return null; the exception is caught
				// below and nothing is opened, though the click tracking has already been queued.
				String scheme = uri.getScheme().toLowerCase();
				if(scheme.equals("http")||scheme.equals("https")){
					String path = uri.getPath().toLowerCase();
					// An APK is detected either by a .apk path or by Utils.isAPK on the full URL.
					if (path.endsWith(".apk")||Utils.isAPK(url)) {
						// The download is saved to the database first; its row id goes to the
						// service with action "b" and the ad's dtimes.
						long downloadId = insertDownloadRecord(context, adEntity, url);
						Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
						intent.putExtra("action", "b");
						intent.putExtra("id", downloadId);
						intent.putExtra("dtimes", adEntity.dtimes);
						context.getApplicationContext().startService(intent);
						// Both calls use the application context; mDownloadBinder is set while the
						// service stays connected.
						context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

						Utils.showToast(context, "正在下载中...请稍候!");
					} else {
						Intent intent = new Intent(context, AdActivity.class);
						intent.putExtra("st", adEntity.st);
						intent.putExtra("url", url);
						if (!TextUtils.isEmpty(adEntity.dplink)) {
							intent.putExtra("dplink", adEntity.dplink);
						}
						if (!adEntity.downsucc.isEmpty())
							intent.putExtra("downsucc ", adEntity.downsucc);
						if (!adEntity.installsucc.isEmpty())
							intent.putExtra("installsucc", adEntity.installsucc);
						if (!adEntity.appactive.isEmpty())
							intent.putExtra("appactive", adEntity.appactive);
						if(adEntity.kt.size()>0)
							intent.putExtra("kt", adEntity.kt);
						intent.putExtra("dtimes", adEntity.dtimes);
						context.startActivity(intent);
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	DownloadService.DownloadBinder mDownloadBinder;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadBinder = (DownloadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloadBinder = null;
		}
	};

	/**
	 * Copies the ad's package, names, icon, checksum and its download, install and activation
	 * tracking lists (joined by Utils.list2String) into a Record, and returns the id DatabaseUtils
	 * gives it.
	 */
	public long insertDownloadRecord(Context context, AdEntity ad, String url) {
		Record record = new Record();
		record.setUrl(url);
		record.setPkgName(ad.pkg);
		record.setCname((Utils.list2String(ad.cname)));
		record.setIaction(ad.iaction);
		record.setDownsucc(Utils.list2String(ad.downsucc));
		record.setInstallsucc(Utils.list2String(ad.installsucc));
		record.setAppactive(Utils.list2String(ad.appactive));
		record.setApkmd5(ad.md5);
		record.setSin(ad.sin);
		record.setRpt(ad.rpt);
		record.setAppname(ad.appname);
		record.setAppicon(ad.appicon);
		return DatabaseUtils.insertRecord(context, record);

	}

	/**
	 * Queues each URL at the head of HttpUtil's queue with ClickParser and no listener, so results
	 * are not reported back; a null list is caught and printed.
	 */
	public void sendTrack(ArrayList<String> track) {
		SDKLog.e("INFO", this.getClass().getName() + "onpagestart-click: 上报");
		try {
			for (String url : track) {
				HttpUtil.AddTaskToQueueHead(url, 257, new ClickParser(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
}
