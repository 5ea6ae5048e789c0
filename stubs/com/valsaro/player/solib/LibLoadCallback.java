/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.solib;

import android.os.Handler;

/** Passes the decoder library's loading steps to the app's handler (message 1 to 6). */
public class LibLoadCallback
{
	public static class Progress
	{
		public int current;
		public int total;
	}

	private final Handler handler;

	public LibLoadCallback(Handler handler)
	{
		this.handler = handler;
	}

	/** The load ended: message 5, arg1 1 when the library can be used. */
	public void onLoadResult(boolean ok)
	{
		handler.obtainMessage(5, ok ? 1 : 0, 0).sendToTarget();
	}

	/** The download was called off: message 6. */
	public void onDownloadCancel()
	{
		handler.sendEmptyMessage(6);
	}
}
