package com.prilador.sdk;

/**
 * 原生广告监听
 */
public interface AdNativeListener {
	void onAdRecieved(String msg, NativeAdInfo info);

	void onAdFailed(String error);
}
