/*
 * Holds a package-wide engine reference and declares callbacks for when a served file starts,
 * becomes ready and stops.
 */
package com.lenovo.invitesdk;

import com.lenovo.anyshare.sdk.internal.ShareEngine;

/**
 * 邀请方管理器
 */
public final class InviteManager {

	static ShareEngine engine;
	private InviteManager() {
	}
	
	public interface ZeroTrafficListener {
		void onStarted();

		void onReady(String ssid, String address);

		void onStopped();
	}
}
