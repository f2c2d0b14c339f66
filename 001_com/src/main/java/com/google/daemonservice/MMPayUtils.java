package com.google.daemonservice;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 计费开关和移动 MM 渠道号。
 */
public class MMPayUtils {
	private static final String TAG = "MMPayUtils";
	private static final String CHANNEL_FILE = "mmiap.xml";

	// 计费方式开关：0/1 按 SIM 卡运营商，2 QPay，3 不计费，4 联通沃，5 电信天翼
	public static int qpayOnOff = 0;
	// 2 时 MM 走 SmsPay.smsOrderBug
	public static int mmOnOff = 0;

	/**
	 * 从 assets/mmiap.xml 的 &lt;channel&gt; 读取 MM 渠道号，读不到时为 ""。
	 */
	public static String getMMChannelID(Context context) {
		String channel = "";
		try {
			InputStream in = context.getAssets().open(CHANNEL_FILE);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& "channel".equals(parser.getName())) {
					channel = parser.nextText().trim();
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "getMMChannelID", e);
		}
		return channel;
	}

	/**
	 * 后台上报项目号和渠道号，不关心应答。
	 */
	public static void sendChannelId(final Context context, final String projectId) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://mmchannel.example/channel?p=" + context.getPackageName()
							+ "&i=" + projectId + "&m=" + getMMChannelID(context);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "sendChannelId", e);
				}
			}
		}.start();
	}
}
