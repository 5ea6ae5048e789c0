package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jalvebex.video.interfaces.OnCurrentViewChangedListener;

/**
 * Pages side by side, each as wide as this view. A horizontal swipe (or scrollToScreen) moves to
 * the next page, and the listener is told which page left and which came.
 */
public class ScrollableViewGroup extends ViewGroup
{
	private static final int				SNAP_VELOCITY	= 600;

	private Scroller						scroller;
	private VelocityTracker					velocityTracker;
	private OnCurrentViewChangedListener	listener;
	private int								currentScreen;
	private float							lastX, downX;
	private boolean							dragging;
	private int								touchSlop;

	public ScrollableViewGroup(Context context)
	{
		super(context);
		init(context);
	}

	public ScrollableViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnCurrentViewChangedListener(OnCurrentViewChangedListener l)
	{
		listener = l;
	}

	/** Moves to page index (kept within the pages) and tells the listener. */
	public void scrollToScreen(int index, boolean animate)
	{
		int count = getChildCount();
		if (count == 0)
			return;
		index = Math.max(0, Math.min(index, count - 1));
		int dx = index * getWidth() - getScrollX();
		if (!scroller.isFinished())
			scroller.abortAnimation();
		if (animate)
			scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		else scrollTo(index * getWidth(), 0);
		int old = currentScreen;
		currentScreen = index;
		if (old != index && listener != null)
		{
			if (old < count)
				listener.onViewUnselected(getChildAt(old), old, count);
			listener.onViewSelected(getChildAt(index), old, index);
		}
		invalidate();
	}

	/** Stops scrolling and lets go of the pages and the listener. */
	public void release()
	{
		scroller.abortAnimation();
		if (velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
		listener = null;
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (changed && scroller.isFinished())
			scrollTo(currentScreen * width, 0);
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = downX = ev.getX();
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - downX) > touchSlop)
					dragging = true;
				break;
			default:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished())
					scroller.abortAnimation();
				lastX = downX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				int to = (int) Math.max(0, Math.min(max, getScrollX() + lastX - x));
				scrollTo(to, 0);
				lastX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity();
				int target;
				if (vx > SNAP_VELOCITY)
					target = currentScreen - 1;
				else if (vx < -SNAP_VELOCITY)
					target = currentScreen + 1;
				else target = getWidth() == 0 ? currentScreen : (getScrollX() + getWidth() / 2) / getWidth();
				scrollToScreen(target, true);
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}
}
