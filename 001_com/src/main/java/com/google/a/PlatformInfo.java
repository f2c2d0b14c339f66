package com.google.a;

import android.content.Context;

import com.google.purchase.mmsms.SmsPay;

/**
 * 平台（运营商）标识："SZX"、"UNICOM"、"TELECOM"，未知时为 ""，不会为 null。
 */
public class PlatformInfo {
	public static String getPlatformID(Context context) {
		return SmsPay.getSimOperator(context);
	}
}
