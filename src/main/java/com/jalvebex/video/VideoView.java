/*
 * Plays a media URI on a surface view through a secure media player and exposes the player-control
 * interface. openMediaFile either builds the player (config file, listeners, display, audio
 * stream) or resets the existing one, sets the data source, and starts asynchronous preparation.
 * Until onPrepared runs, isPrepared is false: control calls return zero or false or do nothing,
 * and seeks are only stored in seekPosition. Errors are mapped to activityCallback codes and end
 * in stopPlayback, which releases the player so the next open builds a new one. Surface callbacks
 * attach the player's display to the current surface and detach it when the surface goes away.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.arcsoft.MediaPlayer.SecureMediaPlayer;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.interfaces.ArcMediaPlayerControl;
import com.jalvebex.video.log.Alog;

import java.util.HashMap;
import java.util.Map;

public class VideoView extends BasePlayerView implements ArcMediaPlayerControl {

	private final String logTag = "JPlayer2";

	/**
	 * Each constructor logs and requests a normal surface type for the holder.
	 */
	public VideoView(Context context) {
		super(context);
		Alog.error(logTag, logTag + " construction 1");
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Alog.error(logTag, logTag + " construction 2");
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Alog.error(logTag, logTag + " construction 3");
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	@Override
	public void stopPlayback() {
		Alog.info(logTag, "stopPlayback");
		// stop is called only while playing. The player is then released and nulled, so the next
		// openMediaFile creates a fresh one.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.stopPlayback();
	}

	/**
	 * Null before the first openMediaFile and after any stopPlayback, including the one that
	 * onError triggers.
	 */
	private SecureMediaPlayer mediaPlayer;

	@Override
	public void openMediaFile() {
		Alog.verbose(logTag, "========openMediaFile m_uri:" + mediaUri);
		if (mediaUri == null) {
			return;
		}
		// Broadcasts a pause command to the music service so that other audio stops before this
		// media opens.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);

		// Cleared before preparing so that controls are inert until onPrepared.
		isPrepared = false;
		if (mediaPlayer != null) {
			Alog.info(logTag, "openMediaFile, m_MediaPlayer != null");
			// Reuse path: reset returns the player to idle, and the listeners set at creation
			// remain in place. For stream types only the buffering listener is new.
			mediaPlayer.reset();
			if (!setDataSourceSafe(context, mediaPlayer, mediaUri)) {
				Alog.error(logTag, "toSetDataSource 2 error:" + mediaUri.toString());
				onError(mediaPlayer, 0, 0);
				return;
			}
			mediaPlayer.setDisplay(getHolder());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (fileType == VideoFileType.RTSP
					|| fileType == VideoFileType.HTTP) {
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.prepareAsync();
			} else {
				try {
					mediaPlayer.prepareAsync();
					return;
				} catch (IllegalStateException ex) {
					Alog.error(logTag, "Unable to open content: " + mediaUri.toString()
							+ ex.toString());
					onError(mediaPlayer, 0, 0);
					return;
				}
			}
		} else {
			Alog.info(logTag, "openMediaFile, m_MediaPlayer == null");
			try {
				// Listeners are registered before prepareAsync so that onPrepared, onError and
				// onInfo reach this view.
				mediaPlayer = new SecureMediaPlayer();
				mediaPlayer.setConfigFile(Global.pluginPath
						+ "MV2Plugin.ini");
				 mediaPlayer.reset();
				
				
				getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
				if (!setDataSourceSafe(context, mediaPlayer, mediaUri)) {
					Alog.error(logTag, "toSetDataSource 2 error:" + mediaUri.toString());
					onError(mediaPlayer, 0, 0);
					return;
				}
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setDisplay(getHolder());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setOnInfoListener(this);
				// Benchmark mode is set only when the log is in debug mode.
				if (Alog.debugMode)
					mediaPlayer.setBenchmark(2);
				if (fileType == VideoFileType.RTSP
						|| fileType == VideoFileType.HTTP) {
					mediaPlayer.setOnBufferingUpdateListener(this);
					mediaPlayer.setOnVideoSizeChangedListener(this);
					mediaPlayer.prepareAsync();
				} else {
					mediaPlayer.prepareAsync();
				}
			} catch (IllegalArgumentException ex) {
				Alog.error(logTag, "Unable to open content: " + mediaUri.toString()
						+ ex.toString());
				onError(mediaPlayer, 0, 0);
				return;
			} catch (UnsatisfiedLinkError e) {
				Alog.error(logTag, "UnsatisfiedLinkError: " + mediaUri.toString()
						+ e.toString());
				onError(mediaPlayer, 0, 0);
				return;
			}
		}
	}

	@Override
	public void start() {
		Alog.info(logTag, "start");
		// Forces the view visible even when the player is not yet prepared. A failed start returns
		// early and leaves the paused and completed flags unchanged.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		if (mediaPlayer != null && isPrepared) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException ex) {
				Alog.error(logTag, "MediaPlayer start Failed!");
				return;
			}
			isCompleted = false;
			isPaused = false;
		}
	}

	@Override
	public void pause() {
		Alog.info(logTag, "pause");
		if (mediaPlayer != null && isPrepared) {
			mediaPlayer.pause();
			isPaused = true;
		}
	}

	@Override
	public int getDuration() {
		if (mediaPlayer != null && isPrepared) {
			// Returns the cached duration field rather than querying the player.
			return duration;
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer != null && isPrepared) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void seekTo(int msec) {
		Alog.info(logTag, "seekTo");
		if (mediaPlayer != null && isPrepared) {
			mediaPlayer.seekTo(msec);
		} else {
			// Stored until the player is prepared.
			seekPosition = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null && isPrepared) {
			Alog.info(logTag, "return isPlaying=" + mediaPlayer.isPlaying());
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public boolean canPause() {
		// When prepared this returns !isCompleted, and true otherwise.
		if (mediaPlayer != null && isPrepared)
			return !isCompleted;
		return true;
	}

	@Override
	public int getVideoWidth() {
		// Fetched lazily and cached. If the player still reports 0, the next call asks again.
		if (videoWidth == 0 && mediaPlayer != null)
			videoWidth = mediaPlayer.getVideoWidth();
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		if (videoHeight == 0 && mediaPlayer != null)
			videoHeight = mediaPlayer.getVideoHeight();
		return videoHeight;
	}

	private boolean setDataSourceSafe(Context context,
			SecureMediaPlayer aMediaPlayer, Uri uri) {
		Alog.verbose(logTag, "******SetDataSource:" + mediaUri.toString());
		try {
			Map<String, String> header = new HashMap<String, String>();
			header.put("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");
			if (mediaUri.toString().startsWith("playlist://file://")) {
				aMediaPlayer.setDataSource(mediaUri.toString(), header);
			} else {
				aMediaPlayer.setDataSource(context, mediaUri, header);
			}
		} catch (Exception e) {
			Alog.error(logTag, "toSetDataSource " + e.getMessage());
			return false;
		}
		return true;
	}

	public void setDisplayRect2(int left, int top, int right, int bottom) {
		Alog.verbose(logTag, "JPlayer2-------------setDisplayRect(" + left + ","
				+ top + "," + right + "," + bottom + ")");
		// Without a player, the view is sized to VideoBox's display width and height. The layout
		// params must be RelativeLayout ones or the cast throws.
		if (mediaPlayer != null) {
			mediaPlayer.setDisplayRect(left, top, right, bottom);
		} else {
			Alog.error(logTag, "m_MediaPlayer == null");
			int w = VideoBox.getDisplayWidth();
			int h = VideoBox.getDisplayHeight();
			RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) getLayoutParams();
			rllp.width = w;
			rllp.height = h;
			setLayoutParams(rllp);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The size is recorded before the base handler runs, so the base sees the new dimensions.
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		super.onPrepared(mp);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// Re-binds the player to a newly created surface so rendering resumes on it.
			mediaPlayer.setDisplay(getHolder());
		}
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// Detaches the display so the player does not draw to a surface that is being
			// destroyed.
			mediaPlayer.setDisplay(null);
		}
		super.surfaceDestroyed(holder);
	}

	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		String strLog;
		// Maps player error codes to callback errors: server death becomes a network error, an
		// invalid progressive file or case 300 becomes an unsupported file, and everything else
		// becomes an exception error. Returning true marks the error as handled, so the platform
		// does not also call the completion listener.
		switch (framework_err) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			strLog = "File not valid for progressive playback, extra is "
					+ impl_err;
			activityCallback
					.onPlayerError(Global.VideoPlayerError.UNSUPPORT_FILE_ERROR);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			strLog = "Media Server died, extra is " + impl_err;
			activityCallback
					.onPlayerError(Global.VideoPlayerError.NETWORK_ERROR);
			break;
		// unsupported codec
		case 300:
			strLog = "Codec unsupport, extra is " + impl_err;
			activityCallback
					.onPlayerError(Global.VideoPlayerError.UNSUPPORT_FILE_ERROR);
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			strLog = "Unknown error, extra is " + impl_err;
			activityCallback
					.onPlayerError(Global.VideoPlayerError.EXCEPTION_ERROR);
			break;
		default:
			strLog = "TNND, what error is " + framework_err + "? code is "+ impl_err;
			activityCallback
					.onPlayerError(Global.VideoPlayerError.EXCEPTION_ERROR);
			break;
		}
		Alog.error(logTag, strLog);
		// Releases and nulls the player, so a later open starts from scratch.
		stopPlayback();
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int framework_err, int impl_err) {
		// Only buffering start and end reach activityCallback. Other codes are only logged, and
		// the return value comes from the base class.
		switch (framework_err) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			String strLog = "Unknown info, extra is " + impl_err;
			Alog.warn(logTag, strLog);
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			strLog = "It's too complex for the decoder, extra is " + impl_err;
			Alog.warn(logTag, strLog);
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			strLog = "Bad interleaving of media file, audio/video are not well-formed, extra is "
					+ impl_err;
			Alog.error(logTag, strLog);
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			strLog = "The stream cannot be seeked, extra is " + impl_err;
			Alog.error(logTag, strLog);
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			strLog = "A new set of metadata is available, extra is " + impl_err;
			Alog.warn(logTag, strLog);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			strLog = "Buffering start";
			Alog.info(logTag, strLog);
			if (activityCallback == null) {
				Alog.error(logTag, "m_ActivityCallBack is null");
			}

			activityCallback.onBufferingStart();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			strLog = "Buffering end, start play";
			Alog.info(logTag, strLog);
			activityCallback.onBufferingEnd();
			break;
		default:
			strLog = "Unknown info code: " + framework_err + ", extra is "
					+ impl_err;
			Alog.info(logTag, strLog);
			break;
		}
		return super.onInfo(mp, framework_err, impl_err);
	}

}
