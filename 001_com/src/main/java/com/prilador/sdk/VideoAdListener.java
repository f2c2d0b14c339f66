package com.prilador.sdk;

/**
 * 视频广告监听
 */
public interface VideoAdListener {
	void onVideoAdReady();

	void onVideoAdFailed(String error);

	void onVideoAdStart();

	void onVideoAdProgress(int progress, int duration);

	void onVideoAdComplete();

	void onVideoAdClose();
}
