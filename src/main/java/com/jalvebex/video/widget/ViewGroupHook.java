/*
 * Is a RelativeLayout that consumes every touch reaching its own onTouchEvent. Touches its
 * children leave unhandled therefore stop here and do not reach the parent.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ViewGroupHook extends RelativeLayout {

    public ViewGroupHook(Context context) {
        super(context);
    }

    public ViewGroupHook(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ViewGroupHook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning true claims the whole gesture, including the moves and the up event that
    	// follow.
    	return true;
    }
}
