/*
 * Wraps a playback engine behind a public player object. The constructor checks that the SDK
 * already holds a context, then wires configuration, the ad and service SDKs and an event
 * listener. Callers load items with setDataSource or appendDataSource, which lazily build a
 * playlist provider and hand it to the PlayerControl, then drive playback through methods that
 * mostly delegate to that control. Engine, playlist, item and statistics events come back through
 * the nested relay classes, which turn numeric codes and states into calls on the optional
 * SohuPlayerMonitor and SohuPlayerStatCallback. A static seek flag, shared by every instance and
 * relay, keeps a prepared state caused by seekTo from being reported as a new preparation.
 */
package com.valsaro.api;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.sohu.tv.news.ads.sdk.SdkFactory;
import com.valsaro.player.advert.PausedAdvertManager;
import com.valsaro.player.config.ConfigInitializer;
import com.valsaro.player.config.ConfigManager;
import com.valsaro.player.info.PlayerInfoManager;
import com.valsaro.player.playermanager.PlayerControl;
import com.valsaro.player.playermanager.PlayerControlFactory;
import com.valsaro.player.playermanager.PlayerEventDispatcher;
import com.valsaro.player.playermanager.PlayerEventListener;
import com.valsaro.player.playermanager.PlaylistDataSource;
import com.valsaro.player.playermanager.PlaylistProvider;
import com.valsaro.player.playermanager.item.PlayItem;
import com.valsaro.player.playermanager.item.PlayItemListener;
import com.valsaro.player.playermanager.stat.PlayStatManager;
import com.valsaro.player.sdk.SdkManager;
import com.valsaro.player.service.ProgressReporter;
import com.valsaro.player.service.ServiceManager;
import com.valsaro.player.statistic.StatisticsReporter;
import com.valsaro.player.util.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * mPlayerControl is assigned once in init and then used without null checks; mDataProvider stays
 * null until the first setDataSource or appendDataSource and is set back to null by release.
 */
public class ValsaRoPlayer {

    static final String TAG = ValsaRoPlayer.class.getSimpleName();

    protected PlaylistProvider mDataProvider;
    protected PlayerControl mPlayerControl;
    /**
     * These three fields are read directly by the relay classes and may each be null; the relays
     * check mPlayerMonitor before using it, and in PlaylistRelay that check is done by needNotify.
     */
    SohuScreenView mSohuScreenView;
    SohuPlayerMonitor mPlayerMonitor;
    SohuPlayerStatCallback mPlayStatCallback;

    /**
     * Taken from SdkManager rather than from the caller, so every player shares the context given
     * at SDK initialisation.
     */
    private final Context mContext;

    // set by seekTo so that the prepared state reached after a seek is not reported as onPrepared
    static boolean isSeekToprepared = false;

    /**
     * Requires SdkManager to hold a context already; otherwise the error is logged and the whole
     * process exits with System.exit(0), so no instance exists without a context.
     */
    public ValsaRoPlayer() {
        Logger.debug(TAG, "ValsaRoPlayer");

        if (SdkManager.getContext() == null) {
            Log.e(TAG, "U should init SDK using ValsaRoSDK.init(context) first!");
            System.exit(0);
        }
        mContext = SdkManager.getContext();

        // Instance field initialisers such as mOnEventListener have already run at this point, so
        // the listener that init registers is non-null; init also needs mContext, which is why it
        // runs after the assignment.
        init();
    }

    /**
     * One relay per player, registered with the shared PlayerEventDispatcher in init and again in
     * ensureDatasource, and removed in release.
     */
    private final PlayerEventListener.OnEventListener mOnEventListener = new EventRelay(this);
    
    
    /**
     * Decides whether the paused advert may be shown: true only when the container is not portrait
     * and each side is within 50 pixels of the display's long and short sides. Example: a
     * 1920x1080 container on a display reporting 1080x1920 swaps to 1920x1080, both differences
     * are 0, so it returns true; a 1920x1000 container differs by 80 in height and returns false.
     */
    public boolean PlayPAD(ViewGroup viewGroup){
    	
    	try{
	    	int targetWidth = viewGroup.getWidth();
	    	int targetHeight = viewGroup.getHeight();
	    	
			// Portrait containers are rejected before any display lookup is made.
			if (targetWidth < targetHeight) return false;
	
			DisplayMetrics defaultDisplay = new DisplayMetrics();
	
			((Activity) (viewGroup.getContext())).getWindowManager().getDefaultDisplay().getMetrics(defaultDisplay);
	
			int width = defaultDisplay.widthPixels;
			int height = defaultDisplay.heightPixels;
			
			// Display metrics follow the current orientation, so the sides are swapped to put the
			// long side in width before comparing.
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
     * Receives loading start, success and failure from the provider; attached in ensureDatasource.
     */
    private final PlaylistProvider.PlaylistListener mLoadingStateListener = new PlaylistRelay(this);
    
    /**
     * Receives item changes from the provider; attached in ensureDatasource.
     */
    private final PlayItemListener playItemListener = new PlayItemRelay(this);

    public Object GetMediacodecObj(){
        return mPlayerControl.getMediacodecObj();
    }

    /**
     * Builds the playlist provider on first use and attaches the loading and item relays to it;
     * synchronized so two concurrent setDataSource or appendDataSource calls cannot each create
     * one.
     */
    private synchronized void ensureDatasource() {
        if (mDataProvider == null) {
            Logger.debug(TAG, "ensureDatasource : datasource == null");

		    mDataProvider = new PlaylistDataSource(mContext);
		    
		    // Registers the event relay again, because release removes it; without this a player
		    // reused after release would no longer route engine events to its monitor.
		    PlayerEventDispatcher.getInstance().addListener(mOnEventListener);
		    
		    mDataProvider.setLoadingStateListener(mLoadingStateListener);
		    
		    mDataProvider.setPlayItemListener(playItemListener);

        }else{
            Logger.debug(TAG, "ensureDatasource : datasource != null");
        }
        
	    // Outside the if, so an existing provider is also handed to the control again; after
	    // release had detached it, the new provider is attached here.
	    mPlayerControl.setDataProvider(mDataProvider);
	    
    }

    /**
     * Called only from the constructor, so each new player repeats the SDK and manager start-up
     * calls, reports event 35002 and records version 1.1.0 with PlayerInfoManager.
     */
    private void init() {
    	
    	ConfigInitializer.init();

        mPlayerControl = PlayerControlFactory.getPlayerControl();
        
        // Registered before any data source exists, so state and error events reach the monitor
        // even before setDataSource is called.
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
     * Adds to the current playlist without stopping playback, unlike setDataSource.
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

    /**
     * Clearing the seek flag makes the prepared state reached after the definition switch report
     * onPrepared instead of being swallowed.
     */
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

    /**
     * Returns null, not an empty list, before any data source is set and after release; otherwise
     * converts the items held under key 0 back to builders, the same 0 that playIndex passes to
     * playAt.
     */
    public ArrayList<SohuPlayerItemBuilder> getVideoList() {
        Logger.debug(TAG, "getVideoList");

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
     * && binds tighter than ||, so this is true when playing, or when preparing with a play
     * pending; prepared, paused or stopped all give false.
     */
    public boolean isPlaybackState() {
        Logger.debug(TAG, "isPlaybackState");

        // 8912898: playing, 8912896: preparing
        return mPlayerControl.getState() == 8912898
        		|| mPlayerControl.getState() == 8912896 && mPlayerControl.isPlayPending();
     }

    public void next() {
        Logger.debug(TAG, "next");

        // Every user-driven transition clears the seek flag so that the next prepared state is
        // reported rather than taken for the end of a seek.
        isSeekToprepared = false;
        
        mPlayerControl.playNext(false);
    }

    /**
     * Before any data source exists only the control is paused; otherwise the provider is paused
     * as well.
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
        // A fresh Exception is passed to Logger.trace so the log carries the call stack of whoever
        // called play.
        Logger.trace(TAG, TAG + "play", new Exception());
        
        isSeekToprepared = false;
        
        mPlayerControl.play();
    }

    /**
     * index is forwarded as the second argument to playAt with 0 first; there is no range check
     * here.
     */
    public void playIndex(int index) {
        Logger.debug(TAG, "playIndex index = " + index);

        isSeekToprepared = false;
        
        Logger.debug(TAG, "index:"+index);
        
        mPlayerControl.playAt(0, index);
    }

    public void previous() {
        Logger.debug(TAG, "previous");

        isSeekToprepared = false;
        
        mPlayerControl.playPrevious();
    }

    /**
     * The relay is removed first, so events raised by the stop below no longer reach this player's
     * monitor; callbacks are then cleared and the provider released and detached. A later
     * setDataSource or appendDataSource rebuilds the provider and registers the relay again
     * through ensureDatasource.
     */
    public void release() {
        Logger.debug(TAG, "release");

        isSeekToprepared = false;
        
        PlayerEventDispatcher.getInstance().removeListener(mOnEventListener);
        
        mPlayerControl.stop(false, false);
        
        mPlayerControl.setPlayerCallback((PlayerEventListener.PlayerCallback) null);
        mPlayerControl.setAdvertCallback((SohuPlayerAdvertCallback)null);
        
        if(mDataProvider != null){
        	mDataProvider.release();
        	mDataProvider = null;
        	mPlayerControl.setDataProvider((PlaylistProvider)null);
        }
        // The paused advert manager is a shared instance obtained through getInstance, so this
        // release applies to it for every player.
        PausedAdvertManager.getInstance().release();

        if (!"130025".equals("130001")) {
            SdkFactory.getInstance().destory();
        }
    }

    /**
     * Sets the shared flag so that when the engine passes through the prepared state after this
     * seek, EventRelay drops that one onPrepared and clears the flag. Example: seekTo(30000) sets
     * true; the prepared state event clears it with no callback; the following playing state
     * reports onPlay as usual.
     */
    public boolean seekTo(int pos) {
        Logger.debug(TAG, "seekTo whereto = " + pos);
        
        isSeekToprepared = true;
        
        return mPlayerControl.seekTo(pos);
    }
    
    /**
     * Replaces the playlist with one item: playback is stopped first, with the second stop
     * argument true where stop() passes false, and only then is the provider's content replaced.
     */
    public void setDataSource(SohuPlayerItemBuilder playitem) {

        Logger.debug(TAG, "setDataSource");

        ensureDatasource();

        mPlayerControl.stop(false, true);

        mDataProvider.setItem(playitem);

    }

    /**
     * index chooses the starting item within list and is passed on to the provider unchecked.
     */
    public void setDataSource(ArrayList<SohuPlayerItemBuilder> list,
            int index) {
        Logger.debug(TAG, "setDataSource");

        ensureDatasource();

        mPlayerControl.stop(false, true);

        mDataProvider.setItems(list, index);

    }

    /**
     * The relays read this field on every event, so the monitor can be set, replaced or set to
     * null at any time.
     */
    public void setSohuPlayerMonitor(SohuPlayerMonitor playerMonitor) {
        Logger.debug(TAG, "setPlayerMonitor");

        this.mPlayerMonitor = playerMonitor;
    }
    
    /**
     * PlayStatManager is a singleton, so only the last player to call this receives stats. A null
     * callback clears the listener, so PlayStatRelay is only installed while the callback is
     * non-null.
     */
    public void setSohuPlayerStatCallback(SohuPlayerStatCallback playerStatCallback){
    	Logger.debug(TAG, "setSohuPlayerStatCallback");
    	
    	this.mPlayStatCallback = playerStatCallback;
    	
    	if(this.mPlayStatCallback == null){
    		PlayStatManager.getInstance().setListener((PlayStatManager.PlayStatListener) null);
    	}else{
    		PlayStatManager.getInstance().setListener(new PlayStatRelay(this));
    	}
    }
    
    
    /**
     * A null view is ignored and the earlier view stays attached to the control; there is no way
     * to clear it through this method.
     */
    public void setSohuScreenView(SohuScreenView screenView) {
        Logger.debug(TAG, "setSohuScreenView");

        if (screenView != null) {
            this.mSohuScreenView = screenView;

            mPlayerControl.setScreenView(screenView);
        }
    }

    /**
     * reserveLastFrame becomes the first argument to the control's stop; the second is false,
     * unlike the true used by setDataSource.
     */
    public void stop(boolean reserveLastFrame) {
        Logger.debug(TAG, "stop resumable = " + reserveLastFrame);

        isSeekToprepared = false;
        
        mPlayerControl.stop(reserveLastFrame, false);
    }

    /**
     * Turns engine events into SohuPlayerMonitor calls. Each monitor call is guarded by a null
     * check, so with no monitor set an event only has its other effects: on the seek flag, on
     * ProgressReporter, on the paused advert manager and on pause.
     */
    private static class EventRelay implements PlayerEventListener.OnEventListener {
    
        final ValsaRoPlayer player;

        EventRelay(ValsaRoPlayer player) {
            this.player = player;
        }

        @Override
        public void onBuffering(int percent) {
            if(player.mPlayerMonitor != null){
                player.mPlayerMonitor.onBuffering(percent);
            }
        }
    
        public void onDecodeTypeChanged(boolean auto, int type, int cpu) {
            if (player.mPlayerMonitor != null) {
                player.mPlayerMonitor.onDecodeChanged(auto, type, cpu);
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Cleared even when no monitor is set.
            ValsaRoPlayer.isSeekToprepared = false;
        
            if(player.mPlayerMonitor != null){
                SohuPlayerError playerError;
                // 8454144 to 8454147 map in order to UNKNOWN, INTERNAL, NETWORK and FILESYSTEM;
                // any other code, for example 8454150, also becomes UNKNOWN, and extra is ignored.
                switch (what) {
                case 8454144:
                    playerError = SohuPlayerError.UNKNOWN;
                    break;
                case 8454145:
                    playerError = SohuPlayerError.INTERNAL;
                    break;
                case 8454146:
                    playerError = SohuPlayerError.NETWORK;
                    break;
                case 8454147:
                    playerError = SohuPlayerError.FILESYSTEM;
                    break;
                default:
                    playerError = SohuPlayerError.UNKNOWN;
                    break;
                }
                player.mPlayerMonitor.onError(playerError);
            }
        }

        @Override
        public void onNotify(int what, int extra) {

            Logger.debug(ValsaRoPlayer.TAG, "mOnEventListener type=" + what + ", extra=" + extra);

            // Codes are tested in an if-else chain, so at most one branch below runs for an event.
            if (what == 8388643) {// 开始加载
                ValsaRoPlayer.isSeekToprepared = false;

                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onPreparing();
                }

            } else if (what == 8388632) {// 开始播放
                ValsaRoPlayer.isSeekToprepared = false;

                if (player.mPlayerMonitor != null) {
                    // A single event produces both callbacks, prepared and then play.
                    player.mPlayerMonitor.onPrepared();
                    player.mPlayerMonitor.onPlay();
                }

            } else if (what == 8388633) {// 移动网络限制
                ValsaRoPlayer.isSeekToprepared = false;

                // For the load-failure events the player is paused only when a monitor is set;
                // with no monitor the event leaves playback running.
                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onLoadFail(SohuPlayerLoadFailure.MOBILE_LIMIT);
                    player.pause();
                }
            } else if (what == 8388640) {// 安装失败

                ValsaRoPlayer.isSeekToprepared = false;

                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onLoadFail(SohuPlayerLoadFailure.INSTALL_FAILED);
                    player.pause();
                }
            } else if (what == 8388644) {

                ValsaRoPlayer.isSeekToprepared = false;

                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onLoadFail(SohuPlayerLoadFailure.DOWNLOADAPK_BACKGROUND);
                    player.pause();
                }
            } else if (what == 8388641) {
                ValsaRoPlayer.isSeekToprepared = false;

                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onAppPlayStart();
                }
            } else if (what == 8388642) {
                ValsaRoPlayer.isSeekToprepared = false;

                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onAppPlayOver();
                }

            } else if (what == 8388628) {// 正片播放结束
                ValsaRoPlayer.isSeekToprepared = false;

                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onComplete();
                }

            }else if(what == 8388865){// player state changed
            	// The state is read from the control when the event is handled; it is not carried
            	// in extra.
            	int state = player.mPlayerControl.getState();
        	
            	Logger.debug(ValsaRoPlayer.TAG, "mOnEventListener state=" + state);
        	
            	switch (state) {
        		case 8912896:// preparing
        			if (player.mPlayerMonitor != null) {
        				player.mPlayerMonitor.onPreparing();
        			}

        			break;
        		case 8912897:// prepared
        			// The flag is consumed only when a monitor exists; with no monitor it stays
        			// true until another event clears it.
        			if (player.mPlayerMonitor != null) {
        				// a seek also passes through the prepared state; it is not reported
        				if (ValsaRoPlayer.isSeekToprepared) {
        					ValsaRoPlayer.isSeekToprepared = false;
        					break;
        				}
        				player.mPlayerMonitor.onPrepared();
        			}

        			break;
        		case 8912900:// stopped
        			ValsaRoPlayer.isSeekToprepared = false;
    			
        			if (player.mPlayerMonitor != null) {
        				player.mPlayerMonitor.onStop();
        			}

        			break;
        		case 8912898:// playing
        			ValsaRoPlayer.isSeekToprepared = false;
    			
        			if (player.mPlayerMonitor != null) {
        				player.mPlayerMonitor.onPlay();
        			}

        	        // The resume notice goes out only while the screen view is attached to a
        	        // parent.
        	        if (player.mSohuScreenView != null && player.mSohuScreenView.getParent() != null) {
        	            PausedAdvertManager.getInstance().onPlayResumed();
        	        }
    	        
        			break;
        		case 8912899:// paused
        			ValsaRoPlayer.isSeekToprepared = false;
    			
        			if (player.mPlayerMonitor != null) {
        				player.mPlayerMonitor.onPause();
        			}
    			
        			// show the paused advert when the screen view fills the landscape screen
        	        if (player.mDataProvider != null 
        	        		&& player.mDataProvider.getCurrentItem() != null
    						&& player.mSohuScreenView != null && player.mSohuScreenView.getParent() != null && player.PlayPAD(((ViewGroup)player.mSohuScreenView.getParent()))) {
    					// The advert result comes back through PausedAdvertRelay, which reports only
    					// success.
    					final PausedAdvertManager avm = PausedAdvertManager.getInstance();

    					// The current item and container are set before the result listener;
    					// PausedAdvertRelay gets this relay and reaches the player through it.
    					avm.setPlayItem(player.mDataProvider.getCurrentItem());
    					avm.setContainer(((ViewGroup)player.mSohuScreenView.getParent()));
    					avm.setResultListener(new PausedAdvertRelay(this));
    				}
    			
    				break;
    			default:
    				break;
            	}
        	
            }else if (what == 8388869) {
            	// duration
            	int duration = player.mPlayerControl.getDuration();
            	// A zero or negative duration skips both ProgressReporter and the monitor.
            	if(duration <= 0){
            		return;
            	}
        	
            	// current position
    			int currentPosition = player.mPlayerControl.getCurrentPosition();
			
    			ProgressReporter.getInstance().onProgress();

    			if (player.mPlayerMonitor != null) {
    				// A position of 0 still feeds ProgressReporter but is not passed on; for
    				// example position 0 of 120000 yields no onProgressUpdated, while 5000 of
    				// 120000 does.
    				if(0 != currentPosition){
    				    player.mPlayerMonitor.onProgressUpdated(currentPosition, duration);
    				}
    			}
            }else if (what == 8388867) {//跳过片头
                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onSkipHeader();
                }
            
            }else if (what == 8388868) {//跳过片尾
                if (player.mPlayerMonitor != null) {
                    player.mPlayerMonitor.onSkipTail();
                }
            
            }else if(what == 8388871){//清晰度改变
            	if(player.mPlayerMonitor != null){
            		//value取0表示切换成功，value取其他值时表示切换失败。
            		if(extra==0)
            		player.mPlayerMonitor.onDefinitionChanged();
            	}
            }
            // Checked after the chain and apart from it; 8388629 matches none of the chain's
            // branches.
            switch (what) {
    		case 8388629:// play over
    			ValsaRoPlayer.isSeekToprepared = false;
			
    			if (player.mPlayerMonitor != null) {
    				// After release the provider is null, and toPlayerItem then receives null.
    				PlayItem currentItem = player.mDataProvider == null ? null : player.mDataProvider
    						.getCurrentItem();
    				player.mPlayerMonitor.onPlayOver(PlayItem.Converter.toPlayerItem(currentItem));
    			}
    			break;
    		default:
    			break;
    		}

        }

    }

    /**
     * Holds the EventRelay rather than the player, and reaches the monitor through its player
     * field.
     */
    private static class PausedAdvertRelay implements PausedAdvertManager.PausedAdvertListener {
    
        final EventRelay listener;

        PausedAdvertRelay(EventRelay listener) {
            this.listener = listener;
        }


        @Override
        public void onResult(boolean isSuccess) {
            if(listener.player.mPlayerMonitor != null){
                if(isSuccess){
                    listener.player.mPlayerMonitor.onPausedAdvertShown();
                }
            }
        }

    }

    /**
     * Forwards provider loading progress only for the play-info and next/previous loads; other
     * loading types are logged and ignored.
     */
    private static class PlaylistRelay implements PlaylistProvider.PlaylistListener {
    
        final ValsaRoPlayer player;

        PlaylistRelay(ValsaRoPlayer player) {
            this.player = player;
        }


        @Override
        public void onStartLoading(PlaylistProvider.PlaylistListener.LoadingType type) {

            Logger.debug(ValsaRoPlayer.TAG, "onStartLoading");

            if (needNotify(type)) {
                Logger.debug(ValsaRoPlayer.TAG, "mPlayerMonitor.onStartLoading()");
            
                // needNotify has already checked that the monitor is non-null.
                player.mPlayerMonitor.onStartLoading();
            }
        }

        @Override
        public void onLoadingFailed(PlaylistProvider.PlaylistListener.LoadingType type, int errorCode,
                String errorMessage, Object extra) {
        
            Logger.debug(ValsaRoPlayer.TAG, "onLoadingFailed, errorCode:" + errorCode + ", errorMessage:" + errorMessage);

            if (needNotify(type)) {
                SohuPlayerLoadFailure failure = SohuPlayerLoadFailure.OTHER;
                // Example: 4003 maps to UNREACHED and 4012 to PREVIOUS_NOT_EXIST; 4010, 4011 or
                // any unlisted code keep the initial OTHER.
                switch (errorCode) {
                case 4001:
                    failure = SohuPlayerLoadFailure.APP_PERMISSION;
                    break;
                case 4002:
                case 4003:
                case 4006:
                case 4008:
                case 4009:
                    failure = SohuPlayerLoadFailure.UNREACHED;
                    break;
                case 4004:
                    failure = SohuPlayerLoadFailure.IP_LIMIT;
                    break;
                case 4005:
                    failure = SohuPlayerLoadFailure.MOBILE_LIMIT;
                    break;
                case 4007:
                    failure = SohuPlayerLoadFailure.NEXT_NOT_EXIST;
                    break;
                case 4012:
                    failure = SohuPlayerLoadFailure.PREVIOUS_NOT_EXIST;
                    break;
                default:
                    break;
                }
            
                Logger.debug(ValsaRoPlayer.TAG, "mPlayerMonitor.onLoadingFailed()");

                player.mPlayerMonitor.onLoadFail(failure);

                // Every failure that is reported is followed by a pause through the player, which
                // also pauses the provider.
                player.pause();
            }
        }

        @Override
        public void notifyNextPreviousState(boolean canPrevious,
                boolean canNext) {
            // Sent for any loading type, unlike the other callbacks here, which go through
            // needNotify.
            if(player.mPlayerMonitor != null){
                player.mPlayerMonitor.onPreviousNextStateChange(canPrevious, canNext);
            }
        }

        @Override
        public void onLoadingComplete(PlaylistProvider.PlaylistListener.LoadingType type, Object data) {

            Logger.debug(ValsaRoPlayer.TAG, "onLoadingComplete");

            if (needNotify(type)) {
                Logger.debug(ValsaRoPlayer.TAG, "mPlayerMonitor.onLoadSuccess()");
            
                player.mPlayerMonitor.onLoadSuccess();
            }
        }

        private boolean needNotify(PlaylistProvider.PlaylistListener.LoadingType type) {
            Logger.debug(ValsaRoPlayer.TAG, "type=" + type
                    + ", mPlayerMonitor==null ? " + (player.mPlayerMonitor == null));

            // Both conditions are needed: the loading type must be one of the two, and a monitor
            // must be set.
            return ((type == PlaylistProvider.PlaylistListener.LoadingType.PLAYINFO) || (type == PlaylistProvider.PlaylistListener.LoadingType.NEXTPREVIOUS))
                    && player.mPlayerMonitor != null;
        }

    }

    /**
     * Clears the seek flag on an item change, so the new item's prepared state is reported.
     */
    private static class PlayItemRelay implements PlayItemListener {
    
        final ValsaRoPlayer player;

        PlayItemRelay(ValsaRoPlayer player) {
            this.player = player;
        }

        @Override
        public void onPlayItemChanged(SohuPlayerItemBuilder playItem, int index, int extra) {
            ValsaRoPlayer.isSeekToprepared = false;
        
            if(player.mPlayerMonitor != null){
                player.mPlayerMonitor.onPlayItemChanged(playItem, index);
            }
        }

    }

    /**
     * Forwards playback statistics to the player's stat callback, converting each PlayItem back to
     * the builder it came from.
     */
    private static class PlayStatRelay implements PlayStatManager.PlayStatListener {
    
        final ValsaRoPlayer player;
    
        PlayStatRelay(ValsaRoPlayer player) {
            this.player = player;
        }

        @Override
        public void onVV(PlayItem play) {
            Logger.debug(ValsaRoPlayer.TAG, "onVV, playitem:" + play);
        
            player.mPlayStatCallback.onVV(toBuilder(play));
        }

        @Override
        public void onRealVV(PlayItem play, int duration) {
            Logger.debug(ValsaRoPlayer.TAG, "onRealVV, playitem:" + play + ", loadingTime:" + duration);
        
            player.mPlayStatCallback.onRealVV(toBuilder(play), duration);
        }

        @Override
        public void onHeartBeat(PlayItem play, int time) {
            Logger.debug(ValsaRoPlayer.TAG, "onHeartBeat, playitem:" + play + ", currentTime:" + time);
        
            player.mPlayStatCallback.onHeartBeat(toBuilder(play), time);
        }

        @Override
        public void onEnd(PlayItem play, int time, boolean normalEnd) {
            Logger.debug(ValsaRoPlayer.TAG, "onEnd, playitem:" + play + ", timePlayed:" + time + ", fromUser:" + normalEnd);
        
            player.mPlayStatCallback.onEnd(toBuilder(play), time, normalEnd);
        }
    
        /**
         * A null item yields null instead of throwing, so callbacks can receive a null builder.
         */
        private SohuPlayerItemBuilder toBuilder(PlayItem playItem){
            return  playItem == null ? null : playItem.getBuilder();
        }

    }
}
