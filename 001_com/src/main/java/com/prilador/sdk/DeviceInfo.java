/*
 * Gathers device, SIM, network, screen and storage details into a static JSON object. It also
 * keeps a device id in preferences and in a file on external storage, so the id outlives either
 * store being cleared. initDeviceInfo must run first: it fills the static fields, resolves the id
 * and builds the device JSON. getSsid, getDid and getOperator reuse the cached statics and query
 * the system only when those are empty. The file helpers and the day number serve ConfigureModule,
 * which stores its config with them and limits refreshes to once a day.
 */
package com.prilador.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class DeviceInfo {

	/**
	 * Cached by getOperator; while empty, each call asks the telephony service again.
	 */
	private static String operator = "";// 运营商信息
	private static String ssid = "";// wifi SSID;
	private static String bssid = "";// wifi BSSID
	/**
	 * Resolved from preferences, then the external file, then a fresh hash, in that order.
	 */
	private static String did = "";
	/**
	 * Built by initDeviceInfo and null until it has run.
	 */
	public static JSONObject device;
	public static int screenWidth, screenHeight,densityDpi;// 屏幕分辨率
	public static boolean isSim;
	public static String USER_AGENT = "";
	public static String mac = "";
	/**
	 * Set by initDeviceInfo, or lazily by getDid if that runs first.
	 */
	public static PreferencesHelper helper;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void initDeviceInfo(Context context) {
		// getDefaultUserAgent exists only from API 17, so older releases build a user agent by
		// hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			USER_AGENT = WebSettings.getDefaultUserAgent(context);
		} else {
			USER_AGENT = getCurrentUserAgent();
		}
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		Imei imeiOp = new Imei();
		ArrayList<String> imeis = imeiOp.getImei(context);

		WifiInfo wifiinfo = wifi.getConnectionInfo();
		mac = getMacAddress();
		bssid = wifiinfo.getBSSID();
		// The system wraps SSIDs in double quotes, so the quotes are stripped here.
		ssid = wifiinfo.getSSID().replaceAll("\"", "");
		String icc = null;
		String iccid = null;
		if (manager != null) {
			// These reads can throw SecurityException without permission. Both values then stay
			// null and are sent as empty strings.
			try {
				icc = manager.getSubscriberId();
				iccid = manager.getSimSerialNumber();
			} catch (SecurityException e) {
			}
			// isSim is only ever set to true, and only when the SIM state is READY at this moment.
			if (manager.getSimState() == TelephonyManager.SIM_STATE_READY)
				isSim = true;
		}

		String imsi = icc;
		String plt = Constants.PLATFORM_ANDROID;// 平台(1=>android)
		String ov = android.os.Build.VERSION.RELEASE;// os version
		WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		densityDpi = dm.densityDpi;
		float dpi = dm.density;
		String mdl = Build.MODEL.replaceAll("_", "!");
		String brd = Build.BRAND;
		int net = DeviceInfo.getNetWorkState(context);
		String opt = DeviceInfo.getOperator(context);
		String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		helper = PreferencesHelper.getInstance(context);
		did = helper.getDid();
		// The id lookup runs in three steps: preferences, then the hidden file, then MD5 of the
		// first IMEI, the MAC and the Android ID. The result is saved to both stores, so later
		// runs and getDid find it without hashing.
		if (TextUtils.isEmpty(did)) {
			try {
				File mFile = new File(DeviceInfo.getSdcardPath() + "/Android/.sys");
				String did_temp = DeviceInfo.readStringFromFile(mFile);
				try {
					// readStringFromFile returns null on failure. trim then throws, and the inner
					// catch leaves did unchanged, which is still empty.
					did = did_temp.trim();
				} catch (Exception e) {
				}
				if (TextUtils.isEmpty(did)) {
					String ime = imeis.get(0);
					// 由MD5(ime + mac + aid)作为DID
					did = MD5.getMD5((ime + mac + aid));
					SDKLog.e("info", "deviceinfo-----getMD5----->" + did);
				}
				// Dashes are removed and the id is cut to 32 characters, the length of an MD5 hex
				// string; for example, a 40-character value keeps its first 32.
				if (did != null)
					did = did.replace("-", "").trim();
				if (did != null && did.length() > 32) {
					did = did.substring(0, 32);
					SDKLog.e("info", "deviceinfo----substring------>" + did);
				}
				helper.saveDid(did);
				DeviceInfo.writeStringToFile(mFile, did);
			} catch (Exception e) {
			}
		}

		// An exception here stops further puts, but device is already assigned, so the fields
		// added before the failure stay in it.
		try {
			device = new JSONObject();
			device.put("dvt", 1);
			device.put("did", did);
			// A third or later IMEI is ignored, and an empty list adds no "ime" key.
			if (imeis.size() == 1) {
				device.put("ime", imeis.get(0));
			} else if (imeis.size() >= 2) {
				device.put("ime", imeis.get(0));
				device.put("ime2", imeis.get(1));
			}
			if (TextUtils.isEmpty(icc))
				device.put("icc", "");
			else
				device.put("icc", icc);
			if (TextUtils.isEmpty(iccid))
				device.put("iccid", "");
			else
				device.put("iccid", iccid);

			if (TextUtils.isEmpty(imsi))
				device.put("imsi", "");
			else
				device.put("imsi", imsi);
			device.put("plt", plt);
			device.put("ov", ov);
			device.put("dpi", dpi);
			device.put("swidth", screenWidth);
			device.put("sheight", screenHeight);
			device.put("mdl", mdl);
			device.put("brd", brd);
			device.put("aid", aid);
			device.put("lg", Locale.getDefault().getLanguage());
			device.put("net", net);
			device.put("opt", opt);
			if (TextUtils.isEmpty(mac))
				device.put("mac", "");
			else
				device.put("mac", mac);
			if (isSim)
				device.put("si", 1);
			else
				device.put("si", 0);
			device.put("bssid", bssid);
			device.put("ssid", ssid);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				device.put("ua", USER_AGENT);
			} else {
				device.put("ua", USER_AGENT);
			}
			// Total and free external storage in bytes, joined by "_".
			device.put("storesize", getStorageSize(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries eth1, then wlan0, and formats the hardware address as upper-case hex pairs joined by
	 * colons; for example, bytes 0A 1B 2C give "0A:1B:2C". If neither interface exists, or any
	 * step throws, the fixed fallback string is returned.
	 */
	private static String getMacAddress() {
		String macAddress = "02:00:00:00:00:02";
		NetworkInterface networkInterface;
		try {
			StringBuffer mac = new StringBuffer();
			networkInterface = NetworkInterface.getByName("eth1");
			if (networkInterface == null)
				networkInterface = NetworkInterface.getByName("wlan0");
			if (networkInterface == null)
				macAddress = "02:00:00:00:00:02";
			else {
					byte[] addr = networkInterface.getHardwareAddress();
					for (byte b : addr) {
						// %02X prints a negative byte in unsigned form; for example, -1 gives
						// "FF".
						mac.append(String.format("%02X:", b));
					}
					if (mac.length() > 0) {
						// Drops the colon left after the last pair.
						mac.deleteCharAt(mac.length() - 1);
					}
					macAddress = mac.toString();
			}
		} catch (Exception e) {
		}
		return macAddress;
	}

	/**
	 * Uses the SSID cached by initDeviceInfo. Only when that is empty does it ask WifiManager, and
	 * this path also strips angle brackets.
	 */
	public static String getSsid(Context context) {

		if (TextUtils.isEmpty(ssid)) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			ssid = wifi.getConnectionInfo().getSSID().replaceAll("\"", "").replaceAll("<", "").replaceAll(">", "");
		}
		return ssid;

	}

	/**
	 * Uses the same lookup order as initDeviceInfo, but takes the MAC from WifiInfo and neither
	 * strips dashes nor cuts the id to 32 characters. The finally block returns did even after a
	 * Throwable, so callers get whatever was resolved so far, possibly an empty value.
	 */
	@SuppressWarnings("finally")
	public static String getDid(Context context) {
		try {
			if (TextUtils.isEmpty(did)) {
				if (helper == null)
					helper = PreferencesHelper.getInstance(context);
				did = helper.getDid();
				if (TextUtils.isEmpty(did)) {
					WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					Imei imeiOp = new Imei();
					ArrayList<String> imeis = imeiOp.getImei(context);
					String mac = wifi.getConnectionInfo().getMacAddress();
					String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					String did_temp;
					File mFile = new File(getSdcardPath() + "/Android/.sys");
					did_temp = DeviceInfo.readStringFromFile(mFile);
					try {
						did = did_temp.trim();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(did)) {
						String ime;
						ime = imeis.get(0);
						// 由MD5(ime + mac + aid)作为DID
						did = MD5.getMD5((ime + mac + aid));
					}
					helper.saveDid(did);
					DeviceInfo.writeStringToFile(mFile, did);
				}
			}
		} catch (Throwable e) {

		} finally {
			return did;
		}
	}

	/**
	 * Concatenates the year digits and the unpadded day of the year, then parses them; for
	 * example, day 45 appends "45" to the year. ConfigureModule compares this with the stored
	 * config day.
	 */
	public static int getToday() {
		Calendar cal = Calendar.getInstance();
		String dayStr = "" + cal.get(Calendar.YEAR) + cal.get(Calendar.DAY_OF_YEAR);
		return Integer.parseInt(dayStr);
	}

	/**
	 * 获取外部存储总空间和可用空间
	 */
	private static synchronized String getStorageSize(Context ctx) {
		StatFs fStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

		long blocSize = fStatFs.getBlockSize();
		// Each size is block count times block size; for example, 1000 blocks of 4096 bytes give
		// 4096000. The long block size keeps the product in long range.
		long totalSize = fStatFs.getBlockCount() * blocSize;
		long availSize = fStatFs.getAvailableBlocks() * blocSize;

		return totalSize + "_" + availSize;
	}

	/**
	 * 默认UserAgent
	 */
	private static synchronized String getCurrentUserAgent() {
		Locale locale = Locale.getDefault();
		StringBuffer buffer = new StringBuffer();
		// Add version
		final String version = Build.VERSION.RELEASE;
		if (version.length() > 0) {

			buffer.append("Mozilla/" + version).append("(Linux; Android " + version);

		} else {
			// default to "1.0"
			buffer.append("Mozilla/1.0").append("(Linux; Android " + version);
		}
		buffer.append("; ");
		final String language = locale.getLanguage();
		if (language != null) {
			buffer.append(language.toLowerCase());
			final String country = locale.getCountry();
			if (country != null) {
				buffer.append("-");
				buffer.append(country.toLowerCase());
			}
		} else {
			// default to "en"
			buffer.append("en");
		}

		// The model is added only on release builds, where CODENAME is "REL".
		if ("REL".equals(Build.VERSION.CODENAME)) {
			final String model = Build.MODEL;
			if (model.length() > 0) {
				buffer.append("; ");
				buffer.append(model);
			}
		}
		final String id = Build.ID;
		// The closing parenthesis and the browser tail are appended only when Build.ID is not
		// empty.
		if (id.length() > 0) {
			buffer.append(" Build/");
			buffer.append(id);
			buffer.append(") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/45.0.2454.95 Mobile Safari/537.36");
		}

		return buffer.toString();

	}

	/**
	 * 从文件读取字符串
	 * 
	 * @param mFile
	 * @return 文件内容,读取失败返回 null
	 */
	public static String readStringFromFile(File mFile) {
		try {
			FileReader fileReader = new FileReader(mFile);
			StringBuffer buff = new StringBuffer();
			char[] chars = new char[1024];
			// Reads 1024-character chunks until read returns -1, appending only the count actually
			// read each time.
			while (true) {
				int count = fileReader.read(chars);
				if (count == -1)
					break;
				else
					buff.append(chars, 0, count);
			}
			fileReader.close();
			return buff.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把字符串写入文件
	 * 
	 * @param mFile
	 * @param content
	 */
	public static void writeStringToFile( File mFile,String content ) {
		try {
			// An existing file is deleted and recreated, so the new content replaces the old text.
			// Failures are swallowed, so callers cannot tell whether the write happened.
			if (mFile.exists())
				mFile.delete();
			mFile.createNewFile();
			FileWriter fileWriter = new FileWriter(mFile);
			fileWriter.write(content);
			fileWriter.close();
		} catch (Exception e) {
		}
	}

	// 获取SD卡根目录
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// 获取运营商信息
	public static String getOperator(Context context) {
		if (!TextUtils.isEmpty(operator)) {
			return operator;
		} else {
			TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != teleManager) {
				// CDMA phones use the network operator and other phones the SIM operator, in both
				// cases only when the SIM is READY. Otherwise operator stays empty and is looked
				// up again on the next call.
				if (teleManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
						&& teleManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					operator = teleManager.getNetworkOperator();
				} else if (teleManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					operator = teleManager.getSimOperator();
				}
			}

			return operator;
		}

	}

	// 获取当前网络状态
	public static int getNetWorkState(Context context) {
		// Stays NS_UNKNOWN for a null context, for no active or no connected network, and for any
		// type other than WIFI or MOBILE.
		int stateCode = NetworkState.NS_UNKNOWN;

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo internet = cm.getActiveNetworkInfo();
			if (internet != null && internet.isConnected()) {

				String typeName = internet.getTypeName();
				if (typeName.equalsIgnoreCase("WIFI")) {
					stateCode = NetworkState.NS_WIFI;
				} else if (typeName.equalsIgnoreCase("MOBILE")) {
					// 2g 3g 网络的话 在做进一步判断
					stateCode = isFastMobileNetwork(context);
				}

			}
		}

		return stateCode;
	}

	private static int isFastMobileNetwork(Context context) {

		int stateCode = NetworkState.NS_UNKNOWN;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The listed cases give 4G or 3G. Every other type, unknown included, reaches the default
		// and gives NS_2G, so this method never returns NS_UNKNOWN.
		switch (telephonyManager.getNetworkType()) {

		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			stateCode = NetworkState.NS_4G;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			stateCode = NetworkState.NS_3G;
			break;

		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		default:
			stateCode = NetworkState.NS_2G;
			break;
		}

		return stateCode;
	}

	// 网络连接类型
	public class NetworkState {

		/**
		 * Stored under "net" in the device JSON; 0 covers both no connection and an unrecognised
		 * type.
		 */
		public static final int NS_UNKNOWN = 0;
		public static final int NS_WIFI = 1;
		public static final int NS_2G = 2;
		public static final int NS_3G = 3;
		public static final int NS_4G = 4;

	}

}
