/*
 * Plays media through a SecureMediaPlayer drawn on this view's SurfaceHolder. openMediaFile either
 * resets and reuses the current player or builds and configures a new one, sets the data source
 * and starts asynchronous preparation. play, pause, seek and the state queries act on the player
 * only while m_isPrepared is set. Before that they return defaults, and seekTo stores the
 * requested position. Setup failures and player errors both go to onError, which reports to
 * m_ActivityCallBack and calls stopPlayback; that releases the player and clears m_MediaPlayer, so
 * the next open builds a new instance.
 */
package com.jalvebex.video.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.arcsoft.MediaPlayer.SecureMediaPlayer;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 1、设置第三方播放器回调监听 a、setOnPreparedListener,setOnCompletionListener,setOnErrorListener
 * 2、初始化，创建第三方播放器对象 3、重写基类的抽象方法
 */
public class PlayerView_Kas extends PlayerView_Base {
	private final String TAG = "PlayerView_Kas";
	
	/**
	 * Null before the first open and after stopPlayback; openMediaFile uses this to choose between
	 * reusing and creating a player.
	 */
	private SecureMediaPlayer m_MediaPlayer;
	
	public PlayerView_Kas(Context context) {
		super(context);
		init();
		KasLog.debug(TAG, "construction 1");
	}
	
	public PlayerView_Kas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		KasLog.debug(TAG, "construction 3");
	}
	
	public PlayerView_Kas(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		KasLog.debug(TAG, "construction 2");
	}
	
	/**
	 * Called by every constructor; the 32-bit RGBA surface format is requested only when use32bit
	 * is set, otherwise the holder keeps its default format.
	 */
	private void init() {
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		if (SharedPreference_Manager.getInstance().use32bit) {
			getHolder().setFormat(PixelFormat.RGBA_8888);
		}
	}
	
	@Override
	public void stopPlayback() {
		KasLog.info(TAG, "stopPlayback");
		// 在另一线程中停止并释放播放器，最多等待5秒
		if (m_MediaPlayer != null) {
			// Copied into a final local so the worker releases this exact instance even though
			// m_MediaPlayer is cleared below.
			final SecureMediaPlayer player = m_MediaPlayer;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
				}
			}, "stop player");
			t.setDaemon(true);
			t.start();
			try {
				// If stop or release takes longer than five seconds, the view stops waiting and
				// the worker may still be running when the reference is dropped.
				t.join(5000);
			} catch (InterruptedException e) {
			}
			// Cleared whether the worker finished, timed out or the wait was interrupted, so later
			// calls see no player.
			m_MediaPlayer = null;
		}
		
		super.stopPlayback();
	}
	
	@Override
	public void openMediaFile() {
		KasLog.debug(TAG, "========openMediaFile m_uri:" + m_uri);
		// Zeroed so getVideoWidth and getVideoHeight read the dimensions again from the player for
		// the new source.
		m_iVideoWidth = 0;
		m_iVideoHeight = 0;
		
        if (m_uri != null) {            
            // 通过广播暂停音乐播放
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            m_context.sendBroadcast(i);
            // Cleared before the new source is prepared, so play, pause and position calls are
            // ignored and seekTo is deferred until preparation completes.
            m_isPrepared = false;
            
			// Reuse path: reset returns the player to idle so it can take a new data source. This
			// path registers only buffering and size listeners, and only for streamed types.
			if (m_MediaPlayer != null) {
				KasLog.info(TAG, "openMediaFile, m_MediaPlayer != null");
				m_MediaPlayer.reset();
				if (m_isLive) {
					// 如果是直播流则设置SDK参数
					m_MediaPlayer.setConfig(83886183, 1936484726);
				}
				if (!toSetDataSource(m_context, m_MediaPlayer, m_uri)) {
					KasLog.d(TAG, "toSetDataSource 2 error:" + m_uri.toString());
					onError(m_MediaPlayer, 0, 0);
				} else {
					m_MediaPlayer.setDisplay(getHolder());
					m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					
					// RTSP and HTTP are the streamed types; only the non-streamed prepareAsync is
					// guarded against IllegalStateException.
					if (m_lUriType != VideoFileType.RTSP
							&& m_lUriType != VideoFileType.HTTP) {
						try {
							m_MediaPlayer.prepareAsync();
						} catch (IllegalStateException ex) {
							KasLog.d(TAG, "Unable to open content: "
									+ m_uri.toString() + ex.toString());
							onError(m_MediaPlayer, 0, 0);
						}
					} else {
						m_MediaPlayer.setOnBufferingUpdateListener(this);
						m_MediaPlayer.setOnVideoSizeChangedListener(this);
						m_MediaPlayer.prepareAsync();
					}
				}
			} else {
				KasLog.info(TAG, "openMediaFile, m_MediaPlayer == null");
				try {
					// Creation path: the plugin configuration file under KasGlobalDef.iniDir is
					// applied before reset and before any live-stream config.
					m_MediaPlayer = new SecureMediaPlayer();
					// 设置配置文件
					m_MediaPlayer.setConfigFile(KasGlobalDef.iniDir
							+ "MV2Plugin.ini");
					m_MediaPlayer.reset();
					if (m_isLive) {
						// 如果是直播流则设置SDK参数
						m_MediaPlayer.setConfig(83886183, 1936484726);
					}
					
					getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
					
					if (!toSetDataSource(m_context, m_MediaPlayer, m_uri)) {
						KasLog.d(TAG,
								"toSetDataSource 2 error:" + m_uri.toString());
						onError(m_MediaPlayer, 0, 0);
					} else {
						// Listeners are attached only after the data source was accepted; on
						// failure onError is called directly instead.
						m_MediaPlayer.setOnPreparedListener(this);
						m_MediaPlayer.setOnCompletionListener(this);
						m_MediaPlayer.setOnErrorListener(this);
						m_MediaPlayer.setOnVideoSizeChangedListener(this);

						m_MediaPlayer.setDisplay(getHolder());
						m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						m_MediaPlayer.setScreenOnWhilePlaying(true);
						m_MediaPlayer.setOnInfoListener(this);
						// Benchmark mode is switched on only when logging is enabled.
						if (KasLog.isEnabled()) {
							m_MediaPlayer.setBenchmark(2);
						}

						// The same preference flag use32bit that selects RGBA_8888 in init also picks
						// value 0 here, as does KasConfigManager.m == 0. Otherwise the value is 1.
						if (SharedPreference_Manager.getInstance().use32bit || KasConfigManager.m == 0) {
							m_MediaPlayer.setConfig(150994970, 0);
						} else {
							m_MediaPlayer.setConfig(150994970, 1);
						}
						
						// This parameter is set on every newly created player, whatever the source
						// type.
						m_MediaPlayer.setParam(83886290, 3000);
						
						// Only RTSP and HTTP sources register for buffering updates; both branches
						// then prepare asynchronously.
						if (m_lUriType == VideoFileType.RTSP
								|| m_lUriType == VideoFileType.HTTP) {
							m_MediaPlayer.setOnBufferingUpdateListener(this);
							m_MediaPlayer.prepareAsync();
						} else {
							m_MediaPlayer.prepareAsync();
						}
					}
				} catch (IllegalArgumentException ex) {
					KasLog.d(TAG, "Unable to open content: " + m_uri.toString()
							+ ex.toString());
					// If the constructor itself failed, m_MediaPlayer is still null and the
					// stopPlayback run by onError skips the release.
					onError(m_MediaPlayer, 0, 0);
				} catch (UnsatisfiedLinkError ex) {
					KasLog.d(TAG, "UnsatisfiedLinkError: " + m_uri.toString()
							+ ex.toString());
					onError(m_MediaPlayer, 0, 0);
				}
			}
		}
	}
	
	@Override
	public void play() {
		KasLog.info(TAG, "start");
		if (getVisibility() != View.VISIBLE)
			setVisibility(View.VISIBLE);
		// Before preparation completes, the start call is skipped and the stopped and paused flags
		// keep their old values; they also stay unchanged when start throws.
		if (m_MediaPlayer != null && m_isPrepared) {
			try {
				m_MediaPlayer.start();
			} catch (IllegalStateException ex) {
				KasLog.d(TAG, "MediaPlayer start Failed!");
				return;
			}
			m_isStopped = false;
			m_isPaused = false;
		}
	}
	
	@Override
	public void stop() {
		KasLog.info(TAG, "stop");
		// Acts only while the player is playing, so a paused player is left as it is here.
		if (m_MediaPlayer != null && m_MediaPlayer.isPlaying()) {
			m_MediaPlayer.stop();
			// a stopped player must be prepared again before it can start
			m_isPrepared = false;
			m_isStopped = true;
			m_isPaused = false;
		}
	}
	
	@Override
	public void pause() {
		KasLog.info(TAG, "pause");
		if (m_MediaPlayer != null && m_isPrepared) {
			m_MediaPlayer.pause();
			m_isPaused = true;
		}
	}
	
	@Override
	public int getDuration() {
		// Reports the cached m_iDuration rather than querying the player, and 0 for live streams
		// or before preparation.
		if (m_MediaPlayer != null && m_isPrepared && !m_isLive) {
			return m_iDuration;
		} else {
			return 0;
		}
	}
	
	@Override
	public int getCurrentPosition() {
		int pos = 0;
		if (m_MediaPlayer != null && m_isPrepared) {
			pos = m_MediaPlayer.getCurrentPosition();
		}
		return pos;
	}
	
	@Override
	public void seekTo(int msec) {
		KasLog.info(TAG, "seekTo");
		// Before preparation the target is kept in m_iSeekPosWhenPrepared; a later request
		// overwrites an earlier one.
		if (m_MediaPlayer != null && m_isPrepared) {
			m_MediaPlayer.seekTo(msec);
		} else {
			m_iSeekPosWhenPrepared = msec;
		}
	}
	
	@Override
	public boolean isPlaying() {
		boolean ret = false;
		if (m_MediaPlayer != null && m_isPrepared) {
			KasLog.info(TAG, "return isPlaying=" + m_MediaPlayer.isPlaying());
			ret = m_MediaPlayer.isPlaying();
		}
		return ret;
	}
	
	@Override
	public boolean isPaused() {
		boolean ret = false;
		if (m_MediaPlayer != null && m_isPrepared) {
			ret = m_isPaused;
		}
		return ret;
	}
	
	@Override
	public boolean isStopped() {
		// Defaults to true, so a view with no prepared player reports itself stopped.
		boolean ret = true;
		if (m_MediaPlayer != null && m_isPrepared) {
			ret = m_isStopped;
		}
		return ret;
	}
	
	@Override
	public int getVideoWidth() {
		// Zero means not yet known: a nonzero value is cached, while a zero from the player is
		// asked for again on the next call.
		if (m_iVideoWidth == 0 && m_MediaPlayer != null) {
			m_iVideoWidth = m_MediaPlayer.getVideoWidth();
		}
		return m_iVideoWidth;
	}
	
	@Override
	public int getVideoHeight() {
		if (m_iVideoHeight == 0 && m_MediaPlayer != null) {
			m_iVideoHeight = m_MediaPlayer.getVideoHeight();
		}
		return m_iVideoHeight;
	}
	
	private boolean toSetDataSource(Context context,
			SecureMediaPlayer mediaPlayer, Uri uri) {
		KasLog.debug(TAG, "******SetDataSource:" + m_uri.toString());
		try {
			Map<String, String> headers = new HashMap<String, String>();
			// 使用Firefox的User-Agent
			headers.put(
							"User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");

			if (m_uri.toString().startsWith("playlist://file://")) {
				mediaPlayer.setDataSource(m_uri.toString(), headers);
			} else {
				mediaPlayer.setDataSource(context, m_uri, headers);
			}
			return true;
		} catch (Exception ex) {
			KasLog.d(TAG, "toSetDataSource " + ex.getMessage());
		}
		return false;
	}
	
	/**
	 * 功能描述：设置显示视频大小，宽高向下取整为4的倍数
	 */
	public void setDisplayRect(int a, int b, int c, int d) {
		KasLog.debug(TAG, "PlayerView_Kas-------------setDisplayRect(" + a + "," + b + ","
				+ c + "," + d + ")");
		if (m_MediaPlayer != null) {
			// Shifting right then left clears the two low bits, rounding down to a multiple of 4:
			// 1083 becomes 1080 and 719 becomes 716. a and b are only logged, and the rectangle
			// always starts at 0,0.
			c = c >> 2 << 2;
			d = d >> 2 << 2;
			getHolder().setFixedSize(c, d);
			m_MediaPlayer.setDisplayRect(0, 0, c, d);
		}
	}
	
	/**
	 * 调用基类中的onPrepared方法
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		super.onPrepared(mediaPlayer);
	}
	
	/**
	 * 调用基类中的surfaceCreated方法
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (m_MediaPlayer != null) {
			// A newly created surface is attached to an existing player before the base class
			// handles the event.
			m_MediaPlayer.setDisplay(getHolder());
		}
		super.surfaceCreated(holder);
	}
	
	/**
	 * 调用基类中的surfaceDestroyed方法
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_MediaPlayer != null) {
			// The display is detached before the base class handles destruction, so the player is
			// not left pointing at a destroyed surface.
			m_MediaPlayer.setDisplay(null);
		}
		super.surfaceDestroyed(holder);
	}
	
	/**
	 * 通知播放错误并停止播放
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int framework_err,
			int impl_err) {
		// Codes 1 and 100, and any code not listed, report EXCEPTION_ERROR; 200 and 300 report
		// UNSUPPORT_FILE_ERROR. Calls from openMediaFile pass 0, which takes the default branch.
		switch (framework_err) {
		case 1:
			KasLog.d(TAG, "Unknown error, extra is " + impl_err);
			m_ActivityCallBack.a(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
			break;
		case 100:
			KasLog.d(TAG, "Media Server died, extra is " + impl_err);
			m_ActivityCallBack.a(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
			break;
		case 200:
			KasLog.d(TAG, "File not valid for progressive playback, extra is "
					+ impl_err);
			m_ActivityCallBack.a(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
			break;
		case 300:
			m_ActivityCallBack.a(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
			KasLog.d(TAG, "Codec unsupport, extra is " + impl_err);
			break;
		default:
			KasLog.d(TAG, "TNND, what error is " + framework_err + "? code is "
					+ impl_err);
			m_ActivityCallBack.a(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
			break;
		}
		// Every error ends playback by releasing the player and clearing m_MediaPlayer.
		stopPlayback();
		return true;
	}
	
	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		// Only 701 and 702 reach the callback, as c() and d() for buffering start and end. The
		// other codes are only logged, and every case returns what the base onInfo returns.
		switch (what) {
		case 1:
			KasLog.e(TAG, "Unknown info, extra is " + extra);
			break;
		case 701:
			KasLog.info(TAG, "Buffering start");
			if (m_ActivityCallBack == null) {
				KasLog.d(TAG, "m_ActivityCallBack is null");
			}
			m_ActivityCallBack.c();
			break;
		case 702:
			KasLog.info(TAG, "Buffering end, start play");
			m_ActivityCallBack.d();
			break;
		case 800:
			KasLog.d(TAG, "Bad interleaving of media file, "
					+ "audio/video are not well-formed, extra is " + extra);
			break;
		case 801:
			KasLog.d(TAG, "The stream cannot be seeked, extra is " + extra);
			break;
		case 802:
			KasLog.e(TAG, "A new set of metadata is available, extra is "
					+ extra);
			break;
		case 700:
			KasLog.e(TAG, "It's too complex for the decoder, extra is " + extra);
			break;
		default:
			KasLog.info(TAG, "Unknown info code: " + what + ", extra is " + extra);
			break;
		}
		return super.onInfo(player, what, extra);
	}
	
	/**
	 * 截取当前帧并保存为jpg文件，返回文件路径，失败返回null
	 */
	@Override
	public String CaptureVideo() {
		Bitmap currentFrame = null;
		String strPath = null;
		try {
			if (m_MediaPlayer != null) {
				currentFrame = m_MediaPlayer
						.captureFrame(1);
				if (currentFrame != null) {
					// The file name is the current time in milliseconds, placed under
					// ShotManager.captureDir.
					strPath = ShotManager.captureDir + System.currentTimeMillis() + ".jpg";
					Bitmap bmp = KasUtil.scaleToShotBox(currentFrame);
					boolean ret = KasUtil.saveBitmap(bmp, strPath);
					// Both bitmaps are recycled whether or not the save succeeded; a failed save
					// only sets the returned path to null.
					if (ret) {
						if (!currentFrame.isRecycled()) {
							currentFrame.recycle();
						}
						if (!bmp.isRecycled()) {
							bmp.recycle();
						}
					} else {
						strPath = null;
						if (!currentFrame.isRecycled()) {
							currentFrame.recycle();
						}
						if (!bmp.isRecycled()) {
							bmp.recycle();
						}
					}
				}
			}
		} catch (Exception e) {
			strPath = null;
		}
		return strPath;
	}
	
	public int getCurrentBufferPercent() {
		// Returns 0 when there is no player.
		return m_MediaPlayer != null ? m_MediaPlayer.getCurrentBufferingPercent() : 0;
	}
}
