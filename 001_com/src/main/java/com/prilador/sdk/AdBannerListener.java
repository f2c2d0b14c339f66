package com.prilador.sdk;

/**
 * 横幅广告监听
 */
public interface AdBannerListener {
	void onAdShow(Object adView);

	void onAdClick();

	void onAdError(String error);
}
