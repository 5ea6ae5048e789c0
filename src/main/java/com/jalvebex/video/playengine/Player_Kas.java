/*
 * Wraps a SecureMediaPlayer behind the Player_Base contract and relays its events to the base
 * class callback. start() creates the engine once, then on each call resets it, reattaches the
 * display or surface, applies config values, sets the data source with HTTP headers and prepares
 * asynchronously. onPrepared marks the instance prepared, replays any pending seek and notifies
 * the callback. Until prepared is true, most queries return zero or false and seekTo only records
 * the position. Every error path goes through onError, which reports to the callback and then
 * stops the engine via onPlayEnd.
 */
package com.jalvebex.video.playengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.arcsoft.MediaPlayer.SecureMediaPlayer;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class Player_Kas extends Player_Base implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener
{
	private final String tag = "Player_Kas";

	/**
	 * Created lazily by start() and reused on later starts; releaseResources sets it to null
	 * before releasing, so the next start() builds and configures a fresh engine.
	 */
	private SecureMediaPlayer mediaPlayer = null;
	/**
	 * Optional request headers set through setHeaders; setDataSource reads only the "referer"
	 * entry, and other entries are not sent.
	 */
	private HashMap<String,String> headers;
	
	public Player_Kas(Context context)
	{
		super(context);
	}
	
	@Override
	public void start()
	{
		// Cached dimensions are cleared so getVideoWidth and getVideoHeight query the new stream
		// instead of returning the previous video's size.
		videoWidth = 0;
		videoHeight = 0;
		// Without a URI the call returns silently; no error reaches the callback.
		if (videoUri == null)
			return;
		// Cleared before reset so state queries and seekTo treat the engine as unprepared until
		// onPrepared fires for this source.
		prepared = false;
		try {
			if(mediaPlayer ==null){
				mediaPlayer = new SecureMediaPlayer();
				if( mediaPlayer == null ){
					onError(mediaPlayer, 0, 0);
					return;
				}
				// Listeners and fixed settings are applied only when the engine is first created;
				// later starts skip this block and reuse the configured instance.
				mediaPlayer.setConfigFile(KasGlobalDef.iniDir+"MV2Plugin.ini");
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setHardwareMode(false);
			}
			// reset returns the reused engine to an idle state so a new data source can be set;
			// the display or surface must be reattached after it.
			if (mediaPlayer != null) {
				//尽量只reset，不要new出来。
				mediaPlayer.reset();
				// A held SurfaceHolder display takes precedence over a raw Surface when both are
				// set.
				if (display != null) {
					setDisplay(display);
				} else if (surface != null) {
					setSurface(surface);
				}
				// Applied only when looping is set; getBufferPercent also reports 0 while looping.
				if(looping){
					mediaPlayer.setConfig(83886183, 1936484726);
				}
				if(KasLog.isEnabled()){
					mediaPlayer.setBenchmark(2);
				}
				// setDataSource reports failure as false instead of throwing, so it is routed to
				// onError with what 0, which falls to the default branch and reports
				// EXCEPTION_ERROR.
				if(!setDataSource(context, mediaPlayer, videoUri)){
					KasLog.error(tag, "toSetDataSource 2 error:" + videoUri.toString());
					onError(mediaPlayer, 0, 0);
				}
				else{
					// One of two values for the same config key is chosen: 1 when debugging is off
					// and versionCode is nonzero, otherwise 0.
					if((KasGlobalDef.debugEnabled == false) && (KasConfigManager.versionCode != 0)){
						mediaPlayer.setConfig(150994970, 1);	
					}
					else
					{
						mediaPlayer.setConfig(150994970, 0);		
					}
					mediaPlayer.setParam(83886290, 3000);
					mediaPlayer.setOnBufferingUpdateListener(this);
					// Preparation finishes in onPrepared or fails through onError; nothing here
					// waits for it.
					mediaPlayer.prepareAsync();
				}
			}
		}
		catch (IllegalArgumentException ex) {
			// Only these two throwable types are caught; any other exception from the engine
			// propagates to the caller.
			KasLog.error(tag, "Unable to open content: " + videoUri.toString()+ex.toString());
			onError(mediaPlayer, 0, 0);
		} 
		catch(UnsatisfiedLinkError ex){
			KasLog.error(tag, "UnsatisfiedLinkError: " + videoUri.toString()+ex.toString());
			onError(mediaPlayer, 0, 0);
		}
	}
	
	/**
	 * Starts or resumes playback through the engine's start(), only once prepared; if the engine
	 * throws IllegalStateException the paused and completed flags keep their old values.
	 */
	@Override
	public void pause() {
		KasLog.verbose(tag, "play");
		if ((mediaPlayer != null) && prepared) {
			try{
				mediaPlayer.start();
			}
			catch (IllegalStateException ex)
	        {
				KasLog.error(tag, "MediaPlayer start Failed!");
				return;
	        }
			bIsCompleted = false;
			bIsPaused = false;
		}
	}

	/**
	 * Pauses the engine when prepared and sets bIsPaused; bIsCompleted is left unchanged.
	 */
	@Override
	public void stop() {
		KasLog.verbose(tag, "pause");
		if ((mediaPlayer != null) && prepared) {
			mediaPlayer.pause();
			bIsPaused = true;
		}
	}
	
	/**
	 * Stops the engine whether or not it is prepared and marks the session completed; onError
	 * calls this after every error report.
	 */
	@Override
	public void onPlayEnd()
	{
		KasLog.verbose(tag, "stop");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			bIsCompleted = true;
			bIsPaused = false;
		}
	}
	
	/**
	 * Applies the surface to the engine when one exists, then hands it to the base implementation
	 * in every case.
	 */
	@Override
	public void setSurface(Surface suface) {
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(suface);
		}
		super.setSurface(suface);
	}

	/**
	 * The display is cast to SurfaceHolder; any other type throws inside the try, is printed and
	 * ignored, and the object is still passed to the base implementation.
	 */
	@Override
	public void setDisplay(Object display) {	
		if (mediaPlayer != null) {
			try {
				SurfaceHolder holer = (SurfaceHolder)display;
				mediaPlayer.setDisplay(holer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.setDisplay(display);
	}
	/**
	 * Returns 0 before preparation or when no engine exists.
	 */
	@Override
	public int getCurrentPosition()
	{
		int pos = 0;
		if((mediaPlayer != null)&&prepared)
			pos = mediaPlayer.getCurrentPosition();
		return pos;
	}

	/**
	 * Uses the engine's own duration once prepared and falls back to the base class value before
	 * that.
	 */
	@Override
	public int getDuration()
	{
		int duration = 0;
		if((mediaPlayer != null)&&prepared)
		{
			duration = mediaPlayer.getDuration();
		}
		else
		{
			duration = super.getDuration();
		}
			
		return duration;
	}
	
	/**
	 * Clears any pending seek so a later onPrepared does not replay a stale position.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		KasLog.debug(tag, "onCompletion");
		seekPosition = 0;
		// bufferPercent holds the value read from getDuration in onPrepared. A completion without
		// a positive value is reported as an error rather than a finished play.
		if(bufferPercent > 0)
		{
			if( callback != null ) callback.onPlayStateChanged(1);
		}else
		{
			if( callback != null ) callback.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
		}
	}

	/**
	 * Maps the engine's error code to a VideoPlayerError: unknown errors and server death give
	 * EXCEPTION_ERROR, progressive-playback rejection and code 300 give UNSUPPORT_FILE_ERROR, and
	 * every other code, including the 0 that start() passes for local failures, gives
	 * EXCEPTION_ERROR. The mp argument is never read, so start() may pass a null engine.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				KasLog.error(tag, "Unknown error, extra is " + extra);
				if (null != callback) callback.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				KasLog.error(tag, "Media Server died, extra is " + extra);
				if (null != callback) callback.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);			
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			KasLog.error(tag, "File not valid for progressive playback, extra is " + extra);
			if (null != callback) callback.onError(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
			break;
		case 300:
			if (null != callback) callback.onError(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
			KasLog.error(tag, "Codec unsupport, extra is " + extra);
			break;
		default:
			KasLog.error(tag, "TNND, what error is " + what + "? code is " + extra);
			if (null != callback) callback.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);			
			break;
		}
		// Runs after every error branch, stopping the engine and marking the session completed.
		onPlayEnd();
		return true;
	}
	/**
	 * Forwards the engine's percentage unchanged; it is not stored, so getBufferPercent does not
	 * reflect it.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		KasLog.verbose(tag, "onBufferingUpdate..." + percent);
		if (null != callback) callback.onBufferChanged(percent);
	}

	/**
	 * Informational codes are only logged except buffering start and end; true is returned for
	 * every code.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			KasLog.error(tag, "Bad interleaving of media file, audio/video are not well-formed, extra is " + extra);
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			KasLog.error(tag, "The stream cannot be seeked, extra is " + extra);
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			KasLog.warn(tag, "A new set of metadata is available, extra is " + extra);
			break;
		case 700:
			KasLog.warn(tag, "It's too complex for the decoder, extra is " + extra);
			break;
		// Buffering start is reported as onPlayStart and buffering end as onPlayStop; the start
		// report is skipped once the engine already reports 100 percent buffered.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			KasLog.verbose(tag, "Buffering start");
			// onBufferingStart is forwarded only while the buffering percent is under 100.
			if (null != callback && mediaPlayer.getCurrentBufferingPercent() < 100) callback.onPlayStart();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			KasLog.verbose(tag, "Buffering end, start play");
			if( callback != null ) callback.onPlayStop();
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			KasLog.warn(tag, "Unknown info, extra is " + extra);
			break;
		default:
			KasLog.verbose(tag, "Unknown info code: " + what + ", extra is " + extra);
			break;
		}
		return true;
	}
	
	/**
	 * Stores the new size so the dimension getters return it without querying the engine, then
	 * asks the callback to refresh its surface.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		videoWidth = width;
		videoHeight = height;
		if (null != callback) callback.onSurfaceChanged();
	}

	/**
	 * Stores mp.getDuration() in bufferPercent, which onCompletion and getBufferPercent read
	 * later. A seek requested before preparation is replayed here: seekTo(5000) while unprepared
	 * leaves seekPosition at 5000, and since prepared is already true the call below goes straight
	 * to the engine before seekPosition is cleared. The callback is notified last, after the seek
	 * is issued.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		KasLog.debug(tag,"onPrepared ,prepared:"+prepared);
		 prepared = true;
		 bIsCompleted = false;
		 bufferPercent = mp.getDuration();
		 if (seekPosition > 0) {
			 seekTo(seekPosition);
			 seekPosition=0;
		 }
	     if (null != callback) callback.onPrepared(false);
	}
	private boolean setDataSource(Context context, SecureMediaPlayer player, Uri uri){
		KasLog.debug(tag, "******SetDataSource:" + videoUri.toString());
		try{
			Map<String, String> mHeaders = new HashMap<String, String>();
			if (headers != null && headers.containsKey("referer")){
				String referer = headers.get("referer");
				mHeaders.put("Referer", referer);
				KasLog.debug(tag,"set refer="+referer);
			}else{
				String ua = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)";
				mHeaders.put("User-Agent", ua);
			}
			// playlist地址按字符串设置数据源
			if(videoUri.toString().startsWith("playlist://file://"))
			{
				player.setDataSource(videoUri.toString(),mHeaders);
			}else
			{
				player.setDataSource(context, videoUri,mHeaders);
			}
			return true;
		}
		catch(Exception ex){
			KasLog.error(tag, "toSetDataSource " + ex.getMessage());
		}
		return false;
	}

	/**
	 * Only positive values are replayed by onPrepared, so a pending seek to 0 is simply dropped.
	 */
	@Override
	public void seekTo(int time) {
		KasLog.verbose(tag, "seekTo");
		// Before preparation the position is held in seekPosition and applied by onPrepared.
		if ((mediaPlayer != null) && prepared) {
			mediaPlayer.seekTo(time);
		} else {
			seekPosition = time;
		}
	};

	/**
	 * The field is cleared before stop and release so other methods see no engine during teardown;
	 * isPlaying is checked first so stop is only called on a playing engine.
	 */
	@Override
	protected void releaseResources() {
		if (mediaPlayer != null) {
			SecureMediaPlayer oldMediaPlayer = mediaPlayer;
			mediaPlayer = null;
			if (oldMediaPlayer.isPlaying()) {
				oldMediaPlayer.stop();
			}
			oldMediaPlayer.release();
		}
	}

	@Override
	public boolean isPlaying() {
		if ((mediaPlayer != null) && prepared)
			return mediaPlayer.isPlaying();
		return false;
	}

	@Override
	public boolean isPaused() {
		if ((mediaPlayer != null) && prepared)
			return bIsPaused;
		return false;
	}
	@Override
	public boolean isCompleted() {
		if ((mediaPlayer != null) && prepared)
			return bIsCompleted;
		return false;
	}
	/**
	 * Returns the prepared flag itself, so it is true only when an engine exists and has finished
	 * preparing.
	 */
	@Override
	public boolean isBuffering() {
		if (mediaPlayer != null)
			return prepared;
		return false;
	}
	/**
	 * Width and height are rounded down to multiples of 4 by clearing the low two bits, so 1283 by
	 * 721 becomes 1280 by 720; the rounded size goes to both the SurfaceHolder's fixed size and
	 * the engine's display rect. Nothing happens without an engine or a display.
	 */
	@Override
	public void setViewport(int x,int y,int width,int height)
	{
		KasLog.debug(tag, "Player_Kas-------------setDisplayRect("+x+","+y+","+width+","+height+")");
		if((mediaPlayer == null)||(display == null))
			return;
		width = width>>2<<2;
		height = height>>2<<2;
		try {
			SurfaceHolder holer = (SurfaceHolder)display;
			holer.setFixedSize(width, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaPlayer.setDisplayRect(x, y, width, height);
	}

	/**
	 * Saves the current frame as a JPEG under ShotManager.captureDir, named by the current time in
	 * milliseconds, and returns that path, or null when there is no engine or any step fails. In
	 * hardware mode with a TextureView the frame comes from the view via resetState; otherwise it
	 * comes from the engine's captureFrame.
	 */
	@Override
	public String getPathName() {
		String name = null;
		if (mediaPlayer != null){
			KasLog.debug(tag, "Hardware Mode " + mediaPlayer.isHardware());
			if (mediaPlayer.isHardware() && textureView != null) {
				name = resetState();
			}else{
				try {
					Bitmap image = mediaPlayer.captureFrame(1);
					if (image != null) {
						name = ShotManager.captureDir + System.currentTimeMillis()
								+ ".jpg";
						Bitmap shotImage = KasUtil.toShotBitmap(image);
						boolean success = KasUtil.saveBitmap(shotImage, name);
						// Both bitmaps are recycled whether or not the save succeeded; only the
						// returned name differs.
						if (success) {
							if (!image.isRecycled())
								image.recycle();
							if (!shotImage.isRecycled())
								shotImage.recycle();
						} else {
							name = null;
							if (!image.isRecycled())
								image.recycle();
							if (!shotImage.isRecycled())
								shotImage.recycle();
						}
					}
				} catch (Exception e) {
					name = null;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					name = null;
				}
			}
		}
		return name;
	}
	
	/**
	 * Same save sequence as getPathName but reads the frame from textureView.getBitmap(); returns
	 * the saved path, or null on failure or when the view yields no bitmap.
	 */
	private String resetState() {
		String name = null;
		try{
			Bitmap image = textureView.getBitmap();
			if (image != null) {
				name = ShotManager.captureDir + System.currentTimeMillis()
						+ ".jpg";
				Bitmap shotImage = KasUtil.toShotBitmap(image);
				boolean success = KasUtil.saveBitmap(shotImage, name);
				if (success) {
					if (!image.isRecycled())
						image.recycle();
					if (!shotImage.isRecycled())
						shotImage.recycle();
				} else {
					name = null;
					if (!image.isRecycled())
						image.recycle();
					if (!shotImage.isRecycled())
						shotImage.recycle();
				}
			}
		}catch(Exception e){
			name = null;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			name = null;
		}
		return name;
	}

	/**
	 * Queries the engine only while the cached width is 0, so a stream that reports 0 is queried
	 * again on every call.
	 */
	@Override
	public int getVideoWidth()
	{
		if((videoWidth == 0)&&(mediaPlayer != null))
			videoWidth = mediaPlayer.getVideoWidth();
		return videoWidth;
	}

	@Override
	public int getVideoHeight()
	{
		if((videoHeight == 0)&&(mediaPlayer != null))
			videoHeight = mediaPlayer.getVideoHeight();
		return videoHeight;
	}
	
	/**
	 * Returns the value onPrepared stored in bufferPercent, or 0 when there is no engine, before
	 * preparation, or while looping.
	 */
	@Override
	public int getBufferPercent()
	{
		int buffer = 0;
		if((mediaPlayer == null) || !prepared || looping)
		{
			buffer = 0;
		}
		else
		{
			buffer = bufferPercent;
		}
		return buffer;
	}

	@Override
	public PlayerType getPlayerType()
	{
		return PlayerType.TYPE_KAS;
	}

	/**
	 * Takes effect at the next start(), when setDataSource reads the map.
	 */
	public void setHeaders(HashMap<String,String> headers) {
		this.headers = headers;
	}
}
