package com.letv.ads.view;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {
	final ImageAdView adView;
	private final CommonAdItem adItem;

	ImageLoadListener(ImageAdView adView, CommonAdItem adItem) {
		this.adView = adView;
		this.adItem = adItem;
	}

}
