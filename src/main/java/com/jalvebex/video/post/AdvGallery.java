/*
 * Gallery that turns each fling into a single D-pad key step, so one fling moves the selection by
 * exactly one item whatever its velocity, and keeps unselected items fully opaque.
 */
package com.jalvebex.video.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AdvGallery extends Gallery
{

	public AdvGallery(Context context)
	{
		super(context);
	}

	public AdvGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
		int kEvent;
		// A finger moving right (e2 x greater than e1 x) steps back with DPAD_LEFT; equal x counts
		// as a leftward move and steps forward.
		if(isMovingRight(e1, e2)){
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		}else{
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
		return true;
	}
	private boolean isMovingRight(MotionEvent e1, MotionEvent e2){
		return (e2.getX() > e1.getX());
	}
	@Override
    public void setUnselectedAlpha(float alpha) {
        // The requested alpha is ignored and 1.0 is always used.
        super.setUnselectedAlpha(1.0f);
    }
}
