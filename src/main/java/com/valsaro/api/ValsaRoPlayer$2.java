package com.valsaro.api;

import com.valsaro.player.util.Logger;
import com.valsaro.player.playermanager.PlaylistProvider;

/**
 * Forwards playlist loading events. Only PLAYINFO and NEXTPREVIOUS loads reach the monitor.
 */
class ValsaRoPlayer$2 implements PlaylistProvider.PlaylistListener {
    
    final ValsaRoPlayer player;

    ValsaRoPlayer$2(ValsaRoPlayer player) {
        this.player = player;
    }


    @Override
    public void onStartLoading(PlaylistProvider.PlaylistListener.LoadingType type) {

        Logger.debug(ValsaRoPlayer.TAG, "onStartLoading");

        if (needNotify(type)) {
            Logger.debug(ValsaRoPlayer.TAG, "mPlayerMonitor.onStartLoading()");
            
            player.mPlayerMonitor.onStartLoading();
        }
    }

    @Override
    public void onLoadingFailed(PlaylistProvider.PlaylistListener.LoadingType type, int errorCode,
            String errorMessage, Object extra) {
        
        Logger.debug(ValsaRoPlayer.TAG, "onLoadingFailed, errorCode:" + errorCode + ", errorMessage:" + errorMessage);

        if (needNotify(type)) {
            SohuPlayerLoadFailure failure = SohuPlayerLoadFailure.OTHER;
            // Error codes map to load-failure kinds, and unlisted codes stay OTHER. Example: 4006
            // gives UNREACHED, while 4010 gives OTHER.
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

            // Every reported load failure pauses the player. Types filtered out by needNotify do
            // not pause.
            player.pause();
        }
    }

    @Override
    public void notifyNextPreviousState(boolean canPrevious,
            boolean canNext) {
        // Sent for every change, with no loading-type filter.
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

    /**
     * Includes the monitor null check, so callers dereference mPlayerMonitor directly once this
     * returns true.
     */
    private boolean needNotify(PlaylistProvider.PlaylistListener.LoadingType type) {
        Logger.debug(ValsaRoPlayer.TAG, "type=" + type
                + ", mPlayerMonitor==null ? " + (player.mPlayerMonitor == null));

        return ((type == PlaylistProvider.PlaylistListener.LoadingType.PLAYINFO) || (type == PlaylistProvider.PlaylistListener.LoadingType.NEXTPREVIOUS))
                && player.mPlayerMonitor != null;
    }

}
