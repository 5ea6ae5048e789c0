package com.lenovo.network.base;

import java.util.List;

/**
 * AbstractClientListener and AbstractServerListener give empty defaults for the callbacks each
 * side ignores.
 */
public interface INetworkStatusListener {
	
	/**
	 * notify device list changed
	 * @param devices	device list
	 */
	public void onDeviceListChanged(List<Device> devices);

	/**
	 * notify server state
	 * @param isServerUp	true, server is running; false, server is down 
	 */
	public void onServerStateChanged(boolean isServerUp);
	
	/**
	 * notify network reset
	 */
	public void onNetworkReset();

	/**
	 * notify connecting status
	 */
	public void onConnectionChanged(boolean isConnected);
}
