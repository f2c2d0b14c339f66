package com.prilador.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * 读取IMEI, 读不到时为空串
 */
class Imei {

	ArrayList<String> getImei(Context context) {
		ArrayList<String> imeis = new ArrayList<String>();
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Throwable e) {
		}
		imeis.add(imei == null ? "" : imei);
		return imeis;
	}
}
