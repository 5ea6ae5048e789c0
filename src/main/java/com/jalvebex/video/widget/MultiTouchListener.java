package com.jalvebex.video.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch to zoom and drag for one view: two fingers scale it, one finger moves it once zoomed in.
 * Every event also goes to the given GestureDetector (taps, flings).
 */
public class MultiTouchListener implements View.OnTouchListener
{
	static final float	MIN_SCALE	= 1f;
	static final float	MAX_SCALE	= 4f;

	public interface onMultiTouchListener
	{
		public void onTouchStart();

		public void onTouchEnd();
	}

	private final View					view;
	private final onMultiTouchListener	listener;
	private final GestureDetector		detector;
	private float						startDistance;
	private float						startScale;
	private float						lastX, lastY;

	public MultiTouchListener(View view, onMultiTouchListener listener, GestureDetector detector)
	{
		this.view = view;
		this.listener = listener;
		this.detector = detector;
	}

	/** Back to the view's own size and place. */
	public void requestReset()
	{
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.setTranslationX(0);
		view.setTranslationY(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (detector != null)
			detector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				lastY = event.getRawY();
				if (listener != null)
					listener.onTouchStart();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = distance(event);
				startScale = view.getScaleX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2 && startDistance > 0)
				{
					float scale = startScale * distance(event) / startDistance;
					scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
					view.setScaleX(scale);
					view.setScaleY(scale);
				}
				else if (view.getScaleX() > MIN_SCALE)
				{
					view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
					view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
				}
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				startDistance = 0;
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getRawX() + (event.getX(keep) - event.getX(0)) * view.getScaleX();
				lastY = event.getRawY() + (event.getY(keep) - event.getY(0)) * view.getScaleY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startDistance = 0;
				if (view.getScaleX() <= MIN_SCALE)
					requestReset();
				if (listener != null)
					listener.onTouchEnd();
				break;
		}
		return true;
	}

	private static float distance(MotionEvent event)
	{
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
