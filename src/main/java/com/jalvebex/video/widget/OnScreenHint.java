package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.video.R;

/**
 * A text hint that stays on the screen, over the current window, until it is hidden. Unlike a
 * Toast it has no timeout.
 */
public class OnScreenHint
{
	private final WindowManager					windowManager;
	private final WindowManager.LayoutParams	params	= new WindowManager.LayoutParams();
	private final View							view;
	private boolean								shown;

	private OnScreenHint(Context context, CharSequence text)
	{
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(R.layout.on_screen_hint, null);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = R.style.Animation_OnScreenHint;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		params.y = context.getResources().getDimensionPixelSize(R.dimen.hint_y_offset);
		setText(text);
	}

	public static OnScreenHint makeText(Context context, CharSequence text)
	{
		return new OnScreenHint(context, text);
	}

	public static OnScreenHint create(Context context, CharSequence text)
	{
		return makeText(context, text);
	}

	public void setText(CharSequence text)
	{
		((TextView) view.findViewById(R.id.message)).setText(text);
	}

	public void setText2(CharSequence text)
	{
		setText(text);
	}

	public void show()
	{
		if (!shown)
		{
			windowManager.addView(view, params);
			shown = true;
		}
	}

	public void cancel()
	{
		if (shown)
		{
			windowManager.removeView(view);
			shown = false;
		}
	}

	public void hide()
	{
		cancel();
	}
}
