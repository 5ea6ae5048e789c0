package com.letv.adlib.model.ad;

/**
 * The ad library's settings from the host app's config (ConfigParser): the app and device type,
 * the partner code and version, and the domains of the ad server (ark), the user log (dc), the
 * 3G ad server and the tracking SDK's config, with the ark's show and preview paths and keys.
 */
public class LocalConfig {
	public static String appType;
	public static String pVersion;
	public static String pCode;
	public static String deviceType;
	public static String mmaPath;
	public static String g3Domain;
	public static String dcDomain;
	public static String arkShow;
	public static String arkPreview;
	public static String arkDomain;
	public static String arkKeys;
}
