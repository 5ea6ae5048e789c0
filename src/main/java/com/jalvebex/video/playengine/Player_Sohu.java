/*
 * Plays video through the ValsaRoPlayer engine behind the Player_Base interface. setSourceUri
 * parses numeric ids from a "sohu…" URI. open() creates or reuses the engine, builds an item from
 * either a download id or a video and category id, picks a definition from the stored chooseSource
 * preference, then starts playback. The playerMonitor callbacks set prepared and duration, replay
 * a deferred seek, load the definition map and forward engine events to the listener. The flags
 * prepared, paused, stopped, loading and bufferPercent, and definitionMap, are shared between the
 * public methods and these callbacks, so setSourceUri must run before open().
 */
package com.jalvebex.video.playengine;

import android.content.Context;
import android.net.Uri;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.valsaro.api.SohuPlayerAPI;
import com.valsaro.api.SohuPlayerError;
import com.valsaro.api.SohuPlayerItemBuilder;
import com.valsaro.api.SohuPlayerLoadFailure;
import com.valsaro.api.SohuPlayerMonitor;
import com.valsaro.api.SohuPlayerSetting;
import com.valsaro.api.SohuPlayerStatCallback;
import com.valsaro.api.SohuScreenView;
import com.valsaro.api.ValsaRoPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 集成搜狐视频播放器的类 */
public class Player_Sohu extends Player_Base implements SohuPlayerStatCallback
{
	private final static String TAG="Player_Sohu";
	/**
	 * Created lazily in open() and set to null in release(), so most members check it for null
	 * before use.
	 */
	ValsaRoPlayer videoPlayer = null;
	/**
	 * Filled by setSourceUri; a downloadId above 0 makes open() take the download path, otherwise
	 * videoId and categoryId build the item.
	 */
	private long		videoId				= 0;
	private int			categoryId			= 0;
	private long		downloadId			= 0;
	private SohuPlayerItemBuilder itemBuilder = null;
	/**
	 * True while a load or buffering stall is open, so onBuffering signals onLoadingStart once per
	 * stall and onPlay can close a stall left open.
	 */
	boolean				loading = false;
	/**
	 * Percent recorded during a stall; getBufferPercent uses it only while it lies in 0..100.
	 */
	int					bufferPercent = 0;
	public Player_Sohu(Context context)
	{
		super(context);
	}
	/** 设置数据源，从sohu地址中解析视频参数 */
	@Override
	public void setSourceUri(Uri videoUri)
	{
        String str=videoUri.toString();
        // Only URIs whose text begins with "sohu" are accepted; any other URI leaves both the base
        // source and the parsed ids unchanged.
        if(str!=null && str.startsWith("sohu"))
        {
            // Fields are separated by the literal text "[=]", so the regex escapes each bracket
            // and the equals sign.
            String[] aa = str.split("\\[\\=\\]");
        	if(aa!=null)
        	{
        		super.setSourceUri(videoUri);
			 // Ids are reset first so a previous source cannot leak into this one; a stale
			 // downloadId above 0 would send open() down the download path.
			 videoId				= 0;
			 categoryId			= 0;
			 downloadId			= 0;
			if(str.startsWith("sohudownload"))
			{
				// Download URIs carry only the id, in the second field.
				downloadId				= KasUtil.parseLong(aa[1]);
			}
			else
			{
				// Other URIs put the category in field 1 and the video in field 2; e.g.
				// "sohu[=]7[=]12345" gives categoryId 7 and videoId 12345.
				videoId					= KasUtil.parseLong(aa[2]);
				categoryId				= KasUtil.parseInt(aa[1]);
			}
        	}
        }
	}
	@Override
	public  void open()
	{
		// Cached size and prepared are reset; getVideoWidth and getVideoHeight recompute while
		// these are 0, and only onPrepared sets prepared back to true.
		videoWidth=0;
		videoHeight=0;
		prepared=false;
		try
		{
			if (videoPlayer==null)
			{
				videoPlayer = new ValsaRoPlayer();
				// The monitor and the stat callback are registered only when the engine is
				// created, so a reused engine keeps them.
				videoPlayer.setSohuPlayerMonitor(playerMonitor);
				videoPlayer.setSohuPlayerStatCallback(this);
				if(videoPlayer==null)
				{
					handleError(0,0);
					return;
				}
			}
			if(videoPlayer!=null)
			{
				// Any current item is stopped before the new one is loaded.
				videoPlayer.stop(false);
				KasLog.error(TAG, "open m_sh = " + displayView);
				// Only a SohuScreenView can be attached to the engine; other display objects stay
				// in the base class alone.
				if(displayView instanceof SohuScreenView)
				{
					videoPlayer.setSohuScreenView((SohuScreenView) displayView);
				}
                // The download path builds the item from the local id and the context and skips
                // the definition lookup below.
                if(downloadId>0)
                {
                    itemBuilder=new SohuPlayerItemBuilder("0",downloadId,context);
                }
                else
                {
                	long tmpvid					= videoId;
                	int tmpcid					= categoryId;
        			itemBuilder					= new SohuPlayerItemBuilder("000",0,tmpvid,tmpcid);
    	        	// Supported definitions are fetched before playback; because the player is not
    	        	// ready yet, applyDefinition stores the choice through
    	        	// SohuPlayerSetting.setPreferDefinition instead of switching a running stream.
    	        	SohuPlayerAPI.SohuOpenVideoInfo info=SohuPlayerAPI.fetchOpenVideoInfo(tmpvid, tmpcid);
    				if(info!=null)
    				{
    					loadDefinitions(info.getSupportDefinitions());
    				}
    				// The stored chooseSource is used if this video offers it; otherwise the first
    				// of "super", "high", "middle" present is chosen and written back to
    				// chooseSource. No switch happens when curkey is null or already equals the
    				// choice.
    				if(definitionMap!=null && definitionMap.size()>0)
    				{
    					String curkey = getCurrentDefinitionName();
    					if(definitionMap.containsKey(SharedPreference_Manager.getInstance().chooseSource))
    					{
    						if(curkey!=null && !curkey.equals(SharedPreference_Manager.getInstance().chooseSource))
    							switchDefinition(SharedPreference_Manager.getInstance().chooseSource);
    					}
    					else
    					{
    						if(definitionMap.containsKey("super"))
    						{
    							SharedPreference_Manager.getInstance().chooseSource="super";
    							if(curkey!=null && !curkey.equals(SharedPreference_Manager.getInstance().chooseSource))
    								switchDefinition(SharedPreference_Manager.getInstance().chooseSource);
    						}
    						else if(definitionMap.containsKey("high"))
    						{
    							SharedPreference_Manager.getInstance().chooseSource="high";
    							if(curkey!=null && !curkey.equals(SharedPreference_Manager.getInstance().chooseSource))
        							switchDefinition(SharedPreference_Manager.getInstance().chooseSource);
    						}
    						else if(definitionMap.containsKey("middle"))
    						{
        						SharedPreference_Manager.getInstance().chooseSource="middle";
        						if(curkey!=null && !curkey.equals(SharedPreference_Manager.getInstance().chooseSource))
        							switchDefinition(SharedPreference_Manager.getInstance().chooseSource);
    						}
    					}
    				}
                }
                // The item always starts at 0; a seek requested before preparation waits in
                // seekPosition and is applied in onPrepared.
                videoPlayer.setDataSource(itemBuilder.setStartPosition(0));	
                videoPlayer.play();
			}
		} catch (IllegalArgumentException ex)
		{
			// An invalid argument and a missing native library are both reported through
			// handleError, which also stops playback.
			KasLog.error(TAG, "Unable to open content: " + sourceUri.toString()+ex.toString());
			handleError(0, 0);
		} catch (UnsatisfiedLinkError ex)
		{
			KasLog.error(TAG, "UnsatisfiedLinkError: " + sourceUri.toString()+ex.toString());
			handleError(0, 0);
		}	
	}
	/** 播放 */
	@Override
	public void play()
	{
		KasLog.info(TAG, "play");
		// Ignored until onPrepared has set prepared; open() starts playback by itself.
		if (videoPlayer != null&&prepared)
		{
			videoPlayer.play();
			stopped = false;
			paused = false;
		}
	}
	
	/** 暂停 */
	@Override
	public void pause()
	{
		KasLog.info(TAG, "pause");
		if (videoPlayer != null&&prepared)
		{
			videoPlayer.pause();
			paused = true;
		}
	}
	
	/** 停止 */
	@Override
	public void stop()
	{
        KasLog.info(TAG, "stop");
        if(videoPlayer != null)
        {
        	videoPlayer.stop(true);
            // stopped is set and paused cleared together so isStopped and isPaused do not both
            // report true.
            stopped=true;
            paused=false;
        }
	}
	@Override
	protected void release()
	{
	   	KasLog.debug(TAG, "uninit");
        if(videoPlayer!=null)
		{
        	// The field is cleared before the engine is stopped and released, so the null checks
        	// in other members already treat the player as gone during teardown.
        	ValsaRoPlayer tmpvalue = videoPlayer;
        	videoPlayer=null;
        	if(tmpvalue.isPlaybackState())
        	{
        		tmpvalue.stop(false);
        	}
        	// The view is detached and displayView cleared, so getVideoWidth and getVideoHeight
        	// can no longer fall back to it.
        	tmpvalue.setSohuScreenView(null);
        	displayView=null;
        	tmpvalue.release();
		}
	}
	/** 是否正在播放 */
	@Override
	public boolean isPlaying()
	{
        // isPlaying, isPaused and isStopped all return false until prepared, whatever the flags
        // hold.
        if (videoPlayer != null&&prepared)
        {
            return videoPlayer.isPlaybackState();
        }
        else
        {
            return false;
        }
	}
	
	/** 是否正在暂停状态 */
	@Override
	public boolean isPaused()
	{
        if (videoPlayer != null&&prepared)
        {
            return paused;
        }
        else
        {
            return false;
        }
	}
	
	/** 是否已经停止 */
	@Override
	public boolean isStopped()
	{
		if (videoPlayer != null&&prepared)
        {
            return stopped;
        }
        else
        {
            return false;
        }
	}
	/**是否已经加载完成*/
	@Override
	public boolean isReady()
	{
		if (videoPlayer != null )
        {
            return prepared;
        }
        else
        {
            return false;
        }
	}
	
	@Override
	/** 直接跳到某处播放 */
	public void seekTo(int msec)
	{
		KasLog.info(TAG, "seekTo msec = " + msec);
		// Before preparation the position is only stored; onPrepared replays it when it is above 0
		// and no advert is playing.
		if (videoPlayer != null&&prepared)
        {
            videoPlayer.seekTo(msec);
        }
		else
		{
			seekPosition=msec;
		}
	}
	@Override
	/** 缓存比 */
	public int getBufferPercent()
	{
		// e.g. bufferPercent 45 returns 45, while 130 or -1 returns super.getBufferPercent().
		return (bufferPercent <= 100 && bufferPercent >= 0) ? bufferPercent : super.getBufferPercent();
	}
	/** 当前播放进度 */
	@Override
	public int getCurrentPosition()
	{
		return (videoPlayer != null&&prepared) ?videoPlayer.getCurrentPosition():0;
	}
	/** 设置视屏显示View */
	@Override
	public void setDisplay(Object sh)
	{
		// A null display goes only to the base class; the engine keeps any view it had until
		// release.
		if(sh==null)
		{
			super.setDisplay(sh);
		}
		else
		{
			if(videoPlayer!=null)
			{
                if(sh instanceof SohuScreenView)
                {
    				videoPlayer.setSohuScreenView((SohuScreenView) sh);
                }
			}
			super.setDisplay(sh);
		}
	}

	@Override
	public void setDisplayRect2(int x, int y, int w, int h)
	{
	      // Only logs; no layout is applied to the view.
	      KasLog.debug(TAG, "-------------setDisplayRect(" + x + "," + y + "," + w + "," + h + ")");
	}
	/**
	 * what and what2 are only logged; the listener always gets EXCEPTION_ERROR, playback is
	 * stopped, and true is returned.
	 */
	public boolean handleError(int what, int what2)
	{
		KasLog.error(TAG, "TNND, what error is " + what + "? code is " + what2);
		if(listener!=null)
		{
			listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
		}
		stop();
		return true;
	}
	/** 返回播放器类型 */
	@Override
	public PlayerType getPlayerType()
	{
		return Player_Base.PlayerType.TYPE_SOHU;
	}
	@Override
	public int getVideoWidth()
	{
		// The width is cached after the first non-zero read: the engine's [width, height] array
		// first, then the display view's own width, so the result may be the view size rather than
		// the video size.
		if(videoWidth==0)
		{
			if(videoPlayer!=null && videoPlayer.getVideoWidthAndHeight()!=null)
			{
				videoWidth=videoPlayer.getVideoWidthAndHeight()[0];
			}
			if(videoWidth==0)
			{
				if(displayView!=null)
				{
					videoWidth = ((SohuScreenView) displayView).getWidth();
				}
			}
		}		
		return videoWidth;
	}
	@Override
	public int getVideoHeight()
	{
		if(videoHeight==0)
		{
			if(videoPlayer!=null && videoPlayer.getVideoWidthAndHeight()!=null)
			{
				videoHeight=videoPlayer.getVideoWidthAndHeight()[1];
			}
			if(videoHeight==0)
			{	
				if(displayView!=null)
				{
					videoHeight = ((SohuScreenView) displayView).getHeight();
				}
			}
		}
		return videoHeight;
	}
	/** 返回时长，未就绪时返回0 */
	@Override
	public int getBufferProgress()
	{
		// Returns the duration captured in onPrepared, not a buffer figure; 0 when not prepared or
		// when durationUnknown is set.
		return (videoPlayer != null&&prepared&&!durationUnknown) ? this.duration : 0;
	}

	/** 搜狐播放引擎回调 */
	private final SohuPlayerMonitor playerMonitor =new SohuPlayerMonitor()
					{
						@Override
						public void onPrepared()
						{
							// While an advert is playing, the deferred seek and the definition
							// load are skipped, so they act only on a prepare callback for main
							// content.
							boolean tmp = videoPlayer.isAdvertInPlayback();
							KasLog.debug(TAG, "onPrepared isAdvertInPlayback = " + tmp);
							prepared = true;
							stopped = false;
							// Captured here; onComplete treats a duration of 0 or less as an
							// error.
							duration = videoPlayer != null ? videoPlayer.getDuration() : 0;
							if (!tmp && seekPosition > 0)
							{
								seekTo(seekPosition);
								seekPosition = 0;
							}
							if(!tmp)
							{
								loadDefinitions(videoPlayer.getSupportDefinitions());
							}
							if(listener!=null)
							{
								listener.onPrepared(videoPlayer.isAdvertInPlayback());
							}
						}
						@Override
						public void onError(SohuPlayerError error)
						{
							KasLog.error(TAG, "onError error = " + error.toString());
							// Definitions are dropped on error, stop and completion so that the
							// next load rebuilds them; loadDefinitions fills only a null map.
							clearDefinitions();
							// INTERNAL and FILESYSTEM map to UNSUPPORT_FILE_ERROR, NETWORK to
							// NETWORK_ERROR, and anything else to EXCEPTION_ERROR.
							switch (error)
							{
								case INTERNAL:
									if(listener!=null)
									{
										listener.onError(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
									}
									break;
								case FILESYSTEM:
									if(listener!=null)
									{
										listener.onError(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
									}
									break;
								case NETWORK:
									if(listener!=null)
									{
										listener.onError(KasGlobalDef.VideoPlayerError.NETWORK_ERROR);
									}
									break;
								case UNKNOWN:
									if(listener!=null)
									{
										listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
									}
									break;
								default:
									if(listener!=null)
									{
										listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
									}
									break;
							}
						}
						@Override
						public void onStartLoading()
						{
							KasLog.debug(TAG, "onStartLoading");
							super.onStartLoading();
							if(!loading)
							{
								loading=true;
							}
							// Unlike onBuffering, every call here signals onLoadingStart, even
							// while a stall is already open.
							if(listener!=null)
							{
								listener.onLoadingStart();
							}
						}
						@Override
						public void onLoadSuccess()
						{
							KasLog.debug(TAG, "onLoadSuccess");
							super.onLoadSuccess();
							if(loading)
							{
								loading=false;
							}
							if(listener!=null)
							{
								listener.onLoadingEnd();
							}
						}
						@Override
						public void onPause()
						{
							super.onPause();
							KasLog.debug(TAG, "onPause");
							if(listener!=null)
							{
								listener.onPause();
							}
						}
						@Override
						public void onPausedAdvertShown()
						{
							super.onPausedAdvertShown();
							KasLog.debug(TAG, "onPausedAdvertShown");
							// A paused advert is reported to the listener as an ordinary pause.
							if(listener!=null)
							{
								listener.onPause();
							}
						}
						@Override
						public void onPreparing()
						{
							boolean tmp = videoPlayer.isAdvertInPlayback();
							KasLog.debug(TAG, "onPreparing isAdvertInPlayback = " + tmp);
							super.onPreparing();
							if(listener!=null)
							{
								listener.onPreparing();
							}
						}
						@Override
						public void onPlay()
						{
							KasLog.debug(TAG, "onPlay getCurPos = " + getCurrentPosition());
							super.onPlay();
							if(listener!=null)
							{
								listener.onPlay();
								// If playback resumes while a stall is still open, the stall is
								// closed and the percent reset so the listener's loading state
								// ends.
								if(loading)
								{
									loading=false;
									bufferPercent=0;
									listener.onLoadingEnd();
								}
							}
						}
						@Override
						public void onStop()
						{
							super.onStop();
							KasLog.debug(TAG, "onStop");
							clearDefinitions();
							if(listener!=null)
							{
								listener.onStop();
							}
						}
						@Override
						public void onComplete()
						{
							super.onComplete();
							KasLog.debug(TAG, "onCompletion");
							seekPosition=0;
							clearDefinitions();						
							// Completion without a known duration is reported as an error; e.g. a
							// duration of 0 sends EXCEPTION_ERROR instead of onCompletion(1).
							if(duration<=0)
							{
								if(listener!=null)
								{
									listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
								}
							}else if(listener!=null)
							{
								listener.onCompletion(1);
							}
						}
						@Override
						public void onBuffering(int percent)
						{
							super.onBuffering(percent);
							// The first call of a stall only opens it and signals the start; the
							// percent is stored from the second call on, and every call forwards
							// it to the listener.
							if(!loading)
							{
								loading=true;
								if(listener!=null)
								{
									listener.onLoadingStart();
								}
							}
							else
							{
								bufferPercent=percent;
							}
							if(listener!=null)
							{
								listener.onBufferingUpdate(percent);
							}
						}
						// Progress is not tracked here; the position is read on demand through
						// getCurrentPosition.
						@Override
						public void onProgressUpdated(int position, int total)
						{
						}
						@Override
						public void onDefinitionChanged()
						{
							KasLog.debug(TAG, "onDefinitionChanged getCurrentDefinition = " + videoPlayer.getCurrentDefinition());
							super.onDefinitionChanged();
						}
						@Override
						public void onLoadFail(SohuPlayerLoadFailure failure)
						{
							KasLog.error(TAG, "onLoadFail failure = " + failure.toString());
							if(listener!=null)
							{
								listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
							}
						}
					};
	/** 搜狐统计回调，仅记录日志 */
	@Override
	public void onEnd(SohuPlayerItemBuilder item, int value, boolean flag)
	{
		// The stat callbacks only log their arguments.
		KasLog.debug(TAG, "onEnd item = " + item + " arg1 = " + value + " arg2 = " + flag);					
	}
	@Override
	public void onHeartBeat(SohuPlayerItemBuilder item, int value)
	{
		KasLog.debug(TAG, "onHeartBeat item = " + item + " arg1 = " + value);					
	}
	@Override
	public void onRealVV(SohuPlayerItemBuilder item, int value)
	{
		KasLog.debug(TAG, "onRealVV item = " + item + " arg1 = " + value);					
	}
	@Override
	public void onVV(SohuPlayerItemBuilder item)
	{
		KasLog.debug(TAG, "onVV item = " + item);					
	}
    /** 设置当前播放的清晰度，仅当视频支持该清晰度时生效 */
	@Override
	public void setDefinition(int defition)
	{
        // The code is applied only when the engine lists it; an empty list or an unlisted code is
        // ignored.
        if(videoPlayer!=null)
        {
        	List<Integer> list = videoPlayer.getSupportDefinitions();
        	if(list!=null && list.size()>0)
        	{
        		if(list.contains(defition))
        		{
        			applyDefinition(defition);
        		}
        	}
        }
	}
	/** 切换清晰度,这个方法和setDefinition的区别就是,setDefinition会根据视频支持的清晰度列表,判断有没有对应清晰度
	 *  但是switchDefinition 会无条件切换清晰度,如果没有对应清晰度,会切换到"middle" */
	private void switchDefinition(String title)
	{
		// Falls back to the "middle" entry when the map lacks the title; with no engine or a null
		// map nothing happens.
		if(videoPlayer!=null)
		{
			if(definitionMap!=null)
			{
				if(definitionMap.containsKey(title))
				{
        			applyDefinition(definitionMap.get(title).intValue());
				}
				else
				{
        			applyDefinition(definitionMap.get("middle").intValue());
				}
			}
		} 
	}
	private void applyDefinition(int defition)
	{
        // When prepared, the running stream is switched; otherwise the code is recorded as the
        // preferred definition for the next load.
        if(isReady())
        {
        	videoPlayer.changeDefinition(defition);
        }
        else
        {
        	SohuPlayerSetting.setPreferDefinition(defition);
        }
	}
    /** 返回当前的清晰度，-1表示未知 */
	@Override
	public int getCurrentDefinition()
	{
		return (videoPlayer!=null)?videoPlayer.getCurrentDefinition():-1;
	}
	
	/* 清晰度封装 */
	private HashMap<String,Integer> definitionMap = null;
	/**
	 * The map is set to null rather than only emptied, because loadDefinitions rebuilds only when
	 * the map is null.
	 */
	final void clearDefinitions()
	{
		if(definitionMap!=null)
		{
			definitionMap.clear();
			definitionMap=null;
		}
	}
	private String getCurrentDefinitionName()
	{
		if(videoPlayer!=null)
		{
			int curKey=videoPlayer.getCurrentDefinition();
			// A negative code means no current definition, and null is returned.
			if(curKey>=0)
			{
				KasLog.debug(TAG, "getCurStrDefinition curKey = " + curKey);
				// Codes are looked up in reverse in the map; without a match a fixed table
				// applies: 1 middle, 2 high, 4 and 8 super, any other middle. E.g. code 2 with no
				// map gives "high".
				if(definitionMap!=null && definitionMap.containsValue(curKey))
				{
					Iterator<Map.Entry<String, Integer>> it = definitionMap.entrySet().iterator();
					while (it.hasNext())
					{
						Map.Entry<String, Integer> entry = it.next();
						if (entry.getValue() == curKey)
						{
							return entry.getKey();
						}
					}
				}
				else
				{
					switch (curKey)
					{
							case 1:
								return "middle";
							case 2:
								return "high";
							case 4:
								return "super";
							case 8:
								return "super";
							default:
								return "middle";
						}
					}					
			}
		}
		return null;
	}
	@Override
	public HashMap<String,Integer> getDefinitions()
	{
		// Returns the live map, or null when no definitions are loaded.
		return (definitionMap!=null)?definitionMap:null;
	}
	private void loadDefinitions(List<Integer> list)
	{
		// Builds only when no map exists; codes 1, 2 and 3 become "middle", "high" and "super",
		// and other codes are dropped. E.g. [1, 3, 5] gives {middle=1, super=3}.
		if (definitionMap==null && list != null && list.size()>0)
		{
			if (definitionMap== null)
			{
				definitionMap = new HashMap<String, Integer>();
			}
			for (Integer nKey : list)
			{
				if (nKey == 1)
				{
					definitionMap.put("middle", nKey);
				}
				else if (nKey == 2)
				{
					definitionMap.put("high", nKey);
				}
				else if (nKey == 3)
				{
					definitionMap.put("super", nKey);
				}
			}
		}
	}
	@SuppressWarnings("unused")
	private void loadDefinitions(int[] list)
	{
		// Same mapping as the List version, for a plain int array.
		if (definitionMap==null && list != null && list.length > 0)
		{
			if (definitionMap== null)
			{
				definitionMap = new HashMap<String, Integer>();
			}
			for (int nKey : list)
			{
				if (nKey == 1)
				{
					definitionMap.put("middle", nKey);
				}
				else if (nKey == 2)
				{
					definitionMap.put("high", nKey);
				}
				else if (nKey == 3)
				{
					definitionMap.put("super", nKey);
				}
			}
		}		
	}
}
