package com.letv.adlib.model.request;

import com.letv.adlib.model.video.BaseClientInfo;

/**
 * Request options for a simple ad call. The flags are boxed Booleans, so a caller may still set
 * them to null. Every default is false except enableSkip.
 */
public class SimpleAdReqParams {
	public String appKey;
	public BaseClientInfo clientInfo;

	/**
	 * Indicates whether the environment allows tracking or not
	 */
	public Boolean allowTracking = false;

	/**
	 * Indicates the ad server if force-refresh the existing ad by a new one
	 */
	@Deprecated
	public Boolean forceRefresh = false;

	/**
	 * Indicates the ad server if request multiple ads (pre, post and roll ads)
	 * at same time.
	 */
	@Deprecated
	public Boolean preloadAds = false;

	/**
	 * Indicates whether the player allows skipping ads.
	 */
	public Boolean enableSkip = true;

	/**
	 * Indicates whether the environment is for testing
	 */
	public Boolean testMode = false;

	/**
	 * Indicates whether the ad must be muted immediately after start playing
	 */
	public Boolean muteAudio = false;

	/**
	 * Indicates whether the player must show their logo overlaying the ad.
	 */
	public Boolean showLogo = false;
}
