package com.letv.adlib.model.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.SimpleAdMediaType;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.video.MobileAppClientInfo;

/**
 * Builds ad request addresses and reads the addresses of an answer.
 */
public class AdReqUrlUtil {

	/** The request's address with its values in the query; empty values are left out. */
	public static String getRequestUrl(AdReqParam p) {
		StringBuilder sb = new StringBuilder(p.serverUrl != null ? p.serverUrl : ConfigurationUtil.getInstance().getServerUrl());
		add(sb, "pid", p.platformId);
		add(sb, "ct", p.cuePointType == null ? null : p.cuePointType.getValue());
		add(sb, "cont", p.contentType);
		add(sb, "vt", p.videoType);
		add(sb, "pt", p.playType);
		add(sb, "pos", p.position);
		add(sb, "lc", p.lc);
		add(sb, "appid", p.appId);
		add(sb, "uid", p.simpleParams != null && p.simpleParams.clientInfo != null ? p.simpleParams.clientInfo.userId : null);
		add(sb, "skip", p.enableSkip == null ? null : (p.enableSkip ? "1" : "0"));
		add(sb, "track", p.allowTracking == null ? null : (p.allowTracking ? "1" : "0"));
		add(sb, "format", p.resourceType == null ? null : p.resourceType.name().toLowerCase());
		add(sb, "ext", p.extraInfo);
		return sb.toString();
	}

	private static void add(StringBuilder sb, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(Uri.encode(value));
		}
	}

	/** A value the client of a simple request gives for the ad request (its extra parameters). */
	private static String clientValue(SimpleAdReqParams params, String name) {
		if (params != null && params.clientInfo instanceof MobileAppClientInfo) {
			MobileAppClientInfo info = (MobileAppClientInfo) params.clientInfo;
			return info.extraParams == null ? null : info.extraParams.get(name);
		}
		return null;
	}

	/** The cue point the client asks for ("ct"); a logo request is a page ad, any other a pre-roll. */
	public static CuePointType getCuePointType(SimpleAdReqParams params) {
		String ct = clientValue(params, "ct");
		if (!TextUtils.isEmpty(ct)) {
			try {
				return CuePointType.fromValue(Integer.parseInt(ct));
			} catch (IllegalArgumentException e) {
				// an unknown cue point falls back like a missing one
			}
		}
		return params != null && Boolean.TRUE.equals(params.showLogo) ? CuePointType.Page : CuePointType.PreRoll;
	}

	/** The content's category ("cont"), the video's type ("vt") and how it plays ("pt"). */
	public static String getContentType(SimpleAdReqParams params) {
		return clientValue(params, "cont");
	}

	public static String getVideoType(SimpleAdReqParams params) {
		return clientValue(params, "vt");
	}

	public static String getPlayType(SimpleAdReqParams params) {
		return clientValue(params, "pt");
	}

	/** Whether a cue point's ads wait for the server's policy to place them. */
	public static boolean needsPolicy(CuePointType type) {
		return type == CuePointType.Overlay || type == CuePointType.Standard;
	}

	/** An address of an answer, decoded; null when it gives none. */
	public static String parseUrl(String raw) {
		if (raw == null || raw.trim().length() == 0) {
			return null;
		}
		return Uri.decode(raw.trim());
	}

	/** What a media address shows, by its type (MediaTypeUtil). */
	public static SimpleAdMediaType getMediaType(String url) {
		String mime = MediaTypeUtil.getMediaType(url);
		if (mime.startsWith("image/")) {
			return SimpleAdMediaType.IMAGE;
		}
		if (mime.startsWith("text/")) {
			return SimpleAdMediaType.HTML;
		}
		return SimpleAdMediaType.VIDEO;
	}
}
