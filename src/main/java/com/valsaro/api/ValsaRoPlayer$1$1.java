package com.valsaro.api;

import com.valsaro.player.advert.PausedAdvertManager;

/**
 * Only a successful paused-advert display is reported. Failure, or a missing monitor, produces no
 * callback.
 */
class ValsaRoPlayer$1$1 implements PausedAdvertManager.PausedAdvertListener {
    
    final ValsaRoPlayer$1 listener;

    ValsaRoPlayer$1$1(ValsaRoPlayer$1 listener) {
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
