/*
 * A ViewPager whose touch interception can be switched off; while it is disabled,
 * onInterceptTouchEvent returns false, so the pager never takes touches away from its child views.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KasViewPager extends ViewPager {
	private boolean interceptDisabled = false;
	public KasViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	public KasViewPager(Context context) {
        this(context, null);
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return interceptDisabled ? false : super.onInterceptTouchEvent(event);
	}

	public void setInterceptDisabled(boolean disabled) {
		interceptDisabled = disabled;
	}

	/**
	 * setTouchLocked and setScrollEnabled set the same flag, with opposite polarity.
	 */
	public void setTouchLocked(boolean locked) {
		setInterceptDisabled(locked);
	}

	public void setScrollEnabled(boolean enabled) {
		setInterceptDisabled(!enabled);
	}
}
