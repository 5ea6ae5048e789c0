package com.jalvebex.video.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pulsing ring that points the user at something to touch. show() starts it, hide() stops and
 * hides it; a tap on it goes to the warning click listener.
 */
public class TouchWarning extends View
{
	public interface onClickListener
	{
		public void onClick(View v);
	}

	private final Paint		paint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator	pulse;
	private float			phase;

	public TouchWarning(Context context)
	{
		super(context);
		setVisibility(GONE);
	}

	public TouchWarning(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setOnWarningClickListener(final onClickListener l)
	{
		setOnClickListener(l == null ? null : new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				l.onClick(v);
			}
		});
	}

	public void show()
	{
		setVisibility(VISIBLE);
		if (pulse == null)
		{
			pulse = ValueAnimator.ofFloat(0f, 1f);
			pulse.setDuration(1200);
			pulse.setRepeatCount(ValueAnimator.INFINITE);
			pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					phase = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
		}
		pulse.start();
	}

	public void hide()
	{
		if (pulse != null)
			pulse.cancel();
		setVisibility(GONE);
	}

	public boolean isShowing()
	{
		return getVisibility() == VISIBLE;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (pulse != null)
			pulse.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float max = Math.min(cx, cy);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(200, 0xFF, 0x88, 0x00));
		canvas.drawCircle(cx, cy, max / 3, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(2, max / 10));
		paint.setColor(Color.argb((int) (255 * (1 - phase)), 0xFF, 0x88, 0x00));
		canvas.drawCircle(cx, cy, max / 3 + (max * 2 / 3 - paint.getStrokeWidth()) * phase, paint);
	}
}
