// Stand-in for the Diande ad SDK's InsertScreenAd (an interstitial ad, an outside ad service): it asks no server and
// shows nothing; the callback is kept for the view's owner.
package com.eltatro.diandeows.adviews;

import android.content.Context;

public class InsertScreenAd implements DiandeViewInterface
{
	private DiandeResultCallback callback;

	public InsertScreenAd(Context context, String placementId, int screenWidth, int screenHeight, float density, int densityDpi)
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
