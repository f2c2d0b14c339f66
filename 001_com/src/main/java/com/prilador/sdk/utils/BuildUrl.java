package com.prilador.sdk.utils;

import android.content.Context;

import com.prilador.sdk.Constants;
import com.prilador.sdk.DeviceInfo;

/**
 * 拼接配置和签到的请求地址
 */
public class BuildUrl {

	public static String buildConfig(String c, String appid, String pkgName, String ext) {
		// CONFIG_URL must end where the first parameter can follow. Values are appended without
		// URL encoding.
		return Constants.CONFIG_URL + "c=" + c + "&appid=" + appid + "&pkg=" + pkgName + "&ext=" + ext;
	}

	public static String BuildSignIn(Context context, String appid) {
		// Returns only a query fragment starting with "&", not a full address.
		return "&appid=" + appid + "&pkg=" + context.getPackageName() + "&did=" + DeviceInfo.getDid(context) + "&"
				+ Constants.VSDK + "=" + Constants.V_SDK;
	}
}
