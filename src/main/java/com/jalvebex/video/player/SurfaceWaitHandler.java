/*
 * Polls every 100 ms until the popup's surface layout reports ready, then lays the surface out and
 * calls pause on the player.
 */
package com.jalvebex.video.player;

import android.os.Handler;
import android.os.Message;

/**
 * 延迟检测surface是否就绪，就绪后做显示调整并开始播放
 */
class SurfaceWaitHandler extends Handler{
    PopupPlayer popupPlayer;
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 1:
                // Clearing queued copies keeps a single poll chain alive even if message 1 is sent
                // repeatedly.
                removeMessages(1);
                // With no surfaceLayout, polling stops without a retry.
                if(popupPlayer.surfaceLayout!=null){
                    if(popupPlayer.surfaceLayout.isSurfaceReady()){
                        popupPlayer.onSurfaceChanged();
                        popupPlayer.player.pause();
                    }else{
                        sendEmptyMessageDelayed(1, 100);
                    }
                }
                break;
            default:
                break;
        }
    }
}
