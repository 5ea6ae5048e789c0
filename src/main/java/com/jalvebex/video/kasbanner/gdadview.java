/*
 * Banner view on the AdView from com.qq.e.ads that requests an ad as soon as it is built and tells
 * an IAdListener when one arrives.
 */
package com.jalvebex.video.kasbanner;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

public class gdadview extends AdView implements AdListener{
	private IAdListener listener = null;
	protected boolean loaded = false;
	protected boolean visible = true;
	
	/**
	 * The context is cast to Activity. span goes to setRefresh; 31 or less or 120 or more becomes
	 * 31, so 60 stays while 10 and 150 become 31.
	 */
	public gdadview(Context context, int span, IAdListener lis) {
		super((Activity) context, AdSize.BANNER, "YOUR_APP_ID", "YOUR_POS_ID");
		AdRequest request = new AdRequest();
		if (span <= 31 || span >= 120)
			span = 31;		
		request.setRefresh(span);
		listener = lis;
		// This resolves to the inherited AdListener overload, since this class is not an
		// IAdListener.
		this.setAdListener(this);
		fetchAd(request);
	}
	
	/** The banner that hears when this view shows an ad. */
	public void setAdListener(IAdListener lis) {
		listener = lis;
	}

	@Override
	public void onAdReceiv() {
		if (null != listener)
			listener.onAdShown(this);
	}

	@Override
	public void onBannerClosed() {
	}

	@Override
	public void onAdClicked() {
	}

	@Override
	public void onNoAd() {
		
	}

	@Override
	public void onAdExposure() {}
}
