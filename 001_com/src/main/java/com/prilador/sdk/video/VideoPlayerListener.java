package com.prilador.sdk.video;

/**
 * 播放事件监听
 */
public interface VideoPlayerListener {
	void onVideoPlay(Player player);

	void onVideoPause(Player player);

	void onVideoResume(Player player);

	void onVideoComplete(Player player);

	void onVideoError(Player player);

	void onVideoClick(Player player);

	/**
	 * progress and duration are whole seconds, and VideoProgressThread delivers this on the main
	 * thread.
	 */
	void onVideoProgress(Player player, int progress, int duration);

	void onVideoVolumeChanged(Player player, int volume);
}
