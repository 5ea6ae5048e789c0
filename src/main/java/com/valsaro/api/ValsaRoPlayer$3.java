package com.valsaro.api;

import com.valsaro.player.playermanager.item.PlayItemListener;

class ValsaRoPlayer$3 implements PlayItemListener {
    
    final ValsaRoPlayer player;

    ValsaRoPlayer$3(ValsaRoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPlayItemChanged(SohuPlayerItemBuilder playItem, int index, int extra) {
        // Clears the pending-seek flag before notifying. extra is ignored.
        ValsaRoPlayer.isSeekToprepared = false;
        
        if(player.mPlayerMonitor != null){
            player.mPlayerMonitor.onPlayItemChanged(playItem, index);
        }
    }

}
