package com.google.offers.update;

import android.util.Log;

import com.google.daemonservice.Param;
import com.google.offers.SysManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向更新服务器查询新版本。应答是 JSON：updateType（"0" 无更新，"1" 必须，"2" 可选）、
 * message、version、downloadUrl、fileName、fileSize。有新版本时准备好下载线程并让
 * UpdateHandler 显示提示框；查询失败时什么也不做。
 */
public class UpdateDownloader extends Thread {
	private static final String TAG = "UpdateDownloader";

	private String mUpServer;

	public UpdateDownloader(String upServer) {
		mUpServer = upServer;
	}

	@Override
	public void run() {
		final UpdateHandler.UpdateInfo info = new UpdateHandler.UpdateInfo();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUpServer).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			info.updateType = json.getString("updateType");
			info.message = json.optString("message");
			info.version = json.optString("version");
			info.downloadUrl = json.optString("downloadUrl");
			info.fileName = json.optString("fileName");
			info.fileSize = json.optString("fileSize");
		} catch (Exception e) {
			Log.e(TAG, "check update failed", e);
			return;
		}
		if (String.valueOf(UpdateHandler.UPDATE_TYPE_NONE).equals(info.updateType)) {
			return;
		}
		UpdateHandler handler = Updater.mUpdateHandler;
		handler.mThread = new Thread() {
			@Override
			public void run() {
				download(info);
			}
		};
		handler.obtainMessage(UpdateHandler.HANDLER_SHOW_ALEART_DIALOG, info).sendToTarget();
	}

	// 下载新版本：161 开始（总大小），162 进度，163 完成（文件），164 失败（原因）
	private void download(UpdateHandler.UpdateInfo info) {
		UpdateHandler handler = Updater.mUpdateHandler;
		Param.setIsCancel(false);
		File file = new File(SysManager.getExternalDictionary(), info.fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
			InputStream in = conn.getInputStream();
			handler.obtainMessage(161, conn.getContentLength(), 0).sendToTarget();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int count = 0;
			int n;
			while (!Param.isCancel() && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				count += n;
				handler.obtainMessage(162, Integer.valueOf(count)).sendToTarget();
			}
			out.close();
			in.close();
			if (!Param.isCancel()) {
				handler.obtainMessage(163, file).sendToTarget();
			}
		} catch (IOException e) {
			Log.e(TAG, "download failed", e);
			handler.obtainMessage(164, "下载失败：" + e.getMessage()).sendToTarget();
		}
	}
}
