// Stand-in for the GDT (Tencent) ad SDK's AdListener: what happens to a banner ad.
package com.qq.e.ads;

public interface AdListener
{
	void onAdReceiv();

	void onNoAd();

	void onAdExposure();

	void onAdClicked();

	void onBannerClosed();
}
