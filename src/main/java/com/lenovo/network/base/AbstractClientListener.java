/*
 * Base for client-side network listeners; server state changes are ignored.
 */
package com.lenovo.network.base;

public abstract class AbstractClientListener implements INetworkStatusListener {
	@Override
	public void onServerStateChanged(boolean isServerUp) {
	}
	
}
