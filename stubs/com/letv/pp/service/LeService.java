// Stand-in for the letv P2P play service (com.letv.pp.service.LeService, a native local proxy
// engine): there is no native service here, so startService reports failure (a negative code) and
// the SDK plays its addresses directly.
package com.letv.pp.service;

import android.content.Context;

public class LeService
{
	private long port = -1;

	public LeService(boolean debug, boolean enableUpload)
	{
	}

	/** The code of the start: the port it listens on, or -1 when it can't start. */
	public long startService(Context context, int port, String params)
	{
		this.port = -1;
		return this.port;
	}

	/** The port the service listens on, -1 when it is not running. */
	public long b()
	{
		return port;
	}
}
