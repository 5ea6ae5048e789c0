package com.jalvebex.video.ui.capture.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The zoomable picture of the capture viewer: two fingers zoom, one finger pans a zoomed picture,
 * a double tap zooms in (twice, then back to the fitted picture).
 */
public class ImageViewTouch extends ImageViewTouchBase
{
	private ScaleGestureDetector	scaleDetector;
	private GestureDetector			gestureDetector;

	public ImageViewTouch(Context context)
	{
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (scaleDetector.isInProgress() || getScale() <= 1f)
				{
					return false;
				}
				panBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				zoomTo(nextZoom(getScale(), getMaxScale()), e.getX(), e.getY());
				return true;
			}
		});
	}

	/** Double tap: 1 goes to 2, 2 to 4 (or the maximum), anything larger back to 1. */
	static float nextZoom(float scale, float max)
	{
		if (scale * 2f <= max + 0.01f && scale < 3.99f)
		{
			return scale * 2f;
		}
		return 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
		{
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
