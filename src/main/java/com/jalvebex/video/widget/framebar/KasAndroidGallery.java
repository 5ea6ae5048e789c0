package com.jalvebex.video.widget.framebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal strip of the adapter's items (tabs, thumbnails) that scrolls and flings sideways.
 * A tap selects an item and reports the click; onScroll2Screen / scrollToPos bring an item into
 * the middle and select it, onScroll2Screen reporting the click too.
 */
public class KasAndroidGallery extends KasAdapterView<Adapter>
{
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source)
		{
			super(source);
		}
	}

	private final Scroller			scroller;
	private final GestureDetector	detector;
	private boolean					callbackDuringFling	= true;
	private boolean					flinging;
	private boolean					scrolling;

	public KasAndroidGallery(Context context)
	{
		this(context, null);
	}

	public KasAndroidGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				if (!scroller.isFinished())
					scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollTo(clamp(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
			{
				flinging = true;
				scrolling = true;
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				int position = positionAt((int) e.getX());
				if (position == INVALID_POSITION)
					return false;
				select(position, true);
				performItemClick(getChildAt(position), position, adapter.getItemId(position));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				int position = positionAt((int) e.getX());
				if (position != INVALID_POSITION)
					performItemLongClick(getChildAt(position), position, adapter.getItemId(position));
			}
		});
	}

	public void setCallbackDuringFling(boolean enabled)
	{
		callbackDuringFling = enabled;
	}

	/** Selects the item at index, scrolls it to the middle and reports its click: brought to the screen, it is chosen. */
	public void onScroll2Screen(int index)
	{
		if (index < 0 || index >= getChildCount())
			return;
		select(index, true);
		smoothScrollTo(centerScroll(index));
		performItemClick(getChildAt(index), index, adapter.getItemId(index));
	}

	/** Selects the item at index and shows it in the middle at once. */
	public void scrollToPos(int index)
	{
		if (index < 0 || index >= getChildCount())
			return;
		select(index, true);
		scroller.forceFinished(true);
		scrollTo(centerScroll(index), 0);
	}

	public void scrollToGalleryLeft()
	{
		smoothScrollTo(0);
	}

	public void scrollToGalleryRight()
	{
		smoothScrollTo(maxScroll());
	}

	public void setSelection(int position)
	{
		scrollToPos(position);
	}

	@Override
	protected void onDataChanged()
	{
		removeAllViewsInLayout();
		for (int i = 0; i < getCount(); i++)
		{
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null)
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, i, lp, true);
		}
		if (selectedPosition >= getCount())
			selectedPosition = getCount() - 1;
		updateSelectedState();
		requestLayout();
		invalidate();
	}

	private void select(int position, boolean notify)
	{
		if (position == selectedPosition)
			return;
		selectedPosition = position;
		updateSelectedState();
		if (notify)
			fireSelected(position == INVALID_POSITION ? null : getChildAt(position), position);
	}

	private void updateSelectedState()
	{
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == selectedPosition);
	}

	private int positionAt(int x)
	{
		int sx = x + getScrollX();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (sx >= child.getLeft() && sx < child.getRight())
				return i;
		}
		return INVALID_POSITION;
	}

	private int contentWidth()
	{
		return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
	}

	private int maxScroll()
	{
		return Math.max(0, contentWidth() - getWidth());
	}

	private int clamp(int x)
	{
		return Math.max(0, Math.min(maxScroll(), x));
	}

	private int centerScroll(int index)
	{
		View child = getChildAt(index);
		return clamp((child.getLeft() + child.getRight()) / 2 - getWidth() / 2);
	}

	private void smoothScrollTo(int x)
	{
		scroller.forceFinished(true);
		flinging = false;
		scrolling = true;
		scroller.startScroll(getScrollX(), 0, clamp(x) - getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), 0);
			if (flinging && callbackDuringFling)
				select(positionAt(getWidth() / 2), true);
			postInvalidate();
		}
		else if (scrolling)
		{
			scrolling = false;
			if (flinging)
				select(positionAt(getWidth() / 2), true);
			flinging = false;
			fireScrollEnd();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Children only show; the strip handles every touch itself.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return detector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = 0;
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(),
						MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		scrollTo(clamp(getScrollX()), 0);
	}
}
