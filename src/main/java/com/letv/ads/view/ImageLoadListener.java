/*
 * Receives image-loading callbacks for one ad item. Only success acts: it attaches an
 * AdClickListener to the ad view, so the ad becomes tappable only after its picture has loaded,
 * while start, failure and cancel add no handler.
 */
package com.letv.ads.view;

import android.graphics.Bitmap;
import android.view.View;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {
	/**
	 * Package-visible so AdClickListener can reach the view through this listener.
	 */
	final ImageAdView adView;
	private final CommonAdItem adItem;

	ImageLoadListener(ImageAdView adView, CommonAdItem adItem) {
		this.adView = adView;
		this.adItem = adItem;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	/** Once the picture is shown, a tap on the ad goes to adView.handleClick(). */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		AdClickListener clickListener = new AdClickListener();
		clickListener.loadListener = this;
		adView.setOnClickListener(clickListener);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
