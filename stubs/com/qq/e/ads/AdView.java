// Stand-in for the GDT (Tencent) ad SDK's AdView: ads are an outside service, so the view stays empty and every fetch
// reports "no ad" to its listener.
package com.qq.e.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String posId)
	{
		super(activity);
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void fetchAd(AdRequest request)
	{
		if (listener != null)
		{
			listener.onNoAd();
		}
	}
}
