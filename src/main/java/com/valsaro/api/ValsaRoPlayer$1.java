package com.valsaro.api;

import android.view.ViewGroup;

import com.valsaro.player.advert.PausedAdvertManager;
import com.valsaro.player.service.ProgressReporter;
import com.valsaro.player.util.Logger;
import com.valsaro.player.playermanager.PlayerEventListener;
import com.valsaro.player.playermanager.item.PlayItem;

/**
 * Turns dispatcher events into monitor callbacks. Almost every branch clears isSeekToprepared, so
 * a leftover seek flag cannot hide a later, unrelated prepared state.
 */
class ValsaRoPlayer$1 implements PlayerEventListener.OnEventListener {
    
    final ValsaRoPlayer player;

    ValsaRoPlayer$1(ValsaRoPlayer player) {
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
        ValsaRoPlayer.isSeekToprepared = false;
        
        if(player.mPlayerMonitor != null){
            SohuPlayerError playerError;
            // Unlisted codes fall back to UNKNOWN, the same as 8454144.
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

        if (what == 8388643) {// 开始加载
            ValsaRoPlayer.isSeekToprepared = false;

            if (player.mPlayerMonitor != null) {
                player.mPlayerMonitor.onPreparing();
            }

        } else if (what == 8388632) {// 开始播放
            ValsaRoPlayer.isSeekToprepared = false;

            if (player.mPlayerMonitor != null) {
                // onPrepared is sent right before onPlay here, even when no separate prepared
                // state was reported.
                player.mPlayerMonitor.onPrepared();
                player.mPlayerMonitor.onPlay();
            }

        } else if (what == 8388633) {// 移动网络限制
            ValsaRoPlayer.isSeekToprepared = false;

            if (player.mPlayerMonitor != null) {
                player.mPlayerMonitor.onLoadFail(SohuPlayerLoadFailure.MOBILE_LIMIT);
                // Each of these load failures pauses the player, but only when a monitor is set.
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
        	// The new state is read from the control; extra is not used.
        	int state = player.mPlayerControl.getState();
        	
        	Logger.debug(ValsaRoPlayer.TAG, "mOnEventListener state=" + state);
        	
        	switch (state) {
    		case 8912896:// preparing
    			if (player.mPlayerMonitor != null) {
    				player.mPlayerMonitor.onPreparing();
    			}

    			break;
    		case 8912897:// prepared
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

    	        // The paused advert is told about a resume only while the screen view has a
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
					// The advert result comes back through ValsaRoPlayer$1$1, which reports only
					// success.
					final PausedAdvertManager avm = PausedAdvertManager.getInstance();

					avm.setPlayItem(player.mDataProvider.getCurrentItem());
					avm.setContainer(((ViewGroup)player.mSohuScreenView.getParent()));
					avm.setResultListener(new ValsaRoPlayer$1$1(this));
				}
    			
				break;
			default:
				break;
        	}
        	
        }else if (what == 8388869) {
        	// duration
        	int duration = player.mPlayerControl.getDuration();
        	// No progress is reported, not even to ProgressReporter, until the duration is
        	// positive.
        	if(duration <= 0){
        		return;
        	}
        	
        	// current position
			int currentPosition = player.mPlayerControl.getCurrentPosition();
			
			ProgressReporter.getInstance().onProgress();

			if (player.mPlayerMonitor != null) {
				// A zero position still reaches ProgressReporter but not the monitor.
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
        // Separate from the chain above, so 8388629 is checked after whichever branch ran.
        switch (what) {
		case 8388629:// play over
			ValsaRoPlayer.isSeekToprepared = false;
			
			if (player.mPlayerMonitor != null) {
				// With no provider, a null item is passed to the converter.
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
