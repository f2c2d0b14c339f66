package com.prilador.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.prilador.sdk.JsonParser;
import com.prilador.sdk.utils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.HttpEntity;

/**
 * 网络请求队列: 一个后台线程依次执行任务, 结果回到主线程
 */
public class HttpUtil {

	private static final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();
	private static Thread worker;

	public static void AddTaskToQueueHead(String url, int taskId, JsonParser<?> parser, TaskEntity.OnResultListener l) {
		add(true, url, null, taskId, parser, l);
	}

	public static void AddTaskToQueueHead(String url, HttpEntity body, int taskId, JsonParser<?> parser,
			TaskEntity.OnResultListener l) {
		add(true, url, body, taskId, parser, l);
	}

	public static void AddTaskToQueueTail(String url, int taskId, JsonParser<?> parser, TaskEntity.OnResultListener l) {
		add(false, url, null, taskId, parser, l);
	}

	private static synchronized void add(boolean head, final String url, final HttpEntity body, final int taskId,
			final JsonParser<?> parser, final TaskEntity.OnResultListener l) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				execute(url, body, taskId, parser, l);
			}
		};
		if (head)
			queue.addFirst(task);
		else
			queue.addLast(task);
		if (worker == null) {
			worker = new Thread("uniplay-http") {
				@Override
				public void run() {
					while (true) {
						try {
							queue.takeFirst().run();
						} catch (Throwable e) {
						}
					}
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
	}

	private static void execute(String url, HttpEntity body, int taskId, JsonParser<?> parser,
			final TaskEntity.OnResultListener l) {
		final TaskEntity task = new TaskEntity(taskId);
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (body.getContentType() != null)
					conn.setRequestProperty("Content-Type", body.getContentType().getValue());
				OutputStream os = conn.getOutputStream();
				body.writeTo(os);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				task.errorMsg.errorMessage = "HTTP " + code;
			} else {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1)
					out.write(buf, 0, n);
				is.close();
				task.outObject = parser.parseInBackgroud(out.toString("UTF-8"));
				ok = true;
			}
		} catch (Exception e) {
			task.errorMsg.errorMessage = String.valueOf(e);
			SDKLog.e("HttpUtil", url + " " + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		if (l == null)
			return;
		final boolean success = ok;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (success)
					l.onResult(task);
				else
					l.onError(task);
			}
		});
	}
}
