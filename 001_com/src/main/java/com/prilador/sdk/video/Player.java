package com.prilador.sdk.video;

/**
 * 播放器: 当前位置和总时长(毫秒)
 */
public interface Player {
	/**
	 * VideoProgressThread divides both values by 1000 to report whole seconds.
	 */
	int getCurrentPosition();

	int getDuration();
}
