/*
 * Reacts to engine mode changes: when server mode starts it runs an HTTP server on port 2999, adds
 * a handler for one file and notifies the listener, and when server mode ends it stops the server
 * and notifies again. Client and other modes are ignored.
 */
package com.lenovo.invitesdk;

import android.content.Context;

import com.lenovo.anyshare.sdk.internal.ModeListener;
import com.lenovo.anyshare.sdk.internal.ModeType;
import com.lenovo.anyshare.sdk.internal.ShareFileHandler;
import com.lenovo.httpserver.HttpServer;

import java.io.File;

final class ZeroTrafficServerListener implements ModeListener {
	Context context;
	File file;
	String name;
	InviteManager.ZeroTrafficListener listener;
	HttpServer server;
	
	@Override
	public void onModeChanged(ModeType type, boolean start) {
		switch (type) {
		case SERVER:
			if (start) {
				startServer();
			} else {
				stopServer();
			}
			break;
		case CLIENT:
		default:
			break;
		}
		
	}
	private void startServer() {
		// run server
		server.start(2999);

		// context, file and name are read here, so they must be set before server mode starts.
		ShareFileHandler fileHandler = new ShareFileHandler(context, file, name);
		server.addHandler(fileHandler);
		listener.onStarted();
	}

	private void stopServer() {
		server.stop();
		listener.onStopped();
	}
}
