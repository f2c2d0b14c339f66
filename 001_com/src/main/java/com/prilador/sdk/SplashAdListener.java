package com.prilador.sdk;

/**
 * 开屏广告监听
 */
public interface SplashAdListener {
	void onSplashAdShow();

	void onSplashAdClick();

	void onSplashAdFailed(String error);

	void onSplashAdDismiss();
}
