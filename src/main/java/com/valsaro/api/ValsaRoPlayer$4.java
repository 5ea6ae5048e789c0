package com.valsaro.api;

import com.valsaro.player.util.Logger;
import com.valsaro.player.playermanager.item.PlayItem;
import com.valsaro.player.playermanager.stat.PlayStatManager;

/**
 * Installed only while mPlayStatCallback is non-null, so the callback is used without null checks.
 */
class ValsaRoPlayer$4 implements PlayStatManager.PlayStatListener {
    
    final ValsaRoPlayer player;
    
    ValsaRoPlayer$4(ValsaRoPlayer player) {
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
        // The log labels normalEnd as "fromUser". The value is passed on unchanged.
        Logger.debug(ValsaRoPlayer.TAG, "onEnd, playitem:" + play + ", timePlayed:" + time + ", fromUser:" + normalEnd);
        
        player.mPlayStatCallback.onEnd(toBuilder(play), time, normalEnd);
    }
    
    /**
     * A null play item becomes a null builder.
     */
    private SohuPlayerItemBuilder toBuilder(PlayItem playItem){
        return  playItem == null ? null : playItem.getBuilder();
    }

}
