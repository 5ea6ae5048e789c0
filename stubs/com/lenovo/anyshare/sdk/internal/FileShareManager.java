// Stand-in for the nearby-sharing SDK's FileShareManager: whether this device serves its files to peers.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public class FileShareManager
{
	private boolean running = false;

	public FileShareManager(Context context)
	{
	}

	public void start()
	{
		running = true;
	}

	public void stop()
	{
		running = false;
	}

	public boolean isRunning()
	{
		return running;
	}
}
