package com.jalvebex.video.interfaces;

/**
 * Receiver for IMsg notifications used to update the UI.
 * The pumps deliver through onMsg2 (MsgManager) or onMessage (MsgPump), and receivers implement
 * one of the two names: each one hands on to the other, so whichever a receiver implements gets
 * every message. A receiver must implement at least one of them.
 */
public interface IMsgCallback
{
	/**
	 * getData() returns a plain Object, so check getType() before casting it.
	 */
	public default void onMsg2(IMsg msg)
	{
		onMessage(msg);
	}

	public default void onMessage(IMsg msg)
	{
		onMsg2(msg);
	}
}
