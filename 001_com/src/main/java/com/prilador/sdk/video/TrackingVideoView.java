/*
 * Plays video while keeping listeners and the device's music-stream volume in step with playback.
 * Construction registers this view as its own completion and error listener and records the
 * current music volume. start, pause, resume, stop, completion and error each forward an event to
 * every registered VideoPlayerListener with mPlayer. A STOPPED/PAUSED/PLAYING state decides
 * whether start creates a progress thread or sends a resume.
 */
package com.prilador.sdk.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/** Wraps standard VideoView with some additional tracking data. */
public class TrackingVideoView extends VideoView implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {

    /**
     * sysAudio is the music volume read at construction and restored when playback pauses, stops
     * or ends; defAudio is the level resume() reapplies, 0 after setMute().
     */
    private AudioManager audioManager;
    private int sysAudio = 0;
    private int defAudio = 0;

  public TrackingVideoView(Context context) {
    super(context);
    init(null);
  }

  public TrackingVideoView(Context context, Player player) {
    super(context);
    init(player);
  }

    /**
     * Makes later resume() calls restore the volume captured at construction instead of muting.
     */
    public void setSysMute() {
        defAudio = sysAudio;
        setAudio(sysAudio);
    }

  private void init(Player player) {
    super.setOnCompletionListener(this);
    super.setOnErrorListener(this);
    this.mPlayer = player;
      audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
      sysAudio = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sysAudio, AudioManager.FLAG_PLAY_SOUND);
      defAudio = sysAudio;
      setAudio(sysAudio);
    // Each prepare sends onVideoPlay; mPlayer is null when the one-argument constructor was used.
    this.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
      @Override
      public void onPrepared(MediaPlayer mp) {
        for (VideoPlayerListener callback : callbacks) {
          callback.onVideoPlay(mPlayer);
        }
      }
    });
  }

    private void setAudio(int level){
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, AudioManager.FLAG_PLAY_SOUND);
    }
  public void setMute(){
      defAudio = 0;
      setAudio(defAudio);
  }


  Player mPlayer;

  enum PlaybackState {STOPPED, PAUSED, PLAYING}

  private VideoProgressThread progressThread;
  private PlaybackState state = PlaybackState.STOPPED;

  @Override
  public void start() {
    super.start();
    PlaybackState prevState = state;
    state = PlaybackState.PLAYING;

    // A STOPPED view gets a new progress thread that shares the callbacks list. A PAUSED view only
    // notifies onVideoResume. A second start() while PLAYING does nothing, so only one thread runs
    // at a time.
    switch (prevState) {
        case STOPPED:
            progressThread = new VideoProgressThread(mPlayer, callbacks);
            progressThread.start();
            break;
        case PAUSED:
            for (VideoPlayerListener callback : callbacks) {
                callback.onVideoResume(mPlayer);
            }
            break;
        case PLAYING:
            break;
    }
  }

  @Override
  public void pause() {
    super.pause();
    state = PlaybackState.PAUSED;

      setAudio(sysAudio);
    for (VideoPlayerListener callback : callbacks) {
      callback.onVideoPause(mPlayer);
    }
    // Pausing fully stops playback, so state ends as STOPPED, not PAUSED; the position is kept for
    // the reopened video, and the next start() creates a new progress thread instead of sending
    // onVideoResume.
    int position = getCurrentPosition();
    stopPlayback();
    seekTo(position);
  }

  @Override
  public void resume() {
    super.resume();
      setAudio(defAudio);
    for (VideoPlayerListener callback : callbacks) {
      callback.onVideoResume(mPlayer);
    }
  }

  @Override
  public void stopPlayback() {
    super.stopPlayback();
    onStop(null);
  }

  /**
   * Volume is restored on every call, but the thread is torn down only on the first call after
   * playing. join() blocks until the thread exits, and an interrupt is rethrown unchecked.
   */
  private void onStop(MediaPlayer mp) {
      setAudio(sysAudio);
    if (state != PlaybackState.STOPPED) {
      state = PlaybackState.STOPPED;
      if (progressThread != null) {
        progressThread.quit();
        try {
          progressThread.join();
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
        progressThread = null;
      }
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // The progress thread is stopped before listeners hear onVideoComplete.
    onStop(mp);
      setAudio(sysAudio);
    for (VideoPlayerListener callback : callbacks) {
      callback.onVideoComplete(mPlayer);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    for (VideoPlayerListener callback : callbacks) {
      callback.onVideoError(mPlayer);
    }
    onStop(mp);
    // Returning true marks the error as handled for the MediaPlayer.
    return true;
  }

  /**
   * An ArrayList of initial capacity 1 holding the listeners; the progress thread is given this
   * same list.
   */
  final List<VideoPlayerListener> callbacks = new ArrayList<VideoPlayerListener>(1);

  public void addCallback(VideoPlayerListener callback) {
    // Duplicates are skipped, so each listener gets every event once.
    if (!callbacks.contains(callback)) {
      synchronized (callbacks) {
        callbacks.add(callback);
      }
    }
  }
  public void removeCallback(VideoPlayerListener callback) {
    synchronized (callbacks) {
      callbacks.remove(callback);
    }
  }

  @Override
  public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    // init already installed this view through super, so replacing it is refused; use addCallback
    // instead.
    throw new UnsupportedOperationException();
  }
}
