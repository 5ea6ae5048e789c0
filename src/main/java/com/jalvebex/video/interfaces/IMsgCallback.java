package com.jalvebex.video.interfaces;

/**
 * Receiver for IMsg notifications used to update the UI.
 */
public interface IMsgCallback
{
	/**
	 * getData() returns a plain Object, so check getType() before casting it.
	 */
	public void onMsg2(IMsg msg);
}
