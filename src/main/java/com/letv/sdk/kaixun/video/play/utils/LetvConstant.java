package com.letv.sdk.kaixun.video.play.utils;

/**
 * The SDK's fixed values.
 */
public class LetvConstant {

	public static class Global {
		/** The partner code every request sends as pcode. */
		public static final String HTTP_PARAM = LetvConfiguration.getConfigCode();
		/** The SDK version every request sends as version. */
		public static final String HTTP_EXTRA_PARAM = LetvTools.getSdkVersion();
		/** The version suffix of links to the site: the partner's channel. */
		public static final String VERSION_SUFFIX = LetvConfiguration.getChannel();
		/** The version of the bitrate control rule; a stored rule of another version is not in force. */
		public static final int BR_CONTROL_FLAG = 1;
	}
}
