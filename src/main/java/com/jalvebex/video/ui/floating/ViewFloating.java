package com.jalvebex.video.ui.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.shot.ShotManager;

/**
 * The floating share window shown over the player once an uploaded shot is ready: its share
 * button hands the upload result to the listener and closes the window, its close button just
 * closes it. It is shown as soon as it is made; when the window can't be added (no overlay
 * permission) it simply doesn't show.
 */
public class ViewFloating
{
	private final FloatingListener			listener;
	private final ShotManager.completeinfo	info;
	private WindowManager					windowManager	= null;
	private View							view			= null;
	private boolean							showing			= false;

	public ViewFloating(FloatingListener listener, ShotManager.completeinfo info)
	{
		this.listener = listener;
		this.info = info;
		Context context = KasConfigManager.application;
		if (context != null)
		{
			show(context);
		}
	}

	private void show(Context context)
	{
		view = LayoutInflater.from(context).inflate(R.layout.view_floating, null);
		view.findViewById(R.id.floating_share).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (ViewFloating.this.listener != null)
				{
					ViewFloating.this.listener.onShotComplete(ViewFloating.this.info);
				}
				dismiss();
			}
		});
		view.findViewById(R.id.floating_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
			: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		try
		{
			windowManager.addView(view, params);
			showing = true;
		}
		catch (RuntimeException e)
		{
			showing = false;
		}
	}

	public boolean isShowing()
	{
		return showing;
	}

	/** The upload result this window shares. */
	public ShotManager.completeinfo getCompleteInfo()
	{
		return info;
	}

	public void dismiss()
	{
		if (showing && windowManager != null && view != null)
		{
			try
			{
				windowManager.removeView(view);
			}
			catch (RuntimeException e)
			{
				// already gone
			}
		}
		showing = false;
	}

	public void release()
	{
		dismiss();
		view = null;
		windowManager = null;
	}
}
