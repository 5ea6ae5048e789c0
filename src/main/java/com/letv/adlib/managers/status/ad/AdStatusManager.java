package com.letv.adlib.managers.status.ad;

import android.net.Uri;
import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.video.BaseClientInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports what became of an ad request or an ad: the request's outcome as a user log to the ad
 * server (act "ac", with the error code, "" for none), and an ad's click both as a user log and to
 * the VAST click tracking addresses of its answer. Each report is sent on its own thread.
 */
public class AdStatusManager {

	private final CommonAdItem item;
	private final BaseClientInfo clientInfo;
	private final String source;

	public AdStatusManager(CommonAdItem item) {
		this.item = item;
		this.clientInfo = item.extraInfo != null ? item.extraInfo.clientInfo : null;
		this.source = item.extraInfo != null ? item.extraInfo.adTypeId : null;
	}

	/** For a request that brought no ad: source is its cue point (CuePointType value). */
	public AdStatusManager(BaseClientInfo clientInfo, String source) {
		this.item = null;
		this.clientInfo = clientInfo;
		this.source = source;
	}

	/** The address the ad's click opens, null when it has none. */
	public String getClickUrl() {
		return item == null ? null : AdReqUrlUtil.parseUrl(item.clickUrlRaw);
	}

	/** Reports how the ad request ended (NO_ERROR when it brought ads). */
	public void reportStatus(UserLogErrorType type, String detail) {
		send(buildLog("ac", type, detail));
	}

	/** Reports why a request failed. */
	public void reportError(UserLogErrorType type, String detail) {
		send(buildLog("ac", type, detail));
	}

	/** Reports a click on the ad. */
	public void reportClick() {
		List<String> urls = new ArrayList<String>(getClickTrackings());
		urls.add(buildLog("click", UserLogErrorType.NO_ERROR, null));
		for (String url : urls) {
			send(url);
		}
	}

	/** The click tracking addresses of the ad's first creative. */
	private List<String> getClickTrackings() {
		AdData data = item != null && item.extraInfo != null ? item.extraInfo.adData : null;
		if (data == null || data.inline == null || data.inline.creatives == null || data.inline.creatives.isEmpty()) {
			return new ArrayList<String>();
		}
		Creative creative = data.inline.creatives.get(0);
		List<String> urls = null;
		if (creative.linearAd != null && creative.linearAd.videoClick != null) {
			urls = creative.linearAd.videoClick.clickTrackings;
		} else if (creative.nonLinearAds != null && creative.nonLinearAds.nonLinearAds != null
				&& !creative.nonLinearAds.nonLinearAds.isEmpty()) {
			urls = creative.nonLinearAds.nonLinearAds.get(0).clickTrackings;
		}
		return urls == null ? new ArrayList<String>() : urls;
	}

	String buildLog(String act, UserLogErrorType type, String detail) {
		StringBuilder sb = new StringBuilder(ConfigurationUtil.getInstance().GetUserTrackingUrl());
		sb.append("act=").append(act);
		sb.append("&err=").append(type == null ? "" : type.getCode());
		if (!TextUtils.isEmpty(source)) {
			sb.append("&ct=").append(Uri.encode(source));
		}
		if (clientInfo != null && !TextUtils.isEmpty(clientInfo.userId)) {
			sb.append("&uid=").append(Uri.encode(clientInfo.userId));
		}
		if (item != null && !TextUtils.isEmpty(item.creativeId)) {
			sb.append("&cid=").append(Uri.encode(item.creativeId));
		}
		if (!TextUtils.isEmpty(detail)) {
			sb.append("&detail=").append(Uri.encode(detail));
		}
		return sb.toString();
	}

	private static void send(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int code;
					try {
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						code = conn.getResponseCode();
					} finally {
						conn.disconnect();
					}
					if (code >= 400) {
						ARKDebugManager.logError("tracking " + url + " answered " + code);
					}
				} catch (Exception e) {
					ARKDebugManager.logError("tracking " + url, e);
				}
			}
		}.start();
	}
}
