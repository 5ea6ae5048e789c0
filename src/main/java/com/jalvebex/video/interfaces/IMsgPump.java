package com.jalvebex.video.interfaces;

/**
 * The message pipe between the engine's threads and the screens: callbacks register under an id,
 * send queues a message for the pump's thread, dispatch hands it to every callback at once.
 */
public interface IMsgPump
{
	/** Registers a receiver; returns the id that unregisterCallback takes. */
	public String registerCallback(IMsgCallback callback);

	public void unregisterCallback(String id);

	/** Queues the message; the receivers get it on the pump's thread. */
	public int send(IMsg msg);

	/** Hands the message to every receiver now, on the caller's thread. */
	public void dispatch(IMsg msg);

	/** The other names the callers send by: each queues like send. */
	public default int sendMessage(IMsg msg)
	{
		return send(msg);
	}

	public default int postMsg(IMsg msg)
	{
		return send(msg);
	}

	public default int postMessage(IMsg msg)
	{
		return send(msg);
	}
}
