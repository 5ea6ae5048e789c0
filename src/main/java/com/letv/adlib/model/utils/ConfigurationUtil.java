package com.letv.adlib.model.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.letv.adlib.model.ad.LocalConfig;
import com.letv.adlib.model.ad.types.CPUSupportVType;
import com.letv.adlib.model.ad.types.ScreenQualityType;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.http.impl.LetvHttpTool;

/**
 * The ad servers' addresses (from LocalConfig's domains, else the library's own; on the app's one
 * server setting when it is set) and what the device plays well.
 */
public class ConfigurationUtil {

	private static final String DEFAULT_ARK_DOMAIN = "ark.adserver.example";
	private static final String DEFAULT_DC_DOMAIN = "dc.adserver.example";

	private static final ConfigurationUtil instance = new ConfigurationUtil();

	public static ConfigurationUtil getInstance() {
		return instance;
	}

	private static String domain(String configured, String fallback) {
		return TextUtils.isEmpty(configured) ? fallback : configured;
	}

	/** The ad request address; AdReqUrlUtil adds the request's parameters. */
	public String getServerUrl() {
		return LetvHttpTool.toServer("http://" + domain(LocalConfig.arkDomain, DEFAULT_ARK_DOMAIN) + "/"
				+ domain(LocalConfig.arkShow, "s"));
	}

	/** The address of logo (preview) ad requests. */
	public String getLogoServerUrl() {
		return LetvHttpTool.toServer("http://" + domain(LocalConfig.arkDomain, DEFAULT_ARK_DOMAIN) + "/"
				+ domain(LocalConfig.arkPreview, "p"));
	}

	/** The address user logs are sent to. */
	public String GetUserTrackingUrl() {
		return LetvHttpTool.toServer("http://" + domain(LocalConfig.dcDomain, DEFAULT_DC_DOMAIN) + "/va/?");
	}

	/** The partner's platform id from the config, null when it names none. */
	public String getPlatformId(SimpleAdReqParams params) {
		return TextUtils.isEmpty(LocalConfig.pCode) ? null : LocalConfig.pCode;
	}

	/** The streams the device decodes in time, by its processor count. */
	public CPUSupportVType getCpuSupportVType() {
		int cores = Runtime.getRuntime().availableProcessors();
		if (cores >= 4) {
			return CPUSupportVType.SUPPORT_TS1300K_LEVEL;
		}
		return cores >= 2 ? CPUSupportVType.SUPPORT_TS800K_LEVEL : CPUSupportVType.SUPPORT_MP4_LEVEL;
	}

	/** HIGH from 720 pixels on the screen's short side. */
	public ScreenQualityType getScreenQuality() {
		int w = Resources.getSystem().getDisplayMetrics().widthPixels;
		int h = Resources.getSystem().getDisplayMetrics().heightPixels;
		return Math.min(w, h) >= 720 ? ScreenQualityType.HIGH : ScreenQualityType.NORMAL;
	}
}
