// Stand-in for VLC's WeakHandler: a Handler that holds its owner weakly, so queued messages do not keep it alive.
package org.videolan.vlc;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Looper;

public abstract class WeakHandler<T> extends Handler
{
	private final WeakReference<T> owner;

	public WeakHandler(T owner)
	{
		super(Looper.getMainLooper());
		this.owner = new WeakReference<T>(owner);
	}

	/** the owner, or null once it has been collected */
	public T a()
	{
		return owner.get();
	}
}
