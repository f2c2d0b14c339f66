package com.prilador.sdk.video;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 播放进度线程: 每整秒在主线程通知一次进度(秒)
 */
public class VideoProgressThread extends Thread {
	private final Player player;
	/**
	 * Delivery locks this list while iterating, so other code must change it under the same lock.
	 */
	private final List<VideoPlayerListener> listeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean quit;

	public VideoProgressThread(Player player, List<VideoPlayerListener> listeners) {
		this.player = player;
		this.listeners = listeners;
	}

	public void quit() {
		quit = true;
		// interrupt ends the 200 ms sleep at once, so the thread stops without waiting out the
		// interval.
		interrupt();
	}

	@Override
	public void run() {
		int last = -1;
		while (!quit) {
			// Values are captured at poll time, and the posted Runnable uses those copies.
			final int progress = player.getCurrentPosition() / 1000;
			final int duration = player.getDuration() / 1000;
			// Polls every 200 ms but posts only when the whole second changes. For example, 1999
			// ms then 2000 ms posts 1 then 2.
			if (progress != last) {
				last = progress;
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (listeners) {
							for (VideoPlayerListener l : listeners)
								l.onVideoProgress(player, progress, duration);
						}
					}
				});
			}
			try {
				sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
