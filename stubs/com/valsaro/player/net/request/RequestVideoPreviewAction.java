/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.net.request;

import android.content.Context;

/** Asks the SDK's video server for a preview; that server can't be reached here, so no answer. */
public class RequestVideoPreviewAction
{
	private final long vid;

	public RequestVideoPreviewAction(Context context, long vid)
	{
		this.vid = vid;
	}

	/** The PreviewInfo answered, or null without an answer. */
	public Object execute()
	{
		return null;
	}
}
