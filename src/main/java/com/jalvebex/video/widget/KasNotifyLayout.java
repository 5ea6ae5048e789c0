/*
 * Overlay layout that hides itself on any touch and consumes the event, so nothing beneath
 * receives it.
 */
package com.jalvebex.video.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 通知浮层
 */
public class KasNotifyLayout extends RelativeLayout
{
	
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		setVisibility(View.GONE);
		return true;
	}

	protected KasNotifyLayout()
	{
		super(null);
	}
}
