package com.prilador.sdk;

/**
 * 插屏广告监听
 */
public interface InterstitialAdListener {
	void onInterstitialAdReady();

	void onInterstitialAdShow();

	void onInterstitialAdClick();

	void onInterstitialAdFailed(String error);

	void onInterstitialAdClose();
}
