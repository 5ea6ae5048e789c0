package com.arcsoft.scenenavigator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A strip of item views (video frames) that scrolls and flings sideways. It reports when moving
 * starts, goes on and stops, item taps, long presses and pinch zooms. With the center locked, the
 * item nearest the middle is selected and brought to the middle when a move ends.
 */
public class ArcGallery extends ArcAdapterView<Adapter>
{
	public interface OnGalleryMoveListener
	{
		void onMovingStarted(View gallery);

		void onMovingStopped(View gallery);

		/** @param position the first visible position */
		void onMoving(View gallery, int position);
	}

	public interface OnPinchZoomGestureListener
	{
		void onZoom(float scaleFactorX, float scaleFactorY);

		void onZoomEnd(float scaleFactorX, float scaleFactorY);

		void onGestureEnd();
	}

	/** Told when children are laid out anew; declares no members of its own. */
	public interface OnChildRelocationListener
	{
	}

	private final Scroller				scroller;
	private final GestureDetector		detector;
	private final ScaleGestureDetector	scaleDetector;
	private OnGalleryMoveListener		moveListener;
	private OnPinchZoomGestureListener	pinchListener;
	private int							childWidth;
	private int							spacing;
	private boolean						centerLocked	= true;
	private int							idleLeft, idleRight;
	private boolean						interceptOnMoving;
	private boolean						dispatchPress	= true;
	private boolean						moving;
	private boolean						flinging;
	private float						zoom			= 1f;

	public ArcGallery(Context context)
	{
		this(context, null);
	}

	public ArcGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				forceEndFling(false);
				View child = childAt(e.getX());
				if (child != null && dispatchPress)
					child.setPressed(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				if (scaleDetector.isInProgress())
					return false;
				clearPressed();
				startMoving();
				moveTo(getScrollX() + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
			{
				startMoving();
				flinging = true;
				scroller.fling(getScrollX(), 0, (int) -vx, 0, minScroll(), maxScroll(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				clearPressed();
				int position = positionAt(e.getX());
				if (position == INVALID_POSITION)
					return false;
				setSelectedItem(position);
				performClickItem(getChildAt(position), position);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				clearPressed();
				int position = positionAt(e.getX());
				if (position != INVALID_POSITION && isLongClickable())
					performLongClickItem(getChildAt(position), position);
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector d)
			{
				zoom *= d.getScaleFactor();
				if (pinchListener != null)
					pinchListener.onZoom(zoom, zoom);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector d)
			{
				if (pinchListener != null)
					pinchListener.onZoomEnd(zoom, zoom);
			}
		});
	}

	public void setOnGalleryMoveListener(OnGalleryMoveListener l)
	{
		moveListener = l;
	}

	public void setOnPinchZoomGestureListener(OnPinchZoomGestureListener l)
	{
		pinchListener = l;
	}

	public void setOnChildRelocationListener(OnChildRelocationListener l)
	{
		// Children are laid out in place only; nothing is relocated to report.
	}

	/** Gives every item this width (0: each item its own width). */
	public void setChildWidth(int width)
	{
		childWidth = width;
		requestLayout();
	}

	/** The gap between two items, in pixels. */
	public int getSpacing()
	{
		return spacing;
	}

	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
		requestLayout();
	}

	public void setCenterLocked(boolean locked)
	{
		centerLocked = locked;
	}

	/** With allowed, the strip may move past its ends by up to left / right pixels. */
	public void setAllowedIdlySpaceOnMove(boolean allowed, int left, int right)
	{
		idleLeft = allowed ? left : 0;
		idleRight = allowed ? right : 0;
	}

	/** Once moving, the strip takes the touches away from its children. */
	public void interceptTouchEventOnMoving(boolean intercept)
	{
		interceptOnMoving = intercept;
	}

	/** Stops showing children as pressed while touched. */
	public void disallowDispatchPress(boolean disallow)
	{
		dispatchPress = !disallow;
	}

	/** Stops a fling; with notify the move listener is told that moving stopped. */
	public void forceEndFling(boolean notify)
	{
		scroller.forceFinished(true);
		flinging = false;
		if (moving && notify)
			stopMoving();
	}

	@Override
	public int getFirstVisiblePosition()
	{
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i).getRight() > getScrollX())
				return i;
		return INVALID_POSITION;
	}

	@Override
	public int getLastVisiblePosition()
	{
		for (int i = getChildCount() - 1; i >= 0; i--)
			if (getChildAt(i).getLeft() < getScrollX() + getWidth())
				return i;
		return INVALID_POSITION;
	}

	@Override
	protected void onDataChanged()
	{
		removeAllViewsInLayout();
		for (int i = 0; i < getCount(); i++)
		{
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, i, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	private View childAt(float x)
	{
		int position = positionAt(x);
		return position == INVALID_POSITION ? null : getChildAt(position);
	}

	private int positionAt(float x)
	{
		float sx = x + getScrollX();
		for (int i = 0; i < getChildCount(); i++)
			if (sx >= getChildAt(i).getLeft() && sx < getChildAt(i).getRight())
				return i;
		return INVALID_POSITION;
	}

	private void clearPressed()
	{
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setPressed(false);
	}

	private int minScroll()
	{
		return -idleLeft;
	}

	private int maxScroll()
	{
		int content = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
		return Math.max(0, content - getWidth()) + idleRight;
	}

	private void moveTo(int x)
	{
		scrollTo(Math.max(minScroll(), Math.min(maxScroll(), x)), 0);
		if (moveListener != null)
			moveListener.onMoving(this, getFirstVisiblePosition());
	}

	private void startMoving()
	{
		if (!moving)
		{
			moving = true;
			if (moveListener != null)
				moveListener.onMovingStarted(this);
		}
	}

	private void stopMoving()
	{
		moving = false;
		if (centerLocked)
		{
			int position = positionAt(getWidth() / 2f);
			if (position != INVALID_POSITION)
			{
				View child = getChildAt(position);
				moveTo((child.getLeft() + child.getRight()) / 2 - getWidth() / 2);
				setSelectedItem(position);
			}
		}
		if (moveListener != null)
			moveListener.onMovingStopped(this);
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			moveTo(scroller.getCurrX());
			postInvalidate();
		}
		else if (flinging)
		{
			flinging = false;
			stopMoving();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return (interceptOnMoving && moving) || ev.getPointerCount() > 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		scaleDetector.onTouchEvent(ev);
		boolean handled = detector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			clearPressed();
			if (ev.getPointerCount() > 1 || zoom != 1f)
			{
				if (pinchListener != null)
					pinchListener.onGestureEnd();
				zoom = 1f;
			}
			if (!flinging && moving)
				stopMoving();
		}
		return handled || super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int w = childWidth > 0 ? childWidth : child.getLayoutParams().width;
			child.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
		}
	}
}
