// Stand-in for the Diande ad SDK's FullScreenAd (a full-screen ad, an outside ad service): it asks no server and
// shows nothing; the callback is kept for the view's owner.
package com.eltatro.diandeows.adviews;

import android.content.Context;

public class FullScreenAd implements DiandeViewInterface
{
	private DiandeResultCallback callback;

	public FullScreenAd(Context context, String placementId, int screenWidth, int screenHeight)
	{
		// the stand-in keeps no placement: it requests nothing
	}

	@Override
	public void load()
	{
	}

	@Override
	public void show()
	{
	}

	@Override
	public void close()
	{
	}

	@Override
	public void setRequestCallBack(DiandeResultCallback callback)
	{
		this.callback = callback;
	}
}
