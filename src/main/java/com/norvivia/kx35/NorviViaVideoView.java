/*
 * Plays a video on a SurfaceView and exposes it to a MediaController through MediaPlayerControl.
 * openVideo runs only when both videoUri and surfaceHolder are set; it builds a fresh MediaPlayer,
 * attaches the listener objects created from this view, and prepares asynchronously. isPrepared
 * gates position, duration, playing and seek queries, so before preparation they return defaults
 * or store the request, as seekTo does with pendingSeekPosition. Listeners passed to the public
 * setters are kept apart from the internal ones, and onOpenFailed reports open errors to
 * userErrorListener.
 */
package com.norvivia.kx35;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

public class NorviViaVideoView extends SurfaceView implements
		MediaController.MediaPlayerControl {

	String logTag = "VideoView";

	SurfaceHolder surfaceHolder = null;

	MediaPlayer mediaPlayer = null;

	private int duration;
	boolean isPrepared;
	boolean isPaused;
	boolean isStarted;

	int pendingSeekPosition;

	int videoWidth;
	int videoHeight;

	int bufferPercentage;
	int bufferedCount;
	int mediaIndex;
	/**
	 * 播放路径
	 */
	private Uri videoUri;

	/**
	 * 媒体控制器
	 */
	MediaController mediaController;
	/**
	 * 媒体视屏播放完成监听器
	 */
	MediaPlayer.OnCompletionListener userCompletionListener;

	MediaPlayer.OnPreparedListener userPreparedListener;

	MediaPlayer.OnErrorListener userErrorListener;

	/**
	 * 视频尺寸
	 */
	 MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoViewSizeListener(

			this);

	/**
	 * 媒体播放准备就绪
	 */
	MediaPlayer.OnPreparedListener preparedListener = new VideoViewPreparedListener(

			this);

	/**
	 * 播放完成
	 */
	private MediaPlayer.OnCompletionListener completionListener = new VideoViewCompletionListener(

			this);

	/**
	 * 播放错误
	 */
	private MediaPlayer.OnErrorListener errorListener = new VideoViewErrorListener(

			this);

	/**
	 * 缓冲
	 */
	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new VideoViewBufferingListener(

			this);

	/*
	 * SurfaceHolder回调
	 */
	SurfaceHolder.Callback surfaceCallback = new VideoViewSurfaceCallback(this);

	public NorviViaVideoView(Context context) {

		super(context);

		initVideoView();

	}

	public NorviViaVideoView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);

		initVideoView();

	}

	public NorviViaVideoView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initVideoView();

	}

	private void initVideoView() {

		videoWidth = 0;

		videoHeight = 0;

		getHolder().addCallback(this.surfaceCallback);

		// Push-buffer surfaces were needed on older Android versions for media playback and are
		// ignored on newer ones.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Focus lets the view receive the key events handled in onKeyDown.
		setFocusable(true);

		setFocusableInTouchMode(true);

		requestFocus();

	}

	final void openVideo() {

		// Called from setVideoPath and whenever the surface appears, so it silently waits until
		// both the path and the surface exist.
		if (videoUri == null || surfaceHolder == null) {

			return;

		}

		// Broadcasts the music service's pause command so other audio stops before this video
		// plays.
		Intent mediaCommand = new Intent("com.android.music.musicservicecommand");

		mediaCommand.putExtra("command", "pause");

		getContext().sendBroadcast(mediaCommand);

		// Any previous player is reset and released first, so each open starts with a clean
		// player.
		if (mediaPlayer != null) {

			mediaPlayer.reset();

			mediaPlayer.release();

			mediaPlayer = null;

		}

		try {

			mediaPlayer = new MediaPlayer();

			mediaPlayer.setOnPreparedListener(preparedListener);

			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

			// isPrepared stays false and duration -1 until the prepared listener runs, so control
			// calls return defaults meanwhile.
			isPrepared = false;

			duration = -1;

			mediaPlayer.setOnCompletionListener(completionListener);

			mediaPlayer.setOnErrorListener(errorListener);

			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

			bufferPercentage = 0;

			mediaPlayer.setDataSource(getContext(), videoUri);

			mediaPlayer.setDisplay(surfaceHolder);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mediaPlayer.setScreenOnWhilePlaying(true);

			// prepareAsync returns at once; the controller is therefore enabled with isPrepared
			// still false.
			mediaPlayer.prepareAsync();

			if (mediaPlayer != null && mediaController != null) {

				mediaController.setMediaPlayer(this);

				View anchorView = this.getParent() instanceof View ? (View) this

				.getParent() : this;

				mediaController.setAnchorView(anchorView);

				mediaController.setEnabled(isPrepared);

			}

		} catch (IOException ex) {

			Log.w(logTag, "Unable to open content: " + videoUri, ex);

			onOpenFailed();

			return;

		} catch (IllegalArgumentException ex) {

			Log.w(logTag, "Unable to open content: " + videoUri, ex);

			onOpenFailed();

			return;

		}

	}

	private void onOpenFailed() {

		// The player reference is kept before release so the error callback receives the same
		// instance that failed, reported as MEDIA_ERROR_UNKNOWN with extra 0.
		MediaPlayer failed = mediaPlayer;

		if (mediaPlayer != null) {

			mediaPlayer.release();

			mediaPlayer = null;

		}

		if (userErrorListener != null) {

			userErrorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

		}

	}

	private void toggleMediaController() {

		if (mediaController.isShowing()) {

			mediaController.hide();

		} else {

			mediaController.show();

		}

	}

	public final void stopPlayback() {

		if (mediaPlayer != null) {

			mediaPlayer.stop();

			mediaPlayer.release();

			mediaPlayer = null;

		}

	}

	public final void setOnCompletionListener(

	MediaPlayer.OnCompletionListener listener) {

		userCompletionListener = listener;

	}

	public final void setOnErrorListener(MediaPlayer.OnErrorListener listener) {

		userErrorListener = listener;

	}

	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {

		userPreparedListener = listener;

	}

	public final void setVideoPath(String source){

		// Resetting pendingSeekPosition makes a new source start from the beginning, and
		// requestLayout lets onMeasure use the new video size.
		videoUri = Uri.parse(source);


		isPaused = false;

		pendingSeekPosition = 0;

		openVideo();

		requestLayout();

		invalidate();

	}

	public boolean canPause() {

		return false;

	}

	public boolean canSeekBackward() {

		return false;

	}

	public boolean canSeekForward() {

		return false;

	}

	public int getBufferPercentage() {

		return mediaPlayer != null ? bufferPercentage : 0;

	}

	public int getCurrentPosition() {

		return mediaPlayer != null && isPrepared ? mediaPlayer
				.getCurrentPosition() : 0;

	}

	public int getDuration() {

		// Duration is cached after the first query while prepared; when not prepared it is reset
		// to -1 and -1 is returned.
		return mediaPlayer != null && isPrepared ? duration > 0 ? duration

		: (duration = mediaPlayer.getDuration())

		: (duration = -1);

	}

	public boolean isPlaying() {

		return mediaPlayer != null && isPrepared ? mediaPlayer.isPlaying()

		: false;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back, volume, menu and call keys are excluded so they always reach the default handling.
		boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK

		&& keyCode != KeyEvent.KEYCODE_VOLUME_UP

		&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN

		&& keyCode != KeyEvent.KEYCODE_MENU

		&& keyCode != KeyEvent.KEYCODE_CALL

		&& keyCode != KeyEvent.KEYCODE_ENDCALL;

		if (isPrepared && isKeyCodeSupported && mediaPlayer != null

		&& mediaController != null) {

			// Headset hook and play/pause toggle playback and consume the key; stop pauses a
			// playing video but still falls through to super, and any other key toggles the
			// controller.
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK

					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

				if (mediaPlayer.isPlaying()) {

					pause();

					mediaController.show();

				} else {

					start();

					mediaController.hide();

				}

				return true;

			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP

			&& mediaPlayer.isPlaying()) {

				pause();

				mediaController.show();

			} else {

				toggleMediaController();

			}

		}

		return super.onKeyDown(keyCode, event);

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = getDefaultSize(videoWidth, widthMeasureSpec);

		int height = getDefaultSize(videoHeight, heightMeasureSpec);

		if (videoWidth > 0 && videoHeight > 0) {

			// Keeps the video aspect ratio by shrinking one side, e.g. a 640x360 video in
			// 1080x1920 gives 640*1920 > 360*1080, so height becomes 360*1080/640 = 607.
			if (videoWidth * height > videoHeight * width) {

				height = videoHeight * width / videoWidth;

			} else if (videoWidth * height < videoHeight * width) {

				width = videoWidth * height / videoHeight;

			}

		}

		setMeasuredDimension(width, height);

	}

	public boolean onTouchEvent(MotionEvent ev) {

		if (isPrepared && mediaPlayer != null && mediaController != null) {

			toggleMediaController();

		}

		// Returning false leaves the touch unconsumed after toggling the controller.
		return false;

	}

	/**
	 * 轨迹球
	 */
	public boolean onTrackballEvent(MotionEvent ev) {

		if (isPrepared && mediaPlayer != null && mediaController != null) {

			toggleMediaController();

		}

		return false;

	}

	public void pause() {

		if (mediaPlayer != null && isPrepared) {

			if (mediaPlayer.isPlaying()) {

				mediaPlayer.pause();

			}

		}

		isPaused = false;

	}

	public int getAudioSessionId() {
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}

	public void seekTo(int msec) {

		// Before preparation the seek is only stored in pendingSeekPosition.
		if (mediaPlayer != null && isPrepared) {

			mediaPlayer.seekTo(msec);

		} else {

			pendingSeekPosition = msec;

		}

	}

	public void start() {

		isStarted = false;

		// When the player is not prepared, nothing starts and isPaused is set to true.
		if (mediaPlayer != null && isPrepared) {

			mediaPlayer.start();

			isPaused = false;

		} else {

			isPaused = true;

		}

	}

}
