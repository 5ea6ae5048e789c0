package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top is max. It draws a plain SeekBar turned
 * a quarter turn, and a touch sets the progress from its height on the bar.
 */
public class VerticalSeekBarVolumn extends SeekBar
{
	private OnSeekBarChangeListener	changeListener;

	public VerticalSeekBarVolumn(Context context)
	{
		super(context);
	}

	public VerticalSeekBarVolumn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VerticalSeekBarVolumn(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
	{
		changeListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	public void setOnVerticalSeekBarChangeListener(OnSeekBarChangeListener l)
	{
		setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// the bar inside is laid out lying down
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress)
	{
		super.setProgress(progress);
		// the thumb is placed by the lying-down layout, so it is redone for the new progress
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (changeListener != null)
					changeListener.onStartTrackingTouch(this);
				setPressed(true);
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				trackTouch(event);
				setPressed(false);
				if (changeListener != null)
					changeListener.onStopTrackingTouch(this);
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (changeListener != null)
					changeListener.onStopTrackingTouch(this);
				break;
			default:
				break;
		}
		return true;
	}

	/** The touch's height above the bottom, as a share of the bar's height, gives the progress. */
	private void trackTouch(MotionEvent event)
	{
		int height = getHeight();
		if (height <= 0)
			return;
		int progress = getMax() - (int) (getMax() * event.getY() / height);
		progress = Math.max(0, Math.min(getMax(), progress));
		// SeekBar tells the listener itself when the value changes
		setProgress(progress);
	}
}
