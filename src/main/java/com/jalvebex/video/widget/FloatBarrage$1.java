package com.jalvebex.video.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the floating view and reports taps to the owner's listener. owner.context must be an
 * Activity.
 */
class FloatBarrage$1 implements View.OnTouchListener
{
    FloatBarrage owner;
    
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        Rect rect = new Rect();
        ((Activity) owner.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Status bar height is the top of the visible frame, never below 0. rawY is taken relative
        // to the area under it.
        int statusBarHeight = Math.max(0, rect.top);
        owner.rawX = event.getRawX();
        owner.rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                owner.touchOffsetX = event.getX();
                owner.touchOffsetY = event.getY();
                // The start point is raw and unadjusted, like the end point below, so the tap test
                // compares like with like.
                owner.downRawX = (int) event.getRawX();
                owner.downRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                owner.updatePosition();
                // 移动距离很小时视为点击
                if (owner.listener != null)
                {
                    int clickX = (int) event.getRawX();
                    int clickY = (int) event.getRawY();
                    int moveX = Math.abs(clickX - owner.downRawX);
                    int moveY = Math.abs(clickY - owner.downRawY);
                    // A move under 5px on both axes counts as a tap. The view still moves to the
                    // final position first.
                    if (moveX < 5 && moveY < 5)
                    {
                        owner.listener.onBarrageClick();
                    }
                }
                owner.touchOffsetX = owner.touchOffsetY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                owner.updatePosition();
                break;
            default:
                break;
        }
        // Consumes every event so MOVE and UP keep arriving.
        return true;
    }
}
