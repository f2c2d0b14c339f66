package com.prilador.sdk.video;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 视频播放view, 包装 TrackingVideoView
 */
public class VideoPlayerView extends FrameLayout implements Player {
	private TrackingVideoView videoView;
	/**
	 * Position in milliseconds saved by pause and restored by resume. It stays 0 until the first
	 * pause.
	 */
	private int position;

	public VideoPlayerView(Context context) {
		super(context);
		videoView = new TrackingVideoView(context, this);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void playAd(String pathOrUrl) {
		videoView.setVideoPath(pathOrUrl);
		videoView.start();
	}

	public void addCallback(VideoPlayerListener callback) {
		videoView.addCallback(callback);
	}

	public void setSysMute() {
		videoView.setSysMute();
	}

	public void setMute() {
		videoView.setMute();
	}

	public void start() {
		videoView.start();
	}

	// pause 会停止播放, resume 时从暂停的位置重新开始
	public void pause() {
		position = videoView.getCurrentPosition();
		videoView.pause();
	}

	public void resume() {
		// Order matters: resume, then seek to the saved position, then start. Calling resume
		// without an earlier pause seeks to 0.
		videoView.resume();
		videoView.seekTo(position);
		videoView.start();
	}

	public void stopAd() {
		videoView.stopPlayback();
	}

	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}
}
