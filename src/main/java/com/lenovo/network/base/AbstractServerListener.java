/*
 * Base for server-side network listeners; device list, reset and connection events are ignored.
 */
package com.lenovo.network.base;

import java.util.List;

public abstract class AbstractServerListener implements INetworkStatusListener {
	@Override
	public void onDeviceListChanged(List<Device> devices) {
	}

	@Override
	public void onNetworkReset() {
	}

	@Override
	public void onConnectionChanged(boolean isConnected) {
	}
	
}
