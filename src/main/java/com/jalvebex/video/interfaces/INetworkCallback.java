package com.jalvebex.video.interfaces;

/**
 * Told when the network comes or goes.
 */
public interface INetworkCallback
{
	public void onNetworkStatusChanged(boolean available);
}
