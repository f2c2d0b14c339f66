package com.prilador.sdk.imp;

/**
 * 视频落地页点击监听
 */
public interface OnVideoLPGListener {
	void onVideoLPGClickListener();
}
