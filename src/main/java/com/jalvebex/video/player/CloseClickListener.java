/*
 * Forwards a close click to popupPlayer's closeListener if one is set; popupPlayer must be
 * assigned before the first click.
 */
package com.jalvebex.video.player;

import android.view.View;

/**
 * 关闭按钮触控监听
 */
class CloseClickListener implements View.OnClickListener{
    PopupPlayer popupPlayer;
    @Override
    public void onClick(View v) {
        if(popupPlayer.closeListener!=null)
            popupPlayer.closeListener.onClose();
    }
}
