package com.jalvebex.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down: vertical drags page it, and the pages are stacked top to
 * bottom by a VerticalBaseTransformer (a plain one when none is set).
 */
public class VerticalViewPager extends ViewPager
{
	private VerticalBaseTransformer	transformer;
	private boolean					reverseDrawingOrder;

	public VerticalViewPager(Context context)
	{
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(false, null);
	}

	/**
	 * @param reverseDrawingOrder true draws the pages below first, so the page above is drawn on
	 *            top of them
	 * @param transformer null stacks the pages plainly
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, VerticalBaseTransformer transformer)
	{
		this.reverseDrawingOrder = reverseDrawingOrder;
		this.transformer = transformer != null ? transformer : new VerticalBaseTransformer()
		{
			@Override
			protected void onTransform(View page, float position)
			{
			}
		};
		setChildrenDrawingOrderEnabled(true);
		requestLayout();
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels)
	{
		super.onPageScrolled(position, offset, offsetPixels);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0)
			return;
		int scrollX = getScrollX();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor)
				continue;
			float pagePosition = (child.getLeft() - getPaddingLeft() - scrollX) / (float) width;
			transformer.transformPage(child, pagePosition);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i)
	{
		// rank the children by their place in the strip: the i-th drawn is the i-th from the top
		// (or from the bottom when reversed)
		int rank = reverseDrawingOrder ? childCount - 1 - i : i;
		for (int c = 0; c < childCount; c++)
		{
			int left = getChildAt(c).getLeft();
			int before = 0;
			for (int o = 0; o < childCount; o++)
			{
				int otherLeft = getChildAt(o).getLeft();
				if (otherLeft < left || (otherLeft == left && o < c))
					before++;
			}
			if (before == rank)
				return c;
		}
		return i;
	}

	/** Maps a vertical gesture onto the horizontal one the pager understands, and back. */
	private MotionEvent swapXY(MotionEvent ev)
	{
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0)
			ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// the children get the event as it was
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return super.onTouchEvent(swapXY(ev));
	}
}
