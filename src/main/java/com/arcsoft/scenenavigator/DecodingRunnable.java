package com.arcsoft.scenenavigator;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * The thread that decodes the bitmaps of the items one at a time: it asks the helper for the next
 * item without a bitmap, decodes and caches it, and has the helper show it on the main thread.
 * With nothing left to decode, or while paused, it waits.
 */
public class DecodingRunnable extends Thread
{
	static final long				IDLE_WAIT_MS	= 100;

	private final Handler			mainHandler		= new Handler(Looper.getMainLooper());
	private volatile INavigatorHelper	helper;
	private volatile boolean		paused;
	private volatile boolean		quitting;

	public DecodingRunnable()
	{
		super("scene decoder");
	}

	public void attachHelper(INavigatorHelper h)
	{
		helper = h;
	}

	public synchronized void pause(boolean pausing)
	{
		paused = pausing;
		notifyAll();
	}

	public synchronized void quit()
	{
		quitting = true;
		helper = null;
		notifyAll();
	}

	@Override
	public void run()
	{
		while (!quitting)
		{
			final INavigatorHelper h = helper;
			final BaseIdentifier id = (h == null || paused) ? null : h.findUnloadedIdentifier();
			// A failed decode waits too, so that an item that cannot be decoded is not retried
			// without a pause.
			Bitmap bitmap = id == null ? null : h.loadBitmap(id);
			if (bitmap == null)
			{
				synchronized (this)
				{
					try
					{
						if (!quitting)
							wait(IDLE_WAIT_MS);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				continue;
			}
			if (quitting)
				return;
			h.cacheBitmap(id, bitmap);
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!quitting)
						h.showBitmap(id);
				}
			});
		}
	}
}
