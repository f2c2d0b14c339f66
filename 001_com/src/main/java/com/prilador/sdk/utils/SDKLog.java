package com.prilador.sdk.utils;

import android.util.Log;

import com.prilador.sdk.Constants;

/**
 * 调试日志, 只在调试模式下输出
 */
public class SDKLog {

	public static void e(String tag, String msg) {
		// Only error level is offered, and nothing is written when DebugMode is false.
		if (Constants.DebugMode)
			Log.e(tag, msg);
	}
}
