// Stand-in for the letv P2P play service's address builder (com.letv.pp.url.PlayUrl): the address
// at which the local service plays a stream.
package com.letv.pp.url;

import android.net.Uri;

public class PlayUrl
{
	private final long port;
	private final String url;

	public PlayUrl(long port, String url, String tag, String ext)
	{
		this.port = port;
		this.url = url;
	}

	/** The local service's address for the stream. */
	public String a()
	{
		return "http://127.0.0.1:" + port + "/play?enc=raw&url=" + Uri.encode(url);
	}
}
