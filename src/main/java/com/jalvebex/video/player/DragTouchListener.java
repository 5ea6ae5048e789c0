/*
 * Moves the floating PopupPlayer window with the finger. Each touch event stores the raw screen
 * position, shifted up by the status bar height, in popupPlayer, and updatePosition places the
 * window so the grabbed point stays under the finger.
 */
package com.jalvebex.video.player;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * PopupPlayer悬浮窗口拖动
 */
class DragTouchListener implements View.OnTouchListener{
    PopupPlayer popupPlayer;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Rect frame=new Rect();
        ((Activity) popupPlayer.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is used as the status bar height; clamping at 0 keeps a negative top from
        // pushing the window down.
        int statusBarHeight=Math.max(0, frame.top);
        popupPlayer.rawX=event.getRawX();
        popupPlayer.rawY=event.getRawY()-statusBarHeight;

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Touch offset within the view, recorded once per gesture; updatePosition
                // subtracts it, so raw 300 and down 40 put the window's x at 260.
                popupPlayer.downX=event.getX();
                popupPlayer.downY=event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                popupPlayer.updatePosition();
                break;

            case MotionEvent.ACTION_UP:
                popupPlayer.updatePosition();
                popupPlayer.downX= popupPlayer.downY=0;
                break;
            default:
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }
}
