package com.letv.ads;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.letv.adlib.managers.status.video.IVideoStatusInformer;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.CuePointType;

import java.util.ArrayList;

/**
 * The ads of the player: a video's pre-roll ads, which hold the video until their time is over, and
 * the pause ad shown while the video is paused. It asks AdsManager for them off the main thread and
 * tells the player through its callbacks; the pre-roll's end resumes the video (VipViewCallBack.onAdsFinished).
 */
public class ADPlayFragment extends Fragment implements IVideoStatusInformer {

	/** The player's side of the ads. */
	public interface PlayAdListener {
		/** Ads arrived for the player. */
		void onAdsLoaded(ArrayList<CommonAdItem> ads);

		/** An ad was clicked: the player opens the site's page (flag: from the pause ad). */
		void onAdClick(boolean flag);
	}

	/** The player's controls as the ads use them. */
	public interface VipViewCallBack {
		/** The viewer asked to skip ads as a VIP. */
		void onVipClick();

		/** The ads are over: play the video. */
		void onAdsFinished();

		/** The video's position, ms. */
		int getVideoPosition();
	}

	/** The kinds of ad shown, as getAdType() reports them. */
	public static final int TYPE_NONE = 0, TYPE_PRE_ROLL = 1, TYPE_PAUSE = 2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VipViewCallBack vipCallBack;
	private PlayAdListener adListener;
	private int request;
	private boolean preRollPlaying, preRollFinished, pauseAdShowing, adPaused;
	private int adType = TYPE_NONE;
	private long requestTime, loadTime, playTime, preRollEndAt, remaining;

	private final Runnable preRollEnd = new Runnable() {
		@Override
		public void run() {
			finishPreRoll(true);
		}
	};

	public void setVipViewCallBack(VipViewCallBack vipCallBack) {
		this.vipCallBack = vipCallBack;
	}

	public void setPlayAdListener(PlayAdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Asks for the pre-roll ads of a video and holds it while they play; no ads (or a local or paid
	 * play) let the video play at once.
	 */
	public void requestPreRollAds(int quality, final long aid, final long vid, final String mid, String net, String ext, String size,
			String ref, String from, boolean isLocal, boolean needPay, boolean isPreRoll) {
		cancelRequests();
		preRollPlaying = true;
		preRollFinished = false;
		requestTime = System.currentTimeMillis();
		if (isLocal || needPay || !isPreRoll) {
			finishPreRoll(true);
			return;
		}
		final int id = request;
		new Thread() {
			@Override
			public void run() {
				final ArrayList<CommonAdItem> ads = AdsManager.getInstance().fetchAds(CuePointType.PreRoll, aid, vid, mid);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (id == request) {
							onPreRollAds(ads);
						}
					}
				});
			}
		}.start();
	}

	private void onPreRollAds(ArrayList<CommonAdItem> ads) {
		loadTime = System.currentTimeMillis() - requestTime;
		if (ads == null || ads.isEmpty()) {
			finishPreRoll(true);
			return;
		}
		adType = TYPE_PRE_ROLL;
		long seconds = 0;
		for (CommonAdItem ad : ads) {
			seconds += ad.duration > 0 ? ad.duration : ad.width;
		}
		playTime = seconds * 1000;
		if (adListener != null) {
			adListener.onAdsLoaded(ads);
		}
		preRollEndAt = System.currentTimeMillis() + playTime;
		adPaused = false;
		handler.postDelayed(preRollEnd, playTime);
	}

	private void finishPreRoll(boolean play) {
		handler.removeCallbacks(preRollEnd);
		boolean wasPlaying = preRollPlaying;
		preRollPlaying = false;
		preRollFinished = true;
		if (play && wasPlaying && vipCallBack != null) {
			vipCallBack.onAdsFinished();
		}
	}

	/** Asks for the pause ad of a video and shows it while the video is paused. */
	public void requestPauseAds(int quality, final long aid, final long vid, final String mid, String net, String ext, String size,
			String ref, String from) {
		final int id = request;
		new Thread() {
			@Override
			public void run() {
				final ArrayList<CommonAdItem> ads = AdsManager.getInstance().fetchAds(CuePointType.Standard, aid, vid, mid);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (id == request && ads != null && !ads.isEmpty()) {
							adType = TYPE_PAUSE;
							pauseAdShowing = true;
							if (adListener != null) {
								adListener.onAdsLoaded(ads);
							}
						}
					}
				});
			}
		}.start();
	}

	/** Shows (true) or hides the pause ad. */
	public void setPauseAdShowing(boolean show) {
		pauseAdShowing = show && adType == TYPE_PAUSE;
	}

	/** Pauses (true) or resumes the pre-roll's time, with the viewer's pause and play. */
	public void setAdPaused(boolean paused) {
		if (preRollPlaying && paused && !adPaused) {
			remaining = Math.max(0, preRollEndAt - System.currentTimeMillis());
			handler.removeCallbacks(preRollEnd);
		} else if (preRollPlaying && !paused && adPaused) {
			preRollEndAt = System.currentTimeMillis() + remaining;
			handler.postDelayed(preRollEnd, remaining);
		}
		adPaused = paused;
	}

	/** Drops the ad requests still running: their answers are ignored. */
	public void cancelRequests() {
		request++;
	}

	/** Whether the pause ad shows. */
	public boolean isPauseAdShowing() {
		return pauseAdShowing;
	}

	/** Whether the pre-roll is over. */
	public boolean isPreRollFinished() {
		return preRollFinished;
	}

	/** Forgets the ads shown, for the next video. */
	public void resetAds() {
		handler.removeCallbacks(preRollEnd);
		preRollPlaying = false;
		preRollFinished = false;
		pauseAdShowing = false;
		adType = TYPE_NONE;
	}

	/** Whether the pre-roll plays. */
	public boolean isPreRollPlaying() {
		return preRollPlaying;
	}

	/** Stops the ads without resuming the video (it failed or stopped). */
	public void stopAds() {
		cancelRequests();
		finishPreRoll(false);
		pauseAdShowing = false;
	}

	public IVideoStatusInformer getStatusInformer() {
		return this;
	}

	/** The kind of ad shown last (TYPE_*). */
	public long getAdType() {
		return adType;
	}

	/** How long the last ad request took, ms. */
	public long getLoadTime() {
		return loadTime;
	}

	/** How long the pre-roll plays, ms. */
	public long getPlayTime() {
		return playTime;
	}
}
