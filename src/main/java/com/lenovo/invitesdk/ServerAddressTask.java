package com.lenovo.invitesdk;

import com.lenovo.anyshare.sdk.internal.NetworkUtils;

/**
 * Task that reports the server address to the listener.
 *
 */
final class ServerAddressTask implements Runnable {

	InviteManager.ZeroTrafficListener listener;
	@Override
	public void run() {
		// The part before the first '-' is reported, e.g. "room-4f2a" gives "room".
		String ssid = InviteManager.engine.getNetworkInfo().getName();
		ssid = ssid.substring(0,ssid.indexOf('-'));
		// Port 2999 matches the one ZeroTrafficServerListener starts the server on.
		final String address = NetworkUtils.getLocalIp() + ":2999";
		listener.onReady(ssid, address);
	}
}
