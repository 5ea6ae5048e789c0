/*
 * Wraps one concrete playback engine, a Player_Sys or Player_Kas, chosen from the URI scheme each
 * time start runs, and presents it through the Player_Base interface. start builds or reuses the
 * engine, and openEnginePlayer pushes the stored URI, data source, display targets and headers
 * into it. It also registers this object as the engine's callback, so engine events arrive at the
 * IPlayerCallback methods here and are then passed on to the outer callback. The prepared,
 * buffering and autoPlay flags gate most calls, and queries and seeks reach the engine only after
 * onPrepared. switchEngineOnError swaps a failing Player_Sys for Player_Kas and reopens the same
 * URI.
 */
package com.jalvebex.video.playengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.interfaces.IPlayerCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;

import java.util.HashMap;

/**
 * 视频播放器
 * @see Player_Base
 */
public class kasPlayer extends Player_Base implements IPlayerCallback{
	private final String tag="kasPlayer";
	/**当前正在播放的引擎,如果引擎不同,则释放旧的引擎*/
	private Player_Base enginePlayer=null;
	/**是否已经切换了播放引擎,切换过之后,本地文件不再使用系统引擎*/
	private boolean switchedEngine=false;

	/**
	 * 构造方法,创建player
	 * @param context
	 */
	public kasPlayer(Context context){
		super(context);
	}
	
	/**
	 * 设置播放区域
	 * 将display设置到播放引擎中
	 */
	@Override
	public void setDisplay(Object displayType){
		// Passes the target to the live engine now and also to the base implementation;
		// openEnginePlayer reapplies the base display field to any engine created later.
		if(enginePlayer!=null)
			enginePlayer.setDisplay(displayType);
		super.setDisplay(displayType);
	}
	
	/**
	 * 设置播放区域
	 * 将surface设置到播放引擎中
	 */
	@Override
	public void setSurface(Surface surface) {
		// Same pattern as setDisplay: the surface reaches the current engine now, and later
		// engines get it through openEnginePlayer.
		if(enginePlayer!=null)
			enginePlayer.setSurface(surface);
		super.setSurface(surface);
	}

	/**
	 * 开始播放,重置所有标志位信息
	 * 根据播放地址,选择播放引擎
	 * @see Player_Kas,Player_Sys
	 */
	@Override
	public void start(){
		// With no URI nothing is created, the outer callback gets EXCEPTION_ERROR, and the QoS
		// start time is not recorded.
		if(videoUri==null){
			KasLog.error(tag, "uri is null when doing open!");
			if(callback!=null)
				callback.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
		}else{
			/**创建播放引擎*/
			enginePlayer=createPlayerForUri(videoUri);
			/**打开播放器,开始准备播放*/
			openEnginePlayer();
			/**记录开始播放的时间*/
			qosBeginPlay();
		}
	}
	
	/**
	 * 打开播放引擎,开始播放
	 */
	private void openEnginePlayer(){
		// Clears per-video state before the engine reports anything, so a reused engine starts
		// from zero size and unprepared until onPrepared sets prepared again.
		videoWidth=videoHeight=bufferPercent=0;
		prepared=false;
		if(enginePlayer!=null){
			// Registering this object means engine events pass through the handlers below, which
			// update flags before forwarding to the outer callback.
			enginePlayer.setCallback(this);
			enginePlayer.setVideoUri(videoUri);
			enginePlayer.setDataSource(dataSource);
			if(display!=null)//如果设置了播放区域,则将播放区域设置给播放引擎
				enginePlayer.setDisplay(display);
			if(surface!=null)//如果设置了播放区域,则将播放区域设置给播放引擎
				enginePlayer.setSurface(surface);
			if(textureView!=null)//如果设置了播放区域,则将播放区域设置给播放引擎
				enginePlayer.setTextureView(textureView);
			// Request headers are only passed to a Player_Kas engine; a Player_Sys engine never
			// receives playerOptions.
			if(playerOptions!=null&&enginePlayer instanceof Player_Kas)
				((Player_Kas)enginePlayer).setHeaders(playerOptions);
			enginePlayer.start();//结果通过callback回调
		}else{
			KasLog.error(tag, "play is null when openplayer!");
			if(callback!=null)
				callback.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
		}
	}
	
	/**
	 * 播放视频,设置屏幕常亮
	 */
	@Override
	public void pause(){
		KasLog.info(tag, "play");
		// The engine is only touched after preparation; before that only the callback, QoS and
		// screen flag are updated.
		if(enginePlayer!=null&&prepared){
			enginePlayer.pause();
			autoPlay=false;
			buffering=false;
		}
		// SOHU engines skip the onResume notification here.
		if(callback!=null&&getPlayerType()!=PlayerType.TYPE_SOHU)
			callback.onResume();
		//qos，记录当前的时间
		qosPause();
		setKeepScreenOn(true);
	}
	
	/**
	 * 当Activity进入后台的时候,进行处理
	 */
	public void onPause(){
		KasLog.info(tag, "onPause");
		//搜狐视频,停止播放
		//如果是系统播放器,结束播放
		//其它播放器,只是暂停
		if(getPlayerType()==PlayerType.TYPE_SOHU){
			if(enginePlayer!=null&&prepared){
				enginePlayer.onPlayEnd();
				buffering=true;
				if(callback!=null)
					callback.onStop();
				//qos，记录当前的时间
				qosResume();
			}
		}else{
			if(getPlayerType()==PlayerType.TYPE_SYS){
				if(!isCompleted())
					onPlayEnd();
			}else{
				// buffering is set true by stop, so a player already stopped is not stopped a
				// second time.
				if(!buffering)
					stop();
			}
		}
	}
	
	/**
	 * 暂停视频
	 */
	@Override
	public void stop(){
		KasLog.info(tag, "pause");
		// The buffering flag set here is what isPaused reports and what onPause checks to avoid a
		// second stop.
		if(enginePlayer!=null&&prepared){
			enginePlayer.stop();
			buffering=true;
		}
		if(callback!=null)
			callback.onStop();
		//qos，记录当前的时间
		qosResume();
	}
	
	/**
	 * 停止播放,并进行通知
	 */
	@Override
	public void onPlayEnd(){
		KasLog.info(tag, "stop");
		//qos,记录当前播放时间
		reportQos();
		if(callback!=null)
			callback.onDestroy();
		// Flags are reset only when an engine exists; autoPlay set true here makes isCompleted
		// report true afterwards.
		if(enginePlayer!=null){
			enginePlayer.onPlayEnd();
			autoPlay=true;
			buffering=false;
			prepared=false;
		}
		setKeepScreenOn(false);
	}

	/**
	 * 是否屏幕常亮
	 * @param keepOn
	 */
	@SuppressLint("NewApi")
	private void setKeepScreenOn(boolean keepOn){
		// Only applies when KasGlobalDef.Version.enabled is set and a TextureView is in use; this
		// method leaves Surface and SurfaceHolder targets as they are.
		if(KasGlobalDef.Version.enabled&&textureView!=null){
			textureView.setKeepScreenOn(keepOn);
		}
	}
	
	/**
	 * 释放资源
	 */
	@Override
	protected void releaseResources(){
		if(enginePlayer!=null){
			// The field is cleared before onPlayEnd and release run, so any call back into this
			// player during them finds no engine; onPlayEnd is only invoked on an engine that is
			// still playing.
			Player_Base tmp=enginePlayer;
			enginePlayer=null;
			if(tmp.isPlaying())
				tmp.onPlayEnd();
			tmp.release();
		}
	}
	
	/**
	 * 是否正在播放
	 */
	@Override
	public boolean isPlaying(){
		return (enginePlayer!=null&&prepared)?enginePlayer.isPlaying():false;
	}
	
	/**
	 * 是否正在缓冲
	 */
	@Override
	public boolean isPaused(){
		// Returns the buffering flag, which stop and the SOHU branch of onPause set and which
		// pause and onPlayEnd clear.
		return (enginePlayer!=null&&prepared)?buffering:false;
	}
	
	/**
	 * 是否完成
	 */
	@Override
	public boolean isCompleted(){
		// Returns autoPlay, which onPlayStateChanged(1) and onPlayEnd set and which pause and
		// onPrepared clear.
		return (enginePlayer!=null)?autoPlay:false;
	}
	
	/**
	 * 是否已准备好
	 */
	@Override
	public boolean isBuffering(){
		// Returns prepared, which is true from onPrepared until onPlayEnd or the next
		// openEnginePlayer.
		return (enginePlayer!=null)?prepared:false;
	}
	
	/**
	 * 走到指定位置,如果已经播放,则走到指定位置,
	 * 如果没播放,则当播放以后,自动走到指定位置
	 * @param msec
	 */
	@Override
	public void seekTo(int msec){
		KasLog.info(tag, "seekTo");
		// Seeks immediately only when prepared and msec is below the engine's bufferPercent field;
		// otherwise the value waits in seekPosition for onPrepared. Example: with bufferPercent
		// 60000, seekTo(30000) goes to the engine while seekTo(90000) is deferred.
		if(enginePlayer!=null&&prepared&&msec<enginePlayer.bufferPercent){
			int position=msec;
			// seekState maps the requested position to the engine position before the seek.
			if(seekState!=null)
				position=seekState.getPositionAt(msec);
			enginePlayer.seekTo(position);
		}else{
            seekPosition=msec;
		}
	}
	
	/**
	 * 当前的播放时间
	 */
	@Override
	public int getCurrentPosition(){
		int ret=0;
		if(enginePlayer!=null&&prepared){
			ret=enginePlayer.getCurrentPosition();
			// The engine position is converted through seekState.toRelative before it is returned;
			// 0 is returned until the player is prepared.
			if(seekState!=null)
				ret=seekState.toRelative(ret);
		}
		return ret;
	}
	
	/**
	 * 设置显示区域
	 */
	@Override
	public void setViewport(int left,int top, int right, int bottom) {
		KasLog.debug(tag,"kasPlayer-------------setDisplayRect("+left+","+top+","+right+","+bottom+")");
		if(enginePlayer!=null){
			enginePlayer.setViewport(left, top,right, bottom);
		}
	}
	
	/**
	 * 根据播放地址,选择不同的播放引擎
	 * @param uri
	 * @return Player_Base
	 */
	private Player_Base createPlayerForUri(Uri uri){
		Player_Base retPlayer=null;
		if(uri!=null){
			String url=uri.toString();
			if(url.startsWith("rtsp://")){
				if(enginePlayer==null||!(enginePlayer instanceof Player_Sys)){
					if(enginePlayer!=null){
						enginePlayer.release();
						enginePlayer=null;
					}
					retPlayer=new Player_Sys(context);
				}else{
					retPlayer=enginePlayer;
				}
			}
			else if(url.startsWith("http://")){
				if(enginePlayer==null||!(enginePlayer instanceof Player_Kas)){
					if(enginePlayer!=null){
						enginePlayer.release();
						enginePlayer=null;
					}
					retPlayer=new Player_Kas(context);
				}else{
					retPlayer=enginePlayer;
				}
			}else if(url.startsWith("playlist://file://")){
				if(enginePlayer==null||!(enginePlayer instanceof Player_Kas)){
					if(enginePlayer!=null){
						enginePlayer.release();
						enginePlayer=null;
					}
					retPlayer=new Player_Kas(context);
				}else{
					retPlayer=enginePlayer;
				}
			}
			else if(url.startsWith("file://")||url.startsWith("content://")){
				// Local files and content URIs use Player_Sys only while the useSystemPlayer
				// preference is false and no error switch has happened; once switchEngineOnError
				// has run, they go to Player_Kas for the rest of this object's life.
				if(!SharedPreference_Manager.getInstance().useSystemPlayer&&!switchedEngine){
					if(enginePlayer==null||!(enginePlayer instanceof Player_Sys)){
						if(enginePlayer!=null){
							enginePlayer.release();
							enginePlayer=null;
						}
						retPlayer=new Player_Sys(context);
					}else{
						retPlayer=enginePlayer;
					}
				}else{
					if(enginePlayer==null||!(enginePlayer instanceof Player_Kas)){
						if(enginePlayer!=null){
							enginePlayer.release();
							enginePlayer=null;
						}
						retPlayer=new Player_Kas(context);
					}else{
						retPlayer=enginePlayer;
					}
				}
			}
			else{
				if(enginePlayer==null||!(enginePlayer instanceof Player_Kas)){
					if(enginePlayer!=null){
						enginePlayer.release();
						enginePlayer=null;
					}
					retPlayer=new Player_Kas(context);
				}else{
					retPlayer=enginePlayer;
				}
			}
		}
		return retPlayer;
	}
	
	/**
	 * 当播放发生错误时,需要切换播放引擎时,调用这个方法
	 * 如果支持可以切换播放引擎(现在只支持系统引擎切换到KAS引擎)时,切换引擎,并且再次播放
	 * @param display or surface
	 * @return true--引擎切换成功,false--不支持
	 */
	public boolean switchEngineOnError(Object display){
		// Returns false without changes when there is no engine, no display, or the engine is
		// already Player_Kas. The argument is used as a SurfaceHolder if it is one and is
		// otherwise cast to Surface, so any other type throws ClassCastException.
		boolean ret=true;
		if(enginePlayer!=null&&display!=null){
			if(enginePlayer instanceof Player_Sys){
				KasLog.error(tag,"kasPlayerSYS player error, SwitchEngine to Kas");
				enginePlayer.release();
				enginePlayer=new Player_Kas(context);
				if(display instanceof SurfaceHolder)
					enginePlayer.setDisplay(display);
				else
					enginePlayer.setSurface((Surface)display);
				// Reopens the same videoUri on the new engine; any display or surface held in the
				// base fields is applied on top of the one passed here.
				openEnginePlayer();
				// Set after reopening, so later local-file URIs also pick Player_Kas in
				// createPlayerForUri.
				switchedEngine=true;
			}else
				ret=false;
		}else 
			ret=false;
		return ret;
	}
	
	/**
	 * 设置播放屏幕发生大小改变
	 */
	@Override
	public void onSurfaceChanged(){
		if(callback!=null)
			callback.onSurfaceChanged();
	}
	
	/**
	 * 缓冲发生改变
	 * @param percent
	 */
	@Override
	public void onBufferChanged(int percent){
		if(callback!=null)
			callback.onBufferChanged(percent);
	}
	
	/**
	 * 播放，暂停，缓冲，发生改变
	 * @param state
	 */
	@Override
	public void onPlayStateChanged(int state){
		// The state argument is passed on to the callback; only state 1 (finished) marks completion.
		if(state==1)
			autoPlay=true;
		if(callback!=null)
			callback.onPlayStateChanged(state);
	}
	
	/**
	 * 加载完成,需要播放
	 */
	@Override
	public void onPrepared(boolean statusOK){
		// Marks the player prepared before any seek, since seekTo only reaches the engine when
		// prepared is true.
		prepared=true;
		autoPlay=false;
		bufferPercent=enginePlayer.getBufferPercent();
		// With a seekState, the engine buffer value is run through seekState.update and seekTo(0)
		// is applied, mapped through getPositionAt. Otherwise a position requested before
		// preparation is applied and cleared.
		if(seekState!=null){
			bufferPercent=seekState.update(bufferPercent);
			seekTo(0);
		}else if(seekPosition>0){
			seekTo(seekPosition);
			seekPosition=0;
		}
		if(callback!=null)
			callback.onPrepared(statusOK);
		//qos
		qosEndPlay();
		qosPause();
	}
	
	/**
	 * 
	 * @param error
	 */
	@Override
	public void onError(KasGlobalDef.VideoPlayerError error){
		if(callback!=null)
			callback.onError(error);
	}
	
	/**
	 * 开始播放
	 */
	@Override
	public void onPlayStart(){
		if(callback!=null)
			callback.onPlayStart();
		// qosBeginBuffer here and qosEndBuffer in onPlayStop bracket the time between the engine's
		// start and stop events.
		qosBeginBuffer();
	}
	
	/**
	 * 停止播放
	 */
	@Override
	public void onPlayStop(){
		if(callback!=null)
			callback.onPlayStop();
		qosEndBuffer();
	}
	
	/**
	 * 播放继续
	 */
	@Override
	public void onResume(){	
		if(callback!=null)
			callback.onResume();
	}
	
	/**
	 * Engine stop and destroy events are not forwarded; this player sends its own onStop and
	 * onDestroy from stop, onPause and onPlayEnd.
	 */
	@Override
	public void onStop(){}
	
	@Override
	public void onDestroy(){}
	
	/************ PROPERTY 属性**********/
	
	/**
	 * 视频的宽度
	 */
	@Override
	public int getVideoWidth() {
		return (enginePlayer!=null)?enginePlayer.getVideoWidth():0;
	}
	
	/**
	 * 视频的高度
	 */
	@Override
	public int getVideoHeight() {
		return (enginePlayer!=null)?enginePlayer.getVideoHeight():0;
	}

	/**
	 * 当前的播放百分比
	 */
	@Override
	public int getBufferPercent(){
		int ret=0;
		// Reports 0 while unprepared or looping; with a seekState, the length from seekState
		// replaces the engine value.
		if(enginePlayer!=null&&prepared&&!looping){
			ret=enginePlayer.getBufferPercent();
			if(seekState!=null)
				ret=seekState.getLength();
		}
		return ret;
	}
	
	/**
	 * 视频总长度
	 */
	@Override
	public int getDuration(){
        // Before any engine exists, the base duration is returned.
        return (enginePlayer!=null)?enginePlayer.getDuration():super.getDuration();
	}
	
	/**
	 * 解码器
	 * @return
	 */
	@Override
	public String getDecoderName(){
		if(enginePlayer!=null)
			return enginePlayer.getDecoderName();
		return null;
	}

	/**
	 * The picture of the current frame, made by the engine
	 */
	@Override
	public String getPathName(){
		if(enginePlayer!=null)
			return enginePlayer.getPathName();
		return null;
	}
	
	/**
	 * 当前的播放引擎是否为系统引擎
	 * @return true if is system player
	 */
	public boolean isSystemPlayer(){
		boolean ret=((enginePlayer!=null)&&(enginePlayer instanceof Player_Sys));
		KasLog.debug(tag, "is system player = "+ret);
		return ret;
	}
	
	/**
	 * 返回播放引擎的类型
	 */
	@Override
	public PlayerType getPlayerType(){
		// TYPE_DEF is reported until start creates an engine, so the SOHU branches in onPause,
		// pause and onBufferUpdate are not taken before then.
		if(enginePlayer!=null)
			return enginePlayer.getPlayerType();
		else
			return PlayerType.TYPE_DEF;
	}
	
	/**
	 * 视频支持的清晰度选项
	 * @return
	 */
	@Override
	public HashMap<String,Integer> getTrackOptions(){
		return (enginePlayer!=null)?enginePlayer.getTrackOptions():super.getTrackOptions();
	}
	
	/**
	 * 缓冲发生变化时的处理
	 * @param percent
	 */
	@Override
	public void onBufferUpdate(int percent){
		// SOHU engines handle buffer updates themselves; other types use the base handling.
		if(getPlayerType()!=PlayerType.TYPE_SOHU)
			super.onBufferUpdate(percent);
		else
			if(enginePlayer!=null)
				enginePlayer.onBufferUpdate(percent);
	}
	
	
	@Override
	public int getAudioSessionId(){
		// SOHU engines supply their own audio session id; other types use the base value.
		return (getPlayerType()!=PlayerType.TYPE_SOHU)?super.getAudioSessionId():(enginePlayer!=null)?enginePlayer.getAudioSessionId():-1;
	}

	/**
	 * Extra options handed to Player_Kas as headers in openEnginePlayer; setting them affects the
	 * next start, not an engine already opened.
	 */
	private HashMap<String,String> playerOptions;
	public void setPlayerOptions(HashMap<String,String> value){
		playerOptions=value;
	}
	
}
