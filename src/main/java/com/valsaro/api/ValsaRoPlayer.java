package com.valsaro.api;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.sohu.tv.news.ads.sdk.SdkFactory;
import com.valsaro.player.advert.PausedAdvertManager;
import com.valsaro.player.sdk.SdkManager;
import com.valsaro.player.config.ConfigInitializer;
import com.valsaro.player.config.ConfigManager;
import com.valsaro.player.service.ServiceManager;
import com.valsaro.player.info.PlayerInfoManager;
import com.valsaro.player.util.Logger;
import com.valsaro.player.playermanager.PlaylistProvider;
import com.valsaro.player.playermanager.PlayerControl;
import com.valsaro.player.playermanager.PlayerControlFactory;
import com.valsaro.player.playermanager.PlayerEventDispatcher;
import com.valsaro.player.playermanager.PlayerEventListener;
import com.valsaro.player.playermanager.PlaylistDataSource;
import com.valsaro.player.playermanager.item.PlayItem;
import com.valsaro.player.playermanager.item.PlayItemListener;
import com.valsaro.player.playermanager.stat.PlayStatManager;
import com.valsaro.player.statistic.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over one PlayerControl and a PlaylistProvider created on first use. It forwards player
 * and playlist events to the monitor and stat callbacks set by the caller.
 */
public class ValsaRoPlayer {

    static final String TAG = ValsaRoPlayer.class.getSimpleName();

    protected PlaylistProvider mDataProvider;
    protected PlayerControl mPlayerControl;
    SohuScreenView mSohuScreenView;
    SohuPlayerMonitor mPlayerMonitor;
    SohuPlayerStatCallback mPlayStatCallback;

    private final Context mContext;

    // set by seekTo so that the prepared state reached after a seek is not reported as onPrepared
    static boolean isSeekToprepared = false;

    public ValsaRoPlayer() {
        Logger.debug(TAG, "ValsaRoPlayer");

        // A player needs SdkManager to hold a context already. Without one, the process exits here
        // instead of the constructor throwing.
        if (SdkManager.getContext() == null) {
            Log.e(TAG, "U should init SDK using ValsaRoSDK.init(context) first!");
            System.exit(0);
        }
        mContext = SdkManager.getContext();

        // init() runs after mContext is set because the managers prepared there take that context.
        init();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init() registers it.
     */
    private final PlayerEventListener.OnEventListener mOnEventListener = new ValsaRoPlayer$1(this);
    
    
    /**
     * Returns true only when the view group is landscape and each side is within 50 px of the
     * screen's long and short side. Example: on a 1920x1080 display, a 1880x1060 group qualifies,
     * but a 1920x1000 group does not (a difference of 80). Any exception, such as a context that
     * is not an Activity, gives false.
     */
    public boolean PlayPAD(ViewGroup viewGroup){
    	
    	try{
	    	int targetWidth = viewGroup.getWidth();
	    	int targetHeight = viewGroup.getHeight();
	    	
			if (targetWidth < targetHeight) return false;
	
			DisplayMetrics defaultDisplay = new DisplayMetrics();
	
			((Activity) (viewGroup.getContext())).getWindowManager().getDefaultDisplay().getMetrics(defaultDisplay);
	
			int width = defaultDisplay.widthPixels;
			int height = defaultDisplay.heightPixels;
			
			// Display metrics follow the current rotation. Swapping makes width the long side, so
			// the check works in either orientation.
			if(width < height){
				int temp =  width;
				width = height;
				height = temp;
			}
	
			if (Math.abs(targetWidth - width) > 50 || Math.abs(targetHeight - height) > 50) return false;
	
			return true;
		}catch(Exception e){
		}
    	
    	return false;
	}

    /**
     * Both listeners are attached to each new PlaylistDataSource in ensureDatasource().
     */
    private final PlaylistProvider.PlaylistListener mLoadingStateListener = new ValsaRoPlayer$2(this);
    
    private final PlayItemListener playItemListener = new ValsaRoPlayer$3(this);

    public Object GetMediacodecObj(){
        return mPlayerControl.getMediacodecObj();
    }

    /**
     * Creates the provider on first use and hands it to mPlayerControl on every call, so the
     * control points at this player's provider again after release() cleared it. Synchronized so
     * two concurrent callers cannot create two providers.
     */
    private synchronized void ensureDatasource() {
        if (mDataProvider == null) {
            Logger.debug(TAG, "ensureDatasource : datasource == null");

		    mDataProvider = new PlaylistDataSource(mContext);
		    
		    mDataProvider.setLoadingStateListener(mLoadingStateListener);
		    
		    mDataProvider.setPlayItemListener(playItemListener);

        }else{
            Logger.debug(TAG, "ensureDatasource : datasource != null");
        }
        
	    mPlayerControl.setDataProvider(mDataProvider);
	    
    }

    private void init() {
    	
    	ConfigInitializer.init();

        mPlayerControl = PlayerControlFactory.getPlayerControl();
        
        // The dispatcher is a shared singleton. This player keeps receiving events, and stays
        // reachable, until release() removes the listener.
        PlayerEventDispatcher.getInstance().addListener(mOnEventListener);

        // the ads SDK is prepared unless this build is version 130001
        if (!"130025".equals("130001")) {
            SdkFactory.getInstance().prepare(mContext);
        }
		SdkManager.getInstance().prepare(mContext);
		SdkManager.getInstance().setup(mContext);

        SdkManager.getInstance().initialize();
        ConfigManager.getInstance(mContext).start();
        ServiceManager.getInstance(mContext).start();
		
		PlayerInfoManager.getInstance().setPlayerVersion("1.1.0");

        StatisticsReporter.report(35002, "", "", "");
    }


    /**
     * Adds to the playlist without stopping current playback, unlike setDataSource.
     */
    public void appendDataSource(SohuPlayerItemBuilder playitem) {
        Logger.debug(TAG, "appendDataSource");

        ensureDatasource();

        mDataProvider.appendItem(playitem);
    }

    public void appendDataSource(ArrayList<SohuPlayerItemBuilder> list) {
        Logger.debug(TAG, "appendDataSource");

        ensureDatasource();

        mDataProvider.appendItems(list);
    }

    public void changeDefinition(int definition) {
        Logger.debug(TAG, "changeDefinition definition = " + definition);

        isSeekToprepared = false;
        
        mPlayerControl.changeDefinition(definition);
    }

    public boolean fastBackward(int pos) {
        Logger.debug(TAG, "fastBackward sec = " + pos);

        return mPlayerControl.fastBackward(pos);

    }

    public boolean fastForward(int pos) {
        Logger.debug(TAG, "fastForward sec = " + pos);

        return mPlayerControl.fastForward(pos);
    }

    public int getAudioSessionId() {
        Logger.debug(TAG, "getAudioSessionId");

        return mPlayerControl.getAudioSessionId();
    }

    public int getCurrentDefinition() {
        Logger.debug(TAG, "getCurrentDefinition");

        return mPlayerControl.getCurrentDefinition();
    }

    public int getCurrentPosition() {
        Logger.debug(TAG, "getCurrentPosition");

        return mPlayerControl.getCurrentPosition();
    }

    public int getCurrentSpeed() {
        return mPlayerControl.getCurrentSpeed();
    }
    
    public int getDuration() {
        Logger.debug(TAG, "getDuration");

        return mPlayerControl.getDuration();
    }

    public List<Integer> getSupportDefinitions() {
        Logger.debug(TAG, "getSupportDefinitions");

        return mPlayerControl.getSupportDefinitions();
    }

    public ArrayList<SohuPlayerItemBuilder> getVideoList() {
        Logger.debug(TAG, "getVideoList");

        // Null until a data source has been set, and again after release().
        return mDataProvider != null ? PlayItem.Converter.toBuilders(mDataProvider.getPlayItems(0))
                : null;
    }

    /**
     * 播放器获取当前视频的宽，高
     */
    public int[] getVideoWidthAndHeight() {
        return mPlayerControl.getVideoWidthAndHeight();
    }

    public boolean isAdvertInPlayback() {
        Logger.debug(TAG, "isAdvertInPlayback");

        return mPlayerControl.isAdvertInPlayback();
    }

    /**
     * True while playing, or while preparing with a play request pending.
     */
    public boolean isPlaybackState() {
        Logger.debug(TAG, "isPlaybackState");

        // 8912898: playing, 8912896: preparing
        return mPlayerControl.getState() == 8912898
        		|| mPlayerControl.getState() == 8912896 && mPlayerControl.isPlayPending();
     }

    public void next() {
        Logger.debug(TAG, "next");

        isSeekToprepared = false;
        
        mPlayerControl.playNext(false);
    }

    /**
     * The provider is paused too, when one exists.
     */
    public void pause() {
    	Logger.debug(TAG, "pause");
    	
    	isSeekToprepared = false;
    	
    	mPlayerControl.pause();

        if (mDataProvider != null) {
            mDataProvider.pause();
        }
    }

    public void play() {
        Logger.trace(TAG, TAG + "play", new Exception());
        
        isSeekToprepared = false;
        
        mPlayerControl.play();
    }

    public void playIndex(int index) {
        Logger.debug(TAG, "playIndex index = " + index);

        isSeekToprepared = false;
        
        Logger.debug(TAG, "index:"+index);
        
        // The first argument is always 0 here, as in getPlayItems(0) in getVideoList().
        mPlayerControl.playAt(0, index);
    }

    public void previous() {
        Logger.debug(TAG, "previous");

        isSeekToprepared = false;
        
        mPlayerControl.playPrevious();
    }

    /**
     * Clears the callbacks and drops the provider. A later setDataSource or appendDataSource
     * builds a fresh provider through ensureDatasource().
     */
    public void release() {
        Logger.debug(TAG, "release");

        isSeekToprepared = false;
        
        PlayerEventDispatcher.getInstance().removeListener(mOnEventListener);
        
        mPlayerControl.stop(false, false);
        
        mPlayerControl.setPlayerCallback((PlayerEventListener.PlayerCallback) null);
        mPlayerControl.setAdvertCallback((SohuPlayerAdvertCallback)null);
        
        // The control is detached only after the provider has been released.
        if(mDataProvider != null){
        	mDataProvider.release();
        	mDataProvider = null;
        	mPlayerControl.setDataProvider((PlaylistProvider)null);
        }
        PausedAdvertManager.getInstance().release();

        if (!"130025".equals("130001")) {
            SdkFactory.getInstance().destory();
        }
    }

    public boolean seekTo(int pos) {
        Logger.debug(TAG, "seekTo whereto = " + pos);
        
        // Set before the seek so that the prepared state the seek passes through is swallowed once
        // by the state handler.
        isSeekToprepared = true;
        
        return mPlayerControl.seekTo(pos);
    }
    
    /**
     * Replaces the playlist and stops current playback first, unlike appendDataSource.
     */
    public void setDataSource(SohuPlayerItemBuilder playitem) {

        Logger.debug(TAG, "setDataSource");

        ensureDatasource();

        mPlayerControl.stop(false, true);

        mDataProvider.setItem(playitem);

    }

    /**
     * index selects which item of list is current.
     */
    public void setDataSource(ArrayList<SohuPlayerItemBuilder> list,
            int index) {
        Logger.debug(TAG, "setDataSource");

        ensureDatasource();

        mPlayerControl.stop(false, true);

        mDataProvider.setItems(list, index);

    }

    public void setSohuPlayerMonitor(SohuPlayerMonitor playerMonitor) {
        Logger.debug(TAG, "setPlayerMonitor");

        this.mPlayerMonitor = playerMonitor;
    }
    
    /**
     * PlayStatManager is a singleton, so only the last player to call this receives stats. A null
     * callback clears the listener, so ValsaRoPlayer$4 is only installed while the callback is
     * non-null.
     */
    public void setSohuPlayerStatCallback(SohuPlayerStatCallback playerStatCallback){
    	Logger.debug(TAG, "setSohuPlayerStatCallback");
    	
    	this.mPlayStatCallback = playerStatCallback;
    	
    	if(this.mPlayStatCallback == null){
    		PlayStatManager.getInstance().setListener((PlayStatManager.PlayStatListener) null);
    	}else{
    		PlayStatManager.getInstance().setListener(new ValsaRoPlayer$4(this));
    	}
    }
    
    
    /**
     * Null is ignored and the previous screen view stays set.
     */
    public void setSohuScreenView(SohuScreenView screenView) {
        Logger.debug(TAG, "setSohuScreenView");

        if (screenView != null) {
            this.mSohuScreenView = screenView;

            mPlayerControl.setScreenView(screenView);
        }
    }

    /**
     * The log labels reserveLastFrame as "resumable". It is passed as the first argument of stop.
     */
    public void stop(boolean reserveLastFrame) {
        Logger.debug(TAG, "stop resumable = " + reserveLastFrame);

        isSeekToprepared = false;
        
        mPlayerControl.stop(reserveLastFrame, false);
    }
}
