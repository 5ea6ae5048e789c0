/*
 * A GLSurfaceView that drives an FFMpegPlayer and exposes it through
 * MediaController.MediaPlayerControl. Two ints hold the state: currentState is where the player is
 * now, and targetState is what the caller asked for. The separate prepared, surface, completion
 * and error listener classes write these package-private fields directly, which lets a start or
 * seek requested too early be replayed later. openVideo needs both a URI and a surface holder; it
 * builds a new player, wires the internal listeners and begins async preparation, and release
 * tears the player down.
 */
package com.media.ffmpeg;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TSVideoView
extends GLSurfaceView
implements MediaController.MediaPlayerControl
{
  /**
   * Position captured when the surface is destroyed. Every seekTo clears it.
   */
  protected int savedPosition;
  boolean pausable;
  /**
   * Set to -1 on error, 0 when released, 1 while preparing, 2 when prepared, 3 when started and 4
   * when paused. The completion listener sets 5 and then 6.
   */
  int currentState = 0;
  /**
   * The prepared and surface callbacks start playback only when this is 3, which start sets even
   * if the player is not ready.
   */
  int targetState = 0;
  SurfaceHolder surfaceHolder = null;
  private Uri videoUri;
  FFMpegPlayer mediaPlayer = null;
  int videoWidth;
  int videoHeight;
  int surfaceWidth;
  int surfaceHeight;
  MediaPlayer.OnPreparedListener preparedListener;
  MediaPlayer.OnCompletionListener completionListener;
  MediaPlayer.OnErrorListener errorListener;
  MediaPlayer.OnBufferingUpdateListener bufferingListener;
  MediaPlayer.OnSeekCompleteListener seekCompleteListener;
  int bufferPercentage;
  /**
   * Seek target stored while not in playback state, with zero meaning none. It is replayed on
   * prepare and on surface change.
   */
  int pendingSeekPosition;
  boolean forwardSeekable;
  boolean backwardSeekable;
  private boolean suspended;
  private boolean stopped;
  private boolean fixedSize;
  /**
   * Cached duration, where -1 means unknown. openVideo resets it.
   */
  private int duration;
  private TSVideoViewStateChangeListener stateChangeListener;
  MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
  private MediaPlayer.OnCompletionListener internalCompletionListener;
  MediaPlayer.OnPreparedListener internalPreparedListener;
  private MediaPlayer.OnBufferingUpdateListener internalBufferingListener;
  private MediaPlayer.OnErrorListener internalErrorListener;
  private MediaPlayer.OnSeekCompleteListener internalSeekListener;
  private FFMpegPlayer.GLRenderControler renderController;
  String lastUrl;
  String version;
  private Context context;

  public boolean canPause()
  {
    return this.pausable;
  }

  public boolean canSeekBackward()
  {
    return this.backwardSeekable;
  }

  public boolean canSeekForward()
  {
    return this.forwardSeekable;
  }

  public int getBufferPercentage()
  {
    return this.mediaPlayer != null ? this.bufferPercentage : 0;
  }

  public int getCurrentPosition()
  {
    return isInPlaybackState() ? this.mediaPlayer.getCurrentPosition() : 0;
  }

  /**
   * Caches the player's value only when it is positive, so a zero or negative duration is queried
   * again on the next call. Outside playback state the cache is reset and -1 is returned.
   */
  public int getDuration()
  {
    if (isInPlaybackState()) {
      if (this.duration > 0) {
        return this.duration;
      }
      this.duration = this.mediaPlayer.getDuration();
      return this.duration;
    }
    return this.duration = -1;
  }

  /**
   * targetState becomes 3 even when the player cannot start yet, so the prepared or surface
   * callbacks start it later. State 7 is notified on every call, whether or not playback began.
   */
  public void start()
  {
    if ((!this.stopped) && (!this.suspended) && 
      (isInPlaybackState()))
    {
      this.mediaPlayer.start();
      this.currentState = 3;
      notifyStateChange(this.currentState);
    }
    this.targetState = 3;
    notifyStateChange(7);
  }

  /**
   * Pauses only a player that is actually playing. targetState still becomes 4, so a pending start
   * is dropped.
   */
  public void pause()
  {
    if ((isInPlaybackState()) && 
      (this.mediaPlayer.isPlaying()))
    {
      this.mediaPlayer.pause();
      this.currentState = 4;
      notifyStateChange(this.currentState);
    }
    this.targetState = 4;
  }

  /**
   * Positions under one second are raised to 1000 ms, so seekTo(0) seeks to 1000. Outside playback
   * state the position waits in pendingSeekPosition.
   */
  public void seekTo(int msec)
  {
    int i = msec;
    if (msec < 1000) {
      i = 1000;
    }
    if (isInPlaybackState())
    {
      this.mediaPlayer.seekTo(i);
      this.pendingSeekPosition = 0;
      this.savedPosition = 0;
    }
    else
    {
      this.pendingSeekPosition = i;
      this.savedPosition = 0;
    }
  }

  /**
   * Shrinks one side of the default size to keep the video's aspect ratio. For a 1280x720 video in
   * a 1000x1000 space, 1280*1000 > 1000*720, so height becomes 1000*720/1280 = 562. This is
   * skipped when fixedSize is set or the video size is unknown.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
    int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
    if ((!this.fixedSize) && (this.videoWidth > 0) && (this.videoHeight > 0)) {
      if (this.videoWidth * height > width * this.videoHeight) {
        height = width * this.videoHeight / this.videoWidth;
      } else if (this.videoWidth * height < width * this.videoHeight) {
        width = height * this.videoWidth / this.videoHeight;
      }
    }
    setMeasuredDimension(width, height);
  }

  /**
   * True only with a player that is neither in error (-1), released (0) nor still preparing (1).
   */
  public boolean isInPlaybackState() {
    return (this.mediaPlayer != null) && (this.currentState != -1) && (this.currentState != 0) && (this.currentState != 1);
  }

  /**
   * GL renderer that passes surface size changes to the native player and draws a frame only while
   * playing. width and height remember the last size sent to native_gl_resize.
   */
  class MyRenderer
  implements GLSurfaceView.Renderer
  {
    public void onSurfaceCreated(GL10 g, EGLConfig config)
    {
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
      this.videoView.surfaceHeight = h;
      this.videoView.surfaceWidth = w;
      // only resize the native renderer when the surface size actually changed
      if ((this.videoView.mediaPlayer != null) && (
        (this.width != w) || (this.height != h)))
      {
        // The stored size is updated only when a player existed to receive the resize.
        gl.glViewport(0, 0, w, h);
        this.videoView.mediaPlayer.native_gl_resize(w, h);
        this.width = w;
        this.height = h;
      }
    }

    public void onDrawFrame(GL10 gl)
    {
      try
      {
        // Drawing is skipped while paused or without a player. Exceptions from the native call are
        // printed so the GL thread keeps running.
        if ((this.videoView.mediaPlayer != null) && (this.videoView.mediaPlayer.isPlaying()))
          this.videoView.mediaPlayer.native_gl_render();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    public int width;
    public int height;
    TSVideoView videoView;
  }

  /**
   * Returns early, making the view visible, until both a URI and a surface holder exist.
   * surfaceCreated calls it again once the holder arrives.
   */
  final void openVideo()
  {
    if ((this.videoUri == null) || (this.surfaceHolder == null)) {
      setVisibility(0);
      return;
    }
    // Passes false so targetState survives, and an earlier start request still applies after the
    // new player prepares.
    release(false);
    try
    {
      this.mediaPlayer = new FFMpegPlayer();
      this.mediaPlayer.setHardwareDecode(0);

      // Resumes the GLSurfaceView render thread before the new player is wired up.
      onResume();
      this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
      this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
      this.duration = -1;
      this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);

      this.mediaPlayer.setOnBufferingUpdateListener(this.internalBufferingListener);

      this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
      this.mediaPlayer.setOnSeekCompleteListener(this.internalSeekListener);
      this.mediaPlayer.setOnBufferingUpdateListener(this.internalBufferingListener);

      this.mediaPlayer.setRenderControler(this.renderController);
      this.bufferPercentage = 0;
      this.mediaPlayer.setDataSource(this.context, this.videoUri);
      this.mediaPlayer.setDisplay(this.surfaceHolder);
      // Stream type 3 is AudioManager.STREAM_MUSIC.
      this.mediaPlayer.setAudioStreamType(3);
      this.mediaPlayer.setScreenOnWhilePlaying(true);
      this.mediaPlayer.prepareAsync();
      // Set without a notification. The prepared listener moves it to 2 and notifies.
      this.currentState = 1;
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      // Both failure paths mark the current and target state as errors and report framework error
      // 1 through the internal error listener, passing the partly set-up player.
      this.currentState = -1;
      notifyStateChange(this.currentState);
      this.targetState = -1;
      if (this.internalErrorListener != null)
        this.internalErrorListener.onError(this.mediaPlayer, 1, 0);
    }
    catch (IOException localIOException)
    {
      this.currentState = -1;
      notifyStateChange(this.currentState);
      this.targetState = -1;
      if (this.internalErrorListener != null)
        this.internalErrorListener.onError(this.mediaPlayer, 1, 0);
    }
  }

  /**
   * Does nothing without a player. Otherwise it stops and frees the player and notifies state 0.
   * targetState is cleared only on request, so openVideo can keep a pending start.
   */
  void release(boolean cleartargetstate) {
    if (this.mediaPlayer != null) {
      this.mediaPlayer.stop();
      this.mediaPlayer.release();
      this.mediaPlayer = null;
      this.currentState = 0;
      notifyStateChange(this.currentState);
      if (cleartargetstate)
        this.targetState = 0;
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back (4), volume up and down (24, 25), menu (82), call (5) and end call (6) are never
    // handled here.
    boolean isKeyCodeSupported = (keyCode != 4) && (keyCode != 24) && (keyCode != 25) && (keyCode != 82) && (keyCode != 5) && (keyCode != 6);

    if ((isInPlaybackState()) && (isKeyCodeSupported)) {
      // Headset hook (79) and play/pause (85) toggle playback and consume the event. Stop (86)
      // pauses only while playing. Any other key goes to toggleMediaControls and then still
      // reaches the superclass.
      if ((keyCode == 79) || (keyCode == 85)) {
        if (this.mediaPlayer.isPlaying()) {
          pause();
          return true;
        }
        start();
        return true;
      }if ((keyCode == 86) && (this.mediaPlayer.isPlaying())) {
        pause();
      } else {
        toggleMediaControls();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private void toggleMediaControls() {
  }

  public boolean isPlaying() {
    return (isInPlaybackState()) && (this.mediaPlayer.isPlaying());
  }

  public int getAudioSessionId() {
    return 0;
  }

  void notifyStateChange(int state) {
    if (this.stateChangeListener != null)
      this.stateChangeListener.onStateChanged(state);
  }

  protected TSVideoView()
  {
    super(null);
  }

  /**
   * Receives every int passed to notifyStateChange, including 7, which start always sends.
   */
  public static abstract interface TSVideoViewStateChangeListener
  {
    public abstract void onStateChanged(int paramInt);
  }
}
