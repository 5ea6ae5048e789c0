/*
 * Runs playback on Android's MediaPlayer behind the Player_Base contract. start() lazily creates
 * and configures the player, resets it, reattaches the display or surface, sets the data source
 * and calls prepareAsync; onPrepared marks it prepared, replays a pending seek and notifies the
 * callback. Engine events are relayed to the callback, with error codes mapped by toPlayerError
 * before onPlayEnd stops playback. Frame capture does not use the live player: getPathName opens
 * the local file in a separate VideoThumbnailUtils and extracts the frame at the current position.
 */
package com.jalvebex.video.playengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.arcsoft.MediaPlayer.VideoThumbnailUtils;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;

public class Player_Sys extends Player_Base implements 
		MediaPlayer.OnBufferingUpdateListener, 
		MediaPlayer.OnCompletionListener,  
		MediaPlayer.OnErrorListener, 
		MediaPlayer.OnInfoListener, 
		MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener 
{
	private static final String tag = "Player_Sys";

	/**
	 * Created lazily by start() and reused across starts; releaseResources sets it to null so the
	 * next start() builds a new one.
	 */
	private MediaPlayer mediaPlayer = null;
	public Player_Sys(Context context)
	{
		super(context);
	}
	
	@Override
	public void start()
	{
		// Cached dimensions are cleared so the getters re-query the new stream.
		videoWidth = 0;
		videoHeight = 0;
		if (videoUri == null)
			return;
		prepared = false;
		try {
			if(mediaPlayer ==null){
				// Listeners are registered only when the player is first created; later starts
				// skip this block.
				mediaPlayer = new MediaPlayer();
				if( mediaPlayer == null ){
					onError(mediaPlayer, 0, 0);
					return;
				}
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
			}
			if (mediaPlayer != null) {
				//尽量只reset，不要new出来。
				mediaPlayer.reset();
				// Display and surface failures are swallowed so the data source is still set even
				// when the view cannot be attached.
				try{
					if (display != null) {
						setDisplay(display);
					} else if (surface != null) {
						setSurface(surface);
					}
				}catch(Exception e){
					
				}
				
				// A false return is routed to onError with what 0, which toPlayerError maps to
				// EXCEPTION_ERROR.
				if(!setDataSource(context, mediaPlayer, videoUri))
				{
					KasLog.error(tag, "toSetDataSource 2 error:" + videoUri.toString());
					onError(mediaPlayer, 0, 0);
				}
				else
				{
					mediaPlayer.setOnBufferingUpdateListener(this);
					// Preparation completes in onPrepared or fails through onError.
					mediaPlayer.prepareAsync();
				}
			}
		}
		catch (IllegalArgumentException ex) {
			// Only these two throwable types are caught; others propagate to the caller.
			KasLog.error(tag, "Unable to open content: " + videoUri.toString()+ex.toString());
			onError(mediaPlayer, 0, 0);
		} 
		catch(UnsatisfiedLinkError ex){
			KasLog.error(tag, "UnsatisfiedLinkError: " + videoUri.toString()+ex.toString());
			onError(mediaPlayer, 0, 0);
		}
	}

	/**
	 * Starts or resumes playback through MediaPlayer.start() once prepared; an
	 * IllegalStateException leaves the paused and completed flags unchanged.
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
	 * Pauses the player when prepared and sets bIsPaused; bIsCompleted is untouched.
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
	 * Stops the player regardless of prepared state and marks the session completed; onError calls
	 * this after reporting.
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
	 * A non-SurfaceHolder display throws inside the try and is only printed; the base
	 * implementation still receives it.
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
	 * Acts only when KasGlobalDef.Version.enabled is true; otherwise the surface is neither given
	 * to the player nor passed to the base implementation.
	 */
	@Override
	public void setSurface(Surface suface) {
		if(KasGlobalDef.Version.enabled)
		{
			if (mediaPlayer != null) {
				mediaPlayer.setSurface(suface);
			}
			super.setSurface(suface);
		}
	}

	@Override
	public int getCurrentPosition()
	{
		int pos = 0;
		if((mediaPlayer != null)&&prepared)
			pos = mediaPlayer.getCurrentPosition();
		return pos;
	}

	/**
	 * Always returns the base class value; the player's own duration is read only in onPrepared,
	 * into bufferPercent.
	 */
	@Override
	public int getDuration()
	{
		int duration = 0;
		duration = super.getDuration();
		return duration;
	}

	/**
	 * Stores the new size for the dimension getters and asks the callback to refresh its surface.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		KasLog.debug(tag, ">>>>>>>>>>>>OnVideoSizeChanged: width:"+width+",heigh:"+height+"<<<<<<<<<<<<<<");
		videoWidth = width;
		videoHeight = height;
		if (null != callback) callback.onSurfaceChanged();
	}

	/**
	 * Stores mp.getDuration() in bufferPercent for onCompletion and getBufferPercent. A seek
	 * requested before preparation, such as seekTo(5000), is replayed here because prepared is
	 * already true, then seekPosition is cleared; the callback is notified last.
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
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

	/**
	 * A stream whose duration was not positive at preparation, such as the -1 Android's
	 * MediaPlayer reports when no duration is known, ends as EXCEPTION_ERROR instead of state 1.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		KasLog.debug(tag, "onCompletion");
		seekPosition = 0;
		if(bufferPercent <= 0)
		{
			if( callback != null ) callback.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
		}else
		{
			if( callback != null ) callback.onPlayStateChanged(1);
		}
	}

	/**
	 * Returning true marks the error as handled, so Android's MediaPlayer does not go on to call
	 * onCompletion for it.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		KasLog.debug(tag, "OnErrorListener.onError: " + what + "," + extra);
		if (null != callback) callback.onError(toPlayerError(what));
		onPlayEnd();
		return true;
	}
	/**
	 * Starts from EXCEPTION_ERROR, so codes with no case, including the 0 used for local failures,
	 * keep that value; only progressive-playback rejection and code 300 give UNSUPPORT_FILE_ERROR.
	 */
	private KasGlobalDef.VideoPlayerError toPlayerError(int what){
		KasGlobalDef.VideoPlayerError error=KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			error = KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR;
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			error = KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR;
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			error = KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR;
			break;
		case 300:
			error = KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR;
			break;			
		}
		return error;
	}
	/**
	 * Buffering start becomes onPlayStart and buffering end becomes onPlayStop, with no check of
	 * the buffered percentage; every other code is only logged.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		 if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
	        	KasLog.verbose(tag, "onInfo MEDIA_INFO_BUFFERING_START..." + extra);
	        	if (null != callback) callback.onPlayStart();
	        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
	        	KasLog.verbose(tag, "onInfo MEDIA_INFO_BUFFERING_END..." + extra);
	        	if (null != callback) callback.onPlayStop();
	        }
	        else
	        {
	        	KasLog.verbose(tag, "onInfo unhandle... what:" + what + " extra:" +extra);
	        }		
		return true;
	}

	/**
	 * Forwards the percentage unchanged without storing it.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		KasLog.verbose(tag, "onBufferingUpdate..." + percent);
		if (null != callback) callback.onBufferChanged(percent);
	}
	/**
	 * The field is cleared before stop and release so other methods see no player during teardown.
	 */
	@Override
	protected void releaseResources() {
		if (mediaPlayer != null) {
			MediaPlayer oldMediaPlayer = mediaPlayer;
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
	 * Returns the prepared flag itself, so it is true only for an existing, prepared player.
	 */
	@Override
	public boolean isBuffering() {
		if (mediaPlayer != null)
			return prepared;
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	/**
	 * A pending seek to 0 is never replayed, since onPrepared only acts on positive values.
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
	}

	@Override
	public void setViewport(int x,int y,int width,int height) {
		
	}
	
	/**
	 * Sends no custom headers; any exception from the Context and Uri overload becomes a false
	 * return.
	 */
	private boolean setDataSource(Context context, MediaPlayer player, Uri uri){
		KasLog.debug(tag, "******SetDataSource:" + videoUri.toString());
		boolean success = true;
		try{
			player.setDataSource(context, videoUri);
		}
		catch(Exception ex){
			success = false;
		}
		return success;
	}
	/**
	 * Re-queries the player while the cached width is 0.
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
	 * Returns the duration stored by onPrepared, or 0 without a player, before preparation, or
	 * while looping.
	 */
	@Override
	public int getBufferPercent()
	{
		int buffer = 0;
		if((mediaPlayer == null) || !prepared|| looping)
		{
			buffer = 0;
		}
		else
		{
			buffer = bufferPercent;
		}
		return buffer;
	}

	/**
	 * 截取本地视频当前播放位置的画面并保存，返回图片路径，失败时返回null
	 */
	@Override
	public String getPathName(){
		// The target path is built before any capture step and is reset to null on every failure
		// branch.
		String files = ShotManager.captureDir + System.currentTimeMillis() + ".jpg";	
		// Read from the live player, so an unprepared player yields position 0.
		int position = getCurrentPosition();
		VideoThumbnailUtils thumbnailUtils = new VideoThumbnailUtils();
		thumbnailUtils.setConfigFile(KasGlobalDef.iniDir+"MV2Plugin.ini");		
		Bitmap frameAtTime = null;
		// Uri.decode turns percent escapes back into characters so the path matches the file name
		// on disk, e.g. %20 becomes a space.
		String dataSource = Uri.decode(videoUri.toString());
		// Only http and rtsp prefixes are refused; every other source is treated as a local path.
		if(dataSource.startsWith("http://") || dataSource.startsWith("rtsp://")){
			KasLog.error(tag, "not local video, can not capture!");
			files = null;
		} else {
			if(dataSource.startsWith("file://"))
				dataSource = dataSource.replaceFirst("file://", "");
			// Each failure branch releases the utility before returning null, since it was created
			// above.
			try {
				thumbnailUtils.setDataSource(dataSource);
			} catch (IOException e4) {
				KasLog.verbose(tag, "create thumbnail setDataSource err");
				thumbnailUtils.release();
				return null;
			} catch (Exception e){
				KasLog.error(tag, "e" + e.toString());
				thumbnailUtils.release();
				return null;
			}catch (java.lang.Error error){
				KasLog.error(tag, "error:" + error.toString());
				thumbnailUtils.release();
				return null;
			}
			thumbnailUtils.setAllowBlankOutput(false);
			thumbnailUtils.setFillStyle(2);
			thumbnailUtils.setRotation(0);
			int mWidth = KasUtil.parseInt(thumbnailUtils.extractMetadata(3002));
			int mHeight = KasUtil.parseInt(thumbnailUtils.extractMetadata(3003));
			// A zero width or height falls back to 640 by 480 before the shot size is computed.
			if (mWidth == 0 || mHeight == 0) {
				mWidth = 640;
				mHeight = 480;
			}
			int[] size = KasUtil.getShotSize(mWidth, mHeight);
			// Target dimensions are rounded down to multiples of 4, so 854 becomes 852.
			thumbnailUtils.setTargetSize(size[0] >> 2 << 2, size[1] >> 2 << 2);
			thumbnailUtils.setOutputFormat(4);
			thumbnailUtils.prepare();
			try {
				frameAtTime = thumbnailUtils.captureFrame(position);
			} catch (IOException e2) {
				KasLog.verbose(tag, "create thumbnail captureFrame err");
				thumbnailUtils.release();
				return null;
			} catch (java.lang.OutOfMemoryError oomError){
				KasLog.error(tag, "create thumbnail OOM erroe");
				thumbnailUtils.release();
				return null;
			}
			// The frame bitmap is recycled whether or not the save succeeded.
			if (frameAtTime != null) {
				boolean success = KasUtil.saveBitmap(frameAtTime, files);
				if (!success) {
					files = null;
				}
				frameAtTime.recycle();
			} else {
				files = null;
				KasLog.error(tag, "thumbnail is null ");
			}
			// The utility is released on the normal path as well as on every failure branch.
			thumbnailUtils.release();
		}	
		return files;
	}

	@Override
	public PlayerType getPlayerType()
	{
		return PlayerType.TYPE_SYS;
	}
}
