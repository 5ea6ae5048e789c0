package com.jalvebex.video.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu behind the content: the first child is the menu (behind view), the second the content
 * (above view). A swipe to the right slides the content aside and shows the menu; a swipe to the
 * left or a tap on the content slides it back. Sliding can be turned off while a child handles
 * its own gestures.
 */
public class SlidingMenu extends FrameLayout
{
	/** The part of the content that stays on screen while the menu shows. */
	static final float	CONTENT_VISIBLE	= 0.2f;

	private boolean		slidingEnabled	= true;
	private boolean		menuShowing;
	private boolean		dragging;
	private float		downX, downY, startOffset;
	private final int	touchSlop;

	public SlidingMenu(Context context)
	{
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSlidingEnabled(boolean enabled)
	{
		slidingEnabled = enabled;
	}

	private View behind()
	{
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private View above()
	{
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int menuWidth()
	{
		return (int) (getWidth() * (1 - CONTENT_VISIBLE));
	}

	private void slideTo(boolean show)
	{
		View above = above();
		if (above == null)
			return;
		menuShowing = show;
		behind().setVisibility(VISIBLE);
		above.animate().translationX(show ? menuWidth() : 0).setDuration(250).start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (above() != null)
		{
			above().setTranslationX(menuShowing ? menuWidth() : 0);
			behind().setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (!slidingEnabled || above() == null)
			return false;
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				startOffset = above().getTranslationX();
				dragging = false;
				// A tap on the content beside an open menu closes it.
				return menuShowing && ev.getX() >= startOffset;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))
					dragging = true;
				return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		View above = above();
		if (!slidingEnabled || above == null)
			return super.onTouchEvent(ev);
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				float x = Math.max(0, Math.min(menuWidth(), startOffset + ev.getX() - downX));
				if (Math.abs(ev.getX() - downX) > touchSlop)
					dragging = true;
				behind().setVisibility(VISIBLE);
				above.setTranslationX(x);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!dragging)
					slideTo(false);
				else slideTo(above.getTranslationX() > menuWidth() / 2);
				dragging = false;
				break;
		}
		return true;
	}
}
