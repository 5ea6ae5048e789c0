package com.jalvebex.video.widget.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalvebex.video.R;

/**
 * A list whose rows can be dragged to another place: a long press on a row (or a touch on its drag
 * handle, when one is set) lifts it, the row follows the finger, and letting go tells the
 * DropListener where it went. Dragging a row sideways past half the width removes it instead.
 * The adapter's data is reordered by the listener.
 */
public class DragSortListView extends ListView
{
	public interface DropListener
	{
		/** The row at from was dropped at to (adapter positions). */
		public void drop(int from, int to);
	}

	public interface RemoveListener
	{
		public void remove(int which);
	}

	private DropListener	dropListener;
	private RemoveListener	removeListener;
	private boolean			dragEnabled		= true;
	private boolean			sortEnabled		= true;
	private boolean			removeEnabled	= true;
	private int				dragHandleId;
	private final Paint		floatPaint		= new Paint();
	private int				floatBackground;
	private GestureDetector	longPress;

	private Bitmap			floatBitmap;
	private int				dragPosition	= INVALID_POSITION;
	private int				dropPosition	= INVALID_POSITION;
	private int				touchOffsetY;
	private float			downX;
	private float			floatX, floatY;

	public DragSortListView(Context context)
	{
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float alpha = 0.8f;
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
			dragEnabled = a.getBoolean(R.styleable.DragSortListView_drag_enabled, true);
			sortEnabled = a.getBoolean(R.styleable.DragSortListView_sort_enabled, true);
			removeEnabled = a.getBoolean(R.styleable.DragSortListView_remove_enabled, true);
			dragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
			alpha = a.getFloat(R.styleable.DragSortListView_float_alpha, alpha);
			floatBackground = a.getColor(R.styleable.DragSortListView_float_background_color, 0);
			a.recycle();
		}
		floatPaint.setAlpha((int) (alpha * 255));
		longPress = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public void onLongPress(MotionEvent e)
			{
				if (dragHandleId == 0 && startDrag((int) e.getX(), (int) e.getY()))
				{
					// The long press lifted a row: the list itself stops tracking this gesture.
					MotionEvent cancel = MotionEvent.obtain(e);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					DragSortListView.super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
		});
	}

	public void setDropListener(DropListener l)
	{
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l)
	{
		removeListener = l;
	}

	private boolean isDragging()
	{
		return floatBitmap != null;
	}

	/** Lifts the row under (x, y); false when there is none or dragging is off. */
	boolean startDrag(int x, int y)
	{
		int position = pointToPosition(x, y);
		if (!dragEnabled || position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount())
			return false;
		View row = getChildAt(position - getFirstVisiblePosition());
		floatBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(floatBitmap);
		if (floatBackground != 0)
			c.drawColor(floatBackground);
		row.draw(c);
		row.setVisibility(View.INVISIBLE);
		dragPosition = dropPosition = position;
		touchOffsetY = y - row.getTop();
		downX = floatX = x;
		floatY = y;
		invalidate();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dragHandleId != 0)
		{
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION)
			{
				View handle = getChildAt(position - getFirstVisiblePosition()).findViewById(dragHandleId);
				if (handle != null && hit(handle, (int) ev.getX(), (int) ev.getY()) && startDrag((int) ev.getX(), (int) ev.getY()))
					return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean hit(View v, int x, int y)
	{
		int[] me = new int[2], it = new int[2];
		getLocationOnScreen(me);
		v.getLocationOnScreen(it);
		int lx = it[0] - me[0], ly = it[1] - me[1];
		return x >= lx && x < lx + v.getWidth() && y >= ly && y < ly + v.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!isDragging())
		{
			longPress.onTouchEvent(ev);
			if (!isDragging())
				return super.onTouchEvent(ev);
			// The long press lifted a row: the list itself stops tracking this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				floatX = ev.getX();
				floatY = ev.getY();
				int position = pointToPosition(getWidth() / 2, (int) ev.getY());
				if (sortEnabled && position != INVALID_POSITION && position >= getHeaderViewsCount()
						&& position < getCount() - getFooterViewsCount())
					dropPosition = position;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endDrag(ev.getAction() == MotionEvent.ACTION_UP, ev.getX());
				break;
		}
		return true;
	}

	private void endDrag(boolean drop, float x)
	{
		int from = dragPosition - getHeaderViewsCount();
		int to = dropPosition - getHeaderViewsCount();
		View row = getChildAt(dragPosition - getFirstVisiblePosition());
		if (row != null)
			row.setVisibility(View.VISIBLE);
		floatBitmap.recycle();
		floatBitmap = null;
		dragPosition = dropPosition = INVALID_POSITION;
		invalidate();
		if (!drop)
			return;
		if (removeEnabled && removeListener != null && Math.abs(x - downX) > getWidth() / 2)
			removeListener.remove(from);
		else if (dropListener != null)
			dropListener.drop(from, to);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (floatBitmap != null)
			canvas.drawBitmap(floatBitmap, floatX - downX, floatY - touchOffsetY, floatPaint);
	}
}
