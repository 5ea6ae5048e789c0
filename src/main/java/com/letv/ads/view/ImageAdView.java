/*
 * Shows an image ad. A background task fetches the ad item for the configured type, and showAd
 * loads that item's picture into the image view through the cache manager. Only once the image has
 * loaded does the view get a click handler. handleClick then sends the tap either to a player
 * callback with the item's ids or to a browser, and reports the click. While layoutLocked is set,
 * layout requests from this view are dropped.
 */
package com.letv.ads.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.ads.AdsManager;
import com.letv.ads.http.LetvSimpleAsyncTask;
import com.letv.ads.util.AdViewClickListener;
import com.letv.ads.util.AdsUtils;
import com.letv.ads.util.LogInfo;
import com.letv.cache.LetvCacheMannager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageAdView extends LinearLayout {

	protected ImageAdView() {
		super(null);
	}

	/**
	 * 为 true 时不刷新布局
	 * 
	 */
	private boolean layoutLocked;

	/**
	 * 广告类型
	 * 
	 */
	private int adType;

	/**
	 * 广告对象
	 * 
	 */
	private CommonAdItem adItem;
	/**
	 * 可点击
	 * 
	 */
	private boolean clickable;

	/**
	 * Swallows layout passes while layoutLocked is true, so changes made during that time do not
	 * relayout the view until it is unlocked and another request arrives.
	 */
	@Override
	public void requestLayout() {
		if (!layoutLocked) {
			super.requestLayout();
		}
	}

	private boolean loading;

	private ImageView adImage;

	TextView countdownText;

	int countdown;

	Handler countdownHandler;

	private AdViewClickListener clickListener;

	/**
	 * doInBackground runs fetchAd off the main thread, then onPostExecute hands the result to
	 * applyAd on the main thread; adView must be assigned before the task executes.
	 */
	private class RequestFrontAd extends LetvSimpleAsyncTask {
		ImageAdView adView;

		@Override
		public void onPostExecute(Object result) {
			applyAd((CommonAdItem) result);
		}

		@Override
		public Object doInBackground() {
			return fetchAd();
		}

		public CommonAdItem fetchAd() {
			LogInfo.log("ads", "----------start----");
			CommonAdItem adItem = null;
			// Yields null when adType is 0 or the task was cancelled; showAd then does nothing,
			// but applyAd still clears loading.
			if (adView.adType != 0 && !this.isCancelled()) {
				adItem = adView.getAdItem();
			}
			return adItem;
		}

		public void applyAd(CommonAdItem adItem) {
			adView.showAd(adItem);
			adView.loading = false;
		}

		@Override
		public void onPreExecute() {

		}

		protected RequestFrontAd() {
			super(null);
		}

	}

	/**
	 * A null item is ignored and the previous adItem is kept. RGB_565 stores 2 bytes per pixel
	 * instead of 4, halving bitmap memory, and the listener adds the click handler only when
	 * loading succeeds.
	 */
	private void showAd(CommonAdItem adItem) {
		if (adItem != null) {
			this.adItem = adItem;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc()
					.displayer(new SimpleBitmapDisplayer())
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			LetvCacheMannager.getInstance().loadImage(adItem.landingUrl,
					adImage, options, new ImageLoadListener(this, adItem));
		}
	}

	public interface AdLoadCompleteListener {
	}

	/**
	 * If the view is not visible when tapped, clickable is cleared and stays false. The return
	 * value is that flag, even when no clickListener was registered.
	 */
	public boolean handleClick() {
		if (getVisibility() != View.VISIBLE) {
			clickable = false;
		}
		if (clickable) {
			// Player clicks pass album and video ids for video, or live and stream ids for live,
			// and the click is reported only when a listener exists.
			if (this.adItem.clickShowType == AdClickShowType.EnterVideoPlayer) {
				if (clickListener != null) {
					clickListener.onAdClick(this.adItem.clickShowType,
							this.adItem.specialInfo.albumId,
							this.adItem.specialInfo.videoId);
					AdStatusManager statusManager = new AdStatusManager(
							this.adItem);
					statusManager.reportClick();
				}
			} else if (this.adItem.clickShowType == AdClickShowType.EnterLivePlayer) {
				if (clickListener != null) {
					clickListener.onAdClick(this.adItem.clickShowType,
							this.adItem.specialInfo.liveId,
							this.adItem.specialInfo.streamId);
					AdStatusManager statusManager = new AdStatusManager(
							this.adItem);
					statusManager.reportClick();
				}
			} else {
				// Every other show type goes through the browser path.
				handleBrowserClick();
			}
		}

		return clickable;
	}

	private void handleBrowserClick() {
		// When canClick allows it, the click is reported even if no URL was opened (wrong show
		// type or empty click URL).
		if (AdsUtils.canClick()) {
			if ((this.adItem.clickShowType == AdClickShowType.ExternalWebBrowser || this.adItem.clickShowType == AdClickShowType.InternalWebView)
					&& !TextUtils.isEmpty(this.adItem.resolveClickUrl())) {
				AdsUtils.openClickUrl(getContext(), this.adItem.resolveClickUrl(),
						this.adItem.clickShowType);

			}
			AdStatusManager statusManager = new AdStatusManager(this.adItem);
			statusManager.reportClick();
		}
	}

	/**
	 * 获取不同广告类型对象
	 */
	private CommonAdItem getAdItem() {
		CommonAdItem item = null;
		// Only type 1 maps to an ad (the front ad); any other type yields null.
		switch (adType) {
		case 1:
			item = AdsManager.getInstance().getFrontAd();
			break;

		default:
			break;
		}
		return item;
	}

}
