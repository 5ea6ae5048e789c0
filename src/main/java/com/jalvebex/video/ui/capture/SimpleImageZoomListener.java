/*
 * Turns touches on a view into changes of a shared ImageZoomState: one finger drags the pan point
 * and two fingers pinch the zoom. After each change it calls notifyObservers, which reaches
 * observers only when a setter found a different value and marked the state changed. prevX, prevY
 * and prevDistance carry the last position and finger spacing between events, so each move applies
 * only the change since the previous one.
 */
package com.jalvebex.video.ui.capture;

import android.view.MotionEvent;
import android.view.View;

public class SimpleImageZoomListener implements View.OnTouchListener
{
	private ImageZoomState zoomState;
	
	/**
	 * Damps panning: a drag moves the pan point by 80% of its fraction of the view.
	 */
	private final float panFactor = 0.8f;
	
	private float prevX;
	
	private float prevY;
	
	private float prevDistance;
	
	private float downX;
	
	private float downY;
	
	public SimpleImageZoomListener(ImageZoomState zoomState)
	{
		this.zoomState = zoomState;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		int pointCount = event.getPointerCount();
		boolean click = false;
		if (pointCount == 1)
		{
			//单点触摸，用来处理左右、上下滑动事件
			float x = event.getX();
			float y = event.getY();
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					prevX = x;
					prevY = y;
					// Returning false leaves the press to the view's own touch handling.
					return click;
				case MotionEvent.ACTION_MOVE:
					float dx = x - prevX;
					float dy = y - prevY;
					
					// Normalised by view size to match pan units; e.g. a 100 px drag on a 500 px
					// wide view gives dx 0.2, so panX drops by 0.16 and the image follows the
					// finger.
					dx /= v.getWidth();
					dy /= v.getHeight();
					
					// The pan setters ignore changes while zoom is 1, so dragging an unzoomed
					// image does nothing.
					zoomState.setPanX(zoomState.getPanX() - dx * panFactor);
					zoomState.setPanY(zoomState.getPanY() - dy * panFactor);
					
					zoomState.notifyObservers();
					
					prevX = x;
					prevY = y;
					break;
				case MotionEvent.ACTION_UP:
					// 抬起位置与按下位置相同时不消费事件
					if (event.getX() == downX && event.getY() == downY)
					{
						return click;
					}
					break;
			}
		}
		//两点触摸，用来处理双指缩放事件
		if (pointCount == 2)
		{
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			
			float x2 = event.getX(1);
			float y2 = event.getY(1);
			
			float distance = distance(x1, y1, x2, y2);
			
			switch (action)
			{
				case MotionEvent.ACTION_POINTER_1_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN:
					prevDistance = distance;
					break;
				case MotionEvent.ACTION_MOVE:
					// Zoom scales by the change in finger spacing since the last event, e.g. 200
					// to 220 multiplies it by 1.1; setZoom raises values below 1 to 1 and
					// recentres.
					zoomState.setZoom(zoomState.getZoom() * distance / prevDistance);
					zoomState.notifyObservers();
					prevDistance = distance;
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
					// The finger still down becomes the drag origin, so the next one-finger move
					// does not jump.
					prevX = x1;
					prevY = y1;
					break;
				case MotionEvent.ACTION_POINTER_1_UP:
					prevX = x2;
					prevY = y2;
					break;
			}
		}
		
		// Every event not returned earlier is consumed.
		return true;
	}
	
	private float distance(float x1, float y1, float x2, float y2)
	{
		float dist = (float) Math.pow(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2), 0.5);
		return dist;
	}
}
